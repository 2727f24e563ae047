package com.lorlator.external.hashing;

/**
 * Owner of the digit hashers of this package.
 */
public class DynamicAttributeMapper {
}
