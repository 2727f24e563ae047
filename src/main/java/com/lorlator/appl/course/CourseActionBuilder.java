/*
 * Collects the parts of one transcript action through chained setters and freezes them into a
 * CourseAction when build is called. Each setter stores its value and returns the same builder, so
 * calls can come in any order. The action's fields are final, so setter calls made after build do
 * not alter an action already built.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.db.Named;

/**
 * Builds an action on a learner's transcript entry of a course (see CourseRecord.applyAction): whose
 * entry, the result to record, who acts and signs, whether it records the completion and whether
 * the learner is notified.
 */
public final class CourseActionBuilder {

	private String userId;
	private String courseId;
	private String transcriptId;
	private String result;
	private Named actor;
	private SignatureContext signature;
	/**
	 * Both flags start false, so an action neither records the completion nor notifies the learner
	 * unless asked.
	 */
	private boolean recordCompletion;
	private boolean sendNotification;

	/**
	 * Private, so create is the only way to get a builder.
	 */
	private CourseActionBuilder() {
	}

	public static CourseActionBuilder create() {
		return new CourseActionBuilder();
	}

	public CourseActionBuilder userId(String userId) {
		this.userId = userId;
		return this;
	}

	public CourseActionBuilder courseId(String courseId) {
		this.courseId = courseId;
		return this;
	}

	public CourseActionBuilder transcriptId(String transcriptId) {
		this.transcriptId = transcriptId;
		return this;
	}

	public CourseActionBuilder result(String result) {
		this.result = result;
		return this;
	}

	public CourseActionBuilder actor(Named actor) {
		this.actor = actor;
		return this;
	}

	public CourseActionBuilder signature(SignatureContext signature) {
		this.signature = signature;
		return this;
	}

	public CourseActionBuilder recordCompletion(boolean recordCompletion) {
		this.recordCompletion = recordCompletion;
		return this;
	}

	public CourseActionBuilder sendNotification(boolean sendNotification) {
		this.sendNotification = sendNotification;
		return this;
	}

	/**
	 * Checks nothing: a field never set reaches the action as null, and each call gives a new
	 * action holding the values set by then.
	 */
	public CourseAction build() {
		return new CourseAction(userId, courseId, transcriptId, result, actor, signature, recordCompletion, sendNotification);
	}

	/** The action built. */
	public static final class CourseAction {

		public final String userId;
		public final String courseId;
		public final String transcriptId;
		public final String result;
		public final Named actor;
		public final SignatureContext signature;
		public final boolean recordCompletion;
		public final boolean sendNotification;

		/**
		 * Package-private, so code outside this package gets actions only through build.
		 */
		CourseAction(String userId, String courseId, String transcriptId, String result, Named actor, SignatureContext signature,
				boolean recordCompletion, boolean sendNotification) {
			this.userId = userId;
			this.courseId = courseId;
			this.transcriptId = transcriptId;
			this.result = result;
			this.actor = actor;
			this.signature = signature;
			this.recordCompletion = recordCompletion;
			this.sendNotification = sendNotification;
		}
	}
}
