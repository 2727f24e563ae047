/*
 * Answers WS-Security password requests for a single identifier with a fixed password.
 */
package com.lorlator.external.skillsoft.olsa;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.wss4j.common.ext.WSPasswordCallback;

class PasswordCallbackHandler implements CallbackHandler
{
  final ReportContext2 owner;
  final String identifier;
  final String password;
  private static final String unsupportedMessage;
  
  /**
   * Builds unsupportedMessage once at class load, XORing each character with a key chosen by its
   * index modulo 7; index 6 uses the default branch.
   */
  static
  {
    // The message text is stored XOR-encoded.
    char[] d = "".toCharArray();int i = 0;int size = d.length;
    while (i < size) {
      switch (i % 7)
      {
      default: 
        d[i] = ((char)(d[i] ^ 104 ^ 87));
        break;
      case 0: 
        d[i] = ((char)(d[i] ^ 150 ^ 87));
        break;
      case 1: 
        d[i] = ((char)(d[i] ^ 163 ^ 87));
        break;
      case 2: 
        d[i] = ((char)(d[i] ^ 134 ^ 87));
        break;
      case 3: 
        d[i] = ((char)(d[i] ^ 132 ^ 87));
        break;
      case 4: 
        d[i] = ((char)(d[i] ^ 237 ^ 87));
        break;
      case 5: 
        d[i] = ((char)(d[i] ^ 242 ^ 87));
      }
      
      i++;
    }
    unsupportedMessage = new String(d).intern();
  }
  
  PasswordCallbackHandler(ReportContext2 owner, String identifier, String password)
  {
    this.owner = owner;this.identifier = identifier;this.password = password;
  }
  
  /**
   * Handles callbacks in order. A password callback with a matching identifier gets the password,
   * and one with another identifier is left untouched. Any other callback type throws at once,
   * leaving later callbacks unhandled while earlier ones keep their passwords. An empty array does
   * nothing.
   */
  @Override
  public final void handle(Callback[] callbacks)
    throws IOException, UnsupportedCallbackException
  {
    for (int i = 0; i < callbacks.length; i++) {
      if ((callbacks[i] instanceof WSPasswordCallback)) {
        WSPasswordCallback pc = (WSPasswordCallback)callbacks[i];
        
        // Because equals is called on this.identifier, a null identifier given at construction
        // throws NullPointerException here, while a null identifier on the callback simply fails
        // to match.
        if (this.identifier.equals(pc.getIdentifier())) {
          pc.setPassword(this.password);
        }
      } else {
        throw new UnsupportedCallbackException(callbacks[i], 
          unsupportedMessage);
      }
    }
  }
}
