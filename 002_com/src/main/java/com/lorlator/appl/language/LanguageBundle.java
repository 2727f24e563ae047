/*
 * Stores localized names and name lists for entry keys in two separate hash maps, next to an id
 * fixed at construction and an alias and description set later. Lookups return null for keys never
 * put.
 */
package com.lorlator.appl.language;

import com.lorlator.dao.binders.EntryKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 *	A set of names and name lists keyed by entry,
 *	with an id, an alias and a description.
 *
 * @param <E>	the key type parameter
 */
public class LanguageBundle<E extends EntryKey> implements Serializable {

	@SuppressWarnings("unused")	
	private static final long serialVersionUID = 5454672114734338709L;

	private HashMap<E, String> namesByKey;
	private HashMap<E, List<String>> listsByKey;
	private String id;
	private String description;
	private String alias;


	/**
	 * Leaves both maps and the id null; only the id constructor creates the maps.
	 */
	protected LanguageBundle () {
		
	}
	
	public LanguageBundle(String id) {
		namesByKey = new HashMap<E, String>();
		listsByKey = new HashMap<E, List<String>>();
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getId() {
		return id;
	}
	
	public String getNameFor(E entryKey) {
		return namesByKey.get(entryKey);
	}

	public List<String> getListFor(E entryKey) {
		return listsByKey.get(entryKey);
	}

	/**
	 * Replaces any earlier name for an equal key; names and lists are kept apart, so one key can
	 * hold both.
	 */
	public void putName(E entryKey, String name) {
		namesByKey.put(entryKey, name);
	}

	public void putList(E entryKey, List<String> list) {
		listsByKey.put(entryKey, list);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
