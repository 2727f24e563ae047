/*
 * Maps each Organization3 to a row of five parameters: the batch id, a running index, the bean id,
 * a reason code and the suffix.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.QueryParam;

final class IndexedRowFunction implements Function<Organization3, QueryParam[]> {

    IndexedRowFunction(Organization3 previous, String batchId, String suffix) {
        super();
        this.previous = previous;
        this.batchId = batchId;
        this.suffix = suffix;
        rowIndex = 0;
    }

    final Organization3 previous;

    final String batchId;

    final String suffix;

    /**
     * Counts calls on this instance, so rows get 0, 1, 2 in call order; iterating a lazy transform
     * a second time keeps counting from where it stopped.
     */
    private int rowIndex = 0;

    @Override
    public final QueryParam[] apply(final Organization3 bean) {

        final ParamBuilder paramBuilder = new ParamBuilder();

        // previous is fixed at construction, so when it is null every row gets reason "1".
        final boolean sameAsPrevious = null != previous && previous.getId().equals(bean.getId());
        final String reason = sameAsPrevious ? "2" : "1";

        paramBuilder.addString(batchId);
        paramBuilder.addInt(rowIndex++);
        paramBuilder.addStrings(bean.getId(), reason, suffix);

        return paramBuilder.toArray();
    }
}
