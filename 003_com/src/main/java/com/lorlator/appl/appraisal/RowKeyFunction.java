/*
 * Guava Function that keys an AppraisalRow by its entry's label field, the same value
 * AppraisalRow.getCode returns.
 */
package com.lorlator.appl.appraisal;

import com.google.common.base.Function;

final class RowKeyFunction implements Function<AppraisalRow, String>
{

    @Override
    public String apply(AppraisalRow row)
    {
        return row.getRecord().label;
    }

}
