/*
 * Wraps one page of training records for the JSON response, with the list written under "data"
 * next to the pagination. The Pagination constructor starts with an empty ArrayList that callers
 * fill through getResults(); the no-arg constructor leaves both fields null, and NON_NULL then
 * drops them. Each list element pairs a CourseCoreInfo with a TrainingRecordInfo and is assembled
 * through TrainingRecordDtoBuilder. The public TYPE_NAME constant is set by the static initialiser
 * when the class loads.
 */
package com.lorlator.api.rest.internalcourses.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlator.api.rest.core.modelattribute.Pagination;
import com.lorlator.api.rest.course.dto.CourseCoreInfo;
import com.lorlator.api.rest.course.dto.TrainingRecordInfo;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrainingRecordsResponse
{
    /**
     * Assigned once in the static initialiser and readable by any class.
     */
    public static final String TYPE_NAME;
    @JsonProperty("data")
    private List<TrainingRecordDto> results;
    private Pagination pagination;

    /**
     * Leaves results and pagination null, so neither appears in the JSON until set.
     */
    public TrainingRecordsResponse()
    {
    }

    /**
     * getResults returns this live list, so adding records to it changes what is serialized.
     */
    public TrainingRecordsResponse(Pagination pagination)
    {
        results = new ArrayList<>();
        this.pagination = pagination;
    }

    public List<TrainingRecordDto> getResults()
    {
        return results;
    }

    public Pagination getPagination()
    {
        return pagination;
    }

    @JsonProperty("data")
    public void setResults(List<TrainingRecordDto> results)
    {
        this.results = results;
    }

    public void setPagination(Pagination pagination)
    {
        this.pagination = pagination;
    }

    // One training record of the list: the course it is for and the record itself.
    public static class TrainingRecordDto
    {
        private final CourseCoreInfo courseCoreInfo;
        private final TrainingRecordInfo trainingRecordInfo;

        /**
         * The constructor is package-private, so code outside this package creates instances
         * through builder(). Both references are final and cannot change after construction.
         */
        TrainingRecordDto(CourseCoreInfo courseCoreInfo, TrainingRecordInfo trainingRecordInfo)
        {
            this.courseCoreInfo = courseCoreInfo;
            this.trainingRecordInfo = trainingRecordInfo;
        }

        public static TrainingRecordDtoBuilder builder()
        {
            return new TrainingRecordDtoBuilder();
        }

        public CourseCoreInfo getCourseCoreInfo()
        {
            return courseCoreInfo;
        }

        public TrainingRecordInfo getTrainingRecordInfo()
        {
            return trainingRecordInfo;
        }
    }

    /**
     * Each setter returns the builder for chaining. A part that is never set is passed as null to
     * the DTO. Every build() call creates a new DTO from the current values, so one builder can
     * produce several records.
     */
    public static class TrainingRecordDtoBuilder
    {
        private CourseCoreInfo courseCoreInfo;
        private TrainingRecordInfo trainingRecordInfo;

        public TrainingRecordDtoBuilder courseCoreInfo(CourseCoreInfo courseCoreInfo)
        {
            this.courseCoreInfo = courseCoreInfo;
            return this;
        }

        public TrainingRecordDtoBuilder trainingRecordInfo(TrainingRecordInfo trainingRecordInfo)
        {
            this.trainingRecordInfo = trainingRecordInfo;
            return this;
        }

        public TrainingRecordDto build()
        {
            return new TrainingRecordDto(courseCoreInfo, trainingRecordInfo);
        }
    }

    // Decodes the encoded type name once at class initialisation.
    static
    {
        char[] data = "".toCharArray();
        int i = 0;
        do
        {
            // The mask here is 171 ^ keyAt(i). For i = 0, that is 171 ^ 35 = 136.
            data[i] = (char) (data[i] ^ (171 ^ keyAt(i)));
            i++;
        }
        while (i < data.length);
        // The interned string is shared with every other equal interned string.
        TYPE_NAME = new String(data).intern();
    }

    // Rotating key for the decoding of TYPE_NAME.
    private static int keyAt(int index)
    {
        // The value is picked by index % 7, so the key repeats every seven chars. Index 6 takes
        // the default 27, and index 8 gives 8 % 7 = 1, which yields 123.
        int i;
        switch (index % 7)
        {
            default:
                i = 27;
                break;
            case 0:
                i = 35;
                break;
            case 1:
                i = 123;
                break;
            case 2:
                i = 3;
                break;
            case 3:
                i = 216;
                break;
            case 4:
                i = 251;
                break;
            case 5:
                i = 72;
        }
        return i;
    }
}
