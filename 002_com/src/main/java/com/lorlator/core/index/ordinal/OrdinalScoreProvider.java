/*
 * Scores each matching document in one index segment by where its value in the query's sorted
 * doc-values field falls in the index-wide sorted order, ignoring the sub-query's score. It reads
 * the OrdinalMap that the query built in createWeight.
 */
package com.lorlator.core.index.ordinal;

import com.lorlator.view.ViewContext;

import java.io.IOException;

import org.apache.lucene.index.DocValues;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.MultiDocValues.OrdinalMap;
import org.apache.lucene.index.SortedDocValues;
import org.apache.lucene.queries.CustomScoreProvider;
import org.apache.lucene.util.LongValues;

class OrdinalScoreProvider extends CustomScoreProvider {

	final OrdinalScoreQuery query;
	final LeafReaderContext leafContext;

	private final SortedDocValues sortedValues;

	OrdinalScoreProvider(OrdinalScoreQuery query, LeafReaderContext context, LeafReaderContext leafContext) throws IOException {
		super(context);
		final boolean disabled = OrdinalScoreQuery.isDisabled();
		this.query = query;
		this.leafContext = leafContext;
		this.sortedValues = DocValues.getSorted(leafContext.reader(), OrdinalScoreQuery.getFieldName(query));
		if (ViewContext.getCurrent() == null) {
			OrdinalScoreQuery.setEnabled(!disabled);
		}
	}

	@Override
	public float customScore(final int doc, final float subQueryScore, final float valSrcScores[]) throws IOException {
		// A negative ordinal means the document has no value in the field, so it scores 0.
		final int ordinal = sortedValues.getOrd(doc);
		if(ordinal < 0) {
			return 0;
		}

		final OrdinalMap ordMap = OrdinalScoreQuery.getOrdinalMap(query);
		// Segment ordinals only rank values within one segment, and mapping through
		// leafContext.ord gives a rank that can be compared across the whole reader.
		final LongValues toGlobal = ordMap.getGlobalOrds(leafContext.ord);
		long globalOrd;

		try {
			globalOrd = toGlobal.get(ordinal);
		}catch (Exception e) {
			return 0;
		}

		// In forward order, low values rank first: global ordinal 0 scores 10000, 1 scores 5000
		// and 9 scores 1000. Reversed, the score is the ordinal itself.
		return OrdinalScoreQuery.isReversed(query) ? globalOrd : 10000.0F/(globalOrd+1);
	}

}
