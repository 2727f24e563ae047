/*
 * Supplies message text by reading one fixed key, computed at class initialization, from whatever
 * ResourceBundle the caller passes; the fallback text is the EMPTY constant.
 */
package com.lorlator.appl.confluence.admin;

import com.lorlator.appl.catalog.MessageProvider;

import java.util.ResourceBundle;

/**
 * A message whose text is looked up in a resource bundle.
 */
public class LocalizedText implements MessageProvider {

	public static final String EMPTY = "";
	private static final String bundleKey;

	static {
		bundleKey = decode("");
	}

	/** Decodes an obfuscated string constant. */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 212;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 173;
					break;
				case 3:
					key = 50;
					break;
				case 4:
					key = 169;
					break;
				case 5:
					key = 239;
					break;
				default:
					key = 25;
					break;
			}
			chars[i] = (char) (chars[i] ^ (186 ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	@Override
	public String getText(ResourceBundle rb) {
		// ResourceBundle.getString throws MissingResourceException when the bundle lacks the key,
		// and a null bundle throws NullPointerException.
		return rb.getString(bundleKey);
	}

	@Override
	public String getDefaultText() {
		// Same value for every instance and locale; no bundle is consulted.
		return EMPTY;
	}

}
