package com.lorlator.custom.form;

import com.lorlator.lib.business.access.AccessPolicy;
import com.lorlator.view.BaseView;
import com.lorlator.view.widget.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.apache.ecs.html.Option;

/**
 * Form Builder
 */
public final class FormBuilder extends BaseView {

    private final AccessPolicy       accessPolicy;

    /**
     * Builds the year dropdown: a leading entry with value 0, then one option per year, with the
     * option equal to i marked selected.
     */
    private static final SelectField createYearSelect(String s, int i, Locale locale) {
        List list = new ArrayList();
        // The value-0 entry comes first so the list always has a choice that matches no year, even
        // when i is outside the generated range.
        list.add(new Option().setValue(0).addElement(decodeString(2744, 26280)));
        int[] k = Constants.getFlags();
        // The upper bound is exclusive, so 2004 is the last year this loop can add.
        for (int j = 1900; j < 2005; j++){
            list.add(new Option().setValue(j).setSelected(j == i).addElement(Integer.toString(j)));
            if (k != null) {
                break;
            }
        }
        // The same decodeString arguments are used twice, so both of those constructor arguments
        // get the same cached String instance.
        return new SelectField(decodeString(2581, -16952), s, decodeString(2581, -16952), list, locale);
    }

    /**
     * Indexed by the same masked index as decodedStrings, so the two arrays must stay aligned and
     * be at least as long as the largest index any caller produces.
     */
    private final static String encodedStrings[];

    /**
     * Lazily filled cache. A null slot means that entry has not been decoded yet; once filled, a
     * slot is never rewritten.
     */
    private final static String decodedStrings[];

