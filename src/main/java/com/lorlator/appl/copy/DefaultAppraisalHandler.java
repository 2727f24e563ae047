/*
 * Shows one appraisal as an HTML table page, loaded from the appraisals table by user id and
 * appraisal id. execute resolves the key from the request and then builds the view. resolveKey
 * also keeps the transaction, whose connection loadAppraisal uses later, so loadAppraisal returns
 * null until resolveKey has run on this instance. With createNew, loading is skipped and the page
 * shows a blank appraisal for the key's user.
 */
package com.lorlator.appl.copy;

import com.lorlator.jsp.beans.AppraisalBean;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The appraisals of the standard form, kept in table appraisals: the request names the user
 * (parameter userId, else the user of the session) and the appraisal (parameter appraisalId).
 * Appraisals are loaded on the connection of the transaction whose request named them.
 */
public class DefaultAppraisalHandler extends AppraisalHandler {

	/**
	 * Each resolveKey call sets this and later loads on this instance share it. A later call
	 * replaces it.
	 */
	private TransactionContext transaction;

	@Override
	public void execute(TransactionContext transaction) {
		transaction.setView(buildView(resolveKey(transaction), false, 0));
	}

	@Override
	public RecordKey resolveKey(TransactionContext transaction) {
		this.transaction = transaction;
		HttpServletRequest request = transaction.getRequest();
		// A transaction with no request yields no appraisal id, and therefore a null key.
		String userId = request == null ? null : request.getParameter("userId");
		String appraisalId = request == null ? null : request.getParameter("appraisalId");
		if (userId == null || userId.isEmpty()) {
			// An absent or empty userId parameter falls back to the session's user. For example, a
			// request with only appraisalId=7 names appraisal 7 of the session user.
			userId = transaction.getUserSession().getUserId();
		}
		// Without an appraisalId there is no key, so loadAppraisal returns null and the page
		// renders no table.
		return appraisalId == null ? null : new AppraisalKey(userId, appraisalId);
	}

	/** A page showing the appraisal; with createNew, a new one of the key's user. */
	@Override
	public BasePage buildView(RecordKey key, boolean createNew, int perspective) {
		final AppraisalBean bean;
		if (createNew) {
			bean = new AppraisalBean();
			// The new bean carries only the user id, which is the key's category. Its other fields
			// keep their defaults.
			bean.setUserId(key == null ? null : key.getCategory());
		} else {
			bean = loadAppraisal(key);
		}
		return new BasePage() {

			@Override
			protected void formatBody(ViewContext context) {
				StringBuilder page = context.getPageBuffer();
				// When no appraisal is found, the page body stays empty.
				if (bean == null) {
					return;
				}
				page.append("<table class=\"appraisal\">\n");
				row(page, "userId", bean.getUserId());
				row(page, "effectiveYear", bean.getEffectiveYear());
				row(page, "rating", String.valueOf(bean.getRating()));
				row(page, "appraisalStatus", String.valueOf(bean.getAppraisalStatus()));
				row(page, "reviewer", bean.getReviewer());
				row(page, "otherAchievements", bean.getOtherAchievements());
				page.append("</table>\n");
			}

			private void row(StringBuilder page, String name, String value) {
				// Values are HTML-escaped and a null value shows as an empty cell. The labels are
				// fixed strings and are appended as they are.
				page.append("<tr><th>").append(name).append("</th><td>")
						.append(StringEscapeUtils.escapeHtml4(value == null ? "" : value)).append("</td></tr>\n");
			}
		};
	}

	/** The appraisal of the key, or null where there is none. */
	@Override
	public AppraisalBean loadAppraisal(RecordKey key) {
		if (key == null || transaction == null) {
			return null;
		}
		Connection connection = transaction.getConnection();
		try (PreparedStatement statement = connection.prepareStatement("SELECT user_id, effective_year, rating, status, "
				+ "reviewer, other_achievements, date_entered, last_updated FROM appraisals WHERE user_id = ? AND appraisal_id = ?")) {
			// The key's category is the user id and its name is the appraisal id, as AppraisalKey
			// below maps them.
			statement.setString(1, key.getCategory());
			statement.setString(2, key.getName());
			try (ResultSet rs = statement.executeQuery()) {
				// Only the first matching row is read.
				if (!rs.next()) {
					return null;
				}
				AppraisalBean bean = new AppraisalBean();
				bean.setUserId(rs.getString(1));
				bean.setEffectiveYear(rs.getString(2));
				bean.setRating(rs.getInt(3));
				bean.setAppraisalStatus(rs.getInt(4));
				bean.setReviewer(rs.getString(5));
				bean.setOtherAchievements(rs.getString(6));
				bean.setDateEntered(rs.getTimestamp(7));
				bean.setLastUpdated(rs.getTimestamp(8));
				// Marks the bean as filled from a stored row.
				bean.setValid(true);
				return bean;
			}
		} catch (SQLException e) {
			// SQL errors become unchecked and no partial bean is returned.
			throw new IllegalStateException(e);
		}
	}

	/** The key of an appraisal: the user's id and the appraisal's id. */
	static final class AppraisalKey extends RecordKey {

		private static final long serialVersionUID = 1L;

		private final String userId;
		private final String appraisalId;

		AppraisalKey(String userId, String appraisalId) {
			this.userId = userId;
			this.appraisalId = appraisalId;
		}

		@Override
		public String getCategory() {
			return userId;
		}

		@Override
		public String getName() {
			return appraisalId;
		}
	}
}
