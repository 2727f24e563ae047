/*
 * Indexes an item's content into Condition.CONTENT, both indexed and stored. extractText reads the
 * item's content-source pair, a ByteSource with its FileInfo, and runs the text extractor over the
 * opened stream together with the file name. populate copies the CONTENT value from a populator
 * into a record.
 */
package com.lorlator.core.index.module.field;

import com.google.common.cache.Cache;
import com.google.common.io.ByteSource;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.catalog.IndexableItem;
import com.lorlator.appl.relation.Relation;
import com.lorlator.core.text.TextExtractor;
import com.lorlator.util.Pair;
import com.lorlator.storage.FileInfo;
import com.lorlator.util.logging.AbstractLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.tika.exception.TikaException;
import org.xml.sax.SAXException;

public class ContentIndexer extends AbstractFieldIndexer {
	private static final String logPrefix = decode("");

	// Reverses the XOR masking of a stored string
	private static String decode(String encoded) {
		// Each char is XORed with 53 XOR a mask picked by its position modulo 7, so the seven
		// masks repeat in a cycle. Applying the same step twice gives back the input.
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 111;
					break;
				case 2:
					mask = 174;
					break;
				case 3:
					mask = 157;
					break;
				case 4:
					mask = 34;
					break;
				case 5:
					mask = 112;
					break;
				default:
					mask = 132;
					break;
			}
			chars[i] = (char) (chars[i] ^ (53 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	@Override
	void populate(IndexRecord item, RecordPopulator<Condition, IndexRecord> populator, Map<Condition, Cache<String, String>> cache, Relation relation) {
		item.setContent(populator.getValue(getField()));
	}

	@Override
	protected Condition getField() {
		return Condition.CONTENT;
	}

	@Override
	protected String extractText(IndexableItem item) {
		String tikaOutput = null;

		// The pair's first element must be a ByteSource and its second a FileInfo, or the casts
		// throw ClassCastException.
		Pair sourcePair = item.getContentSource();
		if (sourcePair != null) {
			try {
				InputStream inputStream = ((ByteSource) sourcePair.first).openStream();
				tikaOutput = new TextExtractor().extract(((FileInfo) sourcePair.second).getFileName(), inputStream);
			} catch (IOException | SAXException | TikaException e) {
				AbstractLogger.getLogger().error(logPrefix + e);
			}
		} else {
			tikaOutput = "";
		}

		return tikaOutput;
	}

	@Override
	protected boolean isStored() {
		return true;
	}
}
