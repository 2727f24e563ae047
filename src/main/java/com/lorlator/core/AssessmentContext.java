package com.lorlator.core;

/**
 * The request context under the name some callers give it; it is the same context.
 */
public interface AssessmentContext extends RequestContext {
}
