/*
 * Loads every transcript record for each user id in the params' columns, wraps each record as a
 * hit and returns one page of the hits. The connection is released in a finally block, even when
 * loading throws. Paging happens in memory, after all records are loaded.
 */
package com.lorlator.core.index.field2;

import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.transcript.SearchParams;
import com.lorlator.dao.transcript.EntryQuery;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the transcript records of the users a search names (its terms list), a page at a time.
 */
public class IndexSearcher2 {

	private final ContextManager context;

	public IndexSearcher2(ContextManager context) {
		this.context = context;
	}

	public Result search(SearchParams params) {
		List<IndexNode> nodes = new ArrayList<>();
		Connection connection = context.getConnection();
		try {
			EntryQuery query = new EntryQuery(context, connection);
			for (String userId : params.getColumns()) {
				for (TranscriptRecord record : query.loadIndex(userId).getAllRecords()) {
					nodes.add(new IndexNode(record));
				}
			}
		} finally {
			context.releaseConnection(connection);
		}
		// A negative start becomes 0, and a start past the end gives an empty page; a negative
		// limit also gives an empty page. Example: 10 hits, start 8, limit 5 gives indexes 8 to 9,
		// so two hits.
		int from = Math.min(Math.max(params.getStart(), 0), nodes.size());
		return new Result(nodes.subList(from, Math.min(nodes.size(), from + Math.max(params.getLimit(), 0))));
	}

	/** The hits of a search. */
	public static final class Result {

		private final List<IndexNode> results;

		Result(List<IndexNode> results) {
			this.results = results;
		}

		public List<IndexNode> results() {
			return results;
		}
	}
}
