package com.lorlator.dao.progress;

/**
 * Where a module stands in a program: at the top, inside another module, or in place of one.
 */
public enum ModuleLevel {
	TOP_LEVEL,
	SUBMODULE,
	/**
	 * Stands in place of another module rather than sitting inside it.
	 */
	SUBSTITUTE
}
