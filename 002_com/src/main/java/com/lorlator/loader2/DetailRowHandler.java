/*
 * Turns each result row into a loaded item catalog and fills caller-supplied maps keyed by the
 * row's integer group id. Column 2 names the catalog, which is read through ItemCatalogDao on the
 * owner's connection. When the catalog exists, its name, full item list, a one-line text summary,
 * an empty HashMap and a zero counter are stored under that id. Rows whose catalog is missing
 * leave every map untouched.
 */
package com.lorlator.loader2;

import com.lorlator.appl.advert.grading.items.CourseItem;
import com.lorlator.appl.advert.grading.items.ItemCatalog;
import com.lorlator.dao.appl.report.reader.items.ItemCatalogDao;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DetailRowHandler implements RowProcessor {
	final LoaderContext owner;
	final Map names;
	final Map items;
	final Map itemText;
	final Map caches;
	final Map counters;
	
	DetailRowHandler(LoaderContext owner, Map names, Map items, Map itemText, Map caches, Map counters) {
		this.owner = owner;
		this.names = names;
		this.items = items;
		this.itemText = itemText;
		this.caches = caches;
		this.counters = counters;
	}
	
	@Override
	public void processRow(ResultSet rs) throws SQLException {
		int groupId = rs.getInt(1);
		// When ReportCell.isExpanded() is true, the loop below stops after formatting the first
		// item, though the items map still receives the full list.
		boolean isSummaryOnly = ReportCell.isExpanded();
		String catalogId = rs.getString(2);
		
		ItemCatalogDao sectionReader = new ItemCatalogDao(LoaderContext.connection(owner));
		ItemCatalog section = sectionReader.load(catalogId);
		
		if ( section != null ) {
			// This local list shadows the itemText field, so the field is reached as this.itemText
			// below.
			List<String> itemText = new ArrayList<String>();
			names.put(groupId, section.getName());
			List<CourseItem> sectionItems = section.getItems();
			for(CourseItem item : sectionItems) {
				StringBuilder output = new StringBuilder();
				// An item with min 1, max 5, weight 2 and score 3 becomes its code, then marker,
				// then [1,5,2,3].
				output.append(item.getCode() + marker)
					  .append("[")
					  .append(item.getMinValue() + "," + item.getMaxValue() + "," + item.getWeight() + "," + item.getScore())
					  .append("]");
				itemText.add(output.toString());
				if ( isSummaryOnly == true ) {
					break;
				}
			}
			
			items.put(groupId, section.getItems());
			// List.toString joins entries with comma-space inside brackets, so two items give
			// [first, second].
			this.itemText.put(groupId, itemText.toString());
			caches.put(groupId, new HashMap());
			counters.put(groupId, 0);
		}
	}	

	private static final String marker;
	// decodes the marker text in place; arrays of at most one char are decoded before the bounds check
	static {
		char[] chars = "".toCharArray();
		int max = chars.length;
		int idx = 0;
		int seed = 0xF4;
		boolean run = max <= 1;
		while(run || idx < max) {
			int scratch;
			switch (idx%7) {
				case 0:
					scratch = 0x15;
					break;
				case 1:
					scratch = 0x40;
					break;
				case 2:
					scratch = 0xF1;
					break;
				case 3:
					scratch = 0x71;
					break;
				case 4:
					scratch = 0xB6;
					break;
				case 5:
					scratch = 0x2E;
					break;
				default:
					scratch = 0xD8;
					break;
			}
			chars[idx]=(char)(chars[idx] ^ (seed ^ scratch));
			idx++;
			run = false;
		}
		marker = (new String(chars)).intern();
	}
}
