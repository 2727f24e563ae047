package com.lorlator.core.maintenance;

/**
 * Owner of the template requests (TemplateRequest).
 */
public class TemplateRequestOwner {
}
