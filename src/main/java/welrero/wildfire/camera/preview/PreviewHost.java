/*
 * Lets a controller attach a camera to a preview view without knowing its type: it exposes the
 * view, binds the camera output to it and applies a transform matrix.
 */
package welrero.wildfire.camera.preview;

import welrero.wildfire.camera.base.CameraBase;

import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.view.View;

public interface PreviewHost {
    View getView();

    void setPreviewDisplay(CameraBase camera);

    void setVideoRecorder(MediaRecorder recorder);

    void setTransform(Matrix matrix);
}
