/*
 * Parses a string into a java.net.URI. A null input returns null, so optional fields such as an
 * agent's OpenID stay absent.
 */
package com.lorlator.appl.tincan.statement.convert;

import java.net.URI;

class UriFunction extends ConverterFunction<String,URI> {

	final StatementConverters owner6;
	
	private static final String uriErrorFormat;
	
	UriFunction(StatementConverters owner) {
		super(owner);
		owner6 = owner;
	}

	@Override
	public URI convert(String uriString) {
		
		if (uriString != null) {
			try {
				return URI.create(uriString);
			} catch(Exception x) {
				String message = String.format(uriErrorFormat, uriString);
				throw new XapiStateException(owner6, message, x);
			}
			
		}
		
		return null;
	}

	static {
		// Decodes the stored format string.
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 236;
					break;
				case 2:
					mask = 11;
					break;
				case 3:
					mask = 134;
					break;
				case 4:
					mask = 150;
					break;
				case 5:
					mask = 50;
					break;
				default:
					mask = 187;
					break;
			}
			chars[index] = (char) (chars[index] ^ (130 ^ mask));
		}

		uriErrorFormat = new String(chars).intern();
	}

}
