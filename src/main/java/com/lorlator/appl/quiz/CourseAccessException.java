package com.lorlator.appl.quiz;

import com.lorlator.appl.transcript.Transcript;

/**
 * A test whose course (transcript, in its enrollment) may not be taken now.
 */
public class CourseAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String enrollmentId;
	/**
	 * Transient, so after serialization getTranscript returns null and only the enrollment id is
	 * kept.
	 */
	private final transient Transcript transcript;

	public CourseAccessException(final String enrollmentId, final Transcript transcript) {
		this.enrollmentId = enrollmentId;
		this.transcript = transcript;
	}

	public String getEnrollmentId() {
		return enrollmentId;
	}

	public Transcript getTranscript() {
		return transcript;
	}
}
