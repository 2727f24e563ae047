package com.lorlator.screen;

public final class MenuRenderer {

    public static final int DEFAULT_PAGE_SIZE = 100;
    public static final int BLANK_VALUE = 100;

    private static final String[] encryptedStrings;
    private static final String[] decryptedCache;

    /** Decodes the string at the masked index with the given key and caches the interned result. */
    private static String lookupText(int i, int j) {
        // Only the low 16 bits of the masked index are used, so any int maps into 0..65535, and
        // the arrays must cover whatever index results. For example, an argument of 0xF559 selects
        // entry 0.
        i = (i ^ 0xFFFFF559) & 0xFFFF;
        // A null slot means the entry has not been decoded yet. Concurrent callers may both decode
        // the same entry, but the result is deterministic and interned, so whichever store lands
        // last holds an equal string.
        if (decryptedCache[i] == null) {
            // An empty entry has no first character and throws ArrayIndexOutOfBoundsException at
            // the switch below. A null entry throws NullPointerException here.
            char[] chars = encryptedStrings[i].toCharArray();
            // the first character selects the seed that both key halves are offset by
            int k = switch (chars[0] & 0xFF) {
                case 0 -> 40;
                case 1 -> 97;
                case 2 -> 137;
                case 3 -> 12;
                case 4 -> 169;
                case 5 -> 201;
                case 6 -> 252;
                case 7 -> 180;
                case 8 -> 251;
                case 9 -> 164;
                case 10 -> 129;
                case 11 -> 28;
                case 12 -> 87;
                case 13 -> 122;
                case 14 -> 75;
                case 15 -> 66;
                case 16 -> 144;
                case 17 -> 242;
                case 18 -> 73;
                case 19 -> 253;
                case 20 -> 114;
                case 21 -> 159;
                case 22 -> 194;
                case 23 -> 9;
                case 24 -> 219;
                case 25 -> 56;
                case 26 -> 148;
                case 27 -> 232;
                case 28 -> 229;
                case 29 -> 4;
                case 30 -> 182;
                case 31 -> 216;
                case 32 -> 121;
                case 33 -> 123;
                case 34 -> 32;
                case 35 -> 41;
                case 36 -> 190;
                case 37 -> 165;
                case 38 -> 20;
                case 39 -> 155;
                case 40 -> 74;
                case 41 -> 214;
                case 42 -> 235;
                case 43 -> 218;
                case 44 -> 105;
                case 45 -> 156;
                case 46 -> 207;
                case 47 -> 98;
                case 48 -> 130;
                case 49 -> 133;
                case 50 -> 244;
                case 51 -> 108;
                case 52 -> 54;
                case 53 -> 10;
                case 54 -> 89;
                case 55 -> 58;
                case 56 -> 212;
                case 57 -> 135;
                case 58 -> 131;
                case 59 -> 53;
                case 60 -> 193;
                case 61 -> 128;
                case 62 -> 11;
                case 63 -> 5;
                case 64 -> 150;
                case 65 -> 45;
                case 66 -> 81;
                case 67 -> 69;
                case 68 -> 236;
                case 69 -> 77;
                case 70 -> 49;
                case 71 -> 78;
                case 72 -> 231;
                case 73 -> 104;
                case 74 -> 249;
                case 75 -> 14;
                case 76 -> 203;
                case 77 -> 157;
                case 78 -> 72;
                case 79 -> 60;
                case 80 -> 119;
                case 81 -> 0;
                case 82 -> 106;
                case 83 -> 255;
                case 84 -> 47;
                case 85 -> 230;
                case 86 -> 30;
                case 87 -> 185;
                case 88 -> 195;
                case 89 -> 15;
                case 90 -> 48;
                case 91 -> 204;
                case 92 -> 238;
                case 93 -> 168;
                case 94 -> 153;
                case 95 -> 184;
                case 96 -> 141;
                case 97 -> 220;
                case 98 -> 82;
                case 99 -> 205;
                case 100 -> 246;
                case 101 -> 162;
                case 102 -> 199;
                case 103 -> 65;
                case 104 -> 26;
                case 105 -> 44;
                case 106 -> 120;
                case 107 -> 43;
                case 108 -> 132;
                case 109 -> 197;
                case 110 -> 13;
                case 111 -> 181;
                case 112 -> 94;
                case 113 -> 57;
                case 114 -> 161;
                case 115 -> 245;
                case 116 -> 103;
                case 117 -> 116;
                case 118 -> 189;
                case 119 -> 117;
                case 120 -> 100;
                case 121 -> 166;
                case 122 -> 46;
                case 123 -> 107;
                case 124 -> 52;
                case 125 -> 217;
                case 126 -> 206;
                case 127 -> 63;
                case 128 -> 36;
                case 129 -> 145;
                case 130 -> 187;
                case 131 -> 38;
                case 132 -> 80;
                case 133 -> 84;
                case 134 -> 68;
                case 135 -> 208;
                case 136 -> 92;
                case 137 -> 29;
                case 138 -> 222;
                case 139 -> 42;
                case 140 -> 101;
                case 141 -> 99;
                case 142 -> 154;
                case 143 -> 90;
                case 144 -> 16;
                case 145 -> 163;
                case 146 -> 149;
                case 147 -> 179;
                case 148 -> 113;
                case 149 -> 96;
                case 150 -> 223;
                case 151 -> 142;
                case 152 -> 51;
                case 153 -> 213;
                case 154 -> 27;
                case 155 -> 173;
                case 156 -> 93;
                case 157 -> 224;
                case 158 -> 50;
                case 159 -> 196;
                case 160 -> 188;
                case 161 -> 64;
                case 162 -> 8;
                case 163 -> 34;
                case 164 -> 62;
                case 165 -> 109;
                case 166 -> 178;
                case 167 -> 146;
                case 168 -> 152;
                case 169 -> 174;
                case 170 -> 37;
                case 171 -> 147;
                case 172 -> 71;
                case 173 -> 210;
                case 174 -> 25;
                case 175 -> 18;
                case 176 -> 202;
                case 177 -> 158;
                case 178 -> 200;
                case 179 -> 215;
                case 180 -> 2;
                case 181 -> 186;
                case 182 -> 17;
                case 183 -> 35;
                case 184 -> 125;
                case 185 -> 76;
                case 186 -> 39;
                case 187 -> 127;
                case 188 -> 118;
                case 189 -> 226;
                case 190 -> 172;
                case 191 -> 55;
                case 192 -> 198;
                case 193 -> 191;
                case 194 -> 247;
                case 195 -> 234;
                case 196 -> 177;
                case 197 -> 221;
                case 198 -> 61;
                case 199 -> 31;
                case 200 -> 167;
                case 201 -> 138;
                case 202 -> 124;
                case 203 -> 88;
                case 204 -> 139;
                case 205 -> 160;
                case 206 -> 67;
                case 207 -> 171;
                case 208 -> 23;
                case 209 -> 243;
                case 210 -> 176;
                case 211 -> 95;
                case 212 -> 151;
                case 213 -> 126;
                case 214 -> 59;
                case 215 -> 7;
                case 216 -> 183;
                case 217 -> 24;
                case 218 -> 110;
                case 219 -> 6;
                case 220 -> 19;
                case 221 -> 83;
                case 222 -> 112;
                case 223 -> 241;
                case 224 -> 143;
                case 225 -> 102;
                case 226 -> 136;
                case 227 -> 70;
                case 228 -> 240;
                case 229 -> 225;
                case 230 -> 250;
                case 231 -> 248;
                case 232 -> 3;
                case 233 -> 1;
                case 234 -> 21;
                case 235 -> 115;
                case 236 -> 111;
                case 237 -> 91;
                case 238 -> 228;
                case 239 -> 33;
                case 240 -> 134;
                case 241 -> 79;
                case 242 -> 239;
                case 243 -> 254;
                case 244 -> 227;
                case 245 -> 237;
                case 246 -> 86;
                case 247 -> 175;
                case 248 -> 170;
                case 249 -> 233;
                case 250 -> 211;
                case 251 -> 192;
                case 252 -> 209;
                case 253 -> 22;
                case 254 -> 140;
                default -> 85;
            };
            // The seed is copied because k is reused for the even-position key.
            int l = k;
            // The low byte of j keys the even positions, and bits 8..15 key the odd positions.
            // Both are offset downward by the same seed.
            k = (j & 0xFF) - l;
            j = ((j & 0xFFFF) >>> 8) - l;
            // Subtracting the seed can go negative, so 256 is added back to keep each key in
            // 0..255. For example, j = 0x0305 with seed 40 gives 5 - 40 + 256 = 221 for even
            // positions and 3 - 40 + 256 = 219 for odd ones.
            if (k < 0) k += 256;
            if (j < 0) j += 256;
            // Shifting right by 3 and left by 5 combine into a rotate right by 3 within 8 bits,
            // once the result is masked to 255.
            int shift = 5;
            // The first character is decoded along with the rest. Its raw value has already been
            // used to choose the seed.
            for (int i1 = 0; i1 < chars.length; i1++)
                if (i1 % 2 == 0) {
                    // The XOR uses an 8-bit key, so any bits above the low byte of a character
                    // pass through unchanged.
                    chars[i1] ^= k;
                    // The next even key is taken from the character after it has been decoded.
                    // Every later even position therefore depends on every earlier one, so
                    // changing this order changes all the output that follows.
                    k = (k >>> 3 | k << shift) ^ chars[i1];
                    // The decoded character can exceed 255, and the left shift can push bits past
                    // bit 7. Masking here keeps the key a single byte.
                    k &= 255;
                } else {
                    // Odd positions use their own key chain, independent of the even chain except
                    // for the shared seed.
                    chars[i1] ^= j;
                    j = (j >>> 3 | j << shift) ^ chars[i1];
                    j &= 255;
                }

            // Interning makes repeated lookups of the same entry, and equal text from elsewhere,
            // share one String instance.
            decryptedCache[i] = new String(chars).intern();
        }
        return decryptedCache[i];
    }
}
