/*
 * An LDAP exception type for authentication failures that also holds a process-wide int array,
 * read and replaced through static accessors with no synchronization.
 */
package com.lorlator.auth;

import netscape.ldap.LDAPException;

public class AuthException extends LDAPException
{
	private static final long	serialVersionUID	= 1L;
	private static int[] cache;

	public AuthException() {
	}

	public AuthException(final String message) {
		super(message);
	}

	public static void setCache(int[] cache) {
		AuthException.cache = cache;
	}

	public static int[] getCache() {
		return AuthException.cache;
	}

	static {
		if (getCache() != null) {
			setCache(new int[4]);
		}
	}
}
