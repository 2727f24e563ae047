/*
 * Holds a key, a display label and a growing list of ScoreEntry items; getEntries returns the list
 * field itself, so changes a caller makes to it show in the group.
 */
package com.lorlator.custom.porsche.scoring;

import java.util.ArrayList;
import java.util.List;

public class EntryGroup {

	private String label;
	private String key;
	private List<ScoreEntry> entries = new ArrayList<ScoreEntry>();

	public EntryGroup(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public List<ScoreEntry> getEntries() {
		return entries;
	}

	public void addEntry(ScoreEntry entry) {
		this.entries.add(entry);
	}

	public void addEntries(List<ScoreEntry> entries) {
		this.entries.addAll(entries);
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}

}
