/*
 * A Source2 that also reports an integer position.
 */
package com.lorlator.dao;

public interface IndexedSource extends Source2
{
    int getPosition();
}
