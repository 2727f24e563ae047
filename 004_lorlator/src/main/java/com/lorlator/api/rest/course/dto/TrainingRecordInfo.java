/*
 * Holds one training record for JSON output: course and session ids, a status, enrollment and
 * deadline flags, several timestamp pairs, optional custom date text, a language bundle and
 * controls. Callers fill values through the nested builder, and build() hands every collected
 * value to the package-private constructor. After that, only courseId can change, through
 * setCourseId. When Jackson writes the object, null fields are dropped, timestamps and status go
 * through custom serializers, and the two booleans get JSON names that start with "is".
 */
package com.lorlator.api.rest.course.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lorlator.api.rest.serializer.CourseSerializer;
import com.lorlator.api.rest.serializer.TimestampSerializer;
import com.lorlator.appl.course.CourseStatus;

import java.sql.Timestamp;

/**
 * NON_NULL removes every null reference field from the JSON, such as unset dates, ids, text,
 * bundle or controls. The two primitive booleans cannot be null, so they are always written, as
 * false when the builder never set them.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class TrainingRecordInfo {
    private String recordId;
    // The Course ID the training record is for.
    private String courseId;
    private String sessionId;

    /**
     * Status is written by CourseSerializer instead of Jackson's default handling of the type, so
     * its JSON form depends on that serializer.
     */
    @JsonSerialize(using = CourseSerializer.class)
    private CourseStatus status;
    /**
     * The explicit name fixes the JSON key as isEnrolledOrPending, matching the
     * isEnrolledOrPending() getter, so the key is not left to Jackson's naming of boolean getters.
     */
    @JsonProperty("isEnrolledOrPending")
    private boolean enrolledOrPending;
    /**
     * Each Timestamp field is written by TimestampSerializer; a null value is left out by the
     * class-level NON_NULL rule.
     */
    @JsonSerialize(using = TimestampSerializer.class)
    private Timestamp enrollmentDate;
    @JsonSerialize(using = TimestampSerializer.class)
    private Timestamp dueDate;
    /**
     * Same naming rule as enrolledOrPending: the key is isStrictDeadline, and it is always present
     * because the field is primitive.
     */
    @JsonProperty("isStrictDeadline")
    private boolean strictDeadline;

    /**
     * Launch, start/end and session dates come in begin/end pairs that are stored exactly as
     * given; the class does not compare or order the two values of a pair.
     */
    @JsonSerialize(using = TimestampSerializer.class)
    private Timestamp launchBeginDate;
    @JsonSerialize(using = TimestampSerializer.class)
    private Timestamp launchEndDate;

    @JsonSerialize(using = TimestampSerializer.class)
    private Timestamp startDate;
    @JsonSerialize(using = TimestampSerializer.class)
    private Timestamp endDate;

    @JsonSerialize(using = TimestampSerializer.class)
    private Timestamp sessionStartDate;
    @JsonSerialize(using = TimestampSerializer.class)
    private Timestamp sessionEndDate;

    /**
     * Free text sent alongside the dates; omitted from JSON when null.
     */
    private String customDateText;

    private LangBundle languageBundle;

    private Controls controls;

    /**
     * Package-private, so code outside this package must go through builder(). Eleven parameters
     * share the types Timestamp or String, so an argument order that differs from the call in
     * build() would still compile but put values in the wrong fields.
     */
    TrainingRecordInfo(String recordId, String courseId, String sessionId, CourseStatus status,
                       boolean enrolledOrPending, Timestamp enrollmentDate, Timestamp dueDate,
                       boolean strictDeadline, Timestamp launchBeginDate, Timestamp launchEndDate,
                       Timestamp startDate, Timestamp endDate, Timestamp sessionStartDate,
                       Timestamp sessionEndDate, String customDateText, LangBundle languageBundle,
                       Controls controls) {
        this.recordId = recordId;
        this.courseId = courseId;
        this.sessionId = sessionId;
        this.status = status;
        this.enrolledOrPending = enrolledOrPending;
        this.enrollmentDate = enrollmentDate;
        this.dueDate = dueDate;
        this.strictDeadline = strictDeadline;
        this.launchBeginDate = launchBeginDate;
        this.launchEndDate = launchEndDate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.sessionStartDate = sessionStartDate;
        this.sessionEndDate = sessionEndDate;
        this.customDateText = customDateText;
        this.languageBundle = languageBundle;
        this.controls = controls;
    }

    /**
     * Each call returns a new, empty builder, so separate callers never share builder state.
     */
    public static TrainingRecordInfo.TrainingRecordInfoBuilder builder() {
        return new TrainingRecordInfo.TrainingRecordInfoBuilder();
    }

    public String getRecordId() {
        return recordId;
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * The only setter: all other fields are fixed once build() has run. A courseId set here
     * replaces the built value, and getCourseId returns it for later reads.
     */
    public void setCourseId(String courseId) { this.courseId = courseId; }

    public String getSessionId() {
        return sessionId;
    }

    public CourseStatus getStatus() {
        return status;
    }

    public boolean isEnrolledOrPending() {
        return enrolledOrPending;
    }

    public Timestamp getEnrollmentDate() {
        return enrollmentDate;
    }

    public Timestamp getDueDate() {
        return dueDate;
    }

    public boolean isStrictDeadline() {
        return strictDeadline;
    }

    public Timestamp getLaunchBeginDate() {
        return launchBeginDate;
    }

    public Timestamp getLaunchEndDate() {
        return launchEndDate;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    public Timestamp getEndDate() {
        return endDate;
    }

    public Timestamp getSessionStartDate() {
        return sessionStartDate;
    }

    public Timestamp getSessionEndDate() {
        return sessionEndDate;
    }

    public String getCustomDateText() {
        return customDateText;
    }

    public LangBundle getLanguageBundle() {
        return languageBundle;
    }

    public Controls getControls() {
        return controls;
    }

    /**
     * Mutable and unsynchronized builder; its reference fields start as null and its booleans as
     * false until set. Each setter returns the same builder so calls can be chained, and a later
     * call to the same setter overwrites the earlier value.
     */
    public static class TrainingRecordInfoBuilder {
        private String recordId;
        private String courseId;
        private String sessionId;
        private CourseStatus status;
        private boolean enrolledOrPending;
        private Timestamp enrollmentDate;
        private Timestamp dueDate;
        private boolean strictDeadline;
        private Timestamp launchBeginDate;
        private Timestamp launchEndDate;
        private Timestamp startDate;
        private Timestamp endDate;
        private Timestamp sessionStartDate;
        private Timestamp sessionEndDate;
        private String customDateText;
        private LangBundle languageBundle;
        private Controls controls;

        public TrainingRecordInfoBuilder recordId(String recordId) {
            this.recordId = recordId;
            return this;
        }

        public TrainingRecordInfoBuilder courseId(String courseId) {
            this.courseId = courseId;
            return this;
        }

        public TrainingRecordInfoBuilder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public TrainingRecordInfoBuilder status(CourseStatus status) {
            this.status = status;
            return this;
        }

        public TrainingRecordInfoBuilder enrolledOrPending(boolean enrolledOrPending) {
            this.enrolledOrPending = enrolledOrPending;
            return this;
        }

        public TrainingRecordInfoBuilder enrollmentDate(Timestamp enrollmentDate) {
            this.enrollmentDate = enrollmentDate;
            return this;
        }

        public TrainingRecordInfoBuilder dueDate(Timestamp dueDate) {
            this.dueDate = dueDate;
            return this;
        }

        public TrainingRecordInfoBuilder strictDeadline(boolean strictDeadline) {
            this.strictDeadline = strictDeadline;
            return this;
        }

        public TrainingRecordInfoBuilder launchBeginDate(Timestamp launchBeginDate) {
            this.launchBeginDate = launchBeginDate;
            return this;
        }

        public TrainingRecordInfoBuilder launchEndDate(Timestamp launchEndDate) {
            this.launchEndDate = launchEndDate;
            return this;
        }

        public TrainingRecordInfoBuilder startDate(Timestamp startDate) {
            this.startDate = startDate;
            return this;
        }

        public TrainingRecordInfoBuilder endDate(Timestamp endDate) {
            this.endDate = endDate;
            return this;
        }

        public TrainingRecordInfoBuilder sessionStartDate(Timestamp sessionStartDate) {
            this.sessionStartDate = sessionStartDate;
            return this;
        }

        public TrainingRecordInfoBuilder sessionEndDate(Timestamp sessionEndDate) {
            this.sessionEndDate = sessionEndDate;
            return this;
        }

        public TrainingRecordInfoBuilder customDateText(String customDateText) {
            this.customDateText = customDateText;
            return this;
        }

        public TrainingRecordInfoBuilder languageBundle(LangBundle languageBundle) {
            this.languageBundle = languageBundle;
            return this;
        }

        public TrainingRecordInfoBuilder controls(Controls controls) {
            this.controls = controls;
            return this;
        }

        /**
         * Passes every builder field by position to the constructor. Calling build twice gives two
         * separate records that hold the same references, for example the same Timestamp objects.
         * Adding a field means changing the outer field, the constructor, a builder field, a
         * setter and this call together.
         */
        public TrainingRecordInfo build() {
            return new TrainingRecordInfo(recordId, courseId, sessionId, status, enrolledOrPending, enrollmentDate, dueDate, strictDeadline, launchBeginDate, launchEndDate, startDate, endDate, sessionStartDate, sessionEndDate, customDateText, languageBundle, controls);
        }
    }
}
