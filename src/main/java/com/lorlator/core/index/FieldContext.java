package com.lorlator.core.index;

/**
 * An index field as the term functions of this package see it: the name it is indexed under.
 */
interface FieldContext {

    /**
     * The name the term functions build their terms in.
     */
    String fieldName();
}
