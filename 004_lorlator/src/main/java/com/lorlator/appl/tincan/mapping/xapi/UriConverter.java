/*
 * Turns a string into a URI. Null passes through as null, and any parse failure is wrapped in a
 * ConversionException that carries the mapper and a message formatted from the source text.
 */
package com.lorlator.appl.tincan.mapping.xapi;

import com.lorlator.appl.tincan.converter.ConversionException;

import java.net.URI;

class UriConverter extends AbstractConverter<String, URI> {

	UriConverter(TincanModelMapper mapper) {
		super(mapper);
		this.mapper = mapper;
	}

	@Override
	public URI convert(String source) {
		URI target = null;
		if (source != null) {
			try {
				// URI.create throws IllegalArgumentException on invalid text, such as a string
				// containing a space. The catch rethrows it as the conversion error, keeping the
				// original exception as the cause.
				target = URI.create(source);
			} catch (Exception e) {
				String string = String.format(errorFormat, source);
				throw new ConversionException(mapper, string, e);
			}
		}
		return target;
	}

	final TincanModelMapper mapper;
	private final static String errorFormat;
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// the first character is decoded before the bounds check
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 14;
				break;
			case 1:
				key = 181;
				break;
			case 2:
				key = 35;
				break;
			case 3:
				key = 35;
				break;
			case 4:
				key = 172;
				break;
			case 5:
				key = 247;
				break;
			default:
				key = 93;
				break;
			}
			// Uses the same seven-position key cycle as the mapper's message, but combines each
			// key with 57.
			chars[index] = (char) (chars[index] ^ (57 ^ key));
			index++;
		} while (index < chars.length);
		errorFormat = new String(chars).intern();
	}
}
