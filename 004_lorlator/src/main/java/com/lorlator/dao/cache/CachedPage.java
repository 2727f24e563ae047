/*
 * Pairs a loaded learning object with the regrade entries of the codes it references, keyed by
 * referenced code. keyOf gives the lower-cased page code, the same key the loaders store pages
 * under.
 */
package com.lorlator.dao.cache;

import com.google.common.base.Function;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.lorlator.appl.enrollment.RegradeEntry;
import com.lorlator.appl.LearningObject;

public class CachedPage {
    private LearningObject page;
    private ListMultimap<String, RegradeEntry> refs = LinkedListMultimap.create();
    public static final Function<CachedPage, String> keyOf = new PageKeyFunction();

    public CachedPage(LearningObject page, ListMultimap<String, RegradeEntry> refs2) {
        this.page = page;
        // Keeps the given multimap itself, replacing the empty one from the field initializer.
        this.refs = refs2;
    }

    public LearningObject getPage() {
        return this.page;
    }

    public ListMultimap<String, RegradeEntry> getRefs() {
        return this.refs;
    }

}
