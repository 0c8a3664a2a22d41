/*
 * Drives PDPermissions against Robolectric's permission shadows: the three states a permission can
 * report, the request flow with its rationale dialog, custom rationale text, requesting only
 * missing permissions, and the dialog that sends the player to settings and asks again on return.
 * stallGame reports whether a request or rationale is still open, and the flow tests check it
 * after each step. Permissions are named by small indices; index 3 requests CAMERA.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private PDMainActivity activity;
    private PDPermissions permissions;

    @Before
    public void startGame() {
        activity = Game.start();
        permissions = activity.getPermissions();
    }

    /**
     * Hands the activity a result for a single permission, as the system would after its request
     * dialog.
     */
    private void answer(int code, String permission, int result) {
        Game.answer(activity, code, new String[]{permission}, result);
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void statesOfAPermission() {
        assertFalse(permissions.hasPermission(3));
        // Not granted with no rationale flag reads as blocked or never asked, since the platform's
        // rationale flag is false in both cases.
        assertEquals(PDPermissions.BLOCKED_OR_NEVER_ASKED, permissions.statePermission(3));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // Setting the rationale flag turns the same ungranted permission into DENIED.
        assertEquals(PDPermissions.DENIED, permissions.statePermission(3));
        shadowOf(activity).grantPermissions(CAMERA);
        assertTrue(permissions.hasPermission(3));
        assertEquals(PDPermissions.GRANTED, permissions.statePermission(3));
    }

    @Test
    public void aDenialShowsTheRationaleWhoseButtonAsksAgainAndASecondDenialEndsTheFlow() {
        permissions.requestPermission(3);
        assertTrue(permissions.stallGame());
        assertEquals(3, lastRequest().requestCode);
        assertArrayEquals(new String[]{CAMERA}, lastRequest().requestedPermissions);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // A denial while the platform says a rationale should be shown opens the rationale dialog
        // instead of ending the flow.
        answer(3, CAMERA, PackageManager.PERMISSION_DENIED);
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Golf Clash needs to access the camera to read QA barcodes",
                shadowOf(rationale).getMessage().toString());
        assertTrue(permissions.stallGame());

        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click posts its work to the main looper, so idle runs it before the new request is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, lastRequest().requestCode);
        assertArrayEquals(new String[]{CAMERA}, lastRequest().requestedPermissions);
        assertTrue(permissions.stallGame());
        answer(3, CAMERA, PackageManager.PERMISSION_DENIED);
        // The second denial ends the flow even though the rationale flag is still set.
        assertFalse(permissions.stallGame());
    }

    @Test
    public void aGrantOrADenialWithoutRationaleEndsTheFlow() {
        permissions.requestPermission(3);
        // A grant ends the flow at once, and so does a denial with no rationale flag, here for
        // index 1.
        answer(3, CAMERA, PackageManager.PERMISSION_GRANTED);
        assertFalse(permissions.stallGame());
        permissions.requestPermission(1);
        answer(1, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
        assertFalse(permissions.stallGame());
    }

    @Test
    public void theRationaleTextIsTheOneSetOrTheBuiltInOne() {
        permissions.setPermissionRationale(5, "The game records your voice for replays", "Allow");
        assertEquals("The game records your voice for replays", permissions.getRationalMessage(5));
        // The text is kept per instance: a new PDPermissions has none set for 5 and returns the
        // empty string.
        assertEquals("", new PDPermissions(activity).getRationalMessage(5));
        permissions.showRationale(5);
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Allow", rationale.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void checkPermissionAsksOnlyForWhatIsMissing() {
        String[] wanted = {CAMERA, Manifest.permission.RECORD_AUDIO};
        shadowOf(activity).grantPermissions(CAMERA);
        // CAMERA is held, so the request carries only RECORD_AUDIO with the caller's code 77, and
        // the call reports false.
        assertFalse(permissions.CheckPermission(wanted, 77));
        assertEquals(77, lastRequest().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, lastRequest().requestedPermissions);
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(permissions.CheckPermission(wanted, 78));
    }

    @Test
    public void theSettingsDialogStoresThePermissionAndAsksAgainOnItsResult() {
        permissions.ShowPermissionDialog(CAMERA, 1109);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button stores the permission under permissarr in preferences named after
        // the package, then starts a screen for result with code 1120.
        assertEquals(1120, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(CAMERA, activity.getSharedPreferences(activity.getPackageName(), 0).getString("permissarr", ""));

        // That result code brings back the stored permission and requests it again with the code
        // first passed, 1109.
        activity.onActivityResult(1120, 0, new Intent());
        assertEquals(1109, lastRequest().requestCode);
        assertArrayEquals(new String[]{CAMERA}, lastRequest().requestedPermissions);

        permissions.ShowPermissionDialog(CAMERA, 1109);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button leaves the screen capture in state 5.
        assertEquals(5, activity.getScreenCapture().getState());
    }
}
