package com.lorlator.appl.language;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An entity whose texts are kept in one language bundle per language (a news article, a
 * competency, a job profile, a learning module...), as the search indexes write it: once per
 * bundle.
 *
 * @param <B> the language bundle of the entity
 */
public abstract class LocalizedEntity<B> {

	private List<B> languageBundles = new ArrayList<B>();

	/** The language bundles of the entity, in the order they were given. */
	public List<B> getLanguageBundles() {
		// A read-only view of the current list. setLanguageBundles installs a new list, so a view
		// taken before it keeps showing the old bundles.
		return Collections.unmodifiableList(languageBundles);
	}

	public void setLanguageBundles(final Collection<? extends B> bundles) {
		// The bundles are copied, so later changes to the caller's collection do not show here.
		// Null gives an empty list.
		languageBundles = bundles == null ? new ArrayList<B>() : new ArrayList<B>(bundles);
	}

	/** Sets the language bundles from the list of per-language values. */
	protected void setValues(final List<B> values) {
		setLanguageBundles(values);
	}

	/** The id of the entity; null for an entity that has no id of its own. */
	public String getId() {
		// getKey, getOrderKey, getName and getDisplayName each fall back to the method before.
		// Overriding getId or getTitle therefore changes every method that follows it.
		return null;
	}

	/** The key the entity is indexed under: its id, unless the entity keeps another key. */
	public String getKey() {
		return getId();
	}

	/** The key the entity is sorted by: its key, unless the entity keeps an order of its own. */
	public String getOrderKey() {
		return getKey();
	}

	/** The title of the entity outside its bundles; null when only the bundles hold it. */
	public String getTitle() {
		return null;
	}

	/** The name of the entity: its title, unless the entity keeps a name of its own. */
	public String getName() {
		return getTitle();
	}

	/** The name shown for the entity. */
	public String getDisplayName() {
		return getName();
	}
}
