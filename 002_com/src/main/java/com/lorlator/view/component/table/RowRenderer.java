/*
 * Contract for rendering one value as an HTML table row: decorating the row and writing its cells.
 */
package com.lorlator.view.component.table;

import java.util.List;

import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

public interface RowRenderer<T> {

    void decorateRow(TR tr, T value);
    void writeCells(TBody table, TR digestRow, List<TD> digestRowCells, T value);
}
