/*
 * Holds one shared map from external link id to the ids of the users permitted that link, and
 * refresh rereads a link's permitted_object rows and swaps in its set.
 */
package com.lorlator.appl.link;

import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The external links of the application and the users permitted each, as read so far.
 */
public class ExternalLinkManager {

	public static final ExternalLinkManager SHARED = new ExternalLinkManager();

	private final Map<String, Set<String>> permittedUsers = new ConcurrentHashMap<String, Set<String>>();

	/** Reads again the users permitted the link. */
	public void refresh(final Connection connection, final String linkId) {
		// The set keeps users in the order the query returns them and keeps a repeated user id
		// once.
		final Set<String> users = new LinkedHashSet<String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT user_id FROM permitted_object WHERE object_type = ? AND object_id = ?")) {
			ps.setString(1, ObjectType.EXTERNAL_LINK.getCode());
			ps.setString(2, linkId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					users.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// The set is put only after all rows are read, so a failed read keeps the old set, and a
		// link with no rows gets an empty set.
		permittedUsers.put(linkId, users);
	}
}
