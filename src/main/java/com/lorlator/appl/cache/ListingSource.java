package com.lorlator.appl.cache;

/**
 * Owner of the string set type token (StringSetToken).
 */
public class ListingSource
{
}
