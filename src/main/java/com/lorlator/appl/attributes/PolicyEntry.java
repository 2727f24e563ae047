package com.lorlator.appl.attributes;

import java.util.Objects;

/**
 * An entry of a rotation policy: under its own code, the item (by its code) of an enrollment that the pool takes
 * its questions from.
 */
public class PolicyEntry {

	private final String code;
	private final int poolId;
	private final String enrollmentId;
	private final String itemCode;

	public PolicyEntry(final String code, final int poolId, final String enrollmentId, final String itemCode) {
		this.code = code;
		this.poolId = poolId;
		this.enrollmentId = enrollmentId;
		this.itemCode = itemCode;
	}

	public String getCode() {
		return code;
	}

	public int getPoolId() {
		return poolId;
	}

	public String getEnrollmentId() {
		return enrollmentId;
	}

	public String getItemCode() {
		return itemCode;
	}

	@Override
	public boolean equals(final Object other) {
		// instanceof lets a subclass instance equal a PolicyEntry with the same four fields.
		if (!(other instanceof PolicyEntry)) {
			return false;
		}
		final PolicyEntry entry = (PolicyEntry) other;
		return poolId == entry.poolId && Objects.equals(code, entry.code) && Objects.equals(enrollmentId, entry.enrollmentId)
				&& Objects.equals(itemCode, entry.itemCode);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields equals compares, so equal entries hash alike.
		return Objects.hash(code, poolId, enrollmentId, itemCode);
	}
}
