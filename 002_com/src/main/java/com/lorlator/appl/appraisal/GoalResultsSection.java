/*
 * Builds an appraisal section that lists goals as a table of rating and comment columns, renders
 * it read-only or as an editable form, and writes the submitted values back. Configuration lives
 * in the shared GoalResultsState: readState fills it from request parameters, and
 * getDisplayedFields derives the column list from it, which drives headers, row cells, labels and
 * the unit row. Goal rows must be supplied through addRows before render, renderEditable or
 * isComplete run, since those read only the rows list. Form names are built from the section
 * prefix by qualifyName and getListParameterName, so the hidden inputs written by buildNameTd and
 * buildRowCells are the same names that saveGoals and buildGoalRecord read back. Literal names and
 * keys come from an encoded table that decodeString unpacks and caches on first use.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.Permissions.AccessRights;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.appl.goal.DefaultGoalSaver;
import com.lorlator.appl.goal.GoalDisplayMode;
import com.lorlator.appl.goal.GoalFormAction;
import com.lorlator.appl.goal.GoalSaver;
import com.lorlator.appl.goal.GoalType;
import com.lorlator.appl.goal.ReviewOptions;
import com.lorlator.appl.review.store.GoalPersister;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.goal.GoalDao;
import com.lorlator.dao.appl.goal.OrgGoalDao;
import com.lorlator.dao.content.ContentDao;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.ComponentActionItem;
import com.lorlator.view.component.action.ActionGroup;
import com.lorlator.view.table.HeaderCell;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Adds goal rows and a mutable configuration state to the base appraisal section; the base class
 * supplies the prefix, resolveValue, validation helpers and the default field visibility.
 */
