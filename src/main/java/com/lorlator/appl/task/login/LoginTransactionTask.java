package com.lorlator.appl.task.login;

import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.security.PasswordHasher;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The login job of one request: shows the login form, or checks the user name and password the
 * form sent against the user's stored password, opens the user's session and sends the browser
 * to the start page.
 */
public class LoginTransactionTask {

	/** The request parameter that holds the user's login name. */
	public static final String USER_PARAMETER = "username";
	/** The request parameter that holds the password. */
	public static final String PASSWORD_PARAMETER = "password";

	/**
	 * The handler keeps no state, so every task shares one instance.
	 */
	private static final Handler HANDLER = new Handler();

	private final TransactionContext context;

	public LoginTransactionTask(TransactionContext context) {
		this.context = context;
	}

	public TransactionContext getContext() {
		return context;
	}

	public Handler getHandler() {
		return HANDLER;
	}

	/**
	 * Carries out a login task.
	 */
	public static class Handler {

		public void handle(LoginTransactionTask task) {
			TransactionContext context = task.getContext();
			// A missing parameter reads as empty; surrounding spaces are dropped before the name
			// is looked up.
			String login = context.getStringParameter(USER_PARAMETER, "").trim();
			// A GET, or a POST with a blank name, shows the form with no error note and does no
			// lookup.
			if (!context.isPost() || login.isEmpty()) {
				context.setView(new LoginForm(login, false));
				return;
			}
			// The password is used exactly as sent, not trimmed.
			User user = authenticate(context, login, context.getStringParameter(PASSWORD_PARAMETER, ""));
			// An unknown name, an inactive user and a wrong password all give the same form with
			// its note.
			if (user == null) {
				context.setView(new LoginForm(login, true));
				return;
			}
			ContextManager manager = context.getContextManager();
			UserAssignment assignment = UserAssignment.load(manager, context.getConnection(), user.getUserId());
			// The session is opened only after the check passes; getSession(true) makes an HTTP
			// session when the request has none.
			manager.getSessionManager().createSession(manager, assignment, context.getRequest().getSession(true));
			// Redirecting sends the browser off the POST's response, so a reload does not resend
			// the form.
			context.setRedirectUrl(context.siteRootRelativeUrl().toString());
		}

		/**
		 * The active user with the login name whose stored password matches the one given, or null.
		 */
		private static User authenticate(TransactionContext context, String login, String password) {
			Connection connection = context.getConnection();
			User user = User.loadByLogin(context.getContextManager(), connection, login);
			// The null check comes first: isActive and the password check need a loaded user.
			if (user == null || !user.isActive() || !PasswordHasher.matches(password, user.getPassword())) {
				return null;
			}
			return user;
		}
	}

	/**
	 * The login form, with a note when the user name or password given did not match.
	 */
	static class LoginForm extends BasePage {

		private final String login;
		private final boolean failed;

		LoginForm(String login, boolean failed) {
			this.login = login;
			this.failed = failed;
		}

		@Override
		protected String getTitle(ViewContext context) {
			return context.getBundle().getString("login");
		}

		@Override
		protected void formatBody(ViewContext context) {
			StringBuilder page = context.getPageBuffer();
			// The note comes from the bundle and names neither field.
			if (failed) {
				page.append("<p class=\"error\">")
						.append(context.getBundle().getEscapedString("login.failed")).append("</p>\n");
			}
			// The login is echoed HTML-escaped into the value attribute; the password field is
			// never refilled.
			page.append("<form method=\"post\" action=\"\">\n")
					.append("<p><label>").append(context.getBundle().getEscapedString(USER_PARAMETER))
					.append(" <input type=\"text\" name=\"").append(USER_PARAMETER).append("\" value=\"")
					.append(StringEscapeUtils.escapeHtml4(login)).append("\"></label></p>\n")
					.append("<p><label>").append(context.getBundle().getEscapedString(PASSWORD_PARAMETER))
					.append(" <input type=\"password\" name=\"").append(PASSWORD_PARAMETER).append("\"></label></p>\n")
					.append("<p><input type=\"submit\" value=\"")
					.append(context.getBundle().getEscapedString("login")).append("\"></p>\n")
					.append("</form>\n");
		}
	}
}
