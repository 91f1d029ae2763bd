/*
 * Defines the abstract camera that the rest of the program drives: opening and releasing it,
 * preview and recording, parameter getters and setters, and the small value types and callbacks
 * passed through that interface. Subclasses supply the behaviour for a concrete camera API. The
 * base keeps only the camera index and a public orientation value, and gives fixed "unsupported"
 * or zero defaults for optional features, so a subclass overrides only what it offers.
 * buildChoices is a shared helper that turns a list of supported values plus a requested value
 * into a Choices with a valid selection.
 */
package welrero.wildfire.camera.base;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.util.List;

public abstract class CameraBase {

	/**
	 * Public and mutable. This class never reads it, so its meaning depends on subclasses and
	 * callers.
	 */
	public int orientation = 0;

	/**
	 * A supported value list together with the entry currently selected, as built by buildChoices.
	 * It is a non-static inner class, so every instance is tied to an enclosing CameraBase.
	 */
	public class Choices {
		public List<String> values = null;
		public String selected = null;

		Choices(List<String> v, String s) {
			values = v;
			selected = s;
		}
	}

    /**
     * A detected face as delivered to FaceListener: a score and its bounding rectangle. The
     * constructor is package-private, so only this package creates them.
     */
    public static class Face {
        public int score = 0;
        public Rect bounds = null;

        Face(int s, Rect b) {
            score = s;
            bounds = b;
        }
    }

    /**
     * A focus or metering region with its weight, as passed to setFocusAreas.
     */
    public static class Area {
        public Rect rect = null;
        public int weight = 0;

        public Area(Rect r, int w) {
            rect = r;
            weight = w;
        }
    }

	public static class Size {
		public int width = 0;
		public int height = 0;

		public Size(int w, int h) {
			width = w;
			height = h;
		}
	}

	/**
	 * A plain snapshot of camera settings returned by getParameters. Every field starts at zero,
	 * false or null until a subclass fills it.
	 */
	public static class Parameters {
		public int maxZoom = 0;
		public int width = 0;
		public int height = 0;
        public int jpegQuality = 0;
        public int exposureCompensation = 0;
        public int maxExposureCompensation = 0;
		public float focalLength = 0;
		public boolean zoomSupported = false;
		public boolean smoothZoomSupported = false;
		public boolean autoExposureLock = false;
        public boolean meteringSupported = false;
        public boolean autoExposureLockSupported = false;
        public boolean videoStabilization = false;
		public long maxFileSize = 0;
		public long captureTime = 0;
		public float aspectRatio = 0.0f;
		public boolean recording = false;
		public List<String> focusModes = null;
		public List<String> flashModes = null;
		public List<Size> videoSizes = null;
		public List<Size> pictureSizes = null;
		public List<Size> previewSizes = null;
		public List<Integer> zoomRatios = null;
	}

	public interface PictureCallback {
		void onPicture(byte[] data);
	}

	public interface ShutterCallback {
		void onShutter();
	}

    /**
     * This and the defaults below report no support, or zero, unless a subclass overrides them.
     */
    public int getDefaultRotation() {
        return 0;
    }

	public long getMinFileSize() {
		return 0;
	}

	public abstract boolean setMaxFileSize(long size);

    public long getCaptureTime() {
        return 0;
    }

    public boolean isPhotoSupported() {
        return false;
    }

    public String getDefaultFocusMode() {
        return com.android.web.uy.ye("");
    }

    public String getDefaultFlashMode() {
        return com.android.web.uy.ye("");
    }

    public boolean isVideoSnapshotSupported() {
        return false;
    }

    public String getDefaultSceneMode() {
        return com.android.web.uy.ye("");
    }

    public String getDefaultWhiteBalance() {
        return com.android.web.uy.ye("");
    }

    public boolean isVideoStabilizationSupported() {
        return false;
    }

    public interface FaceListener {
        void onFacesDetected(Face[] faces);
    }

