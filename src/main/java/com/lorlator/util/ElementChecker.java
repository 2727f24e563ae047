package com.lorlator.util;

/**
 * A rule an element must meet before it is added to a constrained collection.
 */
interface ElementChecker<E> {
    /**
     * Throws if the element breaks the rule.
     */
    void check(E element);
}
