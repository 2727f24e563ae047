package com.lorlator.dao.learning.query;
import com.lorlator.appl.permission.PermittedObjectPool;

public class LearningRecordQuery {

    public static final String BASE_SQL;
    public static final String EXTRA_SQL;

    private static boolean debugFlag;

    /**
     * Builds the select statement from a cached constant (slot 10) followed by the clause computed
     * from the given pool.
     */
    public static String buildSelect(PermittedObjectPool pool) {
        return decodeString(-23491, -553) + visibleUserClause(pool);
    }

    /**
     * Builds the count statement from a different cached constant (slot 54) followed by the same
     * pool-based clause as buildSelect.
     */
    public static String buildCount(PermittedObjectPool pool) {
        return decodeString(-23551, 11604) + visibleUserClause(pool);
    }

    /**
     * The flag is static, so this setting applies to every caller in the JVM, not to one query.
     */
    public static void setDisabled(boolean disabled) {
        LearningRecordQuery.debugFlag = disabled;
    }

    public static boolean isDisabled() {
        return debugFlag;
    }

    /**
     * Always the inverse of isDisabled.
     */
    public static boolean isEnabled() {
        if (!isDisabled()) {
            return true;
        }
        return false;
    }

	/**
	 * Holds the raw inputs for decodeString, one per slot.
	 */
	private static final String[] encodedStrings;

	/**
	 * Parallel to encodedStrings; a null slot means that entry has not been decoded yet.
	 */
	private static final String[] decodedStrings;

