package com.lorlator.attribute.mapping;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Splits a "key=value" text into its key and value; a text without "=" is all key.
 */
public class KeyDecoder {

	public Map.Entry<String, String> decode(String text) {
		// Splits at the first '=': "a = b=c" gives key "a" and value "b=c".
		int equals = text.indexOf('=');
		return equals < 0 ? new AbstractMap.SimpleImmutableEntry<>(text.trim(), "")
				: new AbstractMap.SimpleImmutableEntry<>(text.substring(0, equals).trim(), text.substring(equals + 1).trim());
	}
}
