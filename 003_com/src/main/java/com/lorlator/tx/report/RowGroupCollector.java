package com.lorlator.tx.report;

import com.lorlator.appl.layout.page.ItemKey;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Groups the item keys of each result row under the row's group name, and counts a row for a group
 * only when its group name is first seen.
 */
class RowGroupCollector
implements RowProcessor
{
	final Map groupsByName;
	final Map rowCounts;
	final Map groupsById;
	final ReportFlags parent;
	
	RowGroupCollector(
			ReportFlags parent,
			Map groupsByName,
			Map rowCounts,
			Map groupsById)
	{
		this.parent = parent;
		this.groupsByName = groupsByName;
		this.rowCounts = rowCounts;
		this.groupsById = groupsById; 
	}
	
	@Override
	public void processRow(ResultSet rs)
	throws SQLException
	{
		// [x] get item ID
		String itemId = rs.getString(1);
		
		// [x] get voucher number
		int voucherNo = rs.getInt(2);
		
		// [x] get snapshot number
		int snapshotNo = rs.getInt(3);
		
		// [x] get group ID
		int groupId = rs.getInt(4);
		
		// [x] get group name
		String groupName = rs.getString(5);
		
		// [x] initialize key
		ItemKey itemKey = new ItemKey(itemId, voucherNo,snapshotNo);
		
		// [x] test if set of keys for group has been initialized
		if((groupsByName.get(groupName)==null)) {
			
			// [+] if not, create array list to contain item keys
			groupsByName.put(groupName,new ArrayList());
			
			// [+] increment number of rows belonging to group
			int rowCount = (Integer)rowCounts.get(groupId);
			// The count must already hold an entry for this group ID, or the unboxing of a null
			// count throws a NullPointerException.
			rowCounts.remove(Integer.valueOf(groupId));
			rowCounts.put(
					groupId,
					rowCount+1);
		
		}
		
		// [x] add current to existing set
		((List)groupsByName.get(groupName)).add(itemKey);
		
		// [x] associate set with group ID
		groupsById.put(groupId,groupsByName.get(groupName));

	}

}
