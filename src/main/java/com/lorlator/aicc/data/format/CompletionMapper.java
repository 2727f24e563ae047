package com.lorlator.aicc.data.format;

/**
 * Writes durations the way the AICC data model gives them: hours, minutes and seconds (HHHH:MM:SS).
 */
public final class CompletionMapper {

	private CompletionMapper() {
	}

	public static String formatDuration(final int seconds) {
		// Negative input counts as zero.
		final int total = Math.max(0, seconds);
		// 3725 seconds gives 0001:02:05. Hours above 9999 widen the field instead of being cut.
		return String.format("%04d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
	}
}
