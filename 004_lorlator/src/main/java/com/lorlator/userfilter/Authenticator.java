package com.lorlator.userfilter;

import com.lorlator.X.Credentials;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.auth.login.GeneralAuthenticationException;
import com.lorlator.auth.login.IncorrectPasswordException;
import com.lorlator.auth.login.NoSuchUserException;

public interface Authenticator {

    /**
     * Authenticate the given credentials.
     * 
     * @param credentials
     * @throws NoSuchUserException
     * @throws IncorrectPasswordException
     * @throws GeneralAuthenticationException
     */
    public void authenticate(Credentials credentials) throws GeneralAuthenticationException, IncorrectPasswordException,
            NoSuchUserException;

    /**
     * Authenticate an existing user.
     * 
     * @param user
     * @param credentials
     * @throws LdapAuthException
     */
    public void authenticate(UserAccount user, Credentials credentials) throws LdapAuthException;

    /**
     * Resolve the user identity.
     * 
     * @param credentials
     * @return identity
     * @throws LdapAuthException
     */
    public String resolveName(Credentials credentials) throws LdapAuthException;

    /**
     * Does the authenticator accept the credentials.
     * 
     * @param credentials
     */
    public boolean accepts(Credentials credentials);
}
