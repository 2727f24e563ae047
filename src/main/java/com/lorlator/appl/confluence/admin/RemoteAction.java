/*
 * One wiki server call that yields no result; run performs it and may throw the SOAP API's checked
 * exceptions, AdminException or java.rmi.RemoteException.
 */
package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

/**
 * One call to the wiki server that returns nothing.
 */
interface RemoteAction {

	void run() throws NotPermittedException, InvalidSessionException, AuthenticationFailedException, RemoteException, AdminException, java.rmi.RemoteException;
}
