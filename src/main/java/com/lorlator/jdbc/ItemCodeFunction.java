package com.lorlator.jdbc;

/**
 * Owner of the csv result extractor (CsvResultExtractor).
 */
public class ItemCodeFunction {
}
