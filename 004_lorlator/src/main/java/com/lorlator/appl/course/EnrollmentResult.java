/*
 * Carries the outcome status, the approval flag and the warnings of one enrollment attempt. The
 * warnings list is stored as the reference that was passed in.
 */
package com.lorlator.appl.course;

import java.util.List;

/**
 * Outcome of an enrollment attempt.
 */
public final class EnrollmentResult {

  public final EnrollmentOutcome status;
  public final boolean requiresApproval;
  public final List<String> warnings;

  public EnrollmentResult(EnrollmentOutcome status, boolean requiresApproval, List<String> warnings) {
    this.status = status;
    this.requiresApproval = requiresApproval;
    this.warnings = warnings;
  }
}
