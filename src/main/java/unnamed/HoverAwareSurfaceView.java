/*
 * Surface view that offers each hover event first to its delegate's bridge, falling back to normal
 * handling when the delegate or bridge is absent or returns false.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

public final class HoverAwareSurfaceView extends RenderSurfaceView {
    public HoverEventDelegate delegate;

    @Override
    public final boolean onHoverEvent(MotionEvent event) {
        if (this.delegate != null && this.delegate.bridge != null && this.delegate.bridge.e(event, true)) {
            return true;
        }
        return super.onHoverEvent(event);
    }

    public HoverAwareSurfaceView(Context context, int width, int height, int transparencyMode) {
        super(context, width, height, transparencyMode);
    }
}
