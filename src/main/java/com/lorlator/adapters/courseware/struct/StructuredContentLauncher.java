package com.lorlator.adapters.courseware.struct;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Launches structured (SCORM/AICC packaged) content: a launch of an item registers the learner's
 * record of that item (table transcript_items), the record the content's run-time data is kept in.
 */
public class StructuredContentLauncher {

	private final String contentId;
	private final boolean tracked;
	private final boolean preview;
	private final boolean review;

	public StructuredContentLauncher(String contentId, String entryPoint, boolean tracked, boolean preview, boolean review) {
		this.contentId = contentId;
		this.tracked = tracked;
		this.preview = preview;
		this.review = review;
	}

	public String getContentId() {
		return contentId;
	}

	/** Registers the learner's record of the item, where the launch is tracked (not a preview or review). */
	public void launch(Connection connection, String userId, String itemId) {
		// Preview and review launches write nothing, even when tracked; only a tracked, normal
		// launch adds a record.
		if (!tracked || preview || review) {
			return;
		}
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO transcript_items (record_id, course_id, item_id, user_id, created_by) VALUES (?, ?, ?, ?, ?)")) {
			// Each launch gets a new random record id, so launching the same item twice adds two
			// rows.
			ps.setString(1, UUID.randomUUID().toString());
			ps.setString(2, contentId);
			ps.setString(3, itemId);
			ps.setString(4, userId);
			// The learner is recorded as the creator of his own record.
			ps.setString(5, userId);
			ps.executeUpdate();
		} catch (SQLException e) {
			// The SQL error is rethrown unchecked, naming the item.
			throw new IllegalStateException("The launch of " + itemId + " can't be registered: " + e.getMessage(), e);
		}
	}
}
