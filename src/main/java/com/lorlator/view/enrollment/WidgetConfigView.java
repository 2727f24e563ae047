package com.lorlator.view.enrollment;

/**
 * The view in which the settings of a widget placed on a widget page are edited.
 */
public class WidgetConfigView {
}
