package com.lorlator.appl.cache;

/**
 * Owner of the counter caches' type tokens (IntegerMapToken).
 */
public class CounterSource {
}
