/*
 * Unchecked exception whose message is a fixed prefix plus the caller's text; the prefix is built
 * once at class load by XOR-ing a literal's characters.
 */
package com.lorlator.appl;

public final class AppException extends RuntimeException {

	private static final long serialVersionUID = -2182719532788309172L;
	private final static String message;

	// Decodes the message prefix in place.
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		int k = 85;
		do {
			int mask;
			// The mask cycles every seven positions, and each character is XOR-ed with k ^ mask.
			switch (i%7) {
			case 0:
				mask = 87;
				break;
			case 1:
				mask = 244;
				break;
			case 2:
				mask = 164;
				break;
			case 3:
				mask = 252;
				break;
			case 4:
				mask = 123;
				break;
			case 5:
				mask = 46;
				break;
			default:
				mask = 45;
				break;
			}
			chars[i] ^= (k ^ mask);
			i++;
		} while (i < chars.length);
		message = new String(chars).intern();
	}

	public AppException(String exceptionMessage){
		super(message+exceptionMessage+"");
	}
}
