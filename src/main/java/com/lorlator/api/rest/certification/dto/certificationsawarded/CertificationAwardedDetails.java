package com.lorlator.api.rest.certification.dto.certificationsawarded;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The details of an awarded certification: the values of the certificate, course, learner and task approver,
 * the objectives, the attribute lists and the instructors' values by attribute.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
public class CertificationAwardedDetails {

    private Map<String, String> certDetail;

    private Map<String, String> courseDetail;

    private Map<String, String> learnerDetail;

    private Map<String, String> taskApproverDetail;

    private List<String> objectiveList;

    private List<String> moduleAttributeList;

    private List<String> certificateAttributeList;

    private List<String> userAttributeList;

    private List<String> userAttributeExtensionList;

    /**
     * These two maps start empty, not null, so NON_NULL still writes them as {}. The other fields
     * are left out while unset.
     */
    private Map<String, List<String>> instructorDetail = new HashMap<>();

    private Map<String, List<String>> instructorDaDetail = new HashMap<>();

}
