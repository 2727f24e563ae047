/*
 * Template-rendered wrapper that builds a LearningItem from a training plan descriptor, an
 * optional history descriptor and the user's history map. The history descriptor may be null.
 * Bundle id, status, record and completion date each check for that before using it. Completion
 * decides which date is shown: a completed item shows its completion date and hides date info, and
 * any other item shows the plan's own timestamp.
 */
package com.lorlator.appl.learningpath;

import com.google.common.base.Optional;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.jobs.LocalizedText;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.graph.Clock;
import com.lorlator.support.text.TextConverter;
import com.lorlator.view.render.RenderMode;
import com.lorlator.view.render.Rendering;

import java.sql.Timestamp;
import java.util.Map;

@Rendering( mode = RenderMode.TEMPLATE )
final class TrainingPlanItem {

	final LocalizedText                                      trainingPlanDescriptor;
	final HistoryDescriptor                                  historyDescriptor;
	private final Map<String, UserTrainingHistoryDescriptorData> userHistory;

	TrainingPlanItem( final LocalizedText trainingPlanDescriptor, final HistoryDescriptor historyDescriptor, final Map<String, UserTrainingHistoryDescriptorData> userHistory ) {
		this.trainingPlanDescriptor = trainingPlanDescriptor;
		this.historyDescriptor = historyDescriptor;
		this.userHistory = userHistory;
	}

	public LearningItem getItem() {
		// Builds a new LearningItem on every call, each stamped with a fresh Clock.now.
		return item();
	}

	final LearningItem item() {
		// When a history descriptor is present, userHistory must hold an entry for the plan's
		// code, and that entry must hold a descriptor for the bundle id. Otherwise building the
		// record fails with a NullPointerException.
		final LearningItem l = new LearningItem(

			historyDescriptor,
			null == historyDescriptor ? null : userHistory.get( trainingPlanDescriptor.code ).getHistoryDescriptorByBundleId( getBundleId() ).record,
			userHistory,
			Optional.of( TextConverter.convert( trainingPlanDescriptor.description ) ),
			showDateInfo(),
			Optional.fromNullable( date() ),
			Optional.absent(),
			false,
			null,
			null,
			null,
			trainingPlanDescriptor.getDescription(),
			trainingPlanDescriptor.active,
			trainingPlanDescriptor.getLabel(),
			trainingPlanDescriptor.code,
			trainingPlanDescriptor.kind,
			false,
			false,
			null,
			false,
			null,
			getBundleId(),
			trainingPlanDescriptor.name,
			Clock.now(),
			null,
			null
		);
		return l;
	}

	private String getBundleId() {
		return null == historyDescriptor ? null : historyDescriptor.bundleId;
	}

	private final CourseStatus overallStatus() {
		return null == historyDescriptor ? null : historyDescriptor.status;
	}

	private final boolean showDateInfo() {
		return !completed( overallStatus() );
	}

	private final Timestamp date() {
		// Example: a COMPLETED_SELF_ASSERTED status gives the history's completion date and sets
		// showDateInfo to false, while a status that is not completed gives the plan's timestamp
		// with date info shown.
		return completed( overallStatus() ) ? null == historyDescriptor ? null : historyDescriptor.completionDate : trainingPlanDescriptor.timestamp;
	}

	private static boolean completed( final CourseStatus status ) {
		// Self-asserted completion counts as completed on top of whatever isCompleted accepts.
		return CourseStatus.isCompleted( status ) || status == CourseStatus.COMPLETED_SELF_ASSERTED;
	}

}
