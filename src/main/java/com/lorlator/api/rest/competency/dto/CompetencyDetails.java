/*
 * Models the competency a REST endpoint returns as a tree of Lombok classes, each with a builder
 * and with no-args and all-args constructors. The outer object holds the competency, the courses
 * that teach it and the related job profile, each a nested class.
 */
package com.lorlator.api.rest.competency.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A competency as the REST API shows it: the competency with the learner's achievement, the courses that teach it,
 * and what a related job profile asks of it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CompetencyDetails {

    private Competency competency;

    private List<Course> courses;

    private RelatedJobProfile relatedJobProfile;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Competency {
        private String competencyId;
        private String title;
        private String description;
        private String status;
        /**
         * Integer rather than int, so a score that was never set stays null and is left out of the
         * JSON.
         */
        private Integer achievedScore;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Course {
        private String courseId;
        private String title;
        /**
         * A primitive boolean is always written, as false when the builder never set it.
         */
        private boolean required;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RelatedJobProfile {
        private JobProfileCompetency jobProfileCompetency;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JobProfileCompetency {
        /**
         * A primitive boolean, so it is false unless the builder sets it and is always written.
         */
        private boolean mandatory;
        private Integer requiredScore;
    }
}
