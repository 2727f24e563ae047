package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.dynamic.DynamicRows;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.HtmlCell;
import com.lorlator.view.form.LabelledInput;
import com.lorlator.dao.appraisal.MarkDao;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Section: Career Development
 */
public class CareerDevelopmentSection extends AbstractForm {

    private List<ObjectiveEntry> objectives;
    final Map<String, List<MarkEntry>> recordsByObjective;
    private final Map<RatingField, String> fieldValues;
    private AccessLevel visibility;

    private boolean showObjectives;
    private boolean showTargetDate;
    private boolean showHow;
    private boolean showDetails;
    private boolean showMeasure;

    private static final String[] STRING_TABLE;
    private static final String[] STRING_CACHE;

    // fills the encoded string table used by decode(int, int)
    static {
        String[] table = new String[40];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\b';
        int offset = -1;
        outer: while (true) {
            int seed = 182;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int mode = pass;
                int passCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int pos = 0;
                int limit = charCount;
                char[] work = chars;
                int key = seed;
                int ready;
                if (charCount <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        int limitCopy = limit;
                        char[] workCopy = work;
                        int keyCopy = key;
                        limit = limitCopy;
                        if (limitCopy <= pos) {
                            String decoded = new String(work).intern();
                            int limitAgain = limit;
                            switch (mode) {
                                case 0:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    STRING_TABLE = table;
                                    STRING_CACHE = new String[40];
                                    break outer;
                                default:
                                    table[count++] = decoded;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\u0006';
                                    offset = -1;
                                    break;
                            }
                            seed = 82;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int keyValue = key;
                    char[] target = work;
                    int index = pos;
                    while (true) {
                        char[] buffer = target;
                        int at = index;
                        int mixKey = keyValue;
                        char current = target[index];
                        int salt;
                        switch (pos % 7) {
                            case 0:
                                salt = 138;
                                break;
                            case 1:
                                salt = 80;
                                break;
                            case 2:
                                salt = 43;
                                break;
                            case 3:
                                salt = 253;
                                break;
                            case 4:
                                salt = 252;
                                break;
                            case 5:
                                salt = 12;
                                break;
                            default:
                                salt = 117;
                                break;
                        }
                        buffer[at] = (char) (current ^ (mixKey ^ salt));
                        pos++;
                        if (key != 0) {
                            ready = 1;
                            break;
                        }
                        keyValue = key;
                        target = work;
                        index = key;
                    }
                }
            }
        }
    }

    public List<RatingField> getFieldKeys() {
        ArrayList<RatingField> result = new ArrayList<RatingField>();
        result.addAll(fieldValues.keySet());
        return result;
    }

    public Map<RatingField, String> getFieldValues() {
        return Collections.unmodifiableMap(fieldValues);
    }

    public static CareerDevelopmentSection createEmpty(
            final String participantName,
            final int columnCount,
            final List<Participant> participants) {
        return new CareerDevelopmentSection(
                null,       // row id
                participantName, // name
                "",             // descr
                "",             // instructions
                columnCount,    // column count
                participants,  // participants
                AccessLevel.ALL,        // visibility
                new ArrayList<ObjectiveEntry>(),    // objectives
                true,       // how column
                true,       // details column
                true,       // measure column
                true,       // target date column
                "",                                 // header label for objectives
                "",                                 // header label for target date
                "",                                 // header label for "How?"
                "",                                 // header label for Details
                "",                                 // header label for Measure
                null,       // records
                "",         // comments
                false, false, false, false, false
        );
    }

