/*
 * Retrieves one user's RemoteUser record by username through the client's getUser, using the token
 * captured at construction. Unlike RemoveUserCall, which fetches its own token from
 * ConfluenceAdmin, this class relies on the caller to supply one; errors propagate unchanged.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;
import com.atlassian.confluence.rpc.soap.beans.RemoteUser;

class GetUserCall implements RemoteCall<RemoteUser> {
    final ConfluenceAdmin service;
    final String token, username;
    GetUserCall(ConfluenceAdmin service, String token, String username) {
        this.service = service;
        this.token = token;
        this.username = username;
    }
    
    @Override
    public RemoteUser call() throws NotPermittedException, InvalidSessionException, AuthenticationFailedException, RemoteException, AdminException, java.rmi.RemoteException {
        
        return ConfluenceAdmin.client(service).getUser(token, username);

    }
}
