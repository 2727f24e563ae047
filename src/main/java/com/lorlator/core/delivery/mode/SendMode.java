package com.lorlator.core.delivery.mode;

/**
 * How a stream's content is delivered (the stream handler's storage mode; its modes are set by the
 * stream connector, none here).
 */
public enum SendMode {
}
