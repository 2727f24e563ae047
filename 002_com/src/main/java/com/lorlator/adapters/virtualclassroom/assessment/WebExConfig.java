/*
 * Holds the account settings for one meeting provider connection. The constructor sets session
 * key, access token, site, user id and password. Email, enabled flag, display name and locale
 * start out null or false until their setters run, and the access token can be replaced later. The
 * session key also serves as the identifier. A static initialized flag, shared by all instances,
 * is read by the assessment builder through isInitialized and isUninitialized.
 */
package com.lorlator.adapters.virtualclassroom.assessment;

import com.lorlator.integration.config.MeetingConfig;
import com.lorlator.provider.MeetingProvider;

public class WebExConfig implements MeetingConfig {
    private String sessionKey;
    private String accessToken;
    private String siteName;
    private String userId;
    private String password;
    private String email;
    private boolean enabled;
    private String displayName;
    private String locale;
    /**
     * Static, so a single value holds for the whole class loader and not for each config.
     */
    private static boolean initialized;

    public static void setInitialized(boolean initialized) {
        WebExConfig.initialized = initialized;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Always the negation of isInitialized.
     */
    public static boolean isUninitialized() {
        if (!isInitialized()) {
            return true;
        }
        
        return false;
    }

    static {
        if (!isUninitialized()) {
            setInitialized(true);
        }
    }

    /**
     * Email, enabled, display name and locale are not set here and keep their defaults.
     */
    public WebExConfig(String sessionKey, String accessToken, String siteName, String userId, String password) {
        this.sessionKey = sessionKey;
        this.accessToken = accessToken;
        this.siteName = siteName;
        this.userId = userId;
        this.password = password;
    }

    @Override
    public String getAccessToken() {
        return this.accessToken;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getEmail() {
        return this.email;
    }

    public String getSiteName() {
        return this.siteName;
    }

    public String getPassword() {
        return this.password;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public MeetingProvider getProvider() {
        return MeetingProvider.WEB_EX;
    }

    @Override
    public String getIdentifier() {
        // Two configs with the same session key report the same identifier.
        return this.getSessionKey();
    }
}
