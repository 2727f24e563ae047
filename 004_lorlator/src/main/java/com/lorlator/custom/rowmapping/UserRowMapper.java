/*
 * Maps one result-set row into a UserRecord by reading columns in sequence with a running index,
 * so each read must stay in the query's column order.
 */
package com.lorlator.custom.rowmapping;

import com.google.common.collect.Maps;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.RowMapper;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class UserRowMapper implements RowMapper<UserRecord> {
	
	final ColumnSchema config;
	
	UserRowMapper(ColumnSchema config) {
		this.config = config;
	}

	@Override
	public UserRecord mapRow(ResultSet rs) throws SQLException {
		final UserRecord user = new UserRecord();
		int col = 1;
		String uid = rs.getString(col++).trim();
		UserRecord.setName(user, new UserName(uid, rs.getString(col++),	rs.getString(col++)));					
		UserRecord.setEmail(user, rs.getString(col++));
		UserRecord.setPhone(user, rs.getString(col++));
		
		ViewContext[] pages = ReportPages.getPages();
		
		UserRecord.setLocation(user, rs.getString(col++));

		user.entries = Maps.newHashMap();
		// Each key uses two columns, text then timestamp. With two keys and no pages, the keys
		// read columns 7 to 10 and the remark comes from column 11. With pages, only columns 7 and
		// 8 are read, so the remark comes from column 9.
		for (String key : config.keys) 
		{
			String entry = rs.getString(col++);
			Timestamp tstamp = rs.getTimestamp(col++);
			user.entries.put(key, new Pair<String, Timestamp>(entry, tstamp));
			// only the first key is read when pages are present
			if (pages != null) 
			{
				break;
			}
		}
		
		user.remark = rs.getString(col++).trim();
		return user;
							
	}									

}
