package com.lorlator.tx.comment;

/**
 * The number of comments (reviews) on an object and the total of their ratings.
 */
public class CommentTally {

	/**
	 * A count of 0 makes CatalogTextBuilder.appendComments write nothing for the tally.
	 */
	public final int count;
	public final int ratingTotal;

	public CommentTally(final int count, final int ratingTotal) {
		this.count = count;
		this.ratingTotal = ratingTotal;
	}
}
