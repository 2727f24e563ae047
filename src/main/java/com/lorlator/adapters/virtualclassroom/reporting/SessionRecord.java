package com.lorlator.adapters.virtualclassroom.reporting;

/**
 * A reported record of one virtual classroom session.
 */
class SessionRecord {

    long sessionId;

    /**
     * A null record throws NullPointerException.
     */
    static long getSessionId(SessionRecord record) {
        return record.sessionId;
    }
}
