package com.lorlator.appl.coursestatus;

/**
 * A widget placed on a widget page, as its template holds it.
 */
public class Widget {
}
