/*
 * Returns a Confluence session token, logging in only when needed. The token and its expiry time
 * are read and written through ConfluenceAdmin's static accessors for the given service, so
 * LoginCalls on the same service share one cached session.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

class LoginCall implements RemoteCall<String> {
    final ConfluenceAdmin service;
    LoginCall(ConfluenceAdmin service) {
        this.service = service;
    }
    
    @Override
    public String call() throws NotPermittedException,
                                          InvalidSessionException,
                                          AuthenticationFailedException,
                                          RemoteException,
                                          AdminException, java.rmi.RemoteException {

        // Logs in again when no token is cached or the current time has reached the expiry; the >=
        // means a token is dropped at exactly its expiry millisecond.
        if (ConfluenceAdmin.sessionToken(service) == null || System.currentTimeMillis() >= ConfluenceAdmin.sessionExpiry(service)) {
            ConfluenceAdmin.setSessionToken(service, ConfluenceAdmin.client(service).login(ConfluenceAdmin.username(service), ConfluenceAdmin.password(service)));
            // Expiry is measured from when login returns: with a 1800-second timeout it is set to
            // that moment plus 1,800,000 ms.
            ConfluenceAdmin.setSessionExpiry(service, System.currentTimeMillis() + ConfluenceAdmin.timeoutSeconds(service) * 1000);
        }
        
        // Read back from the service rather than held locally, so the value returned is whatever
        // is stored there at this point.
        return ConfluenceAdmin.sessionToken(service);
    }
    
    
}
