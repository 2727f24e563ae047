/*
 * A Source2 that also carries a string label.
 */
package com.lorlator.dao;

public interface NamedSource extends Source2
{
    String getLabel();
}
