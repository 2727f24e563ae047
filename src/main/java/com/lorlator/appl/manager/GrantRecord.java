package com.lorlator.appl.manager;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.util.Pair;

import java.util.Map;

/**
 * Turns a training-history entry into the pair its language bundle is looked up by: (bundle id, id of the course
 * whose history holds it); null for an entry of none of the histories.
 */
public class GrantRecord implements Function<HistoryDescriptor, Pair<String, String>> {

	private final EntryTransform transform;
	private final Map<String, UserTrainingHistoryDescriptorData> histories;

	public GrantRecord(EntryTransform transform, Map<String, UserTrainingHistoryDescriptorData> histories) {
		this.transform = transform;
		this.histories = histories;
	}

	@Override
	public Pair<String, String> apply(HistoryDescriptor entry) {
		// The first history holding an equal entry wins. containsValue compares by equals and
		// scans every entry of each history.
		for (UserTrainingHistoryDescriptorData history : histories.values()) {
			if (history.map.containsValue(entry)) {
				// The bundle id is passed on as it is and may be null. MissingLanguagePredicate
				// drops such pairs.
				return Pair.of(entry.bundleId, history.learningId);
			}
		}
		// Null means no history holds the entry. MissingLanguagePredicate rejects null pairs.
		return null;
	}
}
