package com.lorlator.appl.transcript;

import java.util.Objects;

/**
 * The key of a transcript line as the training history counts it: the line's key and its
 * activity. Two lines of equal keys are one record reported twice.
 */
final class RecordKey {

	private final String key;
	private final String activityId;

	RecordKey(final String key, final String activityId) {
		this.key = key;
		this.activityId = activityId;
	}

	@Override
	public boolean equals(final Object other) {
		if (!(other instanceof RecordKey)) {
			return false;
		}
		final RecordKey that = (RecordKey) other;
		// Objects.equals lets either part be null; two keys with null in the same part still
		// match.
		return Objects.equals(key, that.key) && Objects.equals(activityId, that.activityId);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields equals compares, so equal keys hash alike.
		return Objects.hash(key, activityId);
	}
}