    public CareerDevelopmentSection(final String id,
            final String name, final String descr, final String instructions,
            final int columnCount, final List<Participant> participants,
            final AccessLevel visibility,
            final List<ObjectiveEntry> objectives,
            final boolean hasHowColumn, final boolean hasDetailsColumn,
            final boolean hasMeasureColumn, final boolean hasTargetDateColumn,
            final String objLabel, final String targetDateLabel,
            final String howLabel, final String detailsLabel,
            final String measureLabel,
            final Map<String, List<MarkEntry>> recordsByObjective,
            final String comments,
            final boolean showObjectives, final boolean showTargetDate,
            final boolean showHow, final boolean showDetails, final boolean showMeasure) {
        super(id, SectionType.CAREER_DEVELOPMENT, name, descr, instructions,
                columnCount, participants, comments);
        this.objectives = objectives;
        this.recordsByObjective = recordsByObjective;

        // field keys and values
        fieldValues = new LinkedHashMap<RatingField, String>();
        fieldValues.put(RatingField.OBJECTIVES, objLabel);
        if (hasTargetDateColumn) {
            fieldValues.put(RatingField.TARGET_DATE, targetDateLabel);
        }
        if (hasHowColumn) {
            fieldValues.put(RatingField.HOW, howLabel);
        }
        if (hasDetailsColumn) {
            fieldValues.put(RatingField.DETAILS, detailsLabel);
        }
        if (hasMeasureColumn) {
            fieldValues.put(RatingField.MEASURE, measureLabel);
        }

        // visibility
        this.visibility = visibility;

        this.showObjectives = showObjectives;
        this.showTargetDate = showTargetDate;
        this.showHow = showHow;
        this.showDetails = showDetails;
        this.showMeasure = showMeasure;
    }

    public Object getFieldText(final RatingField key, final MarkEntry record) {
        switch (key) {
            case OBJECTIVES:
                return StringUtils.defaultString(record.objectiveText);
            case HOW:
                return StringUtils.defaultString(record.how);
            case DETAILS:
                return StringUtils.defaultString(record.details);
            case MEASURE:
                return StringUtils.defaultString(record.measure);
            case TARGET_DATE:
                return record.targetDate;
            default:
                throw new RuntimeException(decode(-7308, 6910) + key.name());
        }
    }

    @Override
    public AbstractForm parseRequest(final TransactionContext ctx,
            final RequestParams rp, final AppraisalChain chain) {

        List<ObjectiveEntry> newObjectives = new ArrayList<ObjectiveEntry>();
        int order = 1;
        // objective ids submitted with the form
        List<String> existingIds = Arrays.asList(ctx.getUtf8ParameterValues(decode(-7321, 17165)));

        // first process what exists
        if (objectives != null) {
            for (ObjectiveEntry objEntry : objectives) {
                if (!existingIds.contains(objEntry.getId())) {
                    String txt = ctx.getStringParameter(decode(-7324, 30274) + objEntry.getId());
                    ObjectiveEntry newObj = new ObjectiveEntry(objEntry.getId(), getId(),
                            txt, order++);
                    newObjectives.add(newObj);
                }
            }
        }

        // now add new ones, if any
        int moreNewObjId = 1;
        String newObjText;
        while ((newObjText = ctx.getStringParameter(decode(-7303, 20372) + moreNewObjId)) != null) {
            if (!StringUtils.isBlank(newObjText)) {
                ObjectiveEntry newObj = new ObjectiveEntry(null, getId(),
                        newObjText, order);
                newObjectives.add(newObj);
            }
            moreNewObjId++;
        }

        // if we reached here, we have the collection of new objectives
        fieldValues.clear();
        fieldValues.put(RatingField.OBJECTIVES, null);

        // now parse field names
        List<RatingField> keys = parseFieldKeys(ctx);
        for (RatingField key : keys) {
            String value = ctx.getStringParameter(key.name() + decode(-7315, 8064));
            fieldValues.put(key, value);
        }

        String visibilityS = ctx.getStringParameter(decode(-7330, -6024));
        visibility = AccessLevel.fromParameter(visibilityS);

        objectives = newObjectives;

        List<Participant> participants = parseParticipants(ctx);

        showObjectives = isFieldShown(keys, participants, RatingField.OBJECTIVES);
        showTargetDate = isFieldShown(keys, participants, RatingField.TARGET_DATE);
        showHow = isFieldShown(keys, participants, RatingField.HOW);
        showDetails = isFieldShown(keys, participants, RatingField.DETAILS);
        showMeasure = isFieldShown(keys, participants, RatingField.MEASURE);

        return this;
    }

