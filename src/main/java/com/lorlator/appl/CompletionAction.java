package com.lorlator.appl;

/**
 * What a completed enrollment allows: nothing more, or enrolling again.
 */
public enum CompletionAction {
	DO_NOTHING,
	ALLOW_REENROLL
}
