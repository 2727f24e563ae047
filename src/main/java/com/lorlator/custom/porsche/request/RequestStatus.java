package com.lorlator.custom.porsche.request;

/**
 * The states of an application: created by the applicant, open for review, then approved or
 * rejected. Each is stored under its value.
 */
public enum RequestStatus {
    CREATED("created"),
    OPEN("open"),
    APPROVED("approved"),
    REJECTED("rejected");

    private final String value;

    /**
     * The value is the stored form. Changing one stops states already stored from matching their
     * constant.
     */
    RequestStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
