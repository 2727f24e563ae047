package com.lorlator.tx.comp;

import com.google.common.base.Optional;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.LearningModuleDrillDownData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dates of a user's competency, read off its drill-down.
 */
public final class CompetencyDates {

	private CompetencyDates() {
	}

	/**
	 * The date the competency was completed: the date the last of the required modules it needs
	 * (all of them, or the number it asks for) was completed; absent while it is not complete.
	 */
	public static Optional<Timestamp> getCompletionDate(CompetencyDrillDownData competency) {
		List<LearningModuleDrillDownData> required = competency.getRequiredLearningModules();
		List<Timestamp> dates = new ArrayList<>();
		for (LearningModuleDrillDownData module : required) {
			// A module that is completed but has no date does not count.
			if (module.isCompleted() && module.getCompleteDate() != null) {
				dates.add(module.getCompleteDate());
			}
		}
		int needed = competency.isRequireAllModule() ? required.size() : competency.getNoOfModuleRequired();
		// A needed count of zero or less never makes the competency complete, and neither do fewer
		// dated modules than needed.
		if (needed <= 0 || dates.size() < needed) {
			return Optional.absent();
		}
		Collections.sort(dates);
		// After the ascending sort, the needed-th earliest date is when the threshold was reached.
		// With 2 needed out of dates in March, January and May, the result is March.
		return Optional.of(dates.get(needed - 1));
	}
}
