package com.lorlator.appl.appraisal;

/**
 * Owner of the appraisal owner name mapper (OwnerNameFunction).
 */
public class ScreenItem {
}
