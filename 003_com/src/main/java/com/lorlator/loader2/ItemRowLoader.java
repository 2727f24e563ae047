/*
 * Loads, for each result row, the page layout named by the row's second column and records it
 * under the integer in the first column across five caller-supplied maps. The static block builds
 * SUFFIX once, when the class loads. processRow then places SUFFIX between each column's item
 * number and its bracketed bounds. A row whose layout loads as null leaves every map untouched.
 */
package com.lorlator.loader2;

import com.lorlator.appl.layout.page.ColumnDef;
import com.lorlator.appl.layout.page.PageLayout;
import com.lorlator.dao.appl.rowmapping.ItemDao;
import com.lorlator.db.RowProcessor;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ItemRowLoader implements RowProcessor {
	final Database database;
	final Map counts;
	final Map items;
	final Map summaries;
	final Map names;
	final Map details;
	private static final String SUFFIX;

	// Decodes the text appended after each item number.
	static {
		// Each character is XORed with the key combined with a mask chosen by its index modulo 7,
		// and the resulting buffer becomes the interned constant.
		final char[] chars = "".toCharArray();
		final int length = chars.length;
		int index = 0;
		final char[] buffer = chars;
		final int key = 145;
		boolean decodeNext = length <= 1;
		while (true) {
			if (decodeNext) {
				int position = index;
				while (true) {
					final char current = buffer[position];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 8;
							break;
						case 1:
							mask = 14;
							break;
						case 2:
							mask = 223;
							break;
						case 3:
							mask = 248;
							break;
						case 4:
							mask = 197;
							break;
						case 5:
							mask = 252;
							break;
						default:
							mask = 112;
							break;
					}
					buffer[position] = (char) (current ^ (key ^ mask));
					++index;
					if (key != 0) {
						break;
					}
					position = key;
				}
				decodeNext = false;
				continue;
			}
			if (length <= index) {
				break;
			}
			decodeNext = true;
		}
		SUFFIX = new String(buffer).intern();
	}

	ItemRowLoader(final Database database2, final Map map2, final Map map3, final Map map4, final Map map5, final Map map6) {
		database = database2;
		names = map2;
		items = map3;
		summaries = map4;
		details = map5;
		counts = map6;
	}

	@Override
	public void processRow(final ResultSet resultSet) throws SQLException {
		final int int1 = resultSet.getInt(1);
		final String string = resultSet.getString(2);
		final ViewContext[] contexts = ReportData.getViewContexts();
		// A new ItemDao is built for every row, using the connection taken from the shared
		// database.
		final PageLayout layout = new ItemDao(Database.getConnection(database)).load(string);
		if (layout == null) {
			return;
		}
		final ArrayList<String> list = new ArrayList<String>();
		names.put(int1, layout.getHeader());
		final Iterator<ColumnDef> iterator = layout.getItems().iterator();
		while (iterator.hasNext()) {
			final ColumnDef columnDef = iterator.next();
			// Example: item 5 at x 10, y 20, width 30 and height 40 becomes the item number, then
			// SUFFIX, then [10,20,30,40].
			list.add(columnDef.getItemNumber() + ItemRowLoader.SUFFIX + "[" + columnDef.getX() + "," + columnDef.getY() + "," + columnDef.getWidth() + "," + columnDef.getHeight() + "]");
			if (contexts == null) {
				break;
			}
		}
		items.put(int1, layout.getItems());
		// ArrayList.toString joins the entries inside one outer pair of brackets, separated by a
		// comma and a space, so the whole layout is kept as a single string.
		summaries.put(int1, list.toString());
		details.put(int1, new HashMap());
		// The count starts at zero so that later code can unbox and increment this entry.
		counts.put(int1, 0);
	}
}
