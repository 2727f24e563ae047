package com.lorlator.appl.permission;

import com.lorlator.A.jdbc.IntValue;
import com.lorlator.objects.ObjectType;

/**
 * The SQL condition that restricts a query to the objects of a type a user may see; empty while
 * the objects are not restricted.
 */
public class PermissionClause {

	private final ObjectType type;

	private String sql;

	public PermissionClause(ObjectType type) {
		this.type = type;
	}

	public ObjectType getType() {
		return type;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	private IntValue parameter;

	/** The value bound to the placeholder of the condition; none while the condition has none. */
	public IntValue getParameter() {
		return parameter;
	}

	/** Whether the clause restricts nothing (it has no condition). */
	public boolean isUnrestricted() {
		return sql == null || sql.trim().isEmpty();
	}
}
