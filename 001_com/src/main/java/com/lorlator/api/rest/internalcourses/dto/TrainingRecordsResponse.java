/*
 * Wraps a page of training record rows under the JSON key data, alongside the pagination object,
 * and omits whichever of the two is null.
 */
package com.lorlator.api.rest.internalcourses.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlator.api.rest.core.modelattribute.Pagination;

import java.util.ArrayList;
import java.util.List;

/**
 * Training Records DTO
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrainingRecordsResponse {
    public static final String TYPE_NAME = "";
    @JsonProperty("data")
    private List<TrainingRecordsResponse$TrainingRecordSchema> results;
    private Pagination pagination;

    public TrainingRecordsResponse() {
    }

    /**
     * Starts with an empty, mutable list for the caller to fill with rows. The no-argument
     * constructor leaves results null, so data is omitted until setResults is called.
     */
    public TrainingRecordsResponse(Pagination pagination) {
        this.results = new ArrayList<>();
        this.pagination = pagination;
    }

    public List<TrainingRecordsResponse$TrainingRecordSchema> getResults() {
        return this.results;
    }

    public Pagination getPagination() {
        return this.pagination;
    }

    @JsonProperty("data")
    public void setResults(List<TrainingRecordsResponse$TrainingRecordSchema> results) {
        this.results = results;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
