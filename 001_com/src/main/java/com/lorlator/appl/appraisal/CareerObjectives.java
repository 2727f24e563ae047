/*
 * Holds one career development appraisal section: a list of objective slots, each with numbered
 * entries whose text columns (objectives, how, details, measure) and target date are chosen per
 * component. Configuration comes in through the constructor or readParameters, which rebuilds the
 * slot list, column labels, access mode and enabled flags from a request; addContent renders the
 * settings form that request comes from. During an appraisal, renderForm emits editable rows plus
 * three blank rows per slot, and writeEntries reads the same field names back to insert, update or
 * delete stored entries. isSatisfied and renderForm share filterEntries to find entries missing a
 * value in an enabled column, and string constants come from decodeString, backed by tables built
 * once in the static initializer.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.roles.Role;
import com.lorlator.dao.appraisal.ObjectiveEntryDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.table.TableStyler;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.AttributeWidget;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.widget.HeaderCell;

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

/** A career development component comprising a list of objective/how/details/measure entries. */
public class CareerObjectives extends AppraisalComponent {

    /**
     * Objective slots in display order; readParameters replaces the whole list, and the render and
     * save loops skip their slot work when it is null.
     */
    private List<ObjectiveSlot> items;
    /**
     * Stored entries grouped by slot id. It may be null, as create passes null, so filterEntries
     * guards it; the slot loops only look into it when items is non-empty. writeEntries changes
     * the entry objects inside it in place.
     */
    final Map<String, List<ObjectiveEntry>> entriesByKey;
    /**
     * Column label keyed by column; the insertion order is the column order that keys() gives
     * every header and row. OBJECTIVES is always put first, by both the constructor and
     * readParameters.
     */
    private final Map<ColumnKey, String> values;
    /**
     * Access mode deciding which roles see this section; isHidden hides the section for any role
     * the mode does not allow.
     */
    private AccessMode scope;
    /**
     * Per-column enabled flags; getVisibilityMap combines each one with whether that column is
     * present in values.
     */
    private boolean objectivesEnabled;
    private boolean targetDateEnabled;
    private boolean howEnabled;
    private boolean detailsEnabled;
    private boolean measureEnabled;
    /**
     * Packed constant strings, one per slot, filled by the static initializer and read by
     * decodeString.
     */
    private static final String[] ENCODED_STRINGS;
    /**
     * Cache of decoded strings, the same size as ENCODED_STRINGS; a null entry means that slot has
     * not been decoded yet.
     */
    private static final String[] STRING_CACHE;

    // Unpacks the string constants read by decodeString.
    static {
        // Room for at most 40 results; more chunks than that would throw
        // ArrayIndexOutOfBoundsException.
        String[] strings = new String[40];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk; each later chunk length is read from the character just after
        // the previous chunk.
        int chunkLength = 25;
        // Starts at -1 because the loop increments before each substring, so the first chunk
        // begins at 0 and every later chunk skips its one-character length prefix.
        int position = -1;
        int seed = 59;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character is XORed with the seed combined with one of seven masks chosen by
                // its position modulo 7, so positions 0 and 7 share a mask.
                switch (index % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 152;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 129;
                    break;
                case 5:
                    mask = 124;
                    break;
                default:
                    mask = 184;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // Results are interned and stored in the order the chunks appear.
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // More packed text remains, so the next chunk length is read and the loop continues.
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // Both packed sources are done.
            if (secondPart) {
                break;
            }
            // Switches to the second packed source, which has its own first chunk length and seed;
            // the flag lets this switch happen only once.
            packed = "";
            packedLength = packed.length();
            chunkLength = 30;
            position = -1;
            seed = 103;
            secondPart = true;
        }
        ENCODED_STRINGS = strings;
        // The cache starts all null; decodeString fills each entry on first use.
        STRING_CACHE = new String[40];
    }

    /**
     * Returns a fresh list of the configured columns in insertion order, so callers can iterate it
     * without touching values; the render and save loops call it repeatedly, building a new list
     * each time.
     */
    public List<ColumnKey> keys() {
        final List<ColumnKey> list = new ArrayList<>();
        list.addAll(values.keySet());
        return list;
    }

    /** column labels keyed by column */
    public Map<ColumnKey, String> getValues() {
        // Callers get a read-only view, so later changes made by readParameters show through it.
        return Collections.unmodifiableMap(values);
    }

    /** factory method to create CareerObjectives with all columns and default values */
    public static CareerObjectives create(final String componentCode, final int sequence,
            final List<ObjectiveDefinition> components) {
        // Passes no id, empty description and guidance, access for all, an empty slot list, all
        // four optional columns turned on with empty labels, no entry map and every enabled flag
        // false, so getVisibilityMap reports every column flag false until readParameters sets the
        // flags.
        return new CareerObjectives(null, componentCode, "", "", sequence, components, AccessMode.ALL, new ArrayList<>(),
                true, true, true, true, "", "", "", "", "", null, "", false, false, false, false, false);
    }

