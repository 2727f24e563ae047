package com.lorlator.appl.course;

import java.sql.Timestamp;

/**
 * How long a completion stays valid: until a fixed expiry date, or for a number of days. An empty
 * set has neither, and the completion does not expire.
 */
public class RequirementSet {

	private final Timestamp expiryDate;
	private final Integer validityDays;

	public RequirementSet() {
		// Neither a date nor days: the completion never expires.
		this(null, null);
	}

	/**
	 * Both may be given; this class does not rank one above the other.
	 */
	public RequirementSet(Timestamp expiryDate, Integer validityDays) {
		this.expiryDate = expiryDate;
		this.validityDays = validityDays;
	}

	public boolean hasExpiryDate() {
		return expiryDate != null;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}

	public boolean hasValidityDays() {
		return validityDays != null;
	}

	/**
	 * Null unless hasValidityDays is true.
	 */
	public Integer getValidityDays() {
		return validityDays;
	}
}
