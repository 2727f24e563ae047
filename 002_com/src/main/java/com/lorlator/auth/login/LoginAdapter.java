package com.lorlator.auth.login;

import com.lorlator.appl.user.User;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface for checking credentials that a user entered in the login view
 *
 */
public interface LoginAdapter {

  /**
   * Attempt to log the user in based on the provided credentials
   *
   * @param loginEvent user attempting to login to the application
   * @return true only if the user successfully logged in
   */
  boolean login(LoginEvent loginEvent, Connection connection, HttpServletRequest request)
      throws GeneralAuthenticationException, InvalidCredentialsException;

  /**
   * Execute post login code
   *
   * @param loginEvent user attempting to login to the application
   * @param user object describing the user
   */
  void postLogin(LoginEvent loginEvent, User user);

  /**
   * Verify a context using this authenticator
   *
   * @param context holds information describing the login
   * @param conn database connection
   * @return did this authentication method verify this loginEvent?
   *
   */
  boolean verify(AuthenticationContext context, Connection conn);
}
