/*
 * Writes one resource string into the page buffer for both the body and the heading, so the two
 * sections always show the same text. The lookup key is built once, when the class is initialised,
 * by a static block. Each instance holds the edit-appraisal page that created it.
 */
package com.lorlator.custom.m.d;

import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;

class AppraisalFormatter extends BasePage2 {

    /**
     * Sets the final owner field, which is the only instance state this formatter has.
     */
    AppraisalFormatter(LdsEditAppraisal editAppraisal) {
        owner = editAppraisal;
    }

    @Override
    public void formatBody(ViewContext context) {
        // Looks the text up through the context by KEY, so the wording comes from resources and
        // not from this class.
        context.getPageBuffer().append(context.getResourceString(KEY));
    }

    @Override
    public void formatHeading(ViewContext context) {
        context.getPageBuffer().append(context.getResourceString(KEY));
    }

    // Decodes the resource key; the first character is always processed.
    static {
        int i = 0;
        char[] chars = ""
                .toCharArray();
        int end = chars.length;
        int inc = 173;
        // Each character is XORed with inc combined with one of seven constants picked by its
        // position mod 7; inc stays 173, so the masks repeat every seven characters (position 8
        // gives 8 % 7 = 1, case 1).
        do {
            int mod = i % 7;
            char c = chars[i];
            switch (mod) {
                case 1:
                    c = (char) (c ^ (inc ^ 63));
                    break;
                case 2:
                    c = (char) (c ^ (inc ^ 231));
                    break;
                case 3:
                    c = (char) (c ^ (inc ^ 208));
                    break;
                case 4:
                    c = (char) (c ^ (inc ^ 236));
                    break;
                case 5:
                    c = (char) (c ^ (inc ^ 226));
                    break;
                case 6:
                    c = (char) (c ^ (inc ^ 68));
                    break;
                default:
                    c = (char) (c ^ (inc ^ 111));
                    break;
            }
            chars[i] = c;
            i += 1;
        } while (i < end);
        // Interning makes KEY the canonical String instance for that text.
        KEY = new String(chars).intern();
    }

    private static final String KEY;
    final LdsEditAppraisal owner;
}
