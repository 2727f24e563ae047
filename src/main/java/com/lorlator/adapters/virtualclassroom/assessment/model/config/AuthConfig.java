package com.lorlator.adapters.virtualclassroom.assessment.model.config;

/**
 * The authentication settings of a learning service in its configuration (ServiceConfig).
 */
public final class AuthConfig {
}