    @Override
    public void saveRecords(final TransactionContext ctx,
            final AppraisalContext appraisalContext, final boolean stringvalue) {
        final MarkDao dao = new MarkDao(ctx.getConnection(), ctx.getIDManager());

        /*
         * Existing records are updated from the request, or deleted when all
         * of their values are empty. The highest index seen so far is tracked,
         * and every index from 1 up to that maximum + 3 that has no existing
         * record is inserted as a new record if any value was submitted.
         */
        int maxIndex = 0;

        // loop over all objectives
        if (objectives != null) {
            for (final ObjectiveEntry obj : objectives) {
                final List<MarkEntry> existingRecords = recordsByObjective.get(obj.getId());
                final Set<Integer> idxs = new HashSet<Integer>();
                if (existingRecords != null) {
                    // see if existing entries need to be updated/deleted
                    for (final MarkEntry record : existingRecords) {
                        if (record.index > maxIndex) {
                            maxIndex = record.index;
                        }
                        idxs.add(record.index);

                        String howValue = null, objValue = null;
                        String detailValue = null, measureValue = null;
                        Timestamp achieveDate = null;
                        for (RatingField k: getFieldKeys()) {
                            String reqParam = k.name() + ""
                                    + record.objectiveId + "" + record.index;
                            String reqValue = StringUtils.defaultIfEmpty(
                                    ctx.getStringParameter(reqParam), null);

                            switch (k) {
                                case OBJECTIVES:
                                    objValue = reqValue;
                                    break;
                                case HOW:
                                    howValue = reqValue;
                                    break;
                                case DETAILS:
                                    detailValue = reqValue;
                                    break;
                                case MEASURE:
                                    measureValue = reqValue;
                                    break;
                                case TARGET_DATE:
                                    achieveDate = EKPDate.getTimestamp(
                                            reqParam, ctx.getRequest(),
                                            ctx.calendarFactory());
                                    break;
                            }
                        }
                        if ((objValue == null) && (howValue == null)
                                && (detailValue == null)
                                && (measureValue == null)
                                && (achieveDate == null)) {
                            // all null. just delete
                            dao.deleteMark(record.id);
                        } else {
                            // update
                            record.objectiveText = objValue;
                            record.how = howValue;
                            record.details = detailValue;
                            record.measure = measureValue;
                            record.targetDate = achieveDate;
                            dao.updateMark(record);
                        }
                    }
                }

                // now either new ones are to be added or blank ones
                for (int idx = 1; idx < maxIndex + 1 + 3; idx++) {
                    if (idxs.contains(idx)) {
                        // already dealt with
                        continue;
                    }

                    String howValue = null, objValue = null;
                    String detailValue = null, measureValue = null;
                    Timestamp achieveDate = null;
                    for (RatingField k: getFieldKeys()) {
                        String reqParam = k.name() + ""
                                + obj.getId() + "" + idx;
                        String reqValue = StringUtils.defaultIfEmpty(
                                ctx.getStringParameter(reqParam), null);

                        switch (k) {
                            case OBJECTIVES:
                                objValue = reqValue;
                                break;
                            case HOW:
                                howValue = reqValue;
                                break;
                            case DETAILS:
                                detailValue = reqValue;
                                break;
                            case MEASURE:
                                measureValue = reqValue;
                                break;
                            case TARGET_DATE:
                                achieveDate = EKPDate.getTimestamp(reqParam,
                                        ctx.getRequest(), ctx.calendarFactory());
                                break;
                        }
                    }
                    if ((objValue == null) && (howValue == null) && (detailValue == null)
                            && (measureValue == null) && (achieveDate == null)) {
                        // don't add an entry
                        continue;
                    }
                    // have at least one value. add entry
                    dao.insertMark(new MarkEntry(null,
                            appraisalContext.getAppraisalId(), getId(),
                            obj.getId(), idx, objValue, howValue, detailValue, measureValue, achieveDate
                    ));
                }
            }
        }
    }

    @Override
    public boolean isRecordComplete(final AppraisalContext ctx,
            final boolean checkAllColumns, final boolean checkOwnerField,
            final boolean checkAlways) {
        if (!checkAlways && checkOwnerField) {
            return true;
        }

        if (isEditable(ctx)) {
            return true;
        }

        // collect the empty slots
        final boolean isAppraiser = !AppraisalRole.APPRAISEE.matches(ctx.getRole());
        final List<MarkEntry> empties = collectUnfilled(isAppraiser);

        return empties.isEmpty();
    }

