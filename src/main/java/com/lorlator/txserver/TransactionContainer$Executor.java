package com.lorlator.txserver;

import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.servlet.ForbiddenException;
import com.lorlator.servlet.HttpException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.util.RequestUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Serves one request of a TransactionContainer: finds the user (the session's, else one signed in
 * by the identity provider, the interface's credentials or the logon credentials of the request),
 * turns away a guest where the transaction needs a user, and runs the transaction in a context of
 * its own, whose work is committed when it has run and undone when it fails.
 */
final class TransactionContainer$Executor {

	private final TransactionContainer container;
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final ContextManager context;

	TransactionContainer$Executor(final TransactionContainer container, final HttpServletRequest request,
			final HttpServletResponse response, final ContextManager context) {
		this.container = container;
		this.request = request;
		this.response = response;
		this.context = context;
	}

	void execute(final UserSession sessionUser)
			throws IOException, AuthenticationRequiredException, ForbiddenException, HttpException {
		UserSession user = sessionUser;
		// The reset drops the session before the user is looked for, so the user is found again
		// from the request alone.
		if (TransactionContainer.getResetSession(container)) {
			final HttpSession session = request.getSession(false);
			if (session != null) {
				session.invalidate();
			}
			user = null;
		}
		// A guest session also tries sign-in; a user signed in by the request replaces the guest.
		if (user == null || user.isGuest()) {
			final UserSession signedIn = signIn();
			if (signedIn != null) {
				user = signedIn;
			}
		}
		// This is decided before the guest session below is made, so a missing user counts as a
		// guest whatever that session reports.
		final boolean guest = user == null || user.isGuest();
		if (user == null) {
			user = new UserSession(null, new AccessRights("guest"), false, context.getTimeZone());
		}
		final TransactionContextImpl txContext = new TransactionContextImpl(request, response, context, user);
		if (guest && TransactionContainer.requiresAuthenticationOf(container)
				&& !TransactionContainer.isAnonymousAllowed(container)
				&& !TransactionContainer.checkAccessFor(container, context)) {
			// A request naming a session that no longer exists gets the session-expired page
			// instead of the demand to authenticate.
			if (request.getRequestedSessionId() != null && !request.isRequestedSessionIdValid()) {
				TransactionContainer.writeSessionExpiredPageFor(container, txContext);
				return;
			}
			throw new AuthenticationRequiredException();
		}
		// commit turns true only when the transaction returns. The administrator check or any
		// throw leaves it false, so finish undoes the work. finish runs on every path and gives
		// the connection back.
		boolean commit = false;
		try {
			if (container.needSystemAdmin(txContext)) {
				throw new ForbiddenException();
			}
			TransactionContainer.invokeContainer(container, txContext);
			commit = true;
		} finally {
			txContext.finish(commit);
		}
	}

	/**
	 * The session of a user signed in by the request itself, or null; the session notes where
	 * it was opened from.
	 */
	private UserSession signIn() throws AuthenticationRequiredException, HttpException {
		// The sources are tried in order: identity provider session, the interface's credentials,
		// then the logon check. The first that yields a user wins.
		UserSession user = TransactionContainer.loadUserFromKeycloakSession(context, request, this);
		if (user == null) {
			user = TransactionContainer.loadUserFromRequest(context, request, this);
		}
		if (user == null) {
			user = TransactionContainer.checkAccess(context, request, response, this);
		}
		// Origin and referer are set only on sessions opened here, not on the session passed in.
		if (user != null) {
			user.setOrigin(RequestUtil.getRequestOrigin(request));
			user.setReferer(RequestUtil.getReferer(request));
		}
		return user;
	}
}
