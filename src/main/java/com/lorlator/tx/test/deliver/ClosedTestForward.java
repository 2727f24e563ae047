package com.lorlator.tx.test.deliver;

import com.lorlator.common.forward.ForwardTargets;

/**
 * Sends the user to the page saying the test is closed, with the message key given (null: the usual one).
 */
final class ClosedTestForward {

	private final String messageKey;

	ClosedTestForward(final String messageKey) {
		this.messageKey = messageKey;
	}

	String getMessageKey() {
		// Null falls back to the usual closed-test key; an empty key is kept as given.
		return messageKey == null ? ForwardTargets.TEST_CLOSED : messageKey;
	}
}
