package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.InvalidSessionException;
import com.atlassian.confluence.rpc.NotPermittedException;
import com.atlassian.confluence.rpc.RemoteException;

/**
 * One call to the wiki server that returns a result.
 */
interface RemoteCall<T> {

	/**
	 * Same throws as RemoteAction, so both kinds of call can be handled the same way.
	 */
	T call() throws NotPermittedException, InvalidSessionException, AuthenticationFailedException, RemoteException, AdminException, java.rmi.RemoteException;
}
