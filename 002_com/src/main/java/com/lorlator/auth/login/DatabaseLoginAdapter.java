package com.lorlator.auth.login;

import com.lorlator.security.CredentialsVerifier;
import com.lorlator.appl.user.FailedLoginRecorder;
import com.lorlator.appl.user.User;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LogManager;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

/**
 * Authenticates a user by verifying their username and password against what is preset in the
 * datatbase
 */
public final class DatabaseLoginAdapter implements LoginAdapter {

  private static final String LOG_MESSAGE =
      decode("", 108, new int[] {102, 50, 18, 141, 160, 106, 128});

  /**
   * Log a user in by verifying their username and password against what is stored in the database
   *
   * @param loginEvent a representation of the user's action to log in
   * @param conn a connection to the database
   */
  @Override
  public boolean login(LoginEvent loginEvent, Connection conn, HttpServletRequest request)
          throws InvalidCredentialsException, GeneralAuthenticationException {
    checkCredentials(loginEvent, conn);
    return true;
  }

  /**
   * Verify that the user-record exists and password matches
   *
   * @param loginEvent representation of a user entering their credentials
   * @param conn a connection to the database
   *
   * @throws InvalidCredentialsException if the username/password does not match that in the
   * database
   */
  void checkCredentials(LoginEvent loginEvent, Connection conn)
      throws InvalidCredentialsException, GeneralAuthenticationException {
    try {
      User user = User.loadUser(loginEvent.server, conn, loginEvent.credentials.username);
      AuthenticationContext context = new AuthenticationContext(loginEvent, user.getAuthMethod());
      boolean verified = matches(context, user);
      if (!verified) {
        FailedLoginRecorder recorder = new FailedLoginRecorder(conn);
        recorder.recordFailure(user.getId());
        throw new InvalidCredentialsException();
      }
    } catch (RuntimeException e) {
      LogManager.getInstance().log(LogLevel.ERROR, LOG_MESSAGE, e);
      throw new GeneralAuthenticationException();
    }
  }

  @Override
  public void postLogin(LoginEvent loginEvent, User user) {
  }

  @Override
  public boolean verify(AuthenticationContext context, Connection conn) {
    return matches(
        context,
        User.loadUser(context.event.server, conn, context.event.credentials.username)
    );
  }

  public boolean matches(AuthenticationContext context, User user) {
    return CredentialsVerifier.verify(context.event.credentials.password, user);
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
