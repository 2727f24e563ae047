package com.lorlator.rusticiengine;

/**
 * Error context data carried by a {@link ContextException}.
 */
public class ErrorContext {
}
