package com.lorlator.api.rest.drillster.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Keeps the API keys Drillster issued, by the Drillster id of their user, for as long as the token that asked for
 * them is valid (one hour); an older key is looked up again.
 */
@Service
public class DrillsterTokenService {

    /**
     * One hour in milliseconds.
     */
    static final long LIFETIME_MILLIS = 3600000L;

    private final Map<String, DrillsterToken> tokens = new ConcurrentHashMap<>();

    /** The stored key of the user, or null when there is none or it is older than its lifetime. */
    public DrillsterToken lookup(String externalId) {
        if (externalId == null) {
            return null;
        }
        DrillsterToken token = tokens.get(externalId);
        // A key exactly one lifetime old already counts as expired.
        if (token != null && System.currentTimeMillis() - token.getStoredAt() >= LIFETIME_MILLIS) {
            // Removes only this same key; a newer one stored meanwhile by another thread is kept.
            tokens.remove(externalId, token);
            return null;
        }
        return token;
    }

    /** Stores the user's key; a blank key removes the one stored. */
    public void store(String externalId, String apiKey) {
        // A null id is ignored; nothing is stored under it.
        if (externalId == null) {
            return;
        }
        if (StringUtils.isBlank(apiKey)) {
            tokens.remove(externalId);
        } else {
            // Storing again replaces the key and restarts its lifetime.
            tokens.put(externalId, new DrillsterToken(externalId, apiKey, System.currentTimeMillis()));
        }
    }
}
