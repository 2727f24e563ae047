package com.lorlator.appl.coursestatus;

/**
 * The settings of a widget placed on a widget page.
 */
public class WidgetConfig {
}
