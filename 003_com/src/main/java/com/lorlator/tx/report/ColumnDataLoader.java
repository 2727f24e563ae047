package com.lorlator.tx.report;

import com.lorlator.appl.layout.page.approval.ApprovalRecord;
import com.lorlator.appl.layout.page.approval.TextEntry;
import com.lorlator.dao.appl.review.approval.ReviewDao;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads the title, entries and empty row list of each group's approval record, skipping rows whose
 * item has no record.
 */
class ColumnDataLoader
implements RowProcessor 
{
	
	final Map titles;
	final Map descriptions;
	final Map rowLists;
	final Map counts;

	final ReportFlags parent;
	
	ColumnDataLoader(
			ReportFlags parent,
			Map titles, 
			Map descriptions, 
			Map rowLists, 
			Map counts)
	{
		this.parent = parent;
		this.titles = titles;
		this.descriptions = descriptions;
		this.rowLists = rowLists; 
		this.counts = counts;
	}
	
	@Override
	public void processRow(ResultSet rs) 
	throws SQLException
	{
		// [x] get group ID
		int groupId = rs.getInt(1);
		
		// [x] get item ID
		String itemId = rs.getString(2);
		
		// [x] initialize review DAO
		ReviewDao reviewDao =
			new ReviewDao(ReportFlags.getConnection(parent));

		// A null result means only the first text entry of a record is kept, not all of them.
		String[] flags = ReportParameters.getFlags();

		// [x] initialize approval record
		ApprovalRecord record =
			reviewDao.findRecord(itemId);

		// [x] test if record not null
		if(record!=null) {
			
			// [x] initialize list
			List examples = new ArrayList();
	
			// [x] populate list
			for(Iterator j = 
				record.getEntries().iterator();
				j.hasNext();) {
		
				// [x] get text entry
				TextEntry entry =
					(TextEntry)j.next();
		
				// Each entry renders as "[id,label,value,order]", so two entries give a
				// description like "[[1,a,x,2], [3,b,y,4]]".
				examples.add(
					new StringBuilder()
						.append("[")
						.append(
							entry.getId()+","+
							entry.getLabel()+","+
							entry.getValue()+","+
							entry.getOrder())
						.append("]")
						.toString());
	
				// [x] only the first entry is taken when no flags are set
				if(flags==null) {
					break;				
				}				
			}
	
			// [x] pass title, description and list
			titles.put(
				groupId,
				record.getTitle());
	
			descriptions.put(
				groupId,
				examples.toString());
	
			// Puts a fresh empty list and a zero count for the group, replacing any earlier list
			// or count the group had.
			rowLists.put(
				groupId,
				new ArrayList());
	
			counts.put(
				groupId,
				0);
	
			return;
		
		}
	}
}
