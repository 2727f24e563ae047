/*
 * Contract for building a TableData from request parameters over a JDBC Connection, plus a key for
 * its description.
 */
package com.lorlator.util.cell;

import java.sql.Connection;
import java.util.Map;

public interface TableSource
{
    TableData getTable(Map<String, String[]> params, Connection connection);

    String descriptionKey();
}
