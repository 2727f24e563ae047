package com.lorlator.appl.content;

import com.lorlator.db.Named;
import com.lorlator.navigation.sequencing.SequencingControl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * A node (activity) of a content organization: its title, the content item it launches (leaves
 * only), its child nodes and its sequencing controls.
 */
public class ContentOrganizationNode implements Navigable, Serializable {

	private static final long serialVersionUID = 1L;

	private final String nodeId;
	private final String title;
	private final String itemId;
	private final ContentOrganizationNodes childNodes;
	private final SequencingControl sequencing;

	public ContentOrganizationNode(String nodeId, String title, String itemId, ContentOrganizationNodes childNodes, SequencingControl sequencing) {
		this.nodeId = nodeId;
		this.title = title;
		this.itemId = itemId;
		this.childNodes = childNodes;
		this.sequencing = sequencing;
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}

	public String getTitle() {
		return title;
	}

	public String getItemId() {
		return itemId;
	}

	@Override
	public ContentOrganizationNodes getChildNodes() {
		return childNodes;
	}

	@Override
	public SequencingControl getSequencing() {
		return sequencing;
	}

	@Override
	public boolean isLeaf() {
		// childNodes must not be null; a node whose id list is empty is a leaf.
		return childNodes.getNodeIdList().isEmpty();
	}

	/**
	 * Opens the learner's session of this node's content item (table content_sessions), created by
	 * the actor at the given time (now where none is given); the id of the session.
	 */
	public String createContentSession(Connection connection, Named actor, String userId, String userName, Timestamp startTime) {
		// A random id, so each call opens a new session, even for the same user and node.
		String sessionId = UUID.randomUUID().toString();
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO content_sessions (session_id, node_id, item_id, user_id, user_name, created_by, start_time) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, sessionId);
			ps.setString(2, nodeId);
			// Stored as given; a node that launches no item stores null.
			ps.setString(3, itemId);
			ps.setString(4, userId);
			ps.setString(5, userName);
			// Without an actor, created_by is stored as null.
			ps.setString(6, actor == null ? null : actor.getName());
			// Where no time is given, this machine's clock sets the start.
			ps.setTimestamp(7, startTime == null ? new Timestamp(System.currentTimeMillis()) : startTime);
			ps.executeUpdate();
		} catch (SQLException e) {
			// The message names the user, and the SQLException is kept as cause.
			throw new IllegalStateException("The content session of " + userId + " can't be opened: " + e.getMessage(), e);
		}
		return sessionId;
	}
}
