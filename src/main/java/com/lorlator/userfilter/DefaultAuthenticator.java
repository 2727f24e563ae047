/*
 * Checks credentials with a simple LDAP bind that uses the name exactly as entered and the
 * password. The overload that takes a user account ignores the account and reports every login
 * failure as an LdapAuthException.
 */
package com.lorlator.userfilter;

import com.lorlator.X.Credentials;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.auth.login.GeneralAuthenticationException;
import com.lorlator.auth.login.IncorrectPasswordException;
import com.lorlator.auth.login.NoSuchUserException;

/**
 * Authenticator that binds to the LDAP directory under the name given, as it is.
 */
public class DefaultAuthenticator extends AbstractPatternAuthenticator {

    public DefaultAuthenticator(AuthConfig config) {
        super(config);
    }

    @Override
    public String resolveName(Credentials credentials) throws LdapAuthException {
        return credentials.name;
    }

    @Override
    public void authenticate(Credentials credentials) throws GeneralAuthenticationException, IncorrectPasswordException,
            NoSuchUserException {
        try {
            // DirectoryBind turns a null or empty name into NoSuchUserException and an empty
            // password into IncorrectPasswordException before any directory call.
            DirectoryBind.bind(resolveName(credentials), credentials.password);
        } catch (LdapAuthException e) {
            throw new GeneralAuthenticationException(e);
        }
    }

    @Override
    public void authenticate(UserAccount user, Credentials credentials) throws LdapAuthException {
        try {
            authenticate(credentials);
        } catch (GeneralAuthenticationException | IncorrectPasswordException | NoSuchUserException e) {
            // The new exception keeps only the toString text, that is the type and message, of the
            // login exception.
            throw new LdapAuthException(e.toString());
        }
    }
}
