/*
 * Holds three string constants rebuilt once at class load from a packed string, plus a static
 * label that stays null until set. The static block cuts the packed string into length-prefixed
 * chunks, XORs each chunk's characters with a position-dependent key, and stores the results in
 * the constants. The exporter reads getCurrentLabel; when it is not null, row building and score
 * application stop after the first element.
 */
package com.lorlator.newreports.generators;

public final class ReportGeneratorConstants
{
	public static final String constantThree;

	static {
		String[] decoded = new String[3];
		int decodedCount = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		// Only the first chunk's length is fixed here; later lengths are read from the packed
		// string.
		char chunkLength = '\f';
		setCurrentLabel(null);
		int offset = -1;
		decoding: while (true) {
			// The pre-increment steps past the length character, so each chunk starts one after
			// where its length was read.
			offset++;
			char[] chunk = encoded.substring(offset, offset + chunkLength).toCharArray();
			int chunkSize = chunk.length;
			int position = 0;
			int size = chunkSize;
			char[] buffer = chunk;
			int seed = 141;
			int state;
			if (chunkSize <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					int key = seed;
					char[] source = buffer;
					int index = position;
					while (true) {
						char[] target = source;
						int targetIndex = index;
						int currentKey = key;
						char current = source[index];
						int mask;
						// The mask is chosen by position modulo 7: position 9 gives case 2, so
						// that character is XORed with 141 ^ 153 = 20.
						switch (position % 7) {
							case 0:
								mask = 82;
								break;
							case 1:
								mask = 55;
								break;
							case 2:
								mask = 153;
								break;
							case 3:
								mask = 126;
								break;
							case 4:
								mask = 166;
								break;
							case 5:
								mask = 158;
								break;
							default:
								mask = 35;
								break;
						}
						target[targetIndex] = (char) (current ^ (currentKey ^ mask));
						position++;
						if (seed != 0) {
							break;
						}
						key = seed;
						source = buffer;
						index = seed;
					}
					state = 1;
					continue;
				}
				int limit = size;
				char[] unusedBuffer = buffer;
				int unusedSeed = seed;
				size = limit;
				if (limit <= position) {
					String value = new String(buffer).intern();
					int unusedSize = size;
					decoded[decodedCount++] = value;
					// the next chunk length is stored right after the current chunk
					if ((offset += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(offset);
						break;
					}
					String[] values = decoded;
					// Chunks fill the array in order but are assigned out of order: the third
					// becomes constantOne and the first becomes constantTwo.
					constantOne = values[2];
					constantTwo = values[0];
					constantThree = values[1];
					break decoding;
				}
				state = 0;
			}
		}
	}

	public static final String constantOne;

	public static final String constantTwo;

	private static String currentLabel;

	public static void setCurrentLabel(final String label) {
		currentLabel = label;
	}

	public static String getCurrentLabel() {
		return currentLabel;
	}
}
