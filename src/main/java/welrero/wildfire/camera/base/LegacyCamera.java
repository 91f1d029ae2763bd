/*
 * Wraps the platform's older android.hardware.Camera API behind CameraBase, turning each setting
 * into a read-modify-write of Camera.Parameters and wrapping platform failures in CameraException.
 * The camera must be opened before any other call, since almost every method reads the camera
 * field directly; close only stops the preview, while release frees the device. Recording follows
 * a fixed order: prepareRecorder unlocks the camera and configures the recorder, startRecording
 * prepares and starts it and remembers it, and stopRecording stops it and locks the camera again.
 * Zoom, focus, metering, face detection and exposure locks first check what the device reports as
 * supported.
 */
package welrero.wildfire.camera.base;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class LegacyCamera extends CameraBase {
    private Camera camera = null;
    private MediaRecorder recorder = null;
    /**
     * Read when the device reports focus, not when autoFocus is called, so a callback set or
     * cleared later still takes effect for a pending focus.
     */
    private AutoFocusCallback autoFocusCallback = null;
    /**
     * When true, setFocusAreas also applies its areas as metering areas.
     */
    private boolean meteringEnabled = false;
    /**
     * In bytes; it is handed to the recorder in prepareRecorder and reported by getParameters.
     */
    private long maxFileSize = 0;

    public LegacyCamera(int cameraId) {
        super(cameraId);
    }

    /**
     * Fetches a fresh Parameters copy, lets the lambda edit it and writes it back in one
     * setParameters call; edits made to a Parameters object without writing it back never reach
     * the device.
     */
    private void change(Consumer<Camera.Parameters> change) {
        Camera.Parameters parameters = camera.getParameters();
        change.accept(parameters);
        camera.setParameters(parameters);
    }

    /**
     * Keeps the platform exception as the cause, so its message and stack trace stay reachable
     * from the CameraException.
     */
    private static CameraException failure(Exception cause) {
        CameraException exception = new CameraException();
        exception.initCause(cause);
        return exception;
    }

    /**
     * A null list, which the platform returns for unsupported features, counts as not supported.
     */
    private static <T> boolean supports(List<T> values, T value) {
        return values != null && values.contains(value);
    }

    /**
     * Keeps null as null, so callers can tell "not reported" from an empty list, and keeps the
     * device's order.
     */
    private static List<Size> sizes(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }

        List<Size> result = new ArrayList<>();
        for (Camera.Size size : sizes) {
            result.add(new Size(size.width, size.height));
        }
        return result;
    }

    @Override
    public void open() {
        camera = Camera.open(cameraId);
    }

    @Override
    public boolean isOpened() {
        return camera != null;
    }

    @Override
    public void close() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void release() {
        if (camera != null) {
            camera.release();
            // Clearing the field makes isOpened false and any later call that touches the camera
            // needs a new open first.
            camera = null;
        }
    }

    @Override
    public void initialize() {
        // Each default is applied only if the device lists it, so a default the device lacks
        // leaves the device's own value in place.
        change(p -> {
            if (supports(p.getSupportedFocusModes(), getDefaultFocusMode())) {
                p.setFocusMode(getDefaultFocusMode());
            }
            if (supports(p.getSupportedFlashModes(), getDefaultFlashMode())) {
                p.setFlashMode(getDefaultFlashMode());
            }
            if (supports(p.getSupportedSceneModes(), getDefaultSceneMode())) {
                p.setSceneMode(getDefaultSceneMode());
            }
            if (supports(p.getSupportedWhiteBalance(), getDefaultWhiteBalance())) {
                p.setWhiteBalance(getDefaultWhiteBalance());
            }
        });
    }

    @Override
    public Parameters getParameters() {
        // Builds a snapshot: device values come from one Parameters read, while maxFileSize,
        // captureTime and recording come from this object's own state.
        Camera.Parameters p = camera.getParameters();
        Parameters result = new Parameters();
        Camera.Size preview = p.getPreviewSize();

        result.maxZoom = p.getMaxZoom();
        result.zoomSupported = p.isZoomSupported();
        result.smoothZoomSupported = p.isSmoothZoomSupported();
        result.zoomRatios = p.getZoomRatios();
        result.width = preview.width;
        result.height = preview.height;
        // Float division, so a 640x480 preview gives 1.333 and not 1.
        result.aspectRatio = (float) preview.width / preview.height;
        result.jpegQuality = p.getJpegQuality();
        result.exposureCompensation = p.getExposureCompensation();
        result.maxExposureCompensation = p.getMaxExposureCompensation();
        result.focalLength = p.getFocalLength();
        result.autoExposureLock = p.getAutoExposureLock();
        result.autoExposureLockSupported = p.isAutoExposureLockSupported();
        // The device counts metering areas; any count above zero is reported as metering support.
        result.meteringSupported = p.getMaxNumMeteringAreas() > 0;
        result.videoStabilization = p.getVideoStabilization();
        result.maxFileSize = maxFileSize;
        result.captureTime = getCaptureTime();
        result.recording = isRecording();
        result.focusModes = p.getSupportedFocusModes();
        result.flashModes = p.getSupportedFlashModes();
        result.videoSizes = sizes(p.getSupportedVideoSizes());
        result.pictureSizes = sizes(p.getSupportedPictureSizes());
        result.previewSizes = sizes(p.getSupportedPreviewSizes());

        return result;
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws CameraException {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            throw failure(e);
        }
    }

    @Override
    public void setPreviewTexture(SurfaceTexture texture) throws CameraException {
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException | RuntimeException e) {
            throw failure(e);
        }
    }

    @Override
    public void startPreview() throws CameraException {
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            throw failure(e);
        }
    }

    @Override
    public void restartPreview() throws CameraException {
        try {
            // A failure while stopping is thrown before the restart is tried, so startPreview runs
            // only after a clean stop.
            camera.stopPreview();
        } catch (RuntimeException e) {
            throw failure(e);
        }
        startPreview();
    }

    @Override
    public void setDisplayOrientation(int angle) {
        camera.setDisplayOrientation(angle);
        // Stored in the inherited field so the controller's measuring can swap width and height
        // for 90 and 270 degrees.
        orientation = angle;
    }

    /**
     * Returns null for a null callback, so that stage of the capture runs without a callback.
     */
    private static Camera.PictureCallback picture(final PictureCallback callback) {
        if (callback == null) {
            return null;
        }

        return new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                callback.onPicture(data);
            }
        };
    }

    @Override
    public void takePicture(PictureCallback rawCallback, PictureCallback jpegCallback, final ShutterCallback shutterCallback) {
        Camera.ShutterCallback shutter = shutterCallback == null ? null : new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                shutterCallback.onShutter();
            }
        };

        // The platform takes the callbacks in shutter, raw, jpeg order, and fires them in that
        // order during one capture.
        camera.takePicture(shutter, picture(rawCallback), picture(jpegCallback));
    }

    @Override
    public void prepareRecorder(MediaRecorder recorder) {
        // The recorder can use the camera only after this process unlocks it; stopRecording locks
        // it again.
        camera.unlock();
        recorder.setCamera(camera);
        // The sources are set before the output format, as MediaRecorder requires.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(getOutputFormat());
        // Zero, the starting value, leaves the recorder with no size limit.
        recorder.setMaxFileSize(maxFileSize);
    }

    @Override
    public void startRecording(MediaRecorder recorder) throws CameraException {
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            throw failure(e);
        }
        // Stored only after start succeeds, so a failed start leaves isRecording false.
        this.recorder = recorder;
    }

    @Override
    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            // Reset returns the recorder to its initial state so the same instance can be set up
            // again.
            recorder.reset();
            recorder = null;
        }
        // Runs even when nothing was recording, giving the camera back to this process.
        camera.lock();
    }

    @Override
    public boolean isRecording() {
        return recorder != null;
    }

    @Override
    public boolean setMaxFileSize(long size) {
        maxFileSize = size;
        return true;
    }

    @Override
    public long getMaxFileSize() {
        return maxFileSize;
    }

    @Override
    public int getOutputFormat() {
        return MediaRecorder.OutputFormat.MPEG_4;
    }

    @Override
    public boolean setZoom(int zoomValue) {
        Camera.Parameters p = camera.getParameters();

        // The accepted range is 0 to getMaxZoom inclusive; with max zoom 2, a value of 3 returns
        // false and changes nothing.
        if (!p.isZoomSupported() || zoomValue < 0 || zoomValue > p.getMaxZoom()) {
            return false;
        }

        p.setZoom(zoomValue);
        camera.setParameters(p);
        return true;
    }

    @Override
    public boolean setZoomRatio(float zoom) {
        // The device gives ratios in hundredths, one per zoom index, e.g. 100, 150, 200 for 1x,
        // 1.5x and 2x.
        List<Integer> ratios = camera.getParameters().getZoomRatios();

        if (ratios == null) {
            return false;
        }

        // Picks the index whose ratio is closest: 1.9f gives 190, distances 90, 40 and 10, so
        // index 2 is used. The strict comparison keeps the lower index on a tie.
        int target = Math.round(zoom * 100);
        int nearest = 0;
        for (int i = 1; i < ratios.size(); i++) {
            if (Math.abs(ratios.get(i) - target) < Math.abs(ratios.get(nearest) - target)) {
                nearest = i;
            }
        }
        return setZoom(nearest);
    }

    @Override
    public int getZoom() {
        return camera.getParameters().getZoom();
    }

    @Override
    public int getMaxZoom() {
        return camera.getParameters().getMaxZoom();
    }

    @Override
    public boolean isSmoothZoomSupported() {
        return camera.getParameters().isSmoothZoomSupported();
    }

    @Override
    public void setFocusMode(String mode) {
        change(p -> p.setFocusMode(mode));
    }

    @Override
    public String getFocusMode() {
        return camera.getParameters().getFocusMode();
    }

    @Override
    public boolean isAutoFocusSupported() {
        return supports(camera.getParameters().getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO);
    }

    @Override
    public void setAutoFocusCallback(AutoFocusCallback autoFocus) {
        autoFocusCallback = autoFocus;
    }

    @Override
    public void autoFocus() {
        // A new platform callback is passed each time; the result is forwarded only if a callback
        // is set at that moment.
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (autoFocusCallback != null) {
                    autoFocusCallback.onAutoFocus(success);
                }
            }
        });
    }

    @Override
    public boolean setFocusAreas(List<Area> areas) {
        Camera.Parameters p = camera.getParameters();

        // Returns false without changes when the device takes no focus areas.
        if (p.getMaxNumFocusAreas() == 0) {
            return false;
        }

        List<Camera.Area> cameraAreas = new ArrayList<>();
        for (Area area : areas) {
            // Areas are passed through unchanged, so their rectangles must already be in the
            // camera's -1000 to 1000 area space.
            cameraAreas.add(new Camera.Area(area.rect, area.weight));
        }

        p.setFocusAreas(cameraAreas);
        // Metering reuses the focus areas, and only if enabled here and the device takes metering
        // areas; both go out in one setParameters call.
        if (meteringEnabled && p.getMaxNumMeteringAreas() > 0) {
            p.setMeteringAreas(cameraAreas);
        }
        camera.setParameters(p);
        return true;
    }

    @Override
    public void setMeteringEnabled(boolean enabled) {
        meteringEnabled = enabled;
    }

    @Override
    public void setFaceDetectionListener(final FaceListener listener) {
        camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
            @Override
            public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                // Converts each platform face to this library's Face with the same score and
                // rectangle, keeping the order.
                Face[] result = new Face[faces.length];
                for (int i = 0; i < faces.length; i++) {
                    result[i] = new Face(faces[i].score, faces[i].rect);
                }
                listener.onFacesDetected(result);
            }
        });

        // The listener is registered in every case, but detection starts only if the device can
        // detect at least one face.
        if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
            camera.startFaceDetection();
        }
    }

    @Override
    public void setFlashMode(String mode) {
        change(p -> p.setFlashMode(mode));
    }

    @Override
    public String getFlashMode() {
        return camera.getParameters().getFlashMode();
    }

    @Override
    public void setExposureCompensation(int value) {
        change(p -> p.setExposureCompensation(value));
    }

    @Override
    public int getMinExposureCompensation() {
        return camera.getParameters().getMinExposureCompensation();
    }

    @Override
    public int getMaxExposureCompensation() {
        return camera.getParameters().getMaxExposureCompensation();
    }

    @Override
    public void setAutoExposureLock(boolean enabled) {
        change(p -> {
            // The request is silently ignored when the device reports no support.
            if (p.isAutoExposureLockSupported()) {
                p.setAutoExposureLock(enabled);
            }
        });
    }

    @Override
    public void setWhiteBalanceLock(boolean enabled) {
        change(p -> {
            if (p.isAutoWhiteBalanceLockSupported()) {
                p.setAutoWhiteBalanceLock(enabled);
            }
        });
    }

    @Override
    public Size getPreviewSize() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new Size(size.width, size.height);
    }

    @Override
    public void setPreviewSize(int width, int height) {
        change(p -> p.setPreviewSize(width, height));
    }

    @Override
    public void setPictureSize(int width, int height) {
        change(p -> p.setPictureSize(width, height));
    }

    @Override
    public void setPreviewFormat(int pixelFormat) {
        change(p -> p.setPreviewFormat(pixelFormat));
    }

    @Override
    public boolean isPreviewFormatSupported(int pixelFormat) {
        return supports(camera.getParameters().getSupportedPreviewFormats(), pixelFormat);
    }

    @Override
    public String getPreviewFormat() {
        return camera.getParameters().get("preview-format");
    }

    @Override
    public String getPictureFormat() {
        return camera.getParameters().get("picture-format");
    }

    @Override
    public void setJpegQuality(int quality) {
        change(p -> p.setJpegQuality(quality));
    }

    @Override
    public void setPreviewFpsRange(int min, int max) {
        change(p -> p.setPreviewFpsRange(min, max));
    }

    @Override
    public List<int[]> getSupportedFpsRanges() {
        return camera.getParameters().getSupportedPreviewFpsRange();
    }

    @Override
    public long getFrameInterval() {
        int[] range = new int[2];
        camera.getParameters().getPreviewFpsRange(range);
        // The platform gives frame rates scaled by 1000, so a max of 30000 gives 1000000 / 30000 =
        // 33 milliseconds per frame.
        return 1000000L / range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
    }

    @Override
    public void setMuted(boolean shutterSound) {
        // True turns the shutter sound off, so the platform call gets the opposite value.
        camera.enableShutterSound(!shutterSound);
    }

    @Override
    public void setLocation(Location current) {
        change(p -> {
            // A null location removes all GPS data from the next pictures instead of leaving old
            // values.
            if (current == null) {
                p.removeGpsData();
                return;
            }
            p.setGpsLatitude(current.getLatitude());
            p.setGpsLongitude(current.getLongitude());
            p.setGpsAltitude(current.getAltitude());
            // Location time is in milliseconds and the GPS timestamp in seconds; 1500 ms becomes
            // 1.
            p.setGpsTimestamp(current.getTime() / 1000);
            p.setGpsProcessingMethod(current.getProvider());
        });
    }

    @Override
    public float getViewAngle() {
        return camera.getParameters().getHorizontalViewAngle();
    }

    @Override
    public String getColorEffect() {
        return camera.getParameters().getColorEffect();
    }

    @Override
    public String getSceneMode() {
        return camera.getParameters().getSceneMode();
    }

    @Override
    public String getAntibanding() {
        return camera.getParameters().getAntibanding();
    }

    @Override
    public Choices getSupportedValues(String format) {
        Camera.Parameters p = camera.getParameters();
        // Reads the raw "<key>-values" string the device reports, e.g. "flash-mode-values", and
        // splits it on commas; a missing key passes null on.
        String values = p.get(format + "-values");
        String defaultValue = null;

        // Only these four keys have a default; for any other key the default stays null.
        switch (format) {
            case "focus-mode": defaultValue = getDefaultFocusMode(); break;
            case "flash-mode": defaultValue = getDefaultFlashMode(); break;
            case "scene-mode": defaultValue = getDefaultSceneMode(); break;
            case "whitebalance": defaultValue = getDefaultWhiteBalance(); break;
        }

        return buildChoices(values == null ? null : Arrays.asList(values.split(",")), p.get(format), defaultValue);
    }

    @Override
    public Choices getSupportedSizes(String format) {
        return getSupportedValues(format);
    }

    @Override
    public Choices getChoices(String format) {
        return getSupportedValues(format);
    }

    @Override
    public Choices getSupportedChoices(String format) {
        return getSupportedValues(format);
    }
}
