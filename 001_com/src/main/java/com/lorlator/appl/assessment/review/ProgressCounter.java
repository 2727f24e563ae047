/*
 * Turns a done-out-of-total count into a rounded percentage.
 */
package com.lorlator.appl.assessment.review;

public class ProgressCounter {
	private int total;
	private int done;

	public ProgressCounter(int total, int done) {
		this.total = total;
		this.done = done;
	}

	/**
	 * Any state other than FINISHED adds one to the total, e.g. total 3, done 2 gives round(200/4)
	 * = 50, but 67 when FINISHED; a total of zero or less gives 100.
	 */
	public int percentComplete(ParticipantState state) {
		int t = this.total;
		if (state != ParticipantState.FINISHED) {
			t += 1;
		}
		if (t <= 0) {
			return 100;
		} else {
			return Math.round(100f * this.done / t);
		}
	}

	public int getTotal() {
		return this.total;
	}

	public int getDone() {
		return this.done;
	}
}
