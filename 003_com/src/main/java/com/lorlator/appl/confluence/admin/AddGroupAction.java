/*
 * Wraps one group-creation request as a RemoteAction: the constructor captures the
 * ConfluenceAdmin, session token and group name, and run later forwards them to the client from
 * ConfluenceAdmin.client, returning nothing.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

class AddGroupAction implements RemoteAction {
    final ConfluenceAdmin service;
    final String token, groupName;

    AddGroupAction(ConfluenceAdmin service, String token, String groupName) {
        this.service = service;
        this.token = token;
        this.groupName = groupName;
    }
    
    @Override
    public void run() throws NotPermittedException, InvalidSessionException, AuthenticationFailedException, RemoteException, AdminException, java.rmi.RemoteException {
        
        // Every exception from the remote call, including RemoteException, propagates unwrapped;
        // no AdminError is attached here.
        ConfluenceAdmin.client(service).addGroup(token, groupName);
    }
}
