package com.lorlator.view.report;

import com.lorlator.appl.enrollment3.NodeKind;
import com.lorlator.config.app.AppSettings;
import com.lorlator.dao.enrollment2.Department;
import com.lorlator.dao.enrollment2.Enrollment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The totals of an enrollment report: how many enrollments it lists, how many of them are completed
 * (credited) and how many dropped. Below the leaf level only the top-level enrollments count, not the
 * modules under them.
 */
public class SummaryBuilder {

	private final List<Enrollment> enrollments;
	private final NodeKind level;

	public SummaryBuilder(List<Enrollment> enrollments, NodeKind level, AppSettings settings) {
		this.enrollments = enrollments;
		this.level = level;
	}

	public Map<String, Integer> build() {
		int total = 0;
		int completed = 0;
		int dropped = 0;
		for (Enrollment e : enrollments) {
			// At any level but LEAF, only top-level enrollments count, so the modules under them
			// are not counted again. At LEAF every enrollment counts.
			if (level != NodeKind.LEAF && e.getDepartment() != Department.TOP_LEVEL) {
				continue;
			}
			total++;
			// A null credit flag is not completed. One enrollment can count as both completed and
			// dropped.
			if (Boolean.TRUE.equals(e.getCreditFlag())) {
				completed++;
			}
			if (e.isDropped()) {
				dropped++;
			}
		}
		// Insertion order fixes the summary rows as total, completed, dropped. The keys are
		// message keys.
		Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
		totals.put("totalEnrollments", total);
		totals.put("completedEnrollments", completed);
		totals.put("droppedEnrollments", dropped);
		return totals;
	}
}
