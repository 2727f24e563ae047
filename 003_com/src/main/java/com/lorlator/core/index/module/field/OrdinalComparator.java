/*
 * Orders Lucene sort values by a rank looked up for each term's text in the ordinal map of its
 * OrdinalComparatorSource, rather than by the terms' byte order.
 */
package com.lorlator.core.index.module.field;

import org.apache.lucene.search.FieldComparator;
import org.apache.lucene.util.BytesRef;

class OrdinalComparator extends FieldComparator.TermValComparator {

	final OrdinalComparatorSource source;

	OrdinalComparator(OrdinalComparatorSource comparatorSource, int numHits, String field, boolean enableSkipping) {
		super(numHits, field, enableSkipping);
		source = comparatorSource;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int compareValues(BytesRef t1, BytesRef t2) {
		// Each term is decoded from UTF-8 and looked up in the shared ordinal map; e.g. with ranks
		// {"LOW"=1, "HIGH"=2}, comparing LOW with HIGH yields a negative result.
		Integer id1 = (Integer) OrdinalComparatorSource.getOrdinals(source).get(t1.utf8ToString());
		Integer id2 = (Integer) OrdinalComparatorSource.getOrdinals(source).get(t2.utf8ToString());
		// Terms absent from the map take OrdinalSentinel.MISSING as their rank, so every unranked
		// term sorts in the same place relative to ranked ones.
		if (id1 == null) {
			id1 = OrdinalSentinel.MISSING;
		}
		if (id2 == null) {
			id2 = OrdinalSentinel.MISSING;
		}
		return ((Comparable) id1).compareTo(id2);
	}
}
