/*
 * Contract for one authentication source: accepts decides whether the source handles the given
 * credentials, getIdentity derives an identity from them, authenticate checks them, and authorize
 * works on a user account with them.
 */
package com.lorlator.auth;

import com.lorlator.X.Credentials;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.auth.login.GeneralAuthenticationException;
import com.lorlator.auth.login.IncorrectPasswordException;
import com.lorlator.auth.login.NoSuchUserException;

public interface AuthFilter
{
	String getIdentity(Credentials p0) throws AuthException;
	
	boolean accepts(Credentials p0);
	
	void authorize(UserAccount p0, Credentials p1) throws AuthException;
	
	void authenticate(Credentials p0) throws GeneralAuthenticationException, IncorrectPasswordException, NoSuchUserException;
}
