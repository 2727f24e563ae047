package com.lorlator.adapters.virtualclassroom.assessment.model.session;

/**
 * The context of a session of a learning service (SessionInfo), the policy of its schedule
 * (SessionSchedule).
 */
public final class SessionContext {
}
