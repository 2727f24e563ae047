package com.lorlator.view.mapping;

import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.net.NameValuePair;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Function;

/**
 * Maps the system languages to pairs of language id and the name the resource bundle gives the language.
 */
public final class BundleMapper {

	private BundleMapper() {
	}

	/**
	 * The mapping of a language to its id and its name in the bundle (key "language." and the id); the id where the
	 * bundle has no name for it.
	 */
	public static Function<SystemLanguage, NameValuePair> forBundle(final ResourceBundle bundle) {
		// The function reads the bundle each time it is applied. A null bundle fails only then, as
		// nameOf catches only a missing key.
		return language -> new NameValuePair(language.getId(), nameOf(bundle, language));
	}

	private static String nameOf(ResourceBundle bundle, SystemLanguage language) {
		try {
			// The key is "language." and the id, e.g. "language.de" for the id de. When the key is
			// missing, the id is shown instead.
			return bundle.getString("language." + language.getId());
		} catch (MissingResourceException e) {
			return language.getId();
		}
	}
}
