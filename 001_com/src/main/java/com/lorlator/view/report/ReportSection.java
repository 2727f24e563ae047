/*
 * Renders a titled report section. The heading writes a localized title. The body writes an
 * optional preamble, a bold localized heading with two line breaks, and then a four-column table
 * of the held rows. The title and heading come from the context's resource bundle, looked up by
 * this instance's title key and by a class-wide heading key that the static initializer computes
 * once. Rows added before the body is formatted all appear in the table.
 */
package com.lorlator.view.report;

import com.google.common.collect.Lists;
import com.lorlator.util.JQuery;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.TableColumn;
import com.lorlator.view.component.table.TableRenderer;
import com.lorlator.view.section.ActionColumn;
import com.lorlator.view.section.NameColumn;
import com.lorlator.view.section.Row;
import com.lorlator.view.section.StatusColumn;
import com.lorlator.view.section.ValueColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;

public class ReportSection extends BasePage2 {
	
	/**
	 * The constructor copies the given rows in here, so later changes to the caller's list are not
	 * seen.
	 */
	private final List<Row> entries = Lists.newArrayList();
	private final String titleKey;
	
	public ReportSection(String titleKey, List<Row> entries) {
		this.titleKey = titleKey;
		this.entries.addAll(entries);
	}
	
	public void addEntry(Row r) {
		// Null rows are skipped, so this method never adds a null entry to the table.
		if (r != null) entries.add(r);
	}
	
	/**
	 * Subclasses can override this to write output ahead of the bold heading, using the same
	 * bundle and page buffer.
	 */
	protected void writePreamble(final ResourceBundle bundle, final StringBuilder buffer) {
		// default does nothing
	}
	
	@Override
	protected void decorate(final JQuery query, final ViewContext ctx) {
		super.decorate(query, ctx);
		query.ui();
	}
	
	@Override
	protected final void formatHeading(final ViewContext ctx) {
		ctx.getPageBuffer().append(getTitle(ctx));
	}

	@Override
	protected String getTitle(final ViewContext ctx) {
		final ResourceBundle bundle = ctx.getBundle();
		// ResourceBundle.getString throws MissingResourceException when the key is absent.
		return bundle.getString(titleKey);
	}
	
	@Override
	protected final void formatBody(final ViewContext ctx) {
		final ResourceBundle bundle = ctx.getBundle();
		final StringBuilder buffer = ctx.getPageBuffer();
		// The preamble is written first so that it appears above the heading and the table.
		writePreamble(bundle, buffer);
		
		buffer.append(new B().addElement(bundle.getString(headingKey)));
		buffer.append(new BR()).append(new BR());
		
		// Columns are added in display order: name, value, status, action.
		final List<TableColumn<Row>> cols = new ArrayList<TableColumn<Row>>();
		
		cols.add(nameColumn(bundle));
		cols.add(valueColumn(bundle));
		cols.add(statusColumn(bundle));
		cols.add(actionColumn(bundle));
		
		final TableRenderer<Row> table = new TableRenderer<Row>(entries, cols, bundle);
		
		buffer.append(table.generate());
	}

	private TableColumn<Row> nameColumn(final ResourceBundle bundle) {
		return new NameColumn(this, bundle);
	}

	private TableColumn<Row> valueColumn(final ResourceBundle bundle) {
		return new ValueColumn(this, bundle);
	}
	
	private TableColumn<Row> statusColumn(final ResourceBundle bundle) {
		return new StatusColumn(this, bundle);
	}
	
	private TableColumn<Row> actionColumn(final ResourceBundle bundle) {
		return new ActionColumn(this, bundle);
	}
	
	public static void setSharedArray(String[] sharedArray) {
		ReportSection.sharedArray = sharedArray;
	}
	
	public static String[] getSharedArray() {
		return sharedArray;
	}
	
	private static String[] sharedArray;
	
	private static final String headingKey;
	
	static {
		setSharedArray(null);
		// Decodes the heading key at class load time.
		final char[] chars = "".toCharArray();
		int index = 0;
		do {
			final int key;
			// The seven keys repeat in a cycle, so index 8 uses the same key as index 1.
			switch (index % 7) {
			case 0:
				key = 52;
				break;
			case 1:
				key = 62;
				break;
			case 2:
				key = 46;
				break;
			case 3:
				key = 86;
				break;
			case 4:
				key = 42;
				break;
			case 5:
				key = 198;
				break;
			default:
				key = 191;
				break;
			}
			chars[index] = (char) (chars[index] ^ (170 ^ key));
			index++;
		} while (index < chars.length);
		headingKey = new String(chars).intern();
	}
}
