/*
 * Lets an indexer report the single field name it writes under.
 */
package com.lorlator.core.index.fields2;

public interface NamedFieldIndexer {
	String getFieldName();
}
