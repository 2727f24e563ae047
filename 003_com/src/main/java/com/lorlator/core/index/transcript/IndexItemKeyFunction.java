/*
 * Maps an index item to its id, which is the transcript id, for IndexItem.KEY_FUNCTION.
 */
package com.lorlator.core.index.transcript;

import com.google.common.base.Function;

final class IndexItemKeyFunction implements Function<IndexItem, String>
{
	@Override
	public String apply(final IndexItem input)
	{
		return input.getId();
	}
}