public class GoalResultsSection
    extends AppraisalSection {

    /**
     * Attribute and parameter names are assigned once, in the static initializer, from the string
     * table; emptyAttributeKey is set to an empty value on the editable root div whichever branch
     * is taken.
     */
    private static final String emptyAttributeKey;

    private static final String secondaryAttributeKey;

    private static final String statusKey;

    private static final String ratingKey;

    private static final String nameKey;

    /**
     * valueKey carries a goal code: it is the attribute on the remove action and the entry key
     * under which buildActionParams stores the row code.
     */
    private static final String idKey;

    private static final String valueKey;

    /**
     * typeKey comes from the same table entry that saveGoals skips as a goal id and that
     * buildNewRowTr uses as the template row's id and key.
     */
    private static final String typeKey;

    /**
     * parameterPrefix comes from the same entry that saveGoals and renderEditable concatenate with
     * the section prefix to name the organisation goal code field.
     */
    private static final String parameterPrefix;

    /**
     * Replaced wholesale by load, so section settings change only through readState or the
     * individual setters below.
     */
    private GoalResultsState state;

    /**
     * Final and only ever appended to by addRows; nothing here removes rows, and render,
     * renderEditable, isComplete and getRecordsByKey all read this list.
     */
    private final List<GoalRow> rows;

    /**
     * Raw entries produced by the static initializer, indexed by decodeString.
     */
    private static final String[] encodedStrings;
    /**
     * Lazy cache of decoded entries, the same length as the raw table; a null slot means the entry
     * has not been decoded yet.
     */
    private static final String[] decodedStrings;

    // Substitution table used to derive the per-entry key from the first character of an encoded entry.
    private static final int[] KEY_TABLE = {
        44, 99, 128, 27, 88, 130, 143, 145, 132, 100,
        167, 229, 190, 57, 4, 156, 200, 102, 51, 129,
        43, 255, 111, 86, 115, 120, 169, 114, 196, 253,
        70, 250, 11, 95, 199, 215, 161, 151, 160, 219,
        65, 18, 221, 93, 166, 123, 71, 1, 236, 8,
        235, 40, 76, 84, 39, 182, 244, 232, 85, 82,
        33, 242, 159, 46, 194, 173, 103, 108, 41, 47,
        23, 97, 124, 60, 19, 135, 217, 73, 61, 139,
        177, 170, 12, 131, 117, 105, 42, 45, 202, 174,
        178, 134, 142, 206, 247, 127, 230, 180, 116, 197,
        224, 223, 185, 231, 138, 34, 125, 92, 193, 175,
        89, 212, 21, 146, 77, 203, 172, 106, 233, 66,
        17, 187, 164, 14, 74, 218, 251, 214, 25, 209,
        119, 35, 10, 220, 163, 80, 249, 81, 7, 181,
        136, 69, 245, 238, 211, 208, 96, 64, 53, 68,
        5, 144, 83, 192, 240, 237, 226, 225, 59, 30,
        155, 50, 15, 109, 126, 62, 113, 87, 2, 171,
        179, 216, 13, 176, 55, 90, 98, 112, 133, 186,
        205, 207, 165, 227, 147, 157, 37, 158, 72, 20,
        91, 195, 94, 63, 149, 101, 6, 183, 121, 152,
        201, 3, 234, 38, 241, 28, 9, 189, 56, 22,
        198, 54, 49, 0, 29, 78, 137, 52, 118, 154,
        153, 104, 75, 246, 31, 188, 228, 122, 210, 140,
        204, 184, 67, 26, 213, 79, 36, 254, 148, 58,
        110, 24, 107, 162, 16, 150, 191, 222, 239, 32,
        243, 168, 141, 48, 252, 248 };

    // Unpacks the length-prefixed string table from two packed blobs, each with its own key.
    static {
        // Sized to hold every entry of both blobs; decodedStrings below is given the same length
        // so the two arrays share indexes.
        String[] table = new String[69];
        int count = 0;
        // Cycled by character position modulo 7 and combined with the current blob key, so the
        // same character decodes differently at different offsets.
        int[] chunkKey = { 98, 85, 218, 118, 109, 38, 156 };
        String blob = "";
        int blobLength = blob.length();
        // Length of the first chunk; every later length is read from the single character that
        // sits just before its chunk.
        char chunkLength = '\r';
        int position = -1;
        int blobKey = 42;
        boolean lastBlob = false;
        while (true) {
            // Steps over the length character, so the substring starts at the chunk's first
            // payload character.
            position++;
            char[] chunk = blob.substring(position, position + chunkLength).toCharArray();
            int pos = 0;
            do {
                // Each character is XORed with the blob key combined with the rotating chunk key;
                // applying the same XOR again would restore the stored text.
                chunk[pos] = (char)(chunk[pos] ^ (blobKey ^ chunkKey[pos % 7]));
                pos++;
            } while (pos < chunk.length);
            table[count++] = new String(chunk).intern();
            // Moves to the length character of the next chunk, or past the end of the blob when
            // this chunk was the last one.
            position += chunkLength;
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            // The second blob is the last one, so its end stops the loop instead of switching
            // blobs again.
            if (lastBlob) {
                break;
            }
            // Resets the position, first chunk length and blob key for the second blob and marks
            // it as the final pass.
            blob = "";
            blobLength = blob.length();
            chunkLength = '\b';
            position = -1;
            blobKey = 24;
            lastBlob = true;
        }
        // Both arrays must be assigned before the decodeString calls below, because decodeString
        // reads encodedStrings and writes into decodedStrings.
        encodedStrings = table;
        decodedStrings = new String[69];
        valueKey = decodeString(32378, 15382);
        parameterPrefix = decodeString(32350, 32341);
        statusKey = decodeString(32292, -9122);
        idKey = decodeString(32362, 22041);
        emptyAttributeKey = decodeString(32295, -24921);
        ratingKey = decodeString(32377, 20259);
        nameKey = decodeString(32338, -20828);
        secondaryAttributeKey = decodeString(32335, 1006);
        typeKey = decodeString(32342, 26221);
    }

    /**
     * Every new section starts with an empty rows list; a non-null state argument is used as is,
     * so the caller keeps sharing that object.
     */
    public GoalResultsSection(String code, String name, String description, String status, int number,
                              List<Person> people, String comments, GoalResultsState state) {
        // The section type is fixed to GOAL_RESULTS whatever the caller supplies.
        super(code, SectionType.GOAL_RESULTS, name, description, status, number, people, comments);
        if (state == null) {
            this.state = new GoalResultsState();
            if (defaults() == null) {
                this.state = state;
            }
        } else {
            this.state = state;
        }
        this.rows = new ArrayList<>();
    }

    /**
     * Rebuilds the configuration from the current request and returns this same instance, so
     * existing rows are kept while the settings are replaced.
     */
    @Override
    protected BaseSection load(TransactionContext context, RequestContext request, AppraisalSettings settings)
        throws com.lorlator.appl.LocalizedException {
        state = readState(context, request);
        return this;
    }

    /**
     * Appends the name to this section's prefix, so field names carry the prefix of the section
     * they belong to.
     */
    private String prefixName(String name) {
        return getPrefix() + name;
    }

    /**
     * Joins a scope, the prefix and a name; with prefix p1 and goal code 42, Column.AGREED_RATING
     * yields AGREED_RATINGp142, the same name that buildRowCells gives the input for that cell.
     */
    private String qualifyName(String code, String name) {
        return code + "" + prefixName(name);
    }

    /**
     * One hidden input with this name is written per rendered row by buildNameTd, so saveGoals
     * gets back one goal code per row.
     */
    private String getListParameterName() {
        return (decodeString(32351, -26641) + getPrefix());
    }

    /**
     * Reads the submitted value of one column for one goal, using the column's enum name as the
     * scope.
     */
    private String getFieldParameter(TransactionContext context, Column type, String code) {
        return context.getStringParameter(qualifyName(type.name(), code));
    }

    private String getScopedParameter(TransactionContext context, String scope, String code) {
        return context.getStringParameter(qualifyName(scope, code));
    }

    /**
     * Ratings are stored as null when blank, whereas comments keep whatever resolveValue returns.
     */
    private String nullIfBlank(String str) {
        return Validate.isBlank(str) ? null : str;
    }

    /**
     * Rebuilds one goal's record from the form by merging the submitted values with those already
     * held in the matching row.
     */
    private GoalRecord buildGoalRecord(TransactionContext context, String goalId, AppraisalContext appraisalContext) {
        // The key comes from the hidden input that buildNameTd writes under the same scope, and it
        // links the submission back to the row loaded earlier.
        String key = getScopedParameter(context, decodeString(32339, -2657), goalId);
        GoalRecord record = (GoalRecord)getRecordsByKey().get(key);
        // With no matching row, ratings fall back to null and comments to the empty string before
        // they are merged.
        String existingAppraiseeRating = record == null ? null : record.appraiseeRating;
        String existingAppraiserRating = record == null ? null : record.appraiserRating;
        String existingAgreedRating = record == null ? null : record.agreedRating;
        String existingAppraiseeComments = record == null ? "" : record.appraiseeComments;
        String existingAppraiserComments = record == null ? "" : record.appraiserComments;
        String newAppraiseeComments = getFieldParameter(context, Column.APPRAISEE_COMMENTS, goalId);
        String newAppraiserComments = getFieldParameter(context, Column.APPRAISER_COMMENTS, goalId);
        String newAppraiseeRating = getFieldParameter(context, Column.APPRAISEE_RATING, goalId);
        String newAppraiserRating = getFieldParameter(context, Column.APPRAISER_RATING, goalId);
        String newAgreedRating = getFieldParameter(context, Column.AGREED_RATING, goalId);
        // resolveValue decides, column by column, how the new and the existing value combine,
        // using the appraisal context and the goal definition.
        String appraiseeRating = resolveValue(newAppraiseeRating, existingAppraiseeRating, Column.APPRAISEE_RATING, appraisalContext, getGoalDefinition());
        String appraiserRating = resolveValue(newAppraiserRating, existingAppraiserRating, Column.APPRAISER_RATING, appraisalContext, getGoalDefinition());
        String agreedRating = resolveValue(newAgreedRating, existingAgreedRating, Column.AGREED_RATING, appraisalContext, getGoalDefinition());
        String appraiseeComments = resolveValue(newAppraiseeComments, existingAppraiseeComments, Column.APPRAISEE_COMMENTS, appraisalContext, getGoalDefinition());
        String appraiserComments = resolveValue(newAppraiserComments, existingAppraiserComments, Column.APPRAISER_COMMENTS, appraisalContext, getGoalDefinition());
        // The record keeps the submitted key and goal id; the flag after the three ratings is
        // always false when built here.
        return new GoalRecord(key, goalId, nullIfBlank(appraiseeRating), nullIfBlank(appraiserRating), nullIfBlank(agreedRating), false, appraiseeComments, appraiserComments);
    }

    /**
     * Saves the ratings and comments of the submitted goals, then handles an organisation goal
     * code when one was entered.
     */
    @Override
    public void saveGoals(TransactionContext context, AppraisalContext appraisalContext, boolean forceUpdate)
        throws com.lorlator.appl.LocalizedException {
        List<GoalRecord> records = new ArrayList<>();
        // All values of the list parameter, one per row in the submitted form; null when the form
        // had no rows.
        String[] goalIds = context.getUtf8ParameterValues(getListParameterName());
        // Filled by the hidden input added in renderEditable, so it is blank unless client input
        // set a code.
        String orgGoalCode = context.getStringParameter(decodeString(32350, 32341) + getPrefix());
        if (goalIds != null) {
            for (String goalId : goalIds) {
                // Skips the template row id used by buildNewRowTr, so an unfilled copy of the
                // blank row is not turned into a record.
                if (!decodeString(32342, 26221).equals(goalId)) {
                    GoalRecord record = buildGoalRecord(context, goalId, appraisalContext);
                    records.add(record);
                }
                if (defaults() == null)
                    break;
            }
        }
        // Runs even when no goal ids were submitted, in which case the persister gets an empty
        // list; the effective date may be null because orNull unwraps an absent value.
        new GoalPersister(context.getContextManager(), context.getConnection()).persist(
            appraisalContext.getCode(),
            (Timestamp)appraisalContext.getAppraisal().getSettings().effectiveDate.orNull(), getPrefix(),
            records, ((User)context.assignment().get()).getUserId());
        // A blank code skips the organisation goal handling entirely.
        if (!Validate.isBlank(orgGoalCode)) {
            OrgGoalDao orgGoalDao = new OrgGoalDao(context.getConnection());
            boolean orgGoalExists = orgGoalDao.exists(orgGoalCode);
            // An existing goal with this code is removed before the saver runs; a
            // LocalizedException from the removal propagates unchanged through asAppException.
            try {
                if (orgGoalExists) {
                    removeOrgGoal(context, orgGoalDao, orgGoalCode);
                    if (defaults() != null) {
                        return;
                    }
                }
            } catch (LocalizedException e) {
                throw asAppException(e);
            }
            GoalSaver<?, ?> saver = createGoalSaver(context.getContextManager(), context.getConnection(), context.getIDManager());
            // The assignment id is passed for both of the last two arguments.
            saver.save(Arrays.asList(orgGoalCode), (String)context.assignmentId().get(), (String)context.assignmentId().get());
        }
    }

    /**
     * Protected factory for the saver, so a subclass can return a different GoalSaver; every DAO
     * it builds shares the caller's connection.
     */
    protected GoalSaver<?, ?> createGoalSaver(
        ContextManager contextManager, Connection connection, ContentContext contentContext) {
        GoalDao goalDao = new GoalDao(connection);
        ReviewOptions reviewOptions = new ReviewOptions(connection);
        ContentDao contentDao = new ContentDao(connection, contentContext);
        return new DefaultGoalSaver(goalDao, contextManager, connection, contentDao, reviewOptions, false);
    }

    /**
     * Reads the section configuration from the settings form written by buildDetails; its
     * parameter names match the select, radio, checkbox and text fields added there.
     */
    public GoalResultsState readState(TransactionContext context, RequestContext requestContext)
        throws com.lorlator.appl.LocalizedException {
        List<Column> fields = readFields(context);
        List<AppraisalRole> roles = readRoles(context);
        // Same parameter as the checkbox created in addLayoutSection; it becomes the AccessPolicy
        // flag behind isAccessible.
        boolean hiddenGoalsAccessible = context.getYnParameter(decodeString(32336, -23155));
        GoalNavigation navigation = GoalNavigation.fromCode(context.getStringParameter(decodeString(32380, 11160)));
        String cycleId = context.getStringParameter(decodeString(32376, -18104));
        Visibility visibility = Visibility.fromCode(context.getStringParameter(decodeString(32330, -21985)));
        // These two flags only record whether a comment column was ticked; the separate
        // commentEnabled values below also take the roles into account.
        boolean appraiseeComments = fields.contains(Column.APPRAISEE_COMMENTS);
        boolean appraiserComments = fields.contains(Column.APPRAISER_COMMENTS);
        int minCount = context.getIntParameter(decodeString(32379, 8108));
        int maxCount = context.getIntParameter(decodeString(32327, 256));
        // The range is checked by validateRange before the state is built, so a bad pair is
        // handled there rather than stored.
        validateRange(minCount, maxCount);
        GoalResultsState resultsState = new GoalResultsState(
            context.getStringParameter(decodeString(32291, 14127)),
            (FieldSpec)requestContext.getFieldSpecs().get(context.getStringParameter(decodeString(32375, 120))),
            GoalRatingType.fromCode(context.getStringParameter(decodeString(32364, -18031))),
            visibility,
            fields.contains(Column.APPRAISEE_RATING),
            fields.contains(Column.APPRAISER_RATING),
            fields.contains(Column.AGREED_RATING),
            new AccessPolicy(hiddenGoalsAccessible),
            appraiseeComments,
            appraiserComments,
            navigation,
            cycleId,
            commentEnabled(fields, roles, Column.APPRAISEE_COMMENTS),
            commentEnabled(fields, roles, Column.APPRAISER_COMMENTS),
            minCount,
            maxCount
        );
        return resultsState;
    }

    /**
     * The order here is the column order used by the header, every row, the summary and the unit
     * row index.
     */
    private List<Column> getDisplayedFields() {
        List<Column> fields = new ArrayList<>();
        if (isAppraiseeCommentsEnabled()) {
            fields.add(Column.APPRAISEE_COMMENTS);
        }
        if (isAppraiserCommentsEnabled()) {
            fields.add(Column.APPRAISER_COMMENTS);
        }
        // Rating columns need a goal definition; without one only comment columns appear, for
        // example just APPRAISER_COMMENTS even when the agreed rating is enabled.
        if (getGoalDefinition() != null) {
            if (isAppraiseeRatingEnabled()) {
                fields.add(Column.APPRAISEE_RATING);
            }
            if (isAppraiserRatingEnabled()) {
                fields.add(Column.APPRAISER_RATING);
            }
            if (isAgreedRatingEnabled()) {
                fields.add(Column.AGREED_RATING);
            }
        }
        return fields;
    }

    /**
     * Maps each displayed column to its bundle key; the lookup into the bundle happens later in
     * buildHeaderTable.
     */
    private Map<Column, String> getFieldLabels() {
        Map<Column, String> labels = new HashMap<>();
        List<Column> displayedFields = getDisplayedFields();
        for (Iterator<Column> iterator = displayedFields.iterator(); iterator.hasNext();) {
            Column fieldType = (Column)iterator.next();
            labels.put(fieldType, fieldType.getLabelKey());
            if (defaults() == null)
                break;
        }
        return labels;
    }

    /**
     * Returns null when no goal definition is set or when the displayed columns have no rating,
     * and otherwise the definition's own rendering for those columns.
     */
    private Element buildSummaryElement(ViewContext context) {
        FieldSpec goalDefinition = getGoalDefinition();
        if (goalDefinition == null)
            return null;
        List<Column> displayedFields = getDisplayedFields();
        for (Iterator<Column> iterator = displayedFields.iterator(); iterator.hasNext();) {
            Column fieldType = (Column)iterator.next();
            if (fieldType.hasRating()) {
                return goalDefinition.render(context, getDisplayedFields());
            }
            if (defaults() == null)
                break;
        }
        return null;
    }

    /**
     * Read-only view: summary, a header without an actions column, then one table row per goal
     * showing its label, due date and per-column flags.
     */
    @Override
    public Element render(ViewContext context, AppraisalContext appraisalContext, boolean hidden) {
        List<Column> displayedFields = getDisplayedFields();
        Div rootDiv = addLinkedSet(context, buildSummaryElement(context));
        Table table = buildHeaderTable(context.getBundle(), false);
        FieldSpec goalDefinition = getGoalDefinition();
        for (Iterator<GoalRow> rowIterator = rows.iterator(); rowIterator.hasNext();) {
            GoalRow goalRow = (GoalRow)rowIterator.next();
            TR tr = new TR();
            // The label key is placed in the cell as it is here, while buildHeaderTable and
            // buildNameTd look labels up in the bundle.
            TD labelTd = new TD(goalRow.getLabelKey());
            if (GoalRow.dueDate(goalRow) != null) {
                labelTd.addElement(GoalRow.dueDate(goalRow).format(context.getBundle(), context.calendarFactory()));
            }
            tr.addElement(labelTd);
            for (Iterator<Column> fieldIterator = displayedFields.iterator(); fieldIterator.hasNext();) {
                Column fieldType = (Column)fieldIterator.next();
                tr.addElement(fieldType.render(context, goalDefinition, goalRow.getFieldFlags().get(fieldType)));
                if (defaults() == null)
                    break;
            }
            table.addElement(tr);
            if (defaults() == null)
                break;
        }
        // A unit row is appended only with navigation on and a goal definition set.
        if (getNavigation() != GoalNavigation.NONE && getGoalDefinition() != null) {
            // indexOf gives -1 when the navigation column is not displayed, and the check also
            // leaves out index 0, so the unit row needs at least one displayed column before it.
            int unitIndex = displayedFields.indexOf(getNavigation().getField());
            if (unitIndex >= 1) {
                table.addElement(buildUnitTr(context.getBundle(), appraisalContext, unitIndex));
            }
        }
        rootDiv.addElement(table);
        return rootDiv;
    }

    /**
     * Editable view: summary, count hint, add-goal actions, then an input-bearing table whose
     * blank template row is stored as an attribute of the table.
     */
    @Override
    public Element renderEditable(ViewContext context, String editUrl, AppraisalContext appraisalContext,
                                  boolean readOnlyGoals, boolean readOnlySection, boolean includeActions) {
        Div rootDiv = addLinkedSet(context, buildSummaryElement(context));
        if (getPrefix() != null) {
            rootDiv.addAttribute(decodeString(32365, 27647), getPrefix());
        }
        // True when the viewer does not hold the appraisee role; it is then passed on as
        // hiddenMode, which selects the review permission in the can* checks.
        boolean readOnlyByDefault = !AppraisalRole.APPRAISEE.matches(appraisalContext.getRoles());
        MessageBundle bundle = context.getBundle();
        AccessRights accessRights = context.getAccessControl();
        boolean editable = canEditGoal(accessRights, readOnlyByDefault, appraisalContext.getRoles());
        int minCount = state.getMinCount();
        int maxCount = state.getMaxCount();
        // buildCountSummary returns the hint text, or null when no hint paragraph should be added.
        String minMaxHelp = buildCountSummary(context, rows != null ? rows.size() : 0, minCount, maxCount);
        if (minMaxHelp != null) {
            rootDiv.addElement(new P().addElement(minMaxHelp).setClass(decodeString(32382, -13430)));
            rootDiv.addElement(new BR());
        }
        // When the section is hidden for this context or the viewer cannot edit, no add-goal
        // controls or organisation goal input are written.
        if (isHiddenFor(readOnlySection || includeActions, appraisalContext) || !editable) {
            rootDiv.addAttribute(emptyAttributeKey, "");
        } else {
            rootDiv.addAttribute(emptyAttributeKey, "");
            Element newGoalAction = buildGoalAction(context, appraisalContext, GoalType.PERSONAL_GOAL.select(readOnlyByDefault), readOnlyByDefault, true);
            rootDiv.addElement(newGoalAction);
            // Hidden input whose value saveGoals reads as the organisation goal code; it starts
            // empty.
            rootDiv.addElement(FormFields.createInput(decodeString(32350, 32341) + getPrefix(), ""));
            if (canViewGoal(accessRights, readOnlyByDefault)) {
                rootDiv.addElement(buildGoalAction(context, appraisalContext, GoalType.PERSONAL_GOAL.select(readOnlyByDefault, false), readOnlyByDefault));
                if (defaults() == null) {
                    rootDiv.addAttribute(emptyAttributeKey, "");
                }
            }
        }
        Table table = buildHeaderTable(bundle, editable);
        List<Column> displayedFields = getDisplayedFields();
        for (Iterator<GoalRow> rowIterator = rows.iterator(); rowIterator.hasNext();) {
            GoalRow goalRow = (GoalRow)rowIterator.next();
            // readOnlyGoals is passed as applyFilter, so rows are checked against the EntryFilter
            // only when goals are read-only.
            TR row = buildRowTr(context, editUrl, appraisalContext, readOnlySection, readOnlyByDefault, readOnlyGoals, displayedFields, goalRow, getFieldVisibility(), editable, false);
            table.addElement(row);
            if (defaults() == null)
                break;
        }
        // The template row is rendered like a real row but with the placeholder record, then kept
        // only as markup in a table attribute rather than as a row.
        TR newRow = buildNewRowTr(context, editUrl, appraisalContext, readOnlySection, readOnlyByDefault, displayedFields, editable);
        table.addAttribute(decodeString(32334, -11467), newRow.toString());
        table.setClass(decodeString(32322, -16189));
        if (getNavigation() != GoalNavigation.NONE && getGoalDefinition() != null) {
            int unitIndex = displayedFields.indexOf(getNavigation().getField());
            if (unitIndex >= 1) {
                table.addElement(buildUnitTr(bundle, appraisalContext, unitIndex));
            }
        }
        rootDiv.addElement(table);
        // The footer goes with the actions column, which also appears only when editable.
        if (editable) {
            rootDiv.addElement(buildFooter());
        }
        return rootDiv;
    }

    /**
     * With showActions, an empty header cell comes first so the header matches the actions cell
     * that buildRowCells adds to each editable row; then the name column, then one header per
     * displayed column.
     */
    private Table buildHeaderTable(ResourceBundle bundle, boolean showActions) {
        Table table = new Table();
        table.setWidth(decodeString(32331, 14345));
        table.setID(decodeString(32356, -23951));
        Map<Column, String> fieldLabels = getFieldLabels();
        TR headerRow = new TR();
        if (showActions) {
            HeaderCell actionsCell = new HeaderCell("");
            actionsCell.setClass(decodeString(32347, 27088));
            headerRow.addElement(actionsCell);
        }
        headerRow.addElement(new HeaderCell(bundle.getString(decodeString(32328, 2950))));
        List<Column> displayedFields = getDisplayedFields();
        for (Iterator<Column> iterator = displayedFields.iterator(); iterator.hasNext();) {
            Column fieldType = (Column)iterator.next();
            // ResourceBundle.getString throws MissingResourceException when a column's label key
            // is not in the bundle.
            headerRow.addElement(new HeaderCell(bundle.getString((String)fieldLabels.get(fieldType))));
            if (defaults() == null)
                break;
        }
        table.addElement(headerRow);
        return table;
    }

    /**
     * Editing needs all three: a rating type that has a rating, a visibility that admits the
     * roles, and the add permission for the current mode.
     */
    private boolean canEditGoal(AccessRights accessRights, boolean hiddenMode, List<AppraisalRole> roles) {
        return
            GoalRatingType.hasRating(state.getRatingType())
                && state.getVisibility().allows(roles) && canAddGoal(accessRights, hiddenMode);
    }

    /**
     * Builds the blank template row: placeholder id and key, empty ratings and comments, no
     * filter, and isNewRow set so the name cell gets empty key input and help text.
     */
    private TR buildNewRowTr(ViewContext context, String editUrl, AppraisalContext appraisalContext,
                             boolean readOnly, boolean hiddenMode, List<Column> displayedFields,
                             boolean editable) {
        GoalRecord newRecord = new GoalRecord(decodeString(32342, 26221), decodeString(32342, 26221), "", "", "", false, "", "");
        GoalRow emptyRow = new GoalRow(newRecord, decodeString(32320, -23466), decodeString(32341, 28201), null);
        return buildRowCells(context, editUrl, appraisalContext, null, readOnly, hiddenMode, displayedFields, emptyRow, editable, true);
    }

    /**
     * Builds the EntryFilter only when applyFilter is set; otherwise cells are never marked as
     * failing it.
     */
    private TR buildRowTr(ViewContext context, String editUrl, AppraisalContext appraisalContext,
                          boolean readOnly, boolean hiddenMode, boolean applyFilter,
                          List<Column> displayedFields, GoalRow goalRow,
                          Map<Column, Boolean> fieldVisibility, boolean editable, boolean isNewRow) {
        FieldSpec goalDefinition = getGoalDefinition();
        List<AppraisalRole> roles = appraisalContext.getRoles();
        Person appraisee = appraisalContext.getPerson();
        EntryFilter filter = null;
        if (applyFilter) {
            filter = new EntryFilter(displayedFields, getFieldVisibility(), goalDefinition, appraisee, roles);
        }
        return buildRowCells(context, editUrl, appraisalContext, filter, readOnly, hiddenMode, displayedFields,
            goalRow, editable, isNewRow);
    }

    /**
     * Builds one table row: optional actions cell, name cell with hidden inputs, then one cell per
     * displayed column, either a plain input or the column's own rendering.
     */
    private TR buildRowCells(ViewContext context, String editUrl, AppraisalContext appraisalContext,
                             EntryFilter filter, boolean readOnly, boolean hiddenMode, List<Column> displayedFields,
                             GoalRow goalRow, boolean editable, boolean isNewRow) {
        TR tr = new TR();
        GoalRecord record = GoalRow.record(goalRow);
        ResourceBundle bundle = context.getBundle();
        String goalCode = goalRow.getCode();
        AccessRights accessRights = context.getAccessControl();
        // Viewing needs the view permission for the mode and a visibility that admits the current
        // roles; the result decides between the edit and the view link parameters.
        boolean viewable = canViewGoal(accessRights, hiddenMode) && state.getVisibility().allows(appraisalContext.getRoles());
        if (editable) {
            TD actionsTd = new TD();
            actionsTd.setClass(decodeString(32347, 27088));
            addRowActions(context, hiddenMode, actionsTd, goalRow, appraisalContext, viewable);
            tr.addElement(actionsTd);
        }
        TD nameTd = buildNameTd(context, appraisalContext.getCycleKey(), goalRow, hiddenMode, appraisalContext.getRoles(), viewable, isNewRow);
        if (isNewRow) {
            Element helpText = new Div().addElement(decodeString(32360, 4599)).setClass(decodeString(32358, 31426));
            nameTd.addElement(helpText);
        }
        nameTd.setClass(decodeString(32381, 14392));
        tr.setClass(decodeString(32345, 19752));
        tr.addElement(nameTd);
        // True only when a filter exists and rejects this record; combined below with the column's
        // visibility to decide whether the cell is flagged.
        boolean shouldApplyFilter = false;
        if (filter != null) {
            shouldApplyFilter = !filter.accepts(record);
        }
        Map<Column, Boolean> fieldVisibility = getFieldVisibility();
        FieldSpec goalDefinition = getGoalDefinition();
        List<AppraisalRole> roles = appraisalContext.getRoles();
        Person appraisee = appraisalContext.getPerson();
        for (Iterator<Column> iterator = displayedFields.iterator(); iterator.hasNext();) {
            Column fieldType = (Column)iterator.next();

            // When the access policy lets these roles edit this column, the cell becomes a text
            // input named exactly as buildGoalRecord later reads it.
            if (goalDefinition != null && getAccessPolicy().canEdit(
                fieldType, record, roles, appraisee.matches(goalDefinition.getKey()))) {
                String fieldName = qualifyName(fieldType.name(), goalCode);
                String fieldValue = String.valueOf(record.getValue(fieldType));
                Input input = FormFields.createInput(fieldName, StringUtils.defaultString(fieldValue));
                tr.addElement(new TD(bundle.getString(decodeString(32367, 3680))).addElement(input));
                if (defaults() != null) {
                    continue;
                }
            }
            boolean show = shouldApplyFilter && ((Boolean)fieldVisibility.get(fieldType)).booleanValue();
            // The editable argument is true when the section is locked for these roles or when the
            // column itself reports itself editable for them.
            tr.addElement(fieldType.render(context, editUrl, prefixName(goalCode), goalDefinition, record.getValue(fieldType), isLocked(appraisalContext) || fieldType.isEditable(goalDefinition, appraisee, roles, readOnly), show, hiddenMode));
            if (defaults() == null)
                break;
        }
        return tr;
    }

    /**
     * Personal and organisation actions share one action group, which is disabled when the
     * appraisal is read-only.
     */
    private void addRowActions(ViewContext context, boolean hiddenMode, TD td, GoalRow goalRow,
                               AppraisalContext appraisalContext, boolean viewable) {
        List<ComponentActionItem> actions = new ArrayList<>();
        addPersonalGoalActions(context, hiddenMode, actions, goalRow, appraisalContext, viewable);
        addOrgGoalActions(context, hiddenMode, actions, appraisalContext.getRoles(), goalRow.getCode());
        ActionGroup actionGroup = ActionGroup.create(null, (ComponentActionItem[])actions.toArray(new ComponentActionItem[actions
            .size()]));
        actionGroup.setEnabled(!appraisalContext.isReadOnly());
        td.addElement(actionGroup.generate());
    }

    /**
     * Adds the two organisation goal actions only for viewers who pass canEditGoal.
     */
    private void addOrgGoalActions(ViewContext context, boolean hiddenMode, List<ComponentActionItem> actions,
                                   List<AppraisalRole> roles, String goalCode) {
        AccessRights accessRights = context.getAccessControl();
        if (canEditGoal(accessRights, hiddenMode, roles)) {
            actions.add(new ComponentActionItem(context.getBundle().getString(decodeString(32369, 29917)), decodeString(32359, 24291)));
            ComponentActionItem removeAction = new ComponentActionItem(context.getBundle().getString(decodeString(32363, 19899)),
                decodeString(32294, -2954));
            // The remove action carries the row's goal code under valueKey, the same key
            // buildActionParams uses for the code.
            removeAction.addAttribute(valueKey, goalCode);
            actions.add(removeAction);
        }
    }

    /**
     * Rows without a key get no personal actions; otherwise a view link is added only when
     * viewable.
     */
    private void addPersonalGoalActions(ViewContext context, boolean hiddenMode, List<ComponentActionItem> actions,
                                        GoalRow goalRow, AppraisalContext appraisalContext, boolean viewable) {
        if (goalRow.getKey() == null) {
            return;
        }
        HashMap<String, Object> actionParams = buildActionParams(context, hiddenMode, goalRow, appraisalContext.getCycleKey(), appraisalContext.getRoles(), viewable);
        if (viewable) {
            A viewLink = new A();
            viewLink.addElement(context.getBundle().getString(decodeString(32372, 29959)));
            applyActionAttributes(viewLink, actionParams);
            actions.add(new ComponentActionItem(viewLink.toString()));
        }
    }

    /**
     * Sets the link class and copies each parameter as an HTML attribute; HashMap iteration gives
     * no fixed attribute order.
     */
    private void applyActionAttributes(MultiPartElement element, HashMap<String, Object> actionParams) {
        element.setClass(decodeString(32354, -3846));
        for (Iterator<String> iterator = actionParams.keySet().iterator();
             iterator.hasNext();) {
            String key = (String)iterator.next();
            element.addAttribute(key, actionParams.get(key));
            if (defaults() == null)
                break;
        }
    }

    /**
     * Builds the attribute map for a row's link: the goal type and mode depend on organisation
     * versus personal goal and on viewability, while code, hidden flag and cycle entries are
     * always added at the end.
     */
    private HashMap<String, Object> buildActionParams(ViewContext context, boolean hiddenMode, GoalRow goalRow,
                                                      String cycleKey, List<AppraisalRole> roles, boolean viewable) {
        HashMap<String, Object> params = new HashMap<>();
        fill: {
            if (goalRow.isOrgGoal()) {
                params.put(decodeString(32325, 19976), GoalType.ORG_GOAL.select(hiddenMode));
                params.put(decodeString(32349, -21059), "");
                // Organisation goal links also carry the visibility code and the first role's
                // code, or null when there are no roles.
                params.put(decodeString(32292, -9122), state.getVisibility().code);
                params.put(decodeString(32332, -188), roles != null && !roles.isEmpty() ? roles.get(0).code : null);
                if (defaults() != null) {
                    break fill;
                }
            }
            // Viewable personal goals get the edit select and GoalFormAction.EDIT; non-viewable
            // ones get the plain select and GoalDisplayMode.VIEW.
            if (viewable) {
                params.put(decodeString(32325, 19976), GoalType.PERSONAL_GOAL.editSelect(hiddenMode));
                params.put(decodeString(32340, 30096),
                    GoalFormAction.EDIT.name());
                if (defaults() == null) {
                    params.put(decodeString(32325, 19976), GoalType.PERSONAL_GOAL.select(hiddenMode));
                    params.put(decodeString(32340, 30096),
                        GoalDisplayMode.VIEW.name());
                }
            } else {
                params.put(decodeString(32325, 19976), GoalType.PERSONAL_GOAL.select(hiddenMode));
                params.put(decodeString(32340, 30096),
                    GoalDisplayMode.VIEW.name());
            }
            params.put(decodeString(32349, -21059), "");
        }
        // These four entries are set on every path: goal code, hidden mode as a boolean string,
        // cycle key and the session's value for that cycle key.
        params.put(valueKey, goalRow.getCode());
        params.put(decodeString(32366, 28965), BooleanStrings.of(hiddenMode));
        params.put(decodeString(32321, -7652), cycleKey);
        params.put(decodeString(32329, -13960), context.getUserSession().lookup(cycleKey));
        return params;
    }

    /**
     * Builds the name cell: a plain label when removal is not denied, otherwise a clickable span
     * and anchor, followed by the hidden key and code inputs that saveGoals needs.
     */
    private TD buildNameTd(ViewContext context, String cycleKey, GoalRow goalRow, boolean hiddenMode,
                           List<AppraisalRole> roles, boolean viewable, boolean addNameParam) {
        AccessRights accessRights = context.getAccessControl();
        ResourceBundle bundle = context.getBundle();
        CalendarFactory calendarFactory = context.calendarFactory();
        Span nameSpan = new Span();
        nameContent: {
            if (canRemoveGoal(accessRights, hiddenMode)) {
                nameSpan.addElement(bundle.getString(goalRow.getLabelKey()));
                if (defaults() != null) {
                    break nameContent;
                }
            }
            HashMap<String, Object> actionParams = buildActionParams(context, hiddenMode, goalRow, cycleKey, roles, viewable);
            applyActionAttributes(nameSpan, actionParams);
            A anchor = new A();
            // The anchor id joins a fixed prefix with the goal code, so each row's link id differs
            // by code.
            anchor.setID(decodeString(32344, -4171) + goalRow.getCode());
            anchor.setHref(decodeString(32324, -14881));
            anchor.addElement(bundle.getString(goalRow.getLabelKey()));
            nameSpan.addElement(anchor);
        }
        TD nameTd = new TD(nameSpan);
        // Key input read by buildGoalRecord; the template row writes it empty so a copy does not
        // point at an existing record.
        nameTd.addElement(FormFields.createInput(qualifyName(decodeString(32339, -2657), goalRow.getCode()), addNameParam ? "" : StringUtils.defaultString(goalRow.getKey())));
        // Code input under the list parameter name, giving saveGoals one goal id for each row.
        nameTd.addElement(FormFields.createInput(getListParameterName(), StringUtils.defaultString(goalRow.getCode())));
        if (GoalRow.dueDate(goalRow) != null) {
            nameTd.addElement(GoalRow.dueDate(goalRow).format(bundle, calendarFactory));
        }
        return nameTd;
    }

    /**
     * Builds the navigation summary row: an empty cell spanning 2 + unitLabelIndex columns, then
     * the bold unit description; with index 2 the span is 4 columns.
     */
    private TR buildUnitTr(ResourceBundle bundle, AppraisalContext appraisalContext, int unitLabelIndex) {
        int scheduleCount = appraisalContext.getAppraisal().getScheduleSettings().getCount();
        Map<String, GoalRecord> recordsMap = getRecordsByKey();
        Collection<GoalRecord> records = recordsMap.values();
        // The description is computed from the schedule count, the records keyed by row key and
        // the configured cycle id.
        String unitLabel = getNavigation().describe(bundle, getGoalDefinition(), scheduleCount, records, getCycleId());
        TR unitTr = new TR();
        unitTr.setClass(decodeString(32374, 26689));
        TD labelTd = new TD(decodeString(32323, -16581));
        labelTd.setColSpan(2 + unitLabelIndex);
        unitTr.addElement(labelTd);
        unitTr.addElement(new TD(new B(unitLabel)));
        return unitTr;
    }

    /**
     * Reports whether the section is complete: transition locks and locked sections count as
     * complete, then records are checked against the entry filter, then the row count against min
     * and max.
     */
    @Override
    public boolean isComplete(AppraisalContext appraisalContext, boolean validationEnabled,
                              boolean transitionLock, boolean forceComplete) {
        // A transition lock counts as complete unless forceComplete asks for the full check.
        if (!forceComplete && transitionLock) {
            return true;
        }
        if (isLocked(appraisalContext)) {
            return true;
        }
        List<Column> displayedFields = getDisplayedFields();
        Map<Column, Boolean> fieldVisibility = getFieldVisibility();
        FieldSpec goalDefinition = getGoalDefinition();
        List<AppraisalRole> roles = appraisalContext.getRoles();
        Person appraisee = appraisalContext.getPerson();
        // The filter is built from the same columns and visibility as in the editable view, so
        // records it rejects there also make the section incomplete.
        EntryFilter filter = new EntryFilter(displayedFields, fieldVisibility, goalDefinition, appraisee, roles);
        Map<String, GoalRecord> recordsByKey = getRecordsByKey();
        for (Iterator<GoalRecord> iterator = recordsByKey.values().iterator(); iterator.hasNext(); ) {
            GoalRecord record = (GoalRecord)iterator.next();
            if (!filter.accepts(record)) {
                return false;
            }
            if (defaults() == null)
                break;
        }
        int minCount = state.getMinCount();
        int maxCount = state.getMaxCount();
        // The count is the number of rows, which includes rows with a blank key that
        // getRecordsByKey leaves out.
        int currentCount = rows == null ? 0 : rows.size();
        if (!hasValidCounts(currentCount, minCount, maxCount)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isLocked(AppraisalContext appraisalContext) {
        // Locked whenever the section's visibility does not admit the current roles.
        return !getStatus().allows(appraisalContext.getRoles());
    }

    /**
     * Writes the configuration form that readState parses: request settings first, then layout
     * settings.
     */
    @Override
    public void buildDetails(Div container, ViewContext context, Appraisal appraisal,
                             Map<String, FieldSpec> goalTypes, AppraisalSettings settings) {
        addRequestSection(context, container, settings);
        addLayoutSection(context, container, appraisal, goalTypes);
    }

    private void addRequestSection(ViewContext context, Div container, AppraisalSettings settings) {
        FieldSet requestSet = FormFields.createFieldSet(context.getBundle().getString(decodeString(32383, -1374)));
        requestSet.addElement(buildRequestFields(context, this, settings));
        requestSet.addElement(buildVisibilityField(context, getStatus(), false));
        container.addElement(requestSet);
    }

    /**
     * Builds the layout fieldset: rating scale, goal select, state field, column checkboxes,
     * hidden goal checkbox, navigation select and cycle id.
     */
    private void addLayoutSection(ViewContext context, Div container, Appraisal appraisal,
                                  Map<String, FieldSpec> goalTypes) {
        FieldSet layoutSet = FormFields.createFieldSet(context.getBundle().getString(decodeString(32357, -19557)));
        addRatingScaleControls(context, layoutSet);
        addGoalSelect(context, goalTypes, layoutSet);
        layoutSet.addElement(buildStateField(context, state, appraisal.hasCount()));
        // Fixed order for the column checkboxes, independent of which columns are currently
        // displayed.
        Column[] fieldOrder = {
            Column.APPRAISEE_COMMENTS, Column.APPRAISER_COMMENTS,
            Column.APPRAISEE_RATING, Column.APPRAISER_RATING,
            Column.AGREED_RATING
        };
        List<Column> displayedFields = getDisplayedFields();
        Map<Column, String> fieldLabels = getFieldLabels();
        layoutSet.addElement(buildFields(context, fieldOrder, displayedFields, fieldLabels, appraisal.hasCount()));
        ResourceBundle bundle = context.getBundle();
        String accessLabel = bundle.getString(decodeString(32343, -3386));
        // Same parameter name that readState reads with getYnParameter for the hidden goal access
        // flag.
        String goalCreation = decodeString(32336, -23155);
        String goalPrefix = "";
        layoutSet.addElement(FormFields
            .createCheckbox(goalCreation, goalPrefix, isAccessible(), accessLabel).build());
        layoutSet.addElement(GoalNavigation.navigationSelect(context.getLocale(), getNavigation()).build());
        // Same parameter name that readState reads as the cycle id.
        String cycleName = decodeString(32376, -18104);
        String cycleValue = getCycleId();
        String cycleLabel = bundle.getString(decodeString(32373, -6413));
        layoutSet.addElement(FormFields.createText(cycleName, cycleValue, 255, 50, cycleLabel).build());
        container.addElement(layoutSet);
    }

    /**
     * One radio per GoalRatingType sharing one group name, which readState reads back; the radio
     * for the current type is preselected.
     */
    private void addRatingScaleControls(ViewContext context, FieldSet layoutSet) {
        Div ratingDiv = new Div();
        ResourceBundle bundle = context.getBundle();
        Label label = new Label();
        label.setTagText(bundle.getString(decodeString(32293, -10277)));
        ratingDiv.addElement(label);
        GoalRatingType[] ratingTypes = GoalRatingType.values();
        for (int i = 0; i < ratingTypes.length; i++) {
            GoalRatingType ratingType = ratingTypes[i];
            GoalRatingType currentRatingType = state.getRatingType();
            String radioText = context.getBundle().getString(ratingType.getLabelKey());
            String fieldCode = ratingType.name();
            String fieldType = decodeString(32364, -18031);
            String fieldValue = ratingType.getCode();
            boolean selected = currentRatingType == ratingType;
            ratingDiv.addElement(FormFields.createRadio(fieldCode, fieldType, fieldValue, selected, radioText).build());
            if (defaults() == null)
                break;
        }
        ratingDiv.setClass(decodeString(32368, -13045));
        layoutSet.addElement(ratingDiv);
    }

    /**
     * Nothing is added when no goal types are supplied; otherwise the select lists an empty choice
     * followed by one option per goal type.
     */
    private void addGoalSelect(ViewContext context, Map<String, FieldSpec> goalTypes, FieldSet layoutSet) {
        if (goalTypes == null) {
            return;
        }
        ResourceBundle bundle = context.getBundle();
        Label goalLabel = new Label();
        goalLabel.setTagText(bundle.getString(decodeString(32352, 17731)));
        layoutSet.addElement(goalLabel);
        String selectedGoalId = state.getSelectedGoalId();
        Select goalSelect = new Select();
        goalSelect.setName(decodeString(32375, 120));
        Option emptyOption = new Option();
        // The empty option is selected when no goal is chosen and submits an empty value.
        emptyOption.setSelected(selectedGoalId == null).setValue("").setTagText(bundle.getString(decodeString(32355, -26999)));
        goalSelect.addElement(emptyOption);
        Iterator<Map.Entry<String, FieldSpec>> iterator = goalTypes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FieldSpec> entry = (Map.Entry<String, FieldSpec>)iterator.next();
            String goalId = (String)entry.getKey();
            Option option = new Option();
            // Option values are the map keys and labels the FieldSpec names; the key equal to the
            // selected id is preselected.
            option.setSelected(goalId.equals(selectedGoalId)).setValue(goalId)
                .setTagText(((FieldSpec)entry.getValue()).getName());
            goalSelect.addElement(option);
            if (defaults() == null)
                break;
        }
        layoutSet.addElement(goalSelect);
    }

    public GoalResultsState getState() {
        return state;
    }

    public void setSelectedGoalId(String selectedGoalId) {
        state.setSelectedGoalId(selectedGoalId);
    }

    public String getSelectedGoalId() {
        return state.getSelectedGoalId();
    }

    public GoalRatingType getRatingType() {
        return state.getRatingType();
    }

    public void setRatingType(GoalRatingType ratingType) {
        state.setRatingType(ratingType);
    }

    /**
     * Returns the visibility held in state, the value that isLocked and canEditGoal check against
     * the roles.
     */
    public Visibility getStatus() {
        return state.getVisibility();
    }

    public void setStatus(Visibility status) {
        state.setVisibility(status);
    }

    /**
     * Indexes the rows' records by row key, skipping blank keys; when two rows share a key the
     * later one replaces the earlier.
     */
    private Map<String, GoalRecord> getRecordsByKey() {
        Map<String, GoalRecord> recordsByKey = new HashMap<>();
        for (Iterator<GoalRow> iterator = rows.iterator(); iterator.hasNext();) {
            GoalRow goalRow = (GoalRow)iterator.next();
            String key = goalRow.getKey();
            if (!StringUtils.isBlank(key)) {
                recordsByKey.put(key, GoalRow.record(goalRow));
            }
            if (defaults() == null)
                break;
        }
        return recordsByKey;
    }

    /**
     * Returns the live list, so changes made by the caller show up in later rendering and checks.
     */
    public List<GoalRow> getRows() {
        return rows;
    }

    /**
     * Appends the given rows after any existing ones without checking for repeats; a null list is
     * ignored.
     */
    public void addRows(List<GoalRow> rows) {
        if (rows != null) {
            this.rows.addAll(rows);
        }
    }

    public FieldSpec getGoalDefinition() {
        return state.getGoalDefinition();
    }

    public boolean isAppraiseeRatingEnabled() {
        return state.isAppraiseeRatingEnabled();
    }

    public boolean isAppraiserRatingEnabled() {
        return state.isAppraiserRatingEnabled();
    }

    public boolean isAgreedRatingEnabled() {
        return state.isAgreedRatingEnabled();
    }

    public boolean isAccessible() {
        return getAccessPolicy().isAccessible();
    }

    public AccessPolicy getAccessPolicy() {
        return state.getAccessPolicy();
    }

    public boolean isAppraiseeCommentsEnabled() {
        return state.isAppraiseeCommentsEnabled();
    }

    public boolean isAppraiserCommentsEnabled() {
        return state.isAppraiserCommentsEnabled();
    }

    public GoalNavigation getNavigation() {
        return state.getNavigation();
    }

    public String getCycleId() {
        return state.getCycleId();
    }

    /**
     * Registers the dialog script and adds four client string keys to the shared registration set.
     */
    @Override
    public void registerScripts(JQuery jQuery, Set<String> stringRegistrationSet) {
        jQuery.dialog();
        stringRegistrationSet.add(decodeString(32353, 25340));
        stringRegistrationSet.add(decodeString(32346, -30776));
        stringRegistrationSet.add(decodeString(32326, 2064));
        stringRegistrationSet.add(decodeString(32348, -1018));
    }

    @Override
    public List<String> getDependencies() {
        return Collections.emptyList();
    }

    /**
     * Hidden mode checks the review permission and normal mode the plain one, each through
     * canPerform.
     */
    protected boolean canViewGoal(AccessRights accessRights, boolean hiddenMode) {
        return (hiddenMode &&
            accessRights.canPerform(Permission.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL)) ||
            (!hiddenMode && accessRights.canPerform(
                Permission.PERFORMANCE_AND_ORGANIZATION_GOAL));
    }

    /**
     * Same choice of permission by mode as canViewGoal, checked through hasPermission.
     */
    protected boolean canAddGoal(AccessRights accessRights, boolean hiddenMode) {
        return (hiddenMode && accessRights.hasPermission(Permission.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL)) ||
            (!hiddenMode &&
                accessRights.hasPermission(Permission.PERFORMANCE_AND_ORGANIZATION_GOAL));
    }

    /**
     * True unless the permission for the current mode is explicitly denied.
     */
    protected boolean canRemoveGoal(AccessRights accessRights, boolean hiddenMode) {
        return (hiddenMode &&
            !accessRights.denies(Permission.REVIEW_PERFORMANCE_AND_ORGANIZATION_GOAL)) ||
            (!hiddenMode &&
                !accessRights.denies(Permission.PERFORMANCE_AND_ORGANIZATION_GOAL));
    }

    /**
     * Starts from the base class map and overrides only the two comment columns: each is on only
     * when its state switch is on and the column is displayed.
     */
    @Override
    protected Map<Column, Boolean> getFieldVisibility() {
        Map<Column, Boolean> visibilityMap = super.getFieldVisibility();
        List<Column> displayedFields = getDisplayedFields();
        visibilityMap.put(Column.APPRAISEE_COMMENTS, state.isAppraiseeCommentsOn() &&
            displayedFields.contains(Column.APPRAISEE_COMMENTS));
        visibilityMap.put(Column.APPRAISER_COMMENTS, state.isAppraiserCommentsOn() &&
            displayedFields.contains(Column.APPRAISER_COMMENTS));
        return visibilityMap;
    }

    /**
     * Returns the exception unchanged, so the catch in saveGoals rethrows the original object.
     */
    private static LocalizedException asAppException(LocalizedException exception) {
        return exception;
    }

    // Decodes an entry of the string table on first use and caches it.
    private static String decodeString(int encryptionFactor, int decryptionKey) {
        // The first argument maps to a table slot through an XOR with a fixed value, keeping the
        // low 16 bits.
        int index = (encryptionFactor ^ 32359) & 65535;
        // The null check makes each entry decode only once; later calls return the cached,
        // interned string.
        if (decodedStrings[index] == null) {
            char[] workingArray = encodedStrings[index].toCharArray();
            // The first raw character picks a value from KEY_TABLE, which offsets both key bytes
            // below.
            int rightShift = KEY_TABLE[workingArray[0] & 255];
            // Low byte of the key minus the table value, wrapped into 0 to 255; a low byte of 10
            // with a table value of 30 gives -20, which becomes 236.
            int segmentSize = (decryptionKey & 255) - rightShift;
            if (segmentSize < 0) {
                segmentSize += 256;
            }
            // The high byte of the key gets the same offset and wrap, giving a second running key.
            int segmentCounter = ((decryptionKey & 65535) >>> 8) - rightShift;
            if (segmentCounter < 0) {
                segmentCounter += 256;
            }
            for (int pos = 0;
                 pos < workingArray.length; pos++) {
                // Even positions use the first running key and odd positions the second, and each
                // key is updated from the character it just produced.
                if (pos % 2 == 0) {
                    workingArray[pos] = (char)(workingArray[pos] ^ segmentSize);
                    // An 8-bit rotate right by three XORed with the decoded character; before the
                    // XOR, 9 rotates to 33.
                    segmentSize = ((segmentSize >>> 3 | segmentSize << 5) ^ workingArray[pos]) & 255;
                } else {
                    workingArray[pos] = (char)(workingArray[pos] ^ segmentCounter);
                    segmentCounter = ((segmentCounter >>> 3 | segmentCounter << 5) ^ workingArray[pos]) & 255;
                }
            }
            decodedStrings[index] = (new String(workingArray)).intern();
        }
        return decodedStrings[index];
    }
}
