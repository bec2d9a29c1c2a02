package io.pelradex.sdk.utils.privacy;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.pelradex.sdk.PelradexSDK;

/**
 * Hosts the privacy screens: the policy (accept or settings) and the settings with the player's two
 * choices. Accepting or saving stores the privacy value through PelradexSDK.savePrivValue, which
 * opens the event gate, and closes the screen.
 */
public class PrivacyPolicyActivity extends FragmentActivity implements PrivacyPolicyMainFragment.OnPrivacyPolicyMainListener, PrivacyPolicySettingsFragment.OnPrivacyPolicySettingsListener {

    /** Intent extra: open the settings directly. */
    public static final String EXTRA_SETTINGS = "settings";
    // Privacy value bits: 1 personalised ads, 2 personalised content; accepting gives both.
    static final int PERSONALISED_ADS = 1;
    static final int PERSONALISED_CONTENT = 2;

    private boolean withPersonalisedAds;
    private boolean withPersonalisedContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any fragment is added and cleared in onDestroy, so the flag is true exactly
        // while a privacy screen exists. A rotation destroys and recreates the activity, so the
        // flag briefly goes false and then true again.
        PelradexSDK.getInstance(this).isShowingPrivacyPolicy = true;
        // -1 (no choice yet) starts with both choices off.
        int privValue = Math.max(PelradexSDK.getInstance(this).getPrivValue(), 0);
        // For example, 3 turns both choices on, 2 turns on content only, and 0 turns both off.
        withPersonalisedAds = (privValue & PERSONALISED_ADS) != 0;
        withPersonalisedContent = (privValue & PERSONALISED_CONTENT) != 0;
        // Fragments are added only on a fresh start. After a recreate, the fragment manager
        // restores the shown fragment and its back stack itself, and adding again would stack a
        // second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, getIntent().getBooleanExtra(EXTRA_SETTINGS, false)
                            ? PrivacyPolicySettingsFragment.newInstance(withPersonalisedAds, withPersonalisedContent)
                            : new PrivacyPolicyMainFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PelradexSDK.getInstance(this).isShowingPrivacyPolicy = false;
    }

    @Override
    public void OnPrivacyPolicyAccepted() {
        PelradexSDK.getInstance(this).savePrivValue(PERSONALISED_ADS | PERSONALISED_CONTENT);
        finish();
    }

    @Override
    public void OnShowSettingsScreen() {
        // Back returns to the policy.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, PrivacyPolicySettingsFragment.newInstance(withPersonalisedAds, withPersonalisedContent))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void OnPersonalisedAdsSetting(boolean value) {
        // Nothing is stored here. Only OnSettingsSaved writes the value, and the held choices also
        // seed the settings screen if it is opened again.
        withPersonalisedAds = value;
    }

    @Override
    public void OnPersonalisedContentSetting(boolean value) {
        withPersonalisedContent = value;
    }

    @Override
    public void OnSettingsSaved() {
        // For example, ads off and content on saves 2. Both off saves 0, which still counts as a
        // choice, unlike -1.
        PelradexSDK.getInstance(this).savePrivValue((withPersonalisedAds ? PERSONALISED_ADS : 0) | (withPersonalisedContent ? PERSONALISED_CONTENT : 0));
        finish();
    }
}
