/*
 * Holds one widget's placement in a page template (its column id, its position index and its type
 * id) together with an optional id, config, config view and widget object, which are set after
 * construction through setters. Only the three placement values are fixed by the constructor and
 * have no setters, and they alone decide ordering.
 */
package com.lorlator.appl.an;

import com.lorlator.appl.coursestatus.CourseUtils;
import com.lorlator.appl.coursestatus.Widget;
import com.lorlator.appl.coursestatus.WidgetConfig;
import com.lorlator.view.enrollment.WidgetConfigView;

import org.apache.commons.lang3.builder.CompareToBuilder;

public class TemplateWidget implements Comparable<TemplateWidget> {

	private String columnId;
	private int widgetIndex;
	private String widgetId;
	private String id;
	private WidgetConfig config;
	private WidgetConfigView configView;
	private Widget widget;
	
	public TemplateWidget() {
		super();
	}
	
	public TemplateWidget(String columnId, int widgetIndex, String widgetId) {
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

	/**
	 * Get Widget's type ID
	 */
	public final String getWidgetTypeId() {
		return widgetId;
	}

	public CourseUtils getWidgetType() {
		// Resolves the type from the stored type id on every call; nothing is cached.
		return CourseUtils.valueOf(getWidgetTypeId());
	}
	
	/**
	 * Get Id
	 */
	public final String getId() {
		return id;
	}

	/**
	 * Set Id
	 */
	public final void setId(String id) {
		this.id = id;
	}

	@Override
	public final int compareTo(TemplateWidget w) {
		return new CompareToBuilder().append(this.columnId, w.columnId)
				.append(this.widgetIndex, w.widgetIndex)
				.append(this.widgetId, w.widgetId)
				.toComparison();
	}


	/**
	 * Get Widget Config
	 */
	public WidgetConfig getConfig() {
		return config;
	}


	/**
	 * Set Widget WidgetConfig
	 */
	public void setConfig(WidgetConfig config) {
		this.config = config;
	}



	/**
	 * Get Widget Config view
	 */
	public WidgetConfigView getConfigView() {
		return configView;
	}


	/**
	 * Set Widget Config view
	 */
	public void setConfigView(WidgetConfigView configView) {
		this.configView = configView;
	}

	/**
	 * Get Widget
	 */
	public Widget getWidget() {
		return widget;
	}


	/**
	 * Set Widget
	 */
	public void setWidget(Widget widget) {
		this.widget = widget;
	}

}
