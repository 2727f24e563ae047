/*
 * Flattens one TranscriptEntry into a JSON record for the training-records response. The
 * constructor copies identifiers, title, status and language from the entry, and turns its
 * enrollment, due and validity-range timestamps into Joda DateTime values through
 * TrainingRecordsService.toDateTime. Values the entry does not carry, namely the sub-status name,
 * image URL, the two flags and the nested controls, come from the caller. Dates are written
 * through DateTimeSerializer, and two properties are renamed in JSON. The constructor also reads a
 * flag from AvailableSessionsResponse and passes warningMessage to ViewContext.warn when that flag
 * is nonzero. warningMessage is set by the static initialiser when the class loads, before any
 * constructor runs.
 */
package com.lorlator.api.rest.internalcourses.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.lorlator.api.rest.serializers.DateTimeSerializer;
import com.lorlator.api.rest.internalcourses.service.TrainingRecordsService;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

import org.joda.time.DateTime;

/**
 * Null strings, dates and controls are left out of the JSON; the two boolean fields are always
 * written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrainingRecordsResponse$TrainingRecordSchema
{
    private String recordId;
    private String status;
    private String subStatusCode;
    private String subStatusName;
    private boolean completedBySubstitute;
    /**
     * Written as enrolledCourseTitle; the setter carries the same name so input uses it too.
     */
    @JsonProperty("enrolledCourseTitle")
    private String courseTitle;
    private String imageUrl;
    private String learningType;
    /**
     * DateTimeSerializer decides the wire format of all four dates in this class.
     */
    @JsonSerialize(using = DateTimeSerializer.class)
    private DateTime enrollmentDate;
    @JsonSerialize(using = DateTimeSerializer.class)
    private DateTime dueDate;
    private boolean isStrictDeadline;
    @JsonSerialize(using = DateTimeSerializer.class)
    private DateTime startDate;
    @JsonSerialize(using = DateTimeSerializer.class)
    private DateTime endDate;
    /**
     * Written as enrollmentLanguage; the setter uses the same name.
     */
    @JsonProperty("enrollmentLanguage")
    private String lang;

    /**
     * Serialized as a nested object, or omitted when null.
     */
    private TrainingRecordsResponse$TrainingRecordSchema$Controls controls;

    public TrainingRecordsResponse$TrainingRecordSchema()
    {
    }

    /**
     * transcriptEntry, and the objects returned by its getStatus(), getLearningType() and
     * getValidityRange(), are all dereferenced here and must not be null.
     */
    public TrainingRecordsResponse$TrainingRecordSchema(TranscriptEntry transcriptEntry, String subStatusName, String imageUrl, boolean completedBySubstitute, boolean isStrictDeadline, TrainingRecordsResponse$TrainingRecordSchema$Controls controls)
    {
        // The flag is read before any field is set, but it is acted on only after the record is
        // fully filled in.
        int flag = AvailableSessionsResponse.getFlag();
        recordId = transcriptEntry.getRecordId();
        courseTitle = transcriptEntry.getTitle();
        // status holds the grade scheme of the entry's status object.
        status = transcriptEntry.getStatus().getGradeScheme();
        // The sub-status code is taken from the entry's summary.
        this.subStatusCode = transcriptEntry.getSummary();
        this.imageUrl = imageUrl;
        learningType = transcriptEntry.getLearningType().getName();
        enrollmentDate = TrainingRecordsService.toDateTime(transcriptEntry.getEnrollmentDate());
        dueDate = TrainingRecordsService.toDateTime(transcriptEntry.getDueDate());
        // An absent range bound becomes null through orNull before conversion; a present bound
        // that is not a Timestamp fails the cast with a ClassCastException.
        startDate = TrainingRecordsService.toDateTime((Timestamp) transcriptEntry.getValidityRange().start.orNull());
        endDate = TrainingRecordsService.toDateTime((Timestamp) transcriptEntry.getValidityRange().end.orNull());
        lang = transcriptEntry.getLanguage();
        this.subStatusName = subStatusName;
        this.completedBySubstitute = completedBySubstitute;
        this.isStrictDeadline = isStrictDeadline;
        this.controls = controls;

        // Any nonzero flag triggers the warning, and it is issued once per constructed record.
        if (flag != 0)
        {
            ViewContext.warn(warningMessage);
        }
    }

    public String getRecordId()
    {
        return recordId;
    }

    public String getStatus()
    {
        return status;
    }

    public String getSubStatusCode()
    {
        return subStatusCode;
    }

    public String getSubStatusName()
    {
        return subStatusName;
    }

    public boolean isCompletedBySubstitute()
    {
        return completedBySubstitute;
    }

    public String getCourseTitle()
    {
        return courseTitle;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getLearningType()
    {
        return learningType;
    }

    public DateTime getEnrollmentDate()
    {
        return enrollmentDate;
    }

    public DateTime getDueDate()
    {
        return dueDate;
    }

    public boolean isStrictDeadline()
    {
        return isStrictDeadline;
    }

    public DateTime getStartDate()
    {
        return startDate;
    }

    public DateTime getEndDate()
    {
        return endDate;
    }

    public String getLang()
    {
        return lang;
    }

    public TrainingRecordsResponse$TrainingRecordSchema$Controls getControls()
    {
        return controls;
    }

    public void setRecordId(String recordId)
    {
        this.recordId = recordId;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setSubStatusCode(String subStatusCode)
    {
        this.subStatusCode = subStatusCode;
    }

    public void setSubStatusName(String subStatusName)
    {
        this.subStatusName = subStatusName;
    }

    public void setCompletedBySubstitute(boolean completedBySubstitute)
    {
        this.completedBySubstitute = completedBySubstitute;
    }

    @JsonProperty("enrolledCourseTitle")
    public void setCourseTitle(String courseTitle)
    {
        this.courseTitle = courseTitle;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setLearningType(String learningType)
    {
        this.learningType = learningType;
    }

    public void setEnrollmentDate(DateTime enrollmentDate)
    {
        this.enrollmentDate = enrollmentDate;
    }

    public void setDueDate(DateTime dueDate)
    {
        this.dueDate = dueDate;
    }

    public void setStrictDeadline(boolean strictDeadline)
    {
        isStrictDeadline = strictDeadline;
    }

    public void setStartDate(DateTime startDate)
    {
        this.startDate = startDate;
    }

    public void setEndDate(DateTime endDate)
    {
        this.endDate = endDate;
    }

    @JsonProperty("enrollmentLanguage")
    public void setLang(String lang)
    {
        this.lang = lang;
    }

    public void setControls(TrainingRecordsResponse$TrainingRecordSchema$Controls controls)
    {
        this.controls = controls;
    }

    /**
     * Assigned exactly once, in the static initialiser below.
     */
    private static final String warningMessage;

    // Decodes the encoded message once at class initialisation.
    static
    {
        char[] data = "".toCharArray();
        int i = 0;
        do
        {
            // Each char is XORed with 148 ^ keyAt(i). For i = 0, keyAt returns 173, so the mask is
            // 148 ^ 173 = 57.
            data[i] = (char) (data[i] ^ (148 ^ keyAt(i)));
            i++;
        }
        while (i < data.length);
        // intern returns the pooled canonical instance of the resulting string.
        warningMessage = new String(data).intern();
    }

    // Rotating key for the decoding of warningMessage.
    private static int keyAt(int index)
    {
        // Returns one of seven values chosen by index % 7, so the key repeats every seven chars.
        // Index 6 takes the default 133, and index 9 gives 9 % 7 = 2, which yields 8.
        int i;
        switch (index % 7)
        {
            default:
                i = 133;
                break;
            case 0:
                i = 173;
                break;
            case 1:
                i = 235;
                break;
            case 2:
                i = 8;
                break;
            case 3:
                i = 181;
                break;
            case 4:
                i = 237;
                break;
            case 5:
                i = 85;
        }
        return i;
    }
}
