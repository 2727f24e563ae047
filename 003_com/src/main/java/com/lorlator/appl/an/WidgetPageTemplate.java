package com.lorlator.appl.an;

import com.lorlator.util.CollectionUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WidgetPageTemplate {

	private String id;
	private String templateName;
	private int totalRows;
	private List<WidgetPageTemplateRow> templateRows;
	private String creatorUserId;
	private Timestamp createdDate;
	private String lastUpdatedUserId;
	private Timestamp lastUpdatedDate;

	/**
	 * Default Widget Page LayOut Template,
	 */
	public final static String DEFAULT_WIDGET_PATE_TEMPLATE;

	/**
	 * The Widget Page LayOut Template which Selected From Skin Setting
	 */
	public final static String SELECTED_TEMPLATE_FROM_SKIN;

	private static String[] stringTable;

	static {
		String[] strings = new String[2];
		int count = 0;

		setStringTable(null);
		// each length-prefixed chunk of the encoded text is XOR-decoded with a rotating key
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u000f';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				int key;
				switch (n % 7) {
				case 0:
					key = 134;
					break;
				case 1:
					key = 197;
					break;
				case 2:
					key = 205;
					break;
				case 3:
					key = 18;
					break;
				case 4:
					key = 221;
					break;
				case 5:
					key = 120;
					break;
				default:
					key = 11;
					break;
				}
				chars[n] = (char) (chars[n] ^ (20 ^ key));
				n++;
			} while (n < chars.length);

			strings[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			break;
		}
		SELECTED_TEMPLATE_FROM_SKIN = strings[1];
		DEFAULT_WIDGET_PATE_TEMPLATE = strings[0];
	}
	
	public WidgetPageTemplate() {
		super();
		this.initRows();
	}
	
	public WidgetPageTemplate(String id, String name, int rows, String creatorUserId,
			Timestamp createdDate, String lastUpdatedUserId, Timestamp lastUpdatedDate) {
		this.id = id;
		this.templateName = name;
		this.totalRows = rows;
		this.creatorUserId = creatorUserId;
		this.createdDate = createdDate;
		this.lastUpdatedUserId = lastUpdatedUserId;
		this.lastUpdatedDate = lastUpdatedDate;
		this.initRows();
	}

	public WidgetPageTemplate(String name, int rows, List<WidgetPageTemplateRow> rowList) {
		this.templateName = name;
		this.totalRows = rows;
		this.templateRows = rowList;
	}

	private final void initRows() {
		this.templateRows = new ArrayList<WidgetPageTemplateRow>();
	}

	public final String getTemplateName() {
		return templateName;
	}

	public final int getRows() {
		return totalRows;
	}

	public final String getCreatorUserId() {
		return creatorUserId;
	}

	public final Timestamp getCreatedDate() {
		return createdDate;
	}

	public final String getLastUpdatedUserId() {
		return lastUpdatedUserId;
	}

	public final Timestamp getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	/**
	 * Get Widget Page Template Id
	 */
	public final String getId() {
		return id;
	}

	public final void setTemplateName(String name) {
		this.templateName = name;
	}

	public final void setTotalRows(int rows) {
		this.totalRows = rows;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final List<WidgetPageTemplateRow> getAllRows() {
		if (this.templateRows == null) {
			this.initRows();
		}
		return CollectionUtil.toList(this.templateRows);
	}

	public final WidgetPageTemplateRow getRow(int index) {

		String[] a = getStringTable();
		Iterator<WidgetPageTemplateRow> n = this.templateRows.iterator();
		String[] c = a;
		while (n.hasNext()) {
			WidgetPageTemplateRow row = n.next();
			if (row.getRowIndex() == index) {
				return row;
			}
			if (c != null)
				return null;
		}

		return null;
	}

	public final void addRow(WidgetPageTemplateRow row) {
		String[] a = getStringTable();
		int nn = 0;
		String[] c = a;
		while (nn < this.templateRows.size()) {
			if (this.templateRows.get(nn).getRowIndex() == row.getRowIndex()) {
				this.templateRows.remove(nn);
				this.templateRows.add(row);
				return;
			}
			nn++;
			if (c != null)
				break;
		}

		this.templateRows.add(row);
	}

	public final int getTotalWidgetLayouts() {
		int ItemNo = 0;

		String[] a = getStringTable();
		if (templateRows != null && !templateRows.isEmpty()) {
			String[] c = a;
			for (WidgetPageTemplateRow row : templateRows) {
				for (WidgetPageTemplateColumn column : row.getAllColumns()) {
					ItemNo = ItemNo + column.getAllWidgets().size();
					if (c != null) {
						break;
					}
				}

				if (c != null) {
					break;
				}
			}
		}
		return ItemNo;
	}

	public static void setStringTable(String[] str) {
		WidgetPageTemplate.stringTable = str;
	}

	public static String[] getStringTable() {
		return WidgetPageTemplate.stringTable;
	}
}
