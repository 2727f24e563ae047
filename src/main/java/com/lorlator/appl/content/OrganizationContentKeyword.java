/*
 * Inserts one row linking an organization's content item to a keyword and its type, over the
 * caller's connection. The statement is closed on exit, and the caller keeps the connection and
 * any transaction.
 */
package com.lorlator.appl.content;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A keyword given to a content item of an organization (table organization_content_keywords).
 */
public final class OrganizationContentKeyword {

	private OrganizationContentKeyword() {
	}

	public static void addNewOrganizationContentKeyword(Connection connection, String organizationId, String contentId, String keywordId, String type) {
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO organization_content_keywords (organization_id, content_id, keyword_id, keyword_type) VALUES (?, ?, ?, ?)")) {
			ps.setString(1, organizationId);
			ps.setString(2, contentId);
			ps.setString(3, keywordId);
			ps.setString(4, type);
			ps.executeUpdate();
		} catch (SQLException e) {
			// The checked error becomes unchecked so callers need no throws clause, and the
			// message names the keyword.
			throw new IllegalStateException("The keyword " + keywordId + " can't be added: " + e.getMessage(), e);
		}
	}
}
