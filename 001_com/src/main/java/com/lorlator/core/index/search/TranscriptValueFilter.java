/*
 * Index task that reindexes the transcript index using values from a CollectionConverter, passing
 * null and true as the remaining arguments of SearchIndex.reindex.
 */
package com.lorlator.core.index.search;

import com.lorlator.appl.index.SearchIndex;
import com.lorlator.core.index.IndexType;
import com.lorlator.hierarchy.CollectionConverter;

public class TranscriptValueFilter extends IndexTask {
	/**
	 * Not final, unlike the fields of the other filter tasks, but it is set only in the
	 * constructor.
	 */
	private CollectionConverter<String> valueSupplier;
	/**
	 * Fixed prefix that toString puts before the value supplier; it is built once in the static
	 * initializer below.
	 */
	private static final String LABEL;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// Each character is XORed with the key and a mask cycling through seven values
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 219;
					break;
				case 1:
					mask = 210;
					break;
				case 2:
					mask = 188;
					break;
				case 3:
					mask = 152;
					break;
				case 4:
					mask = 129;
					break;
				case 5:
					mask = 87;
					break;
				default:
					mask = 245;
					break;
			}
			chars[index] = (char) (chars[index] ^ (151 ^ mask));
			index++;
		} while (index < chars.length);
		LABEL = new String(chars).intern();
	}

	public TranscriptValueFilter(CollectionConverter<String> valueSupplier) {
		this.valueSupplier = valueSupplier;
	}

	@Override
	public void applyTo(SearchIndex index) {
		index.reindex(IndexType.TRANSCRIPT, null, valueSupplier, true);
	}

	@Override
	public String toString() {
		return LABEL + valueSupplier + "";
	}

}
