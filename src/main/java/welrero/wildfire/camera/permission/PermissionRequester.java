/*
 * Gives an activity a handle on a single tagged PermissionFragment, reusing one already in the
 * fragment manager or adding a new one, and forwards request and dialog calls to it.
 */
package welrero.wildfire.camera.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class PermissionRequester {
    private PermissionFragment fragment;
    private Activity activity;

    public PermissionRequester(Activity activity) {
        PermissionFragment fragment = null;
        FragmentManager manager = activity.getFragmentManager();

        // Without a fragment manager the fields stay null, and every method below does nothing.
        if (manager == null) {
            return;
        }

        fragment = (PermissionFragment) manager.findFragmentByTag(com.android.web.uy.ye(""));

        if (fragment == null) {
            fragment = new PermissionFragment();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(fragment, com.android.web.uy.ye(""));
            // commit is asynchronous, so a new fragment may not be attached yet when
            // requestWithCallback runs. In that case the fragment sends its request from onAttach.
            transaction.commit();
        }

        this.activity = activity;
        this.fragment = fragment;
    }

    public void showRationale() {
        if (fragment != null) {
            fragment.showRationaleDialog();
        }
    }

    public void requestWithCallback(String[] permissions, PermissionCallback callback) {
        if (fragment != null) {
            fragment.requestWithCallback(permissions, callback);
        }
    }

    public void showSettings() {
        if (fragment != null) {
            fragment.showSettingsDialog();
        }
    }
}
