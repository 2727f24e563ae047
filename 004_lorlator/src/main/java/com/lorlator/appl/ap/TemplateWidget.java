/*
 * Describes one widget slot in a page template: its column id, its index within that column and a
 * widget type id, plus an optional persisted id and the config, config view and widget instance
 * attached to it. Instances order by column id, then widget index, then type id, so sorting a list
 * of them groups slots by column and orders each column by index.
 */
package com.lorlator.appl.ap;

import com.lorlator.appl.courselist.WidgetConfig;
import com.lorlator.appl.courselist.WidgetInstance;
import com.lorlator.appl.courselist.WidgetType;
import com.lorlator.view.widget.WidgetConfigView;

import org.apache.commons.lang3.builder.CompareToBuilder;

public class TemplateWidget implements Comparable<TemplateWidget> {
	private String id;
	private String columnId;
    private int widgetIndex;
    private String widgetId;

    private WidgetConfig config;
    private WidgetConfigView configView;
    
    private WidgetInstance widget;
    
	/**
	 * Column id, index and type id have no setters, so an object built this way keeps them null or
	 * zero.
	 */
	public TemplateWidget(){
		
	}
	
	public TemplateWidget(String columnId, int widgetIndex, String widgetId){
		this.columnId = columnId;		
		this.widgetIndex = widgetIndex;
		this.widgetId = widgetId;
	}
	
	public final String getColumnId() {
		return columnId;
	}
	public final int getWidgetIndex() {
		return widgetIndex;
	}
	
	public final String getWidgetTypeId() {
		return widgetId;
	}
	
	/**
	 * Resolves the stored type id to a WidgetType constant by exact name; Enum.valueOf throws
	 * IllegalArgumentException when no constant matches and NullPointerException when the id is
	 * null.
	 */
	public WidgetType getWidgetType(){
		return WidgetType.valueOf(this.getWidgetTypeId());
	}
	
	public final String getId() {
		return id;
	}
	public final void setId(String id) {
		this.id = id;
	}

	/**
	 * A later field is consulted only when all earlier ones are equal, e.g. ("c1", 5) sorts before
	 * ("c2", 0) whatever the index.
	 */
	@Override
	public final int compareTo(TemplateWidget w){
		return new CompareToBuilder().append(this.columnId, w.columnId).append(this.widgetIndex, w.widgetIndex).append(this.widgetId, w.widgetId).toComparison();
	}

	public WidgetConfig getConfig() {
		return config;
	}

	public void setConfig(WidgetConfig config) {
		this.config = config;
	}

	public WidgetConfigView getConfigView() {
		return configView;
	}

	public void setConfigView(WidgetConfigView configView) {
		this.configView = configView;
	}

	public WidgetInstance getWidget() {
		return widget;
	}

	public void setWidget(WidgetInstance widget) {
		this.widget = widget;
	}
}
