/*
 * Maps one result row of five string columns to a Pair whose first element is the fifth column and
 * whose second is a ContactInfo built from columns one to four.
 */
package com.lorlator.dao.question;

import com.lorlator.appl.attributes.ContactInfo;
import com.lorlator.db.RowMapper;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;

final class KeyedRecordRowMapper implements RowMapper<Pair<String, ContactInfo>> {
	@Override
	public Pair<String, ContactInfo> mapRow(ResultSet rset) throws SQLException {
		String name = rset.getString(1);
		String school = rset.getString(2);
		String email = rset.getString(3);
		String feedback = rset.getString(4);
		String key = rset.getString(5);
		return new Pair<String, ContactInfo>(key, new ContactInfo(name, school, email, feedback));
	}
}
