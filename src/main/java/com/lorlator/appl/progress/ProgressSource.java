package com.lorlator.appl.progress;

/**
 * The counts a progress tally gathers over the progress records it is given, in two tiers (A: the
 * counted items, B: all items), with the share correct of each, and the attempts recorded.
 */
public interface ProgressSource {

	/**
	 * Boxed, so any count or rate can be null.
	 */
	Integer getCorrectCount();

	Integer getTotalCount();

	Float getRate();

	Integer getCorrectCountB();

	Integer getTotalCountB();

	Float getRateB();

	Integer getAttempts();

	Integer getCorrectAttempts();
}
