package com.lorlator.util;

/**
 * A period of availability: an amount of a duration unit.
 */
public class AvailabilityInfo {

	private final DurationUnit unit;
	/**
	 * Boxed, so the amount may be null. Check it before unboxing.
	 */
	private final Integer amount;

	public AvailabilityInfo(DurationUnit unit, Integer amount) {
		this.unit = unit;
		this.amount = amount;
	}

	public DurationUnit getUnit() {
		return unit;
	}

	public Integer getAmount() {
		return amount;
	}
}
