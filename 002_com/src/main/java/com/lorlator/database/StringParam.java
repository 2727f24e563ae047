/*
 * String query parameter: a null value binds as a VARCHAR NULL, anything else with setString.
 * setValue is final and delegates to assign, so subclasses change binding by overriding assign,
 * whose arguments come in reverse order. Equality and hashing use the value only and require the
 * exact same class.
 */
package com.lorlator.database;

import com.lorlator.db.QueryParam;
import com.lorlator.util.Factory;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StringParam extends QueryParam {

	public final static Factory<String, QueryParam> FACTORY = new StringFactory();
	protected final String value;

	public StringParam(String value) {
		this(value, false);
	}

	public StringParam(String value, boolean like) {
		// The like flag goes to QueryParam and takes no part in equals or hashCode here.
		super(like);
		this.value = value;
	}

	@Override
	public final void setValue(PreparedStatement s, int i) throws SQLException {
		assign(i, s);
	}

	/** Binds the value to the placeholder at the given position (1 based). */
	public void assign(int i, PreparedStatement s) throws SQLException {
		if (this.value == null) {
			s.setNull(i, java.sql.Types.VARCHAR);
			return;
		}
		s.setString(i, this.value);
	}

	@Override
	public final String toString() {
		// String concatenation makes a null value print as 'null'.
		return '\'' + this.value + '\'';
	}

	public final String getValue() {
		return this.value;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null value hashes to 31.
		result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StringParam other = (StringParam) obj;
		if (this.value == null) {
			if (other.value != null)
				return false;
		} else if (!this.value.equals(other.value))
			return false;
		return true;
	}

}
