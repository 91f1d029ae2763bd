/*
 * Runs ExampleActivity end to end under Robolectric, acting for the system: it registers a back
 * camera mounted at 90 degrees and a front camera, answers the permission request with a grant,
 * supplies the preview surface, measures and lays out the view, taps it and takes a picture. It
 * then prints the camera count, permission outcome, preview state and sizes, focus area and
 * picture size instead of asserting them.
 */
package welrero.wildfire.camera.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import welrero.wildfire.camera.base.CameraBase;
import welrero.wildfire.camera.base.LegacyCameraProvider;

/** Runs the example, playing the host's part: two cameras, the system's permission answer, the surface and a tap. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Runs queued main-thread work so the permission request has been started before it is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result carries the permission names and grant codes the way the system's permission
        // screen would, which leads to onGranted.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED}));

        // onGranted set the controller's view as the content, so it is the content frame's first
        // child.
        TextureView preview = (TextureView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        // With the 640x480 preview turned to 480:640, 1080*640 is not more than 1920*480, so the
        // height becomes 1080*640/480 = 1440 and the view measures 1080x1440.
        preview.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST));
        preview.layout(0, 0, preview.getMeasuredWidth(), preview.getMeasuredHeight());
        // In a 1080x1440 view, 540 and 720 are the middle, so the focus area should come out as
        // -100 to 100 on both axes.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 540, 720, 0));

        // Starts at -1 so the printout shows whether the jpeg callback ran at all.
        final int[] pictureBytes = {-1};
        activity.camera.takePicture(null, data -> pictureBytes[0] = data.length, null);

        Camera device = ReflectionHelpers.getField(activity.camera, "camera");
        CameraBase.Size size = activity.camera.getPreviewSize();
        System.out.println("cameras: " + new LegacyCameraProvider().getCameraCount());
        System.out.println("permission: " + activity.outcome);
        System.out.println("preview running: " + shadowOf(device).isPreviewing());
        System.out.println("preview size: " + size.width + "x" + size.height
                + ", shown " + preview.getMeasuredWidth() + "x" + preview.getMeasuredHeight());
        System.out.println("focus area: " + device.getParameters().getFocusAreas().get(0).rect.toShortString());
        System.out.println("picture bytes: " + pictureBytes[0]);
    }
}
