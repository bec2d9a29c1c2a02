package io.pelradex.sdk.models.config;

import java.util.ArrayList;

/**
 * Texts of the privacy screens for one language; locale is the language code, e.g. "en".
 */
public class PrivacyPolicy {
    public String locale;
    /**
     * main and settings start null. Only partners has a default, so check them before reading.
     */
    public Main main;
    public Settings settings;

    public static class Main {
        public String description;
        public String accept;
        /**
         * This is a String, unrelated to the Settings object held by PrivacyPolicy.
         */
        public String settings;
    }

    public static class Settings {
        public String title;
        public String personalisedContent;
        public String personalisedAds;
        public String rememberSettings;
        public String understandHow;
        public String socialMedia;
        public String description;
        public String learnMore;
        public String learnMoreUrl;
        public String privacyPolicy;
        public String privacyPolicyUrl;
        public String save;
        // Partner names shown in the settings list.
        public ArrayList<String> partners = new ArrayList<>();
    }
}