    // Decodes an obfuscated string constant by index and key, caching the result.
    private static String decodeString(int i, int j)
    {
        // The caller's first argument is an encoded index, not a raw one. For example, 2744 ^
        // 0xbb6 = 270, so a call with 2744 reads slot 270. The & 0xffff keeps the result
        // non-negative, but it can still exceed the array length and throw
        // ArrayIndexOutOfBoundsException.
        i = (i ^ 0xbb6) & 0xffff;
        // The cache check is not synchronized. Two threads may both decode the same slot, but each
        // computes the same result from the same inputs, so the last write wins harmlessly.
        if (decodedStrings[i] == null)
        {
            // toCharArray gives a fresh copy, so the XOR below never alters the stored encoded
            // text. An empty encoded string fails at ac[0] with ArrayIndexOutOfBoundsException.
            char ac[] = encodedStrings[i].toCharArray();
            int k;
            // Only the low 8 bits of the first character pick the base value, so characters above
            // 0xff select the same case as their low byte.
            switch (ac[0] & 0xff)
            {
            // Any low byte with no case of its own lands here. In this switch, only 255 reaches
            // the default branch.
            default:
                k = 40;
                break;

            case 0: // '\0'
                k = 186;
                break;

            case 1: // '\001'
                k = 2;
                break;

            case 2: // '\002'
                k = 79;
                break;

            case 3: // '\003'
                k = 201;
                break;

            case 4: // '\004'
                k = 6;
                break;

            case 5: // '\005'
                k = 42;
                break;

            case 6: // '\006'
                k = 123;
                break;

            case 7: // '\007'
                k = 35;
                break;

            case 8: // '\b'
                k = 12;
                break;

            case 9: // '\t'
                k = 39;
                break;

            case 10: // '\n'
                k = 176;
                break;

            case 11: // '\013'
                k = 138;
                break;

            case 12: // '\f'
                k = 242;
                break;

            case 13: // '\r'
                k = 3;
                break;

            case 14: // '\016'
                k = 64;
                break;

            case 15: // '\017'
                k = 95;
                break;

            case 16: // '\020'
                k = 30;
                break;

            case 17: // '\021'
                k = 156;
                break;

            case 18: // '\022'
                k = 133;
                break;

            case 19: // '\023'
                k = 119;
                break;

            case 20: // '\024'
                k = 235;
                break;

            case 21: // '\025'
                k = 50;
                break;

            case 22: // '\026'
                k = 130;
                break;

            case 23: // '\027'
                k = 207;
                break;

            case 24: // '\030'
                k = 97;
                break;

            case 25: // '\031'
                k = 15;
                break;

            case 26: // '\032'
                k = 162;
                break;

            case 27: // '\033'
                k = 219;
                break;

            case 28: // '\034'
                k = 36;
                break;

            case 29: // '\035'
                k = 44;
                break;

            case 30: // '\036'
                k = 20;
                break;

            case 31: // '\037'
                k = 252;
                break;

            case 32: // ' '
                k = 16;
                break;

            case 33: //  !
                k = 114;
                break;

            case 34: //  "
                k = 94;
                break;

            case 35: //  #
                k = 43;
                break;

            case 36: //  $
                k = 196;
                break;

            case 37: //  %
                k = 233;
                break;

            case 38: //  &
                k = 22;
                break;

            case 39: //  '
                k = 221;
                break;

            case 40: //  (
                k = 104;
                break;

            case 41: //  )
                k = 216;
                break;

            case 42: //  *
                k = 245;
                break;

            case 43: //  +
                k = 112;
                break;

            case 44: //  ,
                k = 55;
                break;

            case 45: //  -
                k = 13;
                break;

            case 46: //  .
                k = 205;
                break;

            case 47: //  /
                k = 178;
                break;

            case 48: //  0
                k = 143;
                break;

            case 49: //  1
                k = 47;
                break;

            case 50: //  2
                k = 74;
                break;

            case 51: //  3
                k = 86;
                break;

            case 52: //  4
                k = 199;
                break;

            case 53: //  5
                k = 230;
                break;

            case 54: //  6
                k = 71;
                break;

            case 55: //  7
                k = 129;
                break;

            case 56: //  8
                k = 168;
                break;

            case 57: //  9
                k = 0;
                break;

            case 58: //  :
                k = 18;
                break;

            case 59: //  ;
                k = 161;
                break;

            case 60: //  <
                k = 210;
                break;

            case 61: //  =
                k = 99;
                break;

            case 62: //  >
                k = 65;
                break;

            case 63: //  ?
                k = 231;
                break;

            case 64: //  @
                k = 218;
                break;

            case 65: //  A
                k = 227;
                break;

            case 66: //  B
                k = 80;
                break;

            case 67: //  C
                k = 126;
                break;

            case 68: //  D
                k = 8;
                break;

            case 69: //  E
                k = 254;
                break;

            case 70: //  F
                k = 190;
                break;

            case 71: //  G
                k = 67;
                break;

            case 72: //  H
                k = 70;
                break;

            case 73: //  I
                k = 125;
                break;

            case 74: //  J
                k = 165;
                break;

            case 75: //  K
                k = 14;
                break;

            case 76: //  L
                k = 54;
                break;

            case 77: //  M
                k = 106;
                break;

            case 78: //  N
                k = 220;
                break;

            case 79: //  O
                k = 211;
                break;

            case 80: //  P
                k = 226;
                break;

            case 81: //  Q
                k = 59;
                break;

            case 82: //  R
                k = 149;
                break;

            case 83: //  S
                k = 63;
                break;

            case 84: //  T
                k = 96;
                break;

            case 85: //  U
                k = 158;
                break;

            case 86: //  V
                k = 72;
                break;

            case 87: //  W
                k = 110;
                break;

            case 88: //  X
                k = 7;
                break;

            case 89: //  Y
                k = 238;
                break;

            case 90: //  Z
                k = 41;
                break;

            case 91: //  [
                k = 206;
                break;

            case 92: //  \
                k = 159;
                break;

            case 93: //  ]
                k = 188;
                break;

            case 94: //  ^
                k = 202;
                break;

            case 95: //  _
                k = 51;
                break;

            case 96: //  `
                k = 182;
                break;

            case 97: //  a
                k = 118;
                break;

            case 98: //  b
                k = 175;
                break;

            case 99: //  c
                k = 135;
                break;

            case 100: //  d
                k = 236;
                break;

            case 101: //  e
                k = 255;
                break;

            case 102: //  f
                k = 197;
                break;

            case 103: //  g
                k = 82;
                break;

            case 104: //  h
                k = 154;
                break;

            case 105: //  i
                k = 103;
                break;

            case 106: //  j
                k = 85;
                break;

            case 107: //  k
                k = 23;
                break;

            case 108: //  l
                k = 150;
                break;

            case 109: //  m
                k = 166;
                break;

            case 110: //  n
                k = 131;
                break;

            case 111: //  o
                k = 62;
                break;

            case 112: //  p
                k = 209;
                break;

            case 113: //  q
                k = 90;
                break;

            case 114: //  r
                k = 1;
                break;

            case 115: //  s
                k = 24;
                break;

            case 116: //  t
                k = 68;
                break;

            case 117: //  u
                k = 92;
                break;

            case 118: //  v
                k = 32;
                break;

            case 119: //  w
                k = 237;
                break;

            case 120: //  x
                k = 5;
                break;

            case 121: //  y
                k = 132;
                break;

            case 122: //  z
                k = 84;
                break;

            case 123: //  {
                k = 81;
                break;

            case 124: //  |
                k = 250;
                break;

            case 125: //  }
                k = 151;
                break;

            case 126: //  ~
                k = 107;
                break;

            case 127:
                k = 180;
                break;

            case 128:
                k = 31;
                break;

            case 129:
                k = 93;
                break;

            case 130:
                k = 128;
                break;

            case 131:
                k = 58;
                break;

            case 132:
                k = 48;
                break;

            case 133:
                k = 253;
                break;

            case 134:
                k = 167;
                break;

            case 135:
                k = 101;
                break;

            case 136:
                k = 21;
                break;

            case 137:
                k = 223;
                break;

            case 138:
                k = 243;
                break;

            case 139:
                k = 120;
                break;

            case 140:
                k = 127;
                break;

            case 141:
                k = 194;
                break;

            case 142:
                k = 247;
                break;

            case 143:
                k = 141;
                break;

            case 144:
                k = 28;
                break;

            case 145:
                k = 33;
                break;

            case 146:
                k = 244;
                break;

            case 147:
                k = 29;
                break;

            case 148:
                k = 155;
                break;

            case 149:
                k = 83;
                break;

            case 150:
                k = 115;
                break;

            case 151:
                k = 146;
                break;

            case 152:
                k = 73;
                break;

            case 153:
                k = 172;
                break;

            case 154:
                k = 251;
                break;

            case 155:
                k = 187;
                break;

            case 156:
                k = 239;
                break;

            case 157:
                k = 117;
                break;

            case 158:
                k = 56;
                break;

            case 159:
                k = 177;
                break;

            case 160:
                k = 37;
                break;

            case 161:
                k = 108;
                break;

            case 162:
                k = 139;
                break;

            case 163:
                k = 89;
                break;

            case 164:
                k = 78;
                break;

            case 165:
                k = 191;
                break;

            case 166:
                k = 111;
                break;

            case 167:
                k = 38;
                break;

            case 168:
                k = 9;
                break;

            case 169:
                k = 25;
                break;

            case 170:
                k = 174;
                break;

            case 171:
                k = 153;
                break;

            case 172:
                k = 98;
                break;

            case 173:
                k = 140;
                break;

            case 174:
                k = 200;
                break;

            case 175:
                k = 134;
                break;

            case 176:
                k = 57;
                break;

            case 177:
                k = 147;
                break;

            case 178:
                k = 203;
                break;

            case 179:
                k = 248;
                break;

            case 180:
                k = 217;
                break;

            case 181:
                k = 208;
                break;

            case 182:
                k = 213;
                break;

            case 183:
                k = 122;
                break;

            case 184:
                k = 229;
                break;

            case 185:
                k = 183;
                break;

            case 186:
                k = 88;
                break;

            case 187:
                k = 34;
                break;

            case 188:
                k = 193;
                break;

            case 189:
                k = 225;
                break;

            case 190:
                k = 144;
                break;

            case 191:
                k = 214;
                break;

            case 192:
                k = 212;
                break;

            case 193:
                k = 91;
                break;

            case 194:
                k = 179;
                break;

            case 195:
                k = 145;
                break;

            case 196:
                k = 136;
                break;

            case 197:
                k = 224;
                break;

            case 198:
                k = 45;
                break;

            case 199:
                k = 246;
                break;

            case 200:
                k = 249;
                break;

            case 201:
                k = 87;
                break;

            case 202:
                k = 169;
                break;

            case 203:
                k = 170;
                break;

            case 204:
                k = 198;
                break;

            case 205:
                k = 109;
                break;

            case 206:
                k = 163;
                break;

            case 207:
                k = 100;
                break;

            case 208:
                k = 189;
                break;

            case 209:
                k = 60;
                break;

            case 210:
                k = 113;
                break;

            case 211:
                k = 61;
                break;

            case 212:
                k = 215;
                break;

            case 213:
                k = 157;
                break;

            case 214:
                k = 222;
                break;

            case 215:
                k = 52;
                break;

            case 216:
                k = 160;
                break;

            case 217:
                k = 164;
                break;

            case 218:
                k = 240;
                break;

            case 219:
                k = 204;
                break;

            case 220:
                k = 137;
                break;

            case 221:
                k = 142;
                break;

            case 222:
                k = 53;
                break;

            case 223:
                k = 19;
                break;

            case 224:
                k = 75;
                break;

            case 225:
                k = 46;
                break;

            case 226:
                k = 234;
                break;

            case 227:
                k = 26;
                break;

            case 228:
                k = 241;
                break;

            case 229:
                k = 77;
                break;

            case 230:
                k = 11;
                break;

            case 231:
                k = 4;
                break;

            case 232:
                k = 76;
                break;

            case 233:
                k = 152;
                break;

            case 234:
                k = 105;
                break;

            case 235:
                k = 116;
                break;

            case 236:
                k = 27;
                break;

            case 237:
                k = 124;
                break;

            case 238:
                k = 173;
                break;

            case 239:
                k = 148;
                break;

            case 240:
                k = 185;
                break;

            case 241:
                k = 195;
                break;

            case 242:
                k = 192;
                break;

            case 243:
                k = 171;
                break;

            case 244:
                k = 66;
                break;

            case 245:
                k = 184;
                break;

            case 246:
                k = 17;
                break;

            case 247:
                k = 10;
                break;

            case 248:
                k = 69;
                break;

            case 249:
                k = 102;
                break;

            case 250:
                k = 181;
                break;

            case 251:
                k = 232;
                break;

            case 252:
                k = 228;
                break;

            case 253:
                k = 121;
                break;

            case 254:
                k = 49;
                break;
            }
            // l is the base value from the table. It is subtracted from both key bytes below, so
            // changing any table entry changes every string whose first character maps to it.
            int l = k;
            // This is the starting XOR value for even positions: the low byte of j minus l,
            // wrapped into 0..255. For example, with low byte 0x34 (52) and l = 80, 52 - 80 = -28,
            // which wraps to 228.
            k = (j & 0xff) - l;
            // The subtraction can go negative, and adding 256 brings it back into 0..255. Without
            // this, the XOR would touch the high bits of the char and produce characters outside
            // the intended range.
            if (k < 0)
            {
                k += 256;
            }
            // This is the starting XOR value for odd positions: bits 8 to 15 of j, minus l,
            // wrapped the same way. Masking with 0xffff first means bits above 16 in j, including
            // the sign, are ignored.
            int i1 = ((j & 0xffff) >>> 8) - l;
            if (i1 < 0)
            {
                i1 += 256;
            }
            // Every character is transformed, including the first one that selected l, so the
            // first output character is not the raw selector.
            for (int j1 = 0; j1 < ac.length; j1++)
            {
                // Even and odd positions use two independent running keys. Swapping them, or
                // starting at index 1, would give a different result.
                if (j1 % 2 == 0)
                {
                    ac[j1] = (char)(ac[j1] ^ k);
                    // The next key is mixed from the previous key and the character just produced,
                    // so each output depends on every earlier character in the same parity chain.
                    // The loop must stay strictly sequential and cannot be parallelized or
                    // reordered. & 0xff keeps the key within 0..255.
                    k = ((k >>> 3) + (k << 5) ^ ac[j1]) & 0xff;
                } else
                {
                    // The odd-position key follows the same rule as the even one, but runs on its
                    // own state, seeded from the high byte of j.
                    ac[j1] = (char)(ac[j1] ^ i1);
                    i1 = ((i1 >>> 3) + (i1 << 5) ^ ac[j1]) & 0xff;
                }
            }

            // intern() makes repeated decodes of equal text share one String instance, so identity
            // comparisons elsewhere behave the same as if the text were a literal.
            decodedStrings[i] = (new String(ac)).intern();
        }
        // On later calls with the same first argument, the second argument is ignored and the
        // cached value is returned. Calling the same index with a different j therefore cannot
        // yield a different string.
        return decodedStrings[i];
    }

}
