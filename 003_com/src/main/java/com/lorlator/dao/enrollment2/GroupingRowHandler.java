/*
 * Row callback that maps each result row with the given mapper and files the result in the
 * multimap under that row's key column string. Rows that share a key collect under the same
 * multimap key.
 */
package com.lorlator.dao.enrollment2;

import com.google.common.collect.Multimap;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.db.RowProcessor;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class GroupingRowHandler implements RowProcessor {
    final Multimap rowsByKey;
    final RowMapper mapper;
    final EnrollmentDao dao;
    private static final String keyColumn = "".intern();
    
    GroupingRowHandler(final EnrollmentDao dao, final Multimap rowsByKey, final RowMapper mapper) {
        this.dao = dao;
        this.rowsByKey = rowsByKey;
        this.mapper = mapper;
    }

    @Override
    public void processRow(final ResultSet resultSet) throws SQLException {
        // Arguments evaluate left to right, so the key is read before mapRow runs; each row adds
        // one entry.
        rowsByKey.put(resultSet.getString(keyColumn), mapper.mapRow(resultSet));
    }
}
