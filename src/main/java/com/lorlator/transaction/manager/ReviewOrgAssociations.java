package com.lorlator.transaction.manager;

/**
 * Review of organization associations; owner of the organization name extractor.
 */
class ReviewOrgAssociations {
}
