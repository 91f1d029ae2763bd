/*
 * A TextureView that shows the camera preview and hands sizing, touch and surface events to a
 * CameraController, which is registered as its surface texture listener. onMeasure lets the
 * controller fill the two-element measuredSize array and passes those values on as measure specs.
 * setPreviewDisplay binds the camera to this view's SurfaceTexture.
 */
package welrero.wildfire.camera.preview;

import welrero.wildfire.camera.base.CameraBase;
import welrero.wildfire.camera.base.CameraException;
import welrero.wildfire.camera.controller.CameraController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

public class PreviewView extends TextureView implements PreviewHost {
    private CameraController controller = null;
    /**
     * Reused on every measure pass. Index 0 is the width spec and index 1 the height spec, both
     * handed to super.onMeasure.
     */
    private int[] measuredSize = new int[2];

    public PreviewView(Context context, Bundle state, CameraController controller) {
        super(context);

        this.controller = controller;
        // The controller receives the surface available, size changed, updated and destroyed
        // events.
        setSurfaceTextureListener(this.controller);
    }

    public View getView() {
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        controller.computeMeasure(measuredSize, widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(measuredSize[0], measuredSize[1]);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the controller, and its return value decides whether the event is
        // consumed.
        return controller.handleTouch(event);
    }

    public void setPreviewDisplay(CameraBase camera) {
        try {
            // A CameraException is printed and dropped, so the caller gets no signal that binding
            // failed.
            camera.setPreviewTexture(getSurfaceTexture());
        } catch (CameraException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty: this host takes no action with the recorder.
     */
    public void setVideoRecorder(MediaRecorder recorder) {

    }

    public void setTransform(Matrix matrix) {
        // TextureView applies the matrix to how the texture is drawn in the view.
        super.setTransform(matrix);
    }
}
