/*
 * Flattens one Enrollment into a JSON-ready row of a training records listing. The six-argument
 * constructor reads the record id, title, state label, sub-status code, course type name, language
 * and the enrollment, due and schedule dates from the enrollment. The caller supplies the
 * sub-status name, image URL, substitute and strict-deadline flags and the controls object. Dates
 * are turned into Joda DateTime values by TrainingRecordsService.toDateTime and written through
 * the Condition serializer. The no-argument constructor and the setters let Jackson build a row
 * from JSON instead.
 */
package com.lorlator.api.rest.internalcourses.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lorlator.api.rest.json.Condition;
import com.lorlator.api.rest.internalcourses.service.TrainingRecordsService;
import com.lorlator.appl.transcript.Enrollment;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

import org.joda.time.DateTime;

/**
 * Null fields are left out of the JSON, but the two boolean fields are primitives and so are
 * always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrainingRecordsResponse$TrainingRecordSchema {
    private String recordId;
    private String status;
    private String subStatusCode;
    private String subStatusName;
    private boolean completedBySubstitute;
    /**
     * The Java name stays courseTitle while the JSON key is enrolledCourseTitle; the setter
     * carries the same name so reading and writing agree.
     */
    @JsonProperty("enrolledCourseTitle")
    private String courseTitle;
    private String imageUrl;
    private String learningType;
    @JsonSerialize(using = Condition.class)
    private DateTime enrollmentDate;
    @JsonSerialize(using = Condition.class)
    private DateTime dueDate;
    private boolean isStrictDeadline;
    @JsonSerialize(using = Condition.class)
    private DateTime startDate;
    @JsonSerialize(using = Condition.class)
    private DateTime endDate;
    @JsonProperty("enrollmentLanguage")
    private String lang;
    /**
     * Per-record controls built by the caller; left out of the JSON when null.
     */
    private TrainingRecordsResponse$TrainingRecordSchema$Controls controls;
    private static final String TRACE_MESSAGE = "";

    /**
     * Used by Jackson when reading a record from JSON; every field then comes from the setters.
     */
    public TrainingRecordsResponse$TrainingRecordSchema() {
    }

    public TrainingRecordsResponse$TrainingRecordSchema(Enrollment enrollment, String subStatusName, String imageUrl, boolean completedBySubstitute, boolean isStrictDeadline, TrainingRecordsResponse$TrainingRecordSchema$Controls controls) {
        // Only whether this array is null is used, and the trace it decides runs after all fields
        // are set.
        String[] markers = AvailableSessionsResponse.getMarkers();

        this.recordId = enrollment.getRecordId();
        this.courseTitle = enrollment.getTitle();
        // Only the label of the enrollment state is kept, not the state object.
        this.status = enrollment.getState().getLabel();
        this.subStatusCode = enrollment.getSubStatusCode();
        this.imageUrl = imageUrl;
        this.learningType = enrollment.getCourseType().getTypeName();
        this.enrollmentDate = TrainingRecordsService.toDateTime(enrollment.getEnrollmentDate());
        this.dueDate = TrainingRecordsService.toDateTime(enrollment.getDueDate());
        // An absent schedule start becomes null through orNull before conversion, and the cast
        // requires any present value to be a Timestamp.
        this.startDate = TrainingRecordsService.toDateTime((Timestamp)enrollment.getSchedule().start.orNull());
        // The schedule end goes through the same null-or-Timestamp conversion as the start.
        this.endDate = TrainingRecordsService.toDateTime((Timestamp)enrollment.getSchedule().end.orNull());
        this.lang = enrollment.getLanguage();
        this.subStatusName = subStatusName;
        this.completedBySubstitute = completedBySubstitute;
        this.isStrictDeadline = isStrictDeadline;
        this.controls = controls;
        // trace only when markers are present
        if (markers != null) {
            ViewContext.trace(TRACE_MESSAGE);
        }
    }

    public String getRecordId() {
        return this.recordId;
    }

    public String getStatus() {
        return this.status;
    }

    public String getSubStatusCode() {
        return this.subStatusCode;
    }

    public String getSubStatusName() {
        return this.subStatusName;
    }

    public boolean isCompletedBySubstitute() {
        return this.completedBySubstitute;
    }

    public String getCourseTitle() {
        return this.courseTitle;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getLearningType() {
        return this.learningType;
    }

    public DateTime getEnrollmentDate() {
        return this.enrollmentDate;
    }

    public DateTime getDueDate() {
        return this.dueDate;
    }

    /**
     * Jackson takes the JSON key strictDeadline from this is-getter and from setStrictDeadline,
     * not from the private field name.
     */
    public boolean isStrictDeadline() {
        return this.isStrictDeadline;
    }

    public DateTime getStartDate() {
        return this.startDate;
    }

    public DateTime getEndDate() {
        return this.endDate;
    }

    public String getLang() {
        return this.lang;
    }

    public TrainingRecordsResponse$TrainingRecordSchema$Controls getControls() {
        return this.controls;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubStatusCode(String subStatusCode) {
        this.subStatusCode = subStatusCode;
    }

    public void setSubStatusName(String subStatusName) {
        this.subStatusName = subStatusName;
    }

    public void setCompletedBySubstitute(boolean completedBySubstitute) {
        this.completedBySubstitute = completedBySubstitute;
    }

    /**
     * Repeats the field's rename so that JSON input under enrolledCourseTitle reaches this setter.
     */
    @JsonProperty("enrolledCourseTitle")
    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLearningType(String learningType) {
        this.learningType = learningType;
    }

    public void setEnrollmentDate(DateTime enrollmentDate) {
        this.enrollmentDate = enrollmentDate;
    }

    public void setDueDate(DateTime dueDate) {
        this.dueDate = dueDate;
    }

    public void setStrictDeadline(boolean isStrictDeadline) {
        this.isStrictDeadline = isStrictDeadline;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    /**
     * Repeats the rename so that JSON input under enrollmentLanguage fills lang.
     */
    @JsonProperty("enrollmentLanguage")
    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setControls(TrainingRecordsResponse$TrainingRecordSchema$Controls controls) {
        this.controls = controls;
    }
}
