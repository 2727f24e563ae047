/*
 * Immutable record of one stored OLSA report: its ID, source, creation date, page count and
 * options, with helpers that read through to the source. It also holds a static session token
 * shared by the whole process. The import tasks read this token at the start of their work.
 */
package com.lorlator.external.skillsoft.olsa;

import java.util.Date;

public final class ReportEntry {
    public final int reportId;
    public final ConditionOperator source;
    public final Date createdDate;
    public final int pageCount;
    public final NavigationMode options;
    private static String sessionToken;


    static {
        if (ReportEntry.getSessionToken() != null) {
            ReportEntry.setSessionToken("");
        }
    }

    public ReportEntry(int reportId, ConditionOperator source, Date createdDate, int pageCount, NavigationMode options) {
        this.reportId = reportId;
        this.source = source;
        this.createdDate = createdDate;
        this.pageCount = pageCount;
        this.options = options;
    }

    public boolean isComplete() {
        return this.source.isComplete();
    }

    public boolean isSkillsoftDefined() {
        return this.source.getSourceType() == SourceType.SKILLSOFT_DEFINED;
    }

    public String getFirstEntry() {
        // Throws NoSuchElementException when the source has no entries. The cast assumes the first
        // entry is a String.
        return (String) this.source.getEntries().iterator().next();
    }

    public static void setSessionToken(String aSessionToken) {
        ReportEntry.sessionToken = aSessionToken;
    }

    public static String getSessionToken() {
        return ReportEntry.sessionToken;
    }
}
