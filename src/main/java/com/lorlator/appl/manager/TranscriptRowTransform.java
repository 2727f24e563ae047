package com.lorlator.appl.manager;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.util.Pair;

/**
 * Turns a training-history entry of the loader's user into the pair its language bundle is looked up by:
 * (bundle id, id of the course whose history holds it); null for an entry of no history of the loader.
 */
public class TranscriptRowTransform implements Function<HistoryDescriptor, Pair<String, String>> {

	private final TrainingHistoryLoader loader;

	public TranscriptRowTransform(TrainingHistoryLoader loader) {
		this.loader = loader;
	}

	@Override
	public Pair<String, String> apply(HistoryDescriptor entry) {
		// loadHistory is called once for every entry, and each course's map is scanned until one
		// holds the entry.
		for (UserTrainingHistoryDescriptorData history : loader.loadHistory().values()) {
			// containsValue matches by the entry's equals; where several histories hold it, the
			// first one met wins.
			if (history.map.containsValue(entry)) {
				return Pair.of(entry.bundleId, history.learningId);
			}
		}
		// TranscriptRowFilter rejects a null pair, so these entries drop out there.
		return null;
	}
}
