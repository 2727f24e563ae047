/*
 * Binds user search to a view context, passing the SearchView superclass a view name that is
 * computed once in a static initializer.
 */
package com.lorlator.appl.user.search;

import com.lorlator.appl.search.base.SearchView;
import com.lorlator.view.ViewContext;

/**
 * View for user search.
 */
public class UserSearchView extends SearchView<PostAction> {

    /**
     * Assigned only in the static block below, before any constructor can run.
     */
    private static final String viewName;

    // Decodes the view name once at class load
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 227;
                    break;
                case 1:
                    mask = 250;
                    break;
                case 2:
                    mask = 248;
                    break;
                case 3:
                    mask = 250;
                    break;
                case 4:
                    mask = 251;
                    break;
                case 5:
                    mask = 239;
                    break;
                default:
                    mask = 253;
                    break;
            }
            // Each character is XORed with 45 XOR a mask chosen by its position modulo 7, so the
            // seven masks repeat every seven characters.
            chars[index] = (char) (chars[index] ^ (45 ^ mask));
            index++;
        } while (index < chars.length);
        // intern makes every instance share the pooled copy of the computed string.
        viewName = new String(chars).intern();
    }

    public UserSearchView(ViewContext jspContext) {
        // Each view gets the same computed name, together with its own context.
        super(jspContext, viewName);
    }

}
