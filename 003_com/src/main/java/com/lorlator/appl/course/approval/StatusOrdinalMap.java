/*
 * Holds a table indexed by ApprovalStatus ordinal that gives seven statuses fixed numbers 1 to 7.
 * Lookups are done at class initialization, so the numbers do not depend on the enum's declaration
 * order.
 */
package com.lorlator.appl.course.approval;

/**
 * Maps approval status ordinals to switch case numbers.
 */
class StatusOrdinalMap {
  /**
   * The table is sized to the enum's constant count; any constant not assigned below keeps 0.
   */
  static final int[] ordinals = new int[ApprovalStatus.values().length];

  static {
    // Each assignment is guarded on its own, so a constant missing at runtime skips only its
    // entry.
    try {
      ordinals[ApprovalStatus.APPROVED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinals[ApprovalStatus.IN_PROCESS.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinals[ApprovalStatus.MANUAL.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinals[ApprovalStatus.PENDING.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinals[ApprovalStatus.EXPIRED.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinals[ApprovalStatus.DEFAULTED.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      ordinals[ApprovalStatus.DENIED.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }
  }
}
