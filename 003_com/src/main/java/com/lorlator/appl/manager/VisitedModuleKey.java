/*
 * A value key of learning id and session id, used in CompetencyReportBuilder.appendSequence's
 * visited set to detect cycles. Equality and the hash code use only the two normalized strings.
 */
package com.lorlator.appl.manager;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Key of a visited module (learning id and session id), used to detect cycles.
 */
class VisitedModuleKey {
	private final String learningId;
	private final String sessionId;

	/**
	 * The owner is stored but takes no part in equality or hashing, so keys from different
	 * builders compare equal when their ids match.
	 */
	final CompetencyReportBuilder owner;

	VisitedModuleKey(CompetencyReportBuilder owner, String learningId, String sessionId) {
		this.owner = owner;

		// Important! Match both null and empty String values
		this.learningId = StringUtils.defaultString(learningId, "");
		this.sessionId = StringUtils.defaultString(sessionId, "");
	}

	@Override
	public final int hashCode() {
		// The hash uses the same two fields as matchesKey, which keeps it consistent with equals
		// for hash sets.
		return new HashCodeBuilder().append(this.learningId).append(this.sessionId)
				.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		// A null or any other type gives false.
		return (obj instanceof VisitedModuleKey) ? matchesKey((VisitedModuleKey) obj) : false;
	}

	private final boolean matchesKey(VisitedModuleKey other) {
		boolean result = true;

		// The keys are equal only when both the learning id and the session id match.
		if (!Objects.equals(this.learningId, other.learningId)) {
			result = false;
		}
		else if (!Objects.equals(this.sessionId, other.sessionId)) {
			result = false;
		}

		return result;
	}
}
