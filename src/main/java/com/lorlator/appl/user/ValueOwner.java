package com.lorlator.appl.user;

/**
 * Owner of the tagged values (TaggedValue).
 */
public class ValueOwner
{
}
