package com.lorlator.lookup;

/**
 * A lookup strategy: how values are looked up over a connection. LookupFactory makes one.
 */
public interface ConnectionLock {
}
