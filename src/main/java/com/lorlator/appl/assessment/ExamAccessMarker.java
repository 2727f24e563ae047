package com.lorlator.appl.assessment;

/**
 * Tells apart the package's exam constructor (the one the row mapper calls, in the order Exam's insert writes
 * the columns) from the public one with the same values in another order.
 */
final class ExamAccessMarker {

	/**
	 * The only instance, since the private constructor allows no other.
	 */
	static final ExamAccessMarker ROW = new ExamAccessMarker();

	private ExamAccessMarker() {
	}
}
