package com.lorlator.appl.attributes;

/**
 * Owner of the attribute row helpers (PairMapFiller).
 */
public class AttributeOwner
{
}
