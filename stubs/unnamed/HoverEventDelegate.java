package unnamed;

/**
 * Plain stand-in for Flutter's holder of the accessibility bridge that hover events are offered to.
 */
public class HoverEventDelegate {
    public io.flutter.view.a bridge;
}
