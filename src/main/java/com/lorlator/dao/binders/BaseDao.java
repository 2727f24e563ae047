package com.lorlator.dao.binders;

import com.lorlator.core.ContentContext;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.db.SqlBuilder;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.List;

/**
 * The data access of the records of one type of object: its type, the mapper of its rows, the
 * detail records kept beside them, and the assignments its updates are built from.
 */
public abstract class BaseDao<T> {

	/**
	 * Subclasses share this connection; the base never closes it.
	 */
	protected final Connection connection;

	protected BaseDao(Connection connection) {
		this.connection = connection;
	}

	public abstract ObjectType getType();

	protected abstract RowMapper<T> getFactory();

	/** Saves what is kept beside the record's row; the base keeps nothing. */
	public void saveDetail(T entity, ContentContext cx) {
	}

	/** Gives the records what is kept beside their rows; the base keeps nothing. */
	public void loadDetails(List<T> list) {
	}

	/** Deletes what is kept beside the record's row; the base keeps nothing. */
	public void deleteDetails(String id) {
	}

	/** Removes for good what is kept beside the record's row; the base keeps nothing. */
	public void purgeDetails(String id) {
	}

	/** Writes the given values to the record of the id. */
	public abstract void rejectWrite(String id, QueryParam... params);

	/** Saves the texts of the record. */
	public abstract void saveQuestion(T entity);

	/**
	 * The assignment of the field's column in an update of its table: the column set to the value
	 * the question gives the field, as a parameter (every supported database takes the text as it is).
	 */
	protected SqlBuilder columnValue(QuestionColumn column, Question question, DatabaseType type) {
		// The value is bound as a parameter and never enters the SQL text; only the column name is
		// concatenated, and it comes from the enum. An unset field binds "", not NULL.
		return new SqlBuilder("").sql(column.getName() + " = ?", QueryParam.of(question.getValue(column)));
	}
}
