package com.lorlator.dao.crypto;

/**
 * Holds a static on/off flag and a table of encoded strings that are decoded lazily, one entry at
 * a time, and cached after the first request.
 */
public class EnrollmentQuery {
    /**
     * Starts false, so isEnabled() reports true until something in this class sets the flag.
     */
    private static boolean disabled = false;

    public static boolean isDisabled() { return disabled; }
    public static boolean isEnabled() { return !isDisabled(); }

    /**
     * Each entry is read only through decodeString and is never modified, because the method
     * decodes a copy of its characters.
     */
    private static final String[] encodedStrings;
    /**
     * Kept in step with encodedStrings: a null slot means that entry has not been decoded yet, and
     * a filled slot is returned as is. Both arrays must be long enough for every index that
     * decodeString derives.
     */
    private static final String[] decodedStrings;

    // Decodes an entry of the string table on first use and caches the interned result.
    private static String decodeString(int stringID, int key) {
        // XOR with the constant, then keep the low 16 bits, so index is always 0..65535. For
        // example, stringID 0 gives 0xfea3, which is 65187.
        int index = (stringID ^ 0xfffffea3) & 0xffff;
        // No lock guards this check. Two threads may both decode the same entry, but they compute
        // equal text, and interning makes them store the same reference.
        if (decodedStrings[index] == null) {
            // An empty encoded entry would throw ArrayIndexOutOfBoundsException on chars[0].
            char chars[] = encodedStrings[index].toCharArray();
            // Only the low 8 bits of the first encoded character choose the offset, so characters
            // above 255 select by their lowest byte.
            int firstByte = chars[0] & 0xff;
            int offset = 0;
            // Every value from 0 to 255 has a case, so offset is always assigned here and its
            // initial 0 is never the one used.
            switch(firstByte) {
            case 0:
                offset = 192;
                break;

            case 1:
                offset = 223;
                break;

            case 2:
                offset = 191;
                break;

            case 3:
                offset = 104;
                break;

            case 4:
                offset = 5;
                break;

            case 5:
                offset = 240;
                break;

            case 6:
                offset = 90;
                break;

            case 7:
                offset = 108;
                break;

            case 8:
                offset = 141;
                break;

            case 9:
                offset = 183;
                break;

            case 10:
                offset = 196;
                break;

            case 11:
                offset = 118;
                break;

            case 12:
                offset = 129;
                break;

            case 13:
                offset = 24;
                break;

            case 14:
                offset = 233;
                break;

            case 15:
                offset = 59;
                break;

            case 16:
                offset = 21;
                break;

            case 17:
                offset = 46;
                break;

            case 18:
                offset = 113;
                break;

            case 19:
                offset = 80;
                break;

            case 20:
                offset = 71;
                break;

            case 21:
                offset = 185;
                break;

            case 22:
                offset = 142;
                break;

            case 23:
                offset = 205;
                break;

            case 24:
                offset = 41;
                break;

            case 25:
                offset = 89;
                break;

            case 26:
                offset = 60;
                break;

            case 27:
                offset = 76;
                break;

            case 28:
                offset = 94;
                break;

            case 29:
                offset = 154;
                break;

            case 30:
                offset = 146;
                break;

            case 31:
                offset = 175;
                break;

            case 32:
                offset = 238;
                break;

            case 33:
                offset = 52;
                break;

            case 34:
                offset = 35;
                break;

            case 35:
                offset = 210;
                break;

            case 36:
                offset = 193;
                break;

            case 37:
                offset = 53;
                break;

            case 38:
                offset = 56;
                break;

            case 39:
                offset = 176;
                break;

            case 40:
                offset = 152;
                break;

            case 41:
                offset = 242;
                break;

            case 42:
                offset = 91;
                break;

            case 43:
                offset = 174;
                break;

            case 44:
                offset = 224;
                break;

            case 45:
                offset = 179;
                break;

            case 46:
                offset = 124;
                break;

            case 47:
                offset = 123;
                break;

            case 48:
                offset = 228;
                break;

            case 49:
                offset = 110;
                break;

            case 50:
                offset = 128;
                break;

            case 51:
                offset = 211;
                break;

            case 52:
                offset = 112;
                break;

            case 53:
                offset = 8;
                break;

            case 54:
                offset = 252;
                break;

            case 55:
                offset = 15;
                break;

            case 56:
                offset = 48;
                break;

            case 57:
                offset = 253;
                break;

            case 58:
                offset = 122;
                break;

            case 59:
                offset = 7;
                break;

            case 60:
                offset = 187;
                break;

            case 61:
                offset = 126;
                break;

            case 62:
                offset = 37;
                break;

            case 63:
                offset = 217;
                break;

            case 64:
                offset = 195;
                break;

            case 65:
                offset = 85;
                break;

            case 66:
                offset = 188;
                break;

            case 67:
                offset = 161;
                break;

            case 68:
                offset = 40;
                break;

            case 69:
                offset = 148;
                break;

            case 70:
                offset = 97;
                break;

            case 71:
                offset = 163;
                break;

            case 72:
                offset = 158;
                break;

            case 73:
                offset = 107;
                break;

            case 74:
                offset = 237;
                break;

            case 75:
                offset = 244;
                break;

            case 76:
                offset = 203;
                break;

            case 77:
                offset = 18;
                break;

            case 78:
                offset = 33;
                break;

            case 79:
                offset = 67;
                break;

            case 80:
                offset = 206;
                break;

            case 81:
                offset = 145;
                break;

            case 82:
                offset = 167;
                break;

            case 83:
                offset = 209;
                break;

            case 84:
                offset = 155;
                break;

            case 85:
                offset = 27;
                break;

            case 86:
                offset = 25;
                break;

            case 87:
                offset = 26;
                break;

            case 88:
                offset = 170;
                break;

            case 89:
                offset = 121;
                break;

            case 90:
                offset = 22;
                break;

            case 91:
                offset = 221;
                break;

            case 92:
                offset = 43;
                break;

            case 93:
                offset = 149;
                break;

            case 94:
                offset = 137;
                break;

            case 95:
                offset = 29;
                break;

            case 96:
                offset = 68;
                break;

            case 97:
                offset = 87;
                break;

            case 98:
                offset = 70;
                break;

            case 99:
                offset = 213;
                break;

            case 100:
                offset = 171;
                break;

            case 101:
                offset = 200;
                break;

            case 102:
                offset = 72;
                break;

            case 103:
                offset = 250;
                break;

            case 104:
                offset = 82;
                break;

            case 105:
                offset = 86;
                break;

            case 106:
                offset = 239;
                break;

            case 107:
                offset = 96;
                break;

            case 108:
                offset = 181;
                break;

            case 109:
                offset = 75;
                break;

            case 110:
                offset = 249;
                break;

            case 111:
                offset = 11;
                break;

            case 112:
                offset = 42;
                break;

            case 113:
                offset = 159;
                break;

            case 114:
                offset = 150;
                break;

            case 115:
                offset = 201;
                break;

            case 116:
                offset = 219;
                break;

            case 117:
                offset = 77;
                break;

            case 118:
                offset = 241;
                break;

            case 119:
                offset = 207;
                break;

            case 120:
                offset = 131;
                break;

            case 121:
                offset = 114;
                break;

            case 122:
                offset = 222;
                break;

            case 123:
                offset = 116;
                break;

            case 124:
                offset = 166;
                break;

            case 125:
                offset = 47;
                break;

            case 126:
                offset = 208;
                break;

            case 127:
                offset = 173;
                break;

            case 128:
                offset = 4;
                break;

            case 129:
                offset = 49;
                break;

            case 130:
                offset = 98;
                break;

            case 131:
                offset = 16;
                break;

            case 132:
                offset = 202;
                break;

            case 133:
                offset = 93;
                break;

            case 134:
                offset = 180;
                break;

            case 135:
                offset = 2;
                break;

            case 136:
                offset = 92;
                break;

            case 137:
                offset = 168;
                break;

            case 138:
                offset = 14;
                break;

            case 139:
                offset = 78;
                break;

            case 140:
                offset = 36;
                break;

            case 141:
                offset = 34;
                break;

            case 142:
                offset = 246;
                break;

            case 143:
                offset = 125;
                break;

            case 144:
                offset = 189;
                break;

            case 145:
                offset = 61;
                break;

            case 146:
                offset = 79;
                break;

            case 147:
                offset = 58;
                break;

            case 148:
                offset = 84;
                break;

            case 149:
                offset = 64;
                break;

            case 150:
                offset = 198;
                break;

            case 151:
                offset = 147;
                break;

            case 152:
                offset = 115;
                break;

            case 153:
                offset = 44;
                break;

            case 154:
                offset = 117;
                break;

            case 155:
                offset = 230;
                break;

            case 156:
                offset = 227;
                break;

            case 157:
                offset = 229;
                break;

            case 158:
                offset = 102;
                break;

            case 159:
                offset = 105;
                break;

            case 160:
                offset = 106;
                break;

            case 161:
                offset = 55;
                break;

            case 162:
                offset = 132;
                break;

            case 163:
                offset = 186;
                break;

            case 164:
                offset = 65;
                break;

            case 165:
                offset = 218;
                break;

            case 166:
                offset = 236;
                break;

            case 167:
                offset = 63;
                break;

            case 168:
                offset = 178;
                break;

            case 169:
                offset = 194;
                break;

            case 170:
                offset = 143;
                break;

            case 171:
                offset = 28;
                break;

            case 172:
                offset = 235;
                break;

            case 173:
                offset = 151;
                break;

            case 174:
                offset = 245;
                break;

            case 175:
                offset = 184;
                break;

            case 176:
                offset = 169;
                break;

            case 177:
                offset = 243;
                break;

            case 178:
                offset = 226;
                break;

            case 179:
                offset = 39;
                break;

            case 180:
                offset = 19;
                break;

            case 181:
                offset = 83;
                break;

            case 182:
                offset = 32;
                break;

            case 183:
                offset = 162;
                break;

            case 184:
                offset = 6;
                break;

            case 185:
                offset = 172;
                break;

            case 186:
                offset = 251;
                break;

            case 187:
                offset = 109;
                break;

            case 188:
                offset = 81;
                break;

            case 189:
                offset = 248;
                break;

            case 190:
                offset = 9;
                break;

            case 191:
                offset = 120;
                break;

            case 192:
                offset = 160;
                break;

            case 193:
                offset = 133;
                break;

            case 194:
                offset = 247;
                break;

            case 195:
                offset = 138;
                break;

            case 196:
                offset = 3;
                break;

            case 197:
                offset = 119;
                break;

            case 198:
                offset = 153;
                break;

            case 199:
                offset = 199;
                break;

            case 200:
                offset = 135;
                break;

            case 201:
                offset = 74;
                break;

            case 202:
                offset = 95;
                break;

            case 203:
                offset = 144;
                break;

            case 204:
                offset = 197;
                break;

            case 205:
                offset = 31;
                break;

            case 206:
                offset = 45;
                break;

            case 207:
                offset = 66;
                break;

            case 208:
                offset = 62;
                break;

            case 209:
                offset = 254;
                break;

            case 210:
                offset = 20;
                break;

            case 211:
                offset = 225;
                break;

            case 212:
                offset = 69;
                break;

            case 213:
                offset = 164;
                break;

            case 214:
                offset = 212;
                break;

            case 215:
                offset = 50;
                break;

            case 216:
                offset = 57;
                break;

            case 217:
                offset = 23;
                break;

            case 218:
                offset = 0;
                break;

            case 219:
                offset = 190;
                break;

            case 220:
                offset = 17;
                break;

            case 221:
                offset = 111;
                break;

            case 222:
                offset = 10;
                break;

            case 223:
                offset = 103;
                break;

            case 224:
                offset = 12;
                break;

            case 225:
                offset = 38;
                break;

            case 226:
                offset = 1;
                break;

            case 227:
                offset = 156;
                break;

            case 228:
                offset = 255;
                break;

            case 229:
                offset = 204;
                break;

            case 230:
                offset = 54;
                break;

            case 231:
                offset = 127;
                break;

            case 232:
                offset = 234;
                break;

            case 233:
                offset = 182;
                break;

            case 234:
                offset = 216;
                break;

            case 235:
                offset = 215;
                break;

            case 236:
                offset = 88;
                break;

            case 237:
                offset = 165;
                break;

            case 238:
                offset = 101;
                break;

            case 239:
                offset = 140;
                break;

            case 240:
                offset = 134;
                break;

            case 241:
                offset = 130;
                break;

            case 242:
                offset = 100;
                break;

            case 243:
                offset = 220;
                break;

            case 244:
                offset = 99;
                break;

            case 245:
                offset = 13;
                break;

            case 246:
                offset = 231;
                break;

            case 247:
                offset = 177;
                break;

            case 248:
                offset = 73;
                break;

            case 249:
                offset = 30;
                break;

            case 250:
                offset = 214;
                break;

            case 251:
                offset = 51;
                break;

            case 252:
                offset = 157;
                break;

            case 253:
                offset = 139;
                break;

            case 254:
                offset = 232;
                break;

            case 255:
                offset = 136;
                break;
            }
            int seedOffset = offset;
            // The low byte of key seeds the even positions. Subtracting the offset and adding 256
            // when negative keeps the seed in 0..255. For example, with key 0x0102 and offset 5,
            // evenKey is 2 - 5 + 256 = 253.
            int evenKey = (key & 0xff) - seedOffset;
            if (evenKey < 0) evenKey += 256;
            // Bits 8 to 15 of key seed the odd positions, and higher bits of key are ignored. With
            // the same key 0x0102 and offset 5, oddKey is 1 - 5 + 256 = 252.
            int oddKey = ((key & 0xffff) >>> 8) - seedOffset;
            if (oddKey < 0) oddKey += 256;
            // Position 0 is decoded too, even though its encoded value already chose the offset.
            // The offset must therefore be read before this loop overwrites chars[0].
            for (int pos = 0; pos < chars.length; pos++) {
                // Even and odd positions use two independent running keys. Each character depends
                // only on earlier characters of the same parity, so the positions must be
                // processed in ascending order.
                if (pos % 2 == 0) {
                    chars[pos] = (char)(chars[pos] ^ evenKey);
                    // Rotate the 8-bit key left by 5, then mix in the character just decoded. The
                    // mask keeps the key within 0..255, so the XOR only changes the low byte of
                    // each character and the upper bits pass through unchanged.
                    evenKey = ((evenKey << 5 | evenKey >>> 3) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char)(chars[pos] ^ oddKey);
                    // Same update as the even branch, applied to the odd chain.
                    oddKey = ((oddKey << 5 | oddKey >>> 3) ^ chars[pos]) & 0xff;
                }
            }
            // Interning makes every caller get the same instance for a given entry, matching any
            // equal literal elsewhere in the program.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
}
