package com.lorlator.screen;

public final class MenuRenderer {
    public static final int DEFAULT_PAGE_SIZE = 100;
    public static final int ANY_VALUE = 100;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    /**
     * Decodes an obfuscated string constant once and caches the interned result.
     */
    private static String decodeText(int input, int keySeed) {
        // The low 16 bits of the XORed id index both arrays, so the two arrays must stay parallel
        // and the same length. Any bits above 16 are ignored.
        final int id = input ^ 0xFFFFABB7;
        // A null slot means the entry has not been produced yet. After the first call the cached
        // string is returned without running the loop again.
        if (decryptedStrings[id & 0xFFFF] == null) {
            // toCharArray gives a fresh copy, so the loop below rewrites only that copy and leaves
            // the stored entry unchanged.
            char[] data = encryptedStrings[id & 0xFFFF].toCharArray();
            // The low byte of the first char picks a per-entry key. Because of the mask, the
            // selector is always 0 to 255, so default handles only 255.
            int key = switch (data[0] & 0xFF) {
                case 0 -> 127;
                case 1 -> 122;
                case 2 -> 145;
                case 3 -> 17;
                case 4 -> 74;
                case 5 -> 47;
                case 6 -> 53;
                case 7 -> 79;
                case 8 -> 156;
                case 9 -> 123;
                case 10 -> 246;
                case 11 -> 89;
                case 12 -> 219;
                case 13 -> 137;
                case 14 -> 71;
                case 15 -> 236;
                case 16 -> 114;
                case 17 -> 98;
                case 18 -> 238;
                case 19 -> 118;
                case 20 -> 76;
                case 21 -> 247;
                case 22 -> 197;
                case 23 -> 107;
                case 24 -> 48;
                case 25 -> 32;
                case 26 -> 210;
                case 27 -> 252;
                case 28 -> 158;
                case 29 -> 72;
                case 30 -> 245;
                case 31 -> 70;
                case 32 -> 33;
                case 33 -> 54;
                case 34 -> 234;
                case 35 -> 154;
                case 36 -> 138;
                case 37 -> 102;
                case 38 -> 171;
                case 39 -> 191;
                case 40 -> 155;
                case 41 -> 68;
                case 42 -> 255;
                case 43 -> 112;
                case 44 -> 166;
                case 45 -> 193;
                case 46 -> 92;
                case 47 -> 203;
                case 48 -> 86;
                case 49 -> 21;
                case 50 -> 233;
                case 51 -> 38;
                case 52 -> 135;
                case 53 -> 249;
                case 54 -> 11;
                case 55 -> 224;
                case 56 -> 202;
                case 57 -> 207;
                case 58 -> 31;
                case 59 -> 25;
                case 60 -> 172;
                case 61 -> 230;
                case 62 -> 30;
                case 63 -> 9;
                case 64 -> 13;
                case 65 -> 186;
                case 66 -> 125;
                case 67 -> 1;
                case 68 -> 195;
                case 69 -> 148;
                case 70 -> 5;
                case 71 -> 121;
                case 72 -> 63;
                case 73 -> 215;
                case 74 -> 173;
                case 75 -> 27;
                case 76 -> 222;
                case 77 -> 113;
                case 78 -> 227;
                case 79 -> 235;
                case 80 -> 40;
                case 81 -> 58;
                case 82 -> 95;
                case 83 -> 34;
                case 84 -> 199;
                case 85 -> 237;
                case 86 -> 0;
                case 87 -> 168;
                case 88 -> 26;
                case 89 -> 239;
                case 90 -> 160;
                case 91 -> 147;
                case 92 -> 106;
                case 93 -> 177;
                case 94 -> 97;
                case 95 -> 254;
                case 96 -> 80;
                case 97 -> 93;
                case 98 -> 66;
                case 99 -> 41;
                case 100 -> 153;
                case 101 -> 143;
                case 102 -> 14;
                case 103 -> 217;
                case 104 -> 18;
                case 105 -> 108;
                case 106 -> 49;
                case 107 -> 37;
                case 108 -> 228;
                case 109 -> 218;
                case 110 -> 221;
                case 111 -> 248;
                case 112 -> 167;
                case 113 -> 22;
                case 114 -> 165;
                case 115 -> 176;
                case 116 -> 126;
                case 117 -> 117;
                case 118 -> 87;
                case 119 -> 240;
                case 120 -> 196;
                case 121 -> 190;
                case 122 -> 124;
                case 123 -> 20;
                case 124 -> 23;
                case 125 -> 180;
                case 126 -> 169;
                case 127 -> 134;
                case 128 -> 183;
                case 129 -> 161;
                case 130 -> 223;
                case 131 -> 164;
                case 132 -> 67;
                case 133 -> 250;
                case 134 -> 4;
                case 135 -> 8;
                case 136 -> 55;
                case 137 -> 212;
                case 138 -> 241;
                case 139 -> 90;
                case 140 -> 232;
                case 141 -> 15;
                case 142 -> 39;
                case 143 -> 142;
                case 144 -> 78;
                case 145 -> 139;
                case 146 -> 132;
                case 147 -> 119;
                case 148 -> 175;
                case 149 -> 229;
                case 150 -> 84;
                case 151 -> 141;
                case 152 -> 50;
                case 153 -> 109;
                case 154 -> 111;
                case 155 -> 149;
                case 156 -> 159;
                case 157 -> 131;
                case 158 -> 162;
                case 159 -> 29;
                case 160 -> 73;
                case 161 -> 157;
                case 162 -> 105;
                case 163 -> 59;
                case 164 -> 225;
                case 165 -> 136;
                case 166 -> 187;
                case 167 -> 103;
                case 168 -> 65;
                case 169 -> 208;
                case 170 -> 214;
                case 171 -> 243;
                case 172 -> 45;
                case 173 -> 51;
                case 174 -> 44;
                case 175 -> 120;
                case 176 -> 81;
                case 177 -> 184;
                case 178 -> 43;
                case 179 -> 204;
                case 180 -> 242;
                case 181 -> 226;
                case 182 -> 88;
                case 183 -> 253;
                case 184 -> 99;
                case 185 -> 16;
                case 186 -> 152;
                case 187 -> 129;
                case 188 -> 185;
                case 189 -> 209;
                case 190 -> 178;
                case 191 -> 150;
                case 192 -> 100;
                case 193 -> 56;
                case 194 -> 10;
                case 195 -> 62;
                case 196 -> 144;
                case 197 -> 3;
                case 198 -> 60;
                case 199 -> 46;
                case 200 -> 42;
                case 201 -> 181;
                case 202 -> 174;
                case 203 -> 133;
                case 204 -> 213;
                case 205 -> 94;
                case 206 -> 28;
                case 207 -> 96;
                case 208 -> 251;
                case 209 -> 192;
                case 210 -> 52;
                case 211 -> 170;
                case 212 -> 104;
                case 213 -> 19;
                case 214 -> 24;
                case 215 -> 179;
                case 216 -> 200;
                case 217 -> 130;
                case 218 -> 110;
                case 219 -> 82;
                case 220 -> 12;
                case 221 -> 85;
                case 222 -> 244;
                case 223 -> 61;
                case 224 -> 206;
                case 225 -> 216;
                case 226 -> 116;
                case 227 -> 69;
                case 228 -> 163;
                case 229 -> 6;
                case 230 -> 140;
                case 231 -> 146;
                case 232 -> 194;
                case 233 -> 75;
                case 234 -> 151;
                case 235 -> 57;
                case 236 -> 35;
                case 237 -> 231;
                case 238 -> 83;
                case 239 -> 36;
                case 240 -> 211;
                case 241 -> 91;
                case 242 -> 7;
                case 243 -> 188;
                case 244 -> 220;
                case 245 -> 128;
                case 246 -> 64;
                case 247 -> 115;
                case 248 -> 182;
                case 249 -> 101;
                case 250 -> 77;
                case 251 -> 205;
                case 252 -> 189;
                case 253 -> 201;
                case 254 -> 2;
                default -> 198;
            };
            // The seed's low byte minus the table key, wrapped back into 0 to 255. For example, a
            // seed low byte of 10 with key 20 gives -10, which becomes 246.
            int key1 = (keySeed & 0xFF) - key;
            if (key1 < 0) {
                key1 += 256;
            }
            // Same wrap for the seed's second byte. The 0xFFFF mask means seed bits above 16 never
            // matter.
            int key2 = ((keySeed & 0xFFFF) >>> 8) - key;
            if (key2 < 0) {
                key2 += 256;
            }
            // Even positions, including the first char, use key1 and odd positions use key2. The
            // two chains evolve independently, so an entry only comes out right if it is processed
            // from index 0 in order.
            for (int i = 0; i < data.length; i++) {
                if (i % 2 == 0) {
                    // The XOR must happen before the key update, because the update mixes in the
                    // already-converted char. Swapping these two lines would change every later
                    // char in the chain. Only the char's low 8 bits can change, since the key
                    // stays within 0 to 255.
                    data[i] ^= key1;
                    // (k >>> 3) | (k << 5), masked to 8 bits, rotates the key right by 3 within a
                    // byte. For example, 1 becomes 32, and 8 becomes 1. The final mask keeps the
                    // key within 0 to 255 even when the char is wider than a byte.
                    key1 = (((key1 >>> 3) | key1 << 5) ^ data[i]) & 0xFF;
                } else {
                    data[i] ^= key2;
                    key2 = (((key2 >>> 3) | key2 << 5) ^ data[i]) & 0xFF;
                }
            }
            // Interning makes equal results share one instance across the program. The slot is
            // filled only after the whole array has been converted, so a partial result is never
            // stored.
            decryptedStrings[id & 0xFFFF] = new String(data).intern();
        }
        return decryptedStrings[id & 0xFFFF];
    }
}
