package com.lorlator.appl.confluence.admin;

import com.atlassian.confluence.rpc.AuthenticationFailedException;
import com.atlassian.confluence.rpc.RemoteException;
import com.atlassian.confluence.rpc.soap.ConfluenceSoapService;
import com.atlassian.confluence.rpc.soap.beans.RemoteUser;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Administers users, groups and spaces on the wiki server through its SOAP API, as the
 * configured administrator. The session token from the last login is kept until it expires.
 */
public class ConfluenceAdmin {

	private final ConfluenceSoapService client;
	private final String username;
	private final String password;
	private final int timeoutSeconds;
	private final Set<String> reservedNames;

	private String sessionToken;
	private long sessionExpiry;

	public ConfluenceAdmin(final ConfluenceSoapService client, final String username, final String password,
			final int timeoutSeconds, final Set<String> reservedNames) {
		this.client = client;
		this.username = username;
		this.password = password;
		this.timeoutSeconds = timeoutSeconds;
		// Copied, so later changes to the caller's set don't reach this admin; a null set means
		// nothing is reserved.
		this.reservedNames = reservedNames == null ? Collections.<String>emptySet() : new HashSet<String>(reservedNames);
	}

	static ConfluenceSoapService client(final ConfluenceAdmin admin) {
		return admin.client;
	}

	static String username(final ConfluenceAdmin admin) {
		return admin.username;
	}

	static String password(final ConfluenceAdmin admin) {
		return admin.password;
	}

	static int timeoutSeconds(final ConfluenceAdmin admin) {
		return admin.timeoutSeconds;
	}

	static String sessionToken(final ConfluenceAdmin admin) {
		return admin.sessionToken;
	}

	static void setSessionToken(final ConfluenceAdmin admin, final String token) {
		admin.sessionToken = token;
	}

	static long sessionExpiry(final ConfluenceAdmin admin) {
		return admin.sessionExpiry;
	}

	static void setSessionExpiry(final ConfluenceAdmin admin, final long expiry) {
		admin.sessionExpiry = expiry;
	}

	/**
	 * A valid session token: the current one, or a new one from a fresh login once it has expired.
	 */
	static String token(final ConfluenceAdmin admin) throws AuthenticationFailedException, RemoteException, java.rmi.RemoteException {
		// Logs in when there is no token yet or its time has passed. The expiry is counted on this
		// machine's clock, not the server's.
		if (admin.sessionToken == null || System.currentTimeMillis() >= admin.sessionExpiry) {
			// If the login throws, the old token and expiry stay, so the next call tries again.
			admin.sessionToken = admin.client.login(admin.username, admin.password);
			// 1000L keeps the product in long. An int product would overflow past about 2,147,483
			// seconds; 3600 seconds give 3,600,000 ms.
			admin.sessionExpiry = System.currentTimeMillis() + admin.timeoutSeconds * 1000L;
		}
		return admin.sessionToken;
	}

	/** Whether the name is kept back from use as a wiki user name. */
	static boolean isReserved(final ConfluenceAdmin admin, final String name) {
		for (final String reserved : admin.reservedNames) {
			// Case is ignored, so ADMIN matches a reserved admin; a null name matches nothing.
			if (reserved.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	static boolean userExists(final ConfluenceAdmin admin, final String name) throws RemoteException, java.rmi.RemoteException {
		// May log in first, where the token has expired.
		return admin.client.hasUser(token(admin), name);
	}

	/**
	 * The wiki user with that name; null where there is none.
	 */
	RemoteUser findUser(final String name) throws RemoteException, java.rmi.RemoteException {
		final String token = token(this);
		// The check comes first, so an unknown user gives null; one token serves both calls.
		return client.hasUser(token, name) ? client.getUser(token, name) : null;
	}
}
