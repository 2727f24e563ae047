package com.lorlator.core.index.fields;

import com.lorlator.core.index.ContentWriter;
import com.lorlator.dao.binding.Competency;

/**
 * Writes one field of a competency, from one of its language bundles, into an index document.
 */
public interface FieldWriter extends ContentWriter<Competency, IndexedCompetency> {
}
