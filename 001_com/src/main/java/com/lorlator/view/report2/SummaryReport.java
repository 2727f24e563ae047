package com.lorlator.view.report2;

import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.report.CourseFilter;
import com.lorlator.appl.report.ReportColumn;
import com.lorlator.appl.report.ReportSorter;
import com.lorlator.appl.report.SummaryColumn;
import com.lorlator.dao.report.SummaryRecord;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class SummaryReport extends Restriction<SummaryRecord> {

    private boolean linkNames;

    public SummaryReport(List<SummaryRecord> records, ReportSorter sorter, ViewContext pageContext,
                         CourseFilter courseFilter, Map<String, Course> courses,
                         boolean linkNames, boolean refresh, OutputStream out) {
        super(out, pageContext, records, sorter, courseFilter, courses);

        this.linkNames = linkNames;

        String[] names = ReportFlags.current();
        if (refresh) {
            for (SummaryRecord r : records) {
                r.refresh();
                if (names == null) break;
            }
        }
    }

    @Override
    protected void writeTitle() {
    }

    @Override
    protected List<ReportColumn<SummaryRecord>> getColumns() {
        List<ReportColumn<SummaryRecord>> columns = Lists.newArrayList();
        columns.add(SummaryColumn.NAME.withLabelFormatter(options.getLabelFormatter()).withLinks(linkNames)
                .withLinkContext(options.getLinkContext()));
        columns.add(SummaryColumn.TOTAL_PARTICIPANTS);
        columns.add(SummaryColumn.TOTAL_COURSE_COMPLETIONS);
        columns.add(SummaryColumn.TRAINING_PROGRESS.withOptions(options));
        columns.add(SummaryColumn.COMPLIANCE);
        return columns;
    }

}
