package com.lorlator.auth.login;

import com.google.common.base.Optional;
import com.lorlator.X.Credentials;
import com.lorlator.appl.user.UserRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.util.Validate;

import java.sql.Connection;

/**
 * Checks a user's password with the login adapter configured for that user.
 */
public class CredentialsCheck {

  /**
   * Performs the credentials check.
   *
   * @param server the server context.
   * @param db      the database connection.
   * @param userId  the user id.
   * @param password the password.
   * @return true if the password is correct, otherwise false.
   */
  public static boolean authenticate(ContextManager server, Connection db, String userId, String password) {
    if (Validate.isBlank(userId) || Validate.isBlank(password)) {
      return false;
    }
    Optional<UserRecord> userRecord = UserRecord.find(db, userId);
    if (!userRecord.isPresent()) {
      return false;
    }

    LoginEvent event = new LoginEvent(server, new Credentials(userId, password));
    AuthenticationContext ac = new AuthenticationContext(event, userRecord.get().loginName);
    final String authenticationProviderName = userRecord.get().authenticationProvider;
    return server.getLoginAdapter(authenticationProviderName).checkCredentials(ac, db);
  }
}
