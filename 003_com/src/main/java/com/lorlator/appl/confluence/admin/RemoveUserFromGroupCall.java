/*
 * Takes a user out of a group by sending the stored token, username and group name to the client's
 * removeUserFromGroup, returning its Boolean result. Unlike RemoveUserCall, it has no fallback
 * check when the remote call fails, so every exception reaches the caller unchanged.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

class RemoveUserFromGroupCall implements RemoteCall<Boolean> {
    final ConfluenceAdmin service;
    final String token, username, groupName;
    RemoveUserFromGroupCall(ConfluenceAdmin service, String token, String username, String groupName) {
        this.service = service;
        this.token = token;
        this.username = username;
        this.groupName = groupName;
    }
    
    @Override
    public Boolean call() throws NotPermittedException, InvalidSessionException, AuthenticationFailedException, RemoteException, AdminException, java.rmi.RemoteException {
        
        return ConfluenceAdmin.client(service).removeUserFromGroup(token, username, groupName);

    }
}
