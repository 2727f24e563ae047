/*
 * Checked exception with no fields or constructors beyond the default.
 */
package com.lorlator.appl;

public class FailureException extends Exception {

  private static final long serialVersionUID = -1078994921723512336L;

}
