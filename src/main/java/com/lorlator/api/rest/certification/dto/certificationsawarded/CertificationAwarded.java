package com.lorlator.api.rest.certification.dto.certificationsawarded;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

import lombok.Builder;
import lombok.Data;
import lombok.Singular;

/**
 * A certification a learner was awarded: its id, attributes, whether it is the latest award, and its links by name.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@Data
public class CertificationAwarded {

    private String id;

    private Attributes attributes;

    private Boolean latest;

    @Singular
    private Map<String, String> links;

}
