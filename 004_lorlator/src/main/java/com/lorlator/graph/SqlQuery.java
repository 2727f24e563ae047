/*
 * Wraps a SQL string and an ordered list of bound parameters, and runs it through QueryRunner as a
 * list, optional row, extractor result, row callback or update count. Each run method takes a
 * reader name that goes to QueryRunner with the SQL and parameters; the deprecated overloads pass
 * the stored name instead, which is null unless a deprecated constructor set it. Queries compose
 * by appending or joining text, with parameter order following placeholder order. executeQuery is
 * the only method that keeps state: it holds its PreparedStatement in the query object until
 * close() or the next executeQuery.
 */
package com.lorlator.graph;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

import com.lorlator.A.jdbc.CompositeParameter;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.Queryable;
import com.lorlator.db.params.ResultSetExtractor;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.dao.Placeholders;
import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;

/**
 * An object from which a PreparedStatement can be created
 */
public final class SqlQuery implements Queryable,AutoCloseable {
	
	private final String name;
	private final String sql;
	private final ImmutableList<SqlParameter> params;
	public static final SqlQuery EMPTY = new SqlQuery("");
	/**
	 * Holds the statement behind the last ResultSet returned by executeQuery, so that result set
	 * stays usable until close() or the next executeQuery.
	 */
	private PreparedStatement statement = null;
	
	public SqlQuery(String sql, ImmutableList<SqlParameter> params) {
		this.name = null;
		this.sql = sql;
		this.params = params;
	}
	
	public SqlQuery(String sql, SqlParameter ... params) {
		// Varargs form; a call with no parameters gives an empty list, which is how the
		// single-argument constructor used by EMPTY and join works.
		this(sql,ImmutableList.copyOf(params));
	}
	
	@Deprecated
	public SqlQuery(String name,String sql, ImmutableList<SqlParameter> params) {
		this.name = name;
		this.sql = sql;
		this.params = params;
	}
	
	@Deprecated
	public SqlQuery(String name,String sql, SqlParameter ... params) {
		this(name,sql,ImmutableList.copyOf(params));
	}
	
	@Override
	public void close() throws SQLException {
		// Clearing to null only after a successful close means a failing close leaves the
		// statement referenced.
		if (this.statement != null && !this.statement.isClosed()) {
			this.statement.close();
		}
		this.statement  = null;
	}

	@Nonnull
	public <T> List<T> queryList(String readerName, Connection conn, RowMapper<T> mapper) {
		return QueryRunner.queryList(readerName,conn, sql, mapper,params);
	}
	
	@Override
	@Deprecated
	public <T> List<T> queryList(Connection conn, RowMapper<T> mapper) {
		return queryList(name, conn, mapper);
	}
	
	public <T> List<T> queryList(String readerName, Connection conn, int maxRows, RowMapper<T> mapper) {
		return QueryRunner.queryList(readerName, conn, sql, maxRows, mapper, params);
	}
	
	@Deprecated
	public <T> List<T> queryList(Connection conn, int maxRows, RowMapper<T> mapper) {
		return queryList(name, conn, maxRows, mapper);
	}

	public <T> Optional<T> queryOptional(String readerName, Connection conn, RowMapper<T> mapper) {
		return QueryRunner.queryOptional(readerName,conn, sql, mapper,params);
	}
	
	@Deprecated
	public <T> Optional<T> queryOptional(Connection conn, RowMapper<T> mapper) {
		return queryOptional(name, conn, mapper);
	}

	public <T> T queryOrNull(String readerName, Connection conn, RowMapper<T> mapper) {
		// Gives null when no row is found, so a mapper result cannot be told apart from an empty
		// result.
		return queryOptional(readerName,conn, mapper).orNull();
	}
	
	@Override
	@Deprecated
	public <T> T queryOrNull(Connection conn, RowMapper<T> mapper) {
		return queryOptional(conn, mapper).orNull();
	}
	
	public SqlQuery append(SqlQuery query) {
		// Joins SQL with no separator, so the caller supplies spacing; parameters follow this
		// query's first, then the appended one's, matching placeholder order. The new query keeps
		// this query's name.
		return new SqlQuery(name, sql + query.sql,ImmutableList.copyOf(Iterables.concat(this.params,query.params)));
	}
	
