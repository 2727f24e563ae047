package com.lorlator.api.rest.jobprofile.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.lorlator.api.rest.competency.dto.CompetencyDetails;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A job profile with the competencies it requires, each with its courses and what the profile asks of it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JobProfileDetails {

    private JobProfile jobProfile;

    /**
     * One entry for each required competency, with its courses and what the profile asks of it.
     * Null leaves the key out of the JSON.
     */
    private List<JobProfileCompetencyDto> competencies;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JobProfileCompetencyDto {
        private CompetencyDetails.Competency competency;
        private List<CompetencyDetails.Course> courses;
        private CompetencyDetails.JobProfileCompetency jobProfileCompetency;
    }
}
