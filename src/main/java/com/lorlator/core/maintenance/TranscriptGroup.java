package com.lorlator.core.maintenance;

import com.lorlator.appl.transcript.TranscriptItem;

import java.util.Collections;
import java.util.List;

/**
 * A user's completion of a course that may grant competencies: the transcript record, and where
 * the course is completed through an equivalent catalog order, the transcripts of its line items.
 */
public class TranscriptGroup {

	/** Whether the user already holds the competency being matched from this course. */
	public static final class State {

		/**
		 * False for each new group until set.
		 */
		private boolean granted;

		public boolean isGranted() {
			return granted;
		}

		public void setGranted(boolean granted) {
			this.granted = granted;
		}
	}

	private final TranscriptRecord record;
	private final List<TranscriptItem> lineItems;
	private final String userId;
	/**
	 * Each group has a state of its own, made with it.
	 */
	private final State state = new State();

	public TranscriptGroup(TranscriptRecord record, String userId) {
		// An empty list rather than null, so callers may go over the line items without a check.
		this(record, Collections.emptyList(), userId);
	}

	public TranscriptGroup(TranscriptRecord record, List<TranscriptItem> lineItems, String userId) {
		this.record = record;
		// Kept as given, not copied.
		this.lineItems = lineItems;
		this.userId = userId;
	}

	public String getCourseId() {
		return record.courseId;
	}

	public TranscriptRecord getRecord() {
		return record;
	}

	public List<TranscriptItem> getLineItems() {
		return lineItems;
	}

	public String getUserId() {
		return userId;
	}

	public State getState() {
		return state;
	}
}
