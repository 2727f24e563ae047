package com.lorlator.news;

import com.lorlator.transaction.Transaction;

/**
 * What the news editor may offer for the test of an article: whether tests can be attached,
 * whether the attached test no longer exists, and whether the test can no longer be changed;
 * made for the editor that asks.
 */
final class JdbcExecutor {

	private final Transaction editor;
	/**
	 * All three flags start false and change only through the static setters.
	 */
	private boolean testsAvailable;
	private boolean testMissing;
	private boolean testRejected;

	JdbcExecutor(Transaction editor) {
		this.editor = editor;
	}

	/**
	 * Static accessors that take the flags object as their first argument.
	 */
	static boolean areTestsAvailable(JdbcExecutor flags) {
		return flags.testsAvailable;
	}

	static void setTestsAvailable(JdbcExecutor flags, boolean testsAvailable) {
		flags.testsAvailable = testsAvailable;
	}

	static boolean isTestMissing(JdbcExecutor flags) {
		return flags.testMissing;
	}

	static void setTestMissing(JdbcExecutor flags, boolean testMissing) {
		flags.testMissing = testMissing;
	}

	static boolean isTestRejected(JdbcExecutor flags) {
		return flags.testRejected;
	}

	static void setTestRejected(JdbcExecutor flags, boolean testRejected) {
		flags.testRejected = testRejected;
	}
}
