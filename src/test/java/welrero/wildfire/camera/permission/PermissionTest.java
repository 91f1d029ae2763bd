/*
 * Robolectric tests cover the camera permission flow: the static checks in Permissions, and
 * PermissionRequester's request, rationale and settings paths. Each test builds a fresh activity
 * and requester. The helpers drive every exchange through shadows: request() starts a camera
 * request and checks its intent, answer() feeds back a result, and click() presses a button on the
 * latest dialog. The shared callback records its branch in outcome. The rationale and settings
 * tests first get a denied answer, then open those dialogs.
 */
package welrero.wildfire.camera.permission;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private final String[] camera = {CAMERA};
    private Activity activity;
    private PermissionRequester requester;
    /**
     * Holds the last callback branch taken. Each later callback overwrites it.
     */
    private String outcome;

    private final PermissionCallback callback = new PermissionCallback() {
        public void onGranted() { outcome = "granted"; }
        public void onDenied() { outcome = "denied"; }
        public void onNeverAskAgain() { outcome = "never ask again"; }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setContext(activity);
        requester = new PermissionRequester(activity);
    }

    private IntentForResult nextRequest() {
        // Idling the main looper runs posted work first, so the started request is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private IntentForResult request() {
        requester.requestWithCallback(camera, callback);
        IntentForResult asked = nextRequest();
        // Permission requests are expected to carry code 2083. The settings screen uses 2084.
        assertEquals(2083, asked.requestCode);
        assertArrayEquals(camera, asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        return asked;
    }

    /** Answers a permission request as the system would: the grant is recorded, then the result is delivered. */
    private void answer(IntentForResult asked, boolean granted, boolean showRationale) {
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        }
        // This flag alone separates the two refusals: a refusal with the flag true reports denied,
        // and with it false reports never ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, showRationale);
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, camera)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // RESULT_OK with matching name and result arrays has the same shape as the system's reply
        // to a permission request.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionsFollowTheGrants() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // RECORD_AUDIO is left ungranted. While a rationale may still be shown, it does not count
        // as permanently denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);

        assertTrue(Permissions.isGranted(CAMERA));
        assertFalse(Permissions.areAllGranted(CAMERA, RECORD_AUDIO));
        // A granted permission is not permanently denied, whatever its rationale flag says.
        assertFalse(Permissions.isPermanentlyDenied(CAMERA, activity));
        assertFalse(Permissions.isPermanentlyDenied(RECORD_AUDIO, activity));

        // Clearing the rationale flag on an ungranted permission turns it into a permanent denial.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, false);
        assertTrue(Permissions.isPermanentlyDenied(RECORD_AUDIO, activity));
    }

    @Test
    public void answersEndInTheirCallbacks() {
        // Three requests on one requester. Each answer overwrites outcome, and the third records
        // the grant before the result arrives.
        answer(request(), false, true);
        assertEquals("denied", outcome);

        answer(request(), false, false);
        assertEquals("never ask again", outcome);

        answer(request(), true, false);
        assertEquals("granted", outcome);
    }

    @Test
    public void rationaleAsksAgain() {
        answer(request(), false, true);

        requester.showRationale();
        click(DialogInterface.BUTTON_POSITIVE);

        // The positive button asks for the permission again, with the same request code.
        assertEquals(2083, nextRequest().requestCode);
    }

    @Test
    public void decliningTheRationaleReportsDenied() {
        answer(request(), false, true);
        // outcome is cleared so that the next assertion can only pass if the negative button
        // reported denied.
        outcome = null;

        requester.showRationale();
        click(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("denied", outcome);
        // Declining also dismisses the dialog.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsReportToTheCallback() {
        answer(request(), false, false);

        requester.showSettings();
        click(DialogInterface.BUTTON_POSITIVE);
        IntentForResult settings = nextRequest();
        assertEquals(2084, settings.requestCode);

        // The settings screen returns RESULT_CANCELED with no data. The test still expects
        // granted, so the outcome must come from the grant state at return, without a looper idle.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("granted", outcome);
    }

    @Test
    public void dismissingSettingsReportsDenied() {
        answer(request(), false, false);

        requester.showSettings();
        // Dismissing the settings prompt reports denied without any screen being started.
        click(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("denied", outcome);
    }
}
