/*
 * Deprecated contract for running one fixed statement on a caller-supplied connection. It can
 * stream rows to a processor, extract one value, update, map every row into a list, or map a
 * single object.
 */
package com.lorlator.db.params;

import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;

import java.sql.Connection;
import java.util.List;

@Deprecated
public interface JdbcOperations {

	public void execute(Connection con, RowProcessor rowProcessor);

	public <T> T query(Connection con, ResultSetExtractor<T> rse);

	public int update(Connection con);

	public <T> List<T> queryList(Connection con, RowMapper<T> rm);

	public <T> T queryForObject(Connection con, RowMapper<T> rm);

}
