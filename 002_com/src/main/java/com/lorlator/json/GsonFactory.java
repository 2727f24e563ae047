/*
 * Builds Gson instances in two tiers: baseBuilder applies only a skip exclusion strategy, and
 * configuredBuilder layers null serialization, complex map keys, a fixed date format and custom
 * Map and Set adapters on top of it. The create methods just build from the matching tier.
 */
package com.lorlator.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlator.appl.cache2.GsonSkipStrategy;
import com.lorlator.util.CollectionAdapter;
import com.lorlator.util.MapAdapter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GsonFactory {
	private static final String DATE_FORMAT;

	public static Gson createConfiguredGson() {
		return configuredBuilder().create();
	}

	public static Gson createGson() {
		return baseBuilder().create();
	}

	public static GsonBuilder configuredBuilder() {
		// Set-typed values are handled by a CollectionAdapter given HashSet.class. Returning the
		// builder rather than a Gson lets callers register more adapters before creating one.
		return baseBuilder().serializeNulls().enableComplexMapKeySerialization().setDateFormat(DATE_FORMAT).registerTypeAdapter(Map.class, new MapAdapter<>()).registerTypeAdapter(Set.class, new CollectionAdapter<>(HashSet.class));
	}

	public static GsonBuilder baseBuilder() {
		return (new GsonBuilder()).setExclusionStrategies(new GsonSkipStrategy());
	}

	// Decodes the obfuscated date format text.
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;

		do {
			int key;
			switch(index % 7) {
			case 0:
				key = 234;
				break;
			case 1:
				key = 234;
				break;
			case 2:
				key = 153;
				break;
			case 3:
				key = 81;
				break;
			case 4:
				key = 214;
				break;
			case 5:
				key = 68;
				break;
			default:
				key = 25;
			}

			chars[index] = (char)(chars[index] ^ (153 ^ key));
			index++;
		} while (index < length);

		DATE_FORMAT = (new String(chars)).intern();
	}
}
