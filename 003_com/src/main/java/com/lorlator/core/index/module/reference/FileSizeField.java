/*
 * Indexes the size of a catalog item's attached file as FILE_SIZE text and turns the stored text
 * back into a Long on a search hit.
 */
package com.lorlator.core.index.module.reference;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.ResultContext;
import com.lorlator.appl.catalog.CatalogItem2;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FileSizeField extends FieldIndexer
{
	@Override
	void collect(SearchHit hit, ResultPopulator<FieldName, SearchHit> rp, Map<FieldName, Cache<String, String>> m, ResultContext r)
	{
		final String field = rp.getFieldValue(getField());
		// A blank stored value gives a null size. Other text goes to Long.valueOf, so "2048"
		// becomes 2048L and non-numeric text throws NumberFormatException.
		hit.setFileSize(StringUtils.isBlank(field) ? null : Long.valueOf(field));
	}

	@Override
	protected FieldName getField()
	{
		return FieldName.FILE_SIZE;
	}

	@Override
	protected String extractValue(CatalogItem2 it)
	{
		String value = null;
		// An item with no file yields null; with a file, a size of 2048 is stored as "2048".
		if (it.getFileAndMetadata() != null)
		{
			value = String.valueOf(it.getFileAndMetadata().second.getSize());
		}
		return value;
	}

}
