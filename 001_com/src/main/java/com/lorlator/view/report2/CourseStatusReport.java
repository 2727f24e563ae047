package com.lorlator.view.report2;

import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.report.CourseFilter;
import com.lorlator.appl.report.CourseStatusColumn;
import com.lorlator.appl.report.ReportColumn;
import com.lorlator.appl.report.ReportLevel;
import com.lorlator.appl.report.ReportSorter;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.dao.report.CourseStatusRecord;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class CourseStatusReport extends Restriction<CourseStatusRecord> {
    private static final String titleKey = decode("");

    private final CourseTreeBuilder treeBuilder;
    private UserAssignment user;
    private String searchText;
    private String groupName;
    private ReportLevel level;

    public CourseStatusReport(List<CourseStatusRecord> records, ReportSorter sorter, ViewContext pageContext,
                              String searchText, String groupName, ReportLevel level, CourseFilter courseFilter,
                              Map<String, Course> courses, UserAssignment user, OutputStream out) {
        super(out, pageContext, records, sorter, courseFilter, courses);
        this.searchText = searchText;
        this.groupName = groupName;
        this.user = user;
        this.level = level;

        treeBuilder = new CourseTreeBuilder(records, level, pageContext.getContextManager().getReportSettings());
        this.displayRecords = treeBuilder.build();
    }

    @Override
    protected void writeTitle() {
        tableWriter.writeRow(CellFactory.cell(pageContext.getBundle().getString(titleKey)),
                CellFactory.cell(pageContext.getContextManager().getNameFormatter().formatName(user.getUser())));
    }

    @Override
    protected void writeSummary() {
        if (Validate.isBlank(searchText)) {
            super.writeSummary();
        }
    }

    @Override
    public List<ReportColumn<CourseStatusRecord>> getColumns() {
        List<ReportColumn<CourseStatusRecord>> columns = Lists.newArrayList();
        columns.add(CourseStatusColumn.TITLE);

        if (options.showOptionalCourseColumn()) {
            columns.add(new OptionalCourseColumn(this));
        }
        columns.add(new CourseGroupColumn(this));
        columns.add(new CourseTreeColumn(this));
        columns.add(CourseStatusColumn.ENROLLED_ON);
        columns.add(CourseStatusColumn.COMPLETED_ON);
        columns.add(CourseStatusColumn.DEADLINE);
        columns.add(CourseStatusColumn.LAST_UPDATED_ON);
        if (level != ReportLevel.LEAF) columns.add(CourseStatusColumn.COMPLIANCE_STATUS);
        return columns;
    }

    static CourseTreeBuilder getTreeBuilder(CourseStatusReport report) {
        return report.treeBuilder;
    }

    static String getGroupName(CourseStatusReport report) {
        return report.groupName;
    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 19;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 75;
                    break;
                case 4:
                    mask = 198;
                    break;
                case 5:
                    mask = 61;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (131 ^ mask));
        }
        return new String(chars).intern();
    }
}
