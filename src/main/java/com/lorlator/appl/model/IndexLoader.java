package com.lorlator.appl.model;

import com.lorlator.appl.attributes.PoolIdLookup;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads, for each of several questions, the ids of the question pools it is filed in.
 */
public final class IndexLoader {

	private IndexLoader() {
	}

	/** The pool ids of each question, by question id; a question filed in no pool has none. */
	public static Map<String, Collection<Integer>> load(Connection connection, List<String> questionIds) {
		// Every id given gets an entry, an empty list when it is in no pool; a repeated id is
		// looked up again and replaces its entry.
		final Map<String, Collection<Integer>> pools = new HashMap<String, Collection<Integer>>();
		for (String questionId : questionIds) {
			final List<Integer> ids = new ArrayList<Integer>();
			for (int id : PoolIdLookup.lookupIds(connection, questionId)) {
				ids.add(id);
			}
			pools.put(questionId, ids);
		}
		return pools;
	}
}
