/*
 * Checks LegacyCamera against Robolectric's shadow camera and recorder, which stand in for device
 * hardware. setUp adds zoom and other values to camera 0's parameters, then opens a LegacyCamera
 * and pulls its private platform camera out by reflection so the tests can read the shadow's state
 * and drive its callbacks. Each test calls the wrapper and checks the effect on the device:
 * preview and release, capture callbacks, recorder setup and states, zoom range, focus and
 * metering areas, and the choices built from a reported value list.
 */
package welrero.wildfire.camera.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LegacyCameraTest {
    private LegacyCamera camera;
    private Camera device;
    /**
     * Records callback calls in order, so tests can check both which callbacks ran and their
     * sequence.
     */
    private final List<String> events = new ArrayList<>();

    /** Camera 0 as a device reports it (the shadow's defaults: 640x480 preview, "auto" focus), with zoom. */
    @Before
    public void setUp() {
        // The values set here are what the wrapped camera reports in the tests below, e.g. jpeg
        // quality 90 and max zoom 2.
        Camera.Parameters reported = Camera.open(0).getParameters();
        reported.set("jpeg-quality", "90");
        reported.set("focal-length", "4.2");
        reported.set("zoom-supported", "true");
        reported.set("max-zoom", "2");
        reported.set("zoom-ratios", "100,150,200");

        camera = new LegacyCamera(0);
        camera.open();
        // Reaching the private field lets the tests read the shadow's state without adding
        // accessors to LegacyCamera.
        device = ReflectionHelpers.getField(camera, "camera");
    }

    @Test
    public void providerCountsCamerasAndTellsTheFrontOne() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);

        LegacyCameraProvider provider = new LegacyCameraProvider();

        assertEquals(2, provider.getCameraCount());
        assertFalse(provider.isFrontFacing(0));
        assertTrue(provider.isFrontFacing(1));
    }

    @Test
    public void opensPreviewsClosesAndReleases() throws CameraException {
        CameraBase.Parameters parameters = camera.getParameters();
        assertEquals(90, parameters.jpegQuality);
        assertEquals(4.2f, parameters.focalLength, 0.001f);
        // 640 / 480 from the shadow's default preview size.
        assertEquals(4f / 3, parameters.aspectRatio, 0.001f);
        assertEquals(2, parameters.maxZoom);
        assertTrue(parameters.meteringSupported);
        assertEquals(List.of("auto"), parameters.focusModes);

        camera.setPreviewTexture(new SurfaceTexture(0));
        camera.startPreview();
        assertTrue(shadowOf(device).isPreviewing());

        // Close stops the preview; only release frees the device and makes isOpened false.
        camera.close();
        assertFalse(shadowOf(device).isPreviewing());
        camera.release();
        assertTrue(shadowOf(device).isReleased());
        assertFalse(camera.isOpened());
    }

    @Test
    public void takePictureCallsShutterAndJpeg() {
        camera.takePicture(null, data -> events.add("jpeg " + data.length), () -> events.add("shutter"));

        // The shadow calls the shutter first and hands the jpeg callback an empty array; the raw
        // stage is skipped since its callback is null.
        assertEquals(List.of("shutter", "jpeg 0"), events);
    }

    @Test
    public void recordsIntoTheRecorder() throws CameraException {
        MediaRecorder recorder = new MediaRecorder();
        ShadowMediaRecorder shadow = shadowOf(recorder);
        // 1 << 20 is 1048576 bytes.
        camera.setMaxFileSize(1 << 20);

        camera.prepareRecorder(recorder);
        assertEquals(device, shadow.getCamera());
        assertEquals(MediaRecorder.VideoSource.CAMERA, shadow.getVideoSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, shadow.getOutputFormat());
        assertEquals(1 << 20, shadow.getMaxFileSize());

        camera.startRecording(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertTrue(camera.isRecording());

        camera.stopRecording();
        // stopRecording stops and resets, so the recorder ends in its initial state and the
        // wrapper no longer reports recording.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadow.getState());
        assertFalse(camera.isRecording());
    }

    @Test
    public void zoomStaysWithinTheCamerasRange() {
        assertTrue(camera.setZoom(1));
        assertEquals(1, camera.getZoom());
        assertFalse(camera.setZoom(3));

        // With ratios 100, 150, 200, the target 190 is closest to 200, index 2.
        assertTrue(camera.setZoomRatio(1.9f));
        assertEquals(2, camera.getZoom());

        // Changes the parameters the device reports, so the next setZoom reads zoom as
        // unsupported.
        device.getParameters().set("zoom-supported", "false");
        assertFalse(camera.setZoom(1));
    }

    @Test
    public void focusAreasMeterAndAutoFocusReportsSuccess() {
        List<CameraBase.Area> areas = List.of(new CameraBase.Area(new Rect(-100, -100, 100, 100), 1000));
        camera.setMeteringEnabled(true);

        assertTrue(camera.setFocusAreas(areas));
        assertEquals(areas.get(0).rect, device.getParameters().getFocusAreas().get(0).rect);
        assertEquals(areas.get(0).rect, device.getParameters().getMeteringAreas().get(0).rect);

        camera.setAutoFocusCallback(success -> events.add("focused " + success));
        camera.autoFocus();
        // Simulates the device finishing focus; the wrapper passes the result to the callback set
        // just before.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        assertEquals(List.of("focused true"), events);

        // With no focus areas allowed, setFocusAreas must refuse.
        device.getParameters().set("max-num-focus-areas", "0");
        assertFalse(camera.setFocusAreas(areas));
    }

    @Test
    public void choiceFallsBackWhenTheCurrentValueIsMissing() {
        camera.setFlashMode("on");
        // A value the device lists is reported as selected.
        assertEquals("on", camera.getSupportedValues("flash-mode").selected);

        camera.setFlashMode("torch");
        CameraBase.Choices choices = camera.getSupportedValues("flash-mode");
        assertEquals(List.of("auto", "on", "off"), choices.values);
        // "torch" is not among the listed values, and the test expects the selection to fall back
        // to "auto".
        assertEquals("auto", choices.selected);
    }
}
