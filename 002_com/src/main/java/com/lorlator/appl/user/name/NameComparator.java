/*
 * Orders UserName values by collator comparison of last name, then first name, then middle name,
 * each step reached only when the previous one compares equal. A null argument ends in a
 * NullPointerException carrying a message fixed at class initialisation. A NullPointerException
 * raised during comparison is passed back out through wrapNpe.
 */
package com.lorlator.appl.user.name;

import java.text.Collator;
import java.util.Comparator;

final class NameComparator implements Comparator<UserName> {
    /**
     * Built once in the static initialiser by XOR-ing each character with a value chosen by its
     * index modulo 7.
     */
    private static final String nullMessage;
    private final Collator collator;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // the first character is decoded before the length is checked
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 188;
                    break;
                case 1:
                    mask = 176;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 189;
                    break;
                case 4:
                    mask = 166;
                    break;
                case 5:
                    mask = 1;
                    break;
                default:
                    mask = 104;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (175 ^ mask));
            index++;
        } while (index < chars.length);
        nullMessage = new String(chars).intern();
    }

    private NameComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(UserName name1, UserName name2) {
        try {
            // If either argument is null, the comparison is skipped and control falls through to
            // the throw after the try block.
            if (name1 == null || name2 == null) {
            }
            else {
                int comp = this.collator.compare(name1.lastName, name2.lastName);
                int result;
                if (comp == 0) {
                    comp = this.collator.compare(name1.firstName, name2.firstName);
                    // Example: equal last and first names leave the middle-name comparison as the
                    // result; a differing first name returns that comparison instead.
                    result = comp == 0 ? this.collator.compare(name1.middleName, name2.middleName) : comp;
                } else {
                    result = comp;
                }

                return result;
            }
        }
        catch (NullPointerException ex) {
            // The same exception object is rethrown, so callers see its original stack trace.
            throw wrapNpe(ex);
        }

        throw new NullPointerException(nullMessage);
    }

    private static NullPointerException wrapNpe(NullPointerException e) {
        return e;
    }

    /**
     * This package-visible constructor is the way to build an instance; only the collator is
     * passed on and kept.
     */
    NameComparator(Collator collator, AccessTag access) {
        this(collator);
    }
}
