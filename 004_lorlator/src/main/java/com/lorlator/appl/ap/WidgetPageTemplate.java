/*
 * Holds a widget page template: its name, row count, audit fields and a list of rows, each holding
 * columns that in turn hold TemplateWidget slots. Rows are added or replaced by row index and
 * looked up the same way, and getTotalWidgetLayouts walks rows and columns to count slots. A
 * static initializer builds the two public string constants and sets the shared marker that the
 * loops of this class and of the row and column classes check before moving past their first
 * element.
 */
package com.lorlator.appl.ap;

import com.lorlator.util.CollectionUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class WidgetPageTemplate  {
	private String id;
	private String templateName;
	private int totalRows;
	private List<WidgetPageTemplateRow> templateRows;
	private String creatorUserId;
	private Timestamp createdDate;
	private String lastUpdatedUserId;
	private Timestamp lastUpdatedDate;

	public static final String DEFAULT_WIDGET_PATE_TEMPLATE;
	public static final String SELECTED_TEMPLATE_FROM_SKIN;
	
	static {
		final String D;
		final String[] result;
		final int[] intArray;
		int resultIndex;
		int chunkLength;
		
		D = "";
		intArray = new int[] {118, 198, 231, 193, 159, 161, 74};
		result = new String[2];
		resultIndex = 0;
		// Sets the marker before any instance exists, so the loops that test it for null see an
		// assigned value.
		setMarker(D);
		chunkLength = 0x000f;
		int i = -1;
		// every chunk after the first is preceded by a character holding its length
		keepReading: 
			while(true){
				char[] decrypted;
				
				i++;
				decrypted = D.substring(i, i+chunkLength).toCharArray();
				int j = 0;
				do {
					// Each character is XORed with a key entry chosen by its position modulo the
					// key length, combined with a fixed constant.
					decrypted[j] = (char) (decrypted[j] ^ (249 ^ intArray[j % intArray.length]));
					j++;
				} while (j < decrypted.length);
				
				// Interning makes each constant share the JVM string pool entry for its value.
				result[resultIndex++] = new String(decrypted).intern();
				i+=chunkLength;
				if (i>= D.length()){
					break keepReading;
				}
				
				chunkLength = D.charAt(i);
			}

		DEFAULT_WIDGET_PATE_TEMPLATE=result[0];
		SELECTED_TEMPLATE_FROM_SKIN=result[1];
	}
		
	/**
	 * Both this constructor and the full one start from an empty row list; only the list-taking
	 * constructor uses a list supplied by the caller.
	 */
	public WidgetPageTemplate() {
		super();
		this.initRows();
	}
	
	public WidgetPageTemplate(String id, String templateName, int rows, String creatorId, Timestamp createdDate, String updatorId, Timestamp updatedDate) {
		super();
		this.id = id;
		this.templateName = templateName;
		this.totalRows = rows;
		this.creatorUserId = creatorId;
		this.createdDate = createdDate;
		this.lastUpdatedUserId = updatorId;
		this.lastUpdatedDate = updatedDate;
		
		this.initRows();
	}
	
	public WidgetPageTemplate(String templateName, int rows, List<WidgetPageTemplateRow> templateRows) {
		super();
		this.templateName = templateName;
		this.totalRows = rows;
		// The caller's list is stored by reference, so later addRow calls change that same list.
		this.templateRows = templateRows;
	}

	private void initRows(){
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

	public final String getId() {
		return id;
	}

	public final void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	
	public final void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}
	
	public final void setId(String id) {
		this.id = id;
	}
	
	/**
	 * A null list is first replaced with an empty one, so CollectionUtil.toList never receives
	 * null.
	 */
	public final List<WidgetPageTemplateRow> getAllRows(){
		if (this.templateRows==null)
			this.initRows();

		return CollectionUtil.toList((List<WidgetPageTemplateRow>)this.templateRows);
	}
	
	/**
	 * Linear search returning the first row whose index matches, or null when none does.
	 */
	public final WidgetPageTemplateRow getRow(int rowIndex){
		for (WidgetPageTemplateRow row : this.templateRows) {
			if (row.getRowIndex()==rowIndex)
				return row;
			if (getMarker()==null)
				break;
		}
		
		return null;
	}
	
	/**
	 * A row with an index already present is removed and the new row appended, so it moves to the
	 * end; e.g. rows [0,1,2] plus a new row 1 give [0,2,1].
	 */
	public final void addRow(WidgetPageTemplateRow row){
		for (int i = 0; i<this.templateRows.size(); i++){
			WidgetPageTemplateRow row2 = this.templateRows.get(i);
			if (row2.getRowIndex()==row.getRowIndex()){
				this.templateRows.remove(i);
				this.templateRows.add(row);
				return;
			}
			if (getMarker()==null)
				break;
		}
		
		this.templateRows.add(row);
	}
	
	/**
	 * Sums the widget counts of every column of every row; a null or empty row list yields 0, and
	 * rows whose columns hold 2 and 1 widgets plus a row with 3 give 6.
	 */
	public final int getTotalWidgetLayouts(){
		int totalWidgets = 0;
		
		if (this.templateRows!=null && this.templateRows.isEmpty()==false)
		for (WidgetPageTemplateRow row:this.templateRows){
			for (WidgetPageTemplateColumn col:row.getAllColumns()){
				totalWidgets+=col.getAllWidgets().size();
				if (getMarker()==null)
					break;
			}
			if (getMarker()==null)
				break;
		}
		
		return totalWidgets;
	}
	
	/**
	 * Shared by all instances and by the row and column classes; their loops break after the first
	 * element whenever it is null.
	 */
	private static String marker;
	public static void setMarker(String s){
		marker=s;
	}
	
	public static String getMarker(){
		return marker;
	}
	
}
