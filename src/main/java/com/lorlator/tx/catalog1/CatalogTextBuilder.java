package com.lorlator.tx.catalog1;

import com.lorlator.tx.comment.CommentTally;

import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes texts of the catalog: the rating of a course from its comments.
 */
public final class CatalogTextBuilder {

	/** The stars a rating is shown in. */
	static final int STARS = 5;

	private CatalogTextBuilder() {
	}

	/**
	 * Appends the average rating of the comments as stars (images under the document root), with
	 * its title; nothing where there are no comments.
	 */
	public static void appendComments(final ResourceBundle bundle, final StringBuilder out, final CommentTally comments,
			final String title, final String documentRoot) {
		// A null tally or one with no comments writes nothing, which also keeps the division below
		// from dividing by zero.
		if (comments == null || comments.count == 0) {
			return;
		}
		// The average is rounded half up. A total of 17 over 4 comments is 4.25, which lights 4
		// stars; 18 over 4 is 4.5, which lights 5.
		final int average = Math.round((float) comments.ratingTotal / comments.count);
		final String alt = StringEscapeUtils.escapeHtml4(title == null ? "" : title);
		// Always writes STARS images: those up to the average are on and the rest off. An average
		// above STARS lights them all.
		for (int star = 1; star <= STARS; star++) {
			out.append("<img src=\"").append(documentRoot).append(star <= average ? "/images/star-on.png" : "/images/star-off.png")
					.append("\" alt=\"").append(alt).append("\" title=\"").append(alt).append("\">");
		}
	}
}