    private List<MarkEntry> collectUnfilled(final boolean isAppraiser) {
        final List<MarkEntry> result = new ArrayList<MarkEntry>();

        if (recordsByObjective == null) {
            return result;
        }

        final Map<RatingField, Boolean> viewMap = computeFieldVisibility();
        for (Map.Entry<String, List<MarkEntry>> e: recordsByObjective.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (e.getValue().size() == 0) {
                // no point checking.
                continue;
            }
            for (MarkEntry r: e.getValue()) {
                if (viewMap.get(RatingField.OBJECTIVES) && StringUtils.isBlank(r.objectiveText)) {
                    result.add(r);
                } else if (viewMap.get(RatingField.HOW) && StringUtils.isBlank(r.how)) {
                    result.add(r);
                } else if (viewMap.get(RatingField.DETAILS) && StringUtils.isBlank(r.details)) {
                    result.add(r);
                } else if (viewMap.get(RatingField.MEASURE) && StringUtils.isBlank(r.measure)) {
                    result.add(r);
                } else if (viewMap.get(RatingField.TARGET_DATE) && (r.targetDate == null)) {
                    result.add(r);
                }
            }
        }

        return result;
    }

    @Override
    public boolean isEditable(final AppraisalContext ctx) {
        return !visibility.allows(ctx.getRole());
    }

    public AccessLevel getVisibility() {
        return visibility;
    }

    /**
     * Get the editor's view
     */
    @Override
    public Element renderEditor(final ViewContext ctx, final String prefix,
            final AppraisalContext appCtx, final boolean canCopy,
            final boolean canDelete, final boolean canMove) {

        final boolean isAppraiser = !AppraisalRole.APPRAISEE.matches(appCtx.getRole());

        final Div myRows = createSectionDiv(ctx, (Element) null);

        final Script script = new Script();
        script.setType(decode(-7305, 5616));
        script.setLanguage(decode(-7313, 16836));

        final StringBuilder scriptBuilder = new StringBuilder();

        scriptBuilder.append(decode(-7328, -2249) + getId() + decode(-7306, 13893));
        scriptBuilder.append(decode(-7311, -30982));
        scriptBuilder.append(decode(-7298, 30236));
        scriptBuilder.append(decode(-7312, -5692));
        scriptBuilder.append(decode(-7332, 27418));
        scriptBuilder.append(decode(-7299, -5863));
        for (final RatingField key : getFieldKeys()) {
            if (key == RatingField.TARGET_DATE) {
                scriptBuilder.append(decode(-7323, 14786));
                continue;
            }
            scriptBuilder.append(decode(-7309, -30308) + key.name() + decode(-7333, 18844));
        }
        scriptBuilder.append(decode(-7322, 32105));
        scriptBuilder.append(decode(-7297, 17554));
        scriptBuilder.append(decode(-7300, -7715));
        scriptBuilder.append(decode(-7318, 20495));
        scriptBuilder.append(decode(-7334, -29711));
        scriptBuilder.append(decode(-7302, -8635));
        script.addElement(scriptBuilder.toString());
        myRows.addElement(script);

        boolean haveValues = false;
        List<MarkEntry> emptySlots = null;
        if (canCopy) {
            // compute empty values
            emptySlots = collectUnfilled(isAppraiser);
            haveValues = !emptySlots.isEmpty();
        }

        // the button that runs the generated script
        myRows.addElement(new BR());
        final Input actionButton = FormFields.createButton(decode(-7327, -18748),
                ctx.getResourceString(decode(-7336, -15285)));
        actionButton.setOnClick(decode(-7326, 11201) + getId() + decode(-7317, -21449) + getId()
                + decode(-7314, 32081));
        actionButton.setDisabled(this.isEditable(appCtx));
        myRows.addElement(actionButton);

        // create the table
        final Table tbl = new Table().setWidth(decode(-7301, -13835));

        // header
        final TR trHdr = new TR();
        trHdr.addElement(new HtmlCell(decode(-7335, -5954)));

        // get the number of columns
        final int colCount = getFieldKeys().size() + 1;
        for (final RatingField key : getFieldKeys()) {
            trHdr.addElement(new HtmlCell(ctx.getResourceString(fieldValues.get(key))));
        }

        // done with header
        tbl.addElement(trHdr);

        // populate data
        if (objectives != null && !objectives.isEmpty()) {
            final Map<RatingField, Boolean> viewMap = computeFieldVisibility();
            for (final ObjectiveEntry objective : objectives) {
                // the first row is the objective name and should take the entire space
                tbl.addElement(new TR(new TD().addElement(new B(ctx.getResourceString(objective.getText())))
                        .setColSpan(colCount)));

                // now data entry rows
                final List<MarkEntry> markRows = recordsByObjective.get(objective.getId());

                int maxIndex = 0;
                if (markRows != null) {
                    for (final MarkEntry r : markRows) {
                        TR row = new TR();
                        // first column is a checkbox
                        LabelledInput cbox = FormFields.createCheckbox(decode(-7316, -17203)
                                + r.id,
                                decode(-7316, -17203) + getId(),
                                "" + r.objectiveId + "" + r.index,
                                false, "");
                        row.addElement(new TD(cbox.getInput()));

                        // the values
                        for (final RatingField key : getFieldKeys()) {
                            final String name = "" + r.objectiveId + "" + r.index;
                            final Object text = getFieldText(key, r);
                            final boolean programmer = isEditable(appCtx) || key.isDisabled(null, appCtx.getState(), appCtx.getRole(), canDelete);
                            final boolean muteUser = haveValues && viewMap.get(key);
                            row.addElement(key.renderInput(ctx, prefix, name, null, text, programmer, muteUser, isAppraiser));
                        }

                        if (r.index > maxIndex) {
                            maxIndex = r.index;
                        }

                        tbl.addElement(row);
                    }
                }

                // add three empty entries
                for (int idx = maxIndex + 1;
                        idx < (maxIndex + 1 + 3); idx++) {

                    final TR empty = new TR();

                    // first column is a checkbox
                    LabelledInput cbox = FormFields.createCheckbox(decode(-7316, -17203)
                            + objective.getId() + "" + idx,
                            decode(-7316, -17203) + getId(),
                            objective.getId() + "" + idx,
                            false, "");
                    empty.addElement(new TD(cbox.getInput()));

                    for (final RatingField key : getFieldKeys()) {
                        final String name;
                        final boolean programmer;
                        switch (key) {
                            case OBJECTIVES:
                            case HOW:
                            case DETAILS:
                            case MEASURE:
                                name = objective.getId() + "" + idx;
                                programmer = isEditable(appCtx) || key.isDisabled(null, appCtx.getState(), appCtx.getRole(), canDelete);
                                empty.addElement(key.renderInput(ctx, prefix, name, null, "", programmer, false, isAppraiser));
                                break;
                            case TARGET_DATE:
                                name = objective.getId() + "" + idx;
                                programmer = isEditable(appCtx) || key.isDisabled(null, appCtx.getState(), appCtx.getRole(), canDelete);
                                empty.addElement(key.renderInput(ctx, prefix, name, null, null, programmer, false, isAppraiser));
                                break;
                        }
                    }

                    tbl.addElement(empty);
                }
            }
        }

        // now add the table tag
        myRows.addElement(new P().addElement(tbl));

        return myRows;
    }

