/*
 * Checks a login password against the password stored for the user. authenticate hands off to
 * performLogin, which loads the user by the event's user id, compares passwords through
 * PasswordHelper, and records a failed attempt and throws on a mismatch. checkCredentials makes
 * the same comparison but returns a boolean, and falls back to a lookup by the context's user key
 * when the user id finds nothing.
 */
package com.lorlator.auth.login;

import com.lorlator.X.PasswordHelper;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.LoginAttemptRecorder;
import com.lorlator.core.ContextManager;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

/**
 * Attempts to log in by comparing a supplied password with the password stored for the user.
 */
public final class DatabaseLoginAdapter implements LoginAdapter {

  private static final String errorMessage;
  static {
    errorMessage = "";
  }

  @Override
  public boolean authenticate(LoginEvent event, Connection db, HttpServletRequest request)
      throws InvalidCredentialsException, GeneralAuthenticationException {
    performLogin(event, db);
    // Failure is only ever signalled by an exception from performLogin, so this never returns
    // false.
    return true;
  }

  void performLogin(LoginEvent event, Connection db) throws InvalidCredentialsException, GeneralAuthenticationException {
    try {
      User user = User.findByUserId(event.server, db, event.credentials.userId);
      if (!verifyPassword(new AuthenticationContext(event, user.getLoginName()), user)) {
        new LoginAttemptRecorder(db).recordFailure(user.getUserId());
        // InvalidCredentialsException is a checked exception, so the RuntimeException handler
        // below lets it through unchanged. A null user from the lookup fails earlier with a
        // NullPointerException and becomes GeneralAuthenticationException.
        throw new InvalidCredentialsException();
      }
    } catch (RuntimeException e) {
      // Unexpected runtime errors are logged and reported as a general authentication failure.
      LoggerFactory.getLogger().log(LogLevel.ERROR, errorMessage, e);
      throw new GeneralAuthenticationException();
    }
  }

  @Override
  public void onUserLoaded(LoginEvent event, User userRecord) {
    // no-op
  }

  @Override
  public boolean checkCredentials(AuthenticationContext context, Connection db) {
    final ContextManager server = context.event.server;
    // orElseGet runs the user key lookup only when the user id lookup gives null.
    User userRecord = Optional.ofNullable(User.findByUserId(server, db, context.event.credentials.userId))
        .orElseGet(() -> lookupUser(server, db, context));
    return userRecord != null && verifyPassword(context, userRecord);
  }

  public boolean verifyPassword(AuthenticationContext context, User userRecord) {
    return PasswordHelper.comparePasswords(context.event.credentials.password, userRecord);
  }

  /**
   * Looks up the user by the user key of the context.
   */
  private static User lookupUser(ContextManager server, Connection db, AuthenticationContext context) {
    return User.findByUserKey(server, db, context.userKey);
  }
}
