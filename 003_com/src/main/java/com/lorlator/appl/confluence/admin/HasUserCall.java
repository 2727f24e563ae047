/*
 * Reports whether Confluence knows the stored username by returning the client's hasUser result
 * for the token and name captured at construction. Nothing is cached, so each call invokes hasUser
 * again, and failures propagate as the original exceptions.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

class HasUserCall implements RemoteCall<Boolean> {
    final ConfluenceAdmin service;
    final String token;
    final String username;

    HasUserCall(ConfluenceAdmin service, String token, String username) {
        this.service = service;
        this.token = token;
        this.username = username;
    }
    
    @Override
    public Boolean call() throws NotPermittedException, InvalidSessionException, AuthenticationFailedException, RemoteException, AdminException, java.rmi.RemoteException {
        
        return ConfluenceAdmin.client(service).hasUser(token, username);
    }
}
