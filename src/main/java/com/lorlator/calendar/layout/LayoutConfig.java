package com.lorlator.calendar.layout;

/**
 * The layout of a text of a calendar event (its body or the value of a property).
 */
public class LayoutConfig {
}
