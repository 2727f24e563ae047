/*
 * Contract for objects whose name can be read and replaced.
 */
package com.lorlator.appl.search.core;

public interface Named {
    String getName();

    void setName(String name);
}
