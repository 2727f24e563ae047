package com.lorlator.dao.order;

import com.lorlator.dao.binding.LocalizedEntity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Conversions of the records the data access reads.
 */
public final class DaoUtil {

	private DaoUtil() {
	}

	/** The titles of the language versions of a record, by language tag, in their order; none for null. */
	public static Map<String, String> toLanguageMap(Collection<? extends LocalizedEntity<?>> bundles) {
		// LinkedHashMap keeps the bundles' order. A repeated language tag keeps the later title at
		// the first one's place.
		final Map<String, String> map = new LinkedHashMap<String, String>();
		if (bundles != null) {
			for (LocalizedEntity<?> bundle : bundles) {
				map.put(bundle.getLanguageTag(), bundle.getTitle());
			}
		}
		return map;
	}
}
