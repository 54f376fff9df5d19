// Stand-in for the device (host: Robolectric): two cameras and OpenGL ES 2.0.
package standin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device under Robolectric (the device is not rebuilt): a back camera (id 0) and
 * a front camera (id 1), and a GPU that reports OpenGL ES 2.0. robolectric.properties makes this
 * the Application of every run, tests and the start alike.
 */
public class StandInDevice extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, camera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    private static Camera.CameraInfo camera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }
}
