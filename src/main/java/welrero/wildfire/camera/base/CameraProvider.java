/*
 * Abstract source of the camera count and the facing of a camera index, with one implementation
 * per camera API.
 */
package welrero.wildfire.camera.base;

public abstract class CameraProvider {
    public abstract int getCameraCount();

    public abstract boolean isFrontFacing(int cameraId);
}
