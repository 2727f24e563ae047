/*
 * Supplies the WS-Security password for the configured user name when WSS4J requests it through
 * password callbacks.
 */
package com.lorlator.external.skillsoft.olsa;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.wss4j.common.ext.WSPasswordCallback;

class PasswordCallbackHandler implements CallbackHandler {
    final String userName;
    final String password;
    final DefaultOlsaPortFactory context;

    PasswordCallbackHandler(DefaultOlsaPortFactory context, String userName, String password) {
        this.context = context;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public final void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        final String sessionToken = ReportEntry.getSessionToken();

        for (int n = 0; n < callbacks.length; n++) {
            if (callbacks[n] instanceof WSPasswordCallback) {
                WSPasswordCallback pc = (WSPasswordCallback) callbacks[n];
                // A WSPasswordCallback for any other identifier is left without a password.
                if (this.userName.equals(pc.getIdentifier())) {
                    pc.setPassword(this.password);
                }
                if (sessionToken == null) {
                    continue;
                }
            }
            // Any callback that is not a WSPasswordCallback ends up here and raises
            // UnsupportedCallbackException. That stops the loop, so no later callback is handled.
            throw new UnsupportedCallbackException(callbacks[n], "");
        }
    }
}
