/*
 * Builds the main privacy-policy screen. onCreateView inflates the layout, picks an image for the
 * current orientation, and fills the description and button texts from the configured policy that
 * matches the device language. It then sizes the accept button to its text and sends the accept
 * and settings taps to the host. The host gets those taps through OnPrivacyPolicyMainListener,
 * which onAttach takes from the context and onDetach clears, so callbacks reach it only between
 * those two lifecycle calls.
 */
package io.pelradex.sdk.utils.privacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.pelradex.sdk.R;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.models.config.PrivacyPolicy;
import io.pelradex.sdk.utils.views.checkbox.SmoothCheckBox;

import java.util.Locale;

public class PrivacyPolicyMainFragment extends Fragment {

    private ImageView privacyPolicyImage;
    private TextView privacyPolicyDescription;
    private LinearLayout privacyPolicyAcceptButtonLayout;
    private SmoothCheckBox privacyPolicyAcceptCheckBox;
    private Button privacyPolicyAcceptButton;
    private Button privacyPolicySettings;

    /**
     * Set in onAttach only when the host context implements the interface, and reset to null in
     * onDetach.
     */
    private OnPrivacyPolicyMainListener onPrivacyPolicyMainListener;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_privacy_policy_main, container, false);
        privacyPolicyImage = view.findViewById(R.id.privacyPolicyImage);
        privacyPolicyDescription = view.findViewById(R.id.privacyPolicyDescription);
        privacyPolicyAcceptButtonLayout = view.findViewById(R.id.privacyPolicyAcceptButtonLayout);
        privacyPolicyAcceptCheckBox = view.findViewById(R.id.privacyPolicyAcceptCheckBox);
        privacyPolicyAcceptButton = view.findViewById(R.id.privacyPolicyAcceptButton);
        privacyPolicySettings = view.findViewById(R.id.privacyPolicySettings);

        try {
            if(getContext() != null) {
                int orientation = getResources().getConfiguration().orientation;
                // The drawable is looked up by name at run time, so the app can supply its own
                // portrait or landscape image under these names; any orientation other than
                // portrait takes the landscape name.
                String orientationString = (orientation == Configuration.ORIENTATION_PORTRAIT) ? "privacy_policy_portrait_custom" : "privacy_policy_landscape_custom";

                int resID = getResources().getIdentifier(orientationString, "drawable", getContext().getPackageName());
                // getIdentifier returns 0 when no drawable has that name, and then the layout's
                // own background is kept.
                if (resID != 0) {
                    privacyPolicyImage.setBackgroundResource(resID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Locale current;
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; older releases expose only the single deprecated field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            current = getResources().getConfiguration().locale;
        }
        // Only the language part is compared, so a device set to a regional variant matches a
        // policy whose locale is the bare language code.
        String deviceLocale = current.getLanguage();

        String descriptionText = "";
        String acceptText = "";
        String settingsText = "";
        boolean usedDefault = true;
        // The first policy whose locale equals the device language wins, and later entries for the
        // same language are ignored.
        for(PrivacyPolicy privacyPolicy : PelradexConfigManager.getInstance(this.getContext()).spil.privacyPolicies)
        {
            if(privacyPolicy.locale.equals(deviceLocale))
            {
                descriptionText = privacyPolicy.main.description;
                acceptText = privacyPolicy.main.accept;
                settingsText = privacyPolicy.main.settings;
                usedDefault = false;
                break;
            }
        }
        // With no match, the English policy from the config is used, and if that is missing too,
        // all three texts stay empty.
        if(usedDefault)
        {
            PrivacyPolicy defaultPrivacy = PelradexConfigManager.getInstance(this.getContext()).spil.getDefaultEnglishPrivacyPolicy();
            if(defaultPrivacy != null)
            {
                descriptionText = defaultPrivacy.main.description;
                acceptText = defaultPrivacy.main.accept;
                settingsText = defaultPrivacy.main.settings;
            } else
            {
                descriptionText = "";
                acceptText = "";
                settingsText = "";
            }
        }

        privacyPolicyDescription.setText(descriptionText);
        privacyPolicyAcceptButton.setText(acceptText);
        privacyPolicySettings.setText(settingsText);

        float scale = getResources().getDisplayMetrics().density;
        float minWidth = 110; // Minimum accept button width in dp

        // The width is estimated at 18 dp per character with a 110 dp floor, then turned into
        // pixels with rounding: "Accept" gives 6 × 18 = 108 dp, raised to 110, which at a density
        // of 2.0 becomes (int)(220 + 0.5) = 220 px.
        float acceptButtonWidth = acceptText.length() * 18;

        if(acceptButtonWidth < minWidth) { acceptButtonWidth = minWidth; }
        privacyPolicyAcceptButtonLayout.getLayoutParams().width = (int) (acceptButtonWidth * scale + 0.5f);

        // The check box only shows a ticked state and is disabled so a tap cannot untick it;
        // acceptance comes from the surrounding layout.
        privacyPolicyAcceptCheckBox.setChecked(true, true);
        privacyPolicyAcceptCheckBox.setClickable(false);
        privacyPolicyAcceptCheckBox.setEnabled(false);

        // Swaps the background on press and on release or cancel, and fires the click only on
        // ACTION_UP, so the accept action runs once per tap.
        privacyPolicyAcceptButtonLayout.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN claims the gesture, which is what lets the later
                // ACTION_UP or ACTION_CANCEL reach this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackground(getResources().getDrawable(R.drawable.accept_button_highlight));
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackground(getResources().getDrawable(R.drawable.accept_button));
                    // performClick routes the tap to the click listener set below, so acceptance
                    // is handled in one place.
                    v.performClick();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackground(getResources().getDrawable(R.drawable.accept_button));
                    return true;
                } else {
                    return false;
                }
            }
        });

        privacyPolicyAcceptButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyPolicyMainListener.OnPrivacyPolicyAccepted();
            }
        });

        privacyPolicySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyPolicyMainListener.OnShowSettingsScreen();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof OnPrivacyPolicyMainListener) {
            onPrivacyPolicyMainListener = (OnPrivacyPolicyMainListener)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onPrivacyPolicyMainListener = null;
    }

    /**
     * Implemented by the host activity to react to the two buttons on this screen.
     */
    public interface OnPrivacyPolicyMainListener
    {
        void OnPrivacyPolicyAccepted();
        void OnShowSettingsScreen();
    }
}
