package com.lorlator.api.rest.core.util;

/**
 * Builds the addresses the REST API answers with.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * The path made absolute with the scheme and authority of the request ("https://host:port"); null for no path,
     * and a path that is already absolute as it is.
     */
    public static String toAbsoluteUrl(String schemeAndAuthority, String path) {
        if (path == null) {
            return null;
        }
        // Only http and https count as absolute here, unlike RestUrls.toAbsoluteUrl, which takes
        // any "://".
        if (path.startsWith("http://") || path.startsWith("https://") || schemeAndAuthority == null) {
            return path;
        }
        // One trailing slash is cut, so the join has exactly one slash; an empty path gives the
        // base followed by "/".
        String base = schemeAndAuthority.endsWith("/") ? schemeAndAuthority.substring(0, schemeAndAuthority.length() - 1) : schemeAndAuthority;
        return base + (path.startsWith("/") ? path : "/" + path);
    }
}
