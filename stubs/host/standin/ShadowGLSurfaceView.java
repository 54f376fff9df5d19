// Stand-in for the GL thread of GLSurfaceView (host: Robolectric): the renderer runs on the caller.
package standin;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the GL thread of a GLSurfaceView (there is no GPU or surface under Robolectric):
 * the renderer runs on the calling thread against Robolectric's no-op GL. onSurfaceCreated comes
 * once, onSurfaceChanged with the view's size whenever that size is new, then onDrawFrame on each
 * requestRender(); queueEvent runs its runnable at once.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private boolean created;
    private int width = -1, height = -1;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void requestRender() {
        if (renderer == null) {
            return;
        }
        if (!created) {
            created = true;
            renderer.onSurfaceCreated(null, null);
        }
        if (view.getWidth() != width || view.getHeight() != height) {
            width = view.getWidth();
            height = view.getHeight();
            renderer.onSurfaceChanged(null, width, height);
        }
        renderer.onDrawFrame(null);
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        r.run();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Implementation
    protected void surfaceRedrawNeeded(SurfaceHolder holder) {
    }
}
