// Stands in for the wiki server's SOAP API (com.atlassian.confluence.rpc), which no registry serves:
// only what the wiki administration code calls.
package com.atlassian.confluence.rpc.soap;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.RemoteException;
import com.atlassian.confluence.rpc.soap.beans.RemoteSpace;
import com.atlassian.confluence.rpc.soap.beans.RemoteUser;

/**
 * The administration calls of the wiki server's SOAP API. Every call but login takes the
 * session token login returned.
 */
public interface ConfluenceSoapService {

	String login(String username, String password) throws AuthenticationFailedException, RemoteException, java.rmi.RemoteException;

	RemoteUser getUser(String token, String username) throws RemoteException, java.rmi.RemoteException;

	boolean hasUser(String token, String username) throws RemoteException, java.rmi.RemoteException;

	void addUser(String token, RemoteUser user, String password) throws RemoteException, java.rmi.RemoteException;

	boolean removeUser(String token, String username) throws RemoteException, java.rmi.RemoteException;

	boolean deactivateUser(String token, String username) throws RemoteException, java.rmi.RemoteException;

	boolean reactivateUser(String token, String username) throws RemoteException, java.rmi.RemoteException;

	String[] getActiveUsers(String token, boolean viewAll) throws RemoteException, java.rmi.RemoteException;

	String[] getUserGroups(String token, String username) throws RemoteException, java.rmi.RemoteException;

	boolean hasGroup(String token, String groupName) throws RemoteException, java.rmi.RemoteException;

	void addGroup(String token, String groupName) throws RemoteException, java.rmi.RemoteException;

	boolean removeGroup(String token, String groupName, String defaultGroupName) throws RemoteException, java.rmi.RemoteException;

	void addUserToGroup(String token, String username, String groupName) throws RemoteException, java.rmi.RemoteException;

	boolean removeUserFromGroup(String token, String username, String groupName) throws RemoteException, java.rmi.RemoteException;

	RemoteSpace addSpace(String token, RemoteSpace space) throws RemoteException, java.rmi.RemoteException;

	RemoteSpace getSpace(String token, String spaceKey) throws RemoteException, java.rmi.RemoteException;

	boolean removeSpace(String token, String spaceKey) throws RemoteException, java.rmi.RemoteException;

	boolean removePermissionFromSpace(String token, String permission, String spaceKey, String subject) throws RemoteException, java.rmi.RemoteException;
}
