package com.lorlator.view.report2;

import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.report.CourseFilter;
import com.lorlator.appl.report.ProgramColumn;
import com.lorlator.appl.report.ReportColumn;
import com.lorlator.appl.report.ReportItem;
import com.lorlator.appl.report.ReportSorter;
import com.lorlator.appl.settings.ProgramScope;
import com.lorlator.appl.settings.ReportType;
import com.lorlator.dao.report.CourseStatusRecord;
import com.lorlator.dao.report.ProgramRecord;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ProgramReport extends Restriction<ProgramRecord> {

    private static final String bundleKey = decode("");
    private String programKey;
    private boolean hideHeader;
    private final Map<String, Collection<CourseStatusRecord>> recordsByKey;

    public ProgramReport(List<ProgramRecord> programs, String programKey, ReportSorter sorter, ViewContext pageContext,
                         CourseFilter courseFilter, Map<String, Course> courses, boolean hideHeader,
                         Map<String, Collection<CourseStatusRecord>> recordsByKey, OutputStream out) {
        super(out, pageContext, programs, sorter, courseFilter, courses);
        this.programKey = programKey;
        this.hideHeader = hideHeader;
        this.recordsByKey = recordsByKey;
    }

    @Override
    protected void writeTitle() {
        if (!hideHeader) {
            tableWriter.writeRow(CellFactory.cell(pageContext.getBundle().getString(bundleKey)),
                    CellFactory.cell(options.getLabelFormatter().format((ReportItem) options.getItems().get(programKey),
                            pageContext.getContextManager().getNameFormatter())));
        }
    }

    @Override
    protected List<ReportColumn<ProgramRecord>> getColumns() {
        List<ReportColumn<ProgramRecord>> columns = Lists.newArrayList();
        columns.add(ProgramColumn.NAME);
        if (options.getScope() != ProgramScope.ALL) {
            columns.add(new ProgramRecordsColumn(this));
        }
        columns.add(ProgramColumn.LAST_UPDATED_ON);
        if (options.getReportType() == ReportType.PROGRAMS) {
            columns.add(ProgramColumn.TOTAL_MODULE_COMPLETION);
        }
        columns.add(ProgramColumn.COMPLIANCE.withOptions(options));
        columns.add(ProgramColumn.COMPLIANCE_STATUS);
        return columns;
    }

    static Map getRecordsByKey(ProgramReport report) {
        return report.recordsByKey;
    }

    /** Decodes an obfuscated string constant. */
    private static String decode(String encoded) {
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
            chars[i] = (char) (chars[i] ^ (21 ^ mask));
        }
        return new String(chars).intern();
    }
}
