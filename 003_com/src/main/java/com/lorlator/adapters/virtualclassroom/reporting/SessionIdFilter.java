/*
 * Matches session records whose session id equals the one given at construction, comparing
 * primitive longs so equal ids always match.
 */
package com.lorlator.adapters.virtualclassroom.reporting;

import com.lorlator.util.Schedule;

final class SessionIdFilter implements Schedule<SessionRecord> {
    final long sessionId;

    SessionIdFilter(long sessionId) {
        this.sessionId = sessionId;

    }

    @Override
    public final Boolean apply(SessionRecord input) {
        return SessionRecord.getSessionId(input) == this.sessionId;
    }
}
