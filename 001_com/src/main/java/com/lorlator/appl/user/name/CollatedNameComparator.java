package com.lorlator.appl.user.name;

import java.text.Collator;
import java.util.Comparator;

/**
 * Compares person names with a collator: last names first, then first names, then middle names.
 */
final class CollatedNameComparator implements Comparator<PersonName>
{
    private final Collator collator;

    private static final String resourceKey = decode("");

    private CollatedNameComparator(Collator collator) {
        this.collator = collator;
    }

    // Restores an encoded string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 15;
                    break;
                case 1:
                    mask = 231;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 197;
                    break;
                case 4:
                    mask = 162;
                    break;
                case 5:
                    mask = 180;
                    break;
                default:
                    mask = 171;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (137 ^ mask));
        }
        return new String(chars).intern();
    }

    @Override
    public final int compare(PersonName name1, PersonName name2) {
        if (name1 == null || name2 == null) {
            throw new NullPointerException(resourceKey);
        }

        // First look at last names
        int ci = collator.compare(name1.lastName,name2.lastName);

        // If last names are equal, look at first names
        if (ci == 0) {
            ci = collator.compare(name1.firstName,name2.firstName);

            // If first names are equal, look at middle names
            if (ci == 0) {
                ci = collator.compare(name1.middleName,name2.middleName);
            }
        }

        return ci;
    }

}