    /** Construct a new component */
    public CareerObjectives(String id, String code, String description, String guidance, int displaySequence,
            List<ObjectiveDefinition> components, AccessMode access, List<ObjectiveSlot> itemsList,
            boolean addHow, boolean addDetails, boolean addMeasureColumn, boolean addTargetDate, String objectives,
            String targetDate, String how, String details, String measures, Map<String, List<ObjectiveEntry>> keys,
            String instructionText, boolean objectivesEnabled, boolean targetDateEnabled, boolean howEnabled,
            boolean detailsEnabled, boolean measureEnabled) {
        // The section type is fixed to career development.
        super(id, SectionType.CAREER_DEVELOPMENT, code, description, guidance, displaySequence, components, instructionText);
        this.items = itemsList;
        this.entriesByKey = keys;
        // A LinkedHashMap keeps the column order: OBJECTIVES first, then target date, how, details
        // and measure as each is switched on. For example addHow and addTargetDate alone give
        // OBJECTIVES, TARGET_DATE, HOW.
        values = new LinkedHashMap<>();
        values.put(ColumnKey.OBJECTIVES, objectives);
        if (addTargetDate) {
            values.put(ColumnKey.TARGET_DATE, targetDate);
        }
        if (addHow) {
            values.put(ColumnKey.HOW, how);
        }
        if (addDetails) {
            values.put(ColumnKey.DETAILS, details);
        }
        if (addMeasureColumn) {
            values.put(ColumnKey.MEASURE, measures);
        }

        scope = access;
        this.objectivesEnabled = objectivesEnabled;
        this.targetDateEnabled = targetDateEnabled;
        this.howEnabled = howEnabled;
        this.detailsEnabled = detailsEnabled;
        this.measureEnabled = measureEnabled;
    }

    /**
     * Reads one column of an entry for display. The text columns come back as empty strings when
     * unset, through defaultString, while the target date is returned as stored and may be null. A
     * key with no case here throws a RuntimeException whose message ends with the key name.
     */
    public Object fieldValue(final ColumnKey key, final ObjectiveEntry ref) {
        final Object value;
        switch (key) {
        case OBJECTIVES:
            value = StringUtils.defaultString(ref.objectivesText);
            break;
        case HOW:
            value = StringUtils.defaultString(ref.howText);
            break;
        case DETAILS:
            value = StringUtils.defaultString(ref.detailsText);
            break;
        case MEASURE:
            value = StringUtils.defaultString(ref.measureText);
            break;
        case TARGET_DATE:
            value = ref.targetDate;
            break;
        default:
            throw new RuntimeException(decodeString(17744, 22939) + key.name());
        }
        return value;
    }

    /**
     * Rebuilds the configuration from the submitted settings form and returns this same object. It
     * reads the delete-box and slot text-field names that addObjectivesTable writes. Ticked slots
     * are dropped, the rest keep their ids but take the edited description and a sequence
     * renumbered from 1, and new objectives are appended; then the column labels, access mode and
     * enabled flags are replaced.
     */
    @Override
    public AppraisalComponent readParameters(final TransactionContext params, final ComponentContext context,
            ParticipantChain participantChain) {
        final List<ObjectiveSlot> itemsRead = new ArrayList<>();
        int sequence = 1;

        // Ids of slots whose delete box was ticked; every delete box shares one parameter name and
        // carries its slot id as the value.
        final String[] existingIdsFound = params.getUtf8ParameterValues(decodeString(17729, -19524));
        final List<String> idsFound = Arrays.asList(existingIdsFound);
        final String ownerKey = getComponentCode();
        // With no current slots, only the new-objective fields are read.
        if (items != null) {
            for (final ObjectiveSlot slot : items) {
                // A kept slot is rebuilt rather than edited, with the description read from its
                // own text field and the next sequence number; with three slots and the second
                // ticked, the other two get sequences 1 and 2.
                if (!idsFound.contains(slot.getId())) {
                    final String objective = params.getStringParameter(decodeString(17753, 14291) + slot.getId());
                    final ObjectiveSlot existing = new ObjectiveSlot(slot.getId(), ownerKey, objective, sequence++);
                    itemsRead.add(existing);
                }
            }
        }
        int index = 1;
        // New objectives are read from numbered parameters starting at 1 until the first missing
        // one, so a gap ends the scan, while blank values are skipped without ending it. Each new
        // slot has a null id and takes the sequence value that follows the kept slots.
        for (String objective; (objective = params.getStringParameter(decodeString(17733, 14938) + index)) != null; index++) {
            if (!StringUtils.isBlank(objective)) {
                final ObjectiveSlot slot = new ObjectiveSlot(null, ownerKey, objective, sequence);
                itemsRead.add(slot);
            }
        }

        // Labels are cleared first so columns left unselected this time drop out. OBJECTIVES is
        // put first to keep it at the head of the order; if it is also selected, the later put
        // sets its label without moving it.
        values.clear();
        values.put(ColumnKey.OBJECTIVES, null);
        final List<ColumnKey> keys = readSelectedColumns(params);
        for (final ColumnKey key : keys) {
            // Each selected column's label comes from a parameter named after the column plus a
            // fixed suffix.
            final String columnName = params.getStringParameter(key.name() + decodeString(17759, 5091));
            values.put(key, columnName);
        }

        this.scope = AccessMode.fromValue(params.getStringParameter(decodeString(17736, 867)));
        // items is replaced only after every parameter is read, since the kept-slot loop above
        // iterates the old list.
        items = itemsRead;
        // Each enabled flag is derived from both the selected columns and the list of columns
        // marked enabled.
        final List<String> visible = readEnabledColumns(params);
        objectivesEnabled = isColumnEnabled(keys, visible, ColumnKey.OBJECTIVES);
        targetDateEnabled = isColumnEnabled(keys, visible, ColumnKey.TARGET_DATE);
        howEnabled = isColumnEnabled(keys, visible, ColumnKey.HOW);
        detailsEnabled = isColumnEnabled(keys, visible, ColumnKey.DETAILS);
        measureEnabled = isColumnEnabled(keys, visible, ColumnKey.MEASURE);
        return this;
    }

