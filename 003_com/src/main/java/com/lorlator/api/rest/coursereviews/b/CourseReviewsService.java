/*
 * Deletes a course review or records a helpful or unhelpful vote on one, and returns the course's
 * updated review summary. Both public methods check the peer-comment permission, load the comment
 * through loadComment (which also checks that the caller is enrolled in the comment's course), and
 * apply an ownership rule from Review. Each then reads the course tally, changes and persists the
 * comment, and calls SetPeerComm.update for that course.
 */
package com.lorlator.api.rest.coursereviews.b;

import com.lorlator.api.rest.core.exception.ApiException2;
import com.lorlator.api.rest.coursereviews.dto.Review;
import com.lorlator.api.rest.coursereviews.dto.ReviewResponse;
import com.lorlator.api.rest.coursereviews.dto.ReviewsResponse;
import com.lorlator.appl.Permissions.Permission;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.Comment;
import com.lorlator.appl.permission.PermissionException;
import com.lorlator.appl.user.User;
import com.lorlator.dao.appl.CommentDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.comment.SetPeerComm;
import com.lorlator.tx.comment.CommentTally;

import java.sql.Connection;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CourseReviewsService
{
	@Transactional
	public ReviewsResponse deleteReview(TransactionContext context, int id)
	{
		// Checking the permission first means a caller without it never causes a database read.
		if (!context.getAccessControl().hasPermission(Permission.PEER_COMMENTS)) throw new PermissionException();

		Comment comment = loadComment(context, id);
		final boolean commentOwner = Review.isCommentOwner(context, comment);
		// Whether deletion is allowed depends on system-administrator status and ownership, as
		// decided by Review.isDeletable.
		if (!Review.isDeletable(context.isSystemAdministrator(), commentOwner)) throw new PermissionException();

		String commentCourseObjectId = comment.getCourseObjectId();
		// The tally is read before the delete, so it still includes the removed comment. The
		// correction below subtracts it: for example, a count of 5 and a rating total of 20, minus
		// a deleted rating of 4, gives 4 and 16.
		CommentTally commentTally = createCommentDao(context).getCommentTally(commentCourseObjectId);
		comment.delete(context.getConnection(), (User) context.assignment().get());
		SetPeerComm.update(context, commentCourseObjectId);

		// Tally without the deleted comment
		commentTally = new CommentTally(commentTally.count - 1, commentTally.ratingTotal - comment.getRating());

		return ReviewsResponse.builder()
			.meta(Review.toMeta(commentTally))
			.build();
	}

	@Transactional
	public ReviewResponse voteReview(TransactionContext context, int id, boolean isHelpful)
	{
		if (!context.getAccessControl().hasPermission(Permission.PEER_COMMENTS)) throw new PermissionException();

		Comment comment = loadComment(context, id);
		boolean commentOwner = Review.isCommentOwner(context, comment);
		// Review.isVoteAvailable decides from ownership alone.
		if (!Review.isVoteAvailable(commentOwner)) throw new PermissionException();

		String commentCourseObjectId = comment.getCourseObjectId();
		// This tally is read before the vote is saved, and it is returned unchanged as the
		// response meta.
		CommentTally commentTally = createCommentDao(context).getCommentTally(commentCourseObjectId);

		// Every vote raises the vote count, but only a helpful vote also raises the helpful count.
		comment.setVoteCount(comment.getVoteCount() + 1);
		if (isHelpful)
		{
			comment.setHelpfulCount(comment.getHelpfulCount() + 1);
		}

		comment.save(context.getConnection());
		SetPeerComm.update(context, commentCourseObjectId);

		return ReviewResponse.builder()
			.data(Review.toReview(context, comment))
			.meta(Review.toMeta(commentTally))
			.build();
	}

	private static Comment loadComment(TransactionContext context, int commentId)
	{
		Connection connection = context.getConnection();
		Comment comment = CommentDao.findById(connection, commentId);
		// An unknown id ends the call here, before any enrollment lookup.
		if (comment == null) throw new ApiException2();

		// The user must have access to the course the comment belongs to
		Enrollment reviewCourse = context.getContextManager().getEnrollmentManager().getEnrollment(connection, comment.getCourseObjectId());
		if (!reviewCourse.isEnrolled()) throw new PermissionException();

		return comment;
	}

	private static CommentDao createCommentDao(TransactionContext context)
	{
		return new CommentDao(context.getConnection(), context.getPermittedObjectPool());
	}

}
