/*
 * Single-method callback that takes any object and returns nothing.
 */
package com.lorlator.external.skillsoft.olsa.records;

public interface Callback2 {
	void accept(Object o);
}
