/*
 * Lombok generates getters, setters, equals, hashCode, toString, a builder and both constructors
 * for the profile and each nested type, so Jackson can create them empty and fill them. NON_NULL
 * on the profile, Status and AssignmentMethod drops their null fields; the other nested types
 * write every field.
 */
package com.lorlator.api.rest.jobprofile.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.lorlator.api.rest.course.dto.UserCoreInfo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A job profile as the REST API shows it to a learner: its texts, catalog, the competencies it requires, what the
 * learner may do with it, and, for a profile the learner holds, the learner's status in it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JobProfile {

    private String jobProfileId;

    private String code;

    private String imageUrl;

    private Catalog catalog;

    private String title;

    private String description;

    private String summary;

    private RequiredCompetencies requiredCompetencies;

    private Controls controls;

    /**
     * Left out of the JSON when null.
     */
    private Status status;

    /**
     * Integer rather than int, so a missing score can be null and be left out of the JSON.
     */
    private Integer matchingScore;

    private List<JobProfileAssignmentType> assignmentTypes;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Catalog {
        private String id;
        private String title;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RequiredCompetencies {
        /**
         * Primitive counts, so they are always written, as 0 when unset.
         */
        private int mandatory;
        private int elective;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Controls {
        /**
         * Lombok names the getter isSelfAssignable() and the setter setSelfAssignable(), so by
         * Jackson's default naming the JSON property is selfAssignable; the same holds for
         * isUnassignable.
         */
        private boolean isSelfAssignable;
        private boolean isUnassignable;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Status {
        private String achievementStatus;
        private AssignmentMethod assignmentMethod;
        /**
         * A primitive, so it is written even under NON_NULL, as 0 when unset.
         */
        private int achievedPercentage;
        private AchievedCompetencies achievedCompetencies;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @Data
        @Builder
        @NoArgsConstructor
        @AllArgsConstructor
        public static class AssignmentMethod {
            private String code;
            private UserCoreInfo user;
            private String date;
        }

        @Data
        @Builder
        @NoArgsConstructor
        @AllArgsConstructor
        public static class AchievedCompetencies {
            private int mandatory;
            private int elective;
        }
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JobProfileAssignmentType {
        private String code;
        private String title;
    }
}
