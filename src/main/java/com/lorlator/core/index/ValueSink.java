package com.lorlator.core.index;

/**
 * Writer of the index values of an entity of type E into a target of type T.
 */
public interface ValueSink<E, T> {
}
