/*
 * Shows a privacy settings screen whose texts, link URLs and partner list come from the configured
 * privacy policy that matches the device language, or from the default English policy when none
 * matches. newInstance stores the two starting consent flags in the arguments bundle, onCreate
 * reads them back, and onCreateView binds the views, fills them, seeds the checkboxes and wires
 * the clicks. Checkbox changes and the save button are passed to the host through
 * OnPrivacyPolicySettingsListener, which onAttach picks up when the host context implements it and
 * onDetach clears. The two link buttons open their URLs with an ACTION_VIEW intent.
 */
package io.pelradex.sdk.utils.privacy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.pelradex.sdk.R;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.models.config.PrivacyPolicy;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.views.checkbox.SmoothCheckBox;

import java.util.ArrayList;
import java.util.Locale;

public class PrivacyPolicySettingsFragment extends Fragment {

    private ImageView privacyPolicyImage;
    private TextView privacyPolicySettingsTitle;
    private TextView privacyPolicyPersonalisedContentTextView;
    private TextView privacyPolicyPersonalisedAdsTextView;
    private TextView privacyPolicyRememberSettingsTextView;
    private TextView privacyPolicyUnderstandHowTextView;
    private TextView privacyPolicySocialMediaTextView;
    private TextView privacyPolicySettingsDescription;
    private RecyclerView privacyPolicyPartnersList;
    private Button privacyPolicyLearnMoreButton;
    private Button privacyPolicySaveSettings;
    private Button privacyPolicyTermsButton;
    private SmoothCheckBox privacyPolicyPersonalizedAdsCheckBox;
    private SmoothCheckBox privacyPolicyPersonalizedContentCheckBox;
    /**
     * Host callback, set in onAttach only when the attaching context implements the interface and
     * reset to null in onDetach.
     */
    private OnPrivacyPolicySettingsListener onPrivacyPolicySettingsListener;
    private PrivacyPolicyPartnerListAdapter privacyPolicyPartnerListAdapter;
    /**
     * Starting states for the two checkboxes, read from the arguments in onCreate; both stay false
     * when no arguments were set. Later toggles go to the listener and are not written back here.
     */
    private boolean withPersonalisedAds;
    private boolean withPersonalisedContent;

