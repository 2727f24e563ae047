package com.lorlator.core.error;

/**
 * The code a lookup or resolve failure carries, telling what went wrong.
 */
public interface ErrorCode {
}
