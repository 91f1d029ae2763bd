/*
 * Static checks of permission state, made against the context from AppContext.
 */
package welrero.wildfire.camera.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Permissions {
    public static boolean isGranted(String permission) {
        // Below Android M every permission counts as granted, since runtime permissions start at
        // M.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || AppContext.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermanentlyDenied(String permission, Activity activity) {
        if (isGranted(permission)) {
            return false;
        }

        // A permission that is not granted and has no rationale to show is treated as permanently
        // denied. Android also reports no rationale before the first request.
        return !activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * An empty argument list returns true.
     */
    public static boolean areAllGranted(String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                return false;
            }
        }

        return true;
    }
}
