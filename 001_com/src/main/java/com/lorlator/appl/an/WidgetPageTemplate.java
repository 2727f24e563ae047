/*
 * Holds a widget page template: an id, a name, a stored row count, creator and update audit
 * fields, and a list of rows that hold columns, which in turn hold widgets. Rows are kept by row
 * index: addRow replaces a row with the same index, and getRow looks one up. getTotalWidgetLayouts
 * walks rows, then columns, to count widgets. A static view-holder array is shared by all
 * instances and read by the row and column classes too; when it is non-null, their scan loops stop
 * after the first element. The static initializer fills the two public constants by XOR-decoding
 * chunks of an encoded string.
 */
package com.lorlator.appl.an;

import com.lorlator.util.CollectionUtil;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.ArrayList;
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
	 * Both constants are assigned once, at the end of the static initializer, from its decoded
	 * array.
	 */
	public final static String DEFAULT_WIDGET_PATE_TEMPLATE;
	public final static String SELECTED_TEMPLATE_FROM_SKIN;
	
	/**
	 * Static, so a single value is seen by every template, row and column.
	 */
	private static ViewContext[] viewHolder = null;
	
	/**
	 * Starts with an empty row list and leaves id, name and audit fields null.
	 */
	public WidgetPageTemplate(){
		this.initRows();
	}

	/**
	 * Stores the caller's list reference as given and does not check totalRows against its size.
	 */
	public WidgetPageTemplate(String templateName, int totalRows, List<WidgetPageTemplateRow> templateRows){
		this.templateName = templateName;
		this.totalRows = totalRows;
		this.templateRows = templateRows;
	}
	
	public WidgetPageTemplate(String id, String templateName, int totalRows, String creatorUserId, Timestamp createdDate, String lastUpdatedUserId, Timestamp lastUpdatedDate){
		this.id = id;
		this.templateName = templateName;
		this.totalRows = totalRows;
		this.creatorUserId = creatorUserId;
		this.createdDate = createdDate;
		this.lastUpdatedUserId = lastUpdatedUserId;
		this.lastUpdatedDate = lastUpdatedDate;
		this.initRows();
	}
	
	private final void initRows(){
		this.templateRows = new ArrayList<WidgetPageTemplateRow>();
	}
	
	public final String getTemplateName(){
		return this.templateName;
	}
	
	/**
	 * Returns the stored totalRows value, not the size of the row list.
	 */
	public final int getRows(){
		return this.totalRows;
	}
	
	public final String getCreatorUserId(){
		return this.creatorUserId;
	}
	
	public final Timestamp getCreatedDate(){
		return this.createdDate;
	}
	
	public final String getLastUpdatedUserId(){
		return this.lastUpdatedUserId;
	}
	
	public final Timestamp getLastUpdatedDate(){
		return this.lastUpdatedDate;
	}
	
	public final String getId(){
		return this.id;
	}
	
	public final void setTemplateName(String templateName){
		this.templateName = templateName;
	}
	
	public final void setTotalRows(int totalRows){
		this.totalRows = totalRows;
	}
	
	public final void setId(String id){
		this.id = id;
	}
	
	/**
	 * Creates the list if it is null, then returns whatever CollectionUtil.toList yields for it.
	 */
	public final List<WidgetPageTemplateRow> getAllRows(){
		if(this.templateRows == null)
			this.initRows();
		return CollectionUtil.toList(this.templateRows);
	}
	
	/**
	 * Linear search by row index that returns the first match; it returns null when no row matches
	 * or the list is empty.
	 */
	public final WidgetPageTemplateRow getRow(int rowIndex){
		for (WidgetPageTemplateRow widgetPageTemplateRow : this.templateRows) {
			if(widgetPageTemplateRow.getRowIndex() == rowIndex)
				return widgetPageTemplateRow;
			if(getViewHolder() != null)
				break;
		}
		return null;
	}
	
	/**
	 * A match is removed and the new row appended, so the replacement moves to the end: with
	 * indices [0,1,2], adding a row with index 1 gives [0,2,1]. Without a match the row is simply
	 * appended.
	 */
	public final void addRow(WidgetPageTemplateRow row){
		for (int i = 0; i < this.templateRows.size(); i++) {
			if(this.templateRows.get(i).getRowIndex() == row.getRowIndex()){
				this.templateRows.remove(i);
				this.templateRows.add(row);
				return;
			}
			if(getViewHolder() != null)
				break;
		}
		this.templateRows.add(row);
	}
	
	/**
	 * Returns 0 for a null or empty row list; for example, one row whose two columns hold 2 and 3
	 * widgets gives 5.
	 */
	public final int getTotalWidgetLayouts(){
		int counter = 0;
		if(templateRows != null && !templateRows.isEmpty())
			for (WidgetPageTemplateRow widgetPageTemplateRow: templateRows) {
				for (WidgetPageTemplateColumn widgetPageTemplateColumn : widgetPageTemplateRow.getAllColumns()) {
					counter += widgetPageTemplateColumn.getAllWidgets().size();
					if(getViewHolder() != null)
						break;
				}
				if(getViewHolder() != null)
					break;
			}
		return counter;
	}
	

	
	public static void setViewHolder(ViewContext[] viewHolder) {
		WidgetPageTemplate.viewHolder = viewHolder;
	}

	public static ViewContext[] getViewHolder() {
		return viewHolder;
	}
	

	static{
		// decodes the length-prefixed, XOR-encoded string constants
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// Keeps the shared view holder null, so the scan loops above cover whole lists.
		setViewHolder(null);
		// The first chunk is 15 characters long; each later chunk's length is read from the
		// character just before it.
		int chunkLength = 15;
		int start = -1;
		while (true) {
			// Steps past that length character; on the first pass it moves start from -1 to 0.
			start++;
			char[] chars = encoded.substring(start, start + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 44;
						break;
					case 1:
						key = 165;
						break;
					case 2:
						key = 187;
						break;
					case 3:
						key = 90;
						break;
					case 4:
						key = 206;
						break;
					case 5:
						key = 211;
						break;
					default:
						key = 172;
						break;
				}
				// Each character is XORed with 7 combined with a key picked by its position modulo
				// 7.
				chars[pos] = (char) (chars[pos] ^ (7 ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			// Stops once the next start reaches the end of the encoded string; decoded has room
			// for two results.
			if ((start += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(start);
				continue;
			}
			break;
		}
		
		DEFAULT_WIDGET_PATE_TEMPLATE = decoded[0];
		SELECTED_TEMPLATE_FROM_SKIN = decoded[1];
	}
}
