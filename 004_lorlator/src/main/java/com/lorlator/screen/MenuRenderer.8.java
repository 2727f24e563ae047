package com.lorlator.screen;

public final class MenuRenderer
{
    public static final int MIN_VALUE = 1;
    public static final int MAX_VALUE = 100;

    // Decodes an entry of the encoded string table on first use and caches the result.
    private static String decodeString(final int key, final int seed) {
        // Only the low 16 bits of the XORed key are used, so the result is an index from 0 to
        // 65535. It must be below the length of both ENCODED_STRINGS and DECODED_CACHE, or the
        // array access throws.
        final int n = key ^ 0xFFFFCA8D;
        final int n2 = n & 0xFFFF;
        // A null slot means the entry has not been decoded yet. The check and the store are not
        // synchronized, so two threads may both decode the same entry. Both produce the same
        // interned string, so either store leaves the same value.
        if (MenuRenderer.DECODED_CACHE[n2] == null) {
            // toCharArray gives a fresh copy, so the XOR below never changes the stored encoded
            // string. An empty encoded string would throw when array[0] is read.
            final char[] array = MenuRenderer.ENCODED_STRINGS[n2].toCharArray();
            // The low byte of the first encoded char picks the starting offset. It is read before
            // the loop changes array[0], so it always comes from the encoded form. Because it is
            // masked to 0..255, the cases 0..254 plus default cover every value, and default
            // stands for 255.
            final int n3 = array[0] & 0xFF;
            int n4 = 0;
            switch (n3) {
                case 0: {
                    n4 = 174;
                    break;
                }
                case 1: {
                    n4 = 151;
                    break;
                }
                case 2: {
                    n4 = 43;
                    break;
                }
                case 3: {
                    n4 = 148;
                    break;
                }
                case 4: {
                    n4 = 16;
                    break;
                }
                case 5: {
                    n4 = 194;
                    break;
                }
                case 6: {
                    // The table value is subtracted from each byte of the seed, so the same seed
                    // gives different starting keys for entries whose first chars differ.
                    n4 = 67;
                    // This is the low byte of the seed minus the offset, wrapped into 0..255. For
                    // example, a low byte of 10 with an offset of 174 gives 10 - 174 = -164, and
                    // adding 256 gives 92.
                    break;
                }
                case 7: {
                    n4 = 9;
                    // Bits 8..15 of the seed give the key for odd positions. Any bits above 16 in
                    // the seed are ignored.
                    break;
                }
                case 8: {
                    n4 = 226;
                    // Even and odd positions each carry their own running key. Each key depends on
                    // every earlier char in its chain, so the chars must be processed from index 0
                    // upward, one at a time. Skipping or reordering positions changes every later
                    // char.
                    break;
                }
                case 9: {
                    // The key is at most 255, so only the low byte of the char is flipped and its
                    // high byte passes through unchanged.
                    n4 = 238;
                    break;
                }
                case 10: {
                    n4 = 216;
                    break;
                }
                case 11: {
                    // This rotation works the same way as the even branch, but feeds from the
                    // odd-position chars.
                    n4 = 5;
                    break;
                }
                // Interning makes repeated lookups of the same entry return one shared instance,
                // which also makes it identical to any equal string literal.
                case 12: {
                    n4 = 213;
                    // After the first call for an index, the cached string is returned without
                    // decoding again.
                    break;
                }
                case 13: {
                    // Each entry is indexed by the same derived value as DECODED_CACHE, so the two
                    // arrays are parallel. DECODED_CACHE must be at least as long as this array
                    // for every index to have a cache slot.
                    n4 = 143;
                    // The entries start as null and are filled lazily. An entry is never cleared
                    // once it is set.
                    break;
                }
                case 14: {
                    n4 = 232;
                    break;
                }
                case 15: {
                    n4 = 203;
                    break;
                }
                case 16: {
                    n4 = 74;
                    break;
                }
                case 17: {
                    n4 = 127;
                    break;
                }
                case 18: {
                    n4 = 206;
                    break;
                }
                case 19: {
                    n4 = 80;
                    break;
                }
                case 20: {
                    n4 = 199;
                    break;
                }
                case 21: {
                    n4 = 229;
                    break;
                }
                case 22: {
                    n4 = 228;
                    break;
                }
                case 23: {
                    n4 = 3;
                    break;
                }
                case 24: {
                    n4 = 13;
                    break;
                }
                case 25: {
                    n4 = 165;
                    break;
                }
                case 26: {
                    n4 = 115;
                    break;
                }
                case 27: {
                    n4 = 212;
                    break;
                }
                case 28: {
                    n4 = 106;
                    break;
                }
                case 29: {
                    n4 = 192;
                    break;
                }
                case 30: {
                    n4 = 25;
                    break;
                }
                case 31: {
                    n4 = 253;
                    break;
                }
                case 32: {
                    n4 = 160;
                    break;
                }
                case 33: {
                    n4 = 29;
                    break;
                }
                case 34: {
                    n4 = 168;
                    break;
                }
                case 35: {
                    n4 = 248;
                    break;
                }
                case 36: {
                    n4 = 34;
                    break;
                }
                case 37: {
                    n4 = 227;
                    break;
                }
                case 38: {
                    n4 = 221;
                    break;
                }
                case 39: {
                    n4 = 31;
                    break;
                }
                case 40: {
                    n4 = 98;
                    break;
                }
                case 41: {
                    n4 = 22;
                    break;
                }
                case 42: {
                    n4 = 24;
                    break;
                }
                case 43: {
                    n4 = 11;
                    break;
                }
                case 44: {
                    n4 = 105;
                    break;
                }
                case 45: {
                    n4 = 65;
                    break;
                }
                case 46: {
                    n4 = 19;
                    break;
                }
                case 47: {
                    n4 = 77;
                    break;
                }
                case 48: {
                    n4 = 156;
                    break;
                }
                case 49: {
                    n4 = 84;
                    break;
                }
                case 50: {
                    n4 = 161;
                    break;
                }
                case 51: {
                    n4 = 61;
                    break;
                }
                case 52: {
                    n4 = 63;
                    break;
                }
                case 53: {
                    n4 = 23;
                    break;
                }
                case 54: {
                    n4 = 182;
                    break;
                }
                case 55: {
                    n4 = 219;
                    break;
                }
                case 56: {
                    n4 = 157;
                    break;
                }
                case 57: {
                    n4 = 189;
                    break;
                }
                case 58: {
                    n4 = 167;
                    break;
                }
                case 59: {
                    n4 = 75;
                    break;
                }
                case 60: {
                    n4 = 86;
                    break;
                }
                case 61: {
                    n4 = 128;
                    break;
                }
                case 62: {
                    n4 = 72;
                    break;
                }
                case 63: {
                    n4 = 58;
                    break;
                }
                case 64: {
                    n4 = 68;
                    break;
                }
                case 65: {
                    n4 = 39;
                    break;
                }
                case 66: {
                    n4 = 93;
                    break;
                }
                case 67: {
                    n4 = 48;
                    break;
                }
                case 68: {
                    n4 = 218;
                    break;
                }
                case 69: {
                    n4 = 92;
                    break;
                }
                case 70: {
                    n4 = 139;
                    break;
                }
                case 71: {
                    n4 = 145;
                    break;
                }
                case 72: {
                    n4 = 97;
                    break;
                }
                case 73: {
                    n4 = 241;
                    break;
                }
                case 74: {
                    n4 = 164;
                    break;
                }
                case 75: {
                    n4 = 21;
                    break;
                }
                case 76: {
                    n4 = 20;
                    break;
                }
                case 77: {
                    n4 = 181;
                    break;
                }
                case 78: {
                    n4 = 193;
                    break;
                }
                case 79: {
                    n4 = 184;
                    break;
                }
                case 80: {
                    n4 = 153;
                    break;
                }
                case 81: {
                    n4 = 73;
                    break;
                }
                case 82: {
                    n4 = 235;
                    break;
                }
                case 83: {
                    n4 = 205;
                    break;
                }
                case 84: {
                    n4 = 146;
                    break;
                }
                case 85: {
                    n4 = 243;
                    break;
                }
                case 86: {
                    n4 = 204;
                    break;
                }
                case 87: {
                    n4 = 198;
                    break;
                }
                case 88: {
                    n4 = 46;
                    break;
                }
                case 89: {
                    n4 = 138;
                    break;
                }
                case 90: {
                    n4 = 7;
                    break;
                }
                case 91: {
                    n4 = 152;
                    break;
                }
                case 92: {
                    n4 = 244;
                    break;
                }
                case 93: {
                    n4 = 32;
                    break;
                }
                case 94: {
                    n4 = 195;
                    break;
                }
                case 95: {
                    n4 = 64;
                    break;
                }
                case 96: {
                    n4 = 255;
                    break;
                }
                case 97: {
                    n4 = 59;
                    break;
                }
                case 98: {
                    n4 = 94;
                    break;
                }
                case 99: {
                    n4 = 101;
                    break;
                }
                case 100: {
                    n4 = 37;
                    break;
                }
                case 101: {
                    n4 = 173;
                    break;
                }
                case 102: {
                    n4 = 35;
                    break;
                }
                case 103: {
                    n4 = 207;
                    break;
                }
                case 104: {
                    n4 = 54;
                    break;
                }
                case 105: {
                    n4 = 108;
                    break;
                }
                case 106: {
                    n4 = 200;
                    break;
                }
                case 107: {
                    n4 = 44;
                    break;
                }
                case 108: {
                    n4 = 239;
                    break;
                }
                case 109: {
                    n4 = 110;
                    break;
                }
                case 110: {
                    n4 = 129;
                    break;
                }
                case 111: {
                    n4 = 53;
                    break;
                }
                case 112: {
                    n4 = 170;
                    break;
                }
                case 113: {
                    n4 = 88;
                    break;
                }
                case 114: {
                    n4 = 180;
                    break;
                }
                case 115: {
                    n4 = 89;
                    break;
                }
                case 116: {
                    n4 = 28;
                    break;
                }
                case 117: {
                    n4 = 55;
                    break;
                }
                case 118: {
                    n4 = 47;
                    break;
                }
                case 119: {
                    n4 = 252;
                    break;
                }
                case 120: {
                    n4 = 233;
                    break;
                }
                case 121: {
                    n4 = 178;
                    break;
                }
                case 122: {
                    n4 = 179;
                    break;
                }
                case 123: {
                    n4 = 172;
                    break;
                }
                case 124: {
                    n4 = 82;
                    break;
                }
                case 125: {
                    n4 = 130;
                    break;
                }
                case 126: {
                    n4 = 155;
                    break;
                }
                case 127: {
                    n4 = 217;
                    break;
                }
                case 128: {
                    n4 = 85;
                    break;
                }
                case 129: {
                    n4 = 38;
                    break;
                }
                case 130: {
                    n4 = 210;
                    break;
                }
                case 131: {
                    n4 = 142;
                    break;
                }
                case 132: {
                    n4 = 118;
                    break;
                }
                case 133: {
                    n4 = 183;
                    break;
                }
                case 134: {
                    n4 = 134;
                    break;
                }
                case 135: {
                    n4 = 197;
                    break;
                }
                case 136: {
                    n4 = 234;
                    break;
                }
                case 137: {
                    n4 = 52;
                    break;
                }
                case 138: {
                    n4 = 215;
                    break;
                }
                case 139: {
                    n4 = 123;
                    break;
                }
                case 140: {
                    n4 = 209;
                    break;
                }
                case 141: {
                    n4 = 103;
                    break;
                }
                case 142: {
                    n4 = 250;
                    break;
                }
                case 143: {
                    n4 = 6;
                    break;
                }
                case 144: {
                    n4 = 149;
                    break;
                }
                case 145: {
                    n4 = 104;
                    break;
                }
                case 146: {
                    n4 = 136;
                    break;
                }
                case 147: {
                    n4 = 81;
                    break;
                }
                case 148: {
                    n4 = 176;
                    break;
                }
                case 149: {
                    n4 = 225;
                    break;
                }
                case 150: {
                    n4 = 220;
                    break;
                }
                case 151: {
                    n4 = 231;
                    break;
                }
                case 152: {
                    n4 = 158;
                    break;
                }
                case 153: {
                    n4 = 133;
                    break;
                }
                case 154: {
                    n4 = 117;
                    break;
                }
                case 155: {
                    n4 = 208;
                    break;
                }
                case 156: {
                    n4 = 27;
                    break;
                }
                case 157: {
                    n4 = 62;
                    break;
                }
                case 158: {
                    n4 = 175;
                    break;
                }
                case 159: {
                    n4 = 154;
                    break;
                }
                case 160: {
                    n4 = 223;
                    break;
                }
                case 161: {
                    n4 = 166;
                    break;
                }
                case 162: {
                    n4 = 188;
                    break;
                }
                case 163: {
                    n4 = 163;
                    break;
                }
                case 164: {
                    n4 = 69;
                    break;
                }
                case 165: {
                    n4 = 78;
                    break;
                }
                case 166: {
                    n4 = 112;
                    break;
                }
                case 167: {
                    n4 = 196;
                    break;
                }
                case 168: {
                    n4 = 131;
                    break;
                }
                case 169: {
                    n4 = 113;
                    break;
                }
                case 170: {
                    n4 = 121;
                    break;
                }
                case 171: {
                    n4 = 230;
                    break;
                }
                case 172: {
                    n4 = 169;
                    break;
                }
                case 173: {
                    n4 = 2;
                    break;
                }
                case 174: {
                    n4 = 57;
                    break;
                }
                case 175: {
                    n4 = 236;
                    break;
                }
                case 176: {
                    n4 = 76;
                    break;
                }
                case 177: {
                    n4 = 147;
                    break;
                }
                case 178: {
                    n4 = 45;
                    break;
                }
                case 179: {
                    n4 = 162;
                    break;
                }
                case 180: {
                    n4 = 8;
                    break;
                }
                case 181: {
                    n4 = 144;
                    break;
                }
                case 182: {
                    n4 = 211;
                    break;
                }
                case 183: {
                    n4 = 70;
                    break;
                }
                case 184: {
                    n4 = 15;
                    break;
                }
                case 185: {
                    n4 = 254;
                    break;
                }
                case 186: {
                    n4 = 119;
                    break;
                }
                case 187: {
                    n4 = 40;
                    break;
                }
                case 188: {
                    n4 = 50;
                    break;
                }
                case 189: {
                    n4 = 4;
                    break;
                }
                case 190: {
                    n4 = 125;
                    break;
                }
                case 191: {
                    n4 = 114;
                    break;
                }
                case 192: {
                    n4 = 140;
                    break;
                }
                case 193: {
                    n4 = 95;
                    break;
                }
                case 194: {
                    n4 = 87;
                    break;
                }
                case 195: {
                    n4 = 26;
                    break;
                }
                case 196: {
                    n4 = 185;
                    break;
                }
                case 197: {
                    n4 = 190;
                    break;
                }
                case 198: {
                    n4 = 18;
                    break;
                }
                case 199: {
                    n4 = 71;
                    break;
                }
                case 200: {
                    n4 = 237;
                    break;
                }
                case 201: {
                    n4 = 122;
                    break;
                }
                case 202: {
                    n4 = 102;
                    break;
                }
                case 203: {
                    n4 = 124;
                    break;
                }
                case 204: {
                    n4 = 109;
                    break;
                }
                case 205: {
                    n4 = 222;
                    break;
                }
                case 206: {
                    n4 = 132;
                    break;
                }
                case 207: {
                    n4 = 141;
                    break;
                }
                case 208: {
                    n4 = 247;
                    break;
                }
                case 209: {
                    n4 = 111;
                    break;
                }
                case 210: {
                    n4 = 66;
                    break;
                }
                case 211: {
                    n4 = 126;
                    break;
                }
                case 212: {
                    n4 = 91;
                    break;
                }
                case 213: {
                    n4 = 96;
                    break;
                }
                case 214: {
                    n4 = 100;
                    break;
                }
                case 215: {
                    n4 = 187;
                    break;
                }
                case 216: {
                    n4 = 214;
                    break;
                }
                case 217: {
                    n4 = 60;
                    break;
                }
                case 218: {
                    n4 = 30;
                    break;
                }
                case 219: {
                    n4 = 17;
                    break;
                }
                case 220: {
                    n4 = 51;
                    break;
                }
                case 221: {
                    n4 = 224;
                    break;
                }
                case 222: {
                    n4 = 242;
                    break;
                }
                case 223: {
                    n4 = 12;
                    break;
                }
                case 224: {
                    n4 = 201;
                    break;
                }
                case 225: {
                    n4 = 42;
                    break;
                }
                case 226: {
                    n4 = 120;
                    break;
                }
                case 227: {
                    n4 = 90;
                    break;
                }
                case 228: {
                    n4 = 14;
                    break;
                }
                case 229: {
                    n4 = 1;
                    break;
                }
                case 230: {
                    n4 = 99;
                    break;
                }
                case 231: {
                    n4 = 36;
                    break;
                }
                case 232: {
                    n4 = 10;
                    break;
                }
                case 233: {
                    n4 = 83;
                    break;
                }
                case 234: {
                    n4 = 107;
                    break;
                }
                case 235: {
                    n4 = 245;
                    break;
                }
                case 236: {
                    n4 = 0;
                    break;
                }
                case 237: {
                    n4 = 240;
                    break;
                }
                case 238: {
                    n4 = 33;
                    break;
                }
                case 239: {
                    n4 = 186;
                    break;
                }
                case 240: {
                    n4 = 79;
                    break;
                }
                case 241: {
                    n4 = 249;
                    break;
                }
                case 242: {
                    n4 = 150;
                    break;
                }
                case 243: {
                    n4 = 251;
                    break;
                }
                case 244: {
                    n4 = 177;
                    break;
                }
                case 245: {
                    n4 = 137;
                    break;
                }
                case 246: {
                    n4 = 171;
                    break;
                }
                case 247: {
                    n4 = 159;
                    break;
                }
                case 248: {
                    n4 = 135;
                    break;
                }
                case 249: {
                    n4 = 246;
                    break;
                }
                case 250: {
                    n4 = 202;
                    break;
                }
                case 251: {
                    n4 = 41;
                    break;
                }
                case 252: {
                    n4 = 191;
                    break;
                }
                case 253: {
                    n4 = 56;
                    break;
                }
                case 254: {
                    n4 = 116;
                    break;
                }
                default: {
                    n4 = 49;
                    break;
                }
            }
            int n5 = n4;
            int n6 = (seed & 0xFF) - n5;
            if (n6 < 0) {
                n6 += 256;
            }
            int n7 = ((seed & 0xFFFF) >>> 8) - n5;
            if (n7 < 0) {
                n7 += 256;
            }
            for (int i = 0; i < array.length; ++i) {
                if (i % 2 == 0) {
                    int n8 = i;
                    array[n8] ^= (char)n6;
                    n6 &= 0xFF;
                    n6 = (((n6 >>> 3 | n6 << 5) ^ (array[i] & '\u00ff')) & 0xFF);
                }
                else {
                    int n9 = i;
                    array[n9] ^= (char)n7;
                    n7 &= 0xFF;
                    n7 = (((n7 >>> 3 | n7 << 5) ^ (array[i] & '\u00ff')) & 0xFF);
                }
            }
            MenuRenderer.DECODED_CACHE[n2] = new String(array).intern();
        }
        return MenuRenderer.DECODED_CACHE[n2];
    }

    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_CACHE;

}
