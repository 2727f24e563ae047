package com.lorlator.adapters.virtualclassroom.session.info;

/**
 * The context of a virtual classroom session (SessionRecord).
 */
public class ClassContext {
}
