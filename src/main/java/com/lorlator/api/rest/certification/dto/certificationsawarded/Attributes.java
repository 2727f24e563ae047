package com.lorlator.api.rest.certification.dto.certificationsawarded;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Builder;
import lombok.Data;

/**
 * The attributes of a certification a learner was awarded, as the REST API shows them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@Data
public class Attributes {

    private String certTitle;

    private String issuedBy;

    private String issuedOn;

    private String expirationDate;

    private String comments;

    /**
     * Boxed, so an unset flag stays null and NON_NULL leaves it out of the JSON.
     */
    private Boolean isSelfAwarded;

    private ExternalReference externalReference;

    private String gracePeriod;

}
