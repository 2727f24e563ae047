/*
 * Removes one permission for a subject on a space by forwarding to the client's
 * removePermissionFromSpace and returning its Boolean result. Remote failures are not wrapped.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

/**
 * Removes the specified permission from the space
 * 
 */
class RemovePermissionCall implements RemoteCall<Boolean> {
    final ConfluenceAdmin service;
    final String token, spaceKey, permission, subject;

    /**
     * Parameters come in the order permission, spaceKey, subject, which differs from the field
     * declaration order but matches the remote call's argument order; swapping two of these
     * strings still compiles.
     */
    RemovePermissionCall(ConfluenceAdmin service, String token,
                         String permission, String spaceKey, String subject) {
        this.service = service;
        this.token = token;
        this.spaceKey = spaceKey;
        this.permission = permission;
        this.subject = subject;
    }

    @Override
    public Boolean call() throws NotPermittedException,
                                                   InvalidSessionException,
                                                   AuthenticationFailedException,
                                                   RemoteException, AdminException, java.rmi.RemoteException {
        return ConfluenceAdmin.client(service).removePermissionFromSpace(token, permission, spaceKey, subject);

    }
}
