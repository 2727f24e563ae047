/*
 * Pulls plain text out of an input stream with Apache Tika's auto-detecting parser, after putting
 * the file name into the parse metadata. MimeChecker decides from the file name alone whether the
 * stream is read at all. An unknown or unsupported name gives an empty string and leaves the
 * stream untouched.
 */
package com.lorlator.core.extract;

import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.SAXException;

public class TextExtractor {
	
	/**
	 * Metadata key under which the file name is stored for Tika; it is computed once, when the
	 * class loads.
	 */
	private static final String metadataKey = decode("".toCharArray());
	
	// XOR-decodes an obfuscated literal in place
	private static String decode(char[] chars) {
		// Each character is XORed with 22 ^ mask, and the mask cycles through seven values by
		// position, so index 8 uses the case-1 mask. The array is changed in place and the result
		// is interned.
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 147;
					break;
				case 2:
					mask = 208;
					break;
				case 3:
					mask = 66;
					break;
				case 4:
					mask = 253;
					break;
				case 5:
					mask = 4;
					break;
				default:
					mask = 69;
					break;
			}
			chars[index] = (char) (chars[index] ^ (22 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	public String extractText(String fileName, InputStream content)
	        throws IOException, SAXException, TikaException {
		
		Metadata metadata = new Metadata();
		metadata.set(TextExtractor.metadataKey, fileName);
		int[] mimeCheckerMap = MimeChecker.getFlags();
		Parser documentParser = new AutoDetectParser();
		// A limit of -1 turns off the handler's write limit, so long documents are not cut short.
		BodyContentHandler handler = new BodyContentHandler(-1);
		MimeChecker mimeChecker = MimeChecker.forFileName(fileName);
		// The check runs before parse, so a rejected name never consumes the stream.
		if (mimeChecker == null || !mimeChecker.isSupported()) {
			return "";
		}
		documentParser.parse(content, handler, metadata, new ParseContext());
		// defaultString turns a null handler result into an empty string.
		String extractedText = StringUtils.defaultString(handler.toString());
		if (mimeCheckerMap != null) {
			ViewContext.setKeys(new String[4]);
		}
		return extractedText;
	}
	
}
