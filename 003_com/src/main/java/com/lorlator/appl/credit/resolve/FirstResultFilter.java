/*
 * Wraps another ResultProvider and trims its answer to at most one node, the first one it returns,
 * placed in a new list.
 */
package com.lorlator.appl.credit.resolve;

import com.google.common.collect.Iterables;
import com.lorlator.appl.enrollment.rule.EvalTarget;
import com.lorlator.dao.enrollment2.TranscriptNode;

import java.util.ArrayList;
import java.util.List;

/**
 * a decorator that returns only the first result from
 * the inner source.
 */
public class FirstResultFilter implements ResultProvider {

    private final ResultProvider inner;

    public FirstResultFilter(ResultProvider innerSource) {
        inner = innerSource;
    }

    @Override
    public List<TranscriptNode> fetch(EvalTarget user) {
        // Iterables.getFirst yields null for an empty result, so an empty inner list, or one whose
        // first element is null, gives an empty list.
        TranscriptNode match = Iterables.getFirst(inner.fetch(user), null);
        List<TranscriptNode> out = new ArrayList<TranscriptNode>();
        if (match != null) out.add(match);
        return out;
    }
}
