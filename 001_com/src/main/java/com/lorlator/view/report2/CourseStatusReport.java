/*
 * Writes a status report over enrollment records for one user. The constructor hands the records,
 * sorter, filter and course map to ReportBase and keeps the search text, group name, user and
 * level. It also builds a summary tree from the records at that level and stores it in the
 * inherited summary field. writeTitle writes a localized label and the user's formatted name.
 * writeBody defers to the base body only for blank search text, and createColumns picks columns
 * from scope and level. Static package-level accessors expose the tree builder and group name.
 */
package com.lorlator.view.report2;

import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment3.EnrollmentColumns;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.NodeKind;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.appl.user.User;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.report.CompletionColumn;
import com.lorlator.view.report.EnrolledColumn;
import com.lorlator.view.report.ProgressColumn;
import com.lorlator.view.report.ReportBase;
import com.lorlator.view.report.SummaryBuilder;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class CourseStatusReport extends ReportBase<com.lorlator.dao.enrollment2.Enrollment> {
    /**
     * Resolved once at class load through decode, then used as the resource bundle key for the
     * title label.
     */
    private static final String titleKey = decode("");

    private final SummaryBuilder treeBuilder;
    private User user;
    private String searchText;
    private String groupName;
    private NodeKind level;

    public CourseStatusReport(List<com.lorlator.dao.enrollment2.Enrollment> records, MatchContext sorter, ViewContext viewContext,
                              String searchText, String groupName, NodeKind level, ProgressStats courseFilter,
                              Map<String, Enrollment> courses, User user, OutputStream out) {
        super(out, viewContext, records, sorter, courseFilter, courses);
        this.searchText = searchText;
        this.groupName = groupName;
        this.user = user;
        this.level = level;

        // The builder groups the records at the given level using the context settings; its
        // build() result becomes the inherited summary.
        treeBuilder = new SummaryBuilder(records, level, viewContext.getContextManager().getSettings());
        this.summary = treeBuilder.build();
    }

    @Override
    protected void writeTitle() {
        // user is stored unchecked by the constructor, so a null user fails here when getName is
        // called.
        writer.addRow(CellFactory.cell(viewContext.getBundle().getString(titleKey)),
                CellFactory.cell(viewContext.getContextManager().getNameFormatter().formatName(user.getName())));
    }

    @Override
    protected void writeBody() {
        // Only search text that Validate.isBlank accepts lets the inherited body be written; any
        // other search text leaves the body out entirely.
        if (Validate.isBlank(searchText)) {
            super.writeBody();
        }
    }

    @Override
    public List<ValueRenderer<com.lorlator.dao.enrollment2.Enrollment>> createColumns() {
        // Column order is fixed: title, optional progress, enrolled, completion, four date
        // columns, then compliance status except at LEAF level. For example, LEAF level with
        // progress shown gives 8 columns; a non-leaf level with progress gives 9.
        List<ValueRenderer<com.lorlator.dao.enrollment2.Enrollment>> columns = Lists.newArrayList();
        columns.add(EnrollmentColumns.TITLE);

        if (scope.showsProgress()) {
            columns.add(new ProgressColumn(this));
        }
        columns.add(new EnrolledColumn(this));
        columns.add(new CompletionColumn(this));
        columns.add(EnrollmentColumns.ENROLLED_ON);
        columns.add(EnrollmentColumns.COMPLETED_ON);
        columns.add(EnrollmentColumns.DEADLINE);
        columns.add(EnrollmentColumns.LAST_UPDATED_ON);
        if (level != NodeKind.LEAF) columns.add(EnrollmentColumns.COMPLIANCE_STATUS);
        return columns;
    }

    /**
     * Static and package-private, taking the report as an argument instead of being an instance
     * method.
     */
    static SummaryBuilder getTreeBuilder(CourseStatusReport report) {
        return report.treeBuilder;
    }

    static String getGroupName(CourseStatusReport report) {
        return report.groupName;
    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String encoded) {
        // Each char is XORed with 131 ^ mask, where the mask is picked from seven fixed values by
        // position modulo 7. Applying the same routine twice restores the input, and the result is
        // interned.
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
            // Both 131 and every mask are below 256, so only the low byte of each char can change.
            chars[i] = (char) (chars[i] ^ (131 ^ mask));
        }
        return new String(chars).intern();
    }
}
