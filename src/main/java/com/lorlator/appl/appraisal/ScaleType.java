package com.lorlator.appl.appraisal;

/**
 * The rating scale an appraisal uses. No caller names a scale, so none is listed.
 */
public enum ScaleType {
}
