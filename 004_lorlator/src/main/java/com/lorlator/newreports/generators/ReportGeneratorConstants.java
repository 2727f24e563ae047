package com.lorlator.newreports.generators;

public final class ReportGeneratorConstants
{
	public final static String firstConstant;
	public final static String secondConstant;
	public final static String thirdConstant;

	private static int flag;

	static {
		String[] fragments = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkSize = '\u0010';
		setFlag(0);
		int offset = -1;
		while (true) {
			offset++;
			char[] chunk = encoded.substring(offset, offset + chunkSize).toCharArray();
			int index = 0;
			// every character is XOR-ed with a fixed seed and a key that repeats every seven positions
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 236;
						break;
					case 1:
						mask = 142;
						break;
					case 2:
						mask = 196;
						break;
					case 3:
						mask = 229;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 76;
						break;
					default:
						mask = 217;
						break;
				}
				chunk[index] = (char) (chunk[index] ^ (194 ^ mask));
				index++;
			} while (index < chunk.length);
			fragments[count++] = new String(chunk).intern();
			// the character after each chunk gives the length of the next one
			if ((offset += chunkSize) < encodedLength) {
				chunkSize = encoded.charAt(offset);
				continue;
			}
			break;
		}
		secondConstant = fragments[1];
		thirdConstant = fragments[2];
		firstConstant = fragments[0];
	}

	public static void setFlag(int fl)
	{
		flag = fl;
	}

	public static int getFlag()
	{
		return flag;
	}

	// 25 while the flag is 0, otherwise 0
	public static int getSentinel() {
		
		return getFlag() == 0 ? 25 : 0;
	}
}
