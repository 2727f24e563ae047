/*
 * Lombok-generated types wrap the listing; each entry holds only a details object, so the JSON
 * nests data, then jobProfileDetails, for every profile.
 */
package com.lorlator.api.rest.jobprofile.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A listing of job profiles, each with its details.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class JobProfiles {

    private List<JobProfileDto> data;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class JobProfileDto {
        private JobProfileDetails jobProfileDetails;
    }
}
