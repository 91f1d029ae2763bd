// Stand-in for the support library's "should show rationale" query (served only as an AAR):
// hands on to the framework's Activity.shouldShowRequestPermissionRationale.
package android.support.v4.vm;

import android.app.Activity;

public final class vm_2 {
    public static boolean vm(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
