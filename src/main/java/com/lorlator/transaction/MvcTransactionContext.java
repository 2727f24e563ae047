package com.lorlator.transaction;

import com.google.common.base.Optional;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The transaction context of one request to the REST controllers. Its connection is the one the
 * transactional service call in progress runs on (set by ConnectionPrepareInterceptor, committed
 * or rolled back by Spring's transaction manager); outside such a call there is none.
 */
@Component
@Scope(value = WebApplicationContext.SCOPE_REQUEST, proxyMode = ScopedProxyMode.TARGET_CLASS)
public class MvcTransactionContext extends AbstractTransactionContext {

	/**
	 * Null outside a transactional service call; isConnectionAvailable and the methods below test
	 * for that rather than assume a connection.
	 */
	private Connection connection;
	private ESignatureHelper eSignature;
	private UserSession userSession;
	/**
	 * Null means not read yet; absent means read and no user. Once read, the result holds for the
	 * rest of the request, even if the session changes.
	 */
	private Optional<User> assignment;

	@Autowired
	public MvcTransactionContext(final HttpServletRequest request, final ContextManager contextManager) {
		// A static helper, because no instance method may run before the super constructor call.
		super(request, isMobileRequest(request, contextManager), contextManager);
	}

	private static boolean isMobileRequest(final HttpServletRequest request, final ContextManager contextManager) {
		final String agent = request.getHeader("User-Agent");
		// Counts as mobile only when the application enables it and the User-Agent contains
		// "Mobi". A request without that header counts as not mobile.
		return contextManager.isMobileEnabled() && agent != null && agent.contains("Mobi");
	}

	@Override
	public HttpServletResponse getResponse() {
		// Read from the thread's request attributes, because this bean is a request-scoped proxy.
		// Spring throws IllegalStateException when no request is bound to the thread.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
	}

	public boolean isConnectionAvailable() {
		return connection != null;
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	public void setConnection(final Connection connection) {
		this.connection = connection;
	}

	@Override
	public void rollback() throws SQLException {
		// Without a connection there is nothing to undo, so this does nothing.
		if (connection != null) {
			connection.rollback();
		}
	}

	/** The signature of the user, set while a transactional service call runs. */
	public ESignatureHelper getESignature() {
		return eSignature;
	}

	public void setESignature(final ESignatureHelper eSignature) {
		this.eSignature = eSignature;
	}

	/** The session of the user making the request; a guest session where there is none. */
	@Override
	public UserSession getUserSession() {
		// Kept for the request. The guest session is kept too, so later calls get the same object.
		if (userSession == null) {
			userSession = getContextManager().getUserSession(getRequest());
			if (userSession == null) {
				userSession = new UserSession(null, new AccessRights("guest"), false, getContextManager().getTimeZone());
			}
		}
		return userSession;
	}

	/** The signed-in user, read once per request. */
	@Override
	public Optional<User> assignment() {
		if (assignment == null) {
			final UserSession session = getUserSession();
			// A guest, or a session without a user id, gives absent without touching the database.
			if (session.getUserId() == null || session.isGuest()) {
				assignment = Optional.<User> absent();
			} else if (connection != null) {
				assignment = Optional.fromNullable(User.load(getContextManager(), connection, session.getUserId()));
			} else {
				// A borrowed connection, released in finally. If load throws, assignment stays
				// null and the next call tries again.
				final Connection con = getContextManager().getConnection();
				try {
					assignment = Optional.fromNullable(User.load(getContextManager(), con, session.getUserId()));
				} finally {
					getContextManager().releaseConnection(con);
				}
			}
		}
		return assignment;
	}
}