    @Override
    public Element renderView(final ViewContext ctx,
            final AppraisalContext appCtx, final boolean isMasked) {
        final Div myRows = createSectionDiv(ctx, (Element) null);

        // create the table
        final Table tbl = new Table().setWidth(decode(-7301, -13835));

        // header
        final TR trHdr = new TR();
        for (final RatingField key : getFieldKeys()) {
            trHdr.addElement(new HtmlCell(ctx.getResourceString(fieldValues.get(key))));
        }

        // done with header
        tbl.addElement(trHdr);

        // populate data
        if (objectives != null) {
            for (final ObjectiveEntry objective : objectives) {
                // the first row is the objective name and should take the entire space
                tbl.addElement(new TR(new TD(new B(ctx.getResourceString(objective.getText())))
                        .setColSpan(getFieldKeys().size())));

                // now data entry rows
                final List<MarkEntry> markRows = recordsByObjective.get(objective.getId());
                if (markRows != null) {
                    for (final MarkEntry r : markRows) {
                        final TR row = new TR();
                        for (final RatingField key : getFieldKeys()) {
                            final Object text = getFieldText(key, r);
                            row.addElement(key.renderValue(ctx, null, text));
                        }
                        tbl.addElement(row);
                    }
                }
            }
        }

        // now add the table tag
        myRows.addElement(new P().addElement(tbl));
        return myRows;
    }

    public List<ObjectiveEntry> getObjectives() {
        return objectives;
    }

    private void addHeaderFieldSet(final ViewContext ctx, final Div myRows,
            final AppraisalChain chain) {
        final FieldSet fldB = FormFields.createFieldSet(
                ctx.getBundle().getString(decode(-7329, -22388)));

        // person, type fieldset
        fldB.addElement(createHeaderFields(ctx, this, chain));

        // visibility
        fldB.addElement(createVisibilityFields(ctx, visibility, false));

        myRows.addElement(fldB);
    }

