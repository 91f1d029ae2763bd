// Stand-in for the support library's permission check (served only as an AAR):
// hands on to the framework's Context.checkSelfPermission.
package android.support.v4.ye;

import android.content.Context;

public final class vm_2 {
    public static int vm(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
