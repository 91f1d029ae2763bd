/*
 * Checks CameraController with a LegacyCamera on Robolectric's shadow camera: a surface becoming
 * available starts the preview, measuring fits the 90-degree-turned 640x480 preview into a
 * 1000x1000 space, and a tap in the middle of the laid-out view sets a centered focus area and
 * requests autofocus.
 */
package welrero.wildfire.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import welrero.wildfire.camera.base.LegacyCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
    @Test
    public void previewStartsMeasuresToItsRatioAndFocusesOnATap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LegacyCamera camera = new LegacyCamera(0);
        camera.open();
        camera.setDisplayOrientation(90);
        Camera device = ReflectionHelpers.getField(camera, "camera");

        CameraController controller = new CameraController(activity, null, camera);
        TextureView view = (TextureView) controller.getView();

        // Calls the listener directly, standing in for the system creating the surface.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1000, 1000);
        assertTrue(shadowOf(device).isPreviewing());

        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        // The turned ratio is 480:640, so the height stays 1000 and the width becomes 1000*480/640
        // = 750.
        assertEquals(750, view.getMeasuredWidth());
        assertEquals(1000, view.getMeasuredHeight());

        view.layout(0, 0, 750, 1000);
        // 375 and 500 are the middle of a 750x1000 view, so both map to 0 and the area spans -100
        // to 100.
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 375, 500, 0)));
        Camera.Area area = device.getParameters().getFocusAreas().get(0);
        assertEquals(new Rect(-100, -100, 100, 100), area.rect);
        assertEquals(1000, area.weight);
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
    }
}
