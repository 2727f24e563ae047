/*
 * Resolver variant with includeAll and allowReenroll fixed on, in which only CourseStatus.FAILED
 * counts as failing.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;

public class LenientTranscriptResolver extends TranscriptResolver2 {
	public LenientTranscriptResolver() {
		// Calls the super setters directly because this class's own setters ignore their argument.
		super.setIncludeAll( true );
		super.setAllowReenroll( true );
	}

	@Override
	public LenientTranscriptResolver setIncludeAll( boolean value ) {
		// Ignores the value, so the setting made in the constructor cannot be turned off.
		return this;
	}

	@Override
	public LenientTranscriptResolver setAllowReenroll( boolean value ) {
		return this;
	}

	@Override
	protected boolean isLenient() {
		return this.isAllowReenroll();
	}

	@Override
	protected boolean isFailing( CourseStatus status ) {
		return CourseStatus.FAILED == status;
	}
}
