package com.lorlator.appl.content;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.user.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

/**
 * A content item of a course: the resource it launches (table content_items). A resource course's launch settings
 * hold the id of its item as their path.
 */
public class ContentItem {

	public final Resource contentObject;
	private final String title;
	private String itemId;
	private boolean forceUpdate;

	/** A new item of the resource; the flags and texts after the title are the item's options, which no caller sets. */
	public ContentItem(final Resource contentObject, final String title, final boolean shared, final boolean tracked, final String description,
			final String keywords, final String note, final boolean locked, final String parentId) {
		this.contentObject = contentObject;
		this.title = title;
	}

	/** Whether the item is stored again even where it seems unchanged. */
	public void setForceUpdate(final boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getItemId() {
		return itemId;
	}

	/** Stores the item for the user and returns its new id. */
	public String create(final Connection connection, final User user, final SignatureContext signature) {
		// The id is set before the insert. Each call stores a new row, and after a failed insert
		// getItemId still returns an id with no row.
		itemId = UUID.randomUUID().toString();
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO content_items (item_id, title, href, run_time_environment, test_id, view_name, created_by) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, itemId);
			ps.setString(2, title);
			ps.setString(3, contentObject.getHref());
			// Stored by enum name so find can read it back with valueOf; a null environment stays
			// null.
			ps.setString(4, contentObject.getRunTimeEnvironment() == null ? null : contentObject.getRunTimeEnvironment().name());
			ps.setString(5, contentObject.getTestId());
			ps.setString(6, contentObject.getView());
			// Without a user, created_by is stored as null.
			ps.setString(7, user == null ? null : user.getId());
			ps.executeUpdate();
		} catch (SQLException e) {
			// SQL failures leave unchecked, with the SQLException as cause.
			throw new IllegalStateException(e);
		}
		return itemId;
	}

	/** The stored item of the id, or null. */
	public static ContentItem find(final Connection connection, final String itemId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT title, href, run_time_environment, test_id, view_name FROM content_items WHERE item_id = ?")) {
			ps.setString(1, itemId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// valueOf throws for a stored name that RunTimeEnvironment no longer has.
				final String environment = rs.getString(3);
				// The options come back as defaults, since the table keeps none of them.
				final ContentItem item = new ContentItem(new Resource(rs.getString(2), environment == null ? null : RunTimeEnvironment.valueOf(environment),
						rs.getString(4), rs.getString(5)), rs.getString(1), false, false, "", "", "", false, null);
				// Set directly, since the constructor takes no id.
				item.itemId = itemId;
				return item;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
