/*
 * Holds one transcript row's column values and derived status as plain public fields.
 * TranscriptRecordProcessor fills them one by one before handing the row to
 * TranscriptService.createTrainingRecord.
 */
package com.lorlator.appl.transcript;

import com.netdimensions.fsi.traininghistory.OverallStatus;

import java.math.BigDecimal;
import java.sql.Timestamp;

class TranscriptRow {
    public String reference;
    public String courseRef;
    public String recordId;
    public Timestamp startTime;
    public Timestamp endTime;
    public Timestamp completionTime;
    public int attemptCount;
    public int statusOrdinal;
    public String courseId;
    public String userId;
    public Timestamp lastAccessTime;
    public com.lorlator.appl.course.CourseStatus courseStatus;
    public OverallStatus overallStatus;
    public String description;
    public String statusKey;
    public String title;
    public String attributeOne;
    public BigDecimal score;
    public boolean userCourse;
    public String attributeThree;
    public String attributeTwo;
    public String attributeFour;
    /**
     * The service reference, set once in the constructor.
     */
    final TranscriptService owner2;

    private TranscriptRow(TranscriptService transcriptService) {
        this.owner2 = transcriptService;
    }

    /**
     * The processor argument is ignored; only the service is kept.
     */
    TranscriptRow(TranscriptService transcriptService, TranscriptRecordProcessor processor) {
        this(transcriptService);
    }
}
