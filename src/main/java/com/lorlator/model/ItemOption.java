package com.lorlator.model;

/**
 * An item option of an item options result (ItemOptionsResult).
 */
public class ItemOption {
}
