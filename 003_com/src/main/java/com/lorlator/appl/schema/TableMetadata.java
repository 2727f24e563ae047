/*
 * Holds a table's name with its column names and primary-key column names, both loaded once
 * through SchemaUtil from the JDBC connection given to the constructor; the has-methods report
 * whether each loaded list is non-null and non-empty.
 */
package com.lorlator.appl.schema;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

public class TableMetadata implements Serializable
{

	private static final long serialVersionUID = -4967574090849305153L;

	private final String tableName;
	
	/**
	 * Both lists are transient, so after deserialization they are null and the has-methods return
	 * false; only the table name survives.
	 */
	transient List<String> primaryKeys = null;
	transient List<String> columns = null;

	public TableMetadata(Connection conn, String tableName)
	{
		this.tableName = tableName;
		columns = SchemaUtil.getColumns(conn, tableName);
		primaryKeys = SchemaUtil.getPrimaryKeys(conn, tableName);
	}

	public List<String> getPrimaryKeys()
	{
		return primaryKeys;
	}

	

	public boolean hasPrimaryKeys()
	{
		if(primaryKeys == null)
		{
			return false;
		}

		if(primaryKeys.isEmpty())
		{
			return false;
		}

		return true;
	}
	
	public boolean hasColumns()
	{
		if(columns == null)
		{
			return false;
		}

		if(columns.isEmpty())
		{
			return false;
		}

		return true;
	}

	public List<String> getColumns()
	{
		return columns;
	}
}
