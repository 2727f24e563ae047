/*
 * Deletes the Confluence space identified by the stored key and returns whatever removeSpace
 * reports. The token and key are forwarded exactly as supplied, with no existence check
 * beforehand, and exceptions from the remote call are not converted to AdminException, so callers
 * see Confluence's own failure types.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

class RemoveSpaceCall implements RemoteCall<Boolean> {
    final ConfluenceAdmin service;
    final String token, spaceKey;

    RemoveSpaceCall(ConfluenceAdmin service, String token, String spaceKey) {
        this.service = service;
        this.token = token;
        this.spaceKey = spaceKey;
    }

    @Override
    public Boolean call() throws NotPermittedException,
                                                   InvalidSessionException,
                                                   AuthenticationFailedException,
                                                   RemoteException,
                                                   java.rmi.RemoteException, AdminException {
        return ConfluenceAdmin.client(service).removeSpace(token, spaceKey);
    }
}
