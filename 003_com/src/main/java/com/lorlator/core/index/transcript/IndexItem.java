/*
 * Wraps a Transcript as an indexable entity whose id is the transcript id, and keeps a mutable set
 * of extra string values beside it.
 */
package com.lorlator.core.index.transcript;

import com.google.common.base.Function;
import com.google.common.collect.Sets;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.index.IndexedEntity;

import java.util.Set;

public class IndexItem implements IndexedEntity, TranscriptIndexItem
{
	/**
	 * KEY_FUNCTION maps an item to its transcript id, while ID_FUNCTION maps it to the offering
	 * code, so the two give different strings for the same item.
	 */
	public static final Function<IndexItem, String> KEY_FUNCTION = new IndexItemKeyFunction();
	public static final Function<IndexItem, String> ID_FUNCTION = new IndexItemIdFunction();

	private final Transcript transcript;
	/**
	 * SubstituteIdIndexer writes the non-blank values in this set as substitute id fields.
	 */
	private final Set<String> values = Sets.newHashSet();

	public IndexItem(final Transcript t)
	{
		transcript = t;
	}

	public Transcript getTranscript()
	{
		return transcript;
	}

	public Set<String> getValues()
	{
		return values;
	}

	@Override
	public String getId()
	{
		return transcript.getTranscriptId();
	}

	@Override
	public String getName()
	{
		// No name is kept, so this always returns null.
		return null;
	}
}
