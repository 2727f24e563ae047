/*
 * Read-only row that pairs a CourseRecord with a display name, an EnrollStatus source and a key;
 * the fields are set only in the constructor and exposed through getters.
 */
package com.lorlator.appl.enrollment;

public final class ReportRow {

    private CourseRecord record;
    private EnrollStatus source;
    private String key;
    private String displayName;

    /**
     * The argument order differs from the field declaration order: displayName comes second and
     * key last.
     */
    public ReportRow(CourseRecord record, String displayName, EnrollStatus source, String key) {
        this.record = record;
        this.displayName = displayName;
        this.source = source;
        this.key = key;
    }

    public CourseRecord getRecord() {
        return record;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getKey() {
        return key;
    }

    public EnrollStatus getSource() {
        return source;
    }
}
