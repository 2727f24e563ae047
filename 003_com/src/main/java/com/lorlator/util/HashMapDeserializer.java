/*
 * Decodes JSON into a new mutable HashMap, whatever concrete map type is requested.
 */
package com.lorlator.util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HashMapDeserializer<K, V> extends AbstractMapDeserializer<K, V> {

	@Override
	Map<K, V> newMap(final Type type) {
		return new HashMap<K, V>();
	}

}
