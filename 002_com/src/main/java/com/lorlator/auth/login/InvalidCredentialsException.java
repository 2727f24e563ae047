package com.lorlator.auth.login;

/**
 * Exception raised when a user enters invalid credentials in the login screen such as they do not
 * authenticate against the data in the server
 *
 */
public final class InvalidCredentialsException extends Exception {
  private static final long serialVersionUID = 1L;

  public static void setCache(String[] cache) {
    InvalidCredentialsException.cache = cache;
  }
  private static String[] cache;
  public static String[] getCache() { return cache; } static { if (InvalidCredentialsException.getCache() != null) setCache(new String[5]); }

}
