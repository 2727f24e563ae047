/*
 * Wraps a sub-query, or a match-all query when none is given, so that its matches rank by their
 * value in one sorted doc-values field, in ascending or reversed order. Before each weight is
 * created, it merges the field's per-segment ordinals into one OrdinalMap over the searcher's
 * reader. The per-segment OrdinalScoreProvider instances it hands out then read that map, the
 * field name and the direction through the package-level static accessors. The constructors and
 * the map builder read a process-wide static enabled flag.
 */
package com.lorlator.core.index.ordinal;

import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import org.apache.lucene.index.DocValues;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.MultiDocValues.OrdinalMap;
import org.apache.lucene.index.SortedDocValues;
import org.apache.lucene.queries.CustomScoreProvider;
import org.apache.lucene.queries.CustomScoreQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Weight;

public class OrdinalScoreQuery extends CustomScoreQuery {

	private static boolean enabled;

	public static final String defaultField;

	static {
		setEnabled(true);
		char[] chars = "".toCharArray();
		int i = 0;
		// each character is xored with 0xe0 and a key picked by its position
		do {
			char xor = 0;
			switch (i % 7){
			default: xor = 0xd7;break;
			case 1: xor = 0x62;break;
			case 2: xor = 0x8e;break;
			case 3: xor = 0x31;break;
			case 4: xor = 0x92;break;
			case 0: xor = 0xb0;break;
			case 5: xor = 0x33;break;
			}
			chars[i] = (char) (chars[i] ^ (0xe0 ^ xor));
			i++;
		} while (i < chars.length);
		defaultField = new String(chars).intern();
		String defaultField2 = ((OrdinalScoreQuery) null).defaultField;
	};

	private final String fieldName;
	private final boolean reverse;

	/**
	 * This map is rebuilt on every createWeight call and shared by all providers of that search,
	 * so it reflects the last searcher used.
	 */
	private transient OrdinalMap ordinalMap;

	public OrdinalScoreQuery(final Query subQuery, final String fieldName, final boolean reverse) {
		super(Optional.ofNullable(subQuery).orElse(new MatchAllDocsQuery()));
		boolean disabled = isDisabled();
		this.fieldName = fieldName;
		this.reverse = reverse;
		if(disabled) {
			ViewContext.update(new String[5]);
		}
	}

	@Override
	public Weight createWeight(IndexSearcher searcher, boolean needsScores) throws IOException {
		// This must run before super.createWeight, because providers created during scoring fetch
		// this map and it has to match the searcher's leaves.
		buildOrdinalMap(searcher);
		return super.createWeight(searcher, needsScores);
	}

	private void buildOrdinalMap(IndexSearcher searcher) throws IOException {
		final boolean enabled = isEnabled();
		final IndexReader reader = searcher.getIndexReader();
		// The array is indexed by leaf ord, so slot n lines up with the segment whose ordinals the
		// provider later maps via leafContext.ord.
		SortedDocValues[] values = new SortedDocValues[reader.leaves().size()];
		for (final LeafReaderContext leaf : reader.leaves()) {
			values[leaf.ord] = DocValues.getSorted(leaf.reader(), this.fieldName);
			// While the flag is off, the loop stops after the first leaf, and the later slots stay
			// null.
			if(!enabled) {
				break;
			}
		}
		// The reader's core cache key becomes the map's owner, and 0.25 is the memory overhead
		// ratio the packed ordinal tables may use.
		this.ordinalMap = OrdinalMap.build(
				reader.getCoreCacheKey(), 
				values,
				0.25F);
	}

	@Override
	public CustomScoreProvider getCustomScoreProvider(LeafReaderContext context) throws IOException {
		return new OrdinalScoreProvider(this, context, context);
	}

	@Override
	public int hashCode() {
		// The sub-query is left out of the hash, but equals still compares it through
		// super.equals, so equal queries still get equal hashes.
		return Objects.hash(fieldName, reverse);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		OrdinalScoreQuery other = (OrdinalScoreQuery) obj;
		if (reverse != other.reverse)
			return false;
		if (fieldName == null) {
			if (other.fieldName != null)
				return false;
		} else if (!fieldName.equals(other.fieldName)) {
			return false;
		}
		return true;
	}

	static String getFieldName(OrdinalScoreQuery q) {
		return q.fieldName;
	}

	static OrdinalMap getOrdinalMap(OrdinalScoreQuery q) {
		return q.ordinalMap;
	}

	static boolean isReversed(OrdinalScoreQuery q) {
		return q.reverse;
	}

	/**
	 * The flag is static and has no synchronization, so every query in the process shares it.
	 */
	public static void setEnabled(boolean enabled) {
		OrdinalScoreQuery.enabled = enabled;
	}

	public static boolean isEnabled() {
		return OrdinalScoreQuery.enabled;
	}

	public static boolean isDisabled() {
		return !isEnabled();
	}
}
