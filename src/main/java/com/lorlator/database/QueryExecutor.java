package com.lorlator.database;

import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;
import com.lorlator.db.params.JdbcExecutor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.UncategorizedSQLException;

/**
 * Runs SQL on a connection: the parameters are bound in order, rows are mapped or handed to a
 * processor, and a failure is thrown as an unchecked exception that names the query. The name
 * each call gives says what the query is for; it labels the failure.
 */
public final class QueryExecutor
{
	private static final Logger LOG = LoggerFactory.getLogger(QueryExecutor.class);

	private QueryExecutor()
	{
	}

	/**
	 * Binds params to placeholders 1, 2, … in array order.
	 */
	private static PreparedStatement prepare(Connection connection, String sql, QueryParam... params) throws SQLException
	{
		PreparedStatement statement = connection.prepareStatement(sql);
		try
		{
			for (int i = 0; i < params.length; i++)
				params[i].setValue(statement, i + 1);
			return statement;
		}
		catch (SQLException | RuntimeException e)
		{
			// The caller's try-with-resources never receives the statement when binding fails, so
			// it is closed here or it would stay open.
			statement.close();
			throw e;
		}
	}

	/**
	 * Spring's unchecked exception keeps the name and SQL in its message and the SQLException as
	 * its cause.
	 */
	private static UncategorizedSQLException failure(String name, String sql, SQLException e)
	{
		return new UncategorizedSQLException(name, sql, e);
	}

	/** The rows of the query, each mapped. */
	public static <T> List<T> queryList(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		// Resources close in reverse order, result set then statement, also when the mapper
		// throws.
		try (PreparedStatement statement = prepare(connection, sql, params); ResultSet rs = statement.executeQuery())
		{
			List<T> rows = new ArrayList<>();
			while (rs.next())
				rows.add(mapper.mapRow(rs));
			return rows;
		}
		catch (SQLException e)
		{
			throw failure(name, sql, e);
		}
	}

	/**
	 * This and the other list-returning aliases only delegate to queryList; change behaviour
	 * there.
	 */
	public static <T> List<T> queryForList(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return queryList(name, connection, sql, mapper, params);
	}

	public static <T> List<T> queryAll(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return queryList(name, connection, sql, mapper, params);
	}

	public static <T> List<T> selectAll(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return queryList(name, connection, sql, mapper, params);
	}

	public static <T> List<T> selectList(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return queryList(name, connection, sql, mapper, params);
	}

	public static <T> List<T> queryWithParams(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return queryList(name, connection, sql, mapper, params);
	}

	/** The first row of the query, mapped; null if there is none. */
	public static <T> T querySingle(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		try (PreparedStatement statement = prepare(connection, sql, params); ResultSet rs = statement.executeQuery())
		{
			// Only the first row is mapped; any further rows are never read.
			return rs.next() ? mapper.mapRow(rs) : null;
		}
		catch (SQLException e)
		{
			throw failure(name, sql, e);
		}
	}

	/**
	 * This and the aliases down to queryForBoolean only delegate to querySingle; the name does not
	 * change the mapping.
	 */
	public static <T> T queryForObject(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return querySingle(name, connection, sql, mapper, params);
	}

	public static <T> T queryOne(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return querySingle(name, connection, sql, mapper, params);
	}

	public static <T> T selectOne(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return querySingle(name, connection, sql, mapper, params);
	}

	public static <T> T queryValue(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return querySingle(name, connection, sql, mapper, params);
	}

	public static <T> T queryForValue(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return querySingle(name, connection, sql, mapper, params);
	}

	public static <T> T queryForFirst(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return querySingle(name, connection, sql, mapper, params);
	}

	public static <T> T queryForScalar(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return querySingle(name, connection, sql, mapper, params);
	}

	public static <T> T queryInteger(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return querySingle(name, connection, sql, mapper, params);
	}

	public static <T> T queryForString(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return querySingle(name, connection, sql, mapper, params);
	}

	public static <T> T selectString(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return querySingle(name, connection, sql, mapper, params);
	}

	public static <T> T queryBoolean(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return querySingle(name, connection, sql, mapper, params);
	}

	public static <T> T queryForBoolean(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return querySingle(name, connection, sql, mapper, params);
	}

	/** Hands each row of the query to the processor. */
	public static void query(String name, Connection connection, String sql, RowProcessor processor, QueryParam... params)
	{
		try (PreparedStatement statement = prepare(connection, sql, params); ResultSet rs = statement.executeQuery())
		{
			// The processor is called once for each row, with rs on that row.
			while (rs.next())
				processor.processRow(rs);
		}
		catch (SQLException e)
		{
			throw failure(name, sql, e);
		}
	}

