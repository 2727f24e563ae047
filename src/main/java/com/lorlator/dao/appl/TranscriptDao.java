/*
 * Reads one user's catalog item tags in a single query and groups them by item id. The SQL sorts
 * by item id then tag, and LinkedListMultimap keeps insertion order, so keys come in item-id order
 * and each item's entries come in tag order. A user without tags gets an empty multimap.
 */
package com.lorlator.dao.appl;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.appl.transcript.tag.TranscriptEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the tags users put on catalog items (table catalog_item_tags).
 */
public class TranscriptDao {

	private final Connection connection;

	public TranscriptDao(Connection connection) {
		this.connection = connection;
	}

	/** The user's tags, by item id, in order of tag. */
	public Multimap<String, TranscriptEntry> loadTags(String userKey) {
		Multimap<String, TranscriptEntry> tags = LinkedListMultimap.create();
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT item_id, tag FROM catalog_item_tags WHERE user_id = ? ORDER BY item_id, tag")) {
			statement.setString(1, userKey);
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					tags.put(rows.getString(1), new TranscriptEntry(userKey, rows.getString(1), rows.getString(2)));
				}
			}
		} catch (SQLException e) {
			// The user key goes into the message so that the failing read can be told apart from
			// others.
			throw new IllegalStateException("The tags of " + userKey + " can't be read: " + e.getMessage(), e);
		}
		return tags;
	}
}
