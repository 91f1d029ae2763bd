/*
 * Answers the same queries as the camera2 provider through the static android.hardware.Camera API,
 * and needs no context.
 */
package welrero.wildfire.camera.base;

import android.hardware.Camera;

public class LegacyCameraProvider extends CameraProvider {
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public boolean isFrontFacing(int cameraId) {
        boolean result = false;

        // Any RuntimeException from getCameraInfo is printed and leaves the result false.
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = true;
            }
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }

        return result;
    }
}
