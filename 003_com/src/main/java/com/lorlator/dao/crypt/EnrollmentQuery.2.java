package com.lorlator.dao.crypt;

public class EnrollmentQuery {

	private static int state;
	/**
	 * Holds the encoded form of each entry. decodedStrings must be at least as long, because both
	 * arrays are indexed by the same slot.
	 */
	private static final String[] encodedStrings;
	/**
	 * This is a cache parallel to encodedStrings. A slot stays null until its entry is first
	 * decoded, and after that it is reused on every call.
	 */
	private static final String[] decodedStrings;

	public static int getState() {
		return EnrollmentQuery.state;
	}

	public static int getCheckCode() {
		// The result is 103 only while state is 0. Any other state gives 0.
		return EnrollmentQuery.getState() == 0 ? 103 : 0;
	}

	// Decodes the string table entry lazily and caches the interned result.
	private static String decodeString(int i, int key) {
		// Callers pass the slot number already XORed with 0x7CF5, and this line undoes that and
		// keeps 16 bits. For example, passing 0x7CF5 selects slot 0 and passing 0x7CF4 selects
		// slot 1. A result past the end of the arrays throws ArrayIndexOutOfBoundsException.
		i = (i ^ 0x7CF5) & 0xffff;
		// The check and the store are not synchronized. Two threads that miss at the same time
		// both decode the entry and store equal strings.
		if (EnrollmentQuery.decodedStrings[i] == null) {
			// An empty encoded entry fails at chars[0] with ArrayIndexOutOfBoundsException, so
			// every entry needs at least one character.
			char[] chars = EnrollmentQuery.encodedStrings[i].toCharArray();
			// This default is used only when the low byte of the first character is 255, because
			// the cases below cover 0 to 254.
			int index = 182 + 0;
			// Only the low byte of the first character picks the table value. The first character
			// is itself decoded by the loop below like every other position.
			switch (chars[0] & 0xff) {
			case 0:
				index = 37;
				break;
			case 1:
				index = 14;
				break;
			case 2:
				index = 121;
				break;
			case 3:
				index = 15;
				break;
			case 4:
				index = 67;
				break;
			case 5:
				index = 43;
				break;
			case 6:
				index = 92;
				break;
			case 7:
				index = 48;
				break;
			case 8:
				index = 56;
				break;
			case 9:
				index = 100;
				break;
			case 10:
				index = 3;
				break;
			case 11:
				index = 240;
				break;
			case 12:
				index = 194;
				break;
			case 13:
				index = 83;
				break;
			case 14:
				index = 34;
				break;
			case 15:
				index = 102;
				break;
			case 16:
				index = 245;
				break;
			case 17:
				index = 234;
				break;
			case 18:
				index = 168;
				break;
			case 19:
				index = 150;
				break;
			case 20:
				index = 110;
				break;
			case 21:
				index = 63;
				break;
			case 22:
				index = 211;
				break;
			case 23:
				index = 207;
				break;
			case 24:
				index = 59;
				break;
			case 25:
				index = 238;
				break;
			case 26:
				index = 179;
				break;
			case 27:
				index = 143;
				break;
			case 28:
				index = 32;
				break;
			case 29:
				index = 210;
				break;
			case 30:
				index = 253;
				break;
			case 31:
				index = 35;
				break;
			case 32:
				index = 80;
				break;
			case 33:
				index = 120;
				break;
			case 34:
				index = 187;
				break;
			case 35:
				index = 107;
				break;
			case 36:
				index = 224;
				break;
			case 37:
				index = 122;
				break;
			case 38:
				index = 135;
				break;
			case 39:
				index = 52;
				break;
			case 40:
				index = 22;
				break;
			case 41:
				index = 190;
				break;
			case 42:
				index = 55;
				break;
			case 43:
				index = 137;
				break;
			case 44:
				index = 47;
				break;
			case 45:
				index = 159;
				break;
			case 46:
				index = 74;
				break;
			case 47:
				index = 93;
				break;
			case 48:
				index = 142;
				break;
			case 49:
				index = 242;
				break;
			case 50:
				index = 1;
				break;
			case 51:
				index = 103;
				break;
			case 52:
				index = 228;
				break;
			case 53:
				index = 239;
				break;
			case 54:
				index = 149;
				break;
			case 55:
				index = 198;
				break;
			case 56:
				index = 109;
				break;
			case 57:
				index = 189;
				break;
			case 58:
				index = 139;
				break;
			case 59:
				index = 10;
				break;
			case 60:
				index = 106;
				break;
			case 61:
				index = 237;
				break;
			case 62:
				index = 202;
				break;
			case 63:
				index = 204;
				break;
			case 64:
				index = 197;
				break;
			case 65:
				index = 146;
				break;
			case 66:
				index = 138;
				break;
			case 67:
				index = 169;
				break;
			case 68:
				index = 232;
				break;
			case 69:
				index = 141;
				break;
			case 70:
				index = 196;
				break;
			case 71:
				index = 28;
				break;
			case 72:
				index = 29;
				break;
			case 73:
				index = 94;
				break;
			case 74:
				index = 241;
				break;
			case 75:
				index = 136;
				break;
			case 76:
				index = 66;
				break;
			case 77:
				index = 71;
				break;
			case 78:
				index = 96;
				break;
			case 79:
				index = 78;
				break;
			case 80:
				index = 89;
				break;
			case 81:
				index = 126;
				break;
			case 82:
				index = 5;
				break;
			case 83:
				index = 0;
				break;
			case 84:
				index = 21;
				break;
			case 85:
				index = 174;
				break;
			case 86:
				index = 193;
				break;
			case 87:
				index = 183;
				break;
			case 88:
				index = 129;
				break;
			case 89:
				index = 76;
				break;
			case 90:
				index = 180;
				break;
			case 91:
				index = 6;
				break;
			case 92:
				index = 128;
				break;
			case 93:
				index = 85;
				break;
			case 94:
				index = 165;
				break;
			case 95:
				index = 250;
				break;
			case 96:
				index = 99;
				break;
			case 97:
				index = 9;
				break;
			case 98:
				index = 155;
				break;
			case 99:
				index = 41;
				break;
			case 100:
				index = 185;
				break;
			case 101:
				index = 62;
				break;
			case 102:
				index = 147;
				break;
			case 103:
				index = 46;
				break;
			case 104:
				index = 222;
				break;
			case 105:
				index = 16;
				break;
			case 106:
				index = 125;
				break;
			case 107:
				index = 249;
				break;
			case 108:
				index = 54;
				break;
			case 109:
				index = 132;
				break;
			case 110:
				index = 191;
				break;
			case 111:
				index = 175;
				break;
			case 112:
				index = 199;
				break;
			case 113:
				index = 229;
				break;
			case 114:
				index = 84;
				break;
			case 115:
				index = 208;
				break;
			case 116:
				index = 42;
				break;
			case 117:
				index = 11;
				break;
			case 118:
				index = 33;
				break;
			case 119:
				index = 81;
				break;
			case 120:
				index = 116;
				break;
			case 121:
				index = 40;
				break;
			case 122:
				index = 112;
				break;
			case 123:
				index = 26;
				break;
			case 124:
				index = 117;
				break;
			case 125:
				index = 177;
				break;
			case 126:
				index = 30;
				break;
			case 127:
				index = 90;
				break;
			case 128:
				index = 50;
				break;
			case 129:
				index = 184;
				break;
			case 130:
				index = 203;
				break;
			case 131:
				index = 79;
				break;
			case 132:
				index = 220;
				break;
			case 133:
				index = 209;
				break;
			case 134:
				index = 162;
				break;
			case 135:
				index = 4;
				break;
			case 136:
				index = 87;
				break;
			case 137:
				index = 176;
				break;
			case 138:
				index = 31;
				break;
			case 139:
				index = 163;
				break;
			case 140:
				index = 61;
				break;
			case 141:
				index = 88;
				break;
			case 142:
				index = 192;
				break;
			case 143:
				index = 133;
				break;
			case 144:
				index = 115;
				break;
			case 145:
				index = 45;
				break;
			case 146:
				index = 64;
				break;
			case 147:
				index = 156;
				break;
			case 148:
				index = 154;
				break;
			case 149:
				index = 161;
				break;
			case 150:
				index = 130;
				break;
			case 151:
				index = 145;
				break;
			case 152:
				index = 20;
				break;
			case 153:
				index = 69;
				break;
			case 154:
				index = 236;
				break;
			case 155:
				index = 216;
				break;
			case 156:
				index = 244;
				break;
			case 157:
				index = 221;
				break;
			case 158:
				index = 75;
				break;
			case 159:
				index = 23;
				break;
			case 160:
				index = 166;
				break;
			case 161:
				index = 248;
				break;
			case 162:
				index = 215;
				break;
			case 163:
				index = 188;
				break;
			case 164:
				index = 65;
				break;
			case 165:
				index = 217;
				break;
			case 166:
				index = 158;
				break;
			case 167:
				index = 17;
				break;
			case 168:
				index = 19;
				break;
			case 169:
				index = 97;
				break;
			case 170:
				index = 170;
				break;
			case 171:
				index = 218;
				break;
			case 172:
				index = 104;
				break;
			case 173:
				index = 123;
				break;
			case 174:
				index = 12;
				break;
			case 175:
				index = 225;
				break;
			case 176:
				index = 254;
				break;
			case 177:
				index = 226;
				break;
			case 178:
				index = 181;
				break;
			case 179:
				index = 114;
				break;
			case 180:
				index = 36;
				break;
			case 181:
				index = 60;
				break;
			case 182:
				index = 173;
				break;
			case 183:
				index = 111;
				break;
			case 184:
				index = 77;
				break;
			case 185:
				index = 212;
				break;
			case 186:
				index = 13;
				break;
			case 187:
				index = 233;
				break;
			case 188:
				index = 8;
				break;
			case 189:
				index = 167;
				break;
			case 190:
				index = 160;
				break;
			case 191:
				index = 7;
				break;
			case 192:
				index = 72;
				break;
			case 193:
				index = 205;
				break;
			case 194:
				index = 230;
				break;
			case 195:
				index = 186;
				break;
			case 196:
				index = 70;
				break;
			case 197:
				index = 25;
				break;
			case 198:
				index = 140;
				break;
			case 199:
				index = 171;
				break;
			case 200:
				index = 108;
				break;
			case 201:
				index = 98;
				break;
			case 202:
				index = 148;
				break;
			case 203:
				index = 223;
				break;
			case 204:
				index = 247;
				break;
			case 205:
				index = 127;
				break;
			case 206:
				index = 113;
				break;
			case 207:
				index = 214;
				break;
			case 208:
				index = 58;
				break;
			case 209:
				index = 105;
				break;
			case 210:
				index = 119;
				break;
			case 211:
				index = 251;
				break;
			case 212:
				index = 243;
				break;
			case 213:
				index = 2;
				break;
			case 214:
				index = 134;
				break;
			case 215:
				index = 39;
				break;
			case 216:
				index = 49;
				break;
			case 217:
				index = 118;
				break;
			case 218:
				index = 227;
				break;
			case 219:
				index = 164;
				break;
			case 220:
				index = 152;
				break;
			case 221:
				index = 18;
				break;
			case 222:
				index = 144;
				break;
			case 223:
				index = 195;
				break;
			case 224:
				index = 246;
				break;
			case 225:
				index = 82;
				break;
			case 226:
				index = 231;
				break;
			case 227:
				index = 151;
				break;
			case 228:
				index = 219;
				break;
			case 229:
				index = 27;
				break;
			case 230:
				index = 86;
				break;
			case 231:
				index = 172;
				break;
			case 232:
				index = 95;
				break;
			case 233:
				index = 91;
				break;
			case 234:
				index = 235;
				break;
			case 235:
				index = 68;
				break;
			case 236:
				index = 178;
				break;
			case 237:
				index = 57;
				break;
			case 238:
				index = 51;
				break;
			case 239:
				index = 157;
				break;
			case 240:
				index = 153;
				break;
			case 241:
				index = 201;
				break;
			case 242:
				index = 53;
				break;
			case 243:
				index = 255;
				break;
			case 244:
				index = 252;
				break;
			case 245:
				index = 101;
				break;
			case 246:
				index = 73;
				break;
			case 247:
				index = 44;
				break;
			case 248:
				index = 206;
				break;
			case 249:
				index = 200;
				break;
			case 250:
				index = 131;
				break;
			case 251:
				index = 124;
				break;
			case 252:
				index = 24;
				break;
			case 253:
				index = 213;
				break;
			case 254:
				index = 38;
				break;
			}
			// The low byte of key seeds the even positions, minus the table value, wrapped into 0
			// to 255. For example, with key 0x1234 and index 37, the result is 0x34 (52) minus 37,
			// which is 15.
			int evenKey = (key & 0xff) - index;
			if (evenKey < 0) evenKey += 256;
			// The high byte of the 16-bit key seeds the odd positions in the same way. With key
			// 0x1234 and index 37, the result is 0x12 (18) minus 37, which is -19, and adding 256
			// gives 237. Bits of key above 16 are ignored.
			int oddKey = ((key & 0xffff) >>> 8) - index;
			if (oddKey < 0) oddKey += 256;
			// Each decoded character is fed back into the rolling key for its parity.
			for (int pos = 0; pos < chars.length; pos++) {
				if (pos % 2 == 0) {
					// Masking with 0xff means only the low 8 bits of each char are changed, and
					// the high byte passes through unchanged.
					chars[pos] ^= evenKey & 0xff;
					// This is an 8-bit rotate right by 3, followed by XOR with the character just
					// decoded, then masked back to 0 to 255. The XOR with the character has to
					// come after line 798 so that the next key is built from the decoded value.
					// For example, a key of 15 rotates to 225 before the XOR.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
				} else {
					chars[pos] ^= oddKey & 0xff;
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
				}
			}
			// Interning makes repeated calls, and equal literals elsewhere, return the same String
			// reference. The decoded text is stored only after the whole array is processed, so a
			// partly decoded value is never cached.
			EnrollmentQuery.decodedStrings[i] = new String(chars).intern();
		}
		return EnrollmentQuery.decodedStrings[i];
	}

}
