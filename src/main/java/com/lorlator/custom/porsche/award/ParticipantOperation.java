package com.lorlator.custom.porsche.award;

import com.lorlator.custom.porsche.tx.manager.PorscheZPTManageParticipantsContext;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The operations on the participants of the certification program (table zpt_participants): the
 * page that manages them, the list of them, and their removal.
 */
public enum ParticipantOperation {

	/** Shows the participants, each to be checked for removal. */
	LIST {
		@Override
		public void perform(PorscheZPTManageParticipantsContext context) throws SQLException {
			show(context.getContext(), true);
		}
	},

	/** Shows the participants. */
	FETCH_PARTICIPANTS {
		@Override
		public void perform(PorscheZPTManageParticipantsContext context) throws SQLException {
			show(context.getContext(), false);
		}
	},

	/** Takes the participants the request names out of the program, then shows those left. */
	REMOVE_PARTICIPANTS {
		@Override
		public void perform(PorscheZPTManageParticipantsContext context) throws SQLException {
			// One statement and one batch cover all the removals; the list is shown afterwards
			// whatever the batch affected.
			try (PreparedStatement ps = context.getContext().getConnection().prepareStatement("DELETE FROM zpt_participants WHERE user_id = ?")) {
				for (String userId : context.getUserIds()) {
					ps.setString(1, userId);
					ps.addBatch();
				}
				ps.executeBatch();
			}
			// Shown again in editable form, so the remaining participants can be removed in turn.
			show(context.getContext(), true);
		}
	};

	/**
	 * Each constant supplies its own action.
	 */
	public abstract void perform(PorscheZPTManageParticipantsContext context) throws SQLException;

	/** Shows id and name of each participant, by name; with a form to remove them where editable. */
	static void show(final TransactionContext context, final boolean editable) throws SQLException {
		// Rows are read into memory first, so the statement is closed before the page is rendered
		// later.
		final List<String[]> participants = new ArrayList<>();
		try (PreparedStatement ps = context.getConnection().prepareStatement("SELECT p.user_id, u.first_name, u.last_name FROM zpt_participants p "
				+ "JOIN users u ON u.user_id = p.user_id ORDER BY u.last_name, u.first_name, p.user_id")) {
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					participants.add(new String[] { rs.getString(1), rs.getString(2) + " " + rs.getString(3) });
				}
			}
		}
		context.setView(new BasePage() {
			@Override
			protected String getTitle(ViewContext viewContext) {
				return viewContext.getBundle().getString("zptParticipants");
			}

			@Override
			protected void formatBody(ViewContext viewContext) {
				final StringBuilder page = viewContext.getPageBuffer();
				// The form wraps the table only when editable, so the checkboxes and the submit
				// button always appear together.
				if (editable) {
					page.append("<form method=\"post\" action=\"").append(StringEscapeUtils.escapeHtml4(viewContext.getTransactionUrl("PorscheZPTRemoveParticipants")))
							.append("\">\n");
				}
				page.append("<table>\n");
				for (String[] participant : participants) {
					page.append("<tr><td>");
					if (editable) {
						// Each box carries the raw user id, escaped only for HTML.
						page.append("<input type=\"checkbox\" name=\"").append(PorscheZPTManageParticipantsContext.USER_PARAMETER).append("\" value=\"")
								.append(StringEscapeUtils.escapeHtml4(participant[0])).append("\">");
					}
					// Names come from the users table, so they are escaped before being written.
					page.append(StringEscapeUtils.escapeHtml4(participant[1])).append("</td></tr>\n");
				}
				page.append("</table>\n");
				if (editable) {
					page.append("<input type=\"submit\" value=\"").append(StringEscapeUtils.escapeHtml4(viewContext.getBundle().getString("remove")))
							.append("\">\n</form>\n");
				}
			}
		});
	}
}
