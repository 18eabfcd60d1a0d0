package unnamed;

import android.content.Context;
import android.view.MotionEvent;

public final class HoverAwareSurfaceView extends RenderSurfaceView {
    public HoverEventDelegate delegate;

    @Override
    public final boolean onHoverEvent(MotionEvent event) {
        HoverEventDelegate current = this.delegate;

        if (current != null) {
            io.flutter.view.a b = current.bridge;
            if ((b == null) ? false : b.e(event, true)) {
                return true;
            }
        }
        return super.onHoverEvent(event);
    }

    public HoverAwareSurfaceView(Context context, int width, int height, int transparencyMode) {
        super(context, width, height, transparencyMode);
    }
}
