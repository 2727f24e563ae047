/*
 * Answers WS-Security password callbacks from WSS4J by supplying one fixed password for one
 * identifier. handle walks the callbacks in order and throws UnsupportedCallbackException, with a
 * fixed message, at the first callback it does not accept. Callbacks earlier in the array may
 * already have had their password set by then.
 */
package com.lorlator.external.skillsoft.olsa;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.wss4j.common.ext.WSPasswordCallback;

/**
 * A security callback handler.
 */
class PasswordCallbackHandler implements CallbackHandler {
  final CredentialStore store;
  /**
   * Only a WSPasswordCallback whose identifier equals this value gets the password.
   */
  final String identifier;
  final String password;
  private static final String UNSUPPORTED_MESSAGE;

  static {
    // Decodes the obfuscated message constant.
    char[] chars = "".toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 7) {
      case 0:
        key = 102;
        break;
      case 1:
        key = 175;
        break;
      case 2:
        key = 254;
        break;
      case 3:
        key = 247;
        break;
      case 4:
        key = 86;
        break;
      case 5:
        key = 226;
        break;
      default:
        key = 167;
        break;
      }
      chars[i] = (char) (chars[i] ^ (137 ^ key));
      i++;
    } while (i < chars.length);
    UNSUPPORTED_MESSAGE = new String(chars).intern();
  }
  
  PasswordCallbackHandler(CredentialStore store, String identifier,
      String password) {
    this.store = store;
    this.identifier = identifier;
    this.password = password;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override public final void handle(Callback[] callbacks) throws IOException,
  UnsupportedCallbackException {
    // The token is read once, before the loop. While it is non-null, every WSPasswordCallback is
    // passed over; when it is null, the first WSPasswordCallback also reaches the throw below.
    String token = ReportItem.getSessionToken();
    for (int i = 0; i < callbacks.length; i++) {
      if (callbacks[i] instanceof WSPasswordCallback) {
        WSPasswordCallback wpc = (WSPasswordCallback) callbacks[i];
        // A WSPasswordCallback for a different identifier is left without a password but is not
        // rejected on that account.
        if (identifier.equals(wpc.getIdentifier())) {
          wpc.setPassword(password);
        }
        if (token != null) {
          continue;
        }
      }
      // Callbacks of any type other than WSPasswordCallback always end up here, which stops the
      // loop at that callback.
      throw new UnsupportedCallbackException(callbacks[i],
          UNSUPPORTED_MESSAGE);
    }
  }
}
