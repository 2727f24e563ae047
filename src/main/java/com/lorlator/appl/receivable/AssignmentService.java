package com.lorlator.appl.receivable;

/**
 * Owner of the receivable helpers (PairFirstFunction, KeywordFilter).
 */
public class AssignmentService
{
}
