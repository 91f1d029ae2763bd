/*
 * Runs runtime permission requests from a headless, retained fragment and maps each outcome onto a
 * PermissionCallback. requestWithCallback stores the permissions and callback and asks at once if
 * the fragment is added; otherwise onAttach sends the request later, and the answer arrives in
 * onRequestPermissionsResult under code 2083. The settings dialog starts an activity under code
 * 2084 and re-checks in onActivityResult, while the rationale dialog asks again under 2083. Both
 * dialogs report onDenied when closed without their positive action, using a flag the positive
 * button sets to tell the two cases apart.
 */
package welrero.wildfire.camera.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class PermissionFragment extends Fragment {
    /**
     * Set once a request has been sent, so onAttach asks at most once per fragment instance.
     * requestWithCallback does not check it.
     */
    private boolean requested = false;
    /**
     * Set by the settings button so that the following dismiss does not report a denial. The
     * dismiss listener clears it again.
     */
    private boolean openedSettings = false;
    private boolean openedForRetry = false;

    private PermissionCallback callback;
    private String[] permissions;

    /**
     * Returns true when any permission is neither granted nor permanently denied, meaning the
     * system can still prompt for it. It also returns true when there is no activity, so a
     * detached fragment reports onDenied rather than onNeverAskAgain.
     */
    private boolean anyShouldShowRationale(String[] permissions) {
        Activity activity = getActivity();

        if (activity == null) {
            return true;
        }

        for (String permission: permissions) if (!Permissions.isGranted(permission) && !Permissions.isPermanentlyDenied(permission, activity)) {
                return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored. The grant state is read afresh from the stored permissions
        // after returning from settings.
        if (requestCode == 2084) {
            if (Permissions.areAllGranted(permissions)) {
                if (callback != null) {
                    callback.onGranted();
                }
            }
            else {
                if (callback != null) {
                    // If any permission is still askable, this is a plain denial. Otherwise every
                    // permission is either granted or blocked from prompting, and only the
                    // settings screen can change it.
                    if (anyShouldShowRationale(permissions)) {
                        callback.onDenied();
                    }
                    else {
                        callback.onNeverAskAgain();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A request stored before the fragment was attached is sent here. Below Android M nothing
        // is requested and no callback fires.
        if (permissions != null && !requested) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 2083);
                requested = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so the callback, permissions and flags survive
        // activity recreation while a request is pending.
        setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 2083) {
            // Grant state is checked through Permissions against the app context, not read from
            // grantResults.
            if (Permissions.areAllGranted(permissions)) {
                if (callback != null) {
                    callback.onGranted();
                }
            }
            else {
                if (callback != null) {
                    if (anyShouldShowRationale(this.permissions)) {
                        callback.onDenied();
                    }
                    else {
                        callback.onNeverAskAgain();
                    }
                }
            }
        }
    }

    /**
     * Offers to open this app's settings screen. Does nothing when there is no activity.
     */
    protected void showSettingsDialog() {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        AlertDialog dialog = (new AlertDialog.Builder(activity))
                .setTitle(com.android.web.uy.ye(""))
                .setMessage(com.android.web.uy.ye(""))
                .setNegativeButton(com.android.web.uy.ye(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(com.android.web.uy.ye(""), null)
                .setPositiveButton(com.android.web.uy.ye(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The URI is a fixed prefix followed by this package name. It is sent
                            // with an intent action to startActivityForResult under code 2084.
                            Uri uri = Uri.parse(com.android.web.uy.ye("") + AppContext.getContext().getPackageName());

                            Intent intent = new Intent(com.android.web.uy.ye(""), uri);

                            startActivityForResult(intent, 2084);

                            // Set only after the activity starts. If the start fails, the toast is
                            // shown, the dialog stays open, and a later dismiss reports onDenied.
                            openedSettings = true;

                            dialog.dismiss();
                        } catch (Exception e) {
                            // The activity could not be started
                            Toast.makeText(activity, com.android.web.uy.ye(""), Toast.LENGTH_LONG).show();
                        }
                    }
                }).create();

        // Touches outside cannot close it, so only the buttons or back dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismiss that follows opening settings only clears the flag; the outcome
                // arrives later through onActivityResult.
                if (openedSettings) {
                    openedSettings = false;
                }
                else {
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Replaces any earlier callback and permission set. If the fragment is not yet added, the
     * request waits for onAttach.
     */
    void requestWithCallback(String[] permissions, PermissionCallback callback) {
        this.callback = callback;
        this.permissions = permissions;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isAdded()) {
                requestPermissions(permissions, 2083);
                requested = true;
            }
        }
    }

    /**
     * Explains why the permissions are needed and offers to ask again under code 2083. The retry
     * result arrives through onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void showRationaleDialog() {
        if (getActivity() == null) {
            return;
        }

        AlertDialog dialog = (new AlertDialog.Builder(getActivity())).setTitle(com.android.web.uy.ye(""))
                .setMessage(com.android.web.uy.ye(""))
                .setNegativeButton(com.android.web.uy.ye(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(com.android.web.uy.ye(""), null)
                .setPositiveButton(com.android.web.uy.ye(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            requestPermissions(permissions, 2083);
                            // Marks the retry so the dismiss below is not reported as a denial.
                            openedForRetry = true;

                            dialog.dismiss();
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), com.android.web.uy.ye(""), Toast.LENGTH_LONG).show();
                        }
                    }
                }).create();

        // Dismissing without retrying reports the denial
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (openedForRetry) {
                    openedForRetry = false;
                }
                else if (callback != null) {
                    callback.onDenied();
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
