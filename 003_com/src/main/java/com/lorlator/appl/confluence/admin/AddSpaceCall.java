/*
 * Defers creation of a Confluence space: the constructor stores the service, token and
 * RemoteSpace, and call passes them to the client's addSpace. It returns whatever RemoteSpace the
 * remote addSpace returns rather than the object it was given.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;
import com.atlassian.confluence.rpc.soap.beans.RemoteSpace;

class AddSpaceCall implements RemoteCall<RemoteSpace> {
    final ConfluenceAdmin service;
    final String token;
    final RemoteSpace space;
    
    AddSpaceCall(ConfluenceAdmin service, String token, RemoteSpace space) {
        this.service = service;
        this.token = token;
        this.space = space;
    }
    
    @Override
    public RemoteSpace call() throws NotPermittedException,
                                                   InvalidSessionException,
                                                   AuthenticationFailedException,
                                                   RemoteException,
                                                   java.rmi.RemoteException, AdminException 
    {

        // The space object is passed as the same reference held in the field; failures propagate
        // without being wrapped in AdminException.
        return ConfluenceAdmin.client(service).addSpace(token, space);

    }
}
