package com.lorlator.appl.transcript;

import java.util.LinkedHashMap;

/**
 * The transcript rows that stand for one course entry, by the id of their record.
 */
public class EntryMap extends LinkedHashMap<String, Object> {

	/**
	 * Being a LinkedHashMap, it keeps records in insertion order. A repeated key replaces the
	 * value but keeps the key's first position.
	 */
	private static final long serialVersionUID = 1L;
}
