package com.lorlator.appl.course;

import java.util.Objects;

/**
 * The key of a prerequisite of a course: the prerequisite course and how it is checked.
 */
public final class PrerequisiteKey {

	private final String learningId;
	private final CheckType checkType;

	public PrerequisiteKey(String learningId, CheckType checkType) {
		this.learningId = learningId;
		this.checkType = checkType;
	}

	public String getLearningId() {
		return learningId;
	}

	public CheckType getCheckType() {
		return checkType;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PrerequisiteKey)) {
			return false;
		}
		PrerequisiteKey other = (PrerequisiteKey) obj;
		// Check types are compared by identity, as enum constants; two null learning ids are
		// equal.
		return Objects.equals(learningId, other.learningId) && checkType == other.checkType;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal keys hash alike.
		return Objects.hash(learningId, checkType);
	}
}
