/*
 * Guava predicate that accepts a FieldKey when its name starts with a fixed prefix. The prefix is
 * built once in the static initializer and shared by every instance.
 */
package com.lorlator.dao.binding;

import com.google.common.base.Predicate;

class PrefixPredicate implements Predicate<FieldKey> {

	final Scope source;

	PrefixPredicate(final Scope value) {
		this.source = value;
	}

	@Override
	public boolean apply(FieldKey input) {
		// The match is case-sensitive, and a name equal to the prefix also passes.
		return input.getName().startsWith(prefix);
	}

	static private final String prefix;
	static {
		String retval = "";
		int value2 = 124;
		char[] last = retval.toCharArray();
		for(int i=0, im=retval.length(); i<im; i++) {
			int key;
			switch(i % 7) {
				case 0 : key = 35;break;
				case 1 : key = 167;break;
				case 2 : key = 140;break;
				case 3 : key = 150;break;
				case 4 : key = 160;break;
				case 5 : key = 208;break;
				default : key = 100;break;
			}
			last[i] = (char)(last[i] ^ (value2 ^ key));
		}
		// Interned so every load of this class refers to one shared String instance.
		prefix = new String(last).intern();
	}
}
