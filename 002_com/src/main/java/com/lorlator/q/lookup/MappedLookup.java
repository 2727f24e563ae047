/*
 * Resource lookup backed by a translation map: translate returns the mapped value for a key, and
 * null for any key the map lacks.
 */
package com.lorlator.q.lookup;

import java.util.Map;

class MappedLookup extends ResourceLookup
{
	MappedLookup(final Map<Integer, String> categoryNames, final Map<Integer, String> typeNames, final Map<String, String> codeNames,
			final Map<Integer, String> valueNames, final Map<String, String> labelNames, final Map<String, String> translations) {
		super(categoryNames, typeNames, codeNames, valueNames, labelNames, translations, null);
	}
	@Override
	public String translate(final String string) {
		return this.translations.get(string);
	}
}
