package com.lorlator.core.index;

import com.lorlator.appl.IndexResult;
import com.lorlator.appl.RecordPopulator;

/**
 * A field of a search index that reads its own value from a found document into the result.
 *
 * @param <F> the field type
 * @param <R> the result the field's value is read into
 */
public interface Indexer<F extends Indexer<F, R>, R extends IndexResult> extends FieldDef<R> {

	/** Reads the field's value through the populator into the result. */
	void populate(R result, RecordPopulator<F, R> populator);
}
