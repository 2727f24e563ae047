package com.lorlator.appl.cache2;

/**
 * Owner of the string set type token (StringSetTypeToken).
 */
public class SetOwner {
}
