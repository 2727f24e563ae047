/*
 * Completes a learner's transcript entries in response to a Tin Can completion action.
 * applyToTranscript loads the entries for the activity and learner. It stops unless isCompleted
 * accepts them and the course's activity state is active. It then asks the progress service to
 * change each entry with an applicable status, adding one result per attempted entry.
 * buildActionInfo labels each result self-asserted when the actor is the learner.
 */
package com.lorlator.appl.tincan;

import com.lorlator.appl.AppConstants;
import com.lorlator.appl.ApplicationException;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.ActivityState;
import com.lorlator.appl.course.CourseException;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.ProgressResult;
import com.lorlator.appl.tincan.json.TincanJsonActionInfo;
import com.lorlator.appl.transcript.TranscriptEntry3;

import java.sql.SQLException;
import java.util.List;

public class TincanCompletionAction extends TincanAction {

	public TincanCompletionAction(TincanContext context) {
		super(context, CourseStatus.COMPLETED, true);
	}


	@Override
	protected void applyToTranscript(Course course, String activityId,
			String learner, List<TincanActionResult> result) {

		List<TranscriptEntry3> entries = transcriptStore.findTranscripts(activityId, learner, getLearner().getKey());

		// A rejected set returns before any result is added, so the caller gets an empty list for
		// this transcript.
		if (!isCompleted(entries))

			return;

		if (!isActivityActive(course))
			return;

		for (TranscriptEntry3 entry : entries) {
			try {
				// Entries with other statuses are skipped and produce no result.
				if (applicableStatuses.contains(entry.getStatus())) {
					ProgressResult pr = getContext().getProgressService()
							.changeStatus(entry, getActor(), false);
					TincanJsonActionInfo info = buildActionInfo(entry);
					if (pr.isSuccess()) {
						result.add(createResult(entry.getUserId(),
								entry.getCourseId(),
								ActionMetadata.SUCCEED_CHANGE_STATUS,
								info));
						// Runs only after a successful change, never for a failed or rejected one.
						afterStatusChanged(entry);

					} else {
						result.add(createResult(entry.getUserId(),
								entry.getCourseId(),
								ActionMetadata.NOT_SUCCEED_TO_CHANGE_STATUS,
								info));
					}
				}
			} catch (CourseException | ApplicationException | SQLException e) {
				// A failure on one entry is recorded and does not stop the remaining entries.
				result.add(createResult(entry.getUserId(),
						entry.getCourseId(),
						ActionMetadata.NOT_SUCCEED_TO_CHANGE_STATUS,
						buildActionInfo(entry)));
			}
		}
	}

	@Override
	protected TincanJsonActionInfo buildActionInfo(
			TranscriptEntry3 result) {
		// the learner completing their own transcript counts as self-asserted
		if (this.getActor().getId().equals(getLearner().getId())) {
			return new TincanJsonActionInfo(result.getId(),
					CourseStatus.COMPLETED_SELF_ASSERTED.getCode(), null);
		} else {
			return new TincanJsonActionInfo(result.getId(),
					CourseStatus.COMPLETED.getCode(), null);
		}

	}


	/**
	 * Guest-mode courses are read as a CourseCatalog and modes accepted by fromName as a
	 * course.Course. Any other mode leaves the state null, so the method returns false.
	 */
	private boolean isActivityActive(Course course) {
		ActivityState as = null;
		if (AppConstants.Mode.guestMode.equals(course.getMode())) {
			as = ((com.lorlator.appl.enrollment2.CourseCatalog) course).getActivityState();

		} else if (AppConstants.Mode.fromName(course.getMode())) {
			as = ((com.lorlator.appl.course.Course) course).getActivityState();
		}
		if (as != null && as.isActive()) {
			return true;
		}
		return false;
	}

}
