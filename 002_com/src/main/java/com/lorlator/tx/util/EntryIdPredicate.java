/*
 * Guava predicate that accepts an approval workflow only when its id is in the collection given at
 * construction, the workflow counterpart of the article id predicate.
 */
package com.lorlator.tx.util;

import com.google.common.base.Predicate;
import com.lorlator.appl.workflow.ApprovalWorkflow;

import java.util.Collection;

class EntryIdPredicate implements Predicate<ApprovalWorkflow> {
    EntryIdPredicate(final PageViewType pageviewtype, final Collection collection) {
        owner = pageviewtype;
        ids = collection;
    }

    @Override
    public boolean apply(final ApprovalWorkflow approvalworkflow) {
        // An empty collection rejects every workflow.
        return ids.contains(approvalworkflow.getId());
    }

    final Collection ids;
    final PageViewType owner;
}
