/*
 * Returns the names of the groups a user belongs to, as the String array from the client's
 * getUserGroups, sent with the stored token and username. The array comes straight from the remote
 * call with no copying or null handling, and any exception it throws propagates to the caller
 * unwrapped.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

class GetUserGroupsCall implements RemoteCall<String[]> {
    final ConfluenceAdmin service;
    final String token, username;

    GetUserGroupsCall(ConfluenceAdmin service, String token, String username) {
        this.service = service;
        this.token = token;
        this.username = username;
    }

    @Override
    public String[] call() throws NotPermittedException,
                                                   InvalidSessionException,
                                                   AuthenticationFailedException,
                                                   RemoteException, AdminException, java.rmi.RemoteException {
        return ConfluenceAdmin.client(service).getUserGroups(token, username);

    }

}
