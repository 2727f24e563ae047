package com.lorlator.watershed.reporting.namedreports;

/**
 * The period of time a time dimension of a named report groups its statements by.
 */
public enum TimePeriod {
}
