/*
 * Immutable record of an appraisal's schedule timestamps, start date text, reference, form code
 * and form name, plus a read-only flag; only the override name can change after construction. The
 * start date and reference getters turn the DisplayConstants.NOT_SET marker into null, so callers
 * need only one check for an absent value.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.view.common.DisplayConstants;

import java.sql.Timestamp;

public final class AppraisalDates {
    final private String startDate;
    final private Timestamp openDate;
    final private Timestamp dueDate;
    final private Timestamp reviewDate;
    final private Timestamp closeDate;
    final private String reference;
    final private String formCode;
    final private String formName;
    /**
     * The only mutable field; stays null until setOverrideName is called.
     */
    private String overrideName = null;
    final private boolean readOnly;

    public AppraisalDates(String startDate, Timestamp openDate, Timestamp dueDate,
                          Timestamp reviewDate, Timestamp closeDate, String reference,
                          String formCode, String formName) {
        // Callers that omit the flag get an editable record, because readOnly is passed as false.
        this(startDate, openDate, dueDate, reviewDate, closeDate, reference, formCode, formName, false);
    }

    public AppraisalDates(String startDate, Timestamp openDate, Timestamp dueDate,
                          Timestamp reviewDate, Timestamp closeDate, String reference,
                          String formCode, String formName, boolean readOnly) {
        this.startDate = startDate;
        this.openDate = openDate;
        this.dueDate = dueDate;
        this.reviewDate = reviewDate;
        this.closeDate = closeDate;
        this.reference = reference;
        this.formCode = formCode;
        this.formName = formName;
        this.readOnly = readOnly;
    }

    public final String getStartDate() {
        // A null start date is returned as null, and a value equal to DisplayConstants.NOT_SET
        // also yields null; any other string is returned unchanged.
        return startDate == null || !startDate.equals(DisplayConstants.NOT_SET) ? startDate : null;
    }

    public final Timestamp getOpenDate() {
        return openDate;
    }

    public final Timestamp getDueDate() {
        return dueDate;
    }

    public final Timestamp getReviewDate() {
        return reviewDate;
    }

    public final Timestamp getCloseDate() {
        return closeDate;
    }

    /**
     * Same rule as getStartDate: a stored NOT_SET marker reads as null.
     */
    public final String getReference() {
        return reference == null || !reference.equals(DisplayConstants.NOT_SET) ? reference : null;
    }

    public final String getFormCode() {
        return formCode;
    }

    public final String getFormName() {
        return formName;
    }

    public final String getOverrideName() {
        return overrideName;
    }

    public final void setOverrideName(String overrideName) {
        this.overrideName = overrideName;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
