package com.lorlator.api.rest.internalcourses.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlator.api.rest.core.modelattribute.Pagination;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrainingRecordsResponse
{
    public static final String TYPE_NAME;
    @JsonProperty("data")
    private List<TrainingRecordsResponse$TrainingRecordSchema> results;
    private Pagination pagination;

    public TrainingRecordsResponse()
    {
    }

    public TrainingRecordsResponse(Pagination pagination)
    {
        results = new ArrayList<>();
        this.pagination = pagination;
    }

    public List<TrainingRecordsResponse$TrainingRecordSchema> getResults()
    {
        return results;
    }

    public Pagination getPagination()
    {
        return pagination;
    }

    @JsonProperty("data")
    public void setResults(List<TrainingRecordsResponse$TrainingRecordSchema> results)
    {
        this.results = results;
    }

    public void setPagination(Pagination pagination)
    {
        this.pagination = pagination;
    }

    // Decodes the encoded type name once at class initialisation.
    static
    {
        char[] data = "".toCharArray();
        int i = 0;
        do
        {
            data[i] = (char) (data[i] ^ (171 ^ keyAt(i)));
            i++;
        }
        while (i < data.length);
        TYPE_NAME = new String(data).intern();
    }

    // Rotating key for the decoding of TYPE_NAME.
    private static int keyAt(int index)
    {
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
