package com.lorlator.appl.course;

/**
 * The order a program's modules fall due in.
 */
public enum ModuleOrdering {
	/** In the order the modules were assigned to the program. */
	ASSIGNED_MODULE_ORDER
}
