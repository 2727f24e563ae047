package com.lorlator.core.index.transcript;

/**
 * The orders the entries of a transcript search come back in.
 */
public enum IndexOrder {

	/** The order of the index. */
	INDEX_ORDER
}
