/*
 * One row of a page template: a row index, a TemplateColumnType and a list of columns kept unique
 * by column index. getColumn finds a column by index, addColumn replaces an existing column with
 * the same index, and rows sort in ascending order of row index.
 */
package com.lorlator.appl.widgetpage;

import com.lorlator.appl.an.TemplateColumnType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WidgetPageTemplateRow implements Comparable<WidgetPageTemplateRow>
{
    private String id;

    private int rowIndex;

    private TemplateColumnType columnType;

    private List<WidgetPageTemplateColumn> columns;

    /**
     * Leaves columns null; getAllColumns creates the list on its first call.
     */
    public WidgetPageTemplateRow()
    {
        super();
    }

    public WidgetPageTemplateRow(String id, int rowIndex, TemplateColumnType columnType)
    {
        this.id = id;
        this.rowIndex = rowIndex;
        this.columnType = columnType;
        this.initColumns();
    }

    /**
     * Same as the full constructor with a null id.
     */
    public WidgetPageTemplateRow(int rowIndex, TemplateColumnType columnType)
    {
        this(null, rowIndex, columnType);
    }

    private final void initColumns()
    {
        this.columns = new ArrayList<WidgetPageTemplateColumn>();
    }

    public final String getId()
    {
        return id;
    }

    public final void setId(final String id)
    {
        this.id = id;
    }

    public final int getRowIndex()
    {
        return rowIndex;
    }

    public final TemplateColumnType getColumnType()
    {
        return columnType;
    }

    /**
     * Read-only view over the live column list, so columns added afterwards appear in it.
     */
    public final List<WidgetPageTemplateColumn> getAllColumns()
    {
        if (this.columns == null)
        {
            this.initColumns();
        }
        return Collections.unmodifiableList(this.columns);
    }

    /**
     * Returns the first column whose index matches, or null when none does.
     */
    public final WidgetPageTemplateColumn getColumn(int index)
    {
        int[] guards = WidgetPageTemplate.getGuardIds();
        for (Iterator<WidgetPageTemplateColumn> iterator = this.columns.iterator(); iterator.hasNext();)
        {
            WidgetPageTemplateColumn t = iterator.next();
            if (t.getColumnIndex() == index)
            {
                return t;
            }
            if (guards != null)
                break;
        }
        return null;
    }

    /**
     * A column with the same index is removed and the new one appended: columns 0, 1 plus a new
     * column 0 become 1, new 0.
     */
    public final void addColumn(WidgetPageTemplateColumn column)
    {
        int[] guards = WidgetPageTemplate.getGuardIds();
        for (int i = 0; i < this.columns.size(); i++)
        {
            WidgetPageTemplateColumn t = this.columns.get(i);
            if (t.getColumnIndex() == column.getColumnIndex())
            {
                this.columns.remove(i);
                this.columns.add(column);
                return;
            }
            if (guards != null)
                break;
        }
        this.columns.add(column);
    }

    @Override
    public final int compareTo(WidgetPageTemplateRow arg)
    {
        // Difference of the row indexes, negative when this row comes first: row 1 against row 3
        // gives -2.
        return this.rowIndex - arg.getRowIndex();
    }
}
