package com.lorlator.custom.datefield;

import com.lorlator.lib.base.access.FieldPolicy;
import com.lorlator.view.BasePage2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.apache.ecs.html.Option;

public final class LocaleFormPage extends BasePage2
{
	private final FieldPolicy layout;

	/**
	 * Builds the year drop-down for a date field. Option 0 always comes first, and a year option
	 * is marked selected only when it equals current. If current matches no listed year, no option
	 * is marked selected.
	 */
	private static final com.lorlator.view.widget.SelectField createYearList(final String field, final int current, final Locale locale)
	{
		final List<Option> yearList = new ArrayList();
		// The flag is read once per call, so a change to it takes effect the next time a list is
		// built.
		final boolean fullRange = FeatureFlags.isEnabled();

		// Value 0 sits ahead of every year, so a submitted 0 means no year was picked.
		yearList.add(new Option().setValue(0).addElement(decode(-2884, -3405)));

		// The upper bound is exclusive, so the full range runs from 1900 to 2004: 105 year options
		// plus the leading 0 option.
		for (int i = 1900; i < 2005; i++)
		{
			yearList.add(new Option().setValue(i).setSelected(i == current).addElement(Integer.toString(i)));

			// With the flag off, the loop stops after its first pass. The list then holds only
			// option 0 and 1900.
			if (!fullRange)
			{
				break;
			}
		}

		// The same decoded constant is passed both before and after the field name.
		return new com.lorlator.view.widget.SelectField(decode(-2926, 5660), field, decode(-2926, 5660), yearList, locale);
	}

	/**
	 * Encoded constants, indexed by the slot that decode derives from its first argument.
	 */
	private final static String[] decodeTable;

	/**
	 * Per-slot cache of decoded results. Each slot is filled at most once, on first use, and stays
	 * null until then.
	 */
	private final static String[] decodedStrings;

