/*
 * A checked exception type that carries one static context id, shared by every instance and by all
 * callers of the static accessors.
 */
package com.lorlator.appl.mvcsupport.exception;

public class SecurityViolationException extends Exception {

  private static String contextId;

  public static void setContextId(
    String contextId) {

    SecurityViolationException.contextId = contextId;
  }

  public static String getContextId() {
    return contextId;
  }

  static {
    // The static initializer runs once at class load and replaces a null id with an empty string,
    // so getContextId returns non-null until something sets null.
    if (SecurityViolationException.getContextId() == null) {
      SecurityViolationException.setContextId("");
    }
  }
}
