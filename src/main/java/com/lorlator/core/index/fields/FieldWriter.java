package com.lorlator.core.index.fields;

import com.lorlator.dao.binding.Competency;

/**
 * Writes one field of a competency into an index document.
 */
public interface FieldWriter {

	void writeField(IndexedCompetency entity, Competency record);
}
