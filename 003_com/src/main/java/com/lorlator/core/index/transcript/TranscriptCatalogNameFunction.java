/*
 * Builds a catalog key with KeyBuilder from the transcript's program code and owner display name.
 * TranscriptIndexEntry exposes it as TO_CATALOG_NAME.
 */
package com.lorlator.core.index.transcript;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.key.KeyBuilder;

final class TranscriptCatalogNameFunction implements Function<TranscriptIndexEntry, String>
{
	@Override
	public String apply(final TranscriptIndexEntry entry)
	{
		return KeyBuilder.build(entry.getTranscript().getProgramCode(), entry.getTranscript().getOwnerDisplayName());
	}
}
