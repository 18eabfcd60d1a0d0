/*
 * Concrete renderer adding nothing to its base beyond passing the context.
 */
package unnamed;

public final class TextureRenderer extends TextureRendererBase {
    public TextureRenderer(PlatformViewContext context) {
        super(context);
    }
}
