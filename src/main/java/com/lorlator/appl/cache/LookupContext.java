package com.lorlator.appl.cache;

/**
 * The lookups available while index results are read back.
 */
public class LookupContext {
}
