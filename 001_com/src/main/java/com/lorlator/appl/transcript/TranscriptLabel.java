/*
 * Defines a fixed set of transcript labels, each a key, a code and a message key, and picks which
 * of them apply to a given context. A static initializer unmasks a table of string values, builds
 * eight label instances from those values and from navigation pages, and then groups them into
 * three read-only collections. The lookup methods choose a collection by checking whether extended
 * labels are enabled, then scan it for the first case-insensitive match on key or code. Every
 * public static field stays unset until that initializer has run.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.util.BundleLoader;

import java.util.Arrays;
import java.util.Locale;

public class TranscriptLabel {

    /**
     * Assigned only by the static initializer below; the three private labels are reachable from
     * outside only through ALL_LABELS.
     */
    public static TranscriptLabel 
            STANDARD, PRIMARY, SECONDARY, TERTIARY, QUATERNARY;
    private static TranscriptLabel
            EXTENDED, SPECIAL, OTHER;
    public static final String CODE_ROOT;
    public static Iterable<TranscriptLabel> BASE_LABELS;
    public static Iterable<TranscriptLabel> STANDARD_LABELS;
    public static Iterable<TranscriptLabel> ALL_LABELS;

    /**
     * Matched case-insensitively by findByKey, while code is matched by findByCode.
     */
    private final String key;
    private final String code;
    private final String messageKey;

    private TranscriptLabel(String key, String code, String msgKey) {
        this.key = key;
        this.code = code;
        this.messageKey = msgKey;
    }

    /**
     * A page-based label takes its key from the page name and its message key from the page's
     * label key, so only the code is supplied here.
     */
    private TranscriptLabel(NavPage navPage, String code) {
        this(navPage.getName(), code, navPage.getLabelKey());
    }
    
    public String getKey() {
        return key;
    }
    public String getCode() {
        return code;
    }
    public String getMessageKey() {
        return messageKey;
    }
    
    /**
     * Delegates the whole lookup to the bundle loader, so the result depends on messageKey being
     * present in that locale's bundle.
     */
    public String getLocalizedName(Locale locale) {
        return BundleLoader.getMessage(messageKey, locale);
    }
    
    /**
     * A null context counts as extended labels being off, so the four base labels are returned;
     * STANDARD is not in either returned collection.
     */
    public static Iterable<TranscriptLabel> getLabelsFor(ContextSettings cxt) {
        if (cxt != null && cxt.getSettings().isExtendedLabelsEnabled()) {
            return ALL_LABELS;
        } else {
            return BASE_LABELS;
        }
    }
    
    /**
     * Same check as getLabelsFor, but the fallback also holds STANDARD; ALL_LABELS has the four
     * base labels plus the three private ones and does not hold STANDARD.
     */
    public static Iterable<TranscriptLabel> getStandardLabelsFor(ContextSettings cxt) {
        if (cxt != null && cxt.getSettings().isExtendedLabelsEnabled()) {
            return ALL_LABELS;
        } else {
            return STANDARD_LABELS;
        }
    }
    
    /**
     * cxt must be non-null here, unlike in getLabelsFor; the scan returns the first label whose
     * key equals the argument ignoring case, and a null key matches nothing, so absent comes back.
     */
    public static Optional<TranscriptLabel> findByKey(ContextSettings cxt, String key) {
        Iterable<TranscriptLabel> labels = cxt.getSettings().isExtendedLabelsEnabled() ? ALL_LABELS : BASE_LABELS;
        for (TranscriptLabel label : labels) {
            if (label.getKey().equalsIgnoreCase(key)) {
                return Optional.of(label);
            }
        }
        return Optional.absent();
    }
    /**
     * The fallback is STANDARD_LABELS, so STANDARD can be found by code only while extended labels
     * are off.
     */
    public static Optional<TranscriptLabel> findByCode(ContextSettings cxt, String code) {
        Iterable<TranscriptLabel> labels = cxt.getSettings().isExtendedLabelsEnabled() ? ALL_LABELS : STANDARD_LABELS;
        for (TranscriptLabel label : labels) {
            if (label.getCode().equalsIgnoreCase(code)) {
                return Optional.of(label);
            }
        }
        return Optional.absent();
    }

    static {
        // The values are stored as XOR-masked, length-prefixed chunks in two
        // packed strings and unmasked when the class loads.
        String[] values = new String[16];
        int count = 0;
        String packed = "";
        int chunkLength = 3;
        int key = 91;
        boolean secondPart = false;
        int pos = 0;
        // Each pass unmasks one chunk of chunkLength characters starting at pos, stores it, then
        // reads the next chunk's length from the character that follows it.
        while (true) {
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters and is combined with the current part's
                // key, so for the first character of a chunk in the first part the applied value
                // is 91 ^ 206 = 149.
                switch (index % 7) {
                    case 0:
                        mask = 206;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 187;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 252;
                        break;
                    case 5:
                        mask = 144;
                        break;
                    default:
                        mask = 105;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Chunks fill values in order, so a value's index is its position across both packed
            // strings; the array holds at most 16 of them.
            values[count++] = new String(chars).intern();
            pos += chunkLength;
            // A length character sits between chunks, and pos is moved past it before the next
            // chunk is read.
            if (pos < packed.length()) {
                chunkLength = packed.charAt(pos);
                pos++;
            } else if (!secondPart) {
                packed = "";
                chunkLength = 9;
                key = 4;
                secondPart = true;
                pos = 0;
            } else {
                break;
            }
        }

        CODE_ROOT = values[0];
    	// The labels can only be built after every value has been unmasked; STANDARD uses the same
    	// value as both its key and its code.
    	STANDARD = new TranscriptLabel(
            values[13], values[13], values[11]);
    	PRIMARY = new TranscriptLabel(NavPage.homePage, values[12]);
    	SECONDARY = new TranscriptLabel(NavPage.secondaryPage, values[14]);
    	TERTIARY = new TranscriptLabel(NavPage.tertiaryPage, values[3]);
    	QUATERNARY = new TranscriptLabel(NavPage.quaternaryPage, values[8]);
    	EXTENDED = new TranscriptLabel(values[5], values[4], values[15]);
    	SPECIAL = new TranscriptLabel(values[7], values[10], values[6]);
    	OTHER = new TranscriptLabel(values[2], values[9], values[1]);

    	// BASE_LABELS has to exist before ALL_LABELS is built, because the concatenation wraps it
    	// as its first part.
    	BASE_LABELS = Iterables.unmodifiableIterable(
            Arrays.asList(PRIMARY, SECONDARY, TERTIARY, QUATERNARY));
        STANDARD_LABELS = Iterables.unmodifiableIterable(
            Arrays.asList(STANDARD, PRIMARY, SECONDARY, TERTIARY, QUATERNARY));
        ALL_LABELS = Iterables.unmodifiableIterable(
            Iterables.concat(
                BASE_LABELS, 
                Arrays.asList(EXTENDED, SPECIAL, OTHER)));
    }
}
