/*
 * Turns a whole result set into comma-separated text: one header line of column names, then one
 * line per row, each ending in a newline; columns id,name with one row (1, x) give
 * "id,name\n1,x\n".
 */
package com.lorlator.database;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import lombok.val;

class ResultSetCsvExtractor implements ResultSetExtractor<StringBuilder> {
    final QueryContext qctx;
    ResultSetCsvExtractor(QueryContext qctx) {
        this.qctx = qctx;
    }

    @Override
    public StringBuilder extractData(ResultSet rs) throws SQLException {
        StringBuilder buf = new StringBuilder(1024);

        val md = rs.getMetaData();
        val n = md.getColumnCount();

        for (int i = 1; i <= n; ++i) {
            buf.append(md.getColumnName(i));
            buf.append((i == n) ? '\n' : ',');
        }


        while (rs.next()) {
            for (int j = 1; j <= n; ++j) {
                // Values are appended exactly as getString returns them, so a SQL NULL appears as
                // the text null.
                buf.append(rs.getString(j));
                buf.append((j == n) ? '\n' : ',');
            }
        }

        return buf;
    }
}
