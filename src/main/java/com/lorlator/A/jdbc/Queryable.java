package com.lorlator.A.jdbc;

import com.lorlator.db.params.ResultSetExtractor;
import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;

import java.sql.Connection;
import java.util.List;

/**
 * A statement with its values, ready to run on a connection.
 */
public interface Queryable {

    <T> List<T> queryList(Connection conn, RowMapper<T> mapper);

    /**
     * @return the first row, mapped; null where there is none
     */
    <T> T queryOrNull(Connection conn, RowMapper<T> mapper);

    /**
     * Nothing is returned; what happens with each row is left to the processor.
     */
    void execute(Connection conn, RowProcessor rowProcessor);

    int update(Connection conn);

    <T> T query(Connection conn, ResultSetExtractor<T> extractor);
}
