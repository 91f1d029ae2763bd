/*
 * Asks for the camera permission on creation and, once granted, opens the first camera that is not
 * front-facing and shows its preview. A first denial leads to one rationale, and a permanent
 * denial sends the user to settings. The outcome field records the last answer so a test can read
 * it.
 */
package welrero.wildfire.camera.example;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;

import welrero.wildfire.camera.base.LegacyCamera;
import welrero.wildfire.camera.base.LegacyCameraProvider;
import welrero.wildfire.camera.controller.CameraController;
import welrero.wildfire.camera.permission.AppContext;
import welrero.wildfire.camera.permission.PermissionCallback;
import welrero.wildfire.camera.permission.PermissionRequester;

/** The library's example: asks for the camera, then shows the back camera's preview. */
public class ExampleActivity extends Activity implements PermissionCallback {
    PermissionRequester requester;
    LegacyCamera camera;
    String outcome;
    /**
     * Limits the rationale to the first denial; later denials only update the outcome.
     */
    boolean explained;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.setContext(this);
        requester = new PermissionRequester(this);
        requester.requestWithCallback(new String[] {Manifest.permission.CAMERA}, this);
    }

    @Override
    public void onGranted() {
        outcome = "granted";
        LegacyCameraProvider provider = new LegacyCameraProvider();
        int back = 0;
        // Stops at the last index even if every camera faces front, so a single front camera is
        // still used. With cameras back and front, index 0 is taken.
        while (back < provider.getCameraCount() - 1 && provider.isFrontFacing(back)) {
            back++;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(back, info);
        camera = new LegacyCamera(back);
        camera.open();
        camera.initialize();
        // The camera's mounting angle from its info becomes the display orientation, which the
        // controller uses when measuring.
        camera.setDisplayOrientation(info.orientation);
        setContentView(new CameraController(this, null, camera).getView());
    }

    @Override
    public void onDenied() {
        outcome = "denied";
        if (!explained) {
            explained = true;
            requester.showRationale();
        }
    }

    @Override
    public void onNeverAskAgain() {
        outcome = "never ask again";
        requester.showSettings();
    }
}
