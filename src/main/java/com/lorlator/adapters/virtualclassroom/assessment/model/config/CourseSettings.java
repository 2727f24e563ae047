package com.lorlator.adapters.virtualclassroom.assessment.model.config;

/**
 * The course settings of a session of a learning service (SessionInfo).
 */
public final class CourseSettings {
}