	// Decodes an encoded string constant once and caches the interned result.
	private final static String decode(int key1, int key2)
	{
		// Only the first argument picks the slot. The mask keeps the index within 0 to 65535, and
		// it must fall inside both arrays.
		final int fieldKey = (key1 ^ 0xFFFFF4B8) & 0xffff;

		// The decoded value is memoised, so repeated calls with the same first argument skip the
		// work below and return the same interned instance.
		if (decodedStrings[fieldKey] == null)
		{
			// decodeTable holds one encoded string per slot. An empty entry makes chars[0] throw,
			// so every slot in use needs at least one character.
			final char chars[] = decodeTable[fieldKey].toCharArray();

			int key = -1;
			// Only the low byte of the first encoded character picks the base key. The table maps
			// each value 0 to 255 to a distinct value in the same range.
			switch (chars[0] & 0xff)
			{
				case 0:
					key = 53;
					break;
				case 1:
					key = 226;
					break;
				case 2:
					key = 137;
					break;
				case 3:
					key = 245;
					break;
				case 4:
					key = 212;
					break;
				case 5:
					key = 12;
					break;
				case 6:
					key = 17;
					break;
				case 7:
					key = 200;
					break;
				case 8:
					key = 4;
					break;
				case 9:
					key = 190;
					break;
				case 10:
					key = 65;
					break;
				case 11:
					key = 13;
					break;
				case 12:
					key = 175;
					break;
				case 13:
					key = 121;
					break;
				case 14:
					key = 227;
					break;
				case 15:
					key = 161;
					break;
				case 16:
					key = 155;
					break;
				case 17:
					key = 129;
					break;
				case 18:
					key = 33;
					break;
				case 19:
					key = 85;
					break;
				case 20:
					key = 243;
					break;
				case 21:
					key = 240;
					break;
				case 22:
					key = 249;
					break;
				case 23:
					key = 182;
					break;
				case 24:
					key = 107;
					break;
				case 25:
					key = 134;
					break;
				case 26:
					key = 174;
					break;
				case 27:
					key = 14;
					break;
				case 28:
					key = 207;
					break;
				case 29:
					key = 39;
					break;
				case 30:
					key = 100;
					break;
				case 31:
					key = 45;
					break;
				case 32:
					key = 42;
					break;
				case 33:
					key = 41;
					break;
				case 34:
					key = 81;
					break;
				case 35:
					key = 67;
					break;
				case 36:
					key = 49;
					break;
				case 37:
					key = 80;
					break;
				case 38:
					key = 189;
					break;
				case 39:
					key = 221;
					break;
				case 40:
					key = 101;
					break;
				case 41:
					key = 145;
					break;
				case 42:
					key = 120;
					break;
				case 43:
					key = 5;
					break;
				case 44:
					key = 99;
					break;
				case 45:
					key = 160;
					break;
				case 46:
					key = 25;
					break;
				case 47:
					key = 222;
					break;
				case 48:
					key = 204;
					break;
				case 49:
					key = 61;
					break;
				case 50:
					key = 231;
					break;
				case 51:
					key = 59;
					break;
				case 52:
					key = 133;
					break;
				case 53:
					key = 26;
					break;
				case 54:
					key = 188;
					break;
				case 55:
					key = 158;
					break;
				case 56:
					key = 72;
					break;
				case 57:
					key = 66;
					break;
				case 58:
					key = 159;
					break;
				case 59:
					key = 20;
					break;
				case 60:
					key = 206;
					break;
				case 61:
					key = 235;
					break;
				case 62:
					key = 68;
					break;
				case 63:
					key = 203;
					break;
				case 64:
					key = 138;
					break;
				case 65:
					key = 156;
					break;
				case 66:
					key = 241;
					break;
				case 67:
					key = 166;
					break;
				case 68:
					key = 198;
					break;
				case 69:
					key = 50;
					break;
				case 70:
					key = 56;
					break;
				case 71:
					key = 36;
					break;
				case 72:
					key = 215;
					break;
				case 73:
					key = 112;
					break;
				case 74:
					key = 232;
					break;
				case 75:
					key = 44;
					break;
				case 76:
					key = 82;
					break;
				case 77:
					key = 219;
					break;
				case 78:
					key = 202;
					break;
				case 79:
					key = 109;
					break;
				case 80:
					key = 199;
					break;
				case 81:
					key = 142;
					break;
				case 82:
					key = 71;
					break;
				case 83:
					key = 233;
					break;
				case 84:
					key = 152;
					break;
				case 85:
					key = 78;
					break;
				case 86:
					key = 201;
					break;
				case 87:
					key = 98;
					break;
				case 88:
					key = 11;
					break;
				case 89:
					key = 18;
					break;
				case 90:
					key = 37;
					break;
				case 91:
					key = 83;
					break;
				case 92:
					key = 250;
					break;
				case 93:
					key = 93;
					break;
				case 94:
					key = 38;
					break;
				case 95:
					key = 22;
					break;
				case 96:
					key = 104;
					break;
				case 97:
					key = 140;
					break;
				case 98:
					key = 117;
					break;
				case 99:
					key = 242;
					break;
				case 100:
					key = 246;
					break;
				case 101:
					key = 69;
					break;
				case 102:
					key = 237;
					break;
				case 103:
					key = 94;
					break;
				case 104:
					key = 115;
					break;
				case 105:
					key = 57;
					break;
				case 106:
					key = 32;
					break;
				case 107:
					key = 90;
					break;
				case 108:
					key = 230;
					break;
				case 109:
					key = 31;
					break;
				case 110:
					key = 211;
					break;
				case 111:
					key = 193;
					break;
				case 112:
					key = 111;
					break;
				case 113:
					key = 139;
					break;
				case 114:
					key = 55;
					break;
				case 115:
					key = 114;
					break;
				case 116:
					key = 216;
					break;
				case 117:
					key = 210;
					break;
				case 118:
					key = 76;
					break;
				case 119:
					key = 183;
					break;
				case 120:
					key = 126;
					break;
				case 121:
					key = 1;
					break;
				case 122:
					key = 24;
					break;
				case 123:
					key = 178;
					break;
				case 124:
					key = 228;
					break;
				case 125:
					key = 0;
					break;
				case 126:
					key = 197;
					break;
				case 127:
					key = 179;
					break;
				case 128:
					key = 46;
					break;
				case 129:
					key = 218;
					break;
				case 130:
					key = 8;
					break;
				case 131:
					key = 135;
					break;
				case 132:
					key = 16;
					break;
				case 133:
					key = 187;
					break;
				case 134:
					key = 194;
					break;
				case 135:
					key = 252;
					break;
				case 136:
					key = 28;
					break;
				case 137:
					key = 51;
					break;
				case 138:
					key = 196;
					break;
				case 139:
					key = 239;
					break;
				case 140:
					key = 173;
					break;
				case 141:
					key = 110;
					break;
				case 142:
					key = 87;
					break;
				case 143:
					key = 248;
					break;
				case 144:
					key = 225;
					break;
				case 145:
					key = 132;
					break;
				case 146:
					key = 147;
					break;
				case 147:
					key = 220;
					break;
				case 148:
					key = 128;
					break;
				case 149:
					key = 105;
					break;
				case 150:
					key = 157;
					break;
				case 151:
					key = 122;
					break;
				case 152:
					key = 238;
					break;
				case 153:
					key = 23;
					break;
				case 154:
					key = 124;
					break;
				case 155:
					key = 77;
					break;
				case 156:
					key = 79;
					break;
				case 157:
					key = 7;
					break;
				case 158:
					key = 103;
					break;
				case 159:
					key = 254;
					break;
				case 160:
					key = 2;
					break;
				case 161:
					key = 62;
					break;
				case 162:
					key = 30;
					break;
				case 163:
					key = 60;
					break;
				case 164:
					key = 52;
					break;
				case 165:
					key = 213;
					break;
				case 166:
					key = 164;
					break;
				case 167:
					key = 255;
					break;
				case 168:
					key = 208;
					break;
				case 169:
					key = 192;
					break;
				case 170:
					key = 3;
					break;
				case 171:
					key = 58;
					break;
				case 172:
					key = 143;
					break;
				case 173:
					key = 54;
					break;
				case 174:
					key = 15;
					break;
				case 175:
					key = 27;
					break;
				case 176:
					key = 167;
					break;
				case 177:
					key = 10;
					break;
				case 178:
					key = 162;
					break;
				case 179:
					key = 205;
					break;
				case 180:
					key = 125;
					break;
				case 181:
					key = 74;
					break;
				case 182:
					key = 176;
					break;
				case 183:
					key = 217;
					break;
				case 184:
					key = 92;
					break;
				case 185:
					key = 29;
					break;
				case 186:
					key = 144;
					break;
				case 187:
					key = 234;
					break;
				case 188:
					key = 154;
					break;
				case 189:
					key = 244;
					break;
				case 190:
					key = 223;
					break;
				case 191:
					key = 209;
					break;
				case 192:
					key = 91;
					break;
				case 193:
					key = 247;
					break;
				case 194:
					key = 151;
					break;
				case 195:
					key = 149;
					break;
				case 196:
					key = 43;
					break;
				case 197:
					key = 119;
					break;
				case 198:
					key = 127;
					break;
				case 199:
					key = 181;
					break;
				case 200:
					key = 168;
					break;
				case 201:
					key = 86;
					break;
				case 202:
					key = 131;
					break;
				case 203:
					key = 70;
					break;
				case 204:
					key = 116;
					break;
				case 205:
					key = 97;
					break;
				case 206:
					key = 40;
					break;
				case 207:
					key = 6;
					break;
				case 208:
					key = 148;
					break;
				case 209:
					key = 195;
					break;
				case 210:
					key = 224;
					break;
				case 211:
					key = 184;
					break;
				case 212:
					key = 165;
					break;
				case 213:
					key = 73;
					break;
				case 214:
					key = 172;
					break;
				case 215:
					key = 108;
					break;
				case 216:
					key = 75;
					break;
				case 217:
					key = 84;
					break;
				case 218:
					key = 95;
					break;
				case 219:
					key = 191;
					break;
				case 220:
					key = 123;
					break;
				case 221:
					key = 63;
					break;
				case 222:
					key = 169;
					break;
				case 223:
					key = 251;
					break;
				case 224:
					key = 186;
					break;
				case 225:
					key = 214;
					break;
				case 226:
					key = 170;
					break;
				case 227:
					key = 21;
					break;
				case 228:
					key = 89;
					break;
				case 229:
					key = 48;
					break;
				case 230:
					key = 229;
					break;
				case 231:
					key = 236;
					break;
				case 232:
					key = 9;
					break;
				case 233:
					key = 88;
					break;
				case 234:
					key = 136;
					break;
				case 235:
					key = 180;
					break;
				case 236:
					key = 177;
					break;
				case 237:
					key = 35;
					break;
				case 238:
					key = 171;
					break;
				case 239:
					key = 185;
					break;
				case 240:
					key = 19;
					break;
				case 241:
					key = 64;
					break;
				case 242:
					key = 130;
					break;
				case 243:
					key = 96;
					break;
				case 244:
					key = 102;
					break;
				case 245:
					key = 113;
					break;
				case 246:
					key = 106;
					break;
				case 247:
					key = 118;
					break;
				case 248:
					key = 163;
					break;
				case 249:
					key = 141;
					break;
				case 250:
					key = 34;
					break;
				case 251:
					key = 146;
					break;
				case 252:
					key = 253;
					break;
				case 253:
					key = 47;
					break;
				case 254:
					key = 153;
					break;
				case 255:
					key = 150;
					break;
			}
			// The high byte of the second argument, less the base key and wrapped into 0..255,
			// seeds the odd positions. For example, a high byte of 10 with a base key of 20 gives
			// -10, which becomes 246.
			key1 = ((key2 & 0xffff) >>> 8) - key;
			if (key1 < 0)
				key1 += 256;
			// The low byte, reduced the same way, seeds the even positions. A low byte of 200 with
			// a base key of 20 gives 180, with no wrap needed.
			key2 = (key2 & 0xff) - key;
			if (key2 < 0)
				key2 += 256;
			// The loop reuses key as its index and starts at 0, so the first character is also
			// transformed, not just used to pick the base key.
			key = 0;
			// Even and odd positions keep separate rolling keys. Each step depends on the
			// character it just produced, so characters must be processed strictly in order.
			// Changing one encoded character alters every later character of the same parity.
			for (; key < chars.length; key++)
				if (key % 2 == 0)
				{
					chars[key] = (char) (chars[key] ^ key2);
					// Shifting left by 5 and right by 3 mixes the 8-bit key, and the mask keeps
					// the next key in 0..255. For example, key 1 becomes 32 before the XOR with
					// the output character.
					int val2 = (key2 << 5) | (key2 >>> 3);
					key2 = (char) ((val2 ^ (int) chars[key]) & 0xff);
				}
				else
				{
					chars[key] = (char) (chars[key] ^ key1);
					int val2 = (key1 << 5) | (key1 >>> 3);
					key1 = (char) ((val2 ^ (int) chars[key]) & 0xff);
				}
			// Interning makes equal decoded text share one instance across the JVM. The check,
			// decode and store are not synchronized, so concurrent first calls may each decode the
			// slot, but they store equal values.
			decodedStrings[fieldKey] = new String(chars).intern();
		}
		return decodedStrings[fieldKey];
	}
}
