/*
 * Holds the credentials and server context of one login attempt. It resolves the attempt to a user
 * ID by looking up the username and asking that user's configured authenticator to verify it.
 */
package com.lorlator.auth.login;

import com.google.common.base.Optional;
import com.lorlator.security.Credentials;
import com.lorlator.appl.user.UserRecord2;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * Represents a User attempting to login to the application.
 *
 */
public final class LoginEvent {

  public final Credentials credentials;
  final ContextManager server;
  private static final String NULL_CREDENTIALS_MESSAGE =
      decode("", 111, new int[] {161, 108, 75, 202, 250, 201, 189});

  public LoginEvent(ContextManager server, Credentials credentials) {
    // Null credentials are rejected here, so findUserId and authenticators can read
    // credentials.username and password without checks; server is not checked.
    if (credentials == null) {
      throw new NullPointerException(NULL_CREDENTIALS_MESSAGE);
    }
    this.server = server;
    this.credentials = credentials;
  }

  public final Optional<String> findUserId(Connection conn) {
    Optional<UserRecord2> userRecord = UserRecord2.findByUsername(conn, credentials.username);
    // The ID is returned only when the record exists and verification passes. An unknown user and
    // a failed check both give absent, so callers cannot tell them apart.
    if (
        userRecord.isPresent()
            && server.getAuthenticator(userRecord.get().authenticatorId).verify(
                new AuthenticationContext(this, userRecord.get().authMethod),
                conn
            )
    ) {
      return Optional.of(userRecord.get().userId);
    } else {
      return Optional.absent();
    }
  }

  // Strings are kept XOR-encoded and decoded when the class is loaded
  private static String decode(String encoded, int seed, int[] keys) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ (seed ^ keys[i % keys.length]));
    }
    return new String(chars).intern();
  }
}
