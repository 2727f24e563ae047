package com.lorlator.core.index.field;

/**
 * Which fields of the index a search reads.
 */
public enum FieldFilter {
    /** The general fields of the records. */
    GENERAL,
    /** The record ids and their meta ids alone. */
    ID_AND_META_ID
}
