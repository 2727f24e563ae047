package com.lorlator.dao.competency;

/**
 * Owner of the quote function (QuoteFunction).
 */
public class AttributeTypeMap {
}
