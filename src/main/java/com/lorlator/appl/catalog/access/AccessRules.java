package com.lorlator.appl.catalog.access;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;

/**
 * Keys of an object as offered in one catalog (or one group): the object's id and the catalog's id
 * joined into one key, and split back.
 */
public final class AccessRules {

	/**
	 * splitKey cuts at the first ':', so the object id must not contain one; the catalog id may.
	 */
	private static final char SEPARATOR = ':';

	private AccessRules() {
	}

	/** The key of the object as offered in the given catalog, e.g. "C12:CAT3". */
	public static String buildKey(String objectId, String catalogId) {
		return objectId + SEPARATOR + catalogId;
	}

	/** The object id and the catalog id of a key; the catalog id is null for a key without one. */
	public static Pair<String, String> splitKey(String key) {
		int idx = key.indexOf(SEPARATOR);
		if (idx < 0) {
			return Pair.of(key, null);
		}
		// "C12:CAT3" gives ("C12", "CAT3").
		return Pair.of(key.substring(0, idx), key.substring(idx + 1));
	}

	/** Whether the user may view the course, or (given a session id) at least that session of it. */
	public static boolean canView(PermittedObjectPool pool, String courseId, String sessionId) {
		// The right on the whole course suffices; otherwise the session is checked under the key
		// "courseId:sessionId".
		return pool.canView(ObjectType.LEARNING_OBJECT, courseId)
				|| (sessionId != null && pool.canView(ObjectType.LO_SESSION, buildKey(courseId, sessionId)));
	}

	/** Whether the user may edit the course, or (given a session id) at least that session of it. */
	public static boolean canEdit(PermittedObjectPool pool, String courseId, String sessionId) {
		return pool.canEdit(ObjectType.LEARNING_OBJECT, courseId)
				|| (sessionId != null && pool.canEdit(ObjectType.LO_SESSION, buildKey(courseId, sessionId)));
	}
}
