/*
 * Returns, for each learning id, a pair of its active flag and completion status. The course cache
 * is used only when it holds every requested id; otherwise a single LearningDao query loads them
 * all, so the two sources are never mixed.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.status.CompletionStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.LearningDao;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Looks up the active flag and completion status of learning items, from the
 * course cache when it holds all of them, otherwise from the database.
 */
public class StatusLookup {

	public static Map<String, Pair<Boolean, CompletionStatus>> lookupStatuses(final Connection conn, final List<String> assetIds,
			final ContextManager appContext) {
		if (appContext.getCourseCache().containsAll(assetIds)) {
			return lookupStatusesByName(conn, assetIds, appContext);
		} else {
			return new LearningDao(conn).loadStatuses(assetIds);
		}
	}

	private static Map<String, Pair<Boolean, CompletionStatus>> lookupStatusesByName(final Connection conn,
			final List<String> assetIds, final ContextManager appContext) {
		// Keys ignore case, so in the cache path an id that differs from the stored one only in
		// letter case still finds its entry.
		Map<String, Pair<Boolean, CompletionStatus>> memory = new TreeMap<String, Pair<Boolean, CompletionStatus>>(String.CASE_INSENSITIVE_ORDER);

		for (String q : assetIds) {
			com.lorlator.appl.LearningItem crs = appContext.getCourseCache().load(conn, q);
			// The key is the learning id reported by the loaded item, not the requested string.
			memory.put(crs.getLearningId(), Pair.of(crs.isActive(), crs.getSettings().getCompletionStatus()));
		}

		return memory;
	}

	public static Pair<Boolean, CompletionStatus> lookupStatus(final Connection conn, final String assetId, final ContextManager appContext) {
		// Gives null when the returned map has no entry for the id.
		return lookupStatuses(conn, Collections.singletonList(assetId), appContext).get(assetId);
	}

}
