package com.lorlator.A.jdbc;

/**
 * Owns the statement whose rows a CSV extractor writes out.
 */
interface StatementHolder {
}
