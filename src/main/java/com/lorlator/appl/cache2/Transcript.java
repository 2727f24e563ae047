package com.lorlator.appl.cache2;

/**
 * Owner of the string list type token (StringListHolderToken).
 */
public class Transcript {
}
