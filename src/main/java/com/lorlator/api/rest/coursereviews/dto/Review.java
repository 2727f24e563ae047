package com.lorlator.api.rest.coursereviews.dto;

import com.lorlator.appl.Comment;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.comment.CommentCounts;

import java.sql.Timestamp;

import lombok.Builder;
import lombok.Getter;

/**
 * A course review as the REST API shows it, and the rules on who may delete or vote on one.
 */
@Getter
@Builder
public class Review {

	private final int id;
	private final String courseId;
	private final String authorId;
	private final String text;
	private final int rating;
	private final Timestamp date;
	private final int usefulCount;
	private final int voteCount;
	/** Whether the user of the request wrote the review. */
	private final boolean owner;

	public static Review toReview(final TransactionContext transactionContext, final Comment comment) {
		return Review.builder()
				.id(comment.getId())
				.courseId(comment.getCourseId())
				.authorId(comment.getUserId())
				.text(comment.getText())
				.rating(comment.getRating())
				.date(comment.getDate())
				.usefulCount(comment.getUsefulCount())
				.voteCount(comment.getVoteCount())
				.owner(isCommentOwner(transactionContext, comment))
				.build();
	}

	public static ReviewsMeta toMeta(final CommentCounts counts) {
		// The count and the mean come straight from the counts; nothing is worked out here.
		return new ReviewsMeta(counts.count, counts.getAverageRating());
	}

	/** Whether the signed-in user of the request wrote the review. */
	public static boolean isCommentOwner(final TransactionContext transactionContext, final Comment comment) {
		final String userId = transactionContext.assignmentId().orNull();
		// With no signed-in user nobody is the owner, so a request without a user never owns a
		// review.
		return userId != null && userId.equals(comment.getUserId());
	}

	/** A review may be deleted by its writer and by a system administrator. */
	public static boolean isDeletable(final boolean isSystemAdmin, final boolean isCommentOwner) {
		// An administrator may delete any review, including one they did not write.
		return isSystemAdmin || isCommentOwner;
	}

	/** A review may be voted on by anyone but its writer. */
	public static boolean isVoteAvailable(final boolean isCommentOwner) {
		// Writers can't vote on their own review; everyone else, administrators included, can.
		return !isCommentOwner;
	}
}
