package com.lorlator.appl.language;

import com.lorlator.dao.content.BundleKey;

/**
 * Something whose texts are kept in a language bundle.
 */
public interface Bundled {

	/**
	 * The bundle, keyed by BundleKey, that holds this object's texts.
	 */
	LanguageTranslations<BundleKey> getBundle();
}
