package com.lorlator.api.scope;

/**
 * A field a report exporter offers for its output.
 */
public class Scope {
}
