/*
 * Turns a training plan item and the user's history for it into a LearningItem. Whether the
 * history descriptor's status counts as completed decides two things: whether date information is
 * shown, and which date is used. A completed item uses the history's completion date, and any
 * other item uses the plan's own date. Each call to getItem builds a new LearningItem stamped with
 * the current clock time.
 */
package com.lorlator.appl.learningpath;

import com.google.common.base.Optional;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.filter2.LocalizedItem;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.hierarchy.Clock;
import com.lorlator.support.text.Texts;
import com.lorlator.view.BindingFormat;
import com.lorlator.view.FormatBinding;

import java.sql.Timestamp;
import java.util.Map;

/**
 * This class contains the metadata for a training plan item
 */
@FormatBinding(format=BindingFormat.TEMPLATE)
final class TrainingPlanItem {

	final LocalizedItem trainingPlanDescriptor;
	final HistoryDescriptor historyDescriptor;
	private final Map<String, UserTrainingHistoryDescriptorData> userHistory;
	
	TrainingPlanItem(LocalizedItem trainingPlanDescriptor, HistoryDescriptor historyDescriptor, Map<String, UserTrainingHistoryDescriptorData> userHistory) {
		this.trainingPlanDescriptor= trainingPlanDescriptor;
		this.historyDescriptor= historyDescriptor;
		this.userHistory= userHistory;
	}
	
	public LearningItem getItem() {
		return item();
	}
	
	final LearningItem item() {
		return new LearningItem(
				historyDescriptor,
				historyDescriptor==null? null : userHistory.get(trainingPlanDescriptor.key).getHistoryDescriptorByBundleId(getBundleId()).transcriptId,
				userHistory,
				Optional.of(Texts.from(trainingPlanDescriptor.description)),
				showDateInfo(),
				Optional.fromNullable(date()),
				Optional.absent(),
				false,
				null,
				null,
				null,
				trainingPlanDescriptor.getDescription(),
				trainingPlanDescriptor.enabled,
				trainingPlanDescriptor.getLabel(),
				trainingPlanDescriptor.key,
				trainingPlanDescriptor.type,
				false,
				false,
				null,
				false,
				null,
				getBundleId(),
				trainingPlanDescriptor.name,
				Clock.now(),
				null,
				null);
	}
	
	private String getBundleId() {
		return historyDescriptor==null? null : historyDescriptor.bundleId;
	}

	private final CourseStatus overallStatus() {
		return historyDescriptor==null? null : historyDescriptor.status;
	}
	
	private final boolean showDateInfo() {
		return !completed(overallStatus());
	}

	private final Timestamp date() {
		// Example: a status of COMPLETED_SELF_ASSERTED counts as completed, so the date is the
		// descriptor's completion date and showDateInfo is false; an uncompleted status falls back
		// to the plan's date.
		return completed(overallStatus())? historyDescriptor==null? null : historyDescriptor.completionDate : trainingPlanDescriptor.date;
	}
	
	private static boolean completed(final CourseStatus status) {
		return CourseStatus.isCompleted(status) || status==CourseStatus.COMPLETED_SELF_ASSERTED;		
	}
}
