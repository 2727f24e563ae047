package com.lorlator.appl.cache2;

/**
 * Owner of the string to integer map type token (StringIntegerMapTypeToken).
 */
public class MapOwner {
}
