/*
 * A FieldDescriptor for results of type R that can index itself onto a result through a
 * ResultPopulator typed on its own class F.
 */
package com.lorlator.core.index;

import com.lorlator.appl.IndexResult;
import com.lorlator.appl.ResultPopulator;

public interface ParameterizedIndexable<F extends ParameterizedIndexable<F, R>, R extends IndexResult> extends FieldDescriptor<R> {

    public void indexWith(R domain, ResultPopulator<F, R> writer);
}
