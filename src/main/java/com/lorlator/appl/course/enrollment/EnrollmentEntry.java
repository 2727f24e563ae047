/*
 * Holds one enrollment request read from a result row. The empty constructor makes the entry, load
 * copies the columns of the cursor's current row into it, and the static accessors then read its
 * fields; besides load, setId is the only writer. A static fullScan flag sits beside the row data:
 * isFullScan and isFirstOnly report it and its negation, and setFullScan changes both at once.
 */
package com.lorlator.appl.course.enrollment;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * An enrollment request of a user in a course section, as stored in the database. Its callers read
 * and write it through the static accessors.
 */
final class EnrollmentEntry {

    /**
     * Static, so one value holds for the whole class rather than per entry. It starts true, so
     * isFirstOnly stays false until setFullScan(false) is called.
     */
    private static boolean fullScan = true;

    private String id;
    private String institutionId;
    private String courseId;
    private String term;
    private String sectionCode;
    private String note;
    private Timestamp requestDate;
    private Timestamp startDate;
    private Timestamp endDate;
    private Timestamp approvalDate;
    private Timestamp completionDate;
    private String userId;
    private int attempts;
    private EnrollmentStatus status = EnrollmentStatus.PENDING;
    private String approverId;
    private String reason;

    /**
     * Leaves every field null or 0, with status PENDING, until load fills it.
     */
    EnrollmentEntry() {
        // filled by load
    }

    /**
     * Copies the columns of the current row into the entry.
     */
    static void load(final EnrollmentEntry e, final ResultSet rs) throws SQLException {
        // The result set must already stand on a row, that is, next() returned true. A column name
        // the query lacks makes the read throw SQLException, leaving the entry partly filled.
        e.id = rs.getString("id");
        e.userId = rs.getString("user_id");
        e.courseId = rs.getString("course_id");
        // getInt gives 0 for a SQL NULL, so a missing count reads as zero attempts.
        e.attempts = rs.getInt("attempts");
        // fromCode returns null for a NULL column or an unknown code such as "X"; the next line
        // turns that into PENDING, so status stays non-null.
        final EnrollmentStatus status = EnrollmentStatus.fromCode(rs.getString("status"));
        e.status = status != null ? status : EnrollmentStatus.PENDING;
        e.institutionId = rs.getString("institution_id");
        e.term = rs.getString("term");
        e.sectionCode = rs.getString("section_code");
        e.note = rs.getString("note");
        // Strings and timestamps stay null where their column is NULL.
        e.requestDate = rs.getTimestamp("request_date");
        e.startDate = rs.getTimestamp("start_date");
        e.endDate = rs.getTimestamp("end_date");
        e.approvalDate = rs.getTimestamp("approval_date");
        e.completionDate = rs.getTimestamp("completion_date");
        e.approverId = rs.getString("approver_id");
        e.reason = rs.getString("reason");
    }

    static boolean isFullScan() {
        return fullScan;
    }

    static void setFullScan(final boolean value) {
        fullScan = value;
    }

    /**
     * Always the opposite of isFullScan.
     */
    static boolean isFirstOnly() {
        return !fullScan;
    }

    static String getId(final EnrollmentEntry e) {
        return e.id;
    }

    static void setId(final EnrollmentEntry e, final String id) {
        e.id = id;
    }

    static String getInstitutionId(final EnrollmentEntry e) {
        return e.institutionId;
    }

    static String getCourseId(final EnrollmentEntry e) {
        return e.courseId;
    }

    static String getTerm(final EnrollmentEntry e) {
        return e.term;
    }

    static String getSectionCode(final EnrollmentEntry e) {
        return e.sectionCode;
    }

    static String getNote(final EnrollmentEntry e) {
        return e.note;
    }

    static Timestamp getRequestDate(final EnrollmentEntry e) {
        return e.requestDate;
    }

    static Timestamp getStartDate(final EnrollmentEntry e) {
        return e.startDate;
    }

    static Timestamp getEndDate(final EnrollmentEntry e) {
        return e.endDate;
    }

    static Timestamp getApprovalDate(final EnrollmentEntry e) {
        return e.approvalDate;
    }

    static Timestamp getCompletionDate(final EnrollmentEntry e) {
        return e.completionDate;
    }

    static String getUserId(final EnrollmentEntry e) {
        return e.userId;
    }

    static int getAttempts(final EnrollmentEntry e) {
        return e.attempts;
    }

    static EnrollmentStatus getStatus(final EnrollmentEntry e) {
        return e.status;
    }

    static String getApproverId(final EnrollmentEntry e) {
        return e.approverId;
    }

    static String getReason(final EnrollmentEntry e) {
        return e.reason;
    }
}
