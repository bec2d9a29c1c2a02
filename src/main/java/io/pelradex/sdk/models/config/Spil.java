package io.pelradex.sdk.models.config;

import java.util.ArrayList;

/**
 * The list starts empty so the privacy screens can iterate a default instance.
 */
public class Spil {
    public String subDomain = "";
    public ArrayList<PrivacyPolicy> privacyPolicies = new ArrayList<>();

    /**
     * Returns the first entry whose locale is exactly "en" (case-sensitive), or null when none
     * matches.
     */
    public PrivacyPolicy getDefaultEnglishPrivacyPolicy() {
        for (PrivacyPolicy privacyPolicy : privacyPolicies) {
            if ("en".equals(privacyPolicy.locale)) {
                return privacyPolicy;
            }
        }
        return null;
    }
}
