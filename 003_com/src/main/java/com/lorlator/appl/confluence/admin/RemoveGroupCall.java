/*
 * Deletes a Confluence group named at construction and returns the client's removeGroup result.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

class RemoveGroupCall implements RemoteCall<Boolean> {
    
    final ConfluenceAdmin service;
    final String token, groupName;

    RemoveGroupCall(ConfluenceAdmin service, String token, String groupName) {
        this.service = service;
        this.token = token;
        this.groupName = groupName;
    }
    
    @Override
    public Boolean call() throws NotPermittedException, InvalidSessionException, AuthenticationFailedException, RemoteException, AdminException, java.rmi.RemoteException {
        
        // The third argument is always null here, so callers of this class have no way to supply
        // it; exceptions pass through unwrapped.
        return ConfluenceAdmin.client(service).removeGroup(token, groupName, null);
    }
}
