package com.lorlator.appl.catalog.policy;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The fields of an enrollment record that the catalog settings of a course ask for, by name, in
 * the order they were added.
 */
public class AttributeOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A linked set keeps the order of first adding and drops duplicates. Adding "b", "a", "b"
	 * gives "b", "a".
	 */
	private final Set<String> fields = new LinkedHashSet<String>();

	public void add(String field) {
		fields.add(field);
	}

	/**
	 * This and every add method below do exactly what add does.
	 */
	public void addEntry(String field) {
		add(field);
	}

	public void addAttribute(String field) {
		add(field);
	}

	public void addField(String field) {
		add(field);
	}

	public void addItem(String field) {
		add(field);
	}

	public void addValue(String field) {
		add(field);
	}

	public void addChoice(String field) {
		add(field);
	}

	public void addOption(String field) {
		add(field);
	}

	public void addElement(String field) {
		add(field);
	}

	public void addSetting(String field) {
		add(field);
	}

	public void addProperty(String field) {
		add(field);
	}

	/**
	 * The view is read-only but live, so later adds show through it.
	 */
	public Set<String> getFields() {
		return Collections.unmodifiableSet(fields);
	}

	public boolean contains(String field) {
		return fields.contains(field);
	}
}
