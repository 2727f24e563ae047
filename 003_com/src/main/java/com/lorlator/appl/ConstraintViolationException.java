package com.lorlator.appl;

import com.lorlator.tx.system.ConstraintViolation;

import java.util.Set;

public class ConstraintViolationException extends Exception {

  private static final long serialVersionUID = 1L;

  private Set<ConstraintViolation> violations = null;

  public ConstraintViolationException() {
    super();
  }

  /**
   * Constructor
   * @param violations the constraint violations
   */
  public ConstraintViolationException(Set<ConstraintViolation> violations) {
    this.violations = violations;
  }

  /**
   * @return the violations
   */
  public Set<ConstraintViolation> getViolations() {
    return violations;
  }
}
