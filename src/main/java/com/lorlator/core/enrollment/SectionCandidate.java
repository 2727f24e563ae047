package com.lorlator.core.enrollment;

import com.lorlator.dao.transcript.TranscriptRecord;

import java.util.Collections;
import java.util.List;

/** A course record that may fill a section, with the learner's transcripts of its catalog entry's courses when it was taken in no section. */
public class SectionCandidate {
	private final CourseRecord courseRecord;
	private final List<TranscriptRecord> transcripts;
	private final String userId;

	/**
	 * The transcript list is kept as given, not copied.
	 */
	public SectionCandidate(CourseRecord courseRecord, List<TranscriptRecord> transcripts, String userId) {
		this.courseRecord = courseRecord;
		this.transcripts = transcripts;
		this.userId = userId;
	}

	/**
	 * Uses an immutable empty list, so getTranscripts never returns null from this constructor.
	 */
	public SectionCandidate(CourseRecord courseRecord, String userId) {
		this(courseRecord, Collections.<TranscriptRecord>emptyList(), userId);
	}

	public CourseRecord getCourseRecord() {
		return courseRecord;
	}

	public List<TranscriptRecord> getTranscripts() {
		return transcripts;
	}

	public String getUserId() {
		return userId;
	}
}
