package com.lorlator.appl.catalog.model;

/**
 * The category a catalog entry (an item type of the catalog) is filed under.
 */
public class ReportLimits {
}
