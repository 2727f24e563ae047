/*
 * Turns one result row into a ContactInfo from its first four string columns, read in the order
 * name, school, email, feedback.
 */
package com.lorlator.dao.question;

import com.lorlator.appl.attributes.ContactInfo;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class RecordRowMapper implements RowMapper<ContactInfo> {
	@Override
	public ContactInfo mapRow(ResultSet rset) throws SQLException {
		String name = rset.getString(1);
		String school = rset.getString(2);
		String email = rset.getString(3);
		String feedback = rset.getString(4);
		return new ContactInfo(name, school, email, feedback);
	}
}
