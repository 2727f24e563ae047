/*
 * Exception whose only added behaviour is getMessageText, which returns one string built once at
 * class load and interned, so every instance shares the same String. No constructor passes it to
 * Exception, so getMessage stays null.
 */
package com.lorlator.appl.course.approval;

public final class CourseLockException
	extends Exception {
	private static final long serialVersionUID = 1L;
	private static final String MESSAGE;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// each character is xor-ed with 160 and a mask repeating every seven characters
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 252;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 171;
					break;
				case 3:
					mask = 232;
					break;
				case 4:
					mask = 175;
					break;
				case 5:
					mask = 182;
					break;
				default:
					mask = 27;
					break;
			}
			chars[index] = (char) (chars[index] ^ (160 ^ mask));
			index++;
		} while (index < chars.length);
		MESSAGE = new String(chars).intern();
	}

	public String getMessageText() {
		return MESSAGE;
	}
}
