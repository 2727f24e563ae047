/*
 * Guava function that maps a localized title object to its title string through getTitle.
 */
package com.lorlator.tx.test.manage;

import com.google.common.base.Function;
import com.lorlator.dao.binders.LocalizedTitle;

class TestNameFunction implements Function<LocalizedTitle, String> {
    final TestTree tree;

    TestNameFunction(TestTree tree) {
        this.tree = tree;
    }

    @Override
    public String apply(LocalizedTitle title) {
        return title.getTitle();
    }
}
