package unnamed;

/**
 * Plain stand-in for Flutter's platform view renderer: it keeps the context it is given.
 */
public class TextureRendererBase {
    public final PlatformViewContext context;

    public TextureRendererBase(PlatformViewContext context) {
        this.context = context;
    }
}
