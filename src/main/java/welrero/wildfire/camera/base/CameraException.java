/*
 * Checked exception declared by the CameraBase preview and recording methods. It adds no message
 * or cause of its own.
 */
package welrero.wildfire.camera.base;

public class CameraException extends Exception {
    private final static long serialVersionUID = 7904697847749213106L;
}
