package com.lorlator.tx.comment;

/**
 * How many reviews a course has, and the sum of their ratings.
 */
public class CommentCounts {

	public final int count;
	public final int ratingTotal;

	public CommentCounts(int count, int ratingTotal) {
		this.count = count;
		this.ratingTotal = ratingTotal;
	}

	/** The mean rating; 0 where there are no reviews. */
	public double getAverageRating() {
		// The guard avoids a division by zero. For example, 3 reviews totalling 13 give 4.333.
		return count == 0 ? 0 : (double) ratingTotal / count;
	}
}