    /**
     * Saves the appraisal form built by renderForm, where every field name is the column name
     * followed by slot id and entry index; for example column HOW, slot 12, index 3 gives HOW123.
     * Stored entries are updated, or deleted when every column comes back empty, and free indexes
     * holding any value become new entries. An empty string counts as no value.
     */
    @Override
    public void writeEntries(final TransactionContext params, final AppraisalContext appraisal, final boolean save) {
        // One DAO on the transaction's connection and id manager serves every insert, update and
        // delete in this call.
        final ObjectiveEntryDao dao = new ObjectiveEntryDao(params.getConnection(), params.getIDManager());
        // Declared outside the slot loop, so it keeps the highest index seen in any earlier slot
        // as well as the current one.
        int maxIndex = 0;
        if (items != null) {
            for (final ObjectiveSlot slot : items) {
                final List<ObjectiveEntry> list = entriesByKey.get(slot.getId());
                // Indexes that already have a stored entry in this slot, so the insert loop below
                // does not add a second entry under them.
                final Set<Integer> seen = new HashSet<>();
                if (list != null) {
                    for (ObjectiveEntry entry : list) {
                        if (entry.index > maxIndex) {
                            maxIndex = entry.index;
                        }
                        seen.add(entry.index);
                        String objectivesText = null;
                        String howText = null;
                        String detailsText = null;
                        String measureText = null;
                        Timestamp targetDate = null;
                        for (ColumnKey key : keys()) {
                            final String suffix = entry.slotId + "" + entry.index;
                            final String name = key.name() + suffix;
                            final String value = StringUtils.defaultIfEmpty(params.getStringParameter(name), null);
                            switch (key) {
                            case OBJECTIVES:
                                objectivesText = value;
                                break;
                            case HOW:
                                howText = value;
                                break;
                            case DETAILS:
                                detailsText = value;
                                break;
                            case MEASURE:
                                measureText = value;
                                break;
                            case TARGET_DATE:
                                // The date is parsed from the request under the same field name by
                                // EKPDate rather than taken from the string value.
                                targetDate = EKPDate.getTimestamp(name, params.getRequest(), params.calendarFactory());
                                break;
                            default:
                                break;
                            }
                        }
                        // All five values missing means the row was cleared on the form, so the
                        // stored entry is removed. Otherwise the entry object is overwritten with
                        // the values read and updated, which also changes what entriesByKey holds,
                        // since it is the same object.
                        if (objectivesText == null && howText == null && detailsText == null && measureText == null
                                && targetDate == null) {
                            dao.delete(entry.id);
                        } else {
                            entry.objectivesText = objectivesText;
                            entry.howText = howText;
                            entry.detailsText = detailsText;
                            entry.measureText = measureText;
                            entry.targetDate = targetDate;
                            dao.update(entry);
                        }
                    }
                }
                // Scans indexes 1 up to maxIndex + 3, matching the three blank rows renderForm
                // adds after the highest index. With entries at 1 and 2, max is 6 and indexes 3, 4
                // and 5 are checked.
                int max = maxIndex + 1 + 3;
                for (int index = 1; index < max; index++) {
                    if (!seen.contains(index)) {
                        String objectivesText = null;
                        String howText = null;
                        String detailsText = null;
                        String measureText = null;
                        Timestamp targetDate = null;
                        for (ColumnKey key : keys()) {
                            final String suffix = slot.getId() + "" + index;
                            final String name = key.name() + suffix;
                            final String value = StringUtils.defaultIfEmpty(params.getStringParameter(name), null);
                            switch (key) {
                            case OBJECTIVES:
                                objectivesText = value;
                                break;
                            case HOW:
                                howText = value;
                                break;
                            case DETAILS:
                                detailsText = value;
                                break;
                            case MEASURE:
                                measureText = value;
                                break;
                            case TARGET_DATE:
                                targetDate = EKPDate.getTimestamp(name, params.getRequest(), params.calendarFactory());
                                break;
                            default:
                                break;
                            }

                        }
                        // Only a row with at least one value becomes a new entry, carrying the
                        // appraisal id, component code, slot id and the index it was rendered
                        // under.
                        if (objectivesText != null || howText != null || detailsText != null || measureText != null
                                || targetDate != null) {
                            final ObjectiveEntry entry = new ObjectiveEntry(null, appraisal.getAppraisalId(),
                                    getComponentCode(), slot.getId(), index, objectivesText, howText, detailsText,
                                    measureText, targetDate);
                            dao.insert(entry);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports whether the section is complete for the given context. It returns true at once when
     * modification is required and verification is not ignored, or when the section is hidden from
     * the role. Otherwise it is satisfied only when filterEntries finds no entry missing a value
     * in an enabled column.
     */
    @Override
    public boolean isSatisfied(final AppraisalContext context, boolean forSubmission, boolean requireModified, boolean ignoreVerified) {
        if (!ignoreVerified && requireModified) {
            return true;
        }
        if (isHidden(context)) {
            return true;
        }
        boolean appraisee = !Role.APPRAISEE.matches(context.getRole());
        final List<ObjectiveEntry> list = filterEntries(appraisee);
        return list.isEmpty();
    }

    /**
     * Collects the entries that leave a column flagged in the visibility map empty.
     */
    private List<ObjectiveEntry> filterEntries(final boolean checkHideEmptyRows) {
        final List<ObjectiveEntry> loadedEntries = new ArrayList<>();
        // A null map means no entries are loaded, which gives an empty result.
        if (entriesByKey != null) {
            // getVisibilityMap puts all five column keys, so each get below unboxes a real
            // Boolean.
            final Map<ColumnKey, Boolean> filteredColumns = getVisibilityMap();
            for (Map.Entry<String, List<ObjectiveEntry>> e : entriesByKey.entrySet()) {
                // Slots with no entries add nothing.
                if (e.getValue() == null || e.getValue().size() == 0) {
                    continue;
                } else {
                    for (ObjectiveEntry entry : e.getValue()) {
                        // An entry is collected when any column that is both enabled and
                        // configured is blank. Text is checked with isBlank, so whitespace counts
                        // as empty, and a null target date counts as missing. For example with
                        // only HOW enabled, an entry whose how text is spaces is collected even
                        // when its other columns are filled.
                        if ((filteredColumns.get(ColumnKey.OBJECTIVES) && StringUtils.isBlank(entry.objectivesText))
                                || filteredColumns.get(ColumnKey.HOW) && StringUtils.isBlank(entry.howText)
                                || filteredColumns.get(ColumnKey.DETAILS) && StringUtils.isBlank(entry.detailsText)
                                || filteredColumns.get(ColumnKey.MEASURE) && StringUtils.isBlank(entry.measureText)
                                || filteredColumns.get(ColumnKey.TARGET_DATE) && entry.targetDate==null) {
                            loadedEntries.add(entry);
                        }
                    }
                }
            }
        }
        return loadedEntries;
    }

    /**
     * Hidden when the access mode does not allow the current role; renderForm also uses this for
     * the disabled add button and the editability checks.
     */
    @Override
    public boolean isHidden(AppraisalContext context) {
        return !scope.allows(context.getRole());
    }

    public AccessMode getScope() {
        return scope;
    }

    /**
     * Builds the editable table for an appraisal: a script and an add button tied to the component
     * code, a header row, then for each slot a title row, one row per stored entry and three blank
     * rows numbered after the highest stored index. Field names follow column name plus slot id
     * plus index, the scheme writeEntries reads back.
     */
    @Override
    public Element renderForm(ViewContext pc, String ownerKey, AppraisalContext context, boolean showMissing,
            boolean requiredComponent, boolean readOnlyView) {
        boolean appraisee = !Role.APPRAISEE.matches(context.getRole());
        final boolean skipEmpty = appraisee;
        final Div page = createContainer(pc, (Element) null);
        // The script text is assembled from constant pieces with the component code inserted, plus
        // one piece per configured column; the target date column uses its own piece rather than
        // the column name.
        Script script = new Script();
        script.setType(decodeString(17749, 26777));
        script.setLanguage(decodeString(17757, -22658));
        StringBuilder sb = new StringBuilder();
        sb.append(decodeString(17740, -24560) + getComponentCode() + decodeString(17745, -32579));
        sb.append(decodeString(17732, 9751));
        sb.append(decodeString(17790, -26653));
        sb.append(decodeString(17787, -9380));
        sb.append(decodeString(17747, -28606));
        sb.append(decodeString(17739, -9596));
        for (ColumnKey colName : keys()) {
            if (colName == ColumnKey.TARGET_DATE) {
                sb.append(decodeString(17755, 24938));
            }  else {
                sb.append(decodeString(17758, 1578) + colName.name() + decodeString(17756, -18999));
            }
        }
        sb.append(decodeString(17735, 4181));
        sb.append(decodeString(17746, 30311));
        sb.append(decodeString(17751, 26983));
        sb.append(decodeString(17750, -2168));
        sb.append(decodeString(17730, 10458));
        sb.append(decodeString(17789, 4361));

        script.addElement(sb.toString());
        page.addElement(script);

        // Set only when showMissing is true and at least one entry leaves an enabled column blank;
        // it then gates the second flag passed for stored rows.
        boolean hiddenOrNonmodifiable = false;
        List<ObjectiveEntry> loadedEntries = null;
        if (showMissing) {
            loadedEntries = filterEntries(skipEmpty);
            hiddenOrNonmodifiable = !loadedEntries.isEmpty();
        }
        BR enter = new BR();
        page.addElement(enter);
        Input button = HtmlUtil.createButton(decodeString(17754, -11409), pc.getResourceString(decodeString(17786, 19205)));
        // The click handler text embeds the component code twice; the button is disabled when the
        // section is hidden from the role.
        button.setOnClick(decodeString(17788, 2433) + getComponentCode() + decodeString(17785, -29812)
                + getComponentCode() + decodeString(17742, -279));
        button.setDisabled(isHidden(context));
        page.addElement(button);

        final Table table = new Table().setWidth(decodeString(17734, 3864));
        final TR header = new TR();
        header.addElement(new HeaderCell(decodeString(17737, 20766)));
        // Column count plus one for the delete checkbox column, used as the colspan of each slot
        // title row; with three columns the title spans four cells.
        int alwaysDisabled = keys().size() + 1;
        for (ColumnKey attribute : keys()) {
            header.addElement(new HeaderCell(pc.getResourceString(values.get(attribute))));
        }
        table.addElement(header);
        if (items != null && !items.isEmpty()) {
            final Map<ColumnKey, Boolean> columnModifiability = getVisibilityMap();
            for (final ObjectiveSlot slot : items) {
                table.addElement(new TR(new TD().addElement(new B(pc.getResourceString(slot.getDescription())))
                        .setColSpan(alwaysDisabled)));

                // Stored entries are shown in list order, and maxIndex tracks the highest index,
                // starting again at 0 for each slot.
                final List<ObjectiveEntry> list = entriesByKey.get(slot.getId());
                int maxIndex = 0;
                if (list != null) {
                    for (ObjectiveEntry entry : list) {
                        final TR row = new TR();
                        // Each stored row's checkbox is named with the prefix and entry id,
                        // grouped by the prefix and component code, and valued with slot id and
                        // index.
                        final CheckboxField deleteButton = HtmlUtil.createCheckbox(decodeString(17731, -13529) + entry.id,
                                decodeString(17731, -13529) + getComponentCode(), entry.slotId + "" + entry.index,
                                false, "");
                        row.addElement(new TD(deleteButton.getElement()));
                        for (ColumnKey attribute : keys()) {
                            String columnSuffix = entry.slotId + "" + entry.index;
                            Object value = fieldValue(attribute, entry);
                            // The first flag is true when the section is hidden or the column is
                            // editable for the status and role; the second combines
                            // hiddenOrNonmodifiable with that column's visibility flag.
                            boolean required = isHidden(context) || attribute.isEditable(null, context.getStatus(), context.getRole(),
                                    requiredComponent);
                            boolean enabled = hiddenOrNonmodifiable && columnModifiability.get(attribute);
                            row.addElement(attribute.createCell(pc, ownerKey, columnSuffix, null, value, required,
                                    enabled, appraisee));
                        }

                        maxIndex = entry.index > maxIndex ? entry.index : maxIndex;
                        table.addElement(row);
                    }
                }
                // Three blank rows follow, indexes maxIndex + 1 to maxIndex + 3; with stored
                // indexes 1 and 4 they are 5, 6 and 7, inside the same bound writeEntries scans.
                int max = maxIndex + 1 + 3;
                for (int ix = maxIndex + 1; ix < max; ix++) {
                    final TR row = new TR();
                    final CheckboxField deleteButton = HtmlUtil.createCheckbox(
                            decodeString(17731, -13529) + slot.getId() + "" + ix,
                            decodeString(17731, -13529) + getComponentCode(), slot.getId() + "" + ix, false, "");
                    row.addElement(new TD(deleteButton.getElement()));
                    for (ColumnKey attribute : keys()) {
                        // Text columns start empty and the date starts null; the second flag is
                        // always false for blank rows.
                        switch (attribute) {
                        case OBJECTIVES:
                        case HOW:
                        case DETAILS:
                        case MEASURE:
                            String columnSuffix = slot.getId() + "" + ix;
                            boolean enabled = isHidden(context)
                                    || attribute.isEditable(null, context.getStatus(), context.getRole(), requiredComponent);
                            row.addElement(
                                    attribute.createCell(pc, ownerKey, columnSuffix, null, "", enabled, false, appraisee));
                            break;
                        case TARGET_DATE:
                            // columnSuffix was declared in the text case; a switch block shares
                            // one scope, so this case assigns it again rather than redeclaring it.
                            columnSuffix = slot.getId() + "" + ix;
                            boolean required = isHidden(context)
                                    || attribute.isEditable(null, context.getStatus(), context.getRole(), requiredComponent);
                            row.addElement(attribute.createCell(pc, ownerKey, columnSuffix, null, null, required, false,
                                    appraisee));
                            break;
                        default:
                            break;
                        }
                    }

                    table.addElement(row);
                }
            }
        }

        page.addElement(new P().addElement(table));
        return page;
    }

    /**
     * Read-only counterpart of renderForm: the same column headers, a title row per slot spanning
     * every column, and one row of read-only cells per stored entry, filled through fieldValue.
     * There is no checkbox column and no blank rows, so the title colspan is just the column
     * count.
     */
    @Override
    public Element renderReadOnly(ViewContext pc, AppraisalContext context, boolean canEditComponent) {
        final Div page = createContainer(pc, (Element) null);
        final Table table = new Table().setWidth(decodeString(17734, 3864));
        TR row = new TR();
        for (ColumnKey attribute : keys()) {
            row.addElement(new HeaderCell(pc.getResourceString(values.get(attribute))));
        }
        table.addElement(row);
        if (items != null) {
            for (ObjectiveSlot slot : items) {
                table.addElement(new TR(new TD(new B(pc.getResourceString(slot.getDescription())))
                        .setColSpan(keys().size())));
                final List<ObjectiveEntry> list = entriesByKey.get(slot.getId());
                if (list != null) {
                    for (ObjectiveEntry entry : list) {
                        row = new TR();
                        for (ColumnKey attribute : keys()) {
                            Object value = fieldValue(attribute, entry);
                            row.addElement(attribute.createReadOnlyCell(pc, null, value));
                        }
                        table.addElement(row);
                    }
                }
            }
        }
        return page.addElement(new P().addElement(table));
    }

    public List<ObjectiveSlot> getItems() {
        return items;
    }

    /**
     * Adds a titled field set holding the shared component summary and the access section for the
     * current scope.
     */
    private void addSummary(ViewContext pc, final Div page, ParticipantChain participantChain) {
        final FieldSet group = HtmlUtil.createFieldSet(pc.getBundle().getString(decodeString(17752, 23491)));
        group.addElement(createSummary(pc, this, participantChain));
        group.addElement(createAccessSection(pc, scope, false));
        page.addElement(group);
    }

    /**
     * Builds the settings part of the configuration form: a column selector offering all five
     * columns with the current selection and labels, a table listing each slot with a delete box
     * and an editable description, and a final row for entering a new objective. Delete boxes and
     * the new-objective field are disabled once form.usageCount is above zero, while the
     * descriptions stay editable.
     */
    private void addObjectivesTable(ViewContext pc, Div page, Form2 form) {
        final FieldSet group = HtmlUtil.createFieldSet(pc.getBundle().getString(decodeString(17784, 4022)));
        final TableStyler findInList = new TableStyler();
        group.addElement(createColumnSelector(pc, new ColumnKey[] { ColumnKey.OBJECTIVES, ColumnKey.HOW,
                ColumnKey.DETAILS, ColumnKey.MEASURE, ColumnKey.TARGET_DATE }, keys(), values, form.getMode()));

        group.addElement(pc.getResourceString(decodeString(17748, 27935)));
        Table table = new Table();
        TableStyler.applyStyle(table);
        table.addElement(
                new TR().addElement(new HeaderCell(pc.getResourceString(decodeString(17738, 31091))))
                        .addElement(new HeaderCell(pc.getResourceString(decodeString(17791, 12009)))));

        if (items != null) {
            for (ObjectiveSlot slot : items) {
                final AttributeWidget widget = HtmlUtil.createTextField(decodeString(17753, 14291) + slot.getId(),
                        slot.getDescription(), 1000, 50, "");
                // Every delete box shares one parameter name and carries the slot id as its value,
                // which readParameters reads as the list of slots to drop.
                final AttributeWidget delete = HtmlUtil.createCheckboxWidget(decodeString(17729, -19524), slot.getId(),
                        false, "");
                delete.getInput().setDisabled(form.usageCount > 0);
                table.addElement(new TR().addElement(new TD(delete.getInput()).setAlign(decodeString(17741, -20550)))
                        .addElement(new TD(widget.getInput())));
            }
        }
        final AttributeWidget widget = HtmlUtil.createTextField(decodeString(17743, 15657), "", 1000, 50, "");
        widget.getInput().setDisabled(form.usageCount > 0);
        TR tr;
        // The last row has a disabled input in place of a delete box; TableStyler decorates its
        // text field and registers the row with the page buffer.
        table.addElement(tr = new TR()
                .addElement(new TD(new Input(decodeString(17728, 23431)).setDisabled(true))
                        .setAlign(decodeString(17741, -20550)))
                .addElement(new TD(findInList.decorate(widget.getInput()))));

        findInList.register(pc.getPageBuffer(), tr);

        group.addElement(table);
        page.addElement(group);
    }

    /**
     * Configuration form content: the summary field set first, then the objectives settings table.
     */
    @Override
    public void addContent(Div page, ViewContext pc, Form2 form,
            Map<String, Appraisal> assessorIdToAppraisalChain, ParticipantChain participantChain) {
        addSummary(pc, page, participantChain);
        addObjectivesTable(pc, page, form);
    }

    /**
     * This component adds no validation errors of its own; the returned list is immutable.
     */
    @Override
    public List<String> getValidationErrors() {
        return Collections.emptyList();
    }

    public boolean isObjectivesEnabled() {
        return objectivesEnabled;
    }

    public boolean isTargetDateEnabled() {
        return targetDateEnabled;
    }

    public boolean isHowEnabled() {
        return howEnabled;
    }

    public boolean isDetailsEnabled() {
        return detailsEnabled;
    }

    public boolean isMeasureEnabled() {
        return measureEnabled;
    }

    /**
     * Starts from the superclass map and overrides all five column flags, so a column counts only
     * when its enabled flag is set and it is among the configured columns. For example howEnabled
     * true with HOW not added gives false. filterEntries and renderForm rely on every one of the
     * five keys being present.
     */
    @Override
    protected Map<ColumnKey, Boolean> getVisibilityMap() {
        final Map<ColumnKey, Boolean> bits = super.getVisibilityMap();
        final List<ColumnKey> keys = keys();
        boolean objectiveVisible = (objectivesEnabled && keys.contains(ColumnKey.OBJECTIVES));
        bits.put(ColumnKey.OBJECTIVES, objectiveVisible);

        boolean targetDateVisible = (targetDateEnabled && keys.contains(ColumnKey.TARGET_DATE));
        bits.put(ColumnKey.TARGET_DATE, targetDateVisible);

        boolean howVisible = (howEnabled && keys.contains(ColumnKey.HOW));
        bits.put(ColumnKey.HOW, howVisible);

        boolean detailsVisible = (detailsEnabled && keys.contains(ColumnKey.DETAILS));
        bits.put(ColumnKey.DETAILS, detailsVisible);

        boolean measureVisible = (measureEnabled && keys.contains(ColumnKey.MEASURE));
        bits.put(ColumnKey.MEASURE, measureVisible);

        return bits;
    }

    /** Decodes the string constant at the given slot with the given key, caching the result. */
    private static String decodeString(int id, int key) {
        // The id is mapped to a slot by XOR with a constant and masking to 16 bits; the result
        // must be below 40, the size of both tables.
        int slot = (id ^ 0x455c) & 0xffff;
        // Only the first call for a slot decodes; later calls return the cached string.
        if (STRING_CACHE[slot] == null) {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            int seed;
            // The low byte of the first packed character picks one of 256 seeds from this table.
            switch (chars[0] & 0xff) {
            case 0: seed = 187; break;
            case 1: seed = 146; break;
            case 2: seed = 7; break;
            case 3: seed = 122; break;
            case 4: seed = 40; break;
            case 5: seed = 62; break;
            case 6: seed = 183; break;
            case 7: seed = 143; break;
            case 8: seed = 11; break;
            case 9: seed = 204; break;
            case 10: seed = 27; break;
            case 11: seed = 236; break;
            case 12: seed = 115; break;
            case 13: seed = 175; break;
            case 14: seed = 230; break;
            case 15: seed = 192; break;
            case 16: seed = 52; break;
            case 17: seed = 167; break;
            case 18: seed = 199; break;
            case 19: seed = 45; break;
            case 20: seed = 186; break;
            case 21: seed = 200; break;
            case 22: seed = 195; break;
            case 23: seed = 87; break;
            case 24: seed = 46; break;
            case 25: seed = 90; break;
            case 26: seed = 55; break;
            case 27: seed = 155; break;
            case 28: seed = 180; break;
            case 29: seed = 119; break;
            case 30: seed = 241; break;
            case 31: seed = 101; break;
            case 32: seed = 58; break;
            case 33: seed = 98; break;
            case 34: seed = 198; break;
            case 35: seed = 35; break;
            case 36: seed = 34; break;
            case 37: seed = 197; break;
            case 38: seed = 17; break;
            case 39: seed = 235; break;
            case 40: seed = 163; break;
            case 41: seed = 108; break;
            case 42: seed = 8; break;
            case 43: seed = 140; break;
            case 44: seed = 75; break;
            case 45: seed = 42; break;
            case 46: seed = 78; break;
            case 47: seed = 0; break;
            case 48: seed = 202; break;
            case 49: seed = 118; break;
            case 50: seed = 203; break;
            case 51: seed = 20; break;
            case 52: seed = 171; break;
            case 53: seed = 13; break;
            case 54: seed = 76; break;
            case 55: seed = 43; break;
            case 56: seed = 31; break;
            case 57: seed = 177; break;
            case 58: seed = 82; break;
            case 59: seed = 201; break;
            case 60: seed = 15; break;
            case 61: seed = 95; break;
            case 62: seed = 106; break;
            case 63: seed = 88; break;
            case 64: seed = 2; break;
            case 65: seed = 229; break;
            case 66: seed = 61; break;
            case 67: seed = 255; break;
            case 68: seed = 164; break;
            case 69: seed = 240; break;
            case 70: seed = 141; break;
            case 71: seed = 189; break;
            case 72: seed = 154; break;
            case 73: seed = 5; break;
            case 74: seed = 244; break;
            case 75: seed = 182; break;
            case 76: seed = 210; break;
            case 77: seed = 208; break;
            case 78: seed = 251; break;
            case 79: seed = 205; break;
            case 80: seed = 120; break;
            case 81: seed = 248; break;
            case 82: seed = 80; break;
            case 83: seed = 130; break;
            case 84: seed = 190; break;
            case 85: seed = 68; break;
            case 86: seed = 59; break;
            case 87: seed = 134; break;
            case 88: seed = 51; break;
            case 89: seed = 233; break;
            case 90: seed = 56; break;
            case 91: seed = 36; break;
            case 92: seed = 71; break;
            case 93: seed = 216; break;
            case 94: seed = 196; break;
            case 95: seed = 60; break;
            case 96: seed = 131; break;
            case 97: seed = 70; break;
            case 98: seed = 224; break;
            case 99: seed = 26; break;
            case 100: seed = 109; break;
            case 101: seed = 112; break;
            case 102: seed = 37; break;
            case 103: seed = 220; break;
            case 104: seed = 41; break;
            case 105: seed = 73; break;
            case 106: seed = 94; break;
            case 107: seed = 65; break;
            case 108: seed = 174; break;
            case 109: seed = 57; break;
            case 110: seed = 185; break;
            case 111: seed = 49; break;
            case 112: seed = 165; break;
            case 113: seed = 249; break;
            case 114: seed = 173; break;
            case 115: seed = 133; break;
            case 116: seed = 160; break;
            case 117: seed = 129; break;
            case 118: seed = 125; break;
            case 119: seed = 100; break;
            case 120: seed = 74; break;
            case 121: seed = 33; break;
            case 122: seed = 83; break;
            case 123: seed = 193; break;
            case 124: seed = 237; break;
            case 125: seed = 110; break;
            case 126: seed = 91; break;
            case 127: seed = 72; break;
            case 128: seed = 169; break;
            case 129: seed = 238; break;
            case 130: seed = 232; break;
            case 131: seed = 168; break;
            case 132: seed = 96; break;
            case 133: seed = 152; break;
            case 134: seed = 222; break;
            case 135: seed = 137; break;
            case 136: seed = 114; break;
            case 137: seed = 127; break;
            case 138: seed = 89; break;
            case 139: seed = 136; break;
            case 140: seed = 16; break;
            case 141: seed = 25; break;
            case 142: seed = 50; break;
            case 143: seed = 179; break;
            case 144: seed = 86; break;
            case 145: seed = 243; break;
            case 146: seed = 212; break;
            case 147: seed = 21; break;
            case 148: seed = 77; break;
            case 149: seed = 247; break;
            case 150: seed = 188; break;
            case 151: seed = 191; break;
            case 152: seed = 145; break;
            case 153: seed = 32; break;
            case 154: seed = 28; break;
            case 155: seed = 242; break;
            case 156: seed = 225; break;
            case 157: seed = 29; break;
            case 158: seed = 47; break;
            case 159: seed = 245; break;
            case 160: seed = 254; break;
            case 161: seed = 64; break;
            case 162: seed = 123; break;
            case 163: seed = 158; break;
            case 164: seed = 116; break;
            case 165: seed = 206; break;
            case 166: seed = 135; break;
            case 167: seed = 148; break;
            case 168: seed = 213; break;
            case 169: seed = 30; break;
            case 170: seed = 223; break;
            case 171: seed = 207; break;
            case 172: seed = 250; break;
            case 173: seed = 124; break;
            case 174: seed = 38; break;
            case 175: seed = 117; break;
            case 176: seed = 218; break;
            case 177: seed = 215; break;
            case 178: seed = 92; break;
            case 179: seed = 6; break;
            case 180: seed = 113; break;
            case 181: seed = 139; break;
            case 182: seed = 209; break;
            case 183: seed = 253; break;
            case 184: seed = 39; break;
            case 185: seed = 246; break;
            case 186: seed = 23; break;
            case 187: seed = 221; break;
            case 188: seed = 54; break;
            case 189: seed = 132; break;
            case 190: seed = 105; break;
            case 191: seed = 176; break;
            case 192: seed = 85; break;
            case 193: seed = 214; break;
            case 194: seed = 1; break;
            case 195: seed = 217; break;
            case 196: seed = 19; break;
            case 197: seed = 142; break;
            case 198: seed = 18; break;
            case 199: seed = 22; break;
            case 200: seed = 48; break;
            case 201: seed = 53; break;
            case 202: seed = 194; break;
            case 203: seed = 66; break;
            case 204: seed = 150; break;
            case 205: seed = 166; break;
            case 206: seed = 99; break;
            case 207: seed = 24; break;
            case 208: seed = 211; break;
            case 209: seed = 153; break;
            case 210: seed = 151; break;
            case 211: seed = 79; break;
            case 212: seed = 128; break;
            case 213: seed = 184; break;
            case 214: seed = 162; break;
            case 215: seed = 9; break;
            case 216: seed = 126; break;
            case 217: seed = 239; break;
            case 218: seed = 157; break;
            case 219: seed = 252; break;
            case 220: seed = 44; break;
            case 221: seed = 14; break;
            case 222: seed = 170; break;
            case 223: seed = 172; break;
            case 224: seed = 104; break;
            case 225: seed = 97; break;
            case 226: seed = 228; break;
            case 227: seed = 227; break;
            case 228: seed = 67; break;
            case 229: seed = 234; break;
            case 230: seed = 226; break;
            case 231: seed = 107; break;
            case 232: seed = 12; break;
            case 233: seed = 81; break;
            case 234: seed = 102; break;
            case 235: seed = 93; break;
            case 236: seed = 219; break;
            case 237: seed = 231; break;
            case 238: seed = 121; break;
            case 239: seed = 156; break;
            case 240: seed = 10; break;
            case 241: seed = 3; break;
            case 242: seed = 149; break;
            case 243: seed = 4; break;
            case 244: seed = 144; break;
            case 245: seed = 103; break;
            case 246: seed = 138; break;
            case 247: seed = 84; break;
            case 248: seed = 111; break;
            case 249: seed = 159; break;
            case 250: seed = 161; break;
            case 251: seed = 63; break;
            case 252: seed = 147; break;
            case 253: seed = 181; break;
            case 254: seed = 69; break;
            default: seed = 178; break;
            }
            // Two running keys are derived, the low byte of key minus the seed and the high byte
            // minus the seed, each wrapped into 0 to 255. For example a low byte of 10 with seed
            // 20 gives -10, wrapped to 246.
            int even = (key & 0xff) - seed;
            if (even < 0) {
                even += 256;
            }
            int odd = ((key & 0xffff) >>> 8) - seed;
            if (odd < 0) {
                odd += 256;
            }
            // Even positions use the first key and odd positions the second. After each character
            // the key is rotated right by 3 within 8 bits and XORed with the character just
            // produced, so each output depends on the earlier ones in its lane.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ even);
                    even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
                }
            }
            // The result is interned and stored in the cache slot.
            STRING_CACHE[slot] = new String(chars).intern();
        }
        return STRING_CACHE[slot];
    }

}
