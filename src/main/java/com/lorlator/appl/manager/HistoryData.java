package com.lorlator.appl.manager;

import com.lorlator.appl.language.LanguageDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A learner's training history as a drill-down shows it: the history of each course, by course id, and the
 * languages of the history's entries, by bundle id.
 */
public class HistoryData {

	/**
	 * Insertion-ordered, so courses show in the order they were added.
	 */
	private final Map<String, UserTrainingHistoryDescriptorData> descriptors = new LinkedHashMap<String, UserTrainingHistoryDescriptorData>();

	/**
	 * Insertion-ordered as well.
	 */
	private final Map<String, LanguageDescriptor> languageMap = new LinkedHashMap<String, LanguageDescriptor>();

	public Map<String, UserTrainingHistoryDescriptorData> getDescriptors() {
		// The live map: callers fill it in place.
		return descriptors;
	}

	public Map<String, LanguageDescriptor> getLanguageMap() {
		return languageMap;
	}
}
