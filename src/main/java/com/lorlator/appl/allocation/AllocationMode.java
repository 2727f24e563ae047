package com.lorlator.appl.allocation;

/**
 * How the seats of a session are counted: against its own seat limit (FIXED), or against the
 * free places of the facilities it is held in, given every booking of them (DYNAMIC).
 */
public enum AllocationMode {
	FIXED,
	DYNAMIC
}
