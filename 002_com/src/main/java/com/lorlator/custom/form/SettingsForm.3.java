package com.lorlator.custom.form;
import com.lorlator.lib.base.core.Resolver;
import com.lorlator.view.ComponentBase;
import com.lorlator.view.field.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.apache.ecs.html.Option;

/**
 * Form component that builds its select fields from strings kept in an encoded table and decoded
 * on first use.
 */
public final class SettingsForm extends ComponentBase {
   private final Resolver resolver;
   /**
    * Encoded and decoded tables are indexed alike; a slot in decodedStrings stays null until
    * decodeString fills it.
    */
   private static final String[] encodedStrings;
   private static final String[] decodedStrings;

   /**
    * Builds a year select with a leading option of value 0, followed by years 1900 through 2004. A
    * selectedYear outside that range leaves only the leading option unselected by default, and no
    * year is marked selected.
    */
   private static final SelectField createYearSelect(String name, int selectedYear, Locale locale) {
      String flag = ControlFlag.value();
      List options = new ArrayList();
      // Value 0 sits below every year value, so it cannot collide with a real year.
      options.add((new Option()).setValue(0).addElement(decodeString(-18331, -32672)));

      int yearCntr;
      // The upper bound is exclusive, so 2004 is the last year offered.
      for(yearCntr = 1900; yearCntr < 2005; ++yearCntr) {
         options.add((new Option()).setValue(yearCntr).setSelected(yearCntr == selectedYear).addElement(Integer.toString(yearCntr)));
         // a missing flag stops the list after the first year
         if (flag == null) {
            break;
         }
      }

      // The same decoded string is passed as both the first and third argument, so changing that
      // table entry changes both.
      return new SelectField(decodeString(-18135, -13400), name, decodeString(-18135, -13400), options, locale);
   }

