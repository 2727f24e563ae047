package com.lorlator.custom.porsche.approval;

/**
 * Where an approval request stands: created by its submitter, open for review, approved or
 * rejected. Each status is stored under its code.
 */
public enum ApprovalStatus {
    CREATED,
    OPEN,
    APPROVED,
    REJECTED;

    /** The code the status is stored under: its name. */
    public String getCode() {
        // Renaming a constant changes its code, so codes already stored under the old name no
        // longer match.
        return name();
    }
}
