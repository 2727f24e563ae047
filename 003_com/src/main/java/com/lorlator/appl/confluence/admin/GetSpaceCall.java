/*
 * Looks up a single Confluence space by key with the stored token and returns the RemoteSpace the
 * client gives back. The key is passed unchecked, and nothing is caught, so any failure surfaces
 * as the exception the remote getSpace throws rather than as an AdminException.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;
import com.atlassian.confluence.rpc.soap.beans.RemoteSpace;

class GetSpaceCall implements RemoteCall<RemoteSpace> {
    final ConfluenceAdmin service;
    final String token, spaceKey;
    GetSpaceCall(ConfluenceAdmin service, String token, String spaceKey) {
        this.service = service;
        this.token = token;
        this.spaceKey = spaceKey;
    }
    
    @Override
    public RemoteSpace call() throws NotPermittedException,
                                                   InvalidSessionException,
                                                   AuthenticationFailedException,
                                                   RemoteException,
                                                   java.rmi.RemoteException, AdminException {
        
        return ConfluenceAdmin.client(service).getSpace(token, spaceKey);
    }
}
