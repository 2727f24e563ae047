package com.lorlator.core.notify;

import java.sql.Timestamp;

/**
 * One module a session notification is about: the module's key and code, whether the module was
 * evaluated and completed, whether the learner was notified of it and when last.
 */
final class Requirement {

	private final String moduleKey;
	private final boolean evaluated;
	private final String code;
	private final boolean completed;
	private final boolean notified;
	/**
	 * May be null, where the learner was never notified.
	 */
	private final Timestamp lastNotified;

	/** A flag read as absent counts as not set. */
	Requirement(String moduleKey, Boolean evaluated, String code, Boolean completed, Boolean notified,
			Timestamp lastNotified) {
		this.moduleKey = moduleKey;
		// The flags come as Boolean since NotificationJson reads an absent member as null; null
		// counts as false.
		this.evaluated = Boolean.TRUE.equals(evaluated);
		this.code = code;
		this.completed = Boolean.TRUE.equals(completed);
		this.notified = Boolean.TRUE.equals(notified);
		this.lastNotified = lastNotified;
	}

	static String moduleKey(Requirement item) {
		return item.moduleKey;
	}

	static boolean evaluated(Requirement item) {
		return item.evaluated;
	}

	static String code(Requirement item) {
		return item.code;
	}

	static boolean completed(Requirement item) {
		return item.completed;
	}

	static boolean notified(Requirement item) {
		return item.notified;
	}

	static Timestamp lastNotified(Requirement item) {
		return item.lastNotified;
	}
}
