/*
 * Renders, configures and saves a grid of past-achievement records inside an appraisal form. The
 * constructor or load() fixes the ordered column list and header labels. render() walks the stored
 * entries in list order, using one only when its sortOrder and weight equal the current row and
 * column, and fills every other position with a new empty record; renderReadOnly() prints one
 * table row per entry instead. save() reads the same cells back from request parameters named by
 * paramName(), then updates, deletes or inserts records through AchievementDao and renumbers saved
 * rows so empty ones close up. renderForm() writes the settings parameters that load() reads back,
 * and literal text comes from decode(), which reads the string table built by the static
 * initializer.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.Role;
import com.lorlator.dao.appraisal.AchievementDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.JQuery;
import com.lorlator.util.Ranges;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.SelectField;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class PastAchievementSection extends AppraisalComponent {
	
	/**
	 * Request parameter name for the auto-copy checkbox; autoCopyField() writes it and load()
	 * reads it.
	 */
	static final String ALLOW_COPY_PARAM;
	
	/**
	 * Grid height to start from; render() and save() grow past it only for suppressed first cells
	 * or when there are more first-column entries than rows.
	 */
	private int rowCount;
	
	/**
	 * Cells per grid row; a record's weight is its column index in the row, so weight 0 is the
	 * first cell, the one that carries the objectives text.
	 */
	private int columnCount;
	
	/**
	 * When not NONE, addSortRow() adds a summary row starting at the column this status names.
	 */
	private AppraisalStatus sortType;
	
	/**
	 * Built from the admin flag; cellValue() asks it whether to replace a cell with a label plus
	 * hidden input, and isAdminMode() reads the flag back from it.
	 */
	private ReviewAccessRule commentOptions;
	
	private String filterText;
	
	private String noteText;
	
	/**
	 * Supplies the rating scale and legend; when null, rating columns are hidden and neither
	 * legend nor sort row is drawn.
	 */
	private Appraisal template;

	/**
	 * Ordered column keys shared by header, body and request naming; the constructor always puts
	 * OBJECTIVES first, while load() keeps the order readSelectedColumns returns.
	 */
	private final List<ColumnKey> columns;
	
	/**
	 * Header text per column, passed through getResourceString when rendered; the built-in rating
	 * columns get fixed strings from the table.
	 */
	private final Map<ColumnKey, String> columnLabels;
	
	/**
	 * Stored records, possibly null; every method that reads it checks for null before iterating.
	 */
	private final List<ReviewRecord> entries;
	
	/**
	 * Checked against the user's roles by isReadOnly().
	 */
	private AccessMode mode;
	
	/**
	 * These four flags record whether each text column differs between the new and previous
	 * selections in load(); getColumnVisibility() turns them into per-column visibility.
	 */
	private boolean objectivesChanged;
	
	private boolean targetDateChanged;
	
	private boolean howChanged;
	
	private boolean detailsChanged;

	/**
	 * Filled once by the static initializer; decode() selects an entry by slot.
	 */
	private static final String[] ENCODED_STRINGS;

	/**
	 * Cache parallel to ENCODED_STRINGS; a slot stays null until decode() first runs for it.
	 */
	private static final String[] DECODED_STRINGS;

	// Splits the packed data into encoded entries; each entry is decoded lazily by decode()
	static {
		String[] encoded = new String[56];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first chunk; each later length is read from the character that follows the
		// previous chunk.
		int chunkLength = 29;
		int position = -1;
		// Mask key for the first block; the second block restarts with key 131 and chunk length 5.
		int key = 41;
		boolean secondBlock = false;
		while (true) {
			// Steps past the length character, or from -1 to 0 on the first pass, before the chunk
			// is cut.
			position++;
			String chunk = data.substring(position, position + chunkLength);
			encoded[count++] = unmask(chunk, key);
			// position now points at the next length character; while data remains, its char value
			// becomes the next chunk length.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// Exactly two blocks are read in turn, and the loop ends after the second.
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 5;
			position = -1;
			key = 131;
			secondBlock = true;
		}
		ENCODED_STRINGS = encoded;
		DECODED_STRINGS = new String[56];
		// Has to follow both array assignments, because decode() reads ENCODED_STRINGS and writes
		// DECODED_STRINGS.
		ALLOW_COPY_PARAM = decode(-11603, 3339);
	}

	
	/**
	 * Creates a new section with default settings: six rows of one cell, objectives, target date,
	 * how, details and rating N/A columns, no rating or copy columns, no sort, admin flag on, no
	 * template and no stored entries.
	 */
	public static PastAchievementSection create(String templateId, int sortOrder,
			List<ObjectiveDefinition> objectives) {
		return new PastAchievementSection(null, templateId, "", "", sortOrder, objectives,
				AccessMode.ALL, 6, 1, true, true, true, false, false, false, true,
				false, false, "", "", "", "", "",
				AppraisalStatus.NONE, true, "", "", null, null, "",
				false, false, false, false);
	}
	
	
	/**
	 * Builds the column list from the include flags in a fixed order: objectives, target date,
	 * how, details, rating N/A, the three ratings, then copy. The rating columns take fixed labels
	 * from the table and the others take the given headers. The entries list is kept as passed in.
	 */
	public PastAchievementSection(String sectionDbId, String templateName,
			String label, String description, int sortOrder,
			List<ObjectiveDefinition> defs, AccessMode accessMode,
			int rowCount, int columnCount, boolean includeTargetDate,
			boolean includeHow, boolean includeDetails,
			boolean includeAppraiseeRating, boolean includeAppraiserRating,
			boolean includeAgreedRating, boolean includeRatingNa,
			boolean includeCopy, boolean autoCopy,
			String objectivesHdr, String targetDateHdr, String howHdr, String detailsHdr,
			String copyHdr, AppraisalStatus sortType, boolean admin, String filterText,
			String noteText, Appraisal template,
			List<ReviewRecord> entries, String helpText,
			boolean objectivesChanged, boolean targetDateChanged,
			boolean howChanged, boolean detailsChanged) {
		super(sectionDbId, SectionType.PAST_ACHIEVEMENTS, templateName,
				label, description, sortOrder, defs, helpText);
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		this.columns = new ArrayList<>();
		this.columnLabels = new HashMap<>();
		columns.add(ColumnKey.OBJECTIVES);
		columnLabels.put(ColumnKey.OBJECTIVES, objectivesHdr);
		if (includeTargetDate) {
			columns.add(ColumnKey.PAST_TARGET_DATE);
			columnLabels.put(ColumnKey.PAST_TARGET_DATE, targetDateHdr);
		}
		if (includeHow) {
			columns.add(ColumnKey.HOW);
			columnLabels.put(ColumnKey.HOW, howHdr);
		}
		if (includeDetails) {
			columns.add(ColumnKey.DETAILS);
			columnLabels.put(ColumnKey.DETAILS, detailsHdr);
		}
		if (includeRatingNa) {
			columns.add(ColumnKey.RATING_NA);
			columnLabels.put(ColumnKey.RATING_NA, decode(-11586, 14590));
		}
		if (includeAppraiseeRating) {
			columns.add(ColumnKey.APPRAISEE_RATING);
			columnLabels.put(ColumnKey.APPRAISEE_RATING, decode(-11633, 25835));
		}
		if (includeAppraiserRating) {
			columns.add(ColumnKey.APPRAISER_RATING);
			columnLabels.put(ColumnKey.APPRAISER_RATING, decode(-11644, 32441));
		}
		if (includeAgreedRating) {
			columns.add(ColumnKey.AGREED_RATING);
			columnLabels.put(ColumnKey.AGREED_RATING, decode(-11591, 18622));
		}
		if (includeCopy) {
			columns.add(ColumnKey.ALLOW_COPY);
			columnLabels.put(ColumnKey.ALLOW_COPY, copyHdr);
		}
		
		// Runs after the list is built, because AUTO_COPY is appended only when ALLOW_COPY is
		// already present.
		setAutoCopy(autoCopy);
		this.sortType = sortType;
		this.commentOptions = new ReviewAccessRule(admin);
		this.filterText = filterText;
		this.noteText = noteText;
		this.entries = entries;
		this.mode = accessMode;
		this.template = template;
		this.objectivesChanged = objectivesChanged;
		this.targetDateChanged = targetDateChanged;
		this.howChanged = howChanged;
		this.detailsChanged = detailsChanged;
	}
	
	public List<ReviewRecord> getEntries() {
		return entries;
	}

	/**
	 * Returns the template's legend only when a template is set and at least one listed column is
	 * a rating column; otherwise createContainer receives null.
	 */
	private Element competencyElement(ViewContext context,
			Appraisal template) {
		if (template != null) {
			for (ColumnKey k : columns) {
				if (k.isRating()) {
					return template.renderLegend(context, columns);
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Renders the editable grid. Positions are visited row by row and column by column, and
	 * entryIndex advances only on an exact match, so an entry out of row-then-column order stops
	 * every later entry from being placed. The grid starts at rowCount rows and may grow, and for
	 * non-PDF output client scripts carrying the component id and the final sizes are added.
	 */
	@Override
	public Element render(ViewContext context, String userId,
			AppraisalContext appraisalContext, boolean editable,
			boolean pdf, boolean formReview) {
		boolean notAppraisee = (!Role.APPRAISEE.isIn(appraisalContext.getRoles()));
		boolean canSort = false;
		List<ReviewRecord> filteredList = null;
		// Only editable rendering computes filteredList; otherwise it stays null and canSort
		// false, and the canSort && test in the buildRow call keeps contains() from being called
		// on null.
		if (editable) {
			filteredList = filterEntries(appraisalContext.getObjective(), appraisalContext.getRoles(), template);
			canSort = !filteredList.isEmpty();
		}
		Div div = createContainer(context, competencyElement(context, template));
		// Script output is skipped for PDF; both script blocks place getComponentId() between
		// fixed strings.
		if (!pdf) {
			Script script = new Script().setLanguage(decode(-11590, -645));
			script.addElement(decode(-11648, -1967) + getComponentId() + decode(-11636, -19160));
			div.addElement(script);
		}
		Table table = new Table().setWidth(decode(-11599, 23841));
		
		TR tr = new TR();
		// Sum of all column widths; widthFor(weight) gives each header cell its share.
		int weight = ColumnKey.totalWidth(columns);
		// These skip rules must match buildRow() or header and body cells fall out of line: rating
		// columns drop when there is no template or ratings are hidden, ALLOW_COPY drops when
		// auto-copy is on or the form is not editable, and AUTO_COPY drops when the form is not
		// editable.
		boolean empty = ((template == null) || template.isRatingHidden());
		boolean canEdit = appraisalContext.getForm().isEditable();
		boolean autoCopy = hasAutoCopy();
		for (ColumnKey key : columns) {
			HeaderCell cell = new HeaderCell(context.getResourceString(columnLabels.get(key)));
			if ((key.isRating() && empty) ||
					((key == ColumnKey.ALLOW_COPY) && (autoCopy || !canEdit)) ||
					((key == ColumnKey.AUTO_COPY) && (!canEdit))) {
				continue;
			}
			tr.addElement(cell.setWidth(key.widthFor(weight)));
		}
		table.addElement(tr);
		
		// entryIndex walks entries in step with the grid; maxRow is the grid height and can grow
		// below.
		int entryIndex = 0;
		int maxRow = rowCount;
		int published = 0;
		// points counts first-column entries (weight 0); it drives row growth further down.
		int points = 0;
		Set<Integer> selected = new HashSet<>();
		// Collects sortOrders of rows where rating text, appraisee rating or appraiser rating is
		// non-blank; setDirty below is true only for rows outside this set.
		Set<Integer> unselected = new HashSet<>();
		if (entries != null) {
			for (ReviewRecord e : entries) {
				if (e.weight == 0) {
					points++;
				}
				if (e.isSelected()) {
					selected.add(e.sortOrder);
				}
				if (!allBlank(e.getRatingText(), e.getAppraiseeRating(), e.getAppraiserRating())) {
					unselected.add(e.sortOrder);
				}
			}
		}
		int row = 0;
		while (row < maxRow) {
			boolean point = false;
			int column = 0;
			while (column < columnCount) {
				ReviewRecord entry = null;
				// Guards against a null, empty or used-up list; after the last entry every
				// remaining position gets a new empty record.
				if ((entries != null) && (!entries.isEmpty()) && (entryIndex < entries.size())) {
					entry = entries.get(entryIndex);
				}
				// The next entry is taken only when it sits at exactly this row and column; the
				// entry after it is then tested at the next position.
				if ((entry != null) && (entry.weight == column) && (entry.sortOrder == row)) {
					entryIndex++;
				} else {
					// Empty record at this row and column, so every position renders even without
					// stored data.
					entry = new ReviewRecord("", null, null, row, column, "", null,
							"", "", null, null, null, false, false, false);
				}
				// Both flags depend only on sortOrder, so every record in a grid row shares them.
				entry.setSelected(selected.contains(entry.sortOrder));
				entry.setDirty(!unselected.contains(entry.sortOrder));
				// Each grid position becomes a whole table row with one cell per visible column.
				TR selectedRow = buildRow(entry, context, userId, appraisalContext,
						notAppraisee, pdf, template, (canSort && filteredList.contains(entry)),
						filteredList, row, formReview);
				// The row is kept when the record is published or suppressed, while fewer than
				// rowCount unsuppressed first cells have been counted, or when an earlier position
				// in the same grid row was kept; point makes the rest of that grid row follow.
				if (entry.published || entry.isSuppressed() || (published < rowCount) || point) {
					table.addElement(selectedRow);
					point = true;
				}
				// Counts unsuppressed first cells seen so far; this is the count compared with
				// rowCount above.
				if (!entry.isSuppressed() && (entry.weight == 0)) {
					published++;
				}
				// Grows the grid by one row per first cell that is suppressed while under
				// rowCount, or while points exceeds maxRow. Example: rowCount 3 with 5
				// first-column entries raises maxRow to 4 at row 0 and to 5 at row 1, then 5 > 5
				// fails at row 2, so five rows are drawn.
				if (((ReviewRecord.suppressedOf(entry) && (published < rowCount)) || (points > maxRow))
						&& (entry.weight == 0)) {
					maxRow++;
				}
				column++;
			}
			row++;
		}
		
		// Sends the final maxRow, the configured rowCount and columnCount to client script, each
		// between the same pair of fixed strings, then adds blocks that embed the component id and
		// a localized string.
		if (!pdf) {
			Script script = new Script().setLanguage(decode(-11590, -645));
			script.addElement(decode(-11640, 15603) + getComponentId() + decode(-11601, 9522) + maxRow
					+ decode(-11595, 24952));
			script.addElement(decode(-11634, 23548) + getComponentId() + decode(-11601, 9522) + rowCount
					+ decode(-11595, 24952));
			script.addElement(decode(-11629, -7418) + getComponentId() + decode(-11601, 9522) + columnCount
					+ decode(-11595, 24952));
			script.addElement(decode(-11625, -25698));
			script.addElement(decode(-11632, 31078) + getComponentId() + decode(-11602, -10186));
			script.addElement(decode(-11606, 24714) + getComponentId() + decode(-11605, 22785));
			script.addElement(decode(-11622, -7935) + context.getBundle().getJsString(decode(-11593, 32091))
					+ decode(-11618, 15172));
			script.addElement(decode(-11630, -30019));
			script.addElement(decode(-11596, -13778));
			script.addElement(decode(-11588, 2741));
			script.addElement(decode(-11631, -31675) + getComponentId() + decode(-11638, -21179) + getComponentId()
					+ decode(-11623, -19280) + getComponentId() + decode(-11594, -4919));
			script.addElement(decode(-11597, 16941) + getComponentId() + decode(-11605, 22785));
			script.addElement(decode(-11622, -7935) + context.getBundle().getJsString(decode(-11593, 32091))
					+ decode(-11618, 15172));
			script.addElement(decode(-11617, 14914));
			script.addElement(decode(-11596, -13778));
			script.addElement(decode(-11588, 2741));
			script.addElement(decode(-11641, -15806));
			div.addElement(script);
		}
		
		// Added after the body rows; canSort widens its first cell by one column.
		addSortRow(context, table, appraisalContext, canSort);
		
		div.addElement(new org.apache.ecs.html.P().addElement(table));
		return div;
	}
	
	/**
	 * Adds one summary row only when a sort status is set, a template exists and the status's
	 * column sits at index 1 or later; index 0, or -1 when absent, adds nothing. The first cell
	 * spans the columns before that index, plus one when canSort, and the bold text spans the
	 * rest: with 5 columns and index 2 the spans are 2 (or 3) and 3.
	 */
	private void addSortRow(ViewContext context,
			Table table, AppraisalContext appraisalContext, boolean canSort) {
		if ((sortType != AppraisalStatus.NONE) && (template != null)) {
			int sortFrom = columns.indexOf(sortType.getColumn());
			if (sortFrom >= 1) {
				int reviewType = appraisalContext.getForm().getCycle().getType();
				String sortText = sortType.describe(context.getBundle(), template, reviewType, entries, filterText);
				TR tr = new TR();
				tr.addElement(new TD(decode(-11598, -28931)).setColSpan(sortFrom + (canSort ? 1 : 0)));
				tr.addElement(new TD(new org.apache.ecs.html.B(sortText)).setColSpan(columns.size() - sortFrom));
				table.addElement(tr);
			}
		}
	}
	
	/**
	 * Renders one record as one table row. rowKey joins the component id and the grid row index,
	 * which arrives here as colIndex, and cellValue() appends the record's weight to name each
	 * field. The readOnly argument reaches cellValue() as its filtered parameter, while
	 * cellValue()'s own readOnly comes from isReadOnly().
	 */
	private TR buildRow(ReviewRecord entry, ViewContext context, String userId,
			AppraisalContext appraisalContext, boolean readOnly, boolean pdf,
			Appraisal template, boolean filtered,
			List<ReviewRecord> filteredList, int colIndex, boolean forReviewForm) {
		TR tr = new TR();
		String rowKey = getComponentId() + "" + colIndex;
		boolean empty = ((template == null) || template.isRatingHidden());
		boolean canEdit = appraisalContext.getForm().isEditable();
		boolean autoCopy = hasAutoCopy();
		Map<ColumnKey, Boolean> visible = getColumnVisibility();
		// Same skip rules as the header loop in render(), so cells line up with header cells.
		for (ColumnKey key : columns) {
			if ((key.isRating() && empty) ||
					((key == ColumnKey.ALLOW_COPY) && (autoCopy || !canEdit)) ||
					((key == ColumnKey.AUTO_COPY) && (!canEdit))) {
				continue;
			}
			// The final flag is true only for records in the filtered list whose column
			// getColumnVisibility() marks true.
			tr.addElement(cellValue(context, userId, readOnly, key,
					rowKey, template, appraisalContext.getObjective(), entry,
					isReadOnly(appraisalContext), pdf, false,
					appraisalContext.getRoles(), forReviewForm,
					(filtered && (Boolean.TRUE == visible.get(key)))));
		}
		return tr;
	}
	
	/**
	 * Static cell for renderReadOnly(): no user or row key, read-only and both PDF flags set, so
	 * cells go through renderValue() unless the comment-access branch in cellValue() applies
	 * first.
	 */
	private Element readOnlyCell(ViewContext pageContext, Appraisal appraisal,
			ColumnKey key, ReviewRecord record, boolean filtered,
			ObjectiveDefinition objective, List<Role> roles) {
		return cellValue(pageContext, null, filtered, key, null, appraisal, objective,
				record, true, true, true, roles, false, false);
	}
	
	/**
	 * Chooses a cell's output in a fixed order: objectives column, comment-access label, PDF
	 * value, text and date fields, rating N/A, then the generic field. Field names are rowKey plus
	 * the record's weight, except objectives, which use rowKey alone, the same split readEntry()
	 * uses when reading them back.
	 */
	private Element cellValue(ViewContext context, String userId, boolean filtered,
			ColumnKey key, String rowKey,
			Appraisal template, ObjectiveDefinition objective,
			ReviewRecord entry, boolean readOnly, boolean pdf, boolean forPdf,
			List<Role> roles, boolean forReviewForm, boolean filter) {
		// Reads the template field, not the template argument; every call shown in this class
		// passes that same field.
		boolean editable = key.isEditable(this.template, objective, roles, pdf);
		if (key == ColumnKey.OBJECTIVES) {
			if (forPdf) {
				return key.renderValue(context, template, entry.getRatingFor(key));
			}
			// Objectives text belongs only to a row's first cell; later cells get an empty TD.
			if (entry.weight == 0) {
				return key.renderField(context, userId, rowKey, template, entry.getRatingFor(key),
						(entry.published || readOnly || editable), filter, filtered);
			}
			return new TD();
		}
		String fieldName = rowKey + "" + entry.weight;
		// When commentOptions allows it, the cell shows only a label, and a hidden input named
		// key.name() plus fieldName keeps the current value; paramName() builds the same name for
		// this cell on submit.
		if ((template != null) && commentOptions.canPerform(key, entry, roles,
				objective.supports(template.getScale()))) {
			Input text = HtmlUtil.hiddenInput(key.name() + "" + fieldName,
					StringUtils.defaultString(String.valueOf(entry.getRatingFor(key))));
			return new TD(new org.apache.ecs.html.P().addElement(commentOptions.getLabel(context.getBundle())))
					.addElement(text);
		}
		if (forPdf) {
			return key.renderValue(context, template, entry.getRatingFor(key));
		}
		// Text and date columns get the flag published || readOnly || editable; the generic case
		// below ignores published and forces false on the review form.
		if ((key == ColumnKey.HOW) || (key == ColumnKey.PAST_TARGET_DATE)) {
			return key.renderField(context, userId, fieldName, template,
					entry.getRatingFor(key), (entry.published || readOnly || editable), filter,
					filtered);
		}
		// Rating N/A is offered only on a row's first cell.
		if ((key == ColumnKey.RATING_NA) && (entry.weight > 0)) {
			return new TD();
		}
		return key.renderField(context, userId, fieldName, template, entry.getRatingFor(key),
				((readOnly || editable) && (!forReviewForm)), filter, filtered);
	}

	
	public int getRowCount() {
		return rowCount;
	}

	
	public final int getColumnCount() {
		return columnCount;
	}

	
	public AppraisalStatus getSortType() {
		return sortType;
	}

	
	/**
	 * The admin flag is held inside commentOptions, not in a field of its own.
	 */
	public boolean isAdminMode() {
		return commentOptions.getAdminMode();
	}

	
	public String getFilterText() {
		return filterText;
	}

	
	public String getNoteText() {
		return noteText;
	}

	
	public Appraisal getTemplate() {
		return template;
	}

	
	/**
	 * Keeps AUTO_COPY tied to ALLOW_COPY: it is appended with the copy column's label only when
	 * ALLOW_COPY is present and auto-copy is requested, and removed in every other case.
	 * hasAutoCopy() reads the state straight from the column list.
	 */
	public void setAutoCopy(boolean autoCopy) {
		if (columns.contains(ColumnKey.ALLOW_COPY) && autoCopy) {
			columns.add(ColumnKey.AUTO_COPY);
			columnLabels.put(ColumnKey.AUTO_COPY, columnLabels.get(ColumnKey.ALLOW_COPY));
		} else {
			columns.remove(ColumnKey.AUTO_COPY);
			columnLabels.remove(ColumnKey.AUTO_COPY);
		}
	}

	
	public boolean hasAutoCopy() {
		return columns.contains(ColumnKey.AUTO_COPY);
	}

	
	/**
	 * Returns the live list, so changes by callers reach rendering and saving.
	 */
	public List<ColumnKey> getColumns() {
		return columns;
	}

	
	public Map<ColumnKey, String> getColumnLabels() {
		return columnLabels;
	}
	
	/**
	 * Reads one submitted cell back from the request. Objectives come from a name keyed by row
	 * only and every other column from one keyed by row plus weight: for component id C, row 2 and
	 * weight 1, HOW is read from key.name() + C + "21". The record's first constructor argument is
	 * null; save() takes identity from the matching stored record.
	 */
	private ReviewRecord readEntry(TransactionContext context, String code,
			int sortOrder, int weight, boolean published) {
		String rowId = "" + sortOrder;
		String objectives = context.getStringParameter(paramName(ColumnKey.OBJECTIVES, rowId));
		String cellId = rowId + "" + weight;
		Timestamp targetDate = EKPDate.getTimestamp(paramName(ColumnKey.PAST_TARGET_DATE, cellId),
				context.getRequest(), context.calendarFactory());
		String how = context.getStringParameter(paramName(ColumnKey.HOW, cellId));
		String details = context.getStringParameter(paramName(ColumnKey.DETAILS, cellId));
		// Checkbox-style columns are read as yes/no parameters.
		boolean na = context.getYnParameter(paramName(ColumnKey.RATING_NA, cellId));
		String selfRating = context.getStringParameter(paramName(ColumnKey.APPRAISEE_RATING, cellId));
		String managerRating = context.getStringParameter(paramName(ColumnKey.APPRAISER_RATING, cellId));
		String agreedRating = context.getStringParameter(paramName(ColumnKey.AGREED_RATING, cellId));
		boolean allowCopy = context.getYnParameter(paramName(ColumnKey.ALLOW_COPY, cellId));
		return new ReviewRecord(null, code, getComponentId(), sortOrder, weight, objectives, targetDate,
				how, details, selfRating, managerRating, agreedRating, allowCopy, published, na);
	}
	
	/**
	 * True when every value is blank by StringUtils.isBlank (null, empty or whitespace only); with
	 * no arguments it returns true.
	 */
	private boolean allBlank(String... values) {
		for (String s : values) {
			if (!StringUtils.isBlank(s)) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Rebuilds the settings from the submitted settings form and returns this section. Columns and
	 * labels are cleared and refilled in the order readSelectedColumns gives, each label read from
	 * the key's name plus a fixed suffix. The names read here match those written by
	 * addFieldSet(), rowCountSelect(), buildTemplateSelect() and autoCopyField(), so renaming
	 * either side breaks the other.
	 */
	@Override
	protected AppraisalComponent load(TransactionContext context,
			ComponentContext componentContext, ParticipantChain users) {
		columns.clear();
		columnLabels.clear();
		List<ColumnKey> altColumns = readSelectedColumns(context);
		for (ColumnKey key : altColumns) {
			String headerLabel = context.getStringParameter(key.name() + decode(-11642, -5837));
			columnLabels.put(key, headerLabel);
			columns.add(key);
		}
		// Auto-copy is honoured only when ALLOW_COPY was selected; otherwise it is turned off.
		if (columns.contains(ColumnKey.ALLOW_COPY)) {
			setAutoCopy(context.getYnParameter(ALLOW_COPY_PARAM));
		} else {
			setAutoCopy(false);
		}
		sortType = AppraisalStatus.fromValue(context.getStringParameter(decode(-11626, -17463)));
		commentOptions = new ReviewAccessRule(context.getYnParameter(decode(-11627, 8490)));
		filterText = context.getStringParameter(decode(-11635, 27436));
		noteText = context.getStringParameter(decode(-11620, 5212));
		mode = AccessMode.fromValue(context.getStringParameter(decode(-11587, -6510)));
		rowCount = context.getIntParameter(decode(-11608, 29010));
		columnCount = context.getIntParameter(decode(-11585, -13244));
		// An empty choice is turned into null before the lookup; the blank option in
		// buildTemplateSelect() submits an empty value.
		final String templateCode = StringUtils.defaultIfEmpty(context.getStringParameter(decode(-11639, 31652)), null);
		template = componentContext.getTemplates().get(templateCode);
		// Comparing the new and previous selections sets the four change flags that
		// getColumnVisibility() uses.
		List<ColumnKey> oldColumns = readPreviousColumns(context);
		objectivesChanged = isColumnChanged(altColumns, oldColumns, ColumnKey.OBJECTIVES);
		targetDateChanged = isColumnChanged(altColumns, oldColumns, ColumnKey.PAST_TARGET_DATE);
		howChanged = isColumnChanged(altColumns, oldColumns, ColumnKey.HOW);
		detailsChanged = isColumnChanged(altColumns, oldColumns, ColumnKey.DETAILS);
		return this;
	}

	/**
	 * Writes the submitted grid back through AchievementDao, walking the same rows and columns as
	 * render(). A matched published entry is always updated; a matched unpublished one is updated
	 * while it still has content and deleted when empty; a position with no match is inserted only
	 * when it has content. Saved rows are renumbered so rows that stored nothing close up.
	 */
	@Override
	public void save(TransactionContext context, AppraisalContext appraisalContext,
			boolean calledFromTransaction) {
		AchievementDao dao = new AchievementDao(
				context.getConnection(), context.getIDManager());
		// Index into entries, not into the grid; it advances only when a stored entry is matched.
		int row = 0;
		// sortOrder given to saved records. Example: if grid rows 0 and 2 store data and row 1
		// stores nothing, they are saved as rows 0 and 1.
		int maxRow = 0;
		boolean point = false;
		// Loop bound; it grows by the same rule render() uses for maxRow.
		int newRow = rowCount;
		int points = 0;
		// Counts unsuppressed first cells that have no stored match; saving stops once it exceeds
		// rowCount.
		int maxPoints = 0;
		if (entries != null) {
			for (ReviewRecord e : entries) {
				if (e.weight == 0) {
					points++;
				}
			}
		}
		for (int i = 0; i < newRow; i++) {
			// maxRow moves on only if the previous grid row stored something.
			if (point) {
				maxRow++;
				point = false;
			}
			// Set from the row's first cell and kept for the later cells of the same row, so one
			// flag covers the whole row.
			boolean suppressed = false;
			for (int column = 0; column < columnCount; column++) {
				ReviewRecord existing = null;
				if ((entries != null) && (!entries.isEmpty()) && (row < entries.size())) {
					existing = entries.get(row);
				}
				// Only weight is compared here, not sortOrder.
				if ((existing != null) && (existing.weight == column)) {
					row++;
					// readEntry() reads the grid row i, the name render() used, while the saved
					// record gets maxRow.
					ReviewRecord newEntry = readEntry(context, appraisalContext.getAppraisalCode(), i, column,
							existing.published);
					String appraiseeRating = resolveRating(ReviewRecord.selfScoreOf(newEntry),
							ReviewRecord.selfScoreOf(existing),
							ColumnKey.APPRAISEE_RATING, appraisalContext, template);
					String appraiserRating = resolveRating(ReviewRecord.managerScoreOf(newEntry),
							ReviewRecord.managerScoreOf(existing),
							ColumnKey.APPRAISER_RATING, appraisalContext, template);
					String agreedRating = resolveRating(ReviewRecord.agreedScoreOf(newEntry),
							ReviewRecord.agreedScoreOf(existing),
							ColumnKey.AGREED_RATING, appraisalContext, template);
					if (newEntry.weight == 0) {
						suppressed = newEntry.isSuppressed();
					}
					// Published entries keep code, label, description, weight, rating text,
					// timestamp and appraisee text from the stored entry; appraiser text, archived
					// flag and the resolved ratings come from the submission.
					if (existing.published) {
						ReviewRecord record = new ReviewRecord(existing.code, existing.label, existing.description,
								maxRow, existing.weight, ReviewRecord.ratingOf(existing), existing.timestamp,
								ReviewRecord.appraiseeRatingOf(existing), ReviewRecord.appraiserRatingOf(newEntry),
								appraiseeRating, appraiserRating, agreedRating, newEntry.archived, existing.published,
								suppressed);
						dao.update(record);
						point = true;
					} else if (((newEntry.weight == 0) && (!allBlank(ReviewRecord.ratingOf(newEntry),
							ReviewRecord.appraiserRatingOf(newEntry),
							ReviewRecord.appraiseeRatingOf(newEntry)))) ||
								((newEntry.weight > 0) && (!allBlank(ReviewRecord.appraiserRatingOf(newEntry),
										ReviewRecord.appraiseeRatingOf(newEntry))))) {
						// A missing submitted date keeps the stored one.
						Timestamp ts = (newEntry.timestamp == null) ? existing.timestamp : newEntry.timestamp;
						ReviewRecord record = new ReviewRecord(existing.code, existing.label, existing.description,
							maxRow, newEntry.weight, ReviewRecord.ratingOf(newEntry), ts,
							ReviewRecord.appraiseeRatingOf(newEntry), ReviewRecord.appraiserRatingOf(newEntry),
							appraiseeRating, appraiserRating, agreedRating, newEntry.archived, existing.published,
							suppressed);
						dao.update(record);
						point = true;
					} else {
						// Unpublished entries left without content are removed.
						dao.delete(existing.code);
					}
					// Same growth rule as render(): a suppressed cell, or more first-column
					// entries than rows, adds one more row to walk.
					if (ReviewRecord.suppressedOf(newEntry) || (points > newRow)) {
						newRow++;
					}
				} else {
					ReviewRecord newEntry = readEntry(context, appraisalContext.getAppraisalCode(), i, column, false);
					if (newEntry.weight == 0) {
						suppressed = newEntry.isSuppressed();
						if (!suppressed) {
							maxPoints++;
							// Passing rowCount new unsuppressed first cells ends the save at once,
							// leaving the remaining positions unread.
							if (maxPoints > rowCount) {
								return;
							}
						}
					}
					if (((newEntry.weight == 0) && (!allBlank(ReviewRecord.ratingOf(newEntry),
							ReviewRecord.appraiserRatingOf(newEntry),
							ReviewRecord.appraiseeRatingOf(newEntry)))) ||
								((newEntry.weight > 0) && (!allBlank(ReviewRecord.appraiserRatingOf(newEntry),
										ReviewRecord.appraiseeRatingOf(newEntry))))) {
						String appraiseeRating = resolveRating(ReviewRecord.selfScoreOf(newEntry), null,
								ColumnKey.APPRAISEE_RATING, appraisalContext, template);
						String appraiserRating = resolveRating(ReviewRecord.managerScoreOf(newEntry), null,
								ColumnKey.APPRAISER_RATING, appraisalContext, template);
						String agreedRating = resolveRating(ReviewRecord.agreedScoreOf(newEntry), null,
								ColumnKey.AGREED_RATING, appraisalContext, template);
						// New record with no code, owned by this component and unpublished.
						ReviewRecord record = new ReviewRecord(null, newEntry.label, getComponentId(),
								maxRow, newEntry.weight, ReviewRecord.ratingOf(newEntry), newEntry.timestamp,
								ReviewRecord.appraiseeRatingOf(newEntry), ReviewRecord.appraiserRatingOf(newEntry),
								appraiseeRating, appraiserRating, agreedRating, newEntry.archived, false,
								suppressed);
						dao.insert(record);
						point = true;
					}
				}
			}
		}
	}
	
	/**
	 * Request names are the key name, component id and index joined with no separator; index is
	 * the row for objectives and row plus weight for other cells.
	 */
	private String paramName(ColumnKey key, String index) {
		return key.name() + "" + getComponentId() + "" + index;
	}

	
	/**
	 * Skips the section when objectives exist and the form is not loading, when the user's roles
	 * make it read-only, or when filterEntries() finds nothing.
	 */
	@Override
	public boolean shouldSkip(AppraisalContext appraisalContext, boolean formReview, boolean objectivesExist,
			boolean loadingForm) {
		if ((!loadingForm) && objectivesExist) {
			return true;
		}
		if (isReadOnly(appraisalContext)) {
			return true;
		}
		return filterEntries(appraisalContext.getObjective(), appraisalContext.getRoles(), template).isEmpty();
	}
	
	/**
	 * Returns a new list, empty when entries is null or empty or when appliesTo(objective) is
	 * false. Otherwise it keeps, in order, the entries for which RowFilter.accepts returns false;
	 * render() uses the result to decide canSort and which rows get the filter flag.
	 */
	private List<ReviewRecord> filterEntries(ObjectiveDefinition objective,
			List<Role> roles, Appraisal appraisal) {
		List<ReviewRecord> result = new ArrayList<>();
		if ((entries == null) || entries.isEmpty()) {
			return result;
		}
		if (appliesTo(objective)) {
			RowFilter rowFilter = new RowFilter(columns, getColumnVisibility(),
					appraisal, objective, roles);
			for (ReviewRecord r : entries) {
				if (!rowFilter.accepts(r)) {
					result.add(r);
				}
			}
		}
		return result;
	}

	
	/**
	 * Read-only exactly when the mode does not allow any of the context's roles.
	 */
	@Override
	public boolean isReadOnly(AppraisalContext appraisalContext) {
		return (!mode.allows(appraisalContext.getRoles()));
	}

	
	public AccessMode getMode() {
		return mode;
	}

	
	/**
	 * Static view: one table row per stored entry in list order, with no grid, no empty records
	 * and no row growth. Header and body here skip only rating columns, when there is no template
	 * or ratings are hidden, so copy columns still appear.
	 */
	@Override
	public Element renderReadOnly(ViewContext context, AppraisalContext appraisalContext,
			boolean filtered) {
		Div div = createContainer(context, competencyElement(context, template));
		Table table = new Table().setWidth(decode(-11599, 23841));
		
		TR tr = new TR();
		for (ColumnKey key : columns) {
			if (!key.isRating() || (template != null && !template.isRatingHidden())) {
				tr.addElement(new HeaderCell(context.getResourceString(columnLabels.get(key))));
			}
		}
		table.addElement(tr);
		
		// The message cell spans columns.size(), which also counts any rating columns the header
		// dropped.
		if ((entries == null) || entries.isEmpty()) {
			tr = new TR(new TD(context.getBundle().getString(decode(-11645, 13296))).setColSpan(columns.size()));
			table.addElement(tr);
		} else {
			for (ReviewRecord entry : entries) {
				tr = new TR();
				for (ColumnKey key : columns) {
					if (!key.isRating() || (template != null && !template.isRatingHidden())) {
						tr.addElement(readOnlyCell(context, template, key, entry,
								filtered, appraisalContext.getObjective(), appraisalContext.getRoles()));
					}
				}
				table.addElement(tr);
			}
		}
		
		addSortRow(context, table, appraisalContext, false);
		
		div.addElement(new org.apache.ecs.html.P().addElement(table));
		return div;
	}
	
	/**
	 * Scope selection and access mode, in their own field set.
	 */
	private void addScopeFields(ViewContext context, Div div,
			ParticipantChain users) {
		FieldSet scopeSet = HtmlUtil.fieldSet(context.getBundle().getString(decode(-11619, 26176)));
		scopeSet.addElement(buildScopeField(context, this, users));
		scopeSet.addElement(buildAccessModeField(context, mode, false));
		div.addElement(scopeSet);
	}
	
	/**
	 * Past-achievement settings. The row-count select, column-count field, filter field, template
	 * select and admin checkbox use the same names that load() reads for rowCount, columnCount,
	 * filterText, template and the admin flag.
	 */
	private void addFieldSet(ViewContext context, Div div, Form2 form,
			Map<String, Appraisal> templates, ParticipantChain participantChain) {
		FieldSet pastAchievementsSet = HtmlUtil.fieldSet(context.getBundle().getString(decode(-11600, -25600)));
		pastAchievementsSet.addElement(rowCountSelect(context));
		pastAchievementsSet.addElement(HtmlUtil.textField(decode(-11585, -13244), "" + columnCount,
				2, 2, context.getResourceString(decode(-11592, 27908))).toElement());
		pastAchievementsSet.addElement(AppraisalStatus.selector(context.getLocale(), sortType).build());
		pastAchievementsSet.addElement(HtmlUtil.textField(decode(-11635, 27436), filterText,
				255, 50, context.getResourceString(decode(-11604, 31147))).toElement());
		// Offers the nine selectable columns in constructor order; AUTO_COPY is not among them and
		// comes from autoCopyField().
		pastAchievementsSet.addElement(buildColumnSelector(context,
			new ColumnKey[] {ColumnKey.OBJECTIVES, ColumnKey.PAST_TARGET_DATE, ColumnKey.HOW,
				ColumnKey.DETAILS, ColumnKey.RATING_NA, ColumnKey.APPRAISEE_RATING,
				ColumnKey.APPRAISER_RATING, ColumnKey.AGREED_RATING, ColumnKey.ALLOW_COPY }, columns,
				columnLabels, form.getColumnOptions()));
		pastAchievementsSet.addElement(autoCopyField(context));
		pastAchievementsSet.addElement(new Label().setTagText(
			context.getResourceString(decode(-11647, -262))));
		pastAchievementsSet.addElement(buildTemplateSelect(context, templates));
		pastAchievementsSet.addElement(HtmlUtil.checkbox(decode(-11627, 8490), "",
			commentOptions.getAdminMode(), context.getResourceString(decode(-11637, -12422))).toElement());
		div.addElement(pastAchievementsSet);
	}
	
	/**
	 * First option has an empty value and is selected when no template is set; then one option per
	 * map entry, selected when its key equals the template's code, in the map's iteration order.
	 */
	private Element buildTemplateSelect(ViewContext context, Map<String, Appraisal> templates) {
		Select templateSelect = new Select().setName(decode(-11639, 31652));
		templateSelect.addElement(new Option().setSelected(template == null)
				.setValue("")
				.setTagText(context.getResourceString(decode(-11624, -21961))));
		for (Map.Entry<String, Appraisal> entry : templates.entrySet()) {
			String templateCode = entry.getKey();
			templateSelect.addElement(new Option()
					.setSelected((template != null) && templateCode.equals(template.getCode()))
					.setValue(templateCode)
					.setTagText(entry.getValue().getName()));
		}
		return templateSelect;
	}
	
	/**
	 * Options come from Ranges.of(1, 11) with the current rowCount preselected; if rowCount
	 * matches none, none is selected.
	 */
	private Element rowCountSelect(ViewContext pageContext) {
		List<Option> options = new ArrayList<>();
		for (Integer n : Ranges.of(1, 11)) {
			Option opt = new Option();
			opt.setSelected(n.intValue() == rowCount);
			opt.setValue(String.valueOf(n));
			opt.setTagText(String.valueOf(n));
			options.add(opt);
		}
		return new SelectField(decode(-11608, 29010),
			pageContext.getResourceString(decode(-11628, -6119)), decode(-11608, 29010),
			options, pageContext.getLocale()).build();
	}
	
	/**
	 * Checkbox named ALLOW_COPY_PARAM with value BooleanStrings.format(true), checked when
	 * AUTO_COPY is in the column list; load() reads it as a yes/no parameter.
	 */
	private Element autoCopyField(ViewContext pageContext) {
		Div div = new Div();
		div.addElement(HtmlUtil.checkbox(ALLOW_COPY_PARAM, BooleanStrings.format(true),
			hasAutoCopy(), ColumnKey.AUTO_COPY.localize(pageContext.getLocale())).toElement());
		div.setClass(decode(-11643, -8345));
		return div;
	}
	
	/**
	 * Note text field in its own field set.
	 */
	private void addCompetencyField(ViewContext context, Div div) {
		FieldSet competencySet = HtmlUtil.fieldSet(context.getBundle().getString(decode(-11646, -10485)));
		competencySet.addElement(buildNoteField(context, noteText).toElement());
		div.addElement(competencySet);
	}
	
	
	/**
	 * Settings form in three field sets: scope and access mode, past-achievement settings, then
	 * the note.
	 */
	@Override
	public void renderForm(Div div, ViewContext context, Form2 form,
			Map<String, Appraisal> templates, ParticipantChain users) {
		addScopeFields(context, div, users);
		addFieldSet(context, div, form, templates, users);
		addCompetencyField(context, div);
	}

	
	/**
	 * Returns a one-element list with a fixed name from the table.
	 */
	@Override
	public List<String> getIgnoredFields() {
		return Arrays.asList(decode(-11621, 18731));
	}

	
	/**
	 * Adds one fixed name to changedFields and ignores jq.
	 */
	@Override
	public void collectFields(JQuery jq, Set<String> changedFields) {
		changedFields.add(decode(-11607, 32371));
	}

	
	/**
	 * Starts from the superclass map and overwrites the four text columns: each is true only when
	 * its change flag is set and the column is still listed; other keys keep the superclass
	 * values.
	 */
	@Override
	protected Map<ColumnKey, Boolean> getColumnVisibility() {
		Map<ColumnKey, Boolean> base = super.getColumnVisibility();
		base.put(ColumnKey.OBJECTIVES, objectivesChanged && columns.contains(ColumnKey.OBJECTIVES));
		base.put(ColumnKey.PAST_TARGET_DATE, targetDateChanged && columns.contains(ColumnKey.PAST_TARGET_DATE));
		base.put(ColumnKey.HOW, howChanged && columns.contains(ColumnKey.HOW));
		base.put(ColumnKey.DETAILS, detailsChanged && columns.contains(ColumnKey.DETAILS));
		return base;
	}

	
	public boolean isObjectivesChanged() {
		return objectivesChanged;
	}

	
	public boolean isTargetDateChanged() {
		return targetDateChanged;
	}

	
	public boolean isHowChanged() {
		return howChanged;
	}

	
	public boolean isDetailsChanged() {
		return detailsChanged;
	}

	// Removes the per-position mask from one packed chunk
	private static String unmask(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			int mask;
			// The mask repeats every 7 positions and is combined with the block key; since XOR is
			// its own inverse, the same step applies and removes the mask.
			switch (j % 7) {
				case 0:
					mask = 221;
					break;
				case 1:
					mask = 156;
					break;
				case 2:
					mask = 210;
					break;
				case 3:
					mask = 104;
					break;
				case 4:
					mask = 164;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 191;
					break;
			}
			chars[j] = (char) (chars[j] ^ (key ^ mask));
		}
		// Interned, so equal chunks share one String instance.
		return new String(chars).intern();
	}

	// Decodes the table entry selected by index, caching the result
	private static String decode(int index, int seed) {
		// Maps index to slot by XOR with a constant and keeps the low 16 bits; for example -11603
		// gives slot 52, the slot read for ALLOW_COPY_PARAM.
		int slot = (index ^ 0xffffd299) & 0xffff;
		if (DECODED_STRINGS[slot] == null) {
			char[] chars = ENCODED_STRINGS[slot].toCharArray();
			// base comes from substitute() applied to the low byte of the entry's first char.
			int base = substitute(chars[0] & 0xff);
			// The seed's low byte minus base is the key for even positions and its high byte minus
			// base the key for odd ones, each wrapped into 0 to 255; seed 3339 has low byte 11 and
			// high byte 13.
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int j = 0; j < chars.length; j++) {
				if (j % 2 == 0) {
					chars[j] = (char) (chars[j] ^ evenKey);
					// Each key rotates right by 3 bits within a byte and mixes in the char just
					// produced, so every char depends on all earlier chars of the same parity.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
				} else {
					chars[j] = (char) (chars[j] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
				}
			}
			// Cached, so each slot is decoded at most once per slot fill.
			DECODED_STRINGS[slot] = new String(chars).intern();
		}
		return DECODED_STRINGS[slot];
	}

	// Byte substitution used to derive the starting keys in decode()
	private static int substitute(int value) {
		// Any value outside 0 to 254 falls to the default, so 255 maps to 131; decode() always
		// passes a value masked to 0 to 255.
		switch (value) {
			case 0: return 178;
			case 1: return 18;
			case 2: return 246;
			case 3: return 252;
			case 4: return 243;
			case 5: return 197;
			case 6: return 153;
			case 7: return 27;
			case 8: return 101;
			case 9: return 5;
			case 10: return 82;
			case 11: return 215;
			case 12: return 25;
			case 13: return 52;
			case 14: return 109;
			case 15: return 212;
			case 16: return 88;
			case 17: return 21;
			case 18: return 251;
			case 19: return 209;
			case 20: return 4;
			case 21: return 78;
			case 22: return 222;
			case 23: return 162;
			case 24: return 69;
			case 25: return 244;
			case 26: return 127;
			case 27: return 139;
			case 28: return 224;
			case 29: return 142;
			case 30: return 193;
			case 31: return 247;
			case 32: return 170;
			case 33: return 250;
			case 34: return 77;
			case 35: return 30;
			case 36: return 113;
			case 37: return 1;
			case 38: return 208;
			case 39: return 44;
			case 40: return 188;
			case 41: return 168;
			case 42: return 43;
			case 43: return 51;
			case 44: return 57;
			case 45: return 79;
			case 46: return 19;
			case 47: return 114;
			case 48: return 172;
			case 49: return 120;
			case 50: return 138;
			case 51: return 158;
			case 52: return 175;
			case 53: return 137;
			case 54: return 105;
			case 55: return 173;
			case 56: return 254;
			case 57: return 64;
			case 58: return 229;
			case 59: return 156;
			case 60: return 192;
			case 61: return 189;
			case 62: return 47;
			case 63: return 227;
			case 64: return 145;
			case 65: return 37;
			case 66: return 74;
			case 67: return 12;
			case 68: return 100;
			case 69: return 22;
			case 70: return 83;
			case 71: return 141;
			case 72: return 248;
			case 73: return 233;
			case 74: return 48;
			case 75: return 136;
			case 76: return 96;
			case 77: return 112;
			case 78: return 130;
			case 79: return 53;
			case 80: return 232;
			case 81: return 35;
			case 82: return 183;
			case 83: return 9;
			case 84: return 144;
			case 85: return 24;
			case 86: return 216;
			case 87: return 70;
			case 88: return 39;
			case 89: return 55;
			case 90: return 87;
			case 91: return 128;
			case 92: return 75;
			case 93: return 34;
			case 94: return 195;
			case 95: return 147;
			case 96: return 225;
			case 97: return 174;
			case 98: return 245;
			case 99: return 167;
			case 100: return 201;
			case 101: return 184;
			case 102: return 102;
			case 103: return 115;
			case 104: return 210;
			case 105: return 107;
			case 106: return 132;
			case 107: return 111;
			case 108: return 146;
			case 109: return 143;
			case 110: return 249;
			case 111: return 235;
			case 112: return 56;
			case 113: return 152;
			case 114: return 223;
			case 115: return 15;
			case 116: return 106;
			case 117: return 154;
			case 118: return 171;
			case 119: return 80;
			case 120: return 97;
			case 121: return 179;
			case 122: return 164;
			case 123: return 68;
			case 124: return 182;
			case 125: return 240;
			case 126: return 150;
			case 127: return 159;
			case 128: return 234;
			case 129: return 28;
			case 130: return 134;
			case 131: return 94;
			case 132: return 16;
			case 133: return 72;
			case 134: return 42;
			case 135: return 61;
			case 136: return 180;
			case 137: return 126;
			case 138: return 33;
			case 139: return 200;
			case 140: return 99;
			case 141: return 104;
			case 142: return 14;
			case 143: return 239;
			case 144: return 190;
			case 145: return 20;
			case 146: return 73;
			case 147: return 220;
			case 148: return 163;
			case 149: return 125;
			case 150: return 133;
			case 151: return 185;
			case 152: return 148;
			case 153: return 140;
			case 154: return 92;
			case 155: return 124;
			case 156: return 199;
			case 157: return 236;
			case 158: return 40;
			case 159: return 149;
			case 160: return 177;
			case 161: return 228;
			case 162: return 86;
			case 163: return 6;
			case 164: return 49;
			case 165: return 231;
			case 166: return 59;
			case 167: return 207;
			case 168: return 67;
			case 169: return 98;
			case 170: return 119;
			case 171: return 65;
			case 172: return 161;
			case 173: return 66;
			case 174: return 187;
			case 175: return 169;
			case 176: return 3;
			case 177: return 23;
			case 178: return 165;
			case 179: return 202;
			case 180: return 219;
			case 181: return 41;
			case 182: return 237;
			case 183: return 110;
			case 184: return 76;
			case 185: return 26;
			case 186: return 118;
			case 187: return 7;
			case 188: return 58;
			case 189: return 89;
			case 190: return 71;
			case 191: return 81;
			case 192: return 203;
			case 193: return 17;
			case 194: return 135;
			case 195: return 95;
			case 196: return 230;
			case 197: return 93;
			case 198: return 32;
			case 199: return 54;
			case 200: return 255;
			case 201: return 181;
			case 202: return 29;
			case 203: return 84;
			case 204: return 117;
			case 205: return 91;
			case 206: return 194;
			case 207: return 129;
			case 208: return 46;
			case 209: return 176;
			case 210: return 11;
			case 211: return 217;
			case 212: return 31;
			case 213: return 50;
			case 214: return 2;
			case 215: return 155;
			case 216: return 211;
			case 217: return 191;
			case 218: return 108;
			case 219: return 157;
			case 220: return 218;
			case 221: return 242;
			case 222: return 85;
			case 223: return 204;
			case 224: return 166;
			case 225: return 8;
			case 226: return 122;
			case 227: return 151;
			case 228: return 38;
			case 229: return 226;
			case 230: return 221;
			case 231: return 121;
			case 232: return 45;
			case 233: return 103;
			case 234: return 205;
			case 235: return 196;
			case 236: return 160;
			case 237: return 206;
			case 238: return 62;
			case 239: return 214;
			case 240: return 90;
			case 241: return 116;
			case 242: return 63;
			case 243: return 60;
			case 244: return 36;
			case 245: return 186;
			case 246: return 238;
			case 247: return 123;
			case 248: return 241;
			case 249: return 0;
			case 250: return 10;
			case 251: return 213;
			case 252: return 253;
			case 253: return 198;
			case 254: return 13;
			default: return 131;
		}
	}

}
