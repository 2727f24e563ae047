/*
 * Pairs header names with rows of string cells; TableSource.getTable returns it and
 * ReportExporter.generate takes it. Both lists are stored as passed, without copying.
 */
package com.lorlator.util.cell;

import java.util.List;

public final class TableData
{
    public final List<String> headers;

    public final List<List<String>> rows;

    public TableData(List<String> headers, List<List<String>> rows)
    {
        this.headers = headers;
        this.rows = rows;
    }
}
