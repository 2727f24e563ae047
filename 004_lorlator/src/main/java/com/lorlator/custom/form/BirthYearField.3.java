package com.lorlator.custom.form;
import com.lorlator.lib.base.api.Settings;
import com.lorlator.view.ViewBase;
import com.lorlator.view.form.SelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.apache.ecs.html.Option;

/**
 * A view whose drop-down choices and labels are built by static helpers. Its text constants come
 * from decode rather than plain literals.
 */
public final class BirthYearField extends ViewBase
{

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final Settings                 settings;

    //~ Static fields --------------------------------------------------------------------------------------------------

    private static final String[]          encodedStrings;
    /**
     * Lazily filled decode cache, parallel to encodedStrings. A null entry means that constant has
     * not been decoded yet.
     */
    private static final String[]          decodedStrings;

    // ~--- methods --------------------------------------------------------------------------------------------------

    // Builds the year drop-down: a leading placeholder entry followed by the years 1900 to 2004.
    private final static SelectField createYearSelect(final String name, final int year, final Locale userLocale)
    {
        final int[] flags = ControlFlags.current();
        final List options = new ArrayList();
        options.add(new Option().setValue(0).addElement(decode(-23914, 12332)));

        for (int y = 1900; y < 2005; y++)
        {
            // At most one year option is marked selected. A year outside the listed range,
            // including 0, leaves every year unselected.
            options.add(new Option().setValue(y).setSelected(y == year).addElement(Integer.toString(y)));
            if (flags != null)
            {
                break;
            }
        }

        // The same decoded constant is passed in two argument positions, so both always hold the
        // same text.
        return new SelectField(decode(-24007, -996), name, decode(-24007, -996), options, userLocale);
    }

