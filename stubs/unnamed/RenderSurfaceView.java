package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Plain stand-in for Flutter's render surface; the renderer itself is not here, so the size and
 * transparency mode are not used.
 */
public class RenderSurfaceView extends View {
    public RenderSurfaceView(Context context, int width, int height, int transparencyMode) {
        super(context);
    }
}
