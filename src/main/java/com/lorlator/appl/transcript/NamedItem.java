package com.lorlator.appl.transcript;

/**
 * An item a transcript tree is built from: named by its code, it may name the item it refers
 * to and its parent. An item that names no parent is a root of the tree.
 */
public interface NamedItem {

	String getCode();

	/** The code of the item this one refers to; none by default. */
	default String getReferenceCode() {
		return null;
	}

	/** The code of the parent item; none by default. */
	default String getParentCode() {
		// Transcript overrides this with its master code, so records nest under their master.
		return null;
	}
}
