package com.lorlator.appl.allocation;

/**
 * The module of course items whose enrollment makes the learner's transcript record at once.
 */
final class TranscriptOnEnrollModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	TranscriptOnEnrollModule() {
		// Key "transcriptOnEnroll"; both flags false, so neither fixed nor always disabled.
		super("transcriptOnEnroll", false, false);
	}
}
