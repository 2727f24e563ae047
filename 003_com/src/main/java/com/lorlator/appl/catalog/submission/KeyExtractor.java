/*
 * Adapts a batch to its note string as a Guava Function, so batches can be keyed by note.
 */
package com.lorlator.appl.catalog.submission;

import com.google.common.base.Function;

class KeyExtractor implements Function<Batch, String> {
	final BatchIndexer clone ;
	KeyExtractor(BatchIndexer source) {
		this.clone = source;
	}
	@Override
	public String apply(Batch input) {
		return input.getNote();
	}
}
