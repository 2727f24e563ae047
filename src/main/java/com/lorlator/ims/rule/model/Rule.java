package com.lorlator.ims.rule.model;

/**
 * A rule attached to a catalog entry (transaction.catalog.CatalogEntry keeps it as it is).
 */
public class Rule {
}
