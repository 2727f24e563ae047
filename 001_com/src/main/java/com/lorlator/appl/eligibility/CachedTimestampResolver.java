/*
 * Resolves course timestamps from a per-instance map of cached entries keyed by code, which is
 * filled in bulk on first demand for a key. lookupTimestamp loads the entries for a code using the
 * table's first transcript entry for that code, then reads the child entry stored under code2.
 * lookupTimestampFor loads using the transcript entry of the record that findRecord locates for
 * code2 in the term, and returns that entry's own timestamp. Each lookup calls loadEntries before
 * reading the map, because the map is replaced whenever the requested key is missing. The
 * superclass supplies findRecord, getContext and the database connection.
 */
package com.lorlator.appl.eligibility;

import com.google.common.collect.Maps;
import com.lorlator.appl.catalog.courses.CatalogCourseRef;
import com.lorlator.appl.enrollment.cache.CachedEntry;
import com.lorlator.appl.enrollment.cache.EntryLoader;
import com.lorlator.appl.progress.SessionContext;
import com.lorlator.appl.transcript.TranscriptEntry;
import com.lorlator.appl.transcript.TranscriptTable;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;

public class CachedTimestampResolver extends TimestampResolver {

	/**
	 * Reassigned as a whole to whatever EntryLoader.load returns, so after a load for a new key it
	 * holds only what that load produced.
	 */
	Map<String, CachedEntry> entries = Maps.newHashMap();
	/**
	 * Passed to EntryLoader. It is separate from the SessionContext held by the superclass.
	 */
	private ContextManager session;

	/**
	 * Set once in the static initializer. It is reported through ViewContext when
	 * lookupTimestampFor finds no entry while the guard is null.
	 */
	private static final String label;

	public CachedTimestampResolver(SessionContext context, ContextManager session, Connection connection) {
		super(connection, context);
		this.session = session;
	}

	public Timestamp lookupTimestamp(TranscriptTable table, Collection<CatalogCourseRef> collection
			, String term, String code, String code2) {
		// Returns null when the code has no entry, the entry has no children, or no child is
		// stored under code2.
		loadEntries(table, collection, code, table.getFirstEntry(code));
		CachedEntry result = entries.get(code);
		if (result != null) {
			if (result.getChildren() != null) {
				CachedEntry entry = result.getChildren().get(code2);
				if (entry != null) {
					return entry.getTimestamp();
				}
			}
		}
		return null;
	}

	/*
	 * Takes the transcript entry from the record matching the code instead of
	 * looking it up in the table.
	 */
	public Timestamp lookupTimestampFor(TranscriptTable table, Collection<CatalogCourseRef> refs, String term, String code2) {
		int[] guard = TimestampResolver.getGuard();
		loadEntries(table, refs, code2, findRecord(code2, term, getContext()).getTranscriptEntry());
		CachedEntry result = entries.get(code2);
		if (result != null) {
			return result.getTimestamp();
		}
		// A report is sent only while the guard is null. The result is null either way.
		if (guard == null) {
			ViewContext.report(label);
		}
		return null;
	}

	public void loadEntries(TranscriptTable table, Collection<CatalogCourseRef> refs, String term, TranscriptEntry transcriptEntry) {
		// Reloads only when the key is absent. Callers pass a course code into this parameter, so
		// the check is made against the code and not the term.
		if (!entries.containsKey(term)) {
			entries = EntryLoader.load(table, refs, getContext().getTerm(),
				transcriptEntry, getContext().getSession(), session, connection);
			// Fills in the freshly loaded map, using the context's term and session.
			EntryLoader.populate(session, null, table, getContext().getTerm(), entries, getContext().getSession());
		}
	}

	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int end = length;
		char[] buffer = chars;
		int seed = 232;
		boolean checkEnd;
		if (length <= 1) {
			checkEnd = false;
		} else {
			checkEnd = true;
		}
		while (true) {
			if (!checkEnd) {
				int key = seed;
				char[] target = buffer;
				int position = index;
				while (true) {
					char current = target[position];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 207;
							break;
						case 1:
							mask = 223;
							break;
						case 2:
							mask = 65;
							break;
						case 3:
							mask = 56;
							break;
						case 4:
							mask = 45;
							break;
						case 5:
							mask = 20;
							break;
						default:
							mask = 61;
							break;
					}
					target[position] = (char) (current ^ (key ^ mask));
					index++;
					if (seed != 0) {
						break;
					}
					key = seed;
					target = buffer;
					position = seed;
				}
				checkEnd = true;
				continue;
			}
			if (end <= index) {
				label = new String(buffer).intern();
				break;
			}
			checkEnd = false;
		}
	}
}
