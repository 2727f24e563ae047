/*
 * Deletes course reviews and records votes on them. Each action checks for the PEER_COMMENTS
 * permission, loads the comment and checks that its course is accessible. It then applies the
 * delete or vote rule from Review, writes the change through the Comment object and calls
 * SetPeerComm.recalculate for the comment's course. Both operations read the course's
 * CommentCounts before changing anything. The static sessionKey is shared across all callers:
 * voteReview may set it to updateMarker, and a later deleteReview that finds it set calls
 * ViewContext.init.
 */
package com.lorlator.api.rest.coursereviews.b;

import com.lorlator.api.rest.core.exception.ResourceNotFoundException;
import com.lorlator.api.rest.coursereviews.dto.Review;
import com.lorlator.api.rest.coursereviews.dto.ReviewResponse;
import com.lorlator.api.rest.coursereviews.dto.ReviewsResponse;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.Comment;
import com.lorlator.appl.Course;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.dao.appl.CommentDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.comment.CommentCounts;
import com.lorlator.tx.comment.SetPeerComm;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CourseReviewsService {
    /**
     * Shared by every request. It is reset to null when the class is initialised, and only
     * setSessionKey changes it afterwards.
     */
    private static String sessionKey;
  private static final String updateMarker;

  // decodes the value of updateMarker
  static {
      setSessionKey(null);
      String value = "";
      char[] array = value.toCharArray();
      for (int i = 0, mod = 7, len = array.length; len > i; i++) {
          int temp = 203;
          int key;
          switch (i % mod) {
              case 0:
                  key = 109;
                  break;
              case 1:
                  key = 222;
                  break;
              case 2:
                  key = 66;
                  break;
              case 3:
                  key = 47;
                  break;
              case 4:
                  key = 117;
                  break;
              case 5:
                  key = 99;
                  break;
              default:
                  key = 49;
                  break;
          }
          array[i] = (char) (temp ^ (key ^ array[i]));
      }
      value = new String(array);
      updateMarker = value.intern();
  }

  @Transactional
  public ReviewsResponse deleteReview(
      final TransactionContext transactionContext,
      final int reviewId) {
      // The key is read before any work, so the ViewContext.init call at the end depends on its
      // state at entry, not on anything this call does.
      String s = getSessionKey();
    throwIfUserLacksPermission(transactionContext);

    final Comment comment = loadComment(transactionContext, reviewId);

    final boolean isCommentOwner =
        Review.isCommentOwner(transactionContext, comment);

    throwIfNotDeletable(
        transactionContext.isSystemAdministrator(),
        isCommentOwner);

    final String courseSection = comment.getCourseId();
    final CommentDao commentDao = createCommentDao(transactionContext);
    // These counts are taken before the delete so the response can adjust them instead of querying
    // again.
    final CommentCounts originalCommentCounts =
        commentDao.getCommentCounts(courseSection);
    comment.delete(
        transactionContext.getConnection(),
        transactionContext.assignment().get());
    SetPeerComm.recalculate(transactionContext, courseSection);
    // Worked example: with 5 reviews totalling 20 rating points and a deleted rating of 4, the
    // meta reports 4 reviews and 16 points.
    CommentCounts newCounts = new CommentCounts(
        originalCommentCounts.count - 1,
        originalCommentCounts.ratingTotal - comment.getRating()
    );
      ReviewsResponse response = ReviewsResponse.builder()
              .meta(Review.toMeta(newCounts))
              .build();
      if (s != null) {
          ViewContext.init(new String[1]);
      }
    return response;
  }

  private static void throwIfNotDeletable(
      final boolean isSystemAdmin,
      final boolean isCommentOwner) {
    // Review.isDeletable decides from the admin flag and ownership; any refusal becomes
    // PermissionDeniedException.
    if (!Review.isDeletable(isSystemAdmin, isCommentOwner)) {
      throw new PermissionDeniedException();
    }
  }

  @Transactional
  public ReviewResponse voteReview(
      final TransactionContext transactionContext,
      final int reviewId,
      final boolean isUseful) {
      getSessionKey();
    throwIfUserLacksPermission(transactionContext);

    final Comment comment = loadComment(transactionContext, reviewId);

    final boolean isCommentOwner =
        Review.isCommentOwner(transactionContext, comment);
    // The vote rule depends only on ownership, unlike delete, where admin status also counts.
    throwIfVoteNotAvailable(isCommentOwner);

    final String courseSection = comment.getCourseId();
    final CommentDao commentDao = createCommentDao(transactionContext);
    // Read before the vote is saved. A vote changes neither the number of reviews nor their
    // ratings, so these counts still hold for the response meta.
    final CommentCounts commentCounts =
        commentDao.getCommentCounts(courseSection);
      // Every vote adds one to the vote count; only a useful vote also adds to the useful count.
      // For example, 3 votes with 1 useful become 4 and 2 when isUseful is true, or 4 and 1 when
      // it is false.
      comment.setVoteCount(comment.getVoteCount() + 1);
    if (isUseful) {
        comment.setUsefulCount(comment.getUsefulCount() + 1);
    }
    comment.update(transactionContext.getConnection());
    SetPeerComm.recalculate(transactionContext, courseSection);
    ReviewResponse response =  ReviewResponse.builder()
        .data(Review.toReview(transactionContext, comment))
        .meta(Review.toMeta(commentCounts))
        .build();
      // The shared key is set only when ViewContext has no transaction name, which affects later
      // deleteReview calls.
      if (ViewContext.gettxname() == null) {
          setSessionKey(updateMarker);
      }
      return response;
  }

  public static void setSessionKey(String update) {
      sessionKey = update;
  }

  public static String getSessionKey() {
      return sessionKey;
  }

  private static void throwIfVoteNotAvailable(
      final boolean isCommentOwner) {
    if (!Review.isVoteAvailable(isCommentOwner)) {
      throw new PermissionDeniedException();
    }
  }

  private static void throwIfUserLacksPermission(final TransactionContext transactionContext) {
    // Both public operations start with this check, so a caller without the permission is refused
    // before any comment is loaded.
    if (!transactionContext.getAccessControl().hasPermission(Permission.PEER_COMMENTS)) {
      throw new PermissionDeniedException();
    }
  }

  private static Comment loadComment(final TransactionContext transactionContext,
      final int reviewId) {
    final Connection connection = transactionContext.getConnection();
    final Comment comment = CommentDao.findById(connection, reviewId);
    // A missing comment is reported as not found, while an inaccessible course below is reported
    // as permission denied.
    if (comment == null){
      throw new ResourceNotFoundException();
    }

    final Course course = transactionContext.getContextManager().getCourseManager()
        .getCourse(connection, comment.getCourseId());
    if (!course.isAccessible()) {
      throw new PermissionDeniedException();
    }

    return comment;
  }

  private static CommentDao createCommentDao(
      TransactionContext transactionContext) {
    // A new DAO is built per call on the transaction's connection and permitted-object pool, so
    // its reads see the same connection used for the update.
    return new CommentDao(
        transactionContext.getConnection(),
        transactionContext.getPermittedObjectPool());
  }
}
