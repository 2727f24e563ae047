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
	
}
