package com.lorlator.appl.query;

/**
 * The filter that limits a search to the records an administrator may reach.
 */
public class AccessFilter {
}
