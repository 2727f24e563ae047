package com.lorlator.watershed.reporting.namedreports;

/**
 * What a dimension of a named report groups its statements by: a period of time or a property
 * of the statements.
 */
public enum DimensionType {
	/**
	 * A dimension of this kind groups by a TimePeriod.
	 */
	TIME,
	STATEMENT_PROPERTY
}
