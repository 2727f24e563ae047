package com.lorlator.db.params;

import com.lorlator.data.QueryLog;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/** Row processor that collects rows */
@SuppressWarnings("unchecked")
final class ListRowCollector implements ResultSetHandler {
    /** Where to collect rows */
    final List rows;
    /** Row mapper to use to map each row */
    final RowMapper mapper;
    /** Tracking of the start time */
    final long startNanos;
    /** Query being processed */
    final String sql;
    /** Construct a row collector
     * @param rows where to collect the mapped rows
     * @param mapper mapper to apply to each row
     * @param startNanos when the query started
     * @param sql query being processed
     */
    ListRowCollector(List rows, RowMapper mapper, long startNanos, String sql) {
        this.rows = rows;
        this.mapper = mapper;
        this.startNanos = startNanos;
        this.sql = sql;
    }
    /** Collect all rows */
    @Override
    public Object extractData(ResultSet resultSet) throws SQLException {
        boolean singleRow = JdbcExecutor.stopAfterFirst();
        InternedResultSet rs = new InternedResultSet(resultSet);
        while (rs.next()) {
            rows.add(mapper.mapRow(rs));
            if (singleRow) break;
        }
        QueryLog.logTiming(startNanos, sql, logLabel, rows.size());
        return null;
    }
    /** Reset the row collection */
    @Override
    public void reset() {
        rows.clear();
    }
    private final static String logLabel = decodeLabel("".toCharArray());
    /** Decode the encoded label characters in place */
    private static String decodeLabel(char[] chars) {
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 186;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 217;
                    break;
                case 4:
                    key = 201;
                    break;
                case 5:
                    key = 130;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (2 ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
