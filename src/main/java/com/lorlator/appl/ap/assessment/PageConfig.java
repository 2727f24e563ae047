package com.lorlator.appl.ap.assessment;

/**
 * A page (section) of an exam as it is laid out for delivery.
 */
public class PageConfig {
}
