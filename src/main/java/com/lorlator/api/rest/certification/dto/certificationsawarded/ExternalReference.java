package com.lorlator.api.rest.certification.dto.certificationsawarded;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Builder;
import lombok.Data;

/**
 * The outside record a self-awarded certification refers to: its text and the address it opens.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@Data
public class ExternalReference {

    /**
     * Both fields are left out of the JSON while null.
     */
    private String displayText;

    private String url;

}
