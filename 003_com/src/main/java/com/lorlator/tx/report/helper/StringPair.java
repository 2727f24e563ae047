package com.lorlator.tx.report.helper;

/**
 * Holds an unchangeable key and value pair of strings, either of which may be null.
 */
public final class StringPair {
	
	/** The key. */
	final String key;
	
	/** The val. */
	final String val;
	
	/**
	 * Instantiates a new string pair.
	 * 
	 * @param key the key
	 * @param val the val
	 */
	public StringPair(String key, String val){
		this.key= key;
		this.val= val;
	}
}
