package io.pelradex.sdk;

/**
 * The backend the SDK sends its events to. The name is what the activities persist under
 * "unitySdkEnvironment". When the system property "pelradex.backendUrl" is set, it replaces the
 * environment's base URL (for example a server on this machine).
 */
public enum PelradexEnvironment {
    PRODUCTION("production", "https://api.example"),
    STAGING("staging", "https://api-staging.example");

    private final String environmentName;
    private final String baseUrl;

    PelradexEnvironment(String environmentName, String baseUrl) {
        this.environmentName = environmentName;
        this.baseUrl = baseUrl;
    }

    public String getName() {
        return environmentName;
    }

    /**
     * The subdomain carries its trailing "." (or is empty) and goes in front of the host, e.g.
     * "eu." gives https://eu.api.example. The property override is used as it is.
     */
    public String getBaseUrl(String subDomain) {
        // The override applies to both environments and drops the subdomain.
        String override = System.getProperty("pelradex.backendUrl");
        if (override != null) {
            return override;
        }
        return baseUrl.replace("://", "://" + (subDomain == null ? "" : subDomain));
    }
}
