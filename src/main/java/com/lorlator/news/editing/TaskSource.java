package com.lorlator.news.editing;

import com.lorlator.transaction.Transaction;

/**
 * What the news editor may offer for the test of an article: whether scoring can be set, whether
 * the attached test no longer exists, and whether the test can no longer be changed; made for
 * the editor (the news editing transaction) that asks.
 */
final class TaskSource {

	private final Transaction editor;
	/**
	 * All three flags start false until set.
	 */
	private boolean scoringEnabled;
	private boolean testMissing;
	private boolean testLocked;

	/**
	 * Made for one editor, so flags set for one editor stay with it.
	 */
	TaskSource(Transaction editor) {
		this.editor = editor;
	}

	Transaction getEditor() {
		return editor;
	}

	boolean isScoringEnabled() {
		return scoringEnabled;
	}

	void setScoringEnabled(boolean scoringEnabled) {
		this.scoringEnabled = scoringEnabled;
	}

	boolean isTestMissing() {
		return testMissing;
	}

	void setTestMissing(boolean testMissing) {
		this.testMissing = testMissing;
	}

	boolean isTestLocked() {
		return testLocked;
	}

	void setTestLocked(boolean testLocked) {
		this.testLocked = testLocked;
	}
}
