/*
 * Defers adding a user with a chosen password: run sends the stored token, RemoteUser and password
 * to the client's addUser and returns nothing, so success is signalled only by the absence of an
 * exception.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;
import com.atlassian.confluence.rpc.soap.beans.RemoteUser;

class AddUserAction implements RemoteAction {
    final ConfluenceAdmin service;
    final String token, password;
    final RemoteUser user;
    /**
     * The constructor takes the user before the password, the same order addUser receives them in.
     */
    AddUserAction(ConfluenceAdmin service, String token, RemoteUser user, String password) {
        this.service = service;
        this.token = token;
        this.user = user;
        this.password = password;
    }
    
    @Override
    public void run() throws NotPermittedException,
                                       InvalidSessionException,
                                       AuthenticationFailedException,
                                       RemoteException, AdminException, java.rmi.RemoteException {

        ConfluenceAdmin.client(service).addUser(token, user, password);
    }
}
