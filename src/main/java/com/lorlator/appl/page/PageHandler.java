package com.lorlator.appl.page;

/**
 * The handler of a page whose widget templates a page binding holds.
 */
public class PageHandler {
}
