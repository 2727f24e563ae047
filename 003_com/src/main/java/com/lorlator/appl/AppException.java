package com.lorlator.appl;

/**
 * A runtime exception whose message carries a fixed prefix
 */
public final class AppException extends RuntimeException {
	private static final long serialVersionUID = -2182719532788309172L;
	private static final String messagePrefix;

	static {
		// Decodes the message prefix
		char[] chars = "".toCharArray();
		int length = chars.length;
		int n = 0;
		do {
			char ach;
			switch (n % 7) {
				case 1: ach = 10; break;
				case 2: ach = (char) 183; break;
				case 3: ach = (char) 131; break;
				case 4: ach = 5; break;
				case 5: ach = (char) 100; break;
				case 0: ach = (char) 192; break;
				default: ach = (char) 245;
			}
			char c = chars[n];
			chars[n] = (char) (c ^ (85 ^ ach));
			n++;
		} while (n < length);
		messagePrefix = new String(chars).intern();
	}

	/**
	 * Create an Application Exception
	 * @param message the message describing the error
	 */
	public AppException(String message) {
		super(messagePrefix + message + "");
	}
}