    private void addRecordsFieldSet(final ViewContext ctx, final Div myRows,
            final FormData data) {
        final FieldSet fldB = FormFields.createFieldSet(
                ctx.getBundle().getString(decode(-7310, -17596)));

        // labels fieldset
        fldB.addElement(createLabelFields(ctx, new RatingField[]{
            RatingField.OBJECTIVES, RatingField.HOW, RatingField.DETAILS,
            RatingField.MEASURE, RatingField.TARGET_DATE}, getFieldKeys(), fieldValues, data.getLabelMode()));

        fldB.addElement(ctx.getResourceString(decode(-7319, -19106)));

        final Table objTbl = new Table();
        DynamicRows.prepare(objTbl);

        // header
        objTbl.addElement(new TR().addElement(new HtmlCell(ctx.getResourceString(decode(-7304, 5717))))
                .addElement(new HtmlCell(ctx.getResourceString(decode(-7320, 13656)))))
        ;

        // existing rows
        if (objectives != null) {
            for (final ObjectiveEntry e : objectives) {
                final CellPair cellPair1 = FormFields.createTextField(decode(-7324, 30274)
                        + e.getId(),
                        e.getText(), 1000, 50, "");
                final CellPair cellPair0 = FormFields.createCheckboxPair(decode(-7321, 17165),
                        e.getId(), false, "");
                // the check box is disabled once the form data has a version
                cellPair0.getInput().setDisabled(data.version > 0);

                objTbl.addElement(new TR()
                        .addElement(new TD(cellPair0.getInput()).setAlign(decode(-7331, -30709)))
                        .addElement(new TD(cellPair1.getInput()))
                );
            }
        }

        // now the blank, i.e. a new entry
        final CellPair cellPair1 = FormFields.createTextField(decode(-7307, -3842),
                "", 1000, 50, "");
        cellPair1.getInput().setDisabled(data.version > 0);

        final DynamicRows dynAddBtn = new DynamicRows();
        TR lastRow = new TR()
                .addElement(new TD(new Input(decode(-7325, 485)).setDisabled(true)).setAlign(decode(-7331, -30709)))
                .addElement(new TD(dynAddBtn.wrap(cellPair1.getInput())))
                ;

        objTbl.addElement(lastRow);

        dynAddBtn.register(ctx.getPageBuffer(), lastRow);

        fldB.addElement(objTbl);

        myRows.addElement(fldB);
    }

    @Override
    public void render(final Div myRows, final ViewContext ctx,
            final FormData data, final Map<String, FieldValue> existingEntries,
            final AppraisalChain chain) {
        // header
        addHeaderFieldSet(ctx, myRows, chain);

        // records
        addRecordsFieldSet(ctx, myRows, data);
    }

    @Override
    public List<String> getMessages() {
        return Collections.emptyList();
    }

    public boolean isShowObjectives() {
        return showObjectives;
    }

    public boolean isShowTargetDate() {
        return showTargetDate;
    }

