package com.lorlator.appl.transcript;

import java.util.LinkedHashMap;

/**
 * The resolved record of each course, by course code name, in the order the courses were
 * resolved (TranscriptResolver2.collectInto puts into it).
 */
public class ResultCollector extends LinkedHashMap<String, EvaluatedRecord> {
	/**
	 * Putting a code name again replaces its record but keeps its first position.
	 */
	private static final long serialVersionUID = 1L;
}
