package com.lorlator.userfilter;

import com.lorlator.auth.login.GeneralAuthenticationException;
import com.lorlator.auth.login.IncorrectPasswordException;
import com.lorlator.auth.login.NoSuchUserException;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * Checks a user's name and password against the LDAP directory by binding to it as that user
 * (JNDI). The directory's address and context factory come from the JNDI environment
 * (java.naming.provider.url in the system properties or jndi.properties); the LDAP factory of the
 * JDK is taken where none is set.
 */
public final class DirectoryBind {

	private static final String LDAP_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

	private DirectoryBind() {
	}

	/**
	 * Binds as the principal with the password. A blank password is refused: the directory would
	 * take it as an anonymous bind.
	 */
	public static void bind(String principal, String password)
			throws GeneralAuthenticationException, IncorrectPasswordException, NoSuchUserException {
		// Checked before the password, so a missing name is reported as an unknown user even when
		// the password is missing too.
		if (principal == null || principal.isEmpty())
			throw new NoSuchUserException();
		if (password == null || password.isEmpty())
			throw new IncorrectPasswordException();
		final Hashtable<String, String> env = new Hashtable<>();
		// A factory set as a system property is left to JNDI. The JDK's LDAP factory is named here
		// only when none is set.
		if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null)
			env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_FACTORY);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, principal);
		env.put(Context.SECURITY_CREDENTIALS, password);
		// AuthenticationException and NameNotFoundException are NamingExceptions, so they must be
		// caught before it or the general case swallows them.
		try {
			// Opening the context performs the bind. Success is all that is wanted, so the context
			// is closed at once.
			new InitialDirContext(env).close();
		} catch (AuthenticationException e) {
			throw new IncorrectPasswordException();
		} catch (NameNotFoundException e) {
			throw new NoSuchUserException();
		} catch (NamingException e) {
			throw new GeneralAuthenticationException(e);
		}
	}
}
