package com.lorlator.appl.user.search;

import com.lorlator.view.ViewContext;

/**
 * The page contexts of the running user search; none (null) unless a caller sets them.
 */
public final class UserSearchSupport {

    private static volatile ViewContext[] pageContexts;

    private UserSearchSupport() {
    }

    public static ViewContext[] getPageContexts() {
        // Returns the shared array itself, so every caller sees and can change the same elements.
        return pageContexts;
    }
}
