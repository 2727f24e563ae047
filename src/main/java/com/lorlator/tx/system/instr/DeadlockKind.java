package com.lorlator.tx.system.instr;

import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The two sections of the deadlock statistics page: failures that were no deadlock, and deadlocks.
 */
enum DeadlockKind {

	NON_DEADLOCK("Non-deadlock failures"),
	DEADLOCK("Deadlocks");

	private final String heading;

	DeadlockKind(final String heading) {
		this.heading = heading;
	}

	/** The section of that kind: its heading and a table of the statistics, one row an entry. */
	static String format(final DeadlockKind kind, final SortedMap<Long, String> stats) {
		final StringBuilder sb = new StringBuilder();
		// The heading is a fixed constant and is written unescaped.
		sb.append("<h2>").append(kind.heading).append("</h2>\n<table class=\"statistics\">\n");
		// Rows follow the map's key order; the key is a number, so only the value needs escaping.
		for (final Map.Entry<Long, String> entry : stats.entrySet()) {
			sb.append("<tr><td>").append(entry.getKey()).append("</td><td>")
					.append(StringEscapeUtils.escapeHtml4(entry.getValue())).append("</td></tr>\n");
		}
		return sb.append("</table>\n").toString();
	}
}
