package com.lorlator.appl.repository;

/**
 * Owner of the entry id extractor (EntryIdExtractor).
 */
public class EntryOwner
{
}
