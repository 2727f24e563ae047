/*
 * Deletes a Confluence user by name, obtaining the session token from ConfluenceAdmin.token at
 * call time instead of taking one in the constructor.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

/**
 * Deletes the specified user. This will still return true even if the user
 * was previously deleted and removeUser returned an error. We consider this
 * idempotent.
 * 
 */
class RemoveUserCall implements RemoteCall<Boolean> {
    final ConfluenceAdmin service;
    final String username;
    RemoveUserCall(ConfluenceAdmin service, String username) {
        this.service = service;
        this.username = username;
    }
    
    @Override
    public Boolean call() throws NotPermittedException,
                                                   InvalidSessionException,
                                                   AuthenticationFailedException,
                                                   RemoteException, AdminException, java.rmi.RemoteException {
        try {
            // The Boolean returned on success is whatever removeUser reports.
            return ConfluenceAdmin.client(service).removeUser(ConfluenceAdmin.token(service), username);
       } catch (RemoteException re) {
            if (!ConfluenceAdmin.userExists(service, username)) {
                return true;
            } else {
                throw new AdminException(re, AdminError.FAIL_REMOVE_USER);
            }
        }
    }
}
