package com.lorlator.appl.appraisal;

/**
 * The kind of an appraisal. No caller names a kind, so none is listed.
 */
public enum AppraisalKind {
}