	/** The rows of the query, each mapped. */
	public static <T> List<T> query(String name, Connection connection, String sql, RowMapper<T> mapper, QueryParam... params)
	{
		return queryList(name, connection, sql, mapper, params);
	}

	public static void forEachRow(String name, Connection connection, String sql, RowProcessor processor, QueryParam... params)
	{
		query(name, connection, sql, processor, params);
	}

	public static void queryEach(String name, Connection connection, String sql, RowProcessor processor, QueryParam... params)
	{
		query(name, connection, sql, processor, params);
	}

	/**
	 * With a RowProcessor this runs a query; without one, the overload below runs an update.
	 */
	public static void execute(String name, Connection connection, String sql, RowProcessor processor, QueryParam... params)
	{
		query(name, connection, sql, processor, params);
	}

	/** Runs an insert, update or delete; the number of rows it changed. */
	public static int execute(String name, Connection connection, String sql, QueryParam... params)
	{
		try (PreparedStatement statement = prepare(connection, sql, params))
		{
			return statement.executeUpdate();
		}
		catch (SQLException e)
		{
			throw failure(name, sql, e);
		}
	}

	public static int update(String name, Connection connection, String sql, QueryParam... params)
	{
		return execute(name, connection, sql, params);
	}

	public static int executeUpdate(String name, Connection connection, String sql, QueryParam... params)
	{
		return execute(name, connection, sql, params);
	}

	/** Runs the statement once for each set of parameters, in one batch; the rows each run changed. */
	public static int[] executeBatch(String name, Connection connection, String sql, Collection<QueryParam[]> batch)
	{
		// Parameter values stay set between runs, so each array must bind every placeholder; a
		// shorter one reuses earlier values for the rest.
		try (PreparedStatement statement = connection.prepareStatement(sql))
		{
			for (QueryParam[] params : batch)
			{
				for (int i = 0; i < params.length; i++)
					params[i].setValue(statement, i + 1);
				statement.addBatch();
			}
			return statement.executeBatch();
		}
		catch (SQLException e)
		{
			throw failure(name, sql, e);
		}
	}

	/** Runs the statement once for each set of parameters, in one batch; the number of rows changed in all. */
	public static int batchUpdate(String name, Connection connection, String sql, Iterable<QueryParam[]> batch)
	{
		// Copied into a list because executeBatch takes a Collection.
		List<QueryParam[]> runs = new ArrayList<QueryParam[]>();
		for (QueryParam[] params : batch)
			runs.add(params);
		int total = 0;
		for (int count : executeBatch(name, connection, sql, runs))
			total += Math.max(count, 0);
		return total;
	}

	/**
	 * Lets a row loop stop early when the returned marks are given; none are given, so loops read
	 * every row.
	 */
	public static int[] checkpoint()
	{
		// Always null, so callers must take null as giving no marks.
		return null;
	}

	/** What names the connection's database in the trace: its catalog, empty where it has none. */
	public static String trace(Connection connection)
	{
		return JdbcExecutor.logContext(connection);
	}

	/** Traces one batch of parameters of a named statement. */
	public static void log(String trace, String sql, String name, QueryParam[] batch)
	{
		// The guard keeps Arrays.toString from running when debug logging is off.
		if (LOG.isDebugEnabled())
			LOG.debug("{} [{}] batch: {} {}", name, trace, sql, Arrays.toString(batch));
	}

	/** Logs the failure of a named statement. */
	public static void log(String trace, String sql, String name, SQLException e)
	{
		// SLF4J takes the extra last argument as the throwable, so its stack trace is logged after
		// the three placeholders.
		LOG.error("{} [{}] failed: {}", name, trace, sql, e);
	}

	/** The rows of the query, each mapped, its placeholders bound by the values. */
	public static <T> List<T> query(String name, Connection connection, String sql, Bindable values, RowMapper<T> mapper)
	{
		// Here the values bind through Bindable; the statement closes even when binding throws.
		try (PreparedStatement statement = connection.prepareStatement(sql))
		{
			values.bind(statement);
			try (ResultSet rs = statement.executeQuery())
			{
				List<T> rows = new ArrayList<>();
				while (rs.next())
					rows.add(mapper.mapRow(rs));
				return rows;
			}
		}
		catch (SQLException e)
		{
			throw failure(name, sql, e);
		}
	}

	/** What the extractor reads from the rows of the query. */
	public static <T> T query(String name, Connection connection, String sql, com.lorlator.db.params.ResultSetExtractor<T> extractor, QueryParam... params)
	{
		try (PreparedStatement statement = prepare(connection, sql, params); ResultSet rs = statement.executeQuery())
		{
			// The extractor gets the result set before its first row and must advance it itself.
			return extractor.extractData(rs);
		}
		catch (SQLException e)
		{
			throw failure(name, sql, e);
		}
	}
}
