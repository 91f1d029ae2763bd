/*
 * Answers camera questions through the camera2 CameraManager: how many cameras there are, and what
 * the characteristics say about a camera chosen by its position in the ID list. Each method
 * fetches the manager again from the context stored at construction, so that context must be
 * non-null. A CameraAccessException is printed and turns into a zero or false result instead of
 * being thrown.
 */
package welrero.wildfire.camera.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * The int cameraId is used as a position in the array from getCameraIdList. An index past its end
 * throws ArrayIndexOutOfBoundsException, which the catch blocks here do not handle.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Provider extends CameraProvider {
    private Context context = null;

    public Camera2Provider(Context context) {
        this.context = context;
    }

    @Override
    public int getCameraCount() {
        int result = 0;
        CameraManager manager = (CameraManager) this.context.getSystemService(com.android.web.uy.ye(""));

        try {
            // The count is the length of the ID list. After a CameraAccessException or
            // AssertionError the result stays 0.
            result = manager.getCameraIdList().length;
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }
        catch (AssertionError e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean isFrontFacing(final int cameraId) {
        boolean result = false;
        CameraManager manager = (CameraManager) this.context.getSystemService(com.android.web.uy.ye(""));

        try {
            String[] camera_ids = manager.getCameraIdList();

            CameraCharacteristics characteristics = manager.getCameraCharacteristics(camera_ids[cameraId]);

            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);

            // Any lens facing value other than front leaves the result false.
            if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                result = true;
            }
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean hasFullHardwareSupport(final int cameraId) {
        boolean result = false;
        CameraManager manager = (CameraManager) this.context.getSystemService(com.android.web.uy.ye(""));

        try {
            String[] cameraIds = manager.getCameraIdList();

            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraIds[cameraId]);

            int support = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

            // Both LIMITED and FULL count as support. Any other level, for example LEGACY, gives
            // false.
            result = (support == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED ||
                        support == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return result;
    }
}
