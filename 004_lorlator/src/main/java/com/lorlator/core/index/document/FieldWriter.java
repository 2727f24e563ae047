package com.lorlator.core.index.document;

import com.lorlator.core.index.ContentWriter;
import com.lorlator.dao.content.CompetencyContent;

/**
 * An object that knows how to set fields on another object.
 *
 */
public interface FieldWriter extends ContentWriter<CompetencyContent, SessionMatcher> {
	// No methods
}
