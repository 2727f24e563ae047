/*
 * Builds a course-level summary report whose rows are RatioTally objects, handing the rows and the
 * shared scope, context and stats to ReportBase, which writes them to the output stream. It writes
 * no title row and uses five columns, in this order: name, participants, completions, training
 * progress and compliance.
 */
package com.lorlator.view.report;

import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment3.CourseColumns;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.dao.enrollment2.RatioTally;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class CourseSummaryReport extends ReportBase<RatioTally> {

	private boolean includeAll;

	public CourseSummaryReport(List<RatioTally> s, MatchContext scope, ViewContext viewContext, ProgressStats stats, Map<String, Enrollment> courseInfo,
			boolean all, boolean enableSnapshot, OutputStream out) {
		super(out, viewContext, s, scope, stats, courseInfo);
		this.includeAll = all;
		// The same RatioTally references go to the base class, so enabling snapshots here changes
		// the caller's objects before any row is rendered.
		if (enableSnapshot) {
			for (RatioTally r : s) {
				r.enableSnapshot();
			}
		}
	}

	@Override
	protected void writeTitle() {
		// no title required
	}

	@Override
	protected List<ValueRenderer<RatioTally>> createColumns() {
		List<ValueRenderer<RatioTally>> out = Lists.newArrayList();
		// Only the name column takes report-specific settings: the scope's item formatter and
		// display options, plus the includeAll flag given to the constructor.
		out.add(CourseColumns.NAME.withFormatter(scope.getItemFormatter()).withIncludeAll(includeAll).withDisplayOptions(scope.getDisplayOptions()));
		out.add(CourseColumns.TOTAL_PARTICIPANTS);
		out.add(CourseColumns.TOTAL_COURSE_COMPLETIONS);
		out.add(CourseColumns.TRAINING_PROGRESS.forScope(scope));
		out.add(CourseColumns.COMPLIANCE);
		return out;
	}

}
