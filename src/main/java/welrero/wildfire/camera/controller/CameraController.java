/*
 * Connects a camera to an on-screen preview view and turns view events into camera calls. The
 * PreviewView it creates reports surface events here: when the surface appears the camera is
 * attached to it and the preview starts, and when it is destroyed the preview stops.
 * computeMeasure shrinks the view to the preview's aspect ratio, swapping sides when the display
 * is turned by 90 or 270 degrees, and handleTouch turns a tap into a focus area around the tap
 * followed by an autofocus.
 */
package welrero.wildfire.camera.controller;

import welrero.wildfire.camera.base.CameraBase;
import welrero.wildfire.camera.base.CameraException;
import welrero.wildfire.camera.preview.PreviewHost;
import welrero.wildfire.camera.preview.PreviewView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CameraController implements TextureView.SurfaceTextureListener {
    /**
     * Half the side of the tap's focus square, in camera area units where the full view spans
     * 2000.
     */
    private static final int FOCUS_AREA_HALF_SIZE = 100;

    private CameraBase camera = null;
    private PreviewHost host = null;

    public CameraController(Context context, Bundle state, CameraBase camera) {
        this.camera = camera;
        this.host = new PreviewView(context, state, this);
    }

    public View getView() {
        return host.getView();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        host.setPreviewDisplay(camera);

        try {
            camera.startPreview();
        } catch (CameraException e) {
            // The failure is only printed; the view stays without a running preview.
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Stops the preview but keeps the camera held; returning true tells the TextureView it may
        // release the surface texture.
        camera.close();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Writes the result into measuredSize[0] and [1]. If no camera is open, the given specs pass
     * through unchanged.
     */
    public void computeMeasure(int[] measuredSize, int widthMeasureSpec, int heightMeasureSpec) {
        measuredSize[0] = widthMeasureSpec;
        measuredSize[1] = heightMeasureSpec;

        if (camera == null || !camera.isOpened()) {
            return;
        }

        CameraBase.Size preview = camera.getPreviewSize();
        boolean turned = camera.orientation == 90 || camera.orientation == 270;
        int ratioWidth = turned ? preview.height : preview.width;
        int ratioHeight = turned ? preview.width : preview.height;

        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // Long products avoid int overflow. E.g. a 640x480 preview turned by 90 degrees gives
        // ratio 480:640; in a 1000x1000 space 1000*640 > 1000*480, so width becomes 1000*480/640 =
        // 750.
        if ((long) width * ratioHeight > (long) height * ratioWidth) {
            width = (int) ((long) height * ratioWidth / ratioHeight);
        }
        else {
            height = (int) ((long) width * ratioHeight / ratioWidth);
        }

        // Both sides are returned as EXACTLY specs, whatever modes the incoming specs had.
        measuredSize[0] = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        measuredSize[1] = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
    }

    public boolean handleTouch(MotionEvent event) {
        // Only the finger lifting acts, and only on an open camera that lists the auto focus mode;
        // anything else is left unhandled.
        if (event.getAction() != MotionEvent.ACTION_UP || camera == null || !camera.isOpened() || !camera.isAutoFocusSupported()) {
            return false;
        }

        View view = host.getView();
        int x = toAreaCoordinate(event.getX(), view.getWidth());
        int y = toAreaCoordinate(event.getY(), view.getHeight());

        // Each edge is clamped on its own, so a tap near a border gives a smaller rectangle that
        // stays inside -1000 to 1000.
        Rect rect = new Rect(clamp(x - FOCUS_AREA_HALF_SIZE), clamp(y - FOCUS_AREA_HALF_SIZE),
                clamp(x + FOCUS_AREA_HALF_SIZE), clamp(y + FOCUS_AREA_HALF_SIZE));

        List<CameraBase.Area> areas = new ArrayList<>();
        // 1000 is the highest weight a camera area takes.
        areas.add(new CameraBase.Area(rect, 1000));

        camera.setFocusAreas(areas);
        camera.autoFocus();

        return true;
    }

    private static int toAreaCoordinate(float position, int viewSize) {
        // Maps 0..viewSize onto -1000..1000: the middle of a 750-pixel width, 375, gives 0. A view
        // with no size maps to the center.
        return viewSize > 0 ? Math.round(position * 2000 / viewSize - 1000) : 0;
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }
}
