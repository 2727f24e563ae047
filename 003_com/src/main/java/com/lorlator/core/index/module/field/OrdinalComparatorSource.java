/*
 * Supplies Lucene with OrdinalComparator instances that sort a field by a fixed map from term text
 * to rank, and holds that map and a sort context for them.
 */
package com.lorlator.core.index.module.field;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.search.FieldComparator;
import org.apache.lucene.search.FieldComparatorSource;
import org.apache.lucene.util.BytesRef;

final class OrdinalComparatorSource extends FieldComparatorSource {

	/**
	 * Keyed by decoded term text with the rank as value; the map passed in is kept as given and is
	 * shared by every comparator this source creates.
	 */
	private final Map<String, Integer> ordinals;
	final SortContext context;

	OrdinalComparatorSource(SortContext context, Map ordinals) {
		this.context = context;
		this.ordinals = ordinals;
	}

	/**
	 * Each call makes a fresh comparator bound to this source, so all comparators share one rank
	 * map.
	 */
	public FieldComparator<BytesRef> newComparator(String fieldName, int numHits, int sortPos, boolean reversed) throws IOException {
		return new OrdinalComparator(this, numHits, fieldName, reversed);
	}

	// Exposes the ordinal map to OrdinalComparator
	static Map getOrdinals(OrdinalComparatorSource obj) {
		return obj.ordinals;
	}
}
