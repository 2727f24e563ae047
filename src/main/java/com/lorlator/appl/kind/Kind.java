package com.lorlator.appl.kind;

/**
 * The kinds of record whose rows the updaters of an approval bring up to date.
 */
public enum Kind {
	/**
	 * The only constant, so Kind.values() has one element; a new constant also reaches any switch
	 * over Kind.
	 */
	COMPETENCY
}
