/*
 * Receives the outcome of a permission request: granted, denied but still askable, or denied with
 * no further system prompt possible.
 */
package welrero.wildfire.camera.permission;

public interface PermissionCallback {
    void onGranted();

    void onDenied();

    void onNeverAskAgain();
}
