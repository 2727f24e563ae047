/*
 * Describes one widget placed in a page template column. The column id, position index and widget
 * type id are set at construction; an id, loaded config, condition evaluator and load result are
 * attached later through setters. compareTo orders widgets by column id, then index, then type id.
 */
package com.lorlator.appl.widgetpage;

import com.lorlator.appl.courselist.CourseRecord;
import com.lorlator.appl.courselist.CourseLoadResult;
import com.lorlator.appl.courselist.StatusHelper;
import com.lorlator.view.condition.ConditionEvaluator;

import org.apache.commons.lang3.builder.CompareToBuilder;

public class TemplateWidget implements Comparable<TemplateWidget>
{
    private String columnId;

    private int widgetIndex;

    private String widgetId;

    private String id;

    private CourseRecord config;

    private ConditionEvaluator configView;

    private CourseLoadResult widget;

    public TemplateWidget()
    {
        super();
    }

    /**
     * id, config, configView and widget stay null until their setters are called.
     */
    public TemplateWidget(String columnId, int widgetIndex, String widgetId)
    {
        this.columnId = columnId;
        this.widgetIndex = widgetIndex;
        this.widgetId = widgetId;
    }

    public final String getColumnId()
    {
        return columnId;
    }

    public final int getWidgetIndex()
    {
        return widgetIndex;
    }

    public final String getWidgetTypeId()
    {
        return widgetId;
    }

    /**
     * Looks the type up from the stored type id string on each call.
     */
    public StatusHelper getWidgetType()
    {
        return StatusHelper.valueOf(getWidgetTypeId());
    }

    public final String getId()
    {
        return id;
    }

    public final void setId(final String id)
    {
        this.id = id;
    }

    @Override
    public final int compareTo(TemplateWidget arg)
    {
        // CompareToBuilder compares field by field and stops at the first difference, ordering
        // null before non-null; in the same column, the widget at index 1 sorts before the one at
        // index 2.
        return new CompareToBuilder().append(this.columnId, arg.columnId).append(this.widgetIndex, arg.widgetIndex).append(this.widgetId, arg.widgetId).toComparison();
    }

    public CourseRecord getConfig()
    {
        return config;
    }

    public void setConfig(CourseRecord config)
    {
        this.config = config;
    }

    public ConditionEvaluator getConfigView()
    {
        return configView;
    }

    public void setConfigView(ConditionEvaluator configView)
    {
        this.configView = configView;
    }

    public CourseLoadResult getWidget()
    {
        return widget;
    }

    public void setWidget(CourseLoadResult widget)
    {
        this.widget = widget;
    }
}
