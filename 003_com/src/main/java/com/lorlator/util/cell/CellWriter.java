/*
 * Contract for code applied to a row of cell values together with a list of Boolean flags.
 */
package com.lorlator.util.cell;

import java.util.List;

public interface CellWriter
{
    void apply(List<CellValue> row, List<Boolean> sums);
}
