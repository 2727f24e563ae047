/*
 * Orders keyed values by passing their values, cast to UserName, to a supplied comparator; a value
 * of any other type raises ClassCastException.
 */
package com.lorlator.appl.loader;

import com.lorlator.appl.query.KeyedValue;
import com.lorlator.appl.user.name.UserName;

import java.io.Serializable;
import java.util.Comparator;

final class DelegatingKeyComparator
		implements Comparator<KeyedValue<? extends Serializable>>
{
	final Comparator delegate;

	DelegatingKeyComparator(Comparator delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public int compare(KeyedValue<? extends Serializable> left, KeyedValue<? extends Serializable> right)
	{
		return this.delegate.compare((UserName)left
				.getValue(), (UserName)right
				.getValue());
	}
}
