package com.lorlator.auth.login;

/**
 * Data for authentication providers.
 */
public final class AuthenticationContext {

  /**
   * The login event that triggered the authentication.
   */
  public final LoginEvent event;

  /**
   * The login name.
   */
  public final String loginName;

  /**
   * The user key, or null if none was given.
   */
  public final String userKey;

  public AuthenticationContext(LoginEvent event, String loginName) {
    this(event, loginName, null);
  }

  public AuthenticationContext(LoginEvent event, String loginName, String userKey) {
    this.event = event;
    this.loginName = loginName;
    this.userKey = userKey;
  }
}
