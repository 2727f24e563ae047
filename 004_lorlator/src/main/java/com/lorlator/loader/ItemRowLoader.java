/*
 * Same row handling as the entry loader, but for summary layouts: the key, a text of
 * "[x,y,height,width]" per item and a zero count are stored, and items gets an empty list rather
 * than the layout's items.
 */
package com.lorlator.loader;

import com.lorlator.appl.ad.layout.summary.SummaryItem;
import com.lorlator.appl.ad.layout.summary.SummaryLayout;
import com.lorlator.dao.appl.layout.store.SummaryLayoutDao;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ItemRowLoader implements RowProcessor {

	final Map summaries;
	final Map items;
	final Map names;
	final Map counts;
	final RowContext context;
	
	ItemRowLoader(RowContext context, Map names, Map summaries, 
			Map items, Map counts) {
		this.context = context;
		this.names = names;
		this.summaries = summaries;
		this.items = items;
		this.counts = counts;
	}
	
	@Override
	public void processRow(ResultSet rs) 
			throws SQLException {
		int row = rs.getInt(1);
		String layout_key = rs.getString(2);
		String[] arr = LoaderSettings.getOptions();
		SummaryLayout summary_layout = (new SummaryLayoutDao(RowContext.getConnection(context)))
				.load(layout_key);
		if (summary_layout != null) {
			List summary = new ArrayList();
			for (SummaryItem item : summary_layout.getItems()) {
				StringBuilder sb = new StringBuilder();

				sb.append("[");
				// Example: x=10, y=20, height=30, width=40 gives "[10,20,30,40]".
				sb.append(item.getX() + "," + item.getY() 
						+ "," + item.getHeight() + "," 
						+ item.getWidth());
				sb.append("]");
				summary.add(sb.toString());
				// A non-null options array keeps only the first item.
				if (arr != null) {
					break;
				}
			}
			names.put(row, summary_layout.getKey());
			summaries.put(row, summary.toString());
			items.put(row, new ArrayList());
			counts.put(row,0);
		}
	}

}
