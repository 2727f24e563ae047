package com.lorlator.filter;

/**
 * Tells which object ids pass.
 */
public interface IdFilter {

	boolean accepts(int id);
}
