package com.lorlator.api.rest.drillster.b;

/**
 * An API key Drillster issued for a user, with the time it was stored.
 */
public class DrillsterToken {

    private final String externalId;
    private final String token;
    /**
     * Epoch milliseconds at the moment of storing; the lifetime counts from here.
     */
    private final long storedAt;

    public DrillsterToken(String externalId, String token, long storedAt) {
        this.externalId = externalId;
        this.token = token;
        this.storedAt = storedAt;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getToken() {
        return token;
    }

    public long getStoredAt() {
        return storedAt;
    }
}
