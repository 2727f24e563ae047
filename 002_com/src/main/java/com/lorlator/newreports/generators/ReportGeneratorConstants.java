/*
 * Fills three public string constants once, in the static initializer, by unpacking chunks of an
 * encoded string. It also holds a shared static array of view components. The CSV exporter reads
 * that array, and a non-null value cuts its rows and score updates short.
 */
package com.lorlator.newreports.generators;

import com.lorlator.view.ViewContext;

public final class ReportGeneratorConstants {
    public static final String firstConstant;

    public static final String thirdConstant;

    static {
        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk is 12 characters long; each later length is read from the character just
        // after the previous chunk.
        char chunkLength = '\f';
        // Clears the shared components field before any reader can see it.
        setViewComponents(null);
        int offset = -1;
        int count = 0;
        {
            String[] strtab = new String[3];
            do {
                // Starts at -1 so the first chunk begins at 0; after a chunk, this step skips over
                // its length character.
                offset++;
                char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
                int position = 0;
                // every character is XORed with 155 and a key that repeats every seven positions
                do {
                    int key;
                    switch (position % 7) {
                        case 0 -> key = 204;
                        case 1 -> key = 66;
                        case 2 -> key = 252;
                        case 3 -> key = 138;
                        case 4 -> key = 20;
                        case 5 -> key = 209;
                        default -> key = 231;
                    }
                    chars[position] = (char) (chars[position] ^ (155 ^ key));
                    position++;
                }
                while (position < chars.length);
                strtab[count++] = new String(chars).intern();
                // Example: the first chunk spans 0–11, offset becomes 12, the length is read
                // there, and the next chunk starts at 13.
                if ((offset += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(offset);
                }
                else
                    break;
            }
            while (true);
            // Chunks land in strtab in order, so the third chunk becomes thirdConstant.
            thirdConstant = strtab[2];
            firstConstant = strtab[0];
            secondConstant = strtab[1];
        }
    }

    public static final String secondConstant;
    private static ViewContext[] viewComponents;

    /**
     * Stores the caller's array reference as given; passing null restores full rows.
     */
    public static void setViewComponents(ViewContext[] viewComponents) {
        ReportGeneratorConstants.viewComponents = viewComponents;
    }

    public static ViewContext[] getViewComponents() {
        return viewComponents;
    }
}
