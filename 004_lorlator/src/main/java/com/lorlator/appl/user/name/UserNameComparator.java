/*
 * Orders user names with a Collator by primaryKey, then secondaryKey, then tertiaryKey, moving to
 * the next key only on a tie. A null argument raises a NullPointerException carrying the message
 * built once in the static initializer.
 */
package com.lorlator.appl.user.name;

import java.text.Collator;
import java.util.Comparator;

final class UserNameComparator implements Comparator<UserName>
{
    private final Collator collator;

    private static final String nullMessage;

    static
    {
        var chars = "".toCharArray();
        var i = 0;
        // decodes the message in place; the first character is processed before the length check
        do {
            chars[i] = (char)(chars[i] ^ (85 ^ (switch (i % 7) {
                case 0 -> 0x8C;
                case 1 -> 78;
                case 2 -> 55;
                case 3 -> 222;
                case 4 -> 25;
                case 5 -> 94;
                default -> 26;
            })));
            i++;
        } while (i < chars.length);
        nullMessage = new String(chars).intern();
    }

    private UserNameComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final int compare(final UserName left, final UserName right){
        

        try{
            if (left == null || right == null) {
                throw new NullPointerException(nullMessage);
            }
        
            // For example, when the primary keys collate equal but the secondary keys differ, the
            // secondary result is returned and tertiaryKey is never compared.
            final int goodness = this.collator.compare(left.primaryKey, right.primaryKey);
            if (goodness == 0) {
                final int forwardNames = this.collator.compare(left.secondaryKey, right.secondaryKey);
                if (forwardNames == 0) {
                    final int backNames = this.collator.compare(left.tertiaryKey, right.tertiaryKey);
                    return backNames;
                }
                return forwardNames;
            }
            return goodness;
        }catch(NullPointerException e){throw passThrough(e);}
    }

    /**
     * The marker argument is ignored. This package-visible constructor is the only one callable
     * from outside the class.
     */
    UserNameComparator(final Collator collator, final Object marker) {
        this(collator);
    }
    private static NullPointerException passThrough(final NullPointerException e) {
        return e;
    }
}
