/*
 * Defers putting a user into a group: run forwards the stored token, username and group name to
 * the client's addUserToGroup, returning nothing.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

class AddUserToGroupAction implements RemoteAction {
    final ConfluenceAdmin service;
    final String token, username, groupName;
    AddUserToGroupAction(ConfluenceAdmin service, String token, String username, String groupName) {
        this.service = service;
        this.token = token;
        this.username = username;
        this.groupName = groupName;
    }
    
    @Override
    public void run() throws NotPermittedException,
                                       InvalidSessionException,
                                       AuthenticationFailedException,
                                       RemoteException,
                                       AdminException, java.rmi.RemoteException {

        // Nothing is caught here, so a remote failure reaches the caller as the original
        // Confluence exception rather than as an AdminException with an AdminError.
        ConfluenceAdmin.client(service).addUserToGroup(token, username, groupName);
    }
}
