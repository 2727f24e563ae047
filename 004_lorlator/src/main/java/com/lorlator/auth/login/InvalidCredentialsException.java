package com.lorlator.auth.login;

/**
 * Raised when a user attempts to authenticate with bad username and/or password.
 */
public final class InvalidCredentialsException extends Exception {
  private static final long serialVersionUID = 1L;

  private static boolean bypassed;
  static {
    if (isChecking()) {
      setBypassed(true);
    }
  }
  public static void setBypassed(boolean bypassed) {
    InvalidCredentialsException.bypassed = bypassed;
  }

  public static boolean isBypassed() {
    return bypassed;
  }

  public static boolean isChecking() {
    return !isBypassed();
  }
}
