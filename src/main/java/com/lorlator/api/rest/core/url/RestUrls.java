package com.lorlator.api.rest.core.url;

import org.apache.commons.lang3.StringUtils;

/**
 * Makes the addresses the REST API hands out absolute: a path on this server gets the scheme and authority
 * of the request in front; an address that already has a scheme stays as it is.
 */
public final class RestUrls {

    private RestUrls() {
    }

    /** The url made absolute with the given scheme and authority, or null when the url is blank. */
    public static String toAbsoluteUrl(String schemeAndAuthority, String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        // Any "://" counts as absolute, not only http. Without a base, even a relative url comes
        // back unchanged.
        if (url.contains("://") || StringUtils.isBlank(schemeAndAuthority)) {
            return url;
        }
        // Exactly one slash joins them: a base ending in "/" and the url "x" give the base
        // followed by "/x".
        return StringUtils.removeEnd(schemeAndAuthority, "/") + (url.startsWith("/") ? url : "/" + url);
    }

    /**
     * The configured address with the given suffix, made absolute; null when no address is configured.
     */
    public static String formatAbsoluteUrl(String schemeAndAuthority, String configuredUrl, String suffix) {
        if (StringUtils.isBlank(configuredUrl)) {
            return null;
        }
        // The suffix is appended before the check for a scheme; a null suffix adds nothing.
        return toAbsoluteUrl(schemeAndAuthority, configuredUrl + StringUtils.defaultString(suffix));
    }
}
