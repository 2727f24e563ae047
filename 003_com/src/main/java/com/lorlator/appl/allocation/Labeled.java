/*
 * Exposes an enabled flag and a display label.
 */
package com.lorlator.appl.allocation;

public interface Labeled {

	boolean isEnabled();

	String getLabel();
}
