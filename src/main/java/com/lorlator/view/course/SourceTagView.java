package com.lorlator.view.course;

import com.lorlator.util.MessageBundle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The outside source a catalog's courses are registered through, named by the catalog's source tag
 * (table source_tags): its type and flag for the enrollment, and the block telling the learner of it.
 */
public class SourceTagView {

	private final String tag;
	/**
	 * These stay empty strings when no row matches, so the getters never return null.
	 */
	private String typeValue = "";
	private String flagValue = "";
	private String url = "";

	public SourceTagView(Connection connection, String tag, String enrollmentId) {
		this.tag = tag;
		// Only the first row is read, so the ORDER BY decides between the enrollment's own row and
		// the shared row whose enrollment_id is NULL.
		String sql = "SELECT type_value, flag_value, url FROM source_tags WHERE tag = ? AND (enrollment_id = ? OR enrollment_id IS NULL)"
				+ " ORDER BY enrollment_id DESC";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, tag);
			ps.setString(2, enrollmentId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					typeValue = value(rs.getString(1));
					flagValue = value(rs.getString(2));
					url = value(rs.getString(3));
				}
			}
		} catch (SQLException e) {
			// Database failures surface unchecked, so building this view can throw
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	public String getTag() {
		return tag;
	}

	public String getTypeValue() {
		return typeValue;
	}

	public String getFlagValue() {
		return flagValue;
	}

	/** The block naming the source: registered already, or a link to register there. */
	public void render(String baseUrl, MessageBundle bundle, StringBuilder sb, boolean registered) {
		sb.append("<div class=\"sourceTag\">");
		if (registered) {
			sb.append(StringEscapeUtils.escapeHtml4(bundle.getString("sourceTag.registered")));
		} else {
			// An empty url, which includes the case of no matching row, sends the link to baseUrl.
			String target = url.isEmpty() ? baseUrl : url;
			sb.append("<a href=\"").append(StringEscapeUtils.escapeHtml4(target)).append("\">")
					.append(StringEscapeUtils.escapeHtml4(bundle.getString("sourceTag.register"))).append("</a>");
		}
		sb.append("</div>");
	}
}
