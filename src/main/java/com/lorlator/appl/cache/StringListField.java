package com.lorlator.appl.cache;

/**
 * Owner of the string list type token (StringListToken).
 */
public class StringListField
{
}
