package com.lorlator.dao.binding;

/**
 * The check box group of a question over a Query2.
 */
public class Block {

	final Query2 store;

	public Block(final Query2 s) {
		// Only holds the store; no values are written through it.
		store = s;
	}
}
