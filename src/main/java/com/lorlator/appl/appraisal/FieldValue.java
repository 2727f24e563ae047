package com.lorlator.appl.appraisal;

/**
 * A rating scale or field of an appraisal form.
 */
public class FieldValue {
}
