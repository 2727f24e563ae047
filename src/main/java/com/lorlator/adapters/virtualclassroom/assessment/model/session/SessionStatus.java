package com.lorlator.adapters.virtualclassroom.assessment.model.session;

/**
 * The status of a session of a learning service (SessionInfo), the source of its schedule
 * (SessionSchedule).
 */
public final class SessionStatus {
}
