package com.lorlator.appl.language;

import com.google.common.base.Function;

/**
 * A Function implementation for converting language Ids into 
 * their described objects.
 */
class SystemLanguageFunction implements Function<String, SystemLanguage> {
	
	final CatalogQuery owner;
	
	SystemLanguageFunction(CatalogQuery owner) {
		this.owner = owner;
	}
	
	@Override
	public SystemLanguage apply(String input) { 
		return CatalogQuery.forId(input);
	}
}
