/*
 * Plain data holder for a single "view" link; Lombok generates its builder and accessors, and
 * Jackson leaves the field out of the JSON when it is null.
 */
package com.lorlator.api.rest.certification.dto.certificationsselfawarded;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Builder;
import lombok.Data;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@Data
public class Links {
    
    private String view;
    
    
    
}
