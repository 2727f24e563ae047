/*
 * Fetches the names of active Confluence users as a String array, passing the stored token and a
 * fixed false as the second argument of getActiveUsers; callers cannot change that flag through
 * this class. Remote failures propagate unwrapped, unlike the calls here that map errors to
 * AdminError codes.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

class GetActiveUsersCall implements RemoteCall<String[]> {
    final ConfluenceAdmin service;
    final String token;
    GetActiveUsersCall(ConfluenceAdmin service, String token) {
        this.service = service;
        this.token = token;
    }
    
    @Override
    public String[] call() throws NotPermittedException,
                                           InvalidSessionException,
                                           AuthenticationFailedException,
                                           RemoteException, AdminException, java.rmi.RemoteException {
        
        return ConfluenceAdmin.client(service).getActiveUsers(token, false);

    }

}
