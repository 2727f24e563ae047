package com.lorlator.appl.manager;

import com.google.common.base.Predicate;
import com.lorlator.util.Pair;

import java.util.Map;

/**
 * Keeps the (bundle id, course id) pairs of the loader's history worth looking up: those with a bundle, each bundle
 * once; the pairs kept are recorded in the given map (bundle id to course id).
 */
public class TranscriptRowFilter implements Predicate<Pair<String, String>> {

	private final TrainingHistoryLoader loader;
	private final Map<String, String> pairs;

	public TranscriptRowFilter(TrainingHistoryLoader loader, Map<String, String> pairs) {
		this.loader = loader;
		this.pairs = pairs;
	}

	@Override
	public boolean apply(Pair<String, String> pair) {
		// A null pair, a pair without a bundle id, or a bundle already seen is dropped.
		if (pair == null || pair.getFirst() == null || pairs.containsKey(pair.getFirst())) {
			return false;
		}
		// This is a side effect: the first pair kept fixes the bundle's course id, and the same
		// pair given again returns false.
		pairs.put(pair.getFirst(), pair.getSecond());
		return true;
	}
}