    /**
     * The flags go into the arguments bundle rather than into fields, so they survive when the
     * framework re-creates the fragment; the keys must match the ones onCreate reads.
     */
    public static PrivacyPolicySettingsFragment newInstance(boolean withPersonalisedAds, boolean withPersonalisedContent) {
        PrivacyPolicySettingsFragment fragment = new PrivacyPolicySettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean("withPersonalisedAds", withPersonalisedAds);
        args.putBoolean("withPersonalisedContent", withPersonalisedContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments, so both flags keep their
        // default of false.
        if (getArguments() != null) {
            withPersonalisedAds = getArguments().getBoolean("withPersonalisedAds");
            withPersonalisedContent = getArguments().getBoolean("withPersonalisedContent");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_privacy_policy_settings, container, false);

        privacyPolicyImage = view.findViewById(R.id.privacyPolicyImage);
        privacyPolicySettingsTitle = view.findViewById(R.id.privacyPolicySettingsTitle);
        privacyPolicyPersonalisedContentTextView = view.findViewById(R.id.privacyPolicyPersonalisedContentTextView);
        privacyPolicyPersonalisedAdsTextView = view.findViewById(R.id.privacyPolicyPersonalisedAdsTextView);
        privacyPolicyRememberSettingsTextView = view.findViewById(R.id.privacyPolicyRememberSettingsTextView);
        privacyPolicyUnderstandHowTextView = view.findViewById(R.id.privacyPolicyUnderstandHowTextView);
        privacyPolicySocialMediaTextView = view.findViewById(R.id.privacyPolicySocialMediaTextView);
        privacyPolicySettingsDescription = view.findViewById(R.id.privacyPolicySettingsDescription);
        privacyPolicyPartnersList = view.findViewById(R.id.privacyPolicyPartnersList);
        privacyPolicyPersonalizedAdsCheckBox = view.findViewById(R.id.privacyPolicyPersonalizedAdsCheckBox);
        privacyPolicyPersonalizedContentCheckBox = view.findViewById(R.id.privacyPolicyPersonalizedContentCheckBox);
        privacyPolicyLearnMoreButton = view.findViewById(R.id.privacyPolicyLearnMoreButton);
        privacyPolicyTermsButton = view.findViewById(R.id.privacyPolicyTermsButton);
        privacyPolicySaveSettings = view.findViewById(R.id.privacyPolicySaveSettingsButton);

        // Optional custom image: a drawable is looked up by name in the app's own package, with
        // the portrait or landscape name picked from the current orientation. getIdentifier
        // returns 0 when no such drawable exists, and then the layout's own background stays. Any
        // exception is printed and ignored, so a failed lookup does not stop the screen from being
        // built.
        try {
            if (getContext() != null) {
                int orientation = getResources().getConfiguration().orientation;

                String imageName;

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    imageName = "privacy_policy_portrait_custom";
                } else {
                    imageName = "privacy_policy_landscape_custom";
                }

                int customImageId = getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());

                if (customImageId != 0) {
                    privacyPolicyImage.setBackgroundResource(customImageId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Locale currentLocale;

        // Configuration.getLocales exists only from API 24 (N); older devices use the deprecated
        // locale field. In both cases only the first, preferred locale is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLocale = getResources().getConfiguration().locale;
        }

        // Only the language code is compared, so en_GB and en_US both give "en" and match a policy
        // whose locale is "en".
        String localePrefix = currentLocale.getLanguage();

        // Empty defaults: if neither a matching nor a default English policy exists, every text
        // shows empty and the link buttons do nothing, because their click handlers skip empty
        // URLs.
        String title = "";
        String personalisedContent = "";
        String personalisedAds = "";
        String rememberSettings = "";
        String understandHow = "";
        String socialMedia = "";
        String description = "";
        String learnMore = "";
        String learnMoreUrl = "";
        String privacyPolicy = "";
        String privacyPolicyUrl = "";
        String save = "";

        ArrayList partners = new ArrayList<>();

        boolean found = false;

        // Use the first policy matching the device language
        for (PrivacyPolicy privacyPolicyObject : PelradexConfigManager.getInstance(getContext()).spil.privacyPolicies) {
            // String.equals is case-sensitive, so a policy with locale "EN" would not match the
            // language code "en".
            if (privacyPolicyObject.locale.equals(localePrefix)) {

                title = privacyPolicyObject.settings.title;
                personalisedContent = privacyPolicyObject.settings.personalisedContent;
                personalisedAds = privacyPolicyObject.settings.personalisedAds;
                rememberSettings = privacyPolicyObject.settings.rememberSettings;
                understandHow = privacyPolicyObject.settings.understandHow;
                socialMedia = privacyPolicyObject.settings.socialMedia;
                description = privacyPolicyObject.settings.description;
                learnMore = privacyPolicyObject.settings.learnMore;
                learnMoreUrl = privacyPolicyObject.settings.learnMoreUrl;
                privacyPolicy = privacyPolicyObject.settings.privacyPolicy;
                privacyPolicyUrl = privacyPolicyObject.settings.privacyPolicyUrl;
                save = privacyPolicyObject.settings.save;
                partners = privacyPolicyObject.settings.partners;

                found = true;
                break;
            }
        }

        // Fall back to the default English policy when no language matches
        if (!found) {
            // When the config has no default English policy either, the empty defaults set above
            // remain in place.
            PrivacyPolicy defaultEnglishPrivacyPolicy = PelradexConfigManager.getInstance(getContext()).spil.getDefaultEnglishPrivacyPolicy();

            if (defaultEnglishPrivacyPolicy != null) {
                title = defaultEnglishPrivacyPolicy.settings.title;
                personalisedContent = defaultEnglishPrivacyPolicy.settings.personalisedContent;
                personalisedAds = defaultEnglishPrivacyPolicy.settings.personalisedAds;
                rememberSettings = defaultEnglishPrivacyPolicy.settings.rememberSettings;
                understandHow = defaultEnglishPrivacyPolicy.settings.understandHow;
                socialMedia = defaultEnglishPrivacyPolicy.settings.socialMedia;
                description = defaultEnglishPrivacyPolicy.settings.description;
                learnMore = defaultEnglishPrivacyPolicy.settings.learnMore;
                learnMoreUrl = defaultEnglishPrivacyPolicy.settings.learnMoreUrl;
                privacyPolicy = defaultEnglishPrivacyPolicy.settings.privacyPolicy;
                privacyPolicyUrl = defaultEnglishPrivacyPolicy.settings.privacyPolicyUrl;
                save = defaultEnglishPrivacyPolicy.settings.save;
                partners = defaultEnglishPrivacyPolicy.settings.partners;
            }
        }

        privacyPolicySettingsTitle.setText(title);
        privacyPolicyPersonalisedContentTextView.setText(personalisedContent);
        privacyPolicyPersonalisedAdsTextView.setText(personalisedAds);
        privacyPolicyRememberSettingsTextView.setText(rememberSettings);
        privacyPolicyUnderstandHowTextView.setText(understandHow);
        privacyPolicySocialMediaTextView.setText(socialMedia);
        privacyPolicySettingsDescription.setText(description);
        privacyPolicyLearnMoreButton.setText(learnMore);
        privacyPolicyTermsButton.setText(privacyPolicy);
        privacyPolicySaveSettings.setText(save);

        // The adapter receives whichever partner list was chosen above, from the matching policy
        // or the English fallback.
        privacyPolicyPartnerListAdapter = new PrivacyPolicyPartnerListAdapter(R.layout.list_privacy_policy_partners_item, partners, getContext());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // The divider follows the vertical LinearLayoutManager, so it separates the rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

        privacyPolicyPartnersList.setLayoutManager(layoutManager);
        privacyPolicyPartnersList.setItemAnimator(itemAnimator);
        privacyPolicyPartnersList.addItemDecoration(dividerItemDecoration);
        privacyPolicyPartnersList.setAdapter(privacyPolicyPartnerListAdapter);

        // The checkboxes are seeded before their change listeners are registered below, so setting
        // the starting state cannot reach the host callbacks.
        privacyPolicyPersonalizedAdsCheckBox.setChecked(withPersonalisedAds, false);
        privacyPolicyPersonalizedContentCheckBox.setChecked(withPersonalisedContent, false);

        // Each toggle is forwarded to the host at once; the fragment keeps no copy of the new
        // state.
        privacyPolicyPersonalizedAdsCheckBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                onPrivacyPolicySettingsListener.OnPersonalisedAdsSetting(isChecked);
            }
        });

        privacyPolicyPersonalizedContentCheckBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                onPrivacyPolicySettingsListener.OnPersonalisedContentSetting(isChecked);
            }
        });

        // The anonymous click handler can only capture effectively final locals, and learnMoreUrl
        // is reassigned above, so it gets a final copy here.
        final String finalLearnMoreUrl = learnMoreUrl;

        privacyPolicyLearnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = finalLearnMoreUrl;

                // An empty URL means no link is configured, so the click does nothing. A null
                // activity after detaching, or ActivityNotFoundException when no app can show the
                // URL, is logged as a warning instead of crashing the click.
                if (!url.isEmpty()) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(i);
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        LoggingUtil.w("Could not open Learn More link!");
                    }
                }
            }
        });

        // Final copy for the same capture reason as finalLearnMoreUrl.
        final String finalPrivacyPolicyUrl = privacyPolicyUrl;

        privacyPolicyTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = finalPrivacyPolicyUrl;

                // Same handling as the Learn More link: an empty URL is ignored, and a failed
                // launch only logs a warning.
                if (!url.isEmpty()) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(i);
                    } catch (NullPointerException | ActivityNotFoundException e) {
                        LoggingUtil.w("Could not open Privacy Policy link!");
                    }
                }
            }
        });

        // Saving sends no values; the host must rely on the state it received from the earlier
        // checkbox callbacks.
        privacyPolicySaveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyPolicySettingsListener.OnSettingsSaved();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the listener null.
        if (context instanceof OnPrivacyPolicySettingsListener) {
            onPrivacyPolicySettingsListener = (OnPrivacyPolicySettingsListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the fragment from holding on to a host it is no longer
        // attached to.
        onPrivacyPolicySettingsListener = null;
    }

    /**
     * Contract the host activity implements: the first two methods receive the new checked state
     * of the ads and content checkboxes, and OnSettingsSaved signals a tap on the save button.
     */
    public interface OnPrivacyPolicySettingsListener {
        void OnPersonalisedAdsSetting(boolean value);

        void OnPersonalisedContentSetting(boolean value);

        void OnSettingsSaved();
    }
}
