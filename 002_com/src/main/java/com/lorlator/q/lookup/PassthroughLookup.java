/*
 * Resource lookup that does no translation: translate returns its key unchanged, and the
 * translations map is left null.
 */
package com.lorlator.q.lookup;

import java.util.Map;

class PassthroughLookup extends ResourceLookup
{
	PassthroughLookup(final Map<Integer, String> categoryNames, final Map<Integer, String> typeNames, final Map<String, String> codeNames,
			final Map<Integer, String> valueNames, final Map<String, String> labelNames) {
		// Null is passed for translations, so the inherited translations field is null for this
		// subclass.
		super(categoryNames, typeNames, codeNames, valueNames, labelNames, null, null);
	}
	@Override
	public String translate(final String key) {
		return key;
	}
}
