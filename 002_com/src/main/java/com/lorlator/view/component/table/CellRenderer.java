/*
 * Extends RowRenderer with header-cell writing, given a prototype value of the row type.
 */
package com.lorlator.view.component.table;

import java.util.List;

import org.apache.ecs.html.TBody;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;

public interface CellRenderer<T> extends RowRenderer<T> {

    void writeHeaderCells(TBody tbody, TR tr, List<TD> cells, T prototype);
}
