/*
 * Turns a search string into query parameters holding one JSON field whose key is the KEY_NAME
 * constant, computed once when the class loads.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Function;
import com.lorlator.api.filter.JsonField;
import com.lorlator.api.filter.QueryParams;
import com.lorlator.api.filter.Support;

class ConditionFunction implements
		Function<String, QueryParams>
{
	
	private static final String KEY_NAME = decode("");
	
	final UserQueryBuilder parent;
	
	ConditionFunction(final UserQueryBuilder parent)
	{
		this.parent = parent;
	}
	
	// Restores an obfuscated string constant.
	private static String decode(final String encoded)
	{
		final char[] chars = encoded.toCharArray();
		int i = 0;
		do
		{
			final int mask;
			switch (i % 7)
			{
				case 0:
					mask = 240;
					break;
				case 1:
					mask = 78;
					break;
				case 2:
					mask = 66;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 8;
					break;
				case 5:
					mask = 229;
					break;
				default:
					mask = 92;
					break;
			}
			// Because each character is XORed with 253 ^ mask for its position, running the
			// routine on its own output restores the input.
			chars[i] = (char) (chars[i] ^ (253 ^ mask));
			i++;
		}
		while (i < chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Each call builds a new QueryParams from a one-element Support array, so the given value is
	 * its only field.
	 */
	@Override
	public QueryParams apply(final String val)
	{
		return QueryParams.ofItems(new Support[] {new JsonField(KEY_NAME, val)});
	}
	
}
