/*
 * Decides whether a username and password authenticate. Blank input fails at once. Otherwise the
 * user row is looked up by username, and the authenticator recorded for that user verifies a login
 * context built from the credentials and the user's stored auth method.
 */
package com.lorlator.auth.login;

import com.google.common.base.Optional;
import com.lorlator.security.Credentials;
import com.lorlator.appl.user.UserRecord2;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Validate;

import java.sql.Connection;

/**
 * Check credentials for a user
 *
 */
public class CredentialsCheck {

  public static boolean authenticate(
      ContextManager contextManager,
      Connection conn,
      String username,
      String password
  ) {
    if (Validate.isBlank(username) || Validate.isBlank(password)) {
      return false;
    }

    Optional<UserRecord2> userRecord = UserRecord2.findByUsername(conn, username);
    if (userRecord.isPresent()) {
      LoginEvent loginEvent = new LoginEvent(contextManager, new Credentials(username, password));
      AuthenticationContext context = new AuthenticationContext(loginEvent,
          userRecord.get().authMethod);
      return contextManager.getAuthenticator(userRecord.get().authenticatorId)
          .verify(context, conn);
    }

    // An unknown username gives false without asking any authenticator.
    return false;
  }
}
