/*
 * Checked exception that carries a set of validation errors to its caller; the no-argument form
 * leaves the set null, so getViolations can return null.
 */
package com.lorlator.appl;

import com.lorlator.tx.system.ValidationError;

import java.util.Set;

public class ConstraintViolationException extends Exception {

  private static final long serialVersionUID = 1L;

  private Set<ValidationError> violations = null;

  public ConstraintViolationException() {
    super();
  }

  /**
   * Constructor
   * @param violations the constraint violations
   */
  public ConstraintViolationException(Set<ValidationError> violations) {
    this.violations = violations;
  }

  /**
   * @return the violations
   */
  public Set<ValidationError> getViolations() {
    return violations;
  }
}
