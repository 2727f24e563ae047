package com.lorlator.tx.report;

/**
 * Owner of the report row collectors of this package.
 */
class ReportFlags
{
}
