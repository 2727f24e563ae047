/*
 * Guava Function that returns an ApprovalItem's BundleDetails key; it backs
 * ApprovalItem.keyFunction.
 */
package com.lorlator.custom.porsche.award.approval;

import com.google.common.base.Function;
import com.lorlator.reminder.mail.BundleDetails;

final class KeyExtractor implements Function<ApprovalItem, BundleDetails> {

    @Override
    public BundleDetails apply(final ApprovalItem input) {
        return ApprovalItem.getKey(input);
    }
}
