package com.lorlator.core;

/**
 * The access checks of the core that the MEKP context hands out (getCoreContext) and the copiers
 * are passed along; none of its users calls a member of it.
 */
public interface AccessManager {
}
