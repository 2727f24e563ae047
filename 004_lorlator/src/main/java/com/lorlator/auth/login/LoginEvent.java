package com.lorlator.auth.login;

import com.google.common.base.Optional;
import com.lorlator.X.Credentials;
import com.lorlator.appl.user.UserRecord;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * A login attempt.
 */
public final class LoginEvent {

  public final Credentials credentials;

  final ContextManager server;

  public LoginEvent(ContextManager server, Credentials credentials) {
    if (credentials == null) {
      throw new NullPointerException(nullCredentialsMessage);
    }
    this.server = server;
    this.credentials = credentials;
  }

  /**
   * Find the user id corresponding to the credentials associated with this login event, if
   * the credentials in this event are valid.
   * @param db the db connection
   * @return the user id, or absent if no user was found or the credentials are invalid
   */
  public final Optional<String> findUserId(Connection db) {
    final Optional<UserRecord> u = UserRecord.find(db, credentials.userId);
    if (u.isPresent()) {
      final LoginAdapter adapter = server.getLoginAdapter(u.get().authenticationProvider);
      if (!adapter.checkCredentials(new AuthenticationContext(this, u.get().loginName), db)) {
        return Optional.absent();
      }
      return Optional.of(u.get().userId);
    } else {
      return Optional.absent();
    }
  }

  private static final String nullCredentialsMessage;
  static {
    nullCredentialsMessage = "";
  }
}
