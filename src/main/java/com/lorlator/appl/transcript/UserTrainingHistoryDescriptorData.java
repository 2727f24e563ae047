package com.lorlator.appl.transcript;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user's training history for one learning id: its entries keyed by language bundle id.
 */
public class UserTrainingHistoryDescriptorData implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String learningId;
	/** The entries keyed by bundle id. */
	public final Map<String, HistoryDescriptor> map = new LinkedHashMap<String, HistoryDescriptor>();

	/**
	 * The map starts empty and callers fill it; LinkedHashMap keeps the order entries were added
	 * in.
	 */
	public UserTrainingHistoryDescriptorData(String learningId) {
		this.learningId = learningId;
	}

	/** The entry of the given bundle, or null. */
	public HistoryDescriptor getHistoryDescriptorByBundleId(String bundleId) {
		// Null both for a bundle with no entry and for one mapped to null.
		return map.get(bundleId);
	}
}
