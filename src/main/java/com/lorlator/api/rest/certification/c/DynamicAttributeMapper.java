package com.lorlator.api.rest.certification.c;

/**
 * The column a list of awarded certifications is sorted on.
 */
public enum DynamicAttributeMapper {

    /**
     * The order of the constants sets their ordinal and the order of values().
     */
    TITLE,

    ISSUED_ON,

    EXPIRATION_DATE

}
