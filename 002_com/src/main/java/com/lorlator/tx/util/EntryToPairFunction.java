/*
 * Guava function mapping each approval workflow to a KeyValue whose key is the workflow id and
 * whose value is its name.
 */
package com.lorlator.tx.util;

import com.google.common.base.Function;
import com.lorlator.appl.workflow.ApprovalWorkflow;
import com.lorlator.util.KeyValue;

final class EntryToPairFunction implements Function<ApprovalWorkflow, KeyValue> {
    @Override
    public KeyValue apply(final ApprovalWorkflow approvalworkflow) {
        return new KeyValue(approvalworkflow.getId(), approvalworkflow.getName());
    }
}
