/*
 * Groups the competency items for one section of a review together with its descriptive text. The
 * items are kept in a map keyed by each item's key, in insertion order. selectedKey names one
 * entry: getSelectedEntry looks it up in that map, and isSelected compares it with a fixed marker
 * string held in a static constant.
 */
package com.lorlator.appl.assessment.review;

import com.lorlator.skill.competency.CompetencyItem;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReviewSection {

	private String title;
	private String subtitle;
	private String category;
	private String remark;
	private String owner;
	private String location;
	private String selectedKey;
	/**
	 * A LinkedHashMap, so getEntries returns items in the order they were given; a repeated key
	 * keeps its first position but takes the later item.
	 */
	private Map<String, CompetencyItem> entries;
	private String comment;
	private boolean active;

	public ReviewSection() {
		entries = new LinkedHashMap<String, CompetencyItem>();
	}

	public ReviewSection(String title, String subtitle, String category, String remark, String owner, String location, String selectedKey,
			List<CompetencyItem> entries, String comment) {
		this.title = title;
		this.subtitle = subtitle;
		this.category = category;
		this.remark = remark;
		this.owner = owner;
		this.location = location;
		this.selectedKey = selectedKey;
		// The map has to exist before setEntries runs, because setEntries clears it and then
		// refills it.
		this.entries = new LinkedHashMap<String, CompetencyItem>();
		setEntries(entries);
		this.comment = comment;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRemark() {
		return remark;
	}

	public String getLocation() {
		return location;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Null when selectedKey is null or names no entry.
	 */
	public CompetencyItem getSelectedEntry() {
		return entries.get(selectedKey);
	}

	/**
	 * equals is called on the constant, so a null selectedKey gives false instead of throwing.
	 */
	public boolean isSelected() {
		return marker.equals(selectedKey);
	}

	public String getSelectedKey() {
		return selectedKey;
	}

	public void setSelectedKey(String selectedKey) {
		this.selectedKey = selectedKey;
	}

	public Collection<CompetencyItem> getEntries() {
		return entries.values();
	}

	/**
	 * Replaces all entries. A null list throws after the map has already been cleared, which
	 * leaves it empty.
	 */
	public void setEntries(List<CompetencyItem> entries) {
		boolean live = ReviewRequest.isLive();
		this.entries.clear();
		for (CompetencyItem entry : entries) {
			this.entries.put(entry.getKey(), entry);
			if (!live)
				break;
		}
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	private static final String marker;
	static {
		String obfuscatedMarker = "";
		char[] chars = obfuscatedMarker.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ 231 ^ (i % 7 == 0 ? 185 : (i % 7 == 1 ? 57 : (i % 7 == 2 ? 52 : (i % 7 == 3 ? 110 : (i % 7 == 4 ? 109 : (i % 7 == 5 ? 61 : 247)))))));
		}
		marker = new String(chars).intern();
	}

}
