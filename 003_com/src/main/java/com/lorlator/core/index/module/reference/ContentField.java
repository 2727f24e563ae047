/*
 * Indexes the text extracted from a catalog item's attached file as the tokenized CONTENT field
 * and copies the stored value back onto a search hit. extractValue reads the item's file source
 * and metadata, opens a stream and passes it, with the metadata's content type, to TextExtractor.
 * collect fills the hit from the populator's CONTENT value.
 */
package com.lorlator.core.index.module.reference;

import com.google.common.cache.Cache;
import com.google.common.io.ByteSource;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.ResultContext;
import com.lorlator.appl.catalog.CatalogItem2;
import com.lorlator.cache.EntryMetadata;
import com.lorlator.core.extract.TextExtractor;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.BaseLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.tika.exception.TikaException;
import org.xml.sax.SAXException;

public class ContentField extends FieldIndexer
{

	@Override
	void collect(SearchHit hit, ResultPopulator<FieldName, SearchHit> rp, Map<FieldName, Cache<String, String>> m, ResultContext r)
	{
		// Takes the stored CONTENT value from the populator as it is, with no conversion.
		hit.setContent(rp.getFieldValue(getField()));
	}

	@Override
	protected FieldName getField()
	{
		return FieldName.CONTENT;
	}

	@Override
	protected String extractValue(CatalogItem2 it)
	{
		String content = null;
		final Pair<ByteSource, EntryMetadata> fileAndTypePair = it.getFileAndMetadata();
		// An item with no file gives an empty string, while a failed read or extraction below
		// leaves content null after logging.
		if (fileAndTypePair != null)
		{
			try
			{
				final InputStream inputStream = fileAndTypePair.first.openStream();
				final EntryMetadata blobMetadata = fileAndTypePair.second;
				// The content type from the metadata is passed to the extractor along with the
				// stream.
				content = new TextExtractor().extractText(blobMetadata.getContentType(), inputStream);
			}
			catch (IOException | SAXException | TikaException ie)
			{
				// The error is logged with ERROR_PREFIX in front, and the method goes on to return
				// null.
				BaseLogger.getDefaultLogger().error(ERROR_PREFIX + ie);
			}
		}
		else
		{
			content = "";
		}
		return content;
	}

	@Override
	protected boolean isTokenized()
	{
		// Reports the content field as tokenized.
		return true;
	}

	/**
	 * Text put in front of extraction errors in the log, built once when the class loads.
	 */
	private static final String ERROR_PREFIX;

	static
	{
		// XOR-decodes the stored message text, at least one character per run
		final char[] chars = "".toCharArray();
		final int length = chars.length;
		int index = 0;
		do
		{
			final int key;
			switch (index % 7)
			{
				case 0:
					key = 86;
					break;
				case 1:
					key = 181;
					break;
				case 2:
					key = 229;
					break;
				case 3:
					key = 12;
					break;
				case 4:
					key = 82;
					break;
				case 5:
					key = 92;
					break;
				default:
					key = 154;
					break;
			}
			chars[index] = (char) (chars[index] ^ (214 ^ key));
			index++;
		}
		while (index < length);
		ERROR_PREFIX = new String(chars).intern();
	}
}
