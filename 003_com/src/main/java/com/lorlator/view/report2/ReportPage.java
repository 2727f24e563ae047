/*
 * Renders a report page into the view context's page buffer: a heading from the resource bundle,
 * an optional preamble, a bold intro line, two line breaks and a four-column table of rows. Rows
 * come from the constructor's list plus any added later through addRow. On each call, formatBody
 * builds fresh column objects and passes them, the rows and the bundle to TableRenderer. A static
 * flag shared by all instances is set to true at class load and read through isEnabled and
 * isDisabled.
 */
package com.lorlator.view.report2;

import com.google.common.collect.Lists;
import com.lorlator.util.JQuery;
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

import org.apache.ecs.html.BR;

public class ReportPage extends com.lorlator.view.BasePage {
	/**
	 * The page's own row list: the constructor copies the caller's list into it, so later changes
	 * to that list are not seen here.
	 */
	private final List<Row> rows = Lists.newArrayList();
	/**
	 * Key that getTitle looks up in the bundle; a missing key makes ResourceBundle.getString throw
	 * MissingResourceException.
	 */
	private final String titleKey;
	/**
	 * Class-wide flag shared by every instance; the static block below sets it to true when the
	 * class loads.
	 */
	private static boolean enabled;
	static {
		setEnabled(true);
	}
	/**
	 * Bundle key for the bold line that formatBody prints before the table; assigned once in the
	 * next static block.
	 */
	private static final String introKey;
	static {
		char[] charArray = "".toCharArray();
		int length = charArray.length;
		int index = 0;

		// Decodes the key: each character is XOR-ed with 109 and a key cycling over seven values; always runs at least once.
		do {
			int key;
			switch (index % 7) {
			case 0:
				key = 193;
				break;
			case 1:
				key = 26;
				break;
			case 2:
				key = 188;
				break;
			case 3:
				key = 56;
				break;
			case 4:
				key = 38;
				break;
			case 5:
				key = 10;
				break;
			default:
				key = 114;
				break;
			}
			charArray[index] = (char) (charArray[index] ^ (109 ^ key));
			index++;
		} while (index < length);

		introKey = (new String(charArray)).intern();
	}
	public ReportPage(String titleKey, List<Row> content) {
		this.titleKey = titleKey;
		rows.addAll(content);
	}

	/**
	 * Null rows are dropped, so this method never adds a null element to the table's rows.
	 */
	public void addRow(Row row) {
		if (row != null) {
			rows.add(row);
		}
	}

	/**
	 * Empty hook that formatBody calls before the intro line; a subclass may append its own markup
	 * to page here.
	 */
	protected void formatPreamble(ResourceBundle bundle, StringBuilder page) {
	}

	@Override
	protected void addScripts(JQuery document, com.lorlator.view.ViewContext context) {
		super.addScripts(document, context);
		document.ui();
	}

	@Override
	protected final void formatHeading(com.lorlator.view.ViewContext page) {
		page.getPageBuffer().append(this.getTitle(page));
	}

	@Override
	protected String getTitle(com.lorlator.view.ViewContext pageContext) {
		return pageContext.getBundle().getString(this.titleKey);
	}

	@Override
	protected final void formatBody(com.lorlator.view.ViewContext pageContext) {
		ResourceBundle bundle = pageContext.getBundle();
		StringBuilder page = pageContext.getPageBuffer();
		// Order matters because every part is appended to the same buffer: preamble, bold intro,
		// two breaks, then the table.
		this.formatPreamble(bundle, page);
		page.append(new org.apache.ecs.html.B().addElement(bundle.getString(introKey)));
		page.append(new BR()).append(new BR());
		// The order of these additions sets the table's left-to-right column order.
		List<TableColumn<Row>> columns = new ArrayList<TableColumn<Row>>();
		columns.add(this.firstColumn(bundle));
		columns.add(this.secondColumn(bundle));
		columns.add(this.thirdColumn(bundle));
		columns.add(this.fourthColumn(bundle));
		TableRenderer<Row> table = new TableRenderer<Row>(this.rows, columns, bundle);
		page.append(table.generate());
	}

	private TableColumn<Row> firstColumn(ResourceBundle bundle) {
		return new NameColumn(this, bundle);
	}

	private TableColumn<Row> secondColumn(ResourceBundle bundle) {
		return new ValueColumn(this, bundle);
	}

	private TableColumn<Row> thirdColumn(ResourceBundle bundle) {
		return new StatusColumn(this, bundle);
	}

	private TableColumn<Row> fourthColumn(ResourceBundle bundle) {
		return new ActionColumn(this, bundle);
	}

	public static void setEnabled(boolean enabled) {
		ReportPage.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		// Returns the negation of isEnabled.
		if (!isEnabled()) {
			return true;
		} else {
			return false;
		}
	}
}
