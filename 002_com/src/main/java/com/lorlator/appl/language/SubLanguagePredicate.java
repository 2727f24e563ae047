/*
 * Guava predicate accepting each language whose isSubLangugeOf check against a target, fixed at
 * construction, returns true.
 */
package com.lorlator.appl.language;

import com.google.common.base.Predicate;

final class SubLanguagePredicate implements Predicate<SystemLanguage> {
	
	final SystemLanguage target;
	
	SubLanguagePredicate(SystemLanguage target) {
		this.target = target;
	}
	
	@Override
	public boolean apply(SystemLanguage input) {
		return input.isSubLangugeOf(target);
	}		
}
