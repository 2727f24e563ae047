/*
 * Two fixed search modes, each looked up by its key, build a query from a search context and
 * return an action result.
 */
package com.lorlator.appl.search;

import com.lorlator.appl.KeyedItem;
import com.lorlator.appl.action.ActionResult;
import com.lorlator.appl.search.mode.DirectMode;
import com.lorlator.appl.search.mode.LuceneMode;

public abstract class SearchMode implements KeyedItem {
    public static SearchMode FIRST_TYPE = new DirectMode();
    public static SearchMode SECOND_TYPE = new LuceneMode();

    @Override
    public abstract String getKey();

    public abstract ActionResult buildQuery(SearchContext param);

    public static SearchMode[] values() {
        return new SearchMode[] {
            FIRST_TYPE, SECOND_TYPE
        };
    }

    /**
     * Checks the modes in the order values() gives them and returns the first whose key equals the
     * given one; a null or unknown key ends in UnsupportedOperationException.
     */
    public static SearchMode fromKey(final String key) {
        for (final SearchMode mode : values()) {
            if (mode.getKey().equals(key)) {
                return mode;
            }
        }
        throw new UnsupportedOperationException();
    }
}
