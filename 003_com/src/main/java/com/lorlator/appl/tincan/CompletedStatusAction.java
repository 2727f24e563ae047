/*
 * Marks a user's completable transcripts as completed once their enrollment is completed,
 * recording one success or failure action per transcript it tries to change. changeStatus loads
 * the transcripts, checks them and the enrollment, then passes each transcript with a changeable
 * status to the progress service. createActionInfo builds the status info attached to each
 * recorded action, and isCompleted reads the completion state from the enrollment.
 */
package com.lorlator.appl.tincan;

import com.lorlator.appl.AppException;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.course.CourseException;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseStatus2;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.ProgressResult;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.tincan.json.TincanJsonActionInfo;
import com.lorlator.appl.transcript.Transcript;

import java.sql.SQLException;
import java.util.List;

/**
 * Marks the matching transcripts as completed once the enrollment is completed.
 */
public class CompletedStatusAction extends TincanAction {

  public CompletedStatusAction(final TincanStatementContext context) {
    super(context, CourseStatus.COMPLETED, true);
  }

  @Override
  protected void changeStatus(final Enrollment enrollment, final String otherUserId, final String tincanUserId,
      final List<TincanAction2> actions) throws CourseException {
    final List<Transcript> items;
    items = TincanItemLoader.loadTranscripts(otherUserId, tincanUserId, getTargetUser().getUserKey());
    // The transcripts are loaded before this check because shouldProcess inspects them; returning
    // here adds nothing to actions.
    if (!shouldProcess(items)) {
      return;
    }
    // If the enrollment is not completed, no transcript is touched and no action is recorded.
    if (!isCompleted(enrollment)) {
      return;
    }

    for (final Transcript item : items) {

      try {
        final CourseStatus status = item.getStatus();
        // Transcripts whose status is not in changeableStatuses are skipped silently, so they
        // produce no action entry.
        if (changeableStatuses.contains(status)) {
          final ProgressResult result = getContext().getProgressService().changeProgress(item, getActor(), false);
          final TincanJsonActionInfo jsonActionInfo = createActionInfo(item);
          if (result.isSuccess()) {
            actions.add(createAction(item.getUserId(), item.getItemId(),
                ActionType.SUCCEED_CHANGE_STATUS, jsonActionInfo));
            // The status-changed hook runs only after the progress service reports success.
            onStatusChanged(item);
          } else {
            actions.add(createAction(item.getUserId(), item.getItemId(),
                ActionType.NOT_SUCCEED_TO_CHANGE_STATUS, jsonActionInfo));
          }
        }

      } catch (final CourseException | SQLException | AppException e) {
        // A failure on one transcript is recorded and the loop goes on to the next, so one bad
        // item does not stop the rest.
        actions.add(createAction(item.getUserId(), item.getItemId(),
            ActionType.NOT_SUCCEED_TO_CHANGE_STATUS, createActionInfo(item)));
      }
    }
  }

  @Override
  protected TincanJsonActionInfo createActionInfo(final Transcript item) {
    TincanJsonActionInfo actionInfo;

    // the actor completing their own item counts as self-asserted
    if (getActor().getId().equals(getTargetUser().getId())) {
      // When the actor and target user have the same id, the info carries the self-asserted
      // completed code; otherwise it carries the plain completed code.
      actionInfo = new TincanJsonActionInfo(item.getId(),
          CourseStatus.COMPLETED_SELF_ASSERTED.getCode(), null);
    } else {
      actionInfo = new TincanJsonActionInfo(item.getId(),
          CourseStatus.COMPLETED.getCode(), null);
    }

    return actionInfo;
  }

  /**
   * Check enrollment is completed.
   */
  private boolean isCompleted(final Enrollment enrollment) {
    CourseStatus2 courseStatus = null;

    // Only course containers and composite enrollments supply a course status; any other type
    // leaves it null and is reported as not completed.
    if (Module.COURSE_CONTAINER == enrollment.getType()) {
      final CourseContainer courseContainer = (CourseContainer) enrollment;

      courseStatus = courseContainer.getCourseStatus();
    } else if (Module.isComposite(enrollment.getType())) {
      final CompositeEnrollment courseContainer = (CompositeEnrollment) enrollment;

      courseStatus = courseContainer.getCourseStatus();
    }

    if (courseStatus != null && courseStatus.isCompleted()) {
      // the enrollment is completed
      return true;
    }

    return false;
  }

}
