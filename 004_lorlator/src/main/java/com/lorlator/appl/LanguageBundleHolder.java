package com.lorlator.appl;

import com.google.common.collect.ImmutableList;
import com.lorlator.dao.content.LocalizedItem;

/**
 * Entity with more than one strings in different languages.
 *
 * @param <T> Type of the underlying language bundle.
 */
public interface LanguageBundleHolder<T extends LocalizedItem<?>> {

	/**
	 * Get all currently defined language bundles.
	 * @return The language bundles.
	 */
	ImmutableList<T> getLanguageBundles();


	/**
	 * @return The primary language bundle.
	 */
	T getPrimaryBundle();

	/**
	 * Set language bundle for given language tag.
	 * @param languageTag The language tag.
	 * @param languageBundle The language bundle to set.
	 */
	void setLanguageBundle(String languageTag, T languageBundle);
}
