package com.lorlator.appl.learningpath;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.selection.EffectiveMode;

/**
 * Rules on a learning item's history entry that decide which status a drill-down shows for it.
 */
public final class LearningItem {

	private LearningItem() {
	}

	/**
	 * Whether a completed item is being taken again on its effective revision: its latest entry is
	 * in process and completions count on the effective revision only.
	 */
	public static boolean isCurrentlyInProcessAndOnEffectiveRevision(final boolean isCompleted, final HistoryDescriptor descriptor,
			final EffectiveMode revisionCriterion) {
		// A null descriptor yields false, and the mode must be exactly EFFECTIVE.
		return isCompleted && descriptor != null && descriptor.status == CourseStatus.IN_PROCESS
				&& revisionCriterion == EffectiveMode.EFFECTIVE;
	}

	/**
	 * Whether the entry is in process, or completed where no action is needed on the item.
	 */
	public static boolean isCompletedOrInProcess(final HistoryDescriptor descriptor, final boolean needAction) {
		// No history entry counts as neither in process nor completed.
		if (descriptor == null) {
			return false;
		}
		// In process counts whatever needAction says; completion counts only where no action is
		// needed.
		return descriptor.status == CourseStatus.IN_PROCESS || (!needAction && CourseStatus.isCompleted(descriptor.status));
	}
}
