/*
 * Splits text on semicolons into a list and decodes each piece before adding it. A semicolon that
 * ends a numeric entity such as "&#123;" stays inside its piece rather than splitting. For
 * example, "a;&#65;b" yields the pieces "a" and "&#65;b" before decoding.
 */
package com.lorlator.external.codec;

import java.util.List;

public final class EntitySplitter {
	/**
	 * Built once when the class loads; decode searches each piece for this string.
	 */
	private static final String marker = unmask("");
	
	private EntitySplitter() {
	}

	// XORs every character with a key that repeats every seven positions.
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
			case 0:
				key = 47;
				break;
			case 1:
				key = 222;
				break;
			case 2:
				key = 207;
				break;
			case 3:
				key = 202;
				break;
			case 4:
				key = 219;
				break;
			case 5:
				key = 255;
				break;
			default:
				key = 33;
				break;
			}
			// Each key is XORed with 10 as well, so unmasking an unmasked string gives back the
			// input.
			chars[index] = (char) (chars[index] ^ (10 ^ key));
		}
		return new String(chars).intern();
	}

	/**
	 * Entries are appended to the caller's list, so entries already in it stay in place.
	 */
	public static final void split(String text, List<String> strs) {
		splitFrom(text, 0, strs, ';');
	}
	
	private static final void splitFrom(String text, int offset, List<String> strs, char separator) {
		final int separatorIndex = indexOfSeparator(text, offset, separator);
		if (separatorIndex == -1) {
			strs.add(decode(text.substring(offset)));
			return;
		}
		strs.add(decode(text.substring(offset, separatorIndex)));
		// Recurses once per separator, continuing just past the one it found.
		splitFrom(text, separatorIndex + 1, strs, separator);
	}

	private static final String decode(String text) {
		String decoded = text;
		final int markerIndex = text.indexOf(marker);
		if (markerIndex != -1) {
			int value = 0;
			// The first character after the marker is skipped, and digit reading starts one
			// position later.
			int offset = markerIndex + 1;
			while (offset + 1 < text.length()) {
				final char character = text.charAt(++offset);
				if (!Character.isDigit(character)) {
					break;
				}
				value = value*10 + Integer.parseInt(character + "");
			}
			// Digits closed by ';' become the single char with that code; otherwise the text up to
			// the stopping character is kept unchanged.
			if (offset < text.length()
			&& text.charAt(offset) == ';') {
				decoded = text.substring(0, markerIndex) + (char)value;
				offset++;
			} else {
				decoded = text.substring(0, offset);
			}
			if (offset < text.length()) {
				// Decodes the rest after the entity, so several entities in one piece are all
				// handled.
				decoded += decode(text.substring(offset));
			}
		}
		return decoded;
	}
	
	// Skips separators that terminate a numeric entity such as "&#123;".
	private static final int indexOfSeparator(String s, int beginIndex, char separator) {
		int index = s.indexOf(separator, beginIndex);
		if (isNumericEntity(s, beginIndex, index)
		&& index < s.length()) {
			return indexOfSeparator(s, index+1, separator);
		}
		return index;
	}
	
	// Scans backwards from endIndex for digits preceded by "&#".
	private static final boolean isNumericEntity(String s, int beginIndex, int endIndex) {
		int state = 0;
		// The scan must pass digits, then '#', then '&', going backwards, without reaching
		// beginIndex first.
		for (int index=endIndex-1; index>=beginIndex; index--) {
			char character = s.charAt(index);
			switch (state) {
			case 0:
				if (Character.isDigit(character)) {
					state = 1;
				} else {
					return false;
				}
				break;
			case 1:
				if (character == '#') {
					state = 2;
				}
				else if (!Character.isDigit(character)) {
					return false;
				}
				break;
			case 2:
				if (character == '&') {
					state = 3;
					return true;
				}
				return false;
			}
		}
		return false;
	}
}
