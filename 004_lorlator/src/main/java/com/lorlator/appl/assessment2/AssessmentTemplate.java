/*
 * Describes one assessment template: identifying strings, a reference, an active flag, and an
 * ordered set of section choices. The choices are keyed by Choice.getKey(), and one is picked by
 * selectedKey. The sections map keeps insertion order, so getSections returns choices in the order
 * setSections last received them. Its fill loop follows the same shared guard as AssessmentRecord
 * and keeps only the first choice while that guard is set.
 */
package com.lorlator.appl.assessment2;

import com.lorlator.selection.Choice;
import com.lorlator.view.ViewContext;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssessmentTemplate {
	private String id;
	private String name;
	private String code;
	private String type;
	private String label;
	private String notes;
	private String selectedKey;
	/**
	 * Replaced wholesale by setSections; a later choice with an existing key overwrites the
	 * earlier one but keeps the earlier position.
	 */
	private Map<String, Choice> sections;
	private String reference;
	private boolean active;
	private static final String defaultKey = "".intern();

	public AssessmentTemplate() {
		sections = new LinkedHashMap();
	}

	/**
	 * Section choices are loaded through setSections, so a null list throws NullPointerException
	 * and the guard rule applies here too.
	 */
	public AssessmentTemplate(String id, String name, String code, String type, String label, String notes, String selectedKey, List<Choice> sectionSelections, String reference) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.type = type;
		this.label = label;
		this.notes = notes;
		this.selectedKey = selectedKey;
		sections = new LinkedHashMap();
		setSections(sectionSelections);
		this.reference = reference;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Null when selectedKey is null or names no loaded section.
	 */
	public Choice getSelectedSection() {
		return sections.get(selectedKey);
	}

	/**
	 * Compares against the constant defaultKey; a null selectedKey gives false rather than an
	 * exception.
	 */
	public boolean isDefault() {
		return defaultKey.equals(selectedKey);
	}

	public void setSelectedKey(String selectedKey) {
		this.selectedKey = selectedKey;
	}

	/**
	 * A live view of the map values; it reflects later setSections calls.
	 */
	public Collection<Choice> getSections() {
		return sections.values();
	}

	/**
	 * Clears before filling, so choices from any earlier call are dropped even if the new list is
	 * empty.
	 */
	public void setSections(List<Choice> sectionSelections) {
		ViewContext[] guardItems = AssessmentRecord.getGuardItems();
		sections.clear();

		for(Choice selection : sectionSelections) {
			sections.put(selection.getKey(), selection);
			if (guardItems != null) {
				break;
			}
		}

	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getSelectedKey() {
		return selectedKey;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getType() {
		return type;
	}
}
