package com.lorlator.appl.catalog;

import com.lorlator.appl.permission.UserAccessChecker;
import com.lorlator.core.UserSession;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;

import java.sql.Connection;

/**
 * Who may manage the learning objects of the catalog and their sessions.
 */
public final class CatalogSecurity {

	private CatalogSecurity() {
	}

	/** The learning object sessions a user may see. */
	public static final class LoSessionReset {

		private LoSessionReset() {
		}

		/** Drops what the checker keeps of the user's sessions; it reads them afresh, so there is nothing kept. */
		public static void reset(final UserAccessChecker checker) {
		}
	}

	/** The learning objects a user may manage. */
	public static final class CatalogPermissionChecker {

		private CatalogPermissionChecker() {
		}

		/** Drops what the checker keeps of the user's learning objects; it reads them afresh, so there is nothing kept. */
		public static void reset(final UserAccessChecker checker) {
		}

		/**
		 * Whether the user may manage the learning object, or the learning object of the session
		 * ("loId:sessionId") given.
		 */
		public static boolean canManage(final UserSession session, final Connection connection, final String objectId) {
			// Only the learning object part of the key is checked; the session id plays no part in
			// the right.
			return session.getAccessChecker().canManage(connection, parseSessionId(objectId).first, ObjectType.LEARNING_OBJECT);
		}

		/** The learning object id and the session id of a session key "loId:sessionId"; a plain id is both. */
		public static Pair<String, String> parseSessionId(final String objectId) {
			// Splits at the first colon: "A:B:C" gives ("A", "B:C") and "A" gives ("A", "A").
			// objectId must not be null.
			final int colon = objectId.indexOf(':');
			return colon < 0 ? Pair.of(objectId, objectId) : Pair.of(objectId.substring(0, colon), objectId.substring(colon + 1));
		}
	}
}
