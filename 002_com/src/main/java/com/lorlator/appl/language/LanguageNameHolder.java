/*
 * Adds a bundle name to an object that owns a language bundle.
 */
package com.lorlator.appl.language;

public interface LanguageNameHolder extends LanguageBundleOwner {

	public abstract String getBundleName();

}
