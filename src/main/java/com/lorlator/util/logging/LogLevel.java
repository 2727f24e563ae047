package com.lorlator.util.logging;

/**
 * How serious a log message is, most serious first, and two levels of their own that some
 * messages are collected under.
 */
public enum LogLevel {
	/**
	 * The two collected levels follow TRACE, although OPML_INFO is logged as INFO.
	 */
	ERROR,
	WARNING,
	INFO,
	DEBUG,
	TRACE,
	/** Messages collected as information; logged as INFO. */
	OPML_INFO,
	/** Traces of automatic enrollment; logged as TRACE. */
	AE_TRACE
}
