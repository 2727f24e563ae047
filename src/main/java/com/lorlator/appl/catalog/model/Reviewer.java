package com.lorlator.appl.catalog.model;

/**
 * The reviewer of a catalog entry (an item type of the catalog).
 */
public class Reviewer {
}
