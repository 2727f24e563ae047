package com.lorlator.mekp.client;

import com.lorlator.mekp.common.messages.MekpResponseCode;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The client side of the synchronization with the host; owner of the result a requester reports
 * for each record it synchronized.
 */
public class MekpClientSyncManager {

	/**
	 * The outcome of synchronizing one record: its id, its kind and the host's response code.
	 */
	public static class MekpRecordSyncResult {

		private final String id;
		private final ObjectType type;
		private final MekpResponseCode responseCode;

		public MekpRecordSyncResult(String id, ObjectType type, MekpResponseCode responseCode) {
			this.id = id;
			this.type = type;
			this.responseCode = responseCode;
		}
	}

	/** When the user's client last synchronised; null when it never did. */
	public static Timestamp getLastSyncTime(Connection connection, String userId) {
		// At most one row is read; a user with no row counts as never synchronized.
		try (PreparedStatement ps = connection.prepareStatement("SELECT last_sync_time FROM mekp_sync_times WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getTimestamp(1) : null;
			}
		} catch (SQLException e) {
			// Failures surface unchecked here, while updateSyncTime lets SQLException through.
			throw new IllegalStateException(e);
		}
	}

	/** Records the time as the last sync of the users with these login names. */
	public static void updateSyncTime(Connection connection, long time, String[] userNames) throws SQLException {
		// The user_id is resolved from login_name, so an unknown login inserts nothing; a repeated
		// sync overwrites last_sync_time.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO mekp_sync_times (user_id, last_sync_time)"
				+ " SELECT user_id, ? FROM users WHERE login_name = ? ON DUPLICATE KEY UPDATE last_sync_time = VALUES(last_sync_time)")) {
			for (String userName : userNames) {
				// The same time is bound for every user, and one statement is reused across the
				// loop.
				ps.setTimestamp(1, new Timestamp(time));
				ps.setString(2, userName);
				ps.executeUpdate();
			}
		}
	}

	private final com.lorlator.core.ContextManager context;
	private final com.lorlator.core.UserSession session;
	private final java.util.Locale locale;
	private final com.lorlator.appl.course.CourseItemTree courseTree;

	/** A client sync for the user of the session, over the user's course tree. */
	public MekpClientSyncManager(com.lorlator.core.ContextManager context, com.lorlator.core.UserSession session, java.util.Locale locale,
			com.lorlator.appl.course.CourseItemTree courseTree) {
		this.context = context;
		this.session = session;
		this.locale = locale;
		this.courseTree = courseTree;
	}

	public com.lorlator.core.ContextManager getContext() {
		return context;
	}

	public com.lorlator.core.UserSession getSession() {
		return session;
	}

	public java.util.Locale getLocale() {
		return locale;
	}

	public com.lorlator.appl.course.CourseItemTree getCourseTree() {
		return courseTree;
	}

	/** One exchange with the host: the requester's request goes out, and the requester handles the host's answer. */
	public <E extends com.lorlator.mekp.common.messages.ResponseMessage, R extends com.lorlator.mekp.client.generator.RequestGenerator & com.lorlator.mekp.client.handler.ResponseHandler<E>> E synchronize(R requester) {
		// Runs on the calling thread: the requester builds the request, and the host's reply goes
		// back to that same requester, which returns E.
		return requester.handle(MekpHost.get().send(requester.createRequest()));
	}
}
