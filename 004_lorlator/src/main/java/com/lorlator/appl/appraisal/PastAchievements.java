package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.dao.appraisal.AchievementDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanText;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.Ranges;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.HtmlCell;
import com.lorlator.view.form.SelectField;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

public class PastAchievements extends AbstractForm {
    static final String ALLOW_COPY_PARAM;
    private int rowCount;
    private int columnCount;
    private RemarkType summaryType;
    private ColumnEditor ratingEditor;
    private String remarks;
    private String generalComments;
    private FieldValue ratingScheme;
    private final List<RatingField> columns;
    private final Map<RatingField, String> columnLabels;
    private final List<AppraisalRecord2> entries;
    private AccessLevel accessRule;
    private boolean objectivesChanged;
    private boolean targetDateChanged;
    private boolean howChanged;
    private boolean detailsChanged;
    private static final String[] stringTable;
    private static final String[] stringCache;

    // Unpacks the string table from its packed chunks.
    static {
        String[] decoded = new String[56];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '"';
        int offset = -1;
        outer:
        while (true) {
            int key = 174;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int position = 0;
                do {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 135;
                            break;
                        case 1:
                            mask = 83;
                            break;
                        case 2:
                            mask = 188;
                            break;
                        case 3:
                            mask = 125;
                            break;
                        case 4:
                            mask = 163;
                            break;
                        case 5:
                            mask = 242;
                            break;
                        default:
                            mask = 17;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                    position++;
                } while (position < chars.length);
                decoded[count++] = new String(chars).intern();
                offset += chunkLength;
                if (stage == 0) {
                    if (offset >= packedLength) {
                        break outer;
                    }
                    chunkLength = packed.charAt(offset);
                } else {
                    if (offset < packedLength) {
                        chunkLength = packed.charAt(offset);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u000e';
                    offset = -1;
                }
                key = 204;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        stringTable = decoded;
        stringCache = new String[56];
        ALLOW_COPY_PARAM = decode(-11251, 12747);
    }

    public static PastAchievements create(String key, int position, List<Participant> participants) {
        return new PastAchievements(null, key, "", "", position, participants,
                AccessLevel.ALL, 6, 1, true, true, true, false, false, false, true, false, false,
                "", "", "", "", "", RemarkType.NONE, true, "", "", null, null, "",
                false, false, false, false);
    }

    public PastAchievements(String key, String title, String subtitle, String note, int position,
                            List<Participant> participants, AccessLevel accessRule, int rowCount,
                            int columnCount, boolean showTargetDate, boolean showHow, boolean showDetails,
                            boolean showAppraiseeRating, boolean showAppraiserRating, boolean showAgreedRating,
                            boolean showRatingNa, boolean showAllowCopy, boolean autoCopy, String objectivesText,
                            String targetDateText, String howText, String detailsText, String allowCopyText,
                            RemarkType summaryType, boolean columnEditable, String remarks,
                            String generalComments, FieldValue ratingScheme, List<AppraisalRecord2> entries,
                            String footer, boolean objectivesChanged, boolean targetDateChanged,
                            boolean howChanged, boolean detailsChanged) {
        super(key, SectionType.PAST_ACHIEVEMENTS, title, subtitle, note, position, participants, footer);
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.columns = new ArrayList<>();
        this.columnLabels = new HashMap<>();
        this.columns.add(RatingField.OBJECTIVES);
        this.columnLabels.put(RatingField.OBJECTIVES, objectivesText);
        if (showTargetDate) {
            this.columns.add(RatingField.PAST_TARGET_DATE);
            this.columnLabels.put(RatingField.PAST_TARGET_DATE, targetDateText);
        }

        if (showHow) {
            this.columns.add(RatingField.HOW);
            this.columnLabels.put(RatingField.HOW, howText);
        }

        if (showDetails) {
            this.columns.add(RatingField.DETAILS);
            this.columnLabels.put(RatingField.DETAILS, detailsText);
        }

        if (showRatingNa) {
            this.columns.add(RatingField.RATING_NA);
            this.columnLabels.put(RatingField.RATING_NA, decode(-11264, -22101));
        }

        if (showAppraiseeRating) {
            this.columns.add(RatingField.APPRAISEE_RATING);
            this.columnLabels.put(RatingField.APPRAISEE_RATING, decode(-11256, 11884));
        }

        if (showAppraiserRating) {
            this.columns.add(RatingField.APPRAISER_RATING);
            this.columnLabels.put(RatingField.APPRAISER_RATING, decode(-11223, -5786));
        }

        if (showAgreedRating) {
            this.columns.add(RatingField.AGREED_RATING);
            this.columnLabels.put(RatingField.AGREED_RATING, decode(-11208, 13526));
        }

        if (showAllowCopy) {
            this.columns.add(RatingField.ALLOW_COPY);
            this.columnLabels.put(RatingField.ALLOW_COPY, allowCopyText);
        }

        this.updateAutoCopy(autoCopy);
        this.summaryType = summaryType;
        this.ratingEditor = new ColumnEditor(columnEditable);
        this.remarks = remarks;
        this.generalComments = generalComments;
        this.entries = entries;
        this.accessRule = accessRule;
        this.ratingScheme = ratingScheme;
        this.objectivesChanged = objectivesChanged;
        this.targetDateChanged = targetDateChanged;
        this.howChanged = howChanged;
        this.detailsChanged = detailsChanged;
    }

    public List<AppraisalRecord2> getEntries() {
        return this.entries;
    }

    private Element buildRatingHeader(ViewContext pageContext, FieldValue ratingScheme) {
        boolean singlePass = AbstractForm.singlePass();
        if (ratingScheme != null) {
            Iterator<RatingField> columnIterator = this.columns.iterator();
            do {
                if (!columnIterator.hasNext()) {
                    return null;
                }
                if (columnIterator.next().isRating()) {
                    return ratingScheme.buildHeader(pageContext, this.columns);
                }
            } while (!singlePass);
        }
        return null;
    }

    @Override
    public Element buildView(ViewContext pageContext, String sectionName, AppraisalContext appraisalContext,
                             boolean errorMode, boolean hidden, boolean editable) {
        boolean singlePass = AbstractForm.singlePass();
        boolean isAppraisee = !AppraisalRole.APPRAISEE.isIn(appraisalContext.getRoles());
        boolean anyVisible = false;
        List<AppraisalRecord2> visibleEntries = null;
        if (errorMode) {
            visibleEntries = this.filterEntries(appraisalContext.getAppraisee(), appraisalContext.getRoles(),
                    this.ratingScheme);
            anyVisible = !visibleEntries.isEmpty();
        }

        Div section = this.createSection(pageContext, this.buildRatingHeader(pageContext, this.ratingScheme));

        Script script;
        if (!hidden) {
            script = (new Script()).setLanguage(decode(-11247, 27460));
            script.addElement(decode(-11261, 6429) + this.getFormId() + decode(-11254, 27371));
            section.addElement(script);
        }

        Table resultsTable = new Table();
        resultsTable.setWidth(decode(-11219, -18368));
        TR headerRow = new TR();
        int totalWeight = RatingField.totalWidth(this.columns);
        boolean hideRating = this.ratingScheme == null || this.ratingScheme.isHidden();
        boolean isSection = appraisalContext.getTemplate().isCopyAllowed();
        boolean hasAutoCopy = this.hasAutoCopy();
        for (RatingField column : this.columns) {
            HtmlCell cell = new HtmlCell(pageContext.getResourceString(this.columnLabels.get(column)));
            if (column.isRating() && hideRating && !singlePass
                    || column == RatingField.ALLOW_COPY && (hasAutoCopy || !isSection && !singlePass)
                    || column == RatingField.AUTO_COPY && !isSection && !singlePass) {
                continue;
            }

            headerRow.addElement(cell.setWidth(column.widthFor(totalWeight)));
            if (singlePass) {
                break;
            }
        }

        resultsTable.addElement(headerRow);
        int entryIndex = 0;
        int maxRows = this.rowCount;
        int filledFirstColumnRows = 0;
        int firstColumnRecordRows = 0;
        Set<Integer> appraiserEntryKeys = new HashSet<>();
        Set<Integer> appraiseeEntryKeys = new HashSet<>();
        if (this.entries != null) {
            Iterator<AppraisalRecord2> entryIterator = this.entries.iterator();
            do {
                if (!entryIterator.hasNext()) {
                    break;
                }

                AppraisalRecord2 entry = entryIterator.next();
                if (entry.column == 0) {
                    ++firstColumnRecordRows;
                }

                if (entry.isMarked()) {
                    appraiserEntryKeys.add(entry.row);
                }

                if (!this.allBlank(entry.getObjectiveText(), entry.getHowText(), entry.getDetailsText())) {
                    appraiseeEntryKeys.add(entry.row);
                }
            } while (!singlePass);
        }

        for (int row = 0; row < maxRows; ++row) {
            boolean hasEntry = false;

            for (int columnIndex = 0; columnIndex < this.columnCount; ++columnIndex) {
                AppraisalRecord2 entry = null;
                if (this.entries != null && !this.entries.isEmpty() && entryIndex < this.entries.size()) {
                    entry = this.entries.get(entryIndex);
                }

                createBlank:
                {
                    if (entry != null && entry.column == columnIndex && entry.row == row) {
                        ++entryIndex;
                        if (!singlePass) {
                            break createBlank;
                        }
                    }
                    entry = new AppraisalRecord2("", null, null, row, columnIndex, "", null, "", "", null, null,
                            null, false, false, false);
                }

                entry.setRowMarked(appraiserEntryKeys.contains(entry.row));
                entry.setRowEmpty(!appraiseeEntryKeys.contains(entry.row));
                TR entryRow = this.buildEntryRow(entry, pageContext, sectionName, appraisalContext, isAppraisee,
                        hidden, this.ratingScheme, anyVisible && visibleEntries.contains(entry), visibleEntries, row,
                        editable);
                if (entry.locked || entry.hasContent() || filledFirstColumnRows < this.rowCount || hasEntry) {
                    resultsTable.addElement(entryRow);
                    hasEntry = true;
                }

                if (!entry.hasContent() && entry.column == 0) {
                    ++filledFirstColumnRows;
                }

                if ((AppraisalRecord2.isHiddenOf(entry) && filledFirstColumnRows < this.rowCount
                        || firstColumnRecordRows > maxRows) && entry.column == 0) {
                    ++maxRows;
                }

                if (singlePass) {
                    break;
                }
            }

            if (singlePass) {
                break;
            }
        }

        if (!hidden) {
            script = (new Script()).setLanguage(decode(-11247, 27460));
            script.addElement(decode(-11248, 27981) + this.getFormId() + decode(-11258, 11567) + maxRows
                    + decode(-11202, 7838));
            script.addElement(decode(-11242, 26235) + this.getFormId() + decode(-11258, 11567) + this.rowCount
                    + decode(-11202, 7838));
            script.addElement(decode(-11243, 26377) + this.getFormId() + decode(-11258, 11567) + this.columnCount
                    + decode(-11202, 7838));
            script.addElement(decode(-11231, -9230));
            script.addElement(decode(-11260, 25943) + this.getFormId() + decode(-11209, -7123));
            script.addElement(decode(-11226, -1295) + this.getFormId() + decode(-11252, 1813));
            script.addElement(decode(-11222, 17423) + pageContext.getBundle().getJsString(decode(-11201, 977))
                    + decode(-11215, -17674));
            script.addElement(decode(-11228, -23830));
            script.addElement(decode(-11217, -22448));
            script.addElement(decode(-11207, 14370));
            script.addElement(decode(-11232, 32712) + this.getFormId() + decode(-11203, -9239) + this.getFormId()
                    + decode(-11263, 9776) + this.getFormId() + decode(-11244, -3481));
            script.addElement(decode(-11229, 7273) + this.getFormId() + decode(-11252, 1813));
            script.addElement(decode(-11222, 17423) + pageContext.getBundle().getJsString(decode(-11201, 977))
                    + decode(-11215, -17674));
            script.addElement(decode(-11210, -4685));
            script.addElement(decode(-11217, -22448));
            script.addElement(decode(-11207, 14370));
            script.addElement(decode(-11212, -30603));
            section.addElement(script);
        }

        this.addSummaryRow(pageContext, resultsTable, appraisalContext, anyVisible);
        section.addElement((new org.apache.ecs.html.P()).addElement(resultsTable));
        return section;
    }

    private void addSummaryRow(ViewContext pageContext, Table resultsTable, AppraisalContext appraisalContext,
                               boolean errorMode) {
        if (this.summaryType != RemarkType.NONE && this.ratingScheme != null) {
            int valueColumn = this.columns.indexOf(this.summaryType.getField());
            if (valueColumn >= 1) {
                int levelCount = appraisalContext.getTemplate().getRatingScale().getLevelCount();
                String summaryValue = this.summaryType.summarize(pageContext.getBundle(), this.ratingScheme,
                        levelCount, this.entries, this.remarks);
                TR summaryRow = new TR();
                summaryRow.addElement((new TD(decode(-11206, -21449)))
                        .setColSpan(valueColumn + (errorMode ? 1 : 0)));
                summaryRow.addElement((new TD(new org.apache.ecs.html.B(summaryValue)))
                        .setColSpan(this.columns.size() - valueColumn));
                resultsTable.addElement(summaryRow);
            }
        }
    }

    private TR buildEntryRow(AppraisalRecord2 entry, ViewContext pageContext, String sectionName,
                             AppraisalContext appraisalContext, boolean isAppraisee, boolean editable,
                             FieldValue ratingScheme, boolean isHidden, List<AppraisalRecord2> entries, int row,
                             boolean hidden) {
        boolean singlePass = AbstractForm.singlePass();
        TR tableRow = new TR();
        String rowKey = this.getFormId() + "" + row;
        boolean hideRating = ratingScheme == null || ratingScheme.isHidden();
        boolean isSection = appraisalContext.getTemplate().isCopyAllowed();
        boolean hasAutoCopy = this.hasAutoCopy();
        Map<RatingField, Boolean> changedFlags = this.getChangedFlags();
        for (RatingField column : this.columns) {
            if (column.isRating() && hideRating && !singlePass
                    || column == RatingField.ALLOW_COPY && (hasAutoCopy || !isSection && !singlePass)
                    || column == RatingField.AUTO_COPY && !isSection && !singlePass) {
                continue;
            }

            tableRow.addElement(this.buildCellFull(pageContext, sectionName, isAppraisee, column, rowKey,
                    ratingScheme, appraisalContext.getAppraisee(), entry, this.isVisibleTo(appraisalContext),
                    editable, false, appraisalContext.getRoles(), hidden,
                    isHidden && Boolean.TRUE == changedFlags.get(column)));
            if (singlePass) {
                break;
            }
        }
        return tableRow;
    }

    private Element buildCell(ViewContext pageContext, FieldValue ratingScheme, RatingField column,
                              AppraisalRecord2 entry, boolean editable, Participant appraisee,
                              List<AppraisalRole> roles) {
        return this.buildCellFull(pageContext, null, editable, column, null, ratingScheme, appraisee, entry, true,
                true, true, roles, false, false);
    }

    private Element buildCellFull(ViewContext pageContext, String sectionName, boolean editable, RatingField column,
                                  String rowKey, FieldValue ratingScheme, Participant appraisee, AppraisalRecord2 entry,
                                  boolean isVisible, boolean isAppraisee, boolean isObjective, List<AppraisalRole> roles,
                                  boolean hidden, boolean showRating) {
        boolean isVisibleToAppraisee = column.isVisibleTo(this.ratingScheme, appraisee, roles, isAppraisee);
        if (column == RatingField.OBJECTIVES) {
            if (isObjective) {
                return column.renderValue(pageContext, ratingScheme, entry.getValue(column));
            }
            if (entry.column == 0) {
                return column.renderInput(pageContext, sectionName, rowKey, ratingScheme, entry.getValue(column),
                        entry.locked || isVisible || isVisibleToAppraisee, showRating, editable);
            }
            return new TD();
        }
        rowKey = rowKey + "" + entry.column;
        if (ratingScheme != null && this.ratingEditor.isEditable(column, entry, roles,
                appraisee.resolve(ratingScheme.getScaleId()))) {
            Input ratingInput = FormFields.hiddenInput(column.name() + "" + rowKey,
                    StringUtils.defaultString(String.valueOf(entry.getValue(column))));
            return (new TD((new org.apache.ecs.html.P())
                    .addElement(this.ratingEditor.buildLabel(pageContext.getBundle())))).addElement(ratingInput);
        }
        if (isObjective) {
            return column.renderValue(pageContext, ratingScheme, entry.getValue(column));
        }
        if (column != RatingField.HOW && column != RatingField.PAST_TARGET_DATE) {
            if (column == RatingField.RATING_NA && entry.column > 0) {
                return new TD();
            }
            return column.renderInput(pageContext, sectionName, rowKey, ratingScheme, entry.getValue(column),
                    (isVisible || isVisibleToAppraisee) && !hidden, showRating, editable);
        }
        return column.renderInput(pageContext, sectionName, rowKey, ratingScheme, entry.getValue(column),
                entry.locked || isVisible || isVisibleToAppraisee, showRating, editable);
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public final int getColumnCount() {
        return this.columnCount;
    }

    public RemarkType getSummaryType() {
        return this.summaryType;
    }

    public boolean isRatingEditable() {
        return this.ratingEditor.isEnabled();
    }

    public String getRemarks() {
        return this.remarks;
    }

    public String getGeneralComments() {
        return this.generalComments;
    }

    public FieldValue getRatingScheme() {
        return this.ratingScheme;
    }

    public void updateAutoCopy(boolean autoCopy) {
        boolean fullPass = AbstractForm.fullPass();
        if (this.columns.contains(RatingField.ALLOW_COPY) && autoCopy) {
            this.columns.add(RatingField.AUTO_COPY);
            this.columnLabels.put(RatingField.AUTO_COPY, this.columnLabels.get(RatingField.ALLOW_COPY));
            if (fullPass) {
                return;
            }
        }

        this.columns.remove(RatingField.AUTO_COPY);
        this.columnLabels.remove(RatingField.AUTO_COPY);
    }

    public boolean hasAutoCopy() {
        return this.columns.contains(RatingField.AUTO_COPY);
    }

    public List<RatingField> getColumns() {
        return this.columns;
    }

    public Map<RatingField, String> getColumnLabels() {
        return this.columnLabels;
    }

    private AppraisalRecord2 readEntry(TransactionContext context, String token, int rowIndex, int columnIndex,
                                       boolean lockedAppraiserValues) {
        String paramPrefix = "" + rowIndex;
        String objectives = context.getStringParameter(this.paramName(RatingField.OBJECTIVES, paramPrefix));
        String itemKey = paramPrefix + "" + columnIndex;
        Timestamp targetDate = EKPDate.getTimestamp(this.paramName(RatingField.PAST_TARGET_DATE, itemKey),
                context.getRequest(), context.calendarFactory());
        String how = context.getStringParameter(this.paramName(RatingField.HOW, itemKey));
        String details = context.getStringParameter(this.paramName(RatingField.DETAILS, itemKey));
        boolean ratingNa = context.getYnParameter(this.paramName(RatingField.RATING_NA, itemKey));
        String appraiseeRating = context.getStringParameter(this.paramName(RatingField.APPRAISEE_RATING, itemKey));
        String appraiserRating = context.getStringParameter(this.paramName(RatingField.APPRAISER_RATING, itemKey));
        String agreedRating = context.getStringParameter(this.paramName(RatingField.AGREED_RATING, itemKey));
        boolean allowCopy = context.getYnParameter(this.paramName(RatingField.ALLOW_COPY, itemKey));
        return new AppraisalRecord2(null, token, this.getFormId(), rowIndex, columnIndex, objectives, targetDate, how,
                details, appraiseeRating, appraiserRating, agreedRating, allowCopy, lockedAppraiserValues, ratingNa);
    }

    private boolean allBlank(String... values) {
        boolean singlePass = AbstractForm.singlePass();
        int index = 0;
        while (index < values.length) {
            if (!StringUtils.isBlank(values[index])) {
                return false;
            }
            index++;
            if (singlePass) {
                break;
            }
        }
        return true;
    }

    @Override
    protected AbstractForm load(TransactionContext context, RequestParams requestParams, AppraisalChain appraisalChain) {
        boolean fullPass = AbstractForm.fullPass();
        this.columns.clear();
        this.columnLabels.clear();
        List<RatingField> selectedColumns = this.readColumns(context);
        for (RatingField column : selectedColumns) {
            String label = context.getStringParameter(column.name() + decode(-11230, 12380));
            this.columnLabels.put(column, label);
            this.columns.add(column);
            if (!fullPass) {
                break;
            }
        }

        if (this.columns.contains(RatingField.ALLOW_COPY)) {
            this.updateAutoCopy(context.getYnParameter(ALLOW_COPY_PARAM));
            if (!fullPass) {
                this.updateAutoCopy(false);
            }
        } else {
            this.updateAutoCopy(false);
        }

        this.summaryType = RemarkType.fromString(context.getStringParameter(decode(-11218, -2089)));
        this.ratingEditor = new ColumnEditor(context.getYnParameter(decode(-11220, -17667)));
        this.remarks = context.getStringParameter(decode(-11205, -14983));
        this.generalComments = context.getStringParameter(decode(-11245, -26184));
        this.accessRule = AccessLevel.fromString(context.getStringParameter(decode(-11213, 16325)));
        this.rowCount = context.getIntParameter(decode(-11204, -9625));
        this.columnCount = context.getIntParameter(decode(-11262, 28580));
        String schemeToken = (String) StringUtils.defaultIfEmpty(context.getStringParameter(decode(-11253, -29955)),
                null);
        this.ratingScheme = (FieldValue) requestParams.getRatingSchemes().get(schemeToken);
        List changedFlags = this.readChangedColumns(context);
        this.objectivesChanged = this.isChanged(selectedColumns, changedFlags, RatingField.OBJECTIVES);
        this.targetDateChanged = this.isChanged(selectedColumns, changedFlags, RatingField.PAST_TARGET_DATE);
        this.howChanged = this.isChanged(selectedColumns, changedFlags, RatingField.HOW);
        this.detailsChanged = this.isChanged(selectedColumns, changedFlags, RatingField.DETAILS);
        return this;
    }

    @Override
    public void save(TransactionContext context, AppraisalContext appraisalContext, boolean errorMode) {
        AchievementDao dao = new AchievementDao(context.getConnection(), context.getIDManager());
        boolean fullPass = AbstractForm.fullPass();
        int entryIndex = 0;
        int newRow = 0;
        boolean hasEntry = false;
        int maxRows = this.rowCount;
        int firstColumnRowCount = 0;
        int hiddenRowCount = 0;
        if (this.entries != null) {
            for (AppraisalRecord2 entry : this.entries) {
                if (entry.column == 0) {
                    ++firstColumnRowCount;
                }
                if (!fullPass) {
                    break;
                }
            }
        }

        for (int row = 0; row < maxRows; ++row) {
            if (hasEntry) {
                ++newRow;
                hasEntry = false;
            }

            boolean isSpecialEntry = false;

            for (int columnIndex = 0; columnIndex < this.columnCount; ++columnIndex) {
                AppraisalRecord2 entry = null;
                if (this.entries != null && !this.entries.isEmpty() && entryIndex < this.entries.size()) {
                    entry = this.entries.get(entryIndex);
                }

                readNew:
                {
                    if (entry != null && entry.column == columnIndex) {
                        ++entryIndex;
                        AppraisalRecord2 update = this.readEntry(context, appraisalContext.getToken(), row,
                                columnIndex, entry.locked);
                        String appraiseeRating = this.mergeRating(AppraisalRecord2.getFourthOf(update),
                                AppraisalRecord2.getFourthOf(entry), RatingField.APPRAISEE_RATING,
                                appraisalContext, this.ratingScheme);
                        String appraiserRating = this.mergeRating(AppraisalRecord2.getFifthOf(update),
                                AppraisalRecord2.getFifthOf(entry), RatingField.APPRAISER_RATING,
                                appraisalContext, this.ratingScheme);
                        String agreedRating = this.mergeRating(AppraisalRecord2.getSixthOf(update),
                                AppraisalRecord2.getSixthOf(entry), RatingField.AGREED_RATING,
                                appraisalContext, this.ratingScheme);
                        if (update.column == 0) {
                            isSpecialEntry = update.hasContent();
                        }

                        storeExisting:
                        {
                            if (entry.locked) {
                                dao.update(new AppraisalRecord2(entry.id, entry.token, entry.formId, newRow,
                                        entry.column, AppraisalRecord2.getPrimaryOf(entry), entry.targetDate,
                                        AppraisalRecord2.getSecondaryOf(entry), AppraisalRecord2.getThirdOf(update),
                                        appraiseeRating, appraiserRating, agreedRating, update.allowCopy,
                                        entry.locked, isSpecialEntry));
                                hasEntry = true;
                                if (fullPass) {
                                    break storeExisting;
                                }
                            }

                            if (update.column == 0 && !this.allBlank(AppraisalRecord2.getPrimaryOf(update),
                                    AppraisalRecord2.getThirdOf(update), AppraisalRecord2.getSecondaryOf(update))
                                    || update.column > 0 && !this.allBlank(AppraisalRecord2.getThirdOf(update),
                                    AppraisalRecord2.getSecondaryOf(update))) {
                                Timestamp targetDate = update.targetDate == null ? entry.targetDate
                                        : update.targetDate;
                                dao.update(new AppraisalRecord2(entry.id, entry.token, entry.formId, newRow,
                                        update.column, AppraisalRecord2.getPrimaryOf(update), targetDate,
                                        AppraisalRecord2.getSecondaryOf(update), AppraisalRecord2.getThirdOf(update),
                                        appraiseeRating, appraiserRating, agreedRating, update.allowCopy,
                                        entry.locked, isSpecialEntry));
                                hasEntry = true;
                                if (!fullPass) {
                                    dao.delete(entry.id);
                                }
                            } else {
                                dao.delete(entry.id);
                            }
                        }

                        if (AppraisalRecord2.isHiddenOf(update) || firstColumnRowCount > maxRows) {
                            ++maxRows;
                        }

                        if (fullPass) {
                            break readNew;
                        }
                    }

                    AppraisalRecord2 update = this.readEntry(context, appraisalContext.getToken(), row, columnIndex,
                            false);
                    if (update.column == 0) {
                        isSpecialEntry = update.hasContent();
                        if (!isSpecialEntry) {
                            ++hiddenRowCount;
                            if (hiddenRowCount > this.rowCount) {
                                return;
                            }
                        }
                    }

                    if (update.column == 0 && !this.allBlank(AppraisalRecord2.getPrimaryOf(update),
                            AppraisalRecord2.getThirdOf(update), AppraisalRecord2.getSecondaryOf(update))
                            || update.column > 0 && !this.allBlank(AppraisalRecord2.getThirdOf(update),
                            AppraisalRecord2.getSecondaryOf(update))) {
                        String appraiseeRating = this.mergeRating(AppraisalRecord2.getFourthOf(update), null,
                                RatingField.APPRAISEE_RATING, appraisalContext, this.ratingScheme);
                        String appraiserRating = this.mergeRating(AppraisalRecord2.getFifthOf(update), null,
                                RatingField.APPRAISER_RATING, appraisalContext, this.ratingScheme);
                        String agreedRating = this.mergeRating(AppraisalRecord2.getSixthOf(update), null,
                                RatingField.AGREED_RATING, appraisalContext, this.ratingScheme);
                        dao.insert(new AppraisalRecord2(null, update.token, this.getFormId(), newRow,
                                update.column, AppraisalRecord2.getPrimaryOf(update), update.targetDate,
                                AppraisalRecord2.getSecondaryOf(update), AppraisalRecord2.getThirdOf(update),
                                appraiseeRating, appraiserRating, agreedRating, update.allowCopy,
                                false, isSpecialEntry));
                        hasEntry = true;
                    }
                }

                if (!fullPass) {
                    break;
                }
            }

            if (!fullPass) {
                return;
            }
        }
    }

    private String paramName(RatingField column, String idString) {
        return column.name() + "" + this.getFormId() + "" + idString;
    }

    @Override
    public boolean isSkipped(AppraisalContext appraisalContext, boolean errorMode, boolean hidden, boolean editable) {
        if (!editable && hidden) {
            return true;
        } else if (this.isVisibleTo(appraisalContext)) {
            return true;
        } else {
            return this.filterEntries(appraisalContext.getAppraisee(), appraisalContext.getRoles(),
                    this.ratingScheme).isEmpty();
        }
    }

    private List<AppraisalRecord2> filterEntries(Participant appraisee, List<AppraisalRole> roles,
                                                 FieldValue ratingScheme) {
        boolean singlePass = AbstractForm.singlePass();
        List<AppraisalRecord2> visibleEntries = new ArrayList<>();
        if (this.entries != null && !this.entries.isEmpty()) {
            if (this.appliesTo(appraisee)) {
                EntryFilter filter = new EntryFilter(this.columns, this.getChangedFlags(), ratingScheme, appraisee,
                        roles);
                Iterator<AppraisalRecord2> entryIterator = this.entries.iterator();
                do {
                    if (!entryIterator.hasNext()) {
                        return visibleEntries;
                    }

                    AppraisalRecord2 entry = entryIterator.next();
                    if (!filter.isValid(entry)) {
                        visibleEntries.add(entry);
                    }
                } while (!singlePass);
            }
            return visibleEntries;
        }

        return visibleEntries;
    }

    @Override
    public boolean isVisibleTo(AppraisalContext appraisalContext) {
        return !this.accessRule.allows(appraisalContext.getRoles());
    }

    public AccessLevel getAccessRule() {
        return this.accessRule;
    }

    @Override
    public Element buildReadOnlyView(ViewContext pageContext, AppraisalContext appraisalContext, boolean editable) {
        boolean fullPass = AbstractForm.fullPass();
        Div section = this.createSection(pageContext, this.buildRatingHeader(pageContext, this.ratingScheme));
        Table resultsTable = new Table();
        resultsTable.setWidth(decode(-11219, -18368));
        TR headerRow = new TR();
        for (RatingField column : this.columns) {
            if (column.isRating() && (this.ratingScheme == null || this.ratingScheme.isHidden() && fullPass)) {
                continue;
            }
            headerRow.addElement(new HtmlCell(pageContext.getResourceString(this.columnLabels.get(column))));
            if (!fullPass) {
                break;
            }
        }

        resultsTable.addElement(headerRow);
        entryRows:
        {
            if (this.entries == null || this.entries.isEmpty()) {
                resultsTable.addElement(new TR((new TD(pageContext.getBundle().getString(decode(-11214, 16293))))
                        .setColSpan(this.columns.size())));
                if (fullPass) {
                    break entryRows;
                }
            }

            for (AppraisalRecord2 entry : this.entries) {
                TR entryRow = new TR();
                for (RatingField column : this.columns) {
                    if (column.isRating() && (this.ratingScheme == null || this.ratingScheme.isHidden() && fullPass)) {
                        continue;
                    }
                    entryRow.addElement(this.buildCell(pageContext, this.ratingScheme, column, entry, editable,
                            appraisalContext.getAppraisee(), appraisalContext.getRoles()));
                    if (!fullPass) {
                        break;
                    }
                }
                resultsTable.addElement(entryRow);
                if (!fullPass) {
                    break;
                }
            }
        }

        this.addSummaryRow(pageContext, resultsTable, appraisalContext, false);
        section.addElement((new org.apache.ecs.html.P()).addElement(resultsTable));
        return section;
    }

    private void addIntroSection(ViewContext pageContext, Div section, AppraisalChain appraisalChain) {
        FieldSet introSection = FormFields.fieldSet(pageContext.getBundle().getString(decode(-11259, -21444)));
        introSection.addElement(this.buildIntroFields(pageContext, this, appraisalChain));
        introSection.addElement(this.buildAccessField(pageContext, this.accessRule, false));
        section.addElement(introSection);
    }

    private void addEditSection(ViewContext pageContext, Div section, FormData formData,
                                Map<String, FieldValue> ratingSchemes, AppraisalChain appraisalChain) {
        FieldSet editSection = FormFields.fieldSet(pageContext.getBundle().getString(decode(-11246, 3676)));
        editSection.addElement(this.buildCountSelect(pageContext));
        editSection.addElement(FormFields.textField(decode(-11262, 28580), "" + this.columnCount,
                2, 2, pageContext.getResourceString(decode(-11249, 20376))).toElement());
        editSection.addElement(RemarkType.buildSelect(pageContext.getLocale(), this.summaryType).render());
        editSection.addElement(FormFields.textField(decode(-11205, -14983), this.remarks, 255, 50,
                pageContext.getResourceString(decode(-11255, 4095))).toElement());
        editSection.addElement(this.buildColumnFields(pageContext, new RatingField[]{RatingField.OBJECTIVES,
                RatingField.PAST_TARGET_DATE, RatingField.HOW, RatingField.DETAILS,
                RatingField.RATING_NA, RatingField.APPRAISEE_RATING,
                RatingField.APPRAISER_RATING, RatingField.AGREED_RATING,
                RatingField.ALLOW_COPY}, this.columns, this.columnLabels, formData.getColumnSettings()));
        editSection.addElement(this.buildAutoCopyControl(pageContext));
        editSection.addElement(new Label().setTagText(pageContext.getResourceString(decode(-11225, 7791))));
        editSection.addElement(this.buildRatingSelect(pageContext, ratingSchemes));
        editSection.addElement(FormFields.checkbox(decode(-11220, -17667), "",
                this.ratingEditor.isEnabled(), pageContext.getResourceString(decode(-11221, 19301))).toElement());
        section.addElement(editSection);
    }

    private Element buildRatingSelect(ViewContext pageContext, Map<String, FieldValue> ratingSchemes) {
        boolean fullPass = AbstractForm.fullPass();
        Select ratingSchemeSelect = (new Select()).setName(decode(-11253, -29955));
        ratingSchemeSelect.addElement((new Option()).setSelected(this.ratingScheme == null).setValue("")
                .setTagText(pageContext.getResourceString(decode(-11216, -3382))));
        for (Map.Entry<String, FieldValue> scheme : ratingSchemes.entrySet()) {
            String schemeToken = scheme.getKey();
            ratingSchemeSelect.addElement((new Option()).setSelected(this.ratingScheme != null
                    && schemeToken.equals(this.ratingScheme.getToken()))
                    .setValue(schemeToken).setTagText(scheme.getValue().getName()));
            if (!fullPass) {
                break;
            }
        }
        return ratingSchemeSelect;
    }

    private Element buildCountSelect(ViewContext pageContext) {
        List<Option> numberOptions = new ArrayList<>();
        boolean fullPass = AbstractForm.fullPass();
        Iterator numberIterator = Ranges.range(1, 11).iterator();
        while (numberIterator.hasNext()) {
            Integer number = (Integer) numberIterator.next();
            Option option = new Option();
            option.setSelected(number.intValue() == this.rowCount);
            option.setValue(String.valueOf(number));
            option.setTagText(String.valueOf(number));
            numberOptions.add(option);
            if (!fullPass) {
                break;
            }
        }
        return (new SelectField(decode(-11204, -9625), pageContext.getResourceString(decode(-11241, 15699)),
                decode(-11204, -9625), numberOptions, pageContext.getLocale())).render();
    }

    private Element buildAutoCopyControl(ViewContext pageContext) {
        Div controlDiv = new Div();
        controlDiv.addElement(FormFields.checkbox(ALLOW_COPY_PARAM, BooleanText.toText(true),
                this.hasAutoCopy(), RatingField.AUTO_COPY.localize(pageContext.getLocale())).toElement());
        controlDiv.setClass(decode(-11257, -13354));
        return controlDiv;
    }

    private void addCommentsSection(ViewContext pageContext, Div section) {
        FieldSet commentsSection = FormFields.fieldSet(pageContext.getBundle().getString(decode(-11250, -29959)));
        commentsSection.addElement(this.buildCommentsField(pageContext, this.generalComments).toElement());
        section.addElement(commentsSection);
    }

    @Override
    public void build(Div targetDiv, ViewContext pageContext, FormData formData, Map<String, FieldValue> ratingSchemes,
                      AppraisalChain appraisalChain) {
        this.addIntroSection(pageContext, targetDiv, appraisalChain);
        this.addEditSection(pageContext, targetDiv, formData, ratingSchemes, appraisalChain);
        this.addCommentsSection(pageContext, targetDiv);
    }

    @Override
    public List<String> getFieldNames() {
        return Arrays.asList(decode(-11211, 17353));
    }

    @Override
    public void collectFields(JQuery jQuery, Set<String> fieldNames) {
        fieldNames.add(decode(-11227, -20469));
    }

    @Override
    protected Map<RatingField, Boolean> getChangedFlags() {
        Map<RatingField, Boolean> flags = super.getChangedFlags();
        flags.put(RatingField.OBJECTIVES, this.objectivesChanged && this.columns.contains(RatingField.OBJECTIVES));
        flags.put(RatingField.PAST_TARGET_DATE,
                this.targetDateChanged && this.columns.contains(RatingField.PAST_TARGET_DATE));
        flags.put(RatingField.HOW, this.howChanged && this.columns.contains(RatingField.HOW));
        flags.put(RatingField.DETAILS, this.detailsChanged && this.columns.contains(RatingField.DETAILS));
        return flags;
    }

    public boolean isObjectivesChanged() {
        return this.objectivesChanged;
    }

    public boolean isTargetDateChanged() {
        return this.targetDateChanged;
    }

    public boolean isHowChanged() {
        return this.howChanged;
    }

    public boolean isDetailsChanged() {
        return this.detailsChanged;
    }

    // Decodes and caches one entry of the string table.
    private static String decode(int index, int key) {
        int slot = (index ^ 0xffffd423) & 0xffff;
        if (stringCache[slot] == null) {
            char[] chars = stringTable[slot].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0:
                    seed = 251;
                    break;
                case 1:
                    seed = 227;
                    break;
                case 2:
                    seed = 26;
                    break;
                case 3:
                    seed = 76;
                    break;
                case 4:
                    seed = 54;
                    break;
                case 5:
                    seed = 100;
                    break;
                case 6:
                    seed = 119;
                    break;
                case 7:
                    seed = 249;
                    break;
                case 8:
                    seed = 3;
                    break;
                case 9:
                    seed = 161;
                    break;
                case 10:
                    seed = 93;
                    break;
                case 11:
                    seed = 203;
                    break;
                case 12:
                    seed = 21;
                    break;
                case 13:
                    seed = 127;
                    break;
                case 14:
                    seed = 147;
                    break;
                case 15:
                    seed = 106;
                    break;
                case 16:
                    seed = 39;
                    break;
                case 17:
                    seed = 234;
                    break;
                case 18:
                    seed = 19;
                    break;
                case 19:
                    seed = 238;
                    break;
                case 20:
                    seed = 74;
                    break;
                case 21:
                    seed = 10;
                    break;
                case 22:
                    seed = 245;
                    break;
                case 23:
                    seed = 180;
                    break;
                case 24:
                    seed = 34;
                    break;
                case 25:
                    seed = 241;
                    break;
                case 26:
                    seed = 169;
                    break;
                case 27:
                    seed = 6;
                    break;
                case 28:
                    seed = 130;
                    break;
                case 29:
                    seed = 151;
                    break;
                case 30:
                    seed = 8;
                    break;
                case 31:
                    seed = 94;
                    break;
                case 32:
                    seed = 250;
                    break;
                case 33:
                    seed = 53;
                    break;
                case 34:
                    seed = 144;
                    break;
                case 35:
                    seed = 35;
                    break;
                case 36:
                    seed = 85;
                    break;
                case 37:
                    seed = 36;
                    break;
                case 38:
                    seed = 137;
                    break;
                case 39:
                    seed = 92;
                    break;
                case 40:
                    seed = 192;
                    break;
                case 41:
                    seed = 40;
                    break;
                case 42:
                    seed = 191;
                    break;
                case 43:
                    seed = 12;
                    break;
                case 44:
                    seed = 95;
                    break;
                case 45:
                    seed = 20;
                    break;
                case 46:
                    seed = 186;
                    break;
                case 47:
                    seed = 124;
                    break;
                case 48:
                    seed = 153;
                    break;
                case 49:
                    seed = 59;
                    break;
                case 50:
                    seed = 87;
                    break;
                case 51:
                    seed = 81;
                    break;
                case 52:
                    seed = 65;
                    break;
                case 53:
                    seed = 145;
                    break;
                case 54:
                    seed = 13;
                    break;
                case 55:
                    seed = 200;
                    break;
                case 56:
                    seed = 204;
                    break;
                case 57:
                    seed = 131;
                    break;
                case 58:
                    seed = 181;
                    break;
                case 59:
                    seed = 129;
                    break;
                case 60:
                    seed = 64;
                    break;
                case 61:
                    seed = 49;
                    break;
                case 62:
                    seed = 77;
                    break;
                case 63:
                    seed = 43;
                    break;
                case 64:
                    seed = 167;
                    break;
                case 65:
                    seed = 16;
                    break;
                case 66:
                    seed = 80;
                    break;
                case 67:
                    seed = 243;
                    break;
                case 68:
                    seed = 183;
                    break;
                case 69:
                    seed = 32;
                    break;
                case 70:
                    seed = 2;
                    break;
                case 71:
                    seed = 69;
                    break;
                case 72:
                    seed = 232;
                    break;
                case 73:
                    seed = 11;
                    break;
                case 74:
                    seed = 24;
                    break;
                case 75:
                    seed = 111;
                    break;
                case 76:
                    seed = 116;
                    break;
                case 77:
                    seed = 197;
                    break;
                case 78:
                    seed = 138;
                    break;
                case 79:
                    seed = 182;
                    break;
                case 80:
                    seed = 67;
                    break;
                case 81:
                    seed = 84;
                    break;
                case 82:
                    seed = 9;
                    break;
                case 83:
                    seed = 252;
                    break;
                case 84:
                    seed = 155;
                    break;
                case 85:
                    seed = 188;
                    break;
                case 86:
                    seed = 27;
                    break;
                case 87:
                    seed = 108;
                    break;
                case 88:
                    seed = 1;
                    break;
                case 89:
                    seed = 38;
                    break;
                case 90:
                    seed = 140;
                    break;
                case 91:
                    seed = 133;
                    break;
                case 92:
                    seed = 22;
                    break;
                case 93:
                    seed = 136;
                    break;
                case 94:
                    seed = 134;
                    break;
                case 95:
                    seed = 63;
                    break;
                case 96:
                    seed = 190;
                    break;
                case 97:
                    seed = 173;
                    break;
                case 98:
                    seed = 149;
                    break;
                case 99:
                    seed = 30;
                    break;
                case 100:
                    seed = 224;
                    break;
                case 101:
                    seed = 198;
                    break;
                case 102:
                    seed = 89;
                    break;
                case 103:
                    seed = 229;
                    break;
                case 104:
                    seed = 14;
                    break;
                case 105:
                    seed = 209;
                    break;
                case 106:
                    seed = 33;
                    break;
                case 107:
                    seed = 101;
                    break;
                case 108:
                    seed = 55;
                    break;
                case 109:
                    seed = 228;
                    break;
                case 110:
                    seed = 17;
                    break;
                case 111:
                    seed = 230;
                    break;
                case 112:
                    seed = 148;
                    break;
                case 113:
                    seed = 5;
                    break;
                case 114:
                    seed = 206;
                    break;
                case 115:
                    seed = 172;
                    break;
                case 116:
                    seed = 135;
                    break;
                case 117:
                    seed = 154;
                    break;
                case 118:
                    seed = 214;
                    break;
                case 119:
                    seed = 0;
                    break;
                case 120:
                    seed = 123;
                    break;
                case 121:
                    seed = 207;
                    break;
                case 122:
                    seed = 79;
                    break;
                case 123:
                    seed = 185;
                    break;
                case 124:
                    seed = 218;
                    break;
                case 125:
                    seed = 244;
                    break;
                case 126:
                    seed = 90;
                    break;
                case 127:
                    seed = 215;
                    break;
                case 128:
                    seed = 125;
                    break;
                case 129:
                    seed = 247;
                    break;
                case 130:
                    seed = 7;
                    break;
                case 131:
                    seed = 236;
                    break;
                case 132:
                    seed = 105;
                    break;
                case 133:
                    seed = 45;
                    break;
                case 134:
                    seed = 15;
                    break;
                case 135:
                    seed = 109;
                    break;
                case 136:
                    seed = 66;
                    break;
                case 137:
                    seed = 58;
                    break;
                case 138:
                    seed = 110;
                    break;
                case 139:
                    seed = 139;
                    break;
                case 140:
                    seed = 112;
                    break;
                case 141:
                    seed = 56;
                    break;
                case 142:
                    seed = 246;
                    break;
                case 143:
                    seed = 97;
                    break;
                case 144:
                    seed = 126;
                    break;
                case 145:
                    seed = 176;
                    break;
                case 146:
                    seed = 168;
                    break;
                case 147:
                    seed = 122;
                    break;
                case 148:
                    seed = 166;
                    break;
                case 149:
                    seed = 120;
                    break;
                case 150:
                    seed = 222;
                    break;
                case 151:
                    seed = 178;
                    break;
                case 152:
                    seed = 193;
                    break;
                case 153:
                    seed = 102;
                    break;
                case 154:
                    seed = 107;
                    break;
                case 155:
                    seed = 152;
                    break;
                case 156:
                    seed = 184;
                    break;
                case 157:
                    seed = 88;
                    break;
                case 158:
                    seed = 61;
                    break;
                case 159:
                    seed = 202;
                    break;
                case 160:
                    seed = 91;
                    break;
                case 161:
                    seed = 18;
                    break;
                case 162:
                    seed = 160;
                    break;
                case 163:
                    seed = 237;
                    break;
                case 164:
                    seed = 44;
                    break;
                case 165:
                    seed = 199;
                    break;
                case 166:
                    seed = 41;
                    break;
                case 167:
                    seed = 118;
                    break;
                case 168:
                    seed = 83;
                    break;
                case 169:
                    seed = 70;
                    break;
                case 170:
                    seed = 221;
                    break;
                case 171:
                    seed = 239;
                    break;
                case 172:
                    seed = 50;
                    break;
                case 173:
                    seed = 68;
                    break;
                case 174:
                    seed = 99;
                    break;
                case 175:
                    seed = 248;
                    break;
                case 176:
                    seed = 28;
                    break;
                case 177:
                    seed = 220;
                    break;
                case 178:
                    seed = 242;
                    break;
                case 179:
                    seed = 177;
                    break;
                case 180:
                    seed = 225;
                    break;
                case 181:
                    seed = 37;
                    break;
                case 182:
                    seed = 170;
                    break;
                case 183:
                    seed = 23;
                    break;
                case 184:
                    seed = 114;
                    break;
                case 185:
                    seed = 223;
                    break;
                case 186:
                    seed = 29;
                    break;
                case 187:
                    seed = 146;
                    break;
                case 188:
                    seed = 71;
                    break;
                case 189:
                    seed = 254;
                    break;
                case 190:
                    seed = 86;
                    break;
                case 191:
                    seed = 179;
                    break;
                case 192:
                    seed = 159;
                    break;
                case 193:
                    seed = 156;
                    break;
                case 194:
                    seed = 163;
                    break;
                case 195:
                    seed = 205;
                    break;
                case 196:
                    seed = 62;
                    break;
                case 197:
                    seed = 73;
                    break;
                case 198:
                    seed = 42;
                    break;
                case 199:
                    seed = 255;
                    break;
                case 200:
                    seed = 208;
                    break;
                case 201:
                    seed = 4;
                    break;
                case 202:
                    seed = 47;
                    break;
                case 203:
                    seed = 142;
                    break;
                case 204:
                    seed = 240;
                    break;
                case 205:
                    seed = 150;
                    break;
                case 206:
                    seed = 121;
                    break;
                case 207:
                    seed = 96;
                    break;
                case 208:
                    seed = 46;
                    break;
                case 209:
                    seed = 196;
                    break;
                case 210:
                    seed = 48;
                    break;
                case 211:
                    seed = 117;
                    break;
                case 212:
                    seed = 157;
                    break;
                case 213:
                    seed = 210;
                    break;
                case 214:
                    seed = 187;
                    break;
                case 215:
                    seed = 216;
                    break;
                case 216:
                    seed = 158;
                    break;
                case 217:
                    seed = 164;
                    break;
                case 218:
                    seed = 194;
                    break;
                case 219:
                    seed = 175;
                    break;
                case 220:
                    seed = 104;
                    break;
                case 221:
                    seed = 143;
                    break;
                case 222:
                    seed = 253;
                    break;
                case 223:
                    seed = 57;
                    break;
                case 224:
                    seed = 52;
                    break;
                case 225:
                    seed = 82;
                    break;
                case 226:
                    seed = 165;
                    break;
                case 227:
                    seed = 174;
                    break;
                case 228:
                    seed = 103;
                    break;
                case 229:
                    seed = 235;
                    break;
                case 230:
                    seed = 195;
                    break;
                case 231:
                    seed = 51;
                    break;
                case 232:
                    seed = 113;
                    break;
                case 233:
                    seed = 78;
                    break;
                case 234:
                    seed = 72;
                    break;
                case 235:
                    seed = 31;
                    break;
                case 236:
                    seed = 213;
                    break;
                case 237:
                    seed = 128;
                    break;
                case 238:
                    seed = 132;
                    break;
                case 239:
                    seed = 162;
                    break;
                case 240:
                    seed = 98;
                    break;
                case 241:
                    seed = 219;
                    break;
                case 242:
                    seed = 201;
                    break;
                case 243:
                    seed = 25;
                    break;
                case 244:
                    seed = 171;
                    break;
                case 245:
                    seed = 217;
                    break;
                case 246:
                    seed = 75;
                    break;
                case 247:
                    seed = 141;
                    break;
                case 248:
                    seed = 233;
                    break;
                case 249:
                    seed = 231;
                    break;
                case 250:
                    seed = 212;
                    break;
                case 251:
                    seed = 115;
                    break;
                case 252:
                    seed = 211;
                    break;
                case 253:
                    seed = 189;
                    break;
                case 254:
                    seed = 226;
                    break;
                default:
                    seed = 60;
                    break;
            }

            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }

            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = (char) (chars[position] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                } else {
                    chars[position] = (char) (chars[position] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }

            stringCache[slot] = new String(chars).intern();
        }

        return stringCache[slot];
    }
}
