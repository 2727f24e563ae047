package com.lorlator.appl.cache;

/**
 * The context a search reads its hits back in; the fields of the reference resource index get it
 * with each hit they fill.
 */
public class ResultContext {
}
