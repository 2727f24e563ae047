package com.lorlator.util;

/**
 * The unit a period of validity is counted in.
 */
public enum PeriodUnit {
	/**
	 * A switch over this type needs a new case for each constant added.
	 */
	DAYS
}