   // Decodes an entry of the encoded string table once and caches the result.
   private static String decodeString(int decodingKey, int index) {
      // The XOR flips only the low 16 bits, and the mask clears the sign, so the slot is always in
      // 0..65535. For example, -18331 is 0xFFFFB865, which gives 0x00DC, slot 220, and -18135
      // gives slot 400. A slot past the table length throws ArrayIndexOutOfBoundsException.
      decodingKey = (decodingKey ^ 0xffffb8b9) & 0xffff;
      // The check is not synchronized, so two threads may decode the same slot at once. Both
      // compute the same text, so the last write wins harmlessly.
      if (decodedStrings[decodingKey] == null) {
         // toCharArray returns a fresh copy, so decoding in place never alters the encoded table.
         char[] charArray = encodedStrings[decodingKey].toCharArray();
         int salt = 0;
         // The low byte of the first encoded char picks a salt byte. An empty encoded entry throws
         // at this point.
         switch(charArray[0] & 255) {
         case 0:
            salt = 161;
            break;
         case 1:
            salt = 6;
            break;
         case 2:
            salt = 227;
            break;
         case 3:
            salt = 101;
            break;
         case 4:
            salt = 21;
            break;
         case 5:
            salt = 229;
            break;
         case 6:
            salt = 206;
            break;
         case 7:
            salt = 234;
            break;
         case 8:
            salt = 45;
            break;
         case 9:
            salt = 34;
            break;
         case 10:
            salt = 235;
            break;
         case 11:
            salt = 72;
            break;
         case 12:
            salt = 128;
            break;
         case 13:
            salt = 42;
            break;
         case 14:
            salt = 9;
            break;
         case 15:
            salt = 123;
            break;
         case 16:
            salt = 129;
            break;
         case 17:
            salt = 3;
            break;
         case 18:
            salt = 80;
            break;
         case 19:
            salt = 148;
            break;
         case 20:
            salt = 162;
            break;
         case 21:
            salt = 232;
            break;
         case 22:
            salt = 149;
            break;
         case 23:
            salt = 111;
            break;
         case 24:
            salt = 91;
            break;
         case 25:
            salt = 90;
            break;
         case 26:
            salt = 201;
            break;
         case 27:
            salt = 112;
            break;
         case 28:
            salt = 182;
            break;
         case 29:
            salt = 237;
            break;
         case 30:
            salt = 172;
            break;
         case 31:
            salt = 116;
            break;
         case 32:
            salt = 10;
            break;
         case 33:
            salt = 163;
            break;
         case 34:
            salt = 214;
            break;
         case 35:
            salt = 71;
            break;
         case 36:
            salt = 51;
            break;
         case 37:
            salt = 30;
            break;
         case 38:
            salt = 205;
            break;
         case 39:
            salt = 98;
            break;
         case 40:
            salt = 94;
            break;
         case 41:
            salt = 125;
            break;
         case 42:
            salt = 29;
            break;
         case 43:
            salt = 174;
            break;
         case 44:
            salt = 41;
            break;
         case 45:
            salt = 0;
            break;
         case 46:
            salt = 199;
            break;
         case 47:
            salt = 253;
            break;
         case 48:
            salt = 132;
            break;
         case 49:
            salt = 134;
            break;
         case 50:
            salt = 193;
            break;
         case 51:
            salt = 47;
            break;
         case 52:
            salt = 107;
            break;
         // Both 53 and 255 reach this branch, since 255 has no case of its own, so both give a
         // salt of 53.
         case 53:
         default:
            salt = 53;
            break;
         case 54:
            salt = 197;
            break;
         case 55:
            salt = 100;
            break;
         case 56:
            salt = 184;
            break;
         case 57:
            salt = 127;
            break;
         case 58:
            salt = 165;
            break;
         case 59:
            salt = 166;
            break;
         case 60:
            salt = 49;
            break;
         case 61:
            salt = 150;
            break;
         case 62:
            salt = 74;
            break;
         case 63:
            salt = 48;
            break;
         case 64:
            salt = 167;
            break;
         case 65:
            salt = 62;
            break;
         case 66:
            salt = 135;
            break;
         case 67:
            salt = 144;
            break;
         case 68:
            salt = 108;
            break;
         case 69:
            salt = 19;
            break;
         case 70:
            salt = 143;
            break;
         case 71:
            salt = 188;
            break;
         case 72:
            salt = 37;
            break;
         case 73:
            salt = 58;
            break;
         case 74:
            salt = 220;
            break;
         case 75:
            salt = 119;
            break;
         case 76:
            salt = 46;
            break;
         case 77:
            salt = 81;
            break;
         case 78:
            salt = 17;
            break;
         case 79:
            salt = 88;
            break;
         case 80:
            salt = 20;
            break;
         case 81:
            salt = 76;
            break;
         case 82:
            salt = 209;
            break;
         case 83:
            salt = 157;
            break;
         case 84:
            salt = 242;
            break;
         case 85:
            salt = 103;
            break;
         case 86:
            salt = 113;
            break;
         case 87:
            salt = 192;
            break;
         case 88:
            salt = 190;
            break;
         case 89:
            salt = 245;
            break;
         case 90:
            salt = 64;
            break;
         case 91:
            salt = 212;
            break;
         case 92:
            salt = 110;
            break;
         case 93:
            salt = 31;
            break;
         case 94:
            salt = 243;
            break;
         case 95:
            salt = 181;
            break;
         case 96:
            salt = 177;
            break;
         case 97:
            salt = 11;
            break;
         case 98:
            salt = 93;
            break;
         case 99:
            salt = 224;
            break;
         case 100:
            salt = 208;
            break;
         case 101:
            salt = 38;
            break;
         case 102:
            salt = 186;
            break;
         case 103:
            salt = 109;
            break;
         case 104:
            salt = 73;
            break;
         case 105:
            salt = 244;
            break;
         case 106:
            salt = 146;
            break;
         case 107:
            salt = 136;
            break;
         case 108:
            salt = 14;
            break;
         case 109:
            salt = 15;
            break;
         case 110:
            salt = 247;
            break;
         case 111:
            salt = 171;
            break;
         case 112:
            salt = 221;
            break;
         case 113:
            salt = 194;
            break;
         case 114:
            salt = 147;
            break;
         case 115:
            salt = 78;
            break;
         case 116:
            salt = 180;
            break;
         case 117:
           salt = 52;
           break;
         case 118:
            salt = 250;
            break;
         case 119:
            salt = 231;
            break;
         case 120:
            salt = 236;
            break;
         case 121:
            salt = 61;
            break;
         case 122:
            salt = 219;
            break;
         case 123:
            salt = 255;
            break;
         case 124:
            salt = 22;
            break;
         case 125:
            salt = 121;
            break;
         case 126:
            salt = 141;
            break;
         case 127:
            salt = 16;
            break;
         case 128:
            salt = 218;
            break;
         case 129:
            salt = 97;
            break;
         case 130:
            salt = 159;
            break;
         case 131:
            salt = 44;
            break;
         case 132:
            salt = 85;
            break;
         case 133:
            salt = 211;
            break;
         case 134:
            salt = 39;
            break;
         case 135:
            salt = 50;
            break;
         case 136:
            salt = 95;
            break;
         case 137:
            salt = 191;
            break;
         case 138:
            salt = 57;
            break;
         case 139:
            salt = 2;
            break;
         case 140:
            salt = 56;
            break;
         case 141:
            salt = 32;
            break;
         case 142:
            salt = 240;
            break;
         case 143:
            salt = 215;
            break;
         case 144:
            salt = 156;
            break;
         case 145:
            salt = 248;
            break;
         case 146:
            salt = 169;
            break;
         case 147:
            salt = 183;
            break;
         case 148:
            salt = 65;
            break;
         case 149:
            salt = 154;
            break;
         case 150:
            salt = 124;
            break;
         case 151:
            salt = 196;
            break;
         case 152:
            salt = 185;
            break;
         case 153:
            salt = 8;
            break;
         case 154:
            salt = 75;
            break;
         case 155:
            salt = 114;
            break;
         case 156:
            salt = 55;
            break;
         case 157:
            salt = 140;
            break;
         case 158:
            salt = 216;
            break;
         case 159:
            salt = 198;
            break;
         case 160:
            salt = 118;
            break;
         case 161:
            salt = 178;
            break;
         case 162:
            salt = 4;
            break;
         case 163:
            salt = 238;
            break;
         case 164:
            salt = 27;
            break;
         case 165:
            salt = 228;
            break;
         case 166:
            salt = 1;
            break;
         case 167:
            salt = 189;
            break;
         case 168:
            salt = 92;
            break;
         case 169:
            salt = 217;
            break;
         case 170:
            salt = 151;
            break;
         case 171:
            salt = 155;
            break;
         case 172:
            salt = 131;
            break;
         case 173:
            salt = 67;
            break;
         case 174:
            salt = 179;
            break;
         case 175:
            salt = 99;
            break;
         case 176:
            salt = 160;
            break;
         case 177:
            salt = 87;
            break;
         case 178:
            salt = 226;
            break;
         case 179:
            salt = 152;
            break;
         case 180:
            salt = 142;
            break;
         case 181:
            salt = 105;
            break;
         case 182:
            salt = 115;
            break;
         case 183:
            salt = 139;
            break;
         case 184:
            salt = 5;
            break;
         case 185:
            salt = 23;
            break;
         case 186:
            salt = 84;
            break;
         case 187:
            salt = 13;
            break;
         case 188:
            salt = 43;
            break;
         case 189:
            salt = 158;
            break;
         case 190:
            salt = 202;
            break;
         case 191:
            salt = 204;
            break;
         case 192:
            salt = 24;
            break;
         case 193:
            salt = 176;
            break;
         case 194:
            salt = 168;
            break;
         case 195:
            salt = 89;
            break;
         case 196:
            salt = 36;
            break;
         case 197:
            salt = 82;
            break;
         case 198:
            salt = 69;
            break;
         case 199:
            salt = 63;
            break;
         case 200:
            salt = 133;
            break;
         case 201:
            salt = 203;
            break;
         case 202:
            salt = 26;
            break;
         case 203:
            salt = 153;
            break;
         case 204:
            salt = 145;
            break;
         case 205:
            salt = 59;
            break;
         case 206:
            salt = 66;
            break;
         case 207:
            salt = 213;
            break;
         case 208:
            salt = 130;
            break;
         case 209:
            salt = 33;
            break;
         case 210:
            salt = 233;
            break;
         case 211:
            salt = 222;
            break;
         case 212:
            salt = 40;
            break;
         case 213:
            salt = 210;
            break;
         case 214:
            salt = 28;
            break;
         case 215:
            salt = 54;
            break;
         case 216:
            salt = 207;
            break;
         case 217:
            salt = 138;
            break;
         case 218:
            salt = 200;
            break;
         case 219:
            salt = 12;
            break;
         case 220:
            salt = 170;
            break;
         case 221:
            salt = 195;
            break;
         case 222:
            salt = 173;
            break;
         case 223:
            salt = 175;
            break;
         case 224:
            salt = 241;
            break;
         case 225:
            salt = 137;
            break;
         case 226:
            salt = 254;
            break;
         case 227:
            salt = 223;
            break;
         case 228:
            salt = 104;
            break;
         case 229:
            salt = 77;
            break;
         case 230:
            salt = 83;
            break;
         case 231:
            salt = 122;
            break;
         case 232:
            salt = 120;
            break;
         case 233:
            salt = 164;
            break;
         case 234:
            salt = 117;
            break;
         case 235:
            salt = 79;
            break;
         case 236:
            salt = 7;
            break;
         case 237:
            salt = 225;
            break;
         case 238:
            salt = 126;
            break;
         case 239:
            salt = 102;
            break;
         case 240:
            salt = 251;
            break;
         case 241:
            salt = 239;
            break;
         case 242:
            salt = 246;
            break;
         case 243:
            salt = 252;
            break;
         case 244:
            salt = 86;
            break;
         case 245:
            salt = 18;
            break;
         case 246:
            salt = 230;
            break;
         case 247:
            salt = 96;
            break;
         case 248:
            salt = 60;
            break;
         case 249:
            salt = 68;
            break;
         case 250:
            salt = 249;
            break;
         case 251:
            salt = 70;
            break;
         case 252:
            salt = 187;
            break;
         case 253:
            salt = 35;
            break;
         case 254:
            salt = 25;
         }

         // Every salt lies in 0..255, so one add of 256 below always brings a negative key back
         // into range.
         int base = salt;
         // The low byte of the second argument, minus the salt and wrapped to 0..255, seeds the
         // key for even positions. For example, -32672 masks to 0x8060, so with salt 53 this gives
         // 96 - 53 = 43.
         int lowKey = (index & 255) - base;
         if (lowKey < 0) {
            lowKey += 256;
         }

         // The high byte of the same 16 bits seeds the key for odd positions. In the same example,
         // 0x80 gives 128 - 53 = 75.
         int highKey = ((index & '\uffff') >>> 8) - base;
         if (highKey < 0) {
            highKey += 256;
         }

         // Even and odd positions run two independent key streams, so inserting or removing one
         // char shifts every later char onto the other stream.
         for(int pos = 0; pos < charArray.length; ++pos) {
            if (pos % 2 == 0) {
               // Only the low 8 bits of each char change, because the key never exceeds 255. Bits
               // above 255 pass through unchanged.
               charArray[pos] = (char)(charArray[pos] ^ lowKey);
               // The next key mixes the char just decoded with the old key, shifted left by 5 and
               // right by 3, then trimmed to a byte. It must run after the XOR above, because it
               // feeds on the decoded value; each char's key therefore depends on every earlier
               // char at the same parity.
               lowKey = (charArray[pos] ^ (lowKey << 5 | lowKey >>> 3)) & 255;
            } else {
               charArray[pos] = (char)(charArray[pos] ^ highKey);
               highKey = (charArray[pos] ^ (highKey << 5 | highKey >>> 3)) & 255;
            }
         }

         // Interning makes repeated lookups of equal text return one shared instance.
         decodedStrings[decodingKey] = (new String(charArray)).intern();
      }

      return decodedStrings[decodingKey];
   }

}
