package com.lorlator.appl.language;

/**
 * Describes a language by its code, name, region and native name.
 */
public interface LanguageDescriptor {
	
	/**
	 * Returns the language code.
	 */
	String getCode();
	
	/**
	 * Returns the language name.
	 */
	String getName();
	
	/**
	 * Returns the region.
	 */
	String getRegion();
	
	/**
	 * Returns the native name.
	 */
	String getNativeName();
	
	/**
	 * Returns the description: the name, with the region in brackets where there is one.
	 */
	default String getDescription() {
		return getRegion() == null || getRegion().isEmpty() ? getName() : getName() + " (" + getRegion() + ")";
	}

}