    // Decodes an encoded string constant on first use and caches the result.
    private static String decode(final int index, final int params)
    {
        // Only the low 16 bits of the XOR result are kept, so the index always lands in 0 to
        // 65535. It must still fall inside both string arrays, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        final int idx = (index ^ 0xffffa225) & 0xffff;
        if (decodedStrings[idx] == null)
        {
            final char[] chars = encodedStrings[idx].toCharArray();
            final int key;
            // The key is chosen from the low byte of the still-encoded first character. This must
            // happen before the loop below, because the loop overwrites chars[0]. Every value from
            // 0 to 255 maps to a key; the default branch covers 255.
            switch (chars[0] & 0xff)
            {
                case   0 : key =  69; break;
                case   1 : key =  39; break;
                case   2 : key =  44; break;
                case   3 : key = 193; break;
                case   4 : key =  90; break;
                case   5 : key =  47; break;
                case   6 : key =  85; break;
                case   7 : key =  62; break;
                case   8 : key =  67; break;
                case   9 : key =   1; break;
                case  10 : key = 137; break;
                case  11 : key =  78; break;
                case  12 : key =  54; break;
                case  13 : key = 253; break;
                case  14 : key = 190; break;
                case  15 : key =  28; break;
                case  16 : key = 139; break;
                case  17 : key =  40; break;
                case  18 : key = 112; break;
                case  19 : key = 131; break;
                case  20 : key = 135; break;
                case  21 : key =  60; break;
                case  22 : key = 213; break;
                case  23 : key = 118; break;
                case  24 : key = 189; break;
                case  25 : key =  83; break;
                case  26 : key = 198; break;
                case  27 : key = 152; break;
                case  28 : key = 214; break;
                case  29 : key = 145; break;
                case  30 : key =  26; break;
                case  31 : key =  59; break;
                case  32 : key = 123; break;
                case  33 : key = 126; break;
                case  34 : key =   2; break;
                case  35 : key =  33; break;
                case  36 : key = 113; break;
                case  37 : key = 249; break;
                case  38 : key = 159; break;
                case  39 : key = 171; break;
                case  40 : key =  82; break;
                case  41 : key = 149; break;
                case  42 : key =   0; break;
                case  43 : key =  74; break;
                case  44 : key =  18; break;
                case  45 : key = 194; break;
                case  46 : key =  88; break;
                case  47 : key = 147; break;
                case  48 : key = 228; break;
                case  49 : key = 146; break;
                case  50 : key = 157; break;
                case  51 : key = 227; break;
                case  52 : key = 229; break;
                case  53 : key = 176; break;
                case  54 : key = 150; break;
                case  55 : key = 237; break;
                case  56 : key = 125; break;
                case  57 : key = 210; break;
                case  58 : key =  94; break;
                case  59 : key =  21; break;
                case  60 : key = 154; break;
                case  61 : key = 204; break;
                case  62 : key = 107; break;
                case  63 : key =  92; break;
                case  64 : key =  17; break;
                case  65 : key = 128; break;
                case  66 : key =  29; break;
                case  67 : key = 181; break;
                case  68 : key =  14; break;
                case  69 : key =  81; break;
                case  70 : key =  48; break;
                case  71 : key = 201; break;
                case  72 : key = 179; break;
                case  73 : key = 167; break;
                case  74 : key = 165; break;
                case  75 : key = 200; break;
                case  76 : key = 215; break;
                case  77 : key =  64; break;
                case  78 : key = 134; break;
                case  79 : key = 234; break;
                case  80 : key = 221; break;
                case  81 : key =  53; break;
                case  82 : key = 122; break;
                case  83 : key = 205; break;
                case  84 : key =  86; break;
                case  85 : key = 187; break;
                case  86 : key =  38; break;
                case  87 : key =  51; break;
                case  88 : key = 173; break;
                case  89 : key = 121; break;
                case  90 : key = 203; break;
                case  91 : key = 220; break;
                case  92 : key =  37; break;
                case  93 : key =  11; break;
                case  94 : key = 163; break;
                case  95 : key = 164; break;
                case  96 : key = 246; break;
                case  97 : key = 142; break;
                case  98 : key =  52; break;
                case  99 : key = 244; break;
                case 100 : key =  15; break;
                case 101 : key =   8; break;
                case 102 : key = 169; break;
                case 103 : key = 238; break;
                case 104 : key =  87; break;
                case 105 : key = 232; break;
                case 106 : key = 225; break;
                case 107 : key =  41; break;
                case 108 : key = 108; break;
                case 109 : key =  61; break;
                case 110 : key = 195; break;
                case 111 : key = 216; break;
                case 112 : key =  79; break;
                case 113 : key = 120; break;
                case 114 : key =   3; break;
                case 115 : key = 104; break;
                case 116 : key =  30; break;
                case 117 : key =  66; break;
                case 118 : key = 109; break;
                case 119 : key = 132; break;
                case 120 : key = 185; break;
                case 121 : key =  75; break;
                case 122 : key = 166; break;
                case 123 : key =  10; break;
                case 124 : key = 119; break;
                case 125 : key = 217; break;
                case 126 : key =  13; break;
                case 127 : key =  98; break;
                case 128 : key =  42; break;
                case 129 : key = 138; break;
                case 130 : key = 224; break;
                case 131 : key = 184; break;
                case 132 : key = 211; break;
                case 133 : key =  65; break;
                case 134 : key = 160; break;
                case 135 : key = 106; break;
                case 136 : key = 207; break;
                case 137 : key =  24; break;
                case 138 : key = 255; break;
                case 139 : key =  72; break;
                case 140 : key =  27; break;
                case 141 : key = 170; break;
                case 142 : key =  22; break;
                case 143 : key = 129; break;
                case 144 : key = 236; break;
                case 145 : key = 175; break;
                case 146 : key = 183; break;
                case 147 : key =  93; break;
                case 148 : key =  97; break;
                case 149 : key = 250; break;
                case 150 : key = 208; break;
                case 151 : key =  73; break;
                case 152 : key = 158; break;
                case 153 : key = 144; break;
                case 154 : key = 230; break;
                case 155 : key = 239; break;
                case 156 : key = 212; break;
                case 157 : key = 218; break;
                case 158 : key =  80; break;
                case 159 : key = 177; break;
                case 160 : key = 115; break;
                case 161 : key =  63; break;
                case 162 : key =  96; break;
                case 163 : key = 219; break;
                case 164 : key =  77; break;
                case 165 : key = 168; break;
                case 166 : key = 100; break;
                case 167 : key =  19; break;
                case 168 : key = 127; break;
                case 169 : key =  99; break;
                case 170 : key = 202; break;
                case 171 : key =  68; break;
                case 172 : key =  50; break;
                case 173 : key =  49; break;
                case 174 : key =  31; break;
                case 175 : key =   9; break;
                case 176 : key =  58; break;
                case 177 : key = 114; break;
                case 178 : key = 151; break;
                case 179 : key =   6; break;
                case 180 : key = 162; break;
                case 181 : key =  35; break;
                case 182 : key = 222; break;
                case 183 : key =  70; break;
                case 184 : key =  23; break;
                case 185 : key =  34; break;
                case 186 : key = 241; break;
                case 187 : key =  57; break;
                case 188 : key = 101; break;
                case 189 : key = 192; break;
                case 190 : key =  71; break;
                case 191 : key = 148; break;
                case 192 : key = 172; break;
                case 193 : key = 188; break;
                case 194 : key = 174; break;
                case 195 : key =  16; break;
                case 196 : key =  25; break;
                case 197 : key = 243; break;
                case 198 : key =  45; break;
                case 199 : key =  56; break;
                case 200 : key =  95; break;
                case 201 : key = 111; break;
                case 202 : key = 199; break;
                case 203 : key = 206; break;
                case 204 : key = 242; break;
                case 205 : key = 223; break;
                case 206 : key = 117; break;
                case 207 : key =  32; break;
                case 208 : key =  43; break;
                case 209 : key = 180; break;
                case 210 : key = 235; break;
                case 211 : key = 196; break;
                case 212 : key = 233; break;
                case 213 : key =   4; break;
                case 214 : key = 161; break;
                case 215 : key = 240; break;
                case 216 : key =  12; break;
                case 217 : key = 182; break;
                case 218 : key =   7; break;
                case 219 : key = 248; break;
                case 220 : key = 231; break;
                case 221 : key = 103; break;
                case 222 : key =  20; break;
                case 223 : key =  91; break;
                case 224 : key = 140; break;
                case 225 : key = 116; break;
                case 226 : key = 141; break;
                case 227 : key = 252; break;
                case 228 : key = 156; break;
                case 229 : key =  76; break;
                case 230 : key = 245; break;
                case 231 : key =  36; break;
                case 232 : key = 247; break;
                case 233 : key = 178; break;
                case 234 : key =  46; break;
                case 235 : key = 124; break;
                case 236 : key =  89; break;
                case 237 : key = 251; break;
                case 238 : key = 153; break;
                case 239 : key = 209; break;
                case 240 : key = 197; break;
                case 241 : key = 105; break;
                case 242 : key = 254; break;
                case 243 : key = 110; break;
                case 244 : key =  84; break;
                case 245 : key = 155; break;
                case 246 : key = 102; break;
                case 247 : key = 130; break;
                case 248 : key = 186; break;
                case 249 : key =   5; break;
                case 250 : key = 133; break;
                case 251 : key = 226; break;
                case 252 : key = 143; break;
                case 253 : key =  55; break;
                case 254 : key = 191; break;
                default  : key = 136;
            }
            // Each half of params, minus the key, seeds one XOR byte. A negative difference is
            // wrapped into 0 to 255. For example, a low byte of 10 with key 39 gives 10 - 39 =
            // -29, which wraps to 227.
            final int xor1 = (params & 0xff) - key;
            final int xor2 = ((params & 0xffff) >>> 8) - key;
            final int[] xors = new int[]{ xor1 < 0 ? xor1 + 256 : xor1, xor2 < 0 ? xor2 + 256 : xor2, };
            // Even positions use the first XOR byte and odd positions use the second, so the two
            // streams evolve independently.
            for (int i = 0; i < chars.length; i++)
            {
                // An empty encoded string would fail earlier at chars[0], so every entry needs at
                // least one character.
                final int slot = i % 2;
                chars[i] = (char) (chars[i] ^ xors[slot]);
                // After each character is decoded, its slot byte is rotated right by 3 within 8
                // bits and XORed with the decoded character. For example, 0x01 rotates to 0x20.
                // Each output therefore depends on every earlier character in the same slot, so
                // encoded strings cannot be edited character by character.
                xors[slot] = ((xors[slot] >>> 3 | xors[slot] << 5) ^ chars[i]) & 0xff;
            }
            // The decoded value is cached by index, so each constant is decoded at most once. The
            // cache is not synchronized, so two threads may decode the same entry at once. The
            // result is deterministic and interned, so both end up storing the same value.
            decodedStrings[idx] = new String(chars).intern();
        }
        return decodedStrings[idx];
    }

}
