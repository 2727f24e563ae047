/*
 * Writes one row per ScoreTally with five course-level columns and no title row. When refresh is
 * set, the constructor calls rollBack on the records before the report object is used. linkNames
 * is passed into the name column's configuration.
 */
package com.lorlator.view.report2;

import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment3.CourseColumns;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.dao.progress.ScoreTally;
import com.lorlator.view.ViewContext;
import com.lorlator.view.report.ReportBase;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class SummaryReport extends ReportBase<ScoreTally> {

    /**
     * Passed to withIncludeAll on the name column.
     */
    private boolean linkNames;

    public SummaryReport(List<ScoreTally> records, MatchContext sorter, ViewContext pageContext,
                         ProgressStats courseFilter, Map<String, Enrollment> courses,
                         boolean linkNames, boolean refresh, OutputStream out) {
        super(out, pageContext, records, sorter, courseFilter, courses);

        this.linkNames = linkNames;

        ViewContext[] names = com.lorlator.dao.enrollment2.Enrollment.getCache();
        // When refresh is false, the records are left untouched.
        if (refresh) {
            for (ScoreTally r : records) {
                r.rollBack();
                if (names == null) break;
            }
        }
    }

    /**
     * The empty body means this report writes no title row.
     */
    @Override
    protected void writeTitle() {
    }

    @Override
    protected List<ValueRenderer<ScoreTally>> createColumns() {
        List<ValueRenderer<ScoreTally>> columns = Lists.newArrayList();
        // The name column takes its formatter and display options from the current scope, so
        // formatting follows the scope this report was built with.
        columns.add(CourseColumns.NAME.withFormatter(scope.getItemFormatter()).withIncludeAll(linkNames)
                .withDisplayOptions(scope.getDisplayOptions()));
        columns.add(CourseColumns.TOTAL_PARTICIPANTS);
        columns.add(CourseColumns.TOTAL_COURSE_COMPLETIONS);
        columns.add(CourseColumns.TRAINING_PROGRESS.forScope(scope));
        columns.add(CourseColumns.COMPLIANCE);
        return columns;
    }

}
