/*
 * Hands back the pair stored as a map entry's value and drops the entry's key, to turn entries
 * into their pairs.
 */
package com.lorlator.dao.competency;

import com.google.common.base.Function;
import com.lorlator.util.Pair;

import java.util.Map;

/**
 * The pair of a map entry.
 */
public class PairEntryFunction implements Function<Map.Entry<String, Pair<String, String>>, Pair<String, String>> {

	@Override
	public Pair<String, String> apply(Map.Entry<String, Pair<String, String>> entry) {
		return entry.getValue();
	}
}
