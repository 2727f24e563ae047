/*
 * Empty type whose role here is to give ResourceLookup's package constructor a distinct signature.
 */
package com.lorlator.q.lookup;

class LookupPlaceholder
{
}
