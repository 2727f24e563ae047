package com.lorlator.appl.quiz;

import com.lorlator.appl.user.User;
import com.lorlator.tracking.result.status.Outcome;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A user's attempt at an exam, at the question it stands on (null before the first); as the delivery keeps it, also
 * its id, the exam, the learner, its sections, the activity it runs in, its outcome so far and whether it still awaits
 * its submission.
 */
public class AssessmentAttempt {

	private final Question question;
	private String id;
	private Exam test;
	private User learner;
	private List<AttemptSection> sections = Collections.emptyList();
	private String activityId;
	private Outcome outcome = Outcome.PENDING;
	private boolean submissionPending;
	private boolean recordedDuration;

	/**
	 * An attempt built only from its question keeps the field defaults: no id, an empty section
	 * list, outcome PENDING, and no submission pending.
	 */
	public AssessmentAttempt(Question question) {
		this.question = question;
	}

	/** An attempt of that id at the exam, by the learner, in its sections; durations as the sections recorded them or not. */
	public AssessmentAttempt(final String id, final Exam test, final User learner, final List<AttemptSection> sections,
			final String activityId, final Outcome outcome, final boolean submissionPending, final boolean recordedDuration) {
		// The question is always null for attempts built this way. The sections list is kept as
		// passed, not copied.
		this(null);
		this.id = id;
		this.test = test;
		this.learner = learner;
		this.sections = sections;
		this.activityId = activityId;
		this.outcome = outcome;
		this.submissionPending = submissionPending;
		this.recordedDuration = recordedDuration;
	}

	public Question getQuestion() {
		return question;
	}

	public String getId() {
		return id;
	}

	public Exam getTest() {
		return test;
	}

	public User getLearner() {
		return learner;
	}

	public List<AttemptSection> getSections() {
		return sections;
	}

	public String getActivityId() {
		return activityId;
	}

	public Outcome getOutcome() {
		return outcome;
	}

	/** Whether the attempt is finished but not handed in yet. */
	public boolean isSubmissionPending() {
		return submissionPending;
	}

	/** Whether a section's duration is the one it recorded, not the span from its start to its end. */
	public boolean usesRecordedDuration() {
		return recordedDuration;
	}

	/** A score ratio as shown: a percentage, or the ratio on the scale given (1 where there is none). */
	public static String formatScore(final float ratio, final boolean percentage, final float scale) {
		// With the percent format, for example, a ratio of 0.85 shows as "85%" in an English
		// default locale. The output follows the JVM's default locale.
		if (percentage) {
			return NumberFormat.getPercentInstance(Locale.getDefault()).format(ratio);
		}
		// The ratio times the scale: 0.85 on a scale of 20 shows "17". A zero or negative scale
		// shows the ratio itself, "0.85".
		return NumberFormat.getNumberInstance(Locale.getDefault()).format(ratio * (scale > 0.0F ? scale : 1.0F));
	}
}