    public boolean isShowHow() {
        return showHow;
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    public boolean isShowMeasure() {
        return showMeasure;
    }

    @Override
    protected Map<RatingField, Boolean> computeFieldVisibility() {
        Map<RatingField, Boolean> result = super.computeFieldVisibility();
        List<RatingField> fl = getFieldKeys();

        result.put(RatingField.OBJECTIVES, showObjectives && fl.contains(RatingField.OBJECTIVES));
        result.put(RatingField.TARGET_DATE, showTargetDate && fl.contains(RatingField.TARGET_DATE));
        result.put(RatingField.HOW, showHow && fl.contains(RatingField.HOW));
        result.put(RatingField.DETAILS, showDetails && fl.contains(RatingField.DETAILS));
        result.put(RatingField.MEASURE, showMeasure && fl.contains(RatingField.MEASURE));

        return result;
    }

    // returns the entry of the encoded string table, decoding it on first use
    private static String decode(int id, int seed) {
        int slot = (id ^ 0xffffe37f) & 0xffff;
        if (STRING_CACHE[slot] == null) {
            char[] chars = STRING_TABLE[slot].toCharArray();
            int base;
            switch (chars[0] & 0xff) {
                case 0: base = 68; break;
                case 1: base = 80; break;
                case 2: base = 8; break;
                case 3: base = 75; break;
                case 4: base = 196; break;
                case 5: base = 166; break;
                case 6: base = 58; break;
                case 7: base = 252; break;
                case 8: base = 139; break;
                case 9: base = 43; break;
                case 10: base = 253; break;
                case 11: base = 242; break;
                case 12: base = 231; break;
                case 13: base = 85; break;
                case 14: base = 37; break;
                case 15: base = 200; break;
                case 16: base = 215; break;
                case 17: base = 172; break;
                case 18: base = 34; break;
                case 19: base = 228; break;
                case 20: base = 15; break;
                case 21: base = 51; break;
                case 22: base = 104; break;
                case 23: base = 1; break;
                case 24: base = 185; break;
                case 25: base = 150; break;
                case 26: base = 120; break;
                case 27: base = 123; break;
                case 28: base = 183; break;
                case 29: base = 93; break;
                case 30: base = 223; break;
                case 31: base = 52; break;
                case 32: base = 243; break;
                case 33: base = 217; break;
                case 34: base = 64; break;
                case 35: base = 177; break;
                case 36: base = 45; break;
                case 37: base = 234; break;
                case 38: base = 162; break;
                case 39: base = 74; break;
                case 40: base = 244; break;
                case 41: base = 91; break;
                case 42: base = 40; break;
                case 43: base = 190; break;
                case 44: base = 62; break;
                case 45: base = 227; break;
                case 46: base = 232; break;
                case 47: base = 10; break;
                case 48: base = 133; break;
                case 49: base = 99; break;
                case 50: base = 77; break;
                case 51: base = 206; break;
                case 52: base = 2; break;
                case 53: base = 50; break;
                case 54: base = 103; break;
                case 55: base = 111; break;
                case 56: base = 82; break;
                case 57: base = 156; break;
                case 58: base = 5; break;
                case 59: base = 159; break;
                case 60: base = 35; break;
                case 61: base = 29; break;
                case 62: base = 165; break;
                case 63: base = 226; break;
                case 64: base = 169; break;
                case 65: base = 220; break;
                case 66: base = 65; break;
                case 67: base = 202; break;
                case 68: base = 128; break;
                case 69: base = 195; break;
                case 70: base = 71; break;
                case 71: base = 110; break;
                case 72: base = 132; break;
                case 73: base = 83; break;
                case 74: base = 12; break;
                case 75: base = 24; break;
                case 76: base = 30; break;
                case 77: base = 113; break;
                case 78: base = 137; break;
                case 79: base = 42; break;
                case 80: base = 186; break;
                case 81: base = 54; break;
                case 82: base = 251; break;
                case 83: base = 147; break;
                case 84: base = 201; break;
                case 85: base = 198; break;
                case 86: base = 107; break;
                case 87: base = 27; break;
                case 88: base = 47; break;
                case 89: base = 248; break;
                case 90: base = 55; break;
                case 91: base = 205; break;
                case 92: base = 88; break;
                case 93: base = 16; break;
                case 94: base = 117; break;
                case 95: base = 181; break;
                case 96: base = 130; break;
                case 97: base = 116; break;
                case 98: base = 18; break;
                case 99: base = 108; break;
                case 100: base = 143; break;
                case 101: base = 193; break;
                case 102: base = 67; break;
                case 103: base = 78; break;
                case 104: base = 214; break;
                case 105: base = 191; break;
                case 106: base = 254; break;
                case 107: base = 97; break;
                case 108: base = 237; break;
                case 109: base = 70; break;
                case 110: base = 124; break;
                case 111: base = 203; break;
                case 112: base = 158; break;
                case 113: base = 209; break;
                case 114: base = 69; break;
                case 115: base = 84; break;
                case 116: base = 151; break;
                case 117: base = 138; break;
                case 118: base = 3; break;
                case 119: base = 194; break;
                case 120: base = 115; break;
                case 121: base = 241; break;
                case 122: base = 26; break;
                case 123: base = 101; break;
                case 124: base = 213; break;
                case 125: base = 247; break;
                case 126: base = 204; break;
                case 127: base = 192; break;
                case 128: base = 94; break;
                case 129: base = 119; break;
                case 130: base = 114; break;
                case 131: base = 187; break;
                case 132: base = 164; break;
                case 133: base = 105; break;
                case 134: base = 249; break;
                case 135: base = 31; break;
                case 136: base = 144; break;
                case 137: base = 61; break;
                case 138: base = 20; break;
                case 139: base = 79; break;
                case 140: base = 41; break;
                case 141: base = 188; break;
                case 142: base = 157; break;
                case 143: base = 182; break;
                case 144: base = 92; break;
                case 145: base = 189; break;
                case 146: base = 60; break;
                case 147: base = 121; break;
                case 148: base = 11; break;
                case 149: base = 208; break;
                case 150: base = 146; break;
                case 151: base = 13; break;
                case 152: base = 219; break;
                case 153: base = 36; break;
                case 154: base = 236; break;
                case 155: base = 235; break;
                case 156: base = 6; break;
                case 157: base = 171; break;
                case 158: base = 148; break;
                case 159: base = 49; break;
                case 160: base = 22; break;
                case 161: base = 136; break;
                case 162: base = 167; break;
                case 163: base = 212; break;
                case 164: base = 224; break;
                case 165: base = 240; break;
                case 166: base = 218; break;
                case 167: base = 126; break;
                case 168: base = 17; break;
                case 169: base = 9; break;
                case 170: base = 210; break;
                case 171: base = 14; break;
                case 172: base = 106; break;
                case 173: base = 140; break;
                case 174: base = 87; break;
                case 175: base = 245; break;
                case 176: base = 4; break;
                case 177: base = 230; break;
                case 178: base = 76; break;
                case 179: base = 125; break;
                case 180: base = 176; break;
                case 181: base = 72; break;
                case 182: base = 152; break;
                case 183: base = 122; break;
                case 184: base = 197; break;
                case 185: base = 28; break;
                case 186: base = 239; break;
                case 187: base = 238; break;
                case 188: base = 173; break;
                case 189: base = 184; break;
                case 190: base = 199; break;
                case 191: base = 160; break;
                case 192: base = 59; break;
                case 193: base = 255; break;
                case 194: base = 161; break;
                case 195: base = 7; break;
                case 196: base = 56; break;
                case 197: base = 127; break;
                case 198: base = 109; break;
                case 199: base = 95; break;
                case 200: base = 134; break;
                case 201: base = 21; break;
                case 202: base = 179; break;
                case 203: base = 216; break;
                case 204: base = 53; break;
                case 205: base = 90; break;
                case 206: base = 170; break;
                case 207: base = 32; break;
                case 208: base = 38; break;
                case 209: base = 25; break;
                case 210: base = 0; break;
                case 211: base = 175; break;
                case 212: base = 23; break;
                case 213: base = 246; break;
                case 214: base = 154; break;
                case 215: base = 46; break;
                case 216: base = 142; break;
                case 217: base = 155; break;
                case 218: base = 163; break;
                case 219: base = 100; break;
                case 220: base = 135; break;
                case 221: base = 89; break;
                case 222: base = 129; break;
                case 223: base = 102; break;
                case 224: base = 141; break;
                case 225: base = 63; break;
                case 226: base = 131; break;
                case 227: base = 168; break;
                case 228: base = 73; break;
                case 229: base = 57; break;
                case 230: base = 207; break;
                case 231: base = 222; break;
                case 232: base = 229; break;
                case 233: base = 145; break;
                case 234: base = 19; break;
                case 235: base = 180; break;
                case 236: base = 211; break;
                case 237: base = 225; break;
                case 238: base = 66; break;
                case 239: base = 48; break;
                case 240: base = 250; break;
                case 241: base = 178; break;
                case 242: base = 118; break;
                case 243: base = 96; break;
                case 244: base = 233; break;
                case 245: base = 86; break;
                case 246: base = 149; break;
                case 247: base = 174; break;
                case 248: base = 153; break;
                case 249: base = 112; break;
                case 250: base = 221; break;
                case 251: base = 33; break;
                case 252: base = 44; break;
                case 253: base = 98; break;
                case 254: base = 81; break;
                default: base = 39; break;
            }
            int offset = base;
            int evenKey = (seed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int index = 0; index < chars.length; index++) {
                int parity = index % 2;
                int pos = index;
                char current = chars[pos];
                if (parity == 0) {
                    chars[pos] = (char) (current ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[pos] = (char) (current ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            STRING_CACHE[slot] = new String(chars).intern();
        }
        return STRING_CACHE[slot];
    }
}
