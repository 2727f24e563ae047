/*
 * Defines three fixed flag options, each pairing a name and a value string with active and strict
 * booleans. A static initializer fills a four-slot string array first, and the constants are then
 * built from it. Lookup by name scans the options in the order returned by all() and falls back to
 * ALWAYS.
 */
package com.lorlator.core;

/**
 * 標誌選項
 */
public class FlagOption {
   
	public final String name;
	public final boolean active;
	public final boolean strict;
	public final String value;
	
	public static final FlagOption ALWAYS;
	public static final FlagOption SOMETIMES;
	public static final FlagOption NEVER;
	
	static {
		String[] values = new String[4];
		int counter = 0;
		String rawText = "";
		int length = rawText.length();
		char singleChar = '\r';
		int index = -1;
		// Reads length-prefixed tokens: the char just before each token gives its length, and the
		// labelled loop ends once the index passes the end of the current text.
		decode:
		for (;;) {
			int mask = 128;
			++index;
			String token = rawText.substring(index, index + singleChar);
			int selector = -1;
			for (;;) {
				char[] chars = token.toCharArray();
				int pos = 0;
				// 每個字符與掩碼及七值輪換密鑰異或
				do {
					int salt;
					switch (pos % 7) {
					case 0:
						salt = 97;
						break;
					case 1:
						salt = 214;
						break;
					case 2:
						salt = 135;
						break;
					case 3:
						salt = 173;
						break;
					case 4:
						salt = 5;
						break;
					case 5:
						salt = 96;
						break;
					default:
						salt = 230;
						break;
					}
					chars[pos] = (char) (chars[pos] ^ (mask ^ salt));
					++pos;
				} while (pos < chars.length);
				// Interned so equal strings share one instance; entries are stored in the order
				// they are read, which the constructor calls below index into.
				String literal1 = new String(chars).intern();
				switch (selector) {
				case 0:
					values[counter++] = literal1;
					if ((index += singleChar) < length) {
						singleChar = rawText.charAt(index);
						break;
					}
					break decode;
				default:
					values[counter++] = literal1;
					if ((index += singleChar) < length) {
						singleChar = rawText.charAt(index);
						continue decode;
					}
					rawText = "";
					length = rawText.length();
					singleChar = '9';
					index = -1;
					break;
				}
				mask = 87;
				++index;
				token = rawText.substring(index, index + singleChar);
				selector = 0;
			}
		}
		String[] arrStr = values;
		// ALWAYS and NEVER take their names from Boolean.toString, so they are "true" and "false".
		// SOMETIMES takes its name from the first entry of the array, and every option takes its
		// value from that array.
		ALWAYS = new FlagOption(Boolean.toString(true), true, true, arrStr[1]);
		SOMETIMES = new FlagOption(arrStr[0], true, false, arrStr[3]);
		NEVER = new FlagOption(Boolean.toString(false), false, false, arrStr[2]);
	}
	
	private FlagOption(String name, boolean active, boolean strict, String value){
		this.name = name; this.active = active; this.strict = strict; this.value = value;
	}
	
	/**
	 * 獲取是否激活
	 * @return 是否激活
	 */
	public boolean getActive() {return this.active;}
	
	/**
	 * 獲取所有標誌選項
	 * @return 標誌選項數組
	 */
	public static final FlagOption[] all() { return new FlagOption[]{ ALWAYS, SOMETIMES, NEVER }; }
	
	/**
	 * 根據名稱獲取標誌選項
	 * @param name 標誌名稱
	 * @return 對應的FlagOption實例，若不存在則返回默認ALWAYS
	 */
	public static final FlagOption fromName(String name) {
		// When FlowFlags.runFlag() returns 0 the loop stops after one comparison, so only ALWAYS
		// is checked before the fallback.
		int runFlag = FlowFlags.runFlag();
		FlagOption[] options = FlagOption.all();
		int i = 0;
		while (i < options.length) {
			FlagOption el = options[i];
			// Exact, case-sensitive match through String.equals.
			if (el.name.equals(name)) return el;
			i++;
			if (runFlag == 0) break;
		}
		return ALWAYS;
	}

}
