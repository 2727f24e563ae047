/*
 * Guava function that maps a Transcript to its course code name, the same value CourseCodeFunction
 * returns.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

final class SecondaryCourseCodeFunction implements Function<Transcript, String> {
	@Override
	public String apply(Transcript transcript) {
		return transcript.getCourseCodeName();
	}
}
