package com.lorlator.appl.ai;

/**
 * A checked exception for validation failures, carrying no extra state.
 */
public final class ValidationException extends Exception {

private static final long serialVersionUID = 1L;

}
