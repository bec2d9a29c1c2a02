/*
 * Read-only login result with getters only: the uid, the spilToken, and the social provider and
 * social id that the login used.
 */
package io.pelradex.sdk.models.social;

/**
 * The server's answer to a social login or register.
 */
public class SocialLogin {
    private String uid;
    private String spilToken;
    private String socialProvider;
    private String socialId;

    public String getUid() {
        return uid;
    }

    public String getSpilToken() {
        return spilToken;
    }

    public String getSocialProvider() {
        return socialProvider;
    }

    public String getSocialId() {
        return socialId;
    }
}
