/*
 * Orders keyed values by their String values with String.compareTo, which is case-sensitive;
 * non-String values raise ClassCastException.
 */
package com.lorlator.appl.loader;

import com.lorlator.appl.query.KeyedValue;

import java.io.Serializable;
import java.util.Comparator;

final class NameComparator
		implements Comparator<KeyedValue<? extends Serializable>>
{
	@Override
	public int compare(KeyedValue<? extends Serializable> left, KeyedValue<? extends Serializable> right)
	{
		return ((String)left.getValue())
				.compareTo((String)right.getValue());
	}
}
