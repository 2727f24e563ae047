/*
 * Turns each row of a transcript query into a TranscriptRow, fills in its course-catalog
 * attributes, and appends a training record built from it to a shared TrainingHistory. The
 * constructor takes the query parameters and the connection. Then processRow is called once per
 * row, and the only state changed across rows is the TrainingHistory it adds to. For rows whose
 * label maps to TARGET_MODULE, related records are looked up and added through the same service,
 * so one row can add several records.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.course.AssignmentType;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.db.ResultSetReader;
import com.lorlator.tracking.data.model.CompletionStatus;
import com.netdimensions.fsi.traininghistory.TrainingHistory;
import com.netdimensions.fsi.traininghistory.TrainingRecord;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;

class TranscriptRecordProcessor implements com.lorlator.db.RowProcessor {
    final com.lorlator.dao.appl.catalog.CourseCatalogDao courseCatalog;
    /**
     * Keys into the course's catalog attribute map; their values become attributeOne to
     * attributeFour of each row.
     */
    final String firstAttributeKey;
    final String secondAttributeKey;
    final String thirdAttributeKey;
    final String fourthAttributeKey;
    /**
     * When both fromDate and toDate are null, every row is kept; otherwise only completed rows
     * are.
     */
    final Timestamp fromDate;
    final Timestamp toDate;
    final Connection connection;
    final TrainingHistory trainingHistory;
    /**
     * Used only when passing related records on to addRelatedRecords, not for the row itself.
     */
    final String courseCode;
    final boolean userCourse;
    final Timestamp dueDate;
    final Timestamp expiryDate;
    final TranscriptService transcriptService;

    TranscriptRecordProcessor(TranscriptService transcriptService, com.lorlator.dao.appl.catalog.CourseCatalogDao courseCatalog, String firstAttributeKey, String secondAttributeKey, String thirdAttributeKey, String fourthAttributeKey, Timestamp fromDate, Timestamp toDate, Connection connection, TrainingHistory trainingHistory, String courseCode, boolean userCourse, Timestamp dueDate, Timestamp expiryDate) {
        this.transcriptService = transcriptService;
        this.courseCatalog = courseCatalog;
        this.firstAttributeKey = firstAttributeKey;
        this.secondAttributeKey = secondAttributeKey;
        this.thirdAttributeKey = thirdAttributeKey;
        this.fourthAttributeKey = fourthAttributeKey;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.connection = connection;
        this.trainingHistory = trainingHistory;
        this.courseCode = courseCode;
        this.userCourse = userCourse;
        this.dueDate = dueDate;
        this.expiryDate = expiryDate;
    }

    @Override
    public final void processRow(ResultSet rs) throws SQLException {
        boolean assignedByUser;
        // The column index advances after every read, so the reads must follow the query's select
        // order; adding or removing a read shifts every later column.
        int i = 1;
        TranscriptRow transcriptRow = new TranscriptRow(this.transcriptService, null);
        transcriptRow.recordId = rs.getString(i++);
        transcriptRow.userId = rs.getString(i++);
        transcriptRow.courseId = rs.getString(i++);
        transcriptRow.courseRef = rs.getString(i++);
        transcriptRow.statusKey = ResultSetReader.readString(rs, i++);
        transcriptRow.statusOrdinal = rs.getInt(i++);
        // A stored ordinal at or beyond the number of CourseStatus constants falls back to
        // UNKNOWN, so the values() lookup below stays in bounds.
        if (transcriptRow.statusOrdinal >= CourseStatus.values().length) {
            transcriptRow.statusOrdinal = CourseStatus.UNKNOWN.ordinal();
        }
        transcriptRow.courseStatus = CourseStatus.values()[transcriptRow.statusOrdinal];
        transcriptRow.overallStatus = transcriptRow.courseStatus.fsiXmlEnumerationValue;
        transcriptRow.startTime = rs.getTimestamp(i++);
        transcriptRow.endTime = rs.getTimestamp(i++);
        transcriptRow.completionTime = rs.getTimestamp(i++);
        transcriptRow.score = TranscriptService.parseScore(rs.getString(i++));
        transcriptRow.lastAccessTime = rs.getTimestamp(i++);
        transcriptRow.attemptCount = rs.getInt(i++);
        // Only the USER assignment value counts as user-assigned; any other value gives false.
        if (rs.getInt(i++) == AssignmentType.USER.getValue()) {
            assignedByUser = true;
        } else {
            assignedByUser = false;
        }
        transcriptRow.userCourse = assignedByUser;
        transcriptRow.title = rs.getString(i++);
        // Read as text and used only at the end, through Module.fromLabel, to decide whether
        // related records are added.
        String timestamp = rs.getString(i++);
        transcriptRow.description = rs.getString(i++);
        transcriptRow.reference = rs.getString(i++);
        // A key missing from the map leaves the matching attribute null; the lookup runs before
        // the filter below, so it happens for skipped rows too.
        Map attributes = this.courseCatalog.getAttributes(transcriptRow.courseRef);
        transcriptRow.attributeOne = (String) attributes.get(this.firstAttributeKey);
        transcriptRow.attributeTwo = (String) attributes.get(this.secondAttributeKey);
        transcriptRow.attributeThree = (String) attributes.get(this.thirdAttributeKey);
        transcriptRow.attributeFour = (String) attributes.get(this.fourthAttributeKey);
        // Rows that are not completed are skipped entirely when a date range is given
        if (!(transcriptRow.courseStatus.completionStatus == CompletionStatus.COMPLETED || (this.fromDate == null && this.toDate == null))) {
            return;
        }
        try {
            // processRow may only throw SQLException, so the checked
            // DatatypeConfigurationException is wrapped in a RuntimeException.
            TrainingRecord record = this.transcriptService.createTrainingRecord(this.connection, transcriptRow);
            this.trainingHistory.getTrainingRecord().add(record);
        } catch (DatatypeConfigurationException e) {
            throw new RuntimeException(e);
        }
        // Related records are added after this row's own record, so in the history list they come
        // after it; the last argument to findRelatedRecords is true only when no date range is
        // set.
        if (Module.fromLabel(timestamp) == Module.TARGET_MODULE) {
            List list = this.transcriptService.findRelatedRecords(this.connection, transcriptRow.courseId, transcriptRow.courseRef, this.fromDate == null && this.toDate == null);
            // addRelatedRecords is skipped when the lookup returns an empty list.
            if (list.size() > 0) {
                this.transcriptService.addRelatedRecords(this.connection, this.courseCode, this.fromDate, this.toDate, this.userCourse, this.trainingHistory, list, this.dueDate, this.expiryDate);
            }
        }
    }
}
