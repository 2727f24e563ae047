package com.lorlator.appl.language;

import com.lorlator.appl.MessageException;
import com.lorlator.appl.action.ActionSession;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.AssessmentContext;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The records whose language content is kept aside while they change, by id.
 */
public class BackupBundle {

	/**
	 * The LinkedHashMap keeps ids in the order they were first added; a later put for an id does
	 * not move it.
	 */
	private final Map<String, Object> records = new LinkedHashMap<>();

	public BackupBundle(Connection connection, AssessmentContext assessmentContext, PermittedObjectPool pool,
			AccessContext accessContext, ActionSession session) {
	}

	/** Keeps the given records by their ids. */
	public void index(Map<String, ?> byId) {
		// Values given here replace those already kept under the same ids, unlike backup.
		records.putAll(byId);
	}

	/** Keeps the records of the given ids aside, each under its id, where they are not kept yet. */
	public void backup(String[] ids) throws MessageException {
		for (String id : ids) {
			// An id already kept keeps its earlier value, so a repeated id changes nothing.
			records.putIfAbsent(id, id);
		}
	}
}
