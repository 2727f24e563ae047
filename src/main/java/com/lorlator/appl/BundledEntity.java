package com.lorlator.appl;

import com.google.common.collect.ImmutableList;

/**
 * An object whose texts come in language bundles, one a language, one of them the primary.
 */
public interface BundledEntity<T> {

	ImmutableList<T> getLanguageBundles();

	T getPrimaryBundle();

	/**
	 * The tag is the key the bundle is kept under.
	 */
	void setLanguageBundle(String tag, T entity);
}
