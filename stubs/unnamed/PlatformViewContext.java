package unnamed;

/**
 * Plain stand-in for the context Flutter's renderer gives a platform view.
 */
public class PlatformViewContext {
}
