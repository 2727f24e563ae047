/*
 * Authenticates a user by binding to the directory. getIdentity derives the bind name from the
 * given user name through the inherited extractGroup, and authenticate binds under that name with
 * the password. authorize runs the same bind and turns any of its failures into AuthException.
 */
package com.lorlator.auth;

import com.lorlator.X.Credentials;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.auth.login.GeneralAuthenticationException;
import com.lorlator.auth.login.IncorrectPasswordException;
import com.lorlator.auth.login.NoSuchUserException;
import com.lorlator.userfilter.DirectoryBind;

/**
 * Filter that binds to the LDAP directory under the name its settings' pattern takes from the user
 * name given (the pattern's first group).
 */
public class ExtendedFilter extends BaseFilter
{
	public ExtendedFilter(final FilterSettings settings) {
		super(settings);
	}

	@Override
	public String getIdentity(final Credentials credentials) throws AuthException {
		return this.extractGroup(credentials.username);
	}

	@Override
	public void authenticate(final Credentials credentials) throws GeneralAuthenticationException, IncorrectPasswordException, NoSuchUserException {
		try {
			// Only an AuthException from deriving the name or binding is wrapped here; the other
			// declared exceptions pass out unchanged.
			DirectoryBind.bind(this.getIdentity(credentials), credentials.password);
		}
		catch (final AuthException e) {
			throw new GeneralAuthenticationException(e);
		}
	}

	@Override
	public void authorize(final UserAccount user, final Credentials credentials) throws AuthException {
		try {
			this.authenticate(credentials);
		}
		catch (final GeneralAuthenticationException | IncorrectPasswordException | NoSuchUserException e) {
			// The new AuthException carries only the toString text, which is the class name and
			// message.
			throw new AuthException(e.toString());
		}
	}
}
