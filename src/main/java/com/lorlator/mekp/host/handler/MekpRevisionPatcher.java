package com.lorlator.mekp.host.handler;

import com.lorlator.appl.course.CourseRevision;
import com.lorlator.core.ContextManager;
import com.lorlator.hierarchy.ConnectionProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Makes a course revision the host sends fit for a MEKP client: the course it belongs to is named
 * by the id the client knows it by, where the course has one.
 */
public class MekpRevisionPatcher {

	/**
	 * Where the course's id has no row in mekp_sync_id_mappings, the revision keeps its host
	 * course id. Where it has several, the first row returned is used.
	 */
	public void patch(CourseRevision revision) throws SQLException {
		ConnectionProvider provider = ContextManager.getInstance().getConnectionProvider();
		// The connection is taken from the provider and must go back to it. The finally below
		// returns it even when the query throws.
		Connection connection = provider.acquire(this);
		try (PreparedStatement ps = connection.prepareStatement("SELECT mekp_id FROM mekp_sync_id_mappings WHERE host_id = ?")) {
			ps.setString(1, revision.getCourseId());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					revision.setCourseId(rs.getString(1));
				}
			}
		} finally {
			provider.release(connection);
		}
	}
}
