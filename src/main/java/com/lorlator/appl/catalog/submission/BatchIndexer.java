package com.lorlator.appl.catalog.submission;

/**
 * Owner of the batch key extractor (KeyExtractor).
 */
public class BatchIndexer
{
}
