/*
 * Anything exposing a name through getName.
 */
package com.lorlator.db;

public interface Named{
	String getName();
}
