/*
 * Holds one search-form criterion as a serializable bean: the key is fixed at construction, and
 * each other setting can change through its setter. The seven-argument constructor chains to the
 * key-only one, then copies the key into name. applyDefaults does the same for an input id or name
 * still null. The chosen entries sit in an insertion-ordered map that is never null, because
 * setSelected swaps a null argument for a fresh empty map.
 */
package com.lorlator.criteria;

import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.search.SearchEntry;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One criterion of a search form that a picker shows and the user's session keeps: its key, the
 * scope (page) it belongs to, the name and id of its input, its title, and the entries chosen.
 */
public class Criterion implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private String scope;
	private String name;
	private String inputId;
	private String inputName;
	private String title;
	private boolean multiple;
	private boolean removable;
	private boolean searchable;
	private boolean required;
	private boolean showDetails;
	/**
	 * Starts true, so the key-only constructor yields an enabled criterion; the seven-argument
	 * constructor overwrites it with its argument.
	 */
	private boolean enabled = true;
	private List<NavPage> pages;
	/**
	 * LinkedHashMap iterates entries in the order they were put in.
	 */
	private Map<String, SearchEntry> selected = new LinkedHashMap<>();

	public Criterion(final String key) {
		this.key = key;
	}

	public Criterion(final String key, final String scope, final String inputId, final String inputName, final String title,
			final boolean multiple, final boolean enabled) {
		// Chaining first sets the final key; name then copies it, while the key-only path leaves
		// name null.
		this(key);
		this.scope = scope;
		this.name = key;
		this.inputId = inputId;
		this.inputName = inputName;
		this.title = title;
		this.multiple = multiple;
		this.enabled = enabled;
	}

	/** Fills the unset input id and name from the key. */
	public void applyDefaults() {
		if (inputId == null) {
			inputId = key;
		}
		if (inputName == null) {
			inputName = key;
		}
	}

	public String getKey() {
		return key;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(final String scope) {
		this.scope = scope;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getInputId() {
		return inputId;
	}

	public void setInputId(final String inputId) {
		this.inputId = inputId;
	}

	public String getInputName() {
		return inputName;
	}

	public void setInputName(final String inputName) {
		this.inputName = inputName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(final boolean multiple) {
		this.multiple = multiple;
	}

	public void setRemovable(final boolean removable) {
		this.removable = removable;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setSearchable(final boolean searchable) {
		this.searchable = searchable;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public void setRequired(final boolean required) {
		this.required = required;
	}

	public boolean isRequired() {
		return required;
	}

	public void setShowDetails(final boolean showDetails) {
		this.showDetails = showDetails;
	}

	public boolean isShowDetails() {
		return showDetails;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setPages(final List<NavPage> pages) {
		this.pages = pages;
	}

	public List<NavPage> getPages() {
		return pages;
	}

	/** The entries chosen, by id. */
	public Map<String, SearchEntry> getSelected() {
		// Returns the field itself, not a copy, so callers that add or remove entries change this
		// criterion's selection.
		return selected;
	}

	public void setSelected(final Map<String, SearchEntry> selected) {
		// A null argument becomes an empty map, so getSelected callers can iterate without a null
		// check; a non-null map is kept as given and shared with the caller.
		this.selected = selected == null ? new LinkedHashMap<String, SearchEntry>() : selected;
	}
}