	public interface AutoFocusCallback {
		void onAutoFocus(boolean success);
	}

	/**
	 * A package-private index, set once by the constructor and read through getCameraId.
	 */
	int cameraId = 0;

	public CameraBase(int c) {
		cameraId = c;
	}

	public abstract void initialize();

	public int getCameraId() {
		return cameraId;
	}

	public abstract long getFrameInterval();
	public abstract long getMaxFileSize();

	public abstract void release();
	public abstract void open();

	public abstract Parameters getParameters();
	public abstract void stopRecording();
	public abstract void startRecording(MediaRecorder recorder) throws CameraException;
	public abstract void prepareRecorder(MediaRecorder recorder);

	public abstract void close();

	public abstract boolean isOpened();
	public abstract boolean isRecording();

	public abstract boolean isSmoothZoomSupported();
	public abstract boolean isAutoFocusSupported();

	public abstract void startPreview() throws CameraException;
	public abstract void restartPreview() throws CameraException;

	public abstract void setDisplayOrientation(int angle);

	public abstract void takePicture(PictureCallback rawCallback, PictureCallback jpegCallback, ShutterCallback shutterCallback);
	public abstract void setPreviewDisplay(SurfaceHolder texture) throws CameraException;
	public abstract void setPreviewTexture(SurfaceTexture texture) throws CameraException;

	public abstract void setLocation(Location current);

	public abstract boolean setZoomRatio(float zoom);
	public abstract boolean setZoom(int zoomValue);
	public abstract int getZoom();
	public abstract int getMaxZoom();

    public abstract void setPreviewFpsRange(int min, int max);

	public abstract void setExposureCompensation(int value);

    public abstract boolean setFocusAreas(List<Area> areas);
    public abstract void setMeteringEnabled(boolean enabled);

    public abstract void setAutoFocusCallback(AutoFocusCallback autoFocus);
	public abstract void autoFocus();

    public abstract void setFaceDetectionListener(FaceListener listener);

    public abstract void setWhiteBalanceLock(boolean enabled);
    public abstract void setAutoExposureLock(boolean enabled);

	public abstract void setFlashMode(String mode);
	public abstract String getFlashMode();

	public abstract Size getPreviewSize();
	public abstract void setPreviewSize(int width, int height);

	public abstract void setPictureSize(int width, int height);

	public abstract void setMuted(boolean shutterSound);

	public abstract void setPreviewFormat(int pixelFormat);
    public abstract boolean isPreviewFormatSupported(int pixelFormat);
	public abstract String getPreviewFormat();
	public abstract String getPictureFormat();

	public abstract void setJpegQuality(int quality);

	public abstract void setFocusMode(String mode);
	public abstract String getFocusMode();

	public abstract float getViewAngle();
	public abstract String getColorEffect();

	public abstract String getSceneMode();
	public abstract String getAntibanding();

    public abstract Choices getSupportedChoices(String format);

	public abstract Choices getChoices(String format);
	public abstract Choices getSupportedSizes(String format);
	public abstract Choices getSupportedValues(String format);

	public abstract int getOutputFormat();

    public abstract int getMinExposureCompensation();
    public abstract int getMaxExposureCompensation();

    public abstract List<int[]> getSupportedFpsRanges();

    /**
     * Returns null when values is null or has fewer than two entries, so a single option counts as
     * no choice at all. Otherwise the selection falls back from value to defaultValue to the first
     * entry. For example, with values [a, b, c], value x and default b, b is selected; with
     * default z, a is selected.
     */
    protected Choices buildChoices(List<String> values, String value, String defaultValue) {
        Choices result = null;

        if (values != null && values.size() > 1) {
            String selected = value;

            if (!values.contains(value)) {
                if (values.contains(defaultValue)) {
                    selected = defaultValue;
                }
                else {
                    selected = values.get(0);
                }
            }

            result = new Choices(values, selected);
        }

        return result;
    }
}
