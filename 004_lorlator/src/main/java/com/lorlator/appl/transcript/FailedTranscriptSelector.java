package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;

/**
 * Selector that treats failed entries as matching; multiple results and fallback are always enabled.
 */
public class FailedTranscriptSelector extends TranscriptSelector {

	/**
	 * The overridden setters ignore their input, so these super calls are the only way the two
	 * flags get set.
	 */
	public FailedTranscriptSelector() {
		super.setAllowMultiple(true);
		super.setUseFallback(true);
	}

	@Override
	public FailedTranscriptSelector setAllowMultiple(boolean ok) {
		return this;
	}

	@Override
	public FailedTranscriptSelector setUseFallback(boolean ok) {
		return this;
	}

	@Override
	protected boolean isUsingFallbackOnly() {
		return isUseFallback();
	}

	@Override
	protected boolean matchesStatus(CourseStatus status) {
		// In fallback-only mode, only FAILED counts as an extra matching status.
		return CourseStatus.FAILED == status;
	}
}
