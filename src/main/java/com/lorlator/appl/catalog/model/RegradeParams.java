package com.lorlator.appl.catalog.model;

/**
 * The schedule of a catalog entry (an item type of the catalog).
 */
public class RegradeParams {
}
