package com.lorlator.adapters.virtualclassroom.model;

/**
 * The way a meeting server is connected to.
 */
public interface ConnectionMode {
}
