package com.lorlator.core.jobs;

import com.google.gson.reflect.TypeToken;

import java.util.Set;

/**
 * The generic type Set&lt;String&gt;, for Gson to read and write a codec's value.
 */
class StringSetTypeToken extends TypeToken<Set<String>> {
	final StringSetCodec owner;

	StringSetTypeToken(StringSetCodec owner) {
		// Gson's TypeToken reads Set<String> from this subclass's generic superclass, so it has to
		// stay a subclass.
		super();
		this.owner = owner;
	}
}
