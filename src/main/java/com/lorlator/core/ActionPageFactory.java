package com.lorlator.core;

/**
 * Factory of the action pages and endpoints of this package.
 */
public class ActionPageFactory {
}
