/*
 * Loads a GroupInfo for each row's column-2 id through GroupInfoDao. When it is found, the handler
 * records its name, a bracketed text of its items, an empty list and a zero count under the
 * column-1 group id.
 */
package com.lorlator.loader2;

import com.lorlator.appl.advert.grading.groups.GroupInfo;
import com.lorlator.appl.advert.grading.groups.GroupItem;
import com.lorlator.dao.appl.report.reader.GroupInfoDao;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SummaryRowHandler implements RowProcessor {
	final LoaderContext owner;
	final Map names;
	final Map texts;
	final Map lists;
	final Map counts;
	
	SummaryRowHandler(LoaderContext owner, Map names, Map texts, Map lists, Map counts) {
		this.owner = owner;
		this.names = names;
		this.texts = texts;
		this.lists = lists;
		this.counts = counts;
	}
	
	@Override
	public void processRow(ResultSet rs) throws SQLException {
		int groupId = rs.getInt(1);
		// Despite its name, this holds isFull(): every item is listed only when it is true;
		// otherwise just the first.
		boolean isSummaryOnly =  ReportCell.isFull();
		String sgroupId = rs.getString(2);
		
		GroupInfoDao sectionReader = new GroupInfoDao(LoaderContext.connection(owner));
		GroupInfo section = sectionReader.load(sgroupId);
		
		if ( section != null ) {
			List<String> itemText = new ArrayList<String>();
			List<GroupItem> sectionItems = section.getItems();
			for(GroupItem item : sectionItems) {
				StringBuilder output = new StringBuilder();
				// Code A, min 1, weight 2 and score 3 give [A,1,2,3]; the joined text of one such
				// item is [[A,1,2,3]].
				output.append("[")
					  .append(item.getCode() + "," + item.getMinValue() + "," + item.getWeight() + "," + item.getScore())
					  .append("]");
				itemText.add(output.toString());
				if ( isSummaryOnly == false ) {
					break;
				}
			}
			names.put(groupId, section.getName());
			texts.put(groupId, itemText.toString());
			lists.put(groupId, new ArrayList());
			counts.put(groupId, 0);
		}
	}

}
