package com.lorlator.custom.porsche.tx.manager;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * One request of the user account approval: the user accounts that wait for approval (made by
 * an administrator or by self-registration) are listed; a posted decision on one of them opens
 * the account (approve) or closes it, and is noted in the account audit.
 */
public class UserAccountApprovalContext {

	/** The request parameter that names the account decided on. */
	public static final String USER_PARAMETER = "userId";
	/** The request parameter that tells whether the account is approved. */
	public static final String APPROVE_PARAMETER = "approve";

	/**
	 * Handler keeps no fields, so every request uses this one instance.
	 */
	private static final Handler HANDLER = new Handler();

	private final TransactionContext context;

	public UserAccountApprovalContext(TransactionContext context) {
		this.context = context;
	}

	public TransactionContext getContext() {
		return context;
	}

	public Handler getHandler() {
		return HANDLER;
	}

	/**
	 * Carries out the decision a request posts and shows the accounts still waiting.
	 */
	public static class Handler {

		public void handle(UserAccountApprovalContext approval) throws SQLException {
			TransactionContext context = approval.getContext();
			Connection connection = context.getConnection();
			// With the empty default, a request naming no account only lists the waiting accounts.
			String userId = context.getStringParameter(USER_PARAMETER, "");
			// Only a POST changes an account; any other request just shows the list.
			if (context.isPost() && !userId.isEmpty()) {
				// Approval sets ACTIVE; any other decision sets ACCOUNT_CLOSED.
				UserStatus decided = context.getBooleanParameter(APPROVE_PARAMETER) ? UserStatus.ACTIVE : UserStatus.ACCOUNT_CLOSED;
				// The status guard touches only accounts still waiting. A repeated or stale post
				// on an account already decided changes nothing and writes no audit row.
				try (PreparedStatement update = connection.prepareStatement("UPDATE users SET status = ? WHERE user_id = ? AND status IN (?, ?)")) {
					update.setInt(1, decided.getCode());
					update.setString(2, userId);
					update.setInt(3, UserStatus.IN_APPROVAL.getCode());
					update.setInt(4, UserStatus.SELF_REGISTRATION_USER_PEND_FOR_APPROVAL.getCode());
					if (update.executeUpdate() > 0) {
						try (PreparedStatement audit = connection.prepareStatement(
								"INSERT INTO user_account_audit (user_id, changed_at) VALUES (?, CURRENT_TIMESTAMP)")) {
							audit.setString(1, userId);
							audit.executeUpdate();
						}
					}
				}
			}
			// Read after the update, so the account just decided no longer shows.
			List<String[]> waiting = new ArrayList<>();
			try (PreparedStatement select = connection.prepareStatement("SELECT user_id, login_name, first_name, last_name FROM users"
					+ " WHERE status IN (?, ?) ORDER BY last_name, first_name, user_id")) {
				select.setInt(1, UserStatus.IN_APPROVAL.getCode());
				select.setInt(2, UserStatus.SELF_REGISTRATION_USER_PEND_FOR_APPROVAL.getCode());
				try (ResultSet rows = select.executeQuery()) {
					while (rows.next()) {
						waiting.add(new String[] { rows.getString(1), rows.getString(2), rows.getString(3), rows.getString(4) });
					}
				}
			}
			context.setView(new WaitingAccountsPage(waiting));
		}
	}

	/**
	 * The accounts waiting for approval, each with a form to approve or reject it.
	 */
	static class WaitingAccountsPage extends BasePage {

		private final List<String[]> accounts;

		WaitingAccountsPage(List<String[]> accounts) {
			this.accounts = accounts;
		}

		@Override
		protected void formatBody(ViewContext context) {
			StringBuilder page = context.getPageBuffer();
			page.append("<table class=\"accountApproval\">\n");
			for (String[] account : accounts) {
				// Escaped because it goes into the value attribute of the hidden field below.
				String userId = StringEscapeUtils.escapeHtml4(account[0]);
				page.append("<tr><td>").append(StringEscapeUtils.escapeHtml4(account[1])).append("</td><td>")
						.append(StringEscapeUtils.escapeHtml4(account[2] == null ? "" : account[2])).append(' ')
						.append(StringEscapeUtils.escapeHtml4(account[3] == null ? "" : account[3])).append("</td><td>")
						.append("<form method=\"post\" action=\"\"><input type=\"hidden\" name=\"").append(USER_PARAMETER)
						.append("\" value=\"").append(userId).append("\">")
						.append("<button name=\"").append(APPROVE_PARAMETER).append("\" value=\"true\">")
						.append(context.getBundle().getEscapedString("approve")).append("</button>")
						.append("<button name=\"").append(APPROVE_PARAMETER).append("\" value=\"false\">")
						.append(context.getBundle().getEscapedString("reject")).append("</button></form></td></tr>\n");
			}
			page.append("</table>\n");
		}
	}
}
