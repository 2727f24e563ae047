/*
 * Adds a locale code to an object that owns a language bundle.
 */
package com.lorlator.appl.language;

public interface LanguageCodeHolder extends LanguageBundleOwner {
	
	public String getLocaleCode();

	
}
