/*
 * Adapts a training plan descriptor and its history descriptor, which may be null, into a
 * LearningItem. Status decides the date. A history counted as completed, including self-asserted
 * completion, yields its completion date and hides date info. Any other status yields the plan's
 * planned date and shows date info. The bundle id and status are null when there is no history
 * descriptor.
 */
package com.lorlator.appl.learningpath;

import com.google.common.base.Optional;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TrainingHistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.appl.usersearch.TrainingPlanDescriptor;
import com.lorlator.db.Clock2;
import com.lorlator.service.request.RequestStatus;
import com.lorlator.view.ViewAnnotations;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Represents an item in a learning path that has been added through user's training plan. 
 */
@ViewAnnotations.SerializationAnnotation(format=ViewAnnotations.SerializationFormat.TEMPLATE)
final class TrainingPlanItem {

	final TrainingHistoryDescriptor historyDescriptor;
	final TrainingPlanDescriptor trainingPlanDescriptor;
	private final Map<String, UserTrainingHistoryDescriptorData> userHistory;

	TrainingPlanItem(TrainingPlanDescriptor trainingPlanDescriptor, TrainingHistoryDescriptor historyDescriptor,
			Map<String, UserTrainingHistoryDescriptorData> userHistory) {
		this.trainingPlanDescriptor = trainingPlanDescriptor;
		this.historyDescriptor = historyDescriptor;
		this.userHistory = userHistory;
	}

	/**
	 * Builds a new LearningItem on every call, so Clock2.now() is taken each time the item is
	 * read.
	 */
	public LearningItem getItem() {
		return item();
	}

	final LearningItem item() {
		// The program transcript id is looked up through userHistory by the plan's learning id and
		// the descriptor's bundle id. This lookup runs only when historyDescriptor is non-null,
		// and the map must then hold that learning id.
		return new LearningItem(
				historyDescriptor, 
				historyDescriptor==null ? null : userHistory.get(trainingPlanDescriptor.learningId).getHistoryDescriptorByBundleId(getBundleId()).programTranscriptId, 
				userHistory, 
				Optional.of(RequestStatus.of(trainingPlanDescriptor.requestStatus)), 
				showDateInfo(), 
				Optional.fromNullable(date()), 
				Optional.absent(), 
				false, 
				null,
				null,
				null,
				trainingPlanDescriptor.reason(), 
				trainingPlanDescriptor.comment,
				trainingPlanDescriptor.commentId(),
				trainingPlanDescriptor.learningId,
				trainingPlanDescriptor.authorId,
				false, 
				false, 
				null, 
				false, 
				null, 
				getBundleId(),
				trainingPlanDescriptor.category, 
				Clock2.now(), 
				null, 
				null
				);
	}

	private String getBundleId() {
		return historyDescriptor == null ? null : historyDescriptor.bundleId;
	}

	private final CourseStatus overallStatus() {
		return historyDescriptor == null ? null : historyDescriptor.status;
	}
	
	private final boolean showDateInfo() {
		return !completed(overallStatus());
	}

	private final Timestamp date() { 
		// The inner null check matters only if completed is true for a null status. Otherwise a
		// missing descriptor falls through to the planned date.
		return completed(overallStatus()) ? (historyDescriptor==null?null:historyDescriptor.completionDate) : trainingPlanDescriptor.plannedDate; 
	}
	
	private static boolean completed(CourseStatus status) {
		// COMPLETED_SELF_ASSERTED counts as completed here in addition to whatever
		// CourseStatus.isCompleted accepts.
		return CourseStatus.isCompleted(status) || status == CourseStatus.COMPLETED_SELF_ASSERTED;
	}

}
