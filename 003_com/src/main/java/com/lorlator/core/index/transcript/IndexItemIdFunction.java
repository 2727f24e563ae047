/*
 * Maps an index item to its transcript's offering code and serves as IndexItem.ID_FUNCTION.
 */
package com.lorlator.core.index.transcript;

import com.google.common.base.Function;

final class IndexItemIdFunction implements Function<IndexItem, String>
{
	@Override
	public String apply(final IndexItem item)
	{
		return item.getTranscript().getOfferingCode();
	}
}
