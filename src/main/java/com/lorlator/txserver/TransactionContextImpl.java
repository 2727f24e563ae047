package com.lorlator.txserver;

import com.google.common.base.Optional;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.net.Content;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.transaction.AbstractTransactionContext;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The context of one request the transaction dispatch serves: the request and response, the
 * user's session and a connection of its own, opened on first use and committed or rolled back
 * when the request ends.
 */
final class TransactionContextImpl extends AbstractTransactionContext {

	/** The setting that lists the transactions only a system administrator may run. */
	static final String SYSTEM_ADMINISTRATOR_TRANSACTIONS = "systemAdministratorTransactions";

	/** The session of the user making the request (a guest session before sign-in). */
	final UserSession userSession;

	private final HttpServletResponse response;
	private Connection connection;
	private boolean responseWritten;
	private Optional<User> assignment;

	TransactionContextImpl(final HttpServletRequest request, final HttpServletResponse response,
			final ContextManager contextManager, final UserSession userSession) {
		super(request, isMobileRequest(request, contextManager), contextManager);
		this.response = response;
		this.userSession = userSession;
	}

	private static boolean isMobileRequest(final HttpServletRequest request, final ContextManager contextManager) {
		final String agent = request.getHeader("User-Agent");
		// Mobile only when mobile use is enabled and the User-Agent contains "Mobi"; a request
		// without that header is never mobile.
		return contextManager.isMobileEnabled() && agent != null && agent.contains("Mobi");
	}

	@Override
	public HttpServletResponse getResponse() {
		return response;
	}

	@Override
	public synchronized Connection getConnection() {
		// Opened on first use, so a request that never reads the database holds no connection.
		// synchronized, so two threads cannot each acquire one.
		if (connection == null) {
			connection = getContextManager().getConnectionProvider().acquire(this);
			try {
				// Auto-commit is off, so all work of the request is committed or undone together
				// in finish.
				connection.setAutoCommit(false);
			} catch (final SQLException e) {
				// The connection is given back and the field cleared, so the next call tries
				// afresh.
				getContextManager().getConnectionProvider().release(connection);
				connection = null;
				throw new IllegalStateException("The connection of the request could not be opened: " + e.getMessage(), e);
			}
		}
		return connection;
	}

	@Override
	public synchronized void rollback() throws SQLException {
		// Without a connection there is no work to undo. The connection stays open until finish
		// gives it back.
		if (connection != null) {
			connection.rollback();
		}
	}

	@Override
	public UserSession getUserSession() {
		return userSession;
	}

	/** The signed-in user, read once per request. */
	@Override
	public synchronized Optional<User> assignment() {
		// null means not read yet. Guests, and ids that User.load finds no user for, give absent,
		// and that answer is kept for the rest of the request.
		if (assignment == null) {
			final String userId = userSession == null ? null : userSession.getUserId();
			assignment = userId == null || userSession.isGuest() ? Optional.<User> absent()
					: Optional.fromNullable(User.load(getContextManager(), getConnection(), userId));
		}
		return assignment;
	}

	/**
	 * Whether only a system administrator may run the transaction, or the transaction it opens:
	 * those the setting "systemAdministratorTransactions" lists (codes separated by commas).
	 */
	boolean needSystemAdministrator(final String txCode, final String targetTxCode) {
		final String listed = getContextManager().getConfiguration().getProperty(SYSTEM_ADMINISTRATOR_TRANSACTIONS, "");
		// Blank entries from stray commas or an empty setting are skipped, and codes match without
		// regard to case. Example: " Foo, ,bar" matches "FOO" and "Bar".
		for (final String code : listed.split(",")) {
			final String trimmed = code.trim();
			if (!trimmed.isEmpty() && (trimmed.equalsIgnoreCase(txCode) || trimmed.equalsIgnoreCase(targetTxCode))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setResponse(final DefaultHttpResponse answer) {
		// The flag tells the execution command not to print the page buffer after this response.
		responseWritten = true;
		super.setResponse(answer);
	}

	@Override
	public void setContent(final Content content) {
		// The flag tells the execution command not to print the page buffer after this content.
		responseWritten = true;
		super.setContent(content);
	}

	/**
	 * Whether the transaction sent its answer itself (a response or content) instead of a page.
	 */
	boolean isResponseWritten() {
		return responseWritten;
	}

	/**
	 * Ends the request's work on its connection: committed or undone, and the connection given back.
	 */
	synchronized void finish(final boolean commit) {
		// No connection was opened, so there is nothing to end.
		if (connection == null) {
			return;
		}
		try {
			if (commit) {
				connection.commit();
			} else {
				connection.rollback();
			}
		} catch (final SQLException e) {
			// After a failed commit or rollback, one more rollback is tried. Its own failure is
			// dropped, so the first failure is the one thrown.
			try {
				connection.rollback();
			} catch (final SQLException ignored) {
				// the connection is given back below either way
			}
			throw new IllegalStateException("The work of the request could not be committed: " + e.getMessage(), e);
		} finally {
			// Given back and cleared in every case, so a later getConnection opens a new
			// connection.
			getContextManager().getConnectionProvider().release(connection);
			connection = null;
		}
	}
}
