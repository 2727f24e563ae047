package com.lorlator.appl.language;

/**
 * Indicates an object holds a language bundle.
 *
 */
public interface LanguageBundleOwner {

	public abstract LanguageBundle<?> getBundle();

}
