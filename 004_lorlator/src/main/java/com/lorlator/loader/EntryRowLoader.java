/*
 * Handles one result-set row per call: column 1 gives an integer row id and column 2 a page-layout
 * key, which is loaded through a DAO on the context's connection. When the layout loads, the five
 * caller-supplied maps are filled under that row id with the layout key, the item list, the
 * summary text, an empty details map and a count of 0. Rows whose layout does not load leave every
 * map untouched.
 */
package com.lorlator.loader;

import com.lorlator.appl.ad.layout.page.ItemPlacement;
import com.lorlator.appl.ad.layout.PageLayout;
import com.lorlator.dao.appl.layout.store.page.PageLayoutDao;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EntryRowLoader implements RowProcessor {

	final Map summaries;
	final Map names;
	final Map items;
	final Map counts;
	final Map details;
	final RowContext context;

	EntryRowLoader(RowContext context, Map names, Map items,
			      Map summaries, Map details, Map counts) {
		this.context = context;
		this.names = names;
		this.items = items;
		this.summaries = summaries;
		this.details = details;
		this.counts = counts;
	}

	@Override
	public void processRow(ResultSet rs) throws SQLException {
		int row = rs.getInt(1);
		String[] arr = LoaderSettings.getOptions();
		String layout_key = rs.getString(2);

		PageLayout layout = (new PageLayoutDao(RowContext
				.getConnection(context))).load(layout_key);
		if (layout != null) {
			List summary = new ArrayList();
			names.put(row, layout.getKey());
			for (ItemPlacement item : layout.getItems()) {
				StringBuilder sb = new StringBuilder();

				sb.append(item.getName() + EntryRowLoader.nameSuffix).append(
						"[");
				sb
						.append((item.getMargin() + "," + item.getFooter()
								+ "," + item.getHeight() + "," + item
								.getWidth()));
				sb.append("]");
				summary.add(sb.toString());
				// Any options array from LoaderSettings limits the summary to the first item,
				// while the items map still receives the full list.
				if (arr != null) {
					break;
				}
			}
			items.put(row, layout.getItems());
			// List.toString joins entries as "[e1, e2]", so each bracketed item part sits inside
			// an outer pair of brackets.
			summaries.put(row, summary.toString());
			details.put(row, new HashMap());
			counts.put(row, 0);
		}
	}

	/**
	 * Placed directly after each item name, before its bracketed numbers.
	 */
	private static final String nameSuffix;
	// decodes the text appended after each item name; the first character
	// is decoded before the length is checked
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ 8 ^ "\u00b3\u00fd\u0020\u0045\u0025\u00ae\u00a0".charAt(i % 7));
			++i;
		} while (i < chars.length);
		nameSuffix = new String(chars).intern();
	}

}
