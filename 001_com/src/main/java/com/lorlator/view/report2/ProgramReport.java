/*
 * Writes per-module progress rows for a single program. The constructor passes the module list and
 * shared inputs to ReportBase and keeps the program key, a header flag and a map of enrollment
 * collections keyed by string. Unless the header is hidden, writeTitle writes a localized label
 * and the program found in scope under programKey, formatted with the context name formatter.
 * createColumns shapes the columns from the scope's enrollment mode and item scope. A static
 * package-level accessor exposes the enrollment map.
 */
package com.lorlator.view.report2;

import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.analyticssync.EnrollmentMode;
import com.lorlator.appl.analyticssync.ItemScope;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.ProgramColumns;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.dao.enrollment2.ModuleProgress;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.report.ModuleColumn;
import com.lorlator.view.report.ReportBase;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ProgramReport extends ReportBase<ModuleProgress> {

    /**
     * Resolved once at class load through decode and used as the bundle key of the title label.
     */
    private static final String bundleKey = decode("");
    private String programKey;
    private boolean hideHeader;
    /**
     * Not read elsewhere in this class; other code reaches it only through getRecordsByKey.
     */
    private final Map<String, Collection<com.lorlator.dao.enrollment2.Enrollment>> recordsByKey;

    public ProgramReport(List<ModuleProgress> programs, String programKey, MatchContext sorter, ViewContext viewContext,
                         ProgressStats courseFilter, Map<String, Enrollment> courses, boolean hideHeader,
                         Map<String, Collection<com.lorlator.dao.enrollment2.Enrollment>> recordsByKey, OutputStream out) {
        super(out, viewContext, programs, sorter, courseFilter, courses);
        this.programKey = programKey;
        this.hideHeader = hideHeader;
        this.recordsByKey = recordsByKey;
    }

    @Override
    protected void writeTitle() {
        // With hideHeader set, writeTitle writes no row at all.
        if (!hideHeader) {
            writer.addRow(CellFactory.cell(viewContext.getBundle().getString(bundleKey)),
                    CellFactory.cell(scope.getItemFormatter().format(scope.getPrograms().get(programKey),
                            viewContext.getContextManager().getNameFormatter())));
        }
    }

    @Override
    protected List<ValueRenderer<ModuleProgress>> createColumns() {
        List<ValueRenderer<ModuleProgress>> columns = Lists.newArrayList();
        columns.add(ProgramColumns.NAME);
        // The module column is added for every enrollment mode except ALL.
        if (scope.getEnrollmentMode() != EnrollmentMode.ALL) {
            columns.add(new ModuleColumn(this));
        }
        columns.add(ProgramColumns.LAST_UPDATED_ON);
        // Example: mode ALL with item scope PROGRAMS gives name, last updated, total module
        // completion, compliance and compliance status, five columns. The count ranges from four
        // to six.
        if (scope.getItemScope() == ItemScope.PROGRAMS) {
            columns.add(ProgramColumns.TOTAL_MODULE_COMPLETION);
        }
        columns.add(ProgramColumns.COMPLIANCE.forScope(scope));
        columns.add(ProgramColumns.COMPLIANCE_STATUS);
        return columns;
    }

    /**
     * Returns a raw Map, so callers must cast the values back to enrollment collections.
     */
    static Map getRecordsByKey(ProgramReport report) {
        return report.recordsByKey;
    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String encoded) {
        // Uses the same position-modulo-7 XOR scheme as CourseStatusReport, but with different
        // masks and the constant 21. The same input therefore yields a different result from that
        // class.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 30;
                    break;
                case 3:
                    mask = 207;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 220;
                    break;
                default:
                    mask = 100;
                    break;
            }
            // All operands are below 256, so only the low byte of each char is altered.
            chars[i] = (char) (chars[i] ^ (21 ^ mask));
        }
        return new String(chars).intern();
    }
}