	// Decodes an encoded string constant on first use and caches the interned result.
	private static String decodeString(int id, int key) {
		int seed = 0;
		// This slot expression is repeated four times and every copy must stay identical. For id
		// -23491: 0xFFFFA43D ^ 0xFFFFA437 = 0xA, which is slot 10.
		if (decodedStrings[(id ^ 0xffffa437) & 0xffff] == null) {
			char[] charArray = encodedStrings[(id ^ 0xffffa437) & 0xffff].toCharArray();
			// The table seed comes from the low byte of the first stored character, which is
			// itself decoded in the loop below. Only 255 falls to the default.
			seed = switch (charArray[0] & 0xFF) {
				case 0 -> 89;
				case 1 -> 226;
				case 2 -> 33;
				case 3 -> 170;
				case 4 -> 95;
				case 5 -> 189;
				case 6 -> 67;
				case 7 -> 243;
				case 8 -> 173;
				case 9 -> 239;
				case 10 -> 210;
				case 11 -> 27;
				case 12 -> 90;
				case 13 -> 112;
				case 14 -> 156;
				case 15 -> 71;
				case 16 -> 86;
				case 17 -> 235;
				case 18 -> 74;
				case 19 -> 66;
				case 20 -> 175;
				case 21 -> 142;
				case 22 -> 4;
				case 23 -> 174;
				case 24 -> 29;
				case 25 -> 82;
				case 26 -> 162;
				case 27 -> 6;
				case 28 -> 164;
				case 29 -> 190;
				case 30 -> 133;
				case 31 -> 211;
				case 32 -> 249;
				case 33 -> 140;
				case 34 -> 108;
				case 35 -> 57;
				case 36 -> 252;
				case 37 -> 196;
				case 38 -> 167;
				case 39 -> 229;
				case 40 -> 10;
				case 41 -> 153;
				case 42 -> 9;
				case 43 -> 117;
				case 44 -> 48;
				case 45 -> 255;
				case 46 -> 17;
				case 47 -> 94;
				case 48 -> 32;
				case 49 -> 102;
				case 50 -> 104;
				case 51 -> 246;
				case 52 -> 183;
				case 53 -> 98;
				case 54 -> 197;
				case 55 -> 242;
				case 56 -> 236;
				case 57 -> 195;
				case 58 -> 58;
				case 59 -> 160;
				case 60 -> 30;
				case 61 -> 126;
				case 62 -> 34;
				case 63 -> 92;
				case 64 -> 49;
				case 65 -> 245;
				case 66 -> 208;
				case 67 -> 222;
				case 68 -> 2;
				case 69 -> 63;
				case 70 -> 234;
				case 71 -> 8;
				case 72 -> 185;
				case 73 -> 28;
				case 74 -> 50;
				case 75 -> 180;
				case 76 -> 93;
				case 77 -> 192;
				case 78 -> 220;
				case 79 -> 88;
				case 80 -> 187;
				case 81 -> 200;
				case 82 -> 101;
				case 83 -> 59;
				case 84 -> 129;
				case 85 -> 221;
				case 86 -> 238;
				case 87 -> 158;
				case 88 -> 107;
				case 89 -> 118;
				case 90 -> 218;
				case 91 -> 146;
				case 92 -> 114;
				case 93 -> 23;
				case 94 -> 254;
				case 95 -> 181;
				case 96 -> 38;
				case 97 -> 20;
				case 98 -> 136;
				case 99 -> 37;
				case 100 -> 188;
				case 101 -> 5;
				case 102 -> 137;
				case 103 -> 25;
				case 104 -> 54;
				case 105 -> 206;
				case 106 -> 79;
				case 107 -> 215;
				case 108 -> 110;
				case 109 -> 121;
				case 110 -> 207;
				case 111 -> 70;
				case 112 -> 0;
				case 113 -> 149;
				case 114 -> 205;
				case 115 -> 87;
				case 116 -> 61;
				case 117 -> 100;
				case 118 -> 14;
				case 119 -> 21;
				case 120 -> 36;
				case 121 -> 105;
				case 122 -> 176;
				case 123 -> 248;
				case 124 -> 119;
				case 125 -> 60;
				case 126 -> 237;
				case 127 -> 179;
				case 128 -> 65;
				case 129 -> 26;
				case 130 -> 19;
				case 131 -> 141;
				case 132 -> 44;
				case 133 -> 51;
				case 134 -> 161;
				case 135 -> 39;
				case 136 -> 125;
				case 137 -> 171;
				case 138 -> 219;
				case 139 -> 56;
				case 140 -> 139;
				case 141 -> 134;
				case 142 -> 130;
				case 143 -> 75;
				case 144 -> 151;
				case 145 -> 144;
				case 146 -> 147;
				case 147 -> 152;
				case 148 -> 247;
				case 149 -> 132;
				case 150 -> 45;
				case 151 -> 223;
				case 152 -> 138;
				case 153 -> 244;
				case 154 -> 72;
				case 155 -> 31;
				case 156 -> 191;
				case 157 -> 113;
				case 158 -> 81;
				case 159 -> 123;
				case 160 -> 178;
				case 161 -> 204;
				case 162 -> 240;
				case 163 -> 78;
				case 164 -> 154;
				case 165 -> 186;
				case 166 -> 232;
				case 167 -> 62;
				case 168 -> 64;
				case 169 -> 83;
				case 170 -> 40;
				case 171 -> 168;
				case 172 -> 1;
				case 173 -> 202;
				case 174 -> 199;
				case 175 -> 213;
				case 176 -> 15;
				case 177 -> 97;
				case 178 -> 241;
				case 179 -> 224;
				case 180 -> 253;
				case 181 -> 227;
				case 182 -> 115;
				case 183 -> 99;
				case 184 -> 106;
				case 185 -> 216;
				case 186 -> 46;
				case 187 -> 84;
				case 188 -> 16;
				case 189 -> 251;
				case 190 -> 231;
				case 191 -> 127;
				case 192 -> 131;
				case 193 -> 13;
				case 194 -> 85;
				case 195 -> 182;
				case 196 -> 128;
				case 197 -> 122;
				case 198 -> 184;
				case 199 -> 209;
				case 200 -> 35;
				case 201 -> 150;
				case 202 -> 7;
				case 203 -> 198;
				case 204 -> 250;
				case 205 -> 41;
				case 206 -> 169;
				case 207 -> 193;
				case 208 -> 22;
				case 209 -> 11;
				case 210 -> 157;
				case 211 -> 12;
				case 212 -> 212;
				case 213 -> 96;
				case 214 -> 68;
				case 215 -> 53;
				case 216 -> 76;
				case 217 -> 73;
				case 218 -> 148;
				case 219 -> 124;
				case 220 -> 120;
				case 221 -> 135;
				case 222 -> 233;
				case 223 -> 77;
				case 224 -> 194;
				case 225 -> 217;
				case 226 -> 109;
				case 227 -> 3;
				case 228 -> 214;
				case 229 -> 43;
				case 230 -> 155;
				case 231 -> 177;
				case 232 -> 24;
				case 233 -> 230;
				case 234 -> 103;
				case 235 -> 116;
				case 236 -> 225;
				case 237 -> 165;
				case 238 -> 163;
				case 239 -> 203;
				case 240 -> 143;
				case 241 -> 52;
				case 242 -> 201;
				case 243 -> 18;
				case 244 -> 111;
				case 245 -> 228;
				case 246 -> 166;
				case 247 -> 159;
				case 248 -> 80;
				case 249 -> 91;
				case 250 -> 172;
				case 251 -> 47;
				case 252 -> 69;
				case 253 -> 42;
				case 254 -> 55;
				default -> 145;
			};
			int shift = seed;
			// The low byte of key drives even positions. It is offset by the seed and wrapped into
			// 0..255, so for key -553 the starting byte is 0xD7 (215) minus the seed.
			int evenKey = (key & 0xff) - shift;
			if (evenKey < 0) evenKey += 256;
			// The second byte of key (0xFD, or 253, for -553) drives odd positions and is wrapped
			// the same way.
			int oddKey = ((key & 0xffff) >>> 8) - shift;
			if (oddKey < 0) oddKey += 256;
			// Each position's next key is rotated and mixed with the character just produced, so
			// characters must be processed strictly in order. Reordering or skipping one changes
			// every later character of the same parity.
			for (int j = 0; j < charArray.length; j++) switch (j % 2) {
				case 0:
					charArray[j] ^= evenKey;
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[j]) & 0xFF;
					break;
				case 1:
					charArray[j] ^= oddKey;
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[j]) & 0xFF;
					break;
			}
			// The result is interned and stored, so later calls for the same id return the same
			// instance without decoding again.
			decodedStrings[(id ^ 0xffffa437) & 0xffff] = new String(charArray).intern();
		}
		return decodedStrings[(id ^ 0xffffa437) & 0xffff];
	}

}