	public <T> ImmutableList<T> queryAll(String readerName, Connection conn, RowMapper<T> mapper) {
		// Copies the QueryRunner list into an immutable list.
		return ImmutableList.copyOf(queryList(readerName, conn, mapper));
	}
	
	@Deprecated
	public <T> ImmutableList<T> queryAll(Connection conn, RowMapper<T> mapper) {
		return ImmutableList.copyOf(queryList(conn, mapper));
	}
	
	public SqlParameter[] getParams() {
		SqlParameter[] array = {};
		// The empty array only fixes the element type; toArray allocates a new array of the right
		// size.
		return this.params.toArray(array);
	}
	
	public String getSql() {
		return this.sql;
	}

	public void execute(String readerName, Connection conn, RowProcessor rowProcessor) {
		QueryRunner.execute(readerName, conn, this.sql, rowProcessor, this.params);
	}
	
	@Override
	@Deprecated
	public void execute(Connection conn, RowProcessor rowProcessor) {
		execute(this.name, conn, rowProcessor);
	}
	
	public int update(String readerName, Connection conn) {
		return QueryRunner.update(readerName, conn, this.sql, this.params);
	}
	
	@Override
	@Deprecated
	public int update(Connection conn) {
		return update(this.name, conn);
	}

	public <T> LazyQuery<T> lazyQuery(String readerName, RowMapper<T> mapper) {
		return new DefaultLazyQuery(this,readerName, mapper);
	}

	public ResultSet executeQuery(String readerName, Connection conn) throws SQLException {
		QueryRunner.logQuery(conn,readerName, sql, params);
		try {
			// Releases any statement from an earlier call before preparing the new one.
			this.close();
		} catch (SQLException e) {
			// If close fails, the statement is still held, so the exception is rethrown.
			if (this.statement != null) throw e;
		}
		CompositeParameter p = new CompositeParameter(params);
		statement = conn.prepareStatement(sql);
		p.bind(this.statement);
		return this.statement.executeQuery();
	}
	
	public <T> T query(String readerName, Connection conn, ResultSetExtractor<T> extractor) {
		return QueryRunner.query(readerName,conn, sql, extractor,params);
	}
	
	@Deprecated
	@Override
	public <T> T query(Connection conn, ResultSetExtractor<T> extractor) {
		return query(name, conn, extractor);
	}

	/**
	 * Unlike executeQuery, the caller owns the returned statement: it is not stored, and close()
	 * never closes it.
	 */
	public PreparedStatement prepare(Connection conn) throws SQLException {
		QueryRunner.logQuery(conn,name,sql,params);
		CompositeParameter p = new CompositeParameter(params);
		PreparedStatement ps = conn.prepareStatement(sql);
		p.bind(ps);
		return ps;
	}
	
	/**
	 * Wraps each string as a StringParameter and expands the placeholders in sql using the
	 * parameter count. For example, three strings give three parameters, bound in iteration order.
	 */
	public static SqlQuery ofParams(String sql,Iterable<String> params) {
		ImmutableList.Builder<SqlParameter> b = ImmutableList.builder();
		for (String p : params) {
			b.add(new StringParameter(p));
		}
		ImmutableList<SqlParameter> list = b.build();
		sql = Placeholders.expand(sql,list.size());
		return new SqlQuery(sql,list);
	}
	
	private static final String prefix = "".intern();
	/**
	 * Concatenates the fragments with no separator into a query without parameters.
	 */
	public static SqlQuery join(String ... sqls) {
		String sql = String.join("", sqls);
		return new SqlQuery(prefix+sql);
	}
	
	public boolean isBlank() {
		return StringUtils.isBlank(sql);
	}
	
	public static SqlBuilder builder() {
		return new SqlBuilder();
	}
	
	public SqlParameter[] getParameters() {
		return getParams();
	}

	/**
	 * Alias of execute with the same arguments.
	 */
	public void forEachRow(String readerName, Connection conn, RowProcessor rowProcessor) {
		execute(readerName, conn, rowProcessor);
	}

}
