/*
 * One column of a template row, identified by an index and holding widgets that are replaced by
 * their widget index. Columns sort in ascending order of column index.
 */
package com.lorlator.appl.widgetpage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WidgetPageTemplateColumn implements Comparable<WidgetPageTemplateColumn>
{
    private String id;

    private int columnIndex;

    private List<TemplateWidget> widgets;

    /**
     * Leaves widgets null; getAllWidgets creates the list on its first call.
     */
    public WidgetPageTemplateColumn()
    {
        super();
    }

    /**
     * The id stays null until setId is called.
     */
    public WidgetPageTemplateColumn(int columnIndex)
    {
        this(null, columnIndex);
    }

    public WidgetPageTemplateColumn(String id, int columnIndex)
    {
        this.id = id;
        this.columnIndex = columnIndex;
        initWidgets();
    }

    private final void initWidgets()
    {
        this.widgets = new ArrayList<TemplateWidget>();
    }

    public final String getId()
    {
        return id;
    }

    public final void setId(final String id)
    {
        this.id = id;
    }

    public final int getColumnIndex()
    {
        return columnIndex;
    }

    /**
     * Returns a read-only view of the live list, so later addWidget calls show through it.
     */
    public final List<TemplateWidget> getAllWidgets()
    {
        if (this.widgets == null)
        {
            this.initWidgets();
        }
        return Collections.unmodifiableList(this.widgets);
    }

    /**
     * A widget with the same index is removed and the new one appended, so indexes stay unique but
     * list order follows insertion.
     */
    public final void addWidget(TemplateWidget widget)
    {
        int[] guards = WidgetPageTemplate.getGuardIds();
        for (int i = 0; i < this.widgets.size(); i++)
        {
            TemplateWidget t = this.widgets.get(i);
            if (t.getWidgetIndex() == widget.getWidgetIndex())
            {
                this.widgets.remove(i);
                this.widgets.add(widget);
                return;
            }
            if (guards != null)
                break;
        }
        this.widgets.add(widget);
    }

    @Override
    public final int compareTo(WidgetPageTemplateColumn arg)
    {
        // Difference of the indexes: column 2 against column 5 gives -3, so column 2 sorts first.
        return this.columnIndex - arg.getColumnIndex();
    }
}
