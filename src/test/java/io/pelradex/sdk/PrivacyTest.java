/*
 * Drives the SDK's consent and permission UI under Robolectric: the privacy policy screen and its
 * settings page, the age gate, runtime permission requests, a plain native dialog and the rate
 * popup. game() makes a built activity the SDK's context, after which each SDK call either starts
 * the policy activity, rebuilt by screen() from the intent the game activity recorded, or shows an
 * AlertDialog that dialog() fetches after settling. Server events and SDK fields then show what
 * each choice changed.
 */
package io.pelradex.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.pelradex.sdk.utils.permissions.PermissionBuilder;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrivacyTest extends SdkTestBase {
    private static final String CAMERA = Manifest.permission.CAMERA;

    /** The game's activity becomes the SDK's context, as the Unity bridges do. */
    private Activity game() {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities and show dialogs.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // resetContext comes before getInstance so the instance fetched next is tied to this
        // activity; it replaces the one the base class made from the application.
        PelradexSDK.resetContext(game);
        sdk = PelradexSDK.getInstance(game);
        return game;
    }

    private PrivacyPolicyActivity screen(Activity game) {
        // getNextStartedActivity takes the recorded intent off the queue, so each started screen
        // can be built once, and a later null means nothing new was started.
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void levelStart() throws Exception {
        sdk.trackSpecialEvent("levelStart", new JSONObject(), null);
        settle();
    }

    private AlertDialog dialog() {
        // Settling first lets a dialog posted to a looper be shown before it is looked up.
        settle();
        // Returns the newest AlertDialog of the test, which may be one shown earlier; callers use
        // assertSame to prove no new one appeared, and null means none was ever shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void acceptingThePolicyRecordsConsentClosesTheScreenAndEventsFlow() throws Exception {
        Activity game = game();
        sdk.checkPrivacyPolicy(true);
        PrivacyPolicyActivity screen = screen(game);
        assertEquals("We use your data to run the game and to show you ads.", text(screen, R.id.privacyPolicyDescription));

        // Accepting closes the screen and, as the events below show, stores a privacy value of 3.
        screen.findViewById(R.id.privacyPolicyAcceptButtonLayout).performClick();
        assertTrue(screen.isFinishing());
        levelStart();
        // 3 is the value consent() saves too; once it is stored, the levelStart event passes the
        // gate and reaches the server exactly once.
        assertEquals(3, received("privacyChanged").get(0).getAsJsonObject("customData").get("priv").getAsInt());
        assertEquals(1, received("levelStart").size());

        sdk.checkPrivacyPolicy(true);
        // With consent given, the second check starts no screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void settingsListThePartnersAndSaveTheTwoChoices() {
        Activity game = game();
        sdk.showPrivacyPolicySettings();
        PrivacyPolicyActivity screen = screen(game);
        RecyclerView partners = screen.findViewById(R.id.privacyPolicyPartnersList);
        // The adapter holds three partners, and child 0 shows the first by name.
        assertEquals(3, partners.getAdapter().getItemCount());
        assertEquals("AdMob", ((TextView) partners.getChildAt(0)).getText().toString());

        // The ads box is clicked twice, so it ends as it started; only the content box changes,
        // and saving that pair stores 2 and sends it in privacyChanged.
        screen.findViewById(R.id.privacyPolicyPersonalizedAdsCheckBox).performClick();
        screen.findViewById(R.id.privacyPolicyPersonalizedContentCheckBox).performClick();
        screen.findViewById(R.id.privacyPolicyPersonalizedAdsCheckBox).performClick();
        screen.findViewById(R.id.privacyPolicySaveSettingsButton).performClick();
        // settle lets the privacyChanged event go out before received() reads it.
        settle();
        assertTrue(screen.isFinishing());
        assertEquals(2, sdk.getPrivValue());
        assertEquals(2, received("privacyChanged").get(0).getAsJsonObject("customData").get("priv").getAsInt());
    }

    @Test
    @Config(qualifiers = "de")
    public void aLocaleWithoutPolicyTextShowsTheEnglishOne() {
        Activity game = game();
        sdk.checkPrivacyPolicy(true);
        PrivacyPolicyActivity screen = screen(game);
        assertEquals("Accept", text(screen, R.id.privacyPolicyAcceptButton));
        screen.findViewById(R.id.privacyPolicySettings).performClick();
        // The settings page comes up through a posted step, so the main looper must run before its
        // title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Privacy settings", text(screen, R.id.privacyPolicySettingsTitle));
    }

    @Test
    public void theAgeGateAsksOnceRefusesNonNumbersAndTurnsCoppaOnUnderTheRequirement() throws Exception {
        game();
        consent();
        // 13 is the age requirement the test name refers to.
        sdk.checkAgeGate(true, 13, true);
        AlertDialog gate = dialog();
        assertTrue(sdk.isShowingAgeGate);
        // The dialog's custom view is the age field.
        EditText age = (EditText) shadowOf(gate).getView();
        // With an empty field and then with "ten", the positive button leaves the dialog open:
        // input that is not a number is refused.
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        age.setText("ten");
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(gate.isShowing());

        age.setText("10");
        // 10 is under 13: the gate closes, its flag drops and COPPA turns on.
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(gate.isShowing());
        assertFalse(sdk.isShowingAgeGate);
        levelStart();
        // With COPPA on, events leave out deviceId.
        assertFalse(received("levelStart").get(0).getAsJsonObject("data").has("deviceId"));

        sdk.checkAgeGate(true, 13, true);
        // Once answered, the gate is not shown again: the newest dialog is still the old one.
        assertSame(gate, dialog());
    }

    @Test
    public void dangerousPermissionsAreAskedAtStartAndAGrantedOneIsNotAskedAgain() {
        Activity game = game();
        // The manifest lists INTERNET and CAMERA; only CAMERA is registered as dangerous below, so
        // only it should be asked for.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.INTERNET, CAMERA};
        // The system's record of the camera permission: a dangerous one.
        PermissionInfo camera = new PermissionInfo();
        camera.name = CAMERA;
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(context.getPackageManager()).addPermissionInfo(camera);
        sdk.requestAllDangerousPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // INTERNET is left out of the request.
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);

        // The grant is made in Robolectric first and then reported, so a later check finds CAMERA
        // held.
        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        sdk.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        sdk.requestPermission(CAMERA, "OK", "Not now");
        // Already granted: no reason dialog and no new request, as the last request is still the
        // earlier object.
        assertNull(dialog());
        assertSame(request, shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void aDeniedPermissionIsAskedAgainAfterTheReasonDialog() {
        Activity game = game();
        sdk.requestPermission(CAMERA, "OK", "Not now");
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // A single permission is asked with PermissionBuilder's request code, which
        // onRequestPermissionsResult is given back.
        assertEquals(PermissionBuilder.REQUEST_CODE, request.requestCode);
        shadowOf(game.getApplication()).denyPermissions(CAMERA);
        sdk.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        // With the rationale flag set, the next request first shows the reason dialog.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        sdk.requestPermission(CAMERA, "OK", "Not now");
        // The negative button asks nothing; the last request stays the denied one.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertSame(request, shadowOf(game).getLastRequestedPermission());

        sdk.requestPermission(CAMERA, "OK", "Not now");
        AlertDialog reason = dialog();
        assertEquals("OK", reason.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button sends a fresh request for CAMERA.
        assertNotSame(request, shadowOf(game).getLastRequestedPermission());
        assertArrayEquals(new String[]{CAMERA}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void theNativeDialogShowsItsTextAndButton() {
        game();
        sdk.showNativeDialog("Saved", "Your game was saved", "Close");
        AlertDialog dialog = dialog();
        assertEquals("Your game was saved", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theRatePopupShowsAfterTheUsesAndDelayOpensTheStoreAndStopsAfterEitherButton() {
        Activity game = game();
        // As traced below, the first call shows nothing, and on the second the popup appears once
        // 5 seconds of looper time pass, not at 4.
        sdk.showAppRatePopup("Rate us", "Enjoying it?", "Rate", "No thanks", 2, 5);
        assertNull(dialog());
        sdk.showAppRatePopup("Rate us", "Enjoying it?", "Rate", "No thanks", 2, 5);
        // idleFor moves the main looper's clock forward and runs what became due, so 4 s and then
        // 1 s more cover a 5 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(dialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog first = dialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The Rate button opens this package's store page through a market URI.
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(game).getNextStartedActivity().getDataString());
        // After Rate, a call with no delay shows nothing new.
        sdk.showAppRatePopup("Rate us", "Enjoying it?", "Rate", "No thanks", 2, 0);
        assertSame(first, dialog());

        // Once appRateDeclined is set to false, the popup shows again, now with no delay.
        sdk.getStorageUtil().putBoolean("appRateDeclined", false);
        sdk.showAppRatePopup("Rate us", "Enjoying it?", "Rate", "No thanks", 2, 0);
        AlertDialog second = dialog();
        assertTrue(second.isShowing());
        // The negative button also stops later popups.
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        sdk.showAppRatePopup("Rate us", "Enjoying it?", "Rate", "No thanks", 2, 0);
        assertSame(second, dialog());
    }
}
