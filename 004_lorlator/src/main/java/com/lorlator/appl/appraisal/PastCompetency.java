/*
 * Builds, renders and saves a form section that lists Document2 entries grouped by their metadata
 * group name, with one table column per enabled RatingField. The labels map is the shared core:
 * its insertion order fixes the columns of the editable table (render), the read-only table
 * (renderReadOnly), the summary or remark row and the visibility flags, and load rebuilds it
 * together with the other settings from request parameters. saveResponses reads one request
 * parameter per column and entry, matches chosen values against scale choices loaded through
 * TargetDao, and writes every row in one RowDao call. render(Div, ...) draws the settings editor,
 * whose field names load reads back. Most string literals come from decodeString, so the static
 * block must fill the string table before any constant or method uses it.
 */
package com.lorlator.appl.appraisal;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.appl.assessment.item.AssessmentItem;
import com.lorlator.dao.appraisal.RowDao;
import com.lorlator.dao.competency.TargetDao;
import com.lorlator.selection.Choice;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanText;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalogtree.list.ItemList;
import com.lorlator.view.catalogtree.list.ListMode;
import com.lorlator.view.participant.ParticipantRenderer;
import com.lorlator.view.form.CellPair;
import com.lorlator.view.form.HtmlCell;
import com.lorlator.view.form.RadioPair;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.review.ReviewSelect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public class PastCompetency extends AbstractForm {
    /**
     * None of these constants has an initializer here; the static block assigns them only after
     * strings and cache exist, because decodeString reads both arrays.
     */
    static final String CSS_CLASS;
    private static final String DEFAULT_ID;
    static final String TOGGLE_KEY;
    public static final String TYPE_NAME;
    static final String STYLE_NAME;

    /**
     * Holds one masked entry per table slot (67 after the static block runs); decodeString turns
     * an id into an index into this array.
     */
    private static final String[] strings;
    /**
     * Same length as strings; slot i stays null until decodeString first decodes strings[i], and
     * later calls return the stored result.
     */
    private static final String[] cache;

    /**
     * Maps its id argument to the constructor's name parameter and passes null as the id. The
     * defaults give no entries, AccessLevel.ALL, RemarkType.NONE, no scale and no owners. Six
     * columns are enabled, in the order RATING_NA, APPRAISEE_COMMENTS, APPRAISER_COMMENTS,
     * APPRAISEE_RATING, APPRAISER_RATING, AGREED_RATING; ALLOW_COPY is left out because
     * showAppraiseeComments is false. The last two arguments are false, so getVisibilityFlags
     * reports both comment columns as hidden until load recomputes them.
     */
    public static PastCompetency create(String id, int sortOrder, List<Participant> chain) {
        return new PastCompetency(null, id, "", "", sortOrder, chain, AccessLevel.ALL, true, true, true, false, "", RemarkType.NONE, true, true, true, "", null, "", null, "", true, true, null, null, null, true, true, true, true, true, false, false);
    }

    private String title;
    private FieldValue selectedScale;
    /**
     * Final and stored exactly as passed, so it may be null; render, renderReadOnly, saveResponses
     * and filterEntries each test for null or empty before using it.
     */
    private final List<Document2> entries;
    private AccessLevel visibility;
    /**
     * Column definition: the keys are the enabled rating fields and the values are their caption
     * keys, later resolved through the view's resource strings.
     */
    private Map<RatingField, String> labels;
    private boolean appraiseeEditable;
    private boolean appraiserEditable;
    /**
     * Wraps the editable flag for the scale-N/A option and also decides, in renderCell and
     * renderRatingCell, whether a cell becomes a free text input instead of the normal field or
     * select.
     */
    private ColumnEditor scaleNaOption;
    private RemarkType remarkType;
    private String remarkText;
    private boolean commentsEnabled;
    private boolean showSummary;
    /**
     * Not set by either constructor, so it starts false; only setLocked and load change it.
     */
    private boolean lockedFlag;
    private List<AssessmentItem> attachments;
    private Participant appraiseeOwner;
    private Participant appraiserOwner;
    private Participant agreedOwner;
    private boolean appraiseeFlag;
    private boolean appraiserFlag;
    /**
     * Combined with column presence in getVisibilityFlags; load recomputes both flags from the
     * submitted columns and rows.
     */
    private boolean appraiseeCommentsShown;
    private boolean appraiserCommentsShown;

    /**
     * The id, name, summary, keywords, sortOrder, chain and startDate arguments go to
     * AbstractForm. The title field is filled from remarks, while the title argument serves only
     * as the caption of the ALLOW_COPY column.
     */
    public PastCompetency(String id, String name, String summary, String keywords, int sortOrder, List<Participant> chain, AccessLevel visibility, boolean showAppraiseeRating, boolean showAppraiserRating, boolean showAgreedRating, boolean showAppraiseeComments, String title, RemarkType remarkType, boolean editScaleNa, boolean appraiseeEditable, boolean appraiserEditable, String remarkText, List<Document2> entries, String remarks, FieldValue selectedScale, String startDate, boolean commentsEnabled, boolean showSummary, Participant appraiseeOwner, Participant appraiserOwner, Participant agreedOwner, boolean appraiseeFlag, boolean appraiserFlag, boolean showAppraiseeCommentField, boolean showAppraiserCommentField, boolean showRatingNa, boolean appraiseeCommentsField, boolean appraiserCommentsField) {
        super(id, SectionType.PAST_COMPETENCY, name, summary, keywords, sortOrder, chain, startDate);
        this.title = remarks;
        this.selectedScale = selectedScale;
        this.commentsEnabled = commentsEnabled;
        this.showSummary = showSummary;
        // A LinkedHashMap keeps insertion order, so the order of the if blocks below is the
        // left-to-right column order seen by getColumns, by both tables and by the index
        // arithmetic in addRemarkRow and addSummaryRow.
        labels = new LinkedHashMap();
        if (showRatingNa) {
            labels.put(RatingField.RATING_NA, decodeString(18242, 14138));
        }
        if (showAppraiseeCommentField) {
            labels.put(RatingField.APPRAISEE_COMMENTS, decodeString(18256, -28615));
        }
        if (showAppraiserCommentField) {
            labels.put(RatingField.APPRAISER_COMMENTS, decodeString(18294, -30987));
        }
        if (showAppraiseeRating) {
            labels.put(RatingField.APPRAISEE_RATING, decodeString(18283, -3927));
        }
        if (showAppraiserRating) {
            labels.put(RatingField.APPRAISER_RATING, decodeString(18267, -13991));
        }
        if (showAgreedRating) {
            labels.put(RatingField.AGREED_RATING, decodeString(18292, -5934));
        }
        if (showAppraiseeComments) {
            // Unlike the other columns, this caption comes from a caller-supplied string rather
            // than the string table.
            labels.put(RatingField.ALLOW_COPY, title);
        }
        // The boolean is read back through isScaleNaOption and decides editability in renderCell
        // and renderRatingCell.
        scaleNaOption = new ColumnEditor(editScaleNa);
        this.appraiseeEditable = appraiseeEditable;
        this.appraiserEditable = appraiserEditable;
        this.remarkType = remarkType;
        this.remarkText = remarkText;
        this.appraiseeOwner = appraiseeOwner;
        this.appraiserOwner = appraiserOwner;
        this.agreedOwner = agreedOwner;
        this.appraiseeFlag = appraiseeFlag;
        this.appraiserFlag = appraiserFlag;
        this.entries = entries;
        this.visibility = visibility;
        // Starts as an empty mutable list so that addAttachments can append before load replaces
        // it.
        attachments = new ArrayList();
        this.appraiseeCommentsShown = appraiseeCommentsField;
        this.appraiserCommentsShown = appraiserCommentsField;
    }

    public List<Document2> getEntries() {
        return entries;
    }

    /**
     * Returns a fresh list on every call, so callers may modify it without touching labels; the
     * loops below call it again for each row, and each call rebuilds the list from the map.
     */
    public List<RatingField> getColumns() {
        List<RatingField> columns = new ArrayList();
        columns.addAll(labels.keySet());
        return columns;
    }

    @Override
    public Element render(ViewContext page, String disabled, AppraisalContext context, boolean preview, boolean includeHidden, boolean interactive) {
        // The scale legend goes into the wrapper only when a scale is selected and commentsEnabled
        // is false; in every other case createWrapper receives null.
        Div div = createWrapper(page, selectedScale == null ? null : commentsEnabled ? null : selectedScale.renderScale(page, getColumns()));
        
        // With no entries the section shows only a localized message, and no table, remark row or
        // summary row is built.
        if (entries == null || entries.isEmpty()) {
            div.addElement(new org.apache.ecs.html.P().addElement(page.getBundle().getString(decodeString(18258, 20108))));
            return div;
        }
        
        // Outside preview, included stays null and skipped stays false. buildTable tests skipped
        // first in its && chain, so included.contains is never reached on null.
        boolean skipped = false;
        List<Document2> included = null;
        if (preview) {
            // filterEntries returns the visible entries that its filter rejects, so skipped here
            // means that no entry was rejected.
            included = filterEntries(context.getParticipant(), selectedScale, context.getRoles());
            skipped = included.isEmpty();
        }
        
        // Entries with no metadata are collected under the empty group name; the HashMap has no
        // order, so sortByKey imposes one before the table is built.
        Map<String, List<Document2>> grouped = new HashMap<>();
        for (Document2 doc : entries) {
            String group = doc.metadata == null ? "" : doc.metadata.getGroupName();
            if (grouped.containsKey(group)) {
                grouped.get(group).add(doc);
            } else {
                List<Document2> groupEntries = new ArrayList<>();
                groupEntries.add(doc);
                grouped.put(group, groupEntries);
            }
        }
        // sortByKey copies the groups into a LinkedHashMap ordered by group name, and that
        // iteration order becomes the order of groups in the table.
        Table table = buildTable(sortByKey(grouped), included, skipped, page, context, disabled, includeHidden);
        
        // Which footer row is used depends on commentsEnabled alone: addRemarkRow also needs
        // showSummary, while addSummaryRow needs a selected scale.
        if (commentsEnabled) {
            addRemarkRow(page, context, skipped, table);
        } else {
            addSummaryRow(page, context, skipped, table);
        }
        org.apache.ecs.html.P p = new org.apache.ecs.html.P();
        p.addElement(table);
        
        div.addElement(p);
        
        return div;
    }

    private Table buildTable(Map<String, List<Document2>> data, List<Document2> included, boolean skipped, ViewContext page, AppraisalContext context, String disabled, boolean includeHidden) {
        // True whenever the viewer's roles do not include APPRAISEE. In commentsEnabled mode it
        // lets the appraisee rating cell be enabled only for an appraisee viewer and the appraiser
        // rating cell only for everyone else.
        boolean appraiserCanDown = !AppraisalRole.APPRAISEE.includedIn(context.getRoles());
        Table table = new Table().setWidth(decodeString(18264, -21713));
        
        // Width of the spacer row: one label column, plus every rating column, plus one more when
        // skipped. With the six default columns and skipped false this gives 7.
        int cols = getColumns().size() + 1 + (skipped ? 1 : 0);
        for (Map.Entry<String, List<Document2>> row : data.entrySet()) {
            TR hr = new TR();
            
            // Each group opens with a header row: the group name in the label column, then each
            // column's caption resolved as a resource string.
            HtmlCell cell = new HtmlCell(row.getKey());
            hr.addElement(cell.setWidth(decodeString(18254, 26372)));
            for (RatingField col : getColumns()) {
                cell = new HtmlCell(page.getResourceString(labels.get(col)));
                hr.addElement(cell);
            }
            table.addElement(hr);
            for (Document2 doc : row.getValue()) {
                TR tr = new TR();
                
                // The entry label becomes a link with an empty href; the click handler is
                // assembled from fixed pieces, the page's base URL and the entry path.
                org.apache.ecs.html.A link = new org.apache.ecs.html.A().setHref("");
                link.setTagText(doc.metadata == null ? "" : doc.metadata.getLabel());
                link.setOnClick(decodeString(18300, -17470) + page.getBaseUrl() + decodeString(18301, -17227) + decodeString(18244, -1203) + "" + (doc.path) + decodeString(18261, -19505));
                TD iCell = new TD(link);
                tr.addElement(iCell);
                
                // Rebuilt for every row, and so rebuilds the column list each time; it supplies
                // the per-column visibility used to compute enabled.
                Map<RatingField, Boolean> visibility = getVisibilityFlags();
                for (RatingField col : getColumns()) {
                    // A cell is enabled only when all three parts hold: skipped, the column
                    // flagged visible, and the entry in included. The evaluation order also guards
                    // against included being null.
                    boolean enabled = skipped && Boolean.TRUE == visibility.get(col) && included.contains(doc);
                    
                    if (commentsEnabled) {
                        // In commentsEnabled mode each of the three rating columns pairs a stored
                        // previous Choice with a stored choice value: owner with summary, editor
                        // with keywords and reviewer with remarks. Each pair also gets the
                        // matching configured owner.
                        if (col.name().equals(RatingField.APPRAISEE_RATING.name())) {
                            tr.addElement(renderRatingCell(page, col, doc, doc.owner, doc.summary, includeHidden, context, appraiseeOwner, enabled && !appraiserCanDown));
                            continue;
                        }
                        if (col.name().equals(RatingField.APPRAISER_RATING.name())) {
                            tr.addElement(renderRatingCell(page, col, doc, doc.editor, doc.keywords, includeHidden, context, appraiserOwner, enabled && appraiserCanDown));
                            continue;
                        }
                        if (col.name().equals(RatingField.AGREED_RATING.name())) {
                            tr.addElement(renderRatingCell(page, col, doc, doc.reviewer, doc.remarks, includeHidden, context, agreedOwner, enabled));
                            continue;
                        }
                        // Every other column, and every column when commentsEnabled is false, goes
                        // through renderCell, which builds a scale-based field or a free text
                        // input.
                        tr.addElement(renderCell(page, disabled, col, doc, context, appraiserCanDown, includeHidden, enabled));
                    } else {
                        tr.addElement(renderCell(page, disabled, col, doc, context, appraiserCanDown, includeHidden, enabled));
                    }
                }
                table.addElement(tr);
            }
            // Closes each group with one empty cell spanning the full table width computed above.
            TD gap = new TD(decodeString(18251, 30467)).setColSpan(cols);
            table.addElement(new TR().addElement(gap));
        }
        return table;
    }

    /**
     * Adds a footer with the remark text under the remark's own rating column. Nothing is added
     * when the type is NONE, when showSummary is false, or when the type's rating field is not an
     * enabled column (indexOf gives -1).
     */
    private void addRemarkRow(ViewContext page, AppraisalContext context, boolean skipped, Table table) {
        RemarkType type = remarkType;
        if (type == RemarkType.NONE || !showSummary) return;
        int fieldIndex = getColumns().indexOf(type.getRatingField());
        if (fieldIndex < 0) return;
        int cycleId = context.getAppraisal().getCycle().getId();
        // The text comes from RemarkType.describe, which receives the resource bundle, the
        // appraisal's cycle id, all entries (not only the visible ones) and the configured remark
        // text.
        String text = type.describe(page.getBundle(), cycleId, entries, remarkText);
        TR r = new TR();
        // The blank cell spans the label column plus the columns before the field, and the text
        // cell spans the field and everything after it. With 6 columns and the field at index 3,
        // that is 4 + 3 = 7 cells, the full width. The skipped argument plays no part here.
        int cnt = fieldIndex + 1;
        TD c = new TD(decodeString(18251, 30467)).setColSpan(cnt);
        r.addElement(c);
        c = new TD(new org.apache.ecs.html.B(text)).setColSpan(getColumns().size() - fieldIndex);
        r.addElement(c);
        table.addElement(r);
    }

    /**
     * Scale-based counterpart of addRemarkRow. It requires a remark type, a selected scale, and a
     * rating field enabled at column index 1 or later; index 0 or absence (-1) produce no row.
     */
    private void addSummaryRow(ViewContext page, AppraisalContext context, boolean skipped, Table table) {
        RemarkType type = remarkType;
        if (type == RemarkType.NONE) return;
        if (selectedScale == null) return;
        int fieldIndex = getColumns().indexOf(type.getRatingField());
        if (fieldIndex < 1) return;
        int cycleId = context.getAppraisal().getCycle().getId();
        String text = type.describe(page.getBundle(), selectedScale, cycleId, entries, remarkText);
        TR r = new TR();
        // Both callers reach this method only when commentsEnabled is false, so the second term
        // always adds 1 for the label column. With the field at index 3, skipped false and 6
        // columns, the blank cell spans 4 and the text cell spans 3.
        int cnt = fieldIndex + (skipped ? 1 : 0);
        cnt = cnt + (commentsEnabled ? 0 : 1);
        TD c = new TD(decodeString(18251, 30467)).setColSpan(cnt);
        r.addElement(c);
        c = new TD(new org.apache.ecs.html.B(text)).setColSpan(getColumns().size() - fieldIndex);
        r.addElement(c);
        table.addElement(r);
    }

    /**
     * Sorts group names in natural String order, which puts the empty group of metadata-less
     * entries first. Each group's list is also sorted in place through Document2's natural order.
     * Those lists were created in render or renderReadOnly, so the entries field keeps its own
     * order.
     */
    private Map<String, List<Document2>> sortByKey(final Map<String, List<Document2>> grouped) {
        List<String> keys = new ArrayList(grouped.keySet());
        Collections.sort(keys);
        Map<String, List<Document2>> data = new LinkedHashMap();
        for (String key : keys) {
            List<Document2> entries = grouped.get(key);
            Collections.sort(entries);
            data.put(key, entries);
        }
        return data;
    }

    /**
     * Returns the live map, so changes made by a caller alter the columns of this section.
     */
    public Map<RatingField, String> getLabels() {
        return labels;
    }

    @Override
    public void saveResponses(TransactionContext context, AppraisalContext appraisal, boolean trial) {
        if (entries == null || entries.isEmpty())
            return;

        RowDao dao = new RowDao(context.getConnection(), context.getIDManager());
        TargetDao targetDao = new TargetDao(context.getConnection());
        // Paths are gathered into a set so each criterion is requested from TargetDao once, in a
        // single query for all entries.
        Set<String> criterionIds = Sets.newHashSet();
        for (Document2 doc : entries) {
            criterionIds.add(doc.getPath());
        }
        Map<String, List<Choice>> scaleChoices = targetDao.findByIds(criterionIds.toArray(new String[criterionIds.size()]));

        List<Document2> updates = Lists.newArrayList();

        for (Document2 doc : entries) {
            // The prefix is the same string that renderRatingCell puts in front of a free-text
            // rating input's name, so the choice values are read under the names that cell
            // produces.
            String prefix = commentsEnabled ? decodeString(18303, 19516) : "";
            // Request parameters are named field name + form prefix + entry path. For example, the
            // appraisee rating of an entry at path p is read from APPRAISEE_RATING + getPrefix() +
            // p.
            String suffix = "" + getPrefix() + (doc.path);
            String appraiseeRating = context.getStringParameter(RatingField.APPRAISEE_RATING.name() + suffix);
            String appraiserRating = context.getStringParameter(RatingField.APPRAISER_RATING.name() + suffix);
            String agreedRating = context.getStringParameter(RatingField.AGREED_RATING.name() + suffix);
            String appraiseeChoiceValue = readParameter(context, prefix, RatingField.APPRAISEE_RATING, suffix);
            String appraiserChoiceValue = readParameter(context, prefix, RatingField.APPRAISER_RATING, suffix);
            String agreedChoiceValue = readParameter(context, prefix, RatingField.AGREED_RATING, suffix);
            List<Choice> choices = scaleChoices.get(doc.getPath());
            // Each submitted choice value is looked up among the scale choices for the entry path;
            // when nothing matches, the entry's stored Choice for that rating is kept.
            Choice appraiseeChoice = findMatchingRating(choices, appraiseeChoiceValue, doc.owner);
            Choice appraiserChoice = findMatchingRating(choices, appraiserChoiceValue, doc.editor);
            Choice agreedChoice = findMatchingRating(choices, agreedChoiceValue, doc.reviewer);
            String appraiseeComments = context.getStringParameter(RatingField.APPRAISEE_COMMENTS.name() + suffix);
            String appraiserComments = context.getStringParameter(RatingField.APPRAISER_COMMENTS.name() + suffix);
            String appraiseeCopy;
            String ratingNa;
            // Only a participant whose hasRole accepts the current roles can change the copy and
            // N/A flags from the request. Anyone else keeps the stored readOnly and hidden values,
            // formatted through BooleanText so that the same parse below handles both paths.
            if (appraisal.getParticipant().hasRole(appraisal.getRoles())) {
                appraiseeCopy = context.getStringParameter(RatingField.ALLOW_COPY.name() + suffix);
                ratingNa = context.getStringParameter(RatingField.RATING_NA.name() + suffix);
            } else {
                appraiseeCopy = BooleanText.format(doc.readOnly);
                ratingNa = BooleanText.format(doc.hidden);
            }
            boolean na = BooleanText.parse(ratingNa);
            // resolveValue is called with the request value, the stored value, the rating field,
            // the appraisal context and the selected scale. The ratings and choice values are then
            // passed through defaultIfEmpty below, so a null or empty result falls back to the
            // stored value; the two comment values are saved as resolveValue returns them.
            appraiseeRating = resolveValue(appraiseeRating, doc.code, RatingField.APPRAISEE_RATING, appraisal, selectedScale);
            appraiserRating = resolveValue(appraiserRating, doc.label, RatingField.APPRAISER_RATING, appraisal, selectedScale);
            agreedRating = resolveValue(agreedRating, doc.title, RatingField.AGREED_RATING, appraisal, selectedScale);
            appraiseeChoiceValue = resolveValue(appraiseeChoiceValue, doc.summary, RatingField.APPRAISEE_RATING, appraisal, selectedScale);
            appraiserChoiceValue = resolveValue(appraiserChoiceValue, doc.keywords, RatingField.APPRAISER_RATING, appraisal, selectedScale);
            agreedChoiceValue = resolveValue(agreedChoiceValue, doc.remarks, RatingField.AGREED_RATING, appraisal, selectedScale);
            appraiseeComments = resolveValue(appraiseeComments, doc.startDate, RatingField.APPRAISEE_COMMENTS, appraisal, selectedScale);
            appraiserComments = resolveValue(appraiserComments, doc.endDate, RatingField.APPRAISER_COMMENTS, appraisal, selectedScale);

            // The rebuilt row keeps the entry's key and path, and records the appraisal name and
            // this form's prefix alongside the resolved ratings, choices, flags and comments.
            Document2 updated = new Document2(doc.key, appraisal.getName(), getPrefix(), doc.path, StringUtils.defaultIfEmpty(appraiseeRating, doc.code), StringUtils.defaultIfEmpty(appraiserRating, doc.label), StringUtils.defaultIfEmpty(agreedRating, doc.title), appraiseeChoice, appraiserChoice, agreedChoice, StringUtils.defaultIfEmpty(appraiseeChoiceValue, doc.summary), StringUtils.defaultIfEmpty(appraiserChoiceValue, doc.keywords), StringUtils.defaultIfEmpty(agreedChoiceValue, doc.remarks), na, BooleanText.parse(appraiseeCopy), appraiseeComments, appraiserComments);
            updates.add(updated);
        }
        dao.saveAll(updates);
    }

    /**
     * Returns null whenever commentsEnabled is false, whatever the request holds. A blank
     * parameter is also turned into null, so later defaultIfEmpty calls and the choice lookup
     * treat it as no answer.
     */
    private String readParameter(TransactionContext context, String prefix, RatingField field, String suffix) {
        String value = commentsEnabled ? (String) StringUtils.defaultIfBlank(context.getStringParameter(prefix + field.name() + suffix), null) : null;
        return value;
    }

    /**
     * Compares each option value with the selected value and keeps the last match. For choices
     * with values 1, 2 and 3 and a selection of 2 it returns the second choice; for a null or
     * unmatched selection it returns the original.
     */
    private Choice findMatchingRating(Collection<Choice> choices, String selectedValue, Choice original) {
        Choice choice = null;
        for (Choice option : choices) {
            if (option.getValue().equals(selectedValue)) choice = option;
        }
        return choice == null ? original : choice;
    }

    @Override
    public boolean isSkipped(AppraisalContext context, boolean result, boolean hidden, boolean required) {
        if (!required && hidden) return true;
        if (isReadOnlyFor(context)) return true;
        
        List<Document2> skipped = filterEntries(context.getParticipant(), selectedScale, context.getRoles());
        return skipped.isEmpty();
    }

    public String getTitle() {
        return title;
    }

    public FieldValue getSelectedScale() {
        return selectedScale;
    }

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    public Participant getAgreedOwner() {
        return agreedOwner;
    }

    public Participant getAppraiseeOwner() {
        return appraiseeOwner;
    }

    public Participant getAppraiserOwner() {
        return appraiserOwner;
    }

    public boolean isAppraiseeFlag() {
        return appraiseeFlag;
    }

    public boolean isAppraiserFlag() {
        return appraiserFlag;
    }

    @Override
    public boolean isReadOnlyFor(AppraisalContext context) {
        return !visibility.allows(context.getRoles());
    }

    public AccessLevel getVisibility() {
        return visibility;
    }

    @Override
    public Element renderReadOnly(ViewContext pageContext, AppraisalContext appraisalContext, boolean showRemark) {
        Div div = createWrapper(pageContext, selectedScale == null ? null : commentsEnabled ? null : selectedScale.renderScale(pageContext, getColumns()));
        
        if (entries == null || entries.isEmpty()) {
            div.addElement(new org.apache.ecs.html.P().addElement(pageContext.getBundle().getString(decodeString(18258, 20108))));
            return div;
        }
        
        Map<String, List<Document2>> grouped = new HashMap<>();
        for (Document2 doc : entries) {
            String group = doc.metadata == null ? "" : doc.metadata.getGroupName();
            if (grouped.containsKey(group)) {
                grouped.get(group).add(doc);
            } else {
                List<Document2> groupEntries = new ArrayList<>();
                groupEntries.add(doc);
                grouped.put(group, groupEntries);
            }
        }
        Table table = buildReadOnlyTable(sortByKey(grouped), pageContext, appraisalContext);
        
        if (commentsEnabled) {
            addRemarkRow(pageContext, appraisalContext, false, table);
        } else {
            addSummaryRow(pageContext, appraisalContext, false, table);
        }
        div.addElement(new org.apache.ecs.html.P().addElement(table));
        
        return div;
    }

    /**
     * Same layout as buildTable, except that labels are plain text rather than links. The
     * group-name cell has no width set and the spacer spans only the label column plus the rating
     * columns.
     */
    private Table buildReadOnlyTable(Map<String, List<Document2>> data, ViewContext page, AppraisalContext context) {
        Table table = new Table().setWidth(decodeString(18264, -21713));
        
        HtmlCell cell;
        int cols = getColumns().size() + 1;
        for (Map.Entry<String, List<Document2>> group : data.entrySet()) {
            TR hr = new TR();
            cell = new HtmlCell(group.getKey());
            hr.addElement(cell);
            
            for (RatingField col : getColumns()) {
                cell = new HtmlCell(page.getResourceString(labels.get(col)));
                hr.addElement(cell);
            }
            table.addElement(hr);
            
            for (Document2 doc : group.getValue()) {
                TR tr = new TR();
                TD iCell = new TD(doc.metadata == null ? "" : doc.metadata.getLabel());
                tr.addElement(iCell);
                
                for (RatingField col : getColumns()) {
                    if (commentsEnabled) {
                        if (col.name().equals(RatingField.APPRAISEE_RATING.name())) {
                            // Passing allow as true makes isDifferentOwner return true, so any
                            // select produced here is disabled; with enabled false, no required
                            // marker is added either.
                            tr.addElement(renderRatingCell(page, col, doc, doc.owner, doc.summary, true, context, appraiseeOwner, false));
                            continue;
                        }
                        if (col.name().equals(RatingField.APPRAISER_RATING.name())) {
                            tr.addElement(renderRatingCell(page, col, doc, doc.editor, doc.keywords, true, context, appraiserOwner, false));
                            continue;
                        }
                        if (col.name().equals(RatingField.AGREED_RATING.name())) {
                            tr.addElement(renderRatingCell(page, col, doc, doc.reviewer, doc.remarks, true, context, agreedOwner, false));
                            continue;
                        }
                        // Outside the rating columns the stored attribute is rendered as a display
                        // value against the selected scale instead of as an input.
                        tr.addElement(col.renderValue(page, selectedScale, doc.getAttribute(col)));
                    } else {
                        tr.addElement(col.renderValue(page, selectedScale, doc.getAttribute(col)));
                    }
                }
                table.addElement(tr);
            }
            TD gap = new TD(decodeString(18251, 30467)).setColSpan(cols);
            table.addElement(new TR().addElement(gap));
        }
        return table;
    }

    public boolean isAppraiseeEditable() {
        return appraiseeEditable;
    }

    public boolean isAppraiserEditable() {
        return appraiserEditable;
    }

    public boolean isScaleNaOption() {
        return scaleNaOption.isEditable();
    }

    public RemarkType getRemarkType() {
        return remarkType;
    }

    public String getRemarkText() {
        return remarkText;
    }

    /**
     * Draws the first settings fieldset: the form status derived from the chain and the access
     * level selector.
     */
    private void renderHeader(ViewContext pageContext, Div div, AppraisalChain chain) {

        FieldSet fs = FormFields.fieldSet(pageContext.getBundle().getString(decodeString(18287, -20645)));
        fs.addElement(renderFormStatus(pageContext, this, chain));
        fs.addElement(renderAccessLevel(pageContext, visibility, false));

        div.addElement(fs);

    }

    /**
     * Draws the settings fieldset in this order: the seven rating-field checkboxes (ticked for
     * current columns), the remark fields, the scale and owner selectors, the scale-N/A checkbox
     * and the two flag checkboxes.
     */
    private void renderOptions(ViewContext pageContext, Div div, FormData formData, Map<String, FieldValue> choices, AppraisalChain chain) {
        FieldSet fs = FormFields.fieldSet(pageContext.getBundle().getString(decodeString(18241, 14201)));

        Div statuses = renderRatingFields(pageContext, new RatingField[]{RatingField.APPRAISEE_COMMENTS, RatingField.APPRAISER_COMMENTS, RatingField.RATING_NA, RatingField.APPRAISEE_RATING, RatingField.APPRAISER_RATING, RatingField.AGREED_RATING, RatingField.ALLOW_COPY}, getColumns(), labels, formData.getChain());
        fs.addElement(statuses);

        renderAppraisalFields(fs, pageContext, formData);
        renderSelectors(fs, pageContext, choices, chain, formData);

        CellPair cp = FormFields.checkbox(decodeString(18298, 16168), "", scaleNaOption.isEditable(), pageContext.getResourceString(decodeString(18249, 20733)));
        boolean readonly;
        // Once the form has been submitted at least once, the checkbox is disabled. A read-only
        // value under the same name carries the current setting, because browsers do not submit
        // disabled controls and load reads this name through getYnParameter.
        readonly = formData.submitCount > 0;
        if (readonly) {
            cp.getControl().setDisabled(true);
            fs.addElement(FormFields.readOnlyValue(decodeString(18298, 16168), BooleanText.format(scaleNaOption.isEditable())));
        }
        fs.addElement(cp.getElement());

        renderFlags(fs, pageContext, formData);

        div.addElement(fs);

    }

    /**
     * Wraps renderCheckboxes in its own fieldset; the scale choices argument is not used.
     */
    private void renderComments(ViewContext pageContext, Div parent, FormData formData, Map<String, FieldValue> choices) {

        FieldSet fs = FormFields.fieldSet(pageContext.getBundle().getString(decodeString(18273, 26975)));

        renderCheckboxes(fs, pageContext, formData);

        parent.addElement(fs);
    }

    /**
     * Draws the remark type select and the remark text area. After the first submission both are
     * disabled and read-only values under the names load reads preserve the remark type code and
     * remark text.
     */
    private void renderAppraisalFields(FieldSet fs, ViewContext pageContext, FormData formData) {

    	Div div = new Div();
    	
        boolean readonly;
        SelectField remarkTypes = RemarkType.buildSelect(pageContext.getLocale(), remarkType);
        div.addElement(remarkTypes.getElement());
        CellPair remarkTextField = FormFields.textArea(decodeString(18278, 6477), remarkText, 255, 50, pageContext.getResourceString(decodeString(18302, -18825)));
        div.addElement(remarkTextField.getElement());
        readonly = formData.submitCount > 0;
        if (readonly) {
            remarkTypes.setDisabled(true);
            div.addElement(FormFields.readOnlyValue(decodeString(18243, 364), remarkType.code));
            remarkTextField.getControl().setDisabled(true);
            div.addElement(FormFields.readOnlyValue(decodeString(18278, 6477), remarkText));
        }
        fs.addElement(div);

    }

    private void renderDescription(ViewContext pageContext, Div parent) {
        FieldSet fs = FormFields.fieldSet(pageContext.getBundle().getString(decodeString(18255, -6124)));
        fs.addElement(renderTextField(pageContext, title).getElement());
        parent.addElement(fs);
    }

    /**
     * Draws the settings editor as four fieldsets in fixed order: header, editability checkboxes,
     * options, description.
     */
    @Override
    public void render(Div div, ViewContext pageContext, FormData formData, Map<String, FieldValue> scaleChoices, AppraisalChain chain) {

        renderHeader(pageContext, div, chain);
        renderComments(pageContext, div, formData, scaleChoices);
        renderOptions(pageContext, div, formData, scaleChoices, chain);
        renderDescription(pageContext, div);
    }

    /**
     * Each flag checkbox is disabled after the first submission, and a read-only value keeps its
     * setting under the same name for load.
     */
    private void renderFlags(FieldSet fs, ViewContext page, FormData formData) {

        Div div = new Div();
        CellPair cp = FormFields.checkbox(decodeString(18293, 19229), "", appraiseeFlag, page.getResourceString(decodeString(18262, -28574)));
        cp.getControl().setDisabled(formData.submitCount > 0).setClass(decodeString(18275, -11086));
        div.addElement(cp.getElement());
        fs.addElement(div);
        if (formData.submitCount > 0) {
            fs.addElement(FormFields.readOnlyValue(decodeString(18293, 19229), BooleanText.format(appraiseeFlag)));
        }

        div = new Div();
        cp = FormFields.checkbox(decodeString(18272, 28975), "", appraiserFlag, page.getResourceString(decodeString(18286, -12047)));
        cp.getControl().setDisabled(formData.submitCount > 0).setClass(decodeString(18275, -11086));
        div.addElement(cp.getElement());
        fs.addElement(div);
        if (formData.submitCount > 0) {
            fs.addElement(FormFields.readOnlyValue(decodeString(18272, 28975), BooleanText.format(appraiserFlag)));
        }

    }

    /**
     * Renders the appraisee-editable, appraiser-editable and locked checkboxes under one label,
     * with the same post-submission lock as the other settings. The attachment list is then
     * rendered twice: once with no arguments, and once in WITH_DELETE mode with the bundle and
     * title format.
     */
    private void renderCheckboxes(FieldSet fs, ViewContext pageContext, FormData formData) {

        fs.addElement(new Label().setTagText(pageContext.getResourceString(decodeString(18253, 10039))));

        CellPair cp = FormFields.checkbox(decodeString(18280, -7474), "", appraiseeEditable, pageContext.getResourceString(decodeString(18263, 8714)));
        cp.getControl().setDisabled(formData.submitCount > 0).setClass(decodeString(18275, -11086));
        fs.addElement(cp.getElement());
        if (formData.submitCount > 0) {
            fs.addElement(FormFields.readOnlyValue(decodeString(18280, -7474), BooleanText.format(appraiseeEditable)));
        }

        cp = FormFields.checkbox(decodeString(18206, -16660), "", appraiserEditable, pageContext.getResourceString(decodeString(18266, -8556)));
        cp.getControl().setDisabled(formData.submitCount > 0).setClass(decodeString(18275, -11086));
        fs.addElement(cp.getElement());
        if (formData.submitCount > 0) {
            fs.addElement(FormFields.readOnlyValue(decodeString(18206, -16660), BooleanText.format(appraiserEditable)));
        }

        cp = FormFields.checkbox(decodeString(18205, 9418), "", lockedFlag, pageContext.getResourceString(decodeString(18291, 21518)));
        cp.getControl().setDisabled(formData.submitCount > 0).setClass(decodeString(18275, -11086));
        fs.addElement(cp.getElement());
        if (formData.submitCount > 0) {
            fs.addElement(FormFields.readOnlyValue(decodeString(18205, 9418), BooleanText.format(lockedFlag)));
        }

        ItemList<AssessmentItem> itemList = new ItemList(attachments);
        fs.addElement(itemList.render());
        fs.addElement(itemList.render(pageContext.getBundle(), ListMode.WITH_DELETE, pageContext.getTitleAndIdFormat()));
    }

    /**
     * Any form error sets skip, which disables the scale select, the mode radio and the owner and
     * summary controls, each backed by a read-only value.
     */
    private void renderSelectors(FieldSet fs, ViewContext context, Map<String, FieldValue> ranges, AppraisalChain chain, FormData formData) {
        Div div = new Div();
        
        boolean skip = formData.getErrorCount() > 0;

        Label currRatingLabel = new Label().setTagText(context.getResourceString(decodeString(18207, -15793)));
        div.addElement(currRatingLabel);
        
        // The first radio is checked when commentsEnabled is false and is disabled when there are
        // no scale ranges or there are errors. The second radio further down shares the same group
        // name, which load compares with that radio's value to set commentsEnabled.
        RadioPair cell = FormFields.radioGroup(decodeString(18250, -9962), decodeString(18274, -22818), decodeString(18250, -9962), !commentsEnabled, context.getResourceString(decodeString(18284, -16896)), context.getResourceString(decodeString(18257, -1014)));
        cell.getControl().setDisabled(ranges.isEmpty() || formData.getErrorCount() > 0);
        div.addElement(cell.getElement());
        if (!ranges.isEmpty()) {
            Select ratings = new Select().setName(decodeString(18240, -10082));
            for (Map.Entry<String, FieldValue> range : ranges.entrySet()) {
                String value = range.getKey();
                // Rendering has a side effect here: with no scale selected yet, the first range
                // becomes selectedScale on this instance.
                if (selectedScale == null) selectedScale = range.getValue();
                // An option is marked selected when its map key equals selectedScale.getValue();
                // the option value is the key and the visible text is the range's label.
                ratings.addElement(new Option().setSelected(value.equals(selectedScale.getValue())).setValue(value).setTagText(range.getValue().getLabel()));
            }
            Div select = new Div();
            select.setClass(decodeString(18277, -26562));
            select.addElement(ratings);
            if (skip) {
                ratings.setDisabled(true);
                div.addElement(FormFields.readOnlyValue(decodeString(18240, -10082), selectedScale.getValue()));
            }
            div.addElement(select);
        }

        
        cell = FormFields.radioGroup(decodeString(18285, -9547), decodeString(18274, -22818), decodeString(18285, -9547), commentsEnabled, context.getBundle().getString(decodeString(18288, -28660)), context.getResourceString(decodeString(18248, 15890)));
        div.addElement(cell.getElement());
        if (skip) {
            cell.getControl().setDisabled(true);
            // Under errors, the read-only value repeats the active mode by writing the value of
            // whichever radio commentsEnabled selects.
            div.addElement(FormFields.readOnlyValue(decodeString(18274, -22818), commentsEnabled ? decodeString(18285, -9547) : decodeString(18250, -9962)));
        }

        Div preferred = new Div();
        preferred.setID(decodeString(18268, 1197));
        // The owner pickers keep their base class and get an extra class appended only when
        // commentsEnabled is false.
        preferred.setClass(decodeString(18277, -26562) + (commentsEnabled ? "" : decodeString(18279, -30175)));
        // The renderer draws pickers for the three owners from the chain's options; skip is passed
        // through so that it can lock them when the form has errors.
        ParticipantRenderer.renderParticipants(preferred, context.getBundle(), new ChainOptions(chain), appraiseeOwner, appraiserOwner, agreedOwner, skip);
        div.addElement(preferred);
        
        Div remarkField = new Div();
        CellPair summaryCheck = FormFields.checkbox(decodeString(18297, -28005), "", showSummary, context.getResourceString(decodeString(18282, -19706)));
        remarkField.addElement(summaryCheck.getElement());
        if (skip) {
            summaryCheck.getControl().setDisabled(true);
            // This read-only value is added to the outer div rather than to remarkField; either
            // way it is posted with the form.
            div.addElement(FormFields.readOnlyValue(decodeString(18297, -28005), BooleanText.format(showSummary)));
        }
        
        remarkField.setClass(decodeString(18277, -26562));
        div.addElement(remarkField);
        fs.addElement(div);

    }

    public void setLocked(boolean lockedFlag) {
        this.lockedFlag = lockedFlag;
    }

    /**
     * Collects the visible entries that the filter rejects; hidden entries are never returned, and
     * empty or missing entries give an empty list. In commentsEnabled mode the test uses the
     * stored choice values and comments, otherwise the whole entry is checked against the selected
     * range.
     */
    private List<Document2> filterEntries(Participant participant, FieldValue selectedRange, List<AppraisalRole> roles) {
        List<Document2> skipped = new ArrayList();

        if (entries == null || entries.isEmpty()) return skipped;
        for (Document2 doc : entries) {
            if (doc.isHidden()) continue;
            if (commentsEnabled) {
                // A new filter is built for each entry from the columns, the three owners, the
                // viewer, their roles and the visibility flags.
                VisibilityFilter filter = new VisibilityFilter(getColumns(), appraiseeOwner, appraiserOwner, agreedOwner, participant, roles, getVisibilityFlags());
                if (!filter.accepts(doc.getSummary(), doc.getKeywords(), doc.getRemarks(), doc.getStartDate(), doc.getEndDate())) skipped.add(doc);
                continue;
            }
            EntryFilter filter = new EntryFilter(getColumns(), getVisibilityFlags(), selectedRange, participant, roles);
            if (!filter.accepts(doc)) skipped.add(doc);
        }
        return skipped;
    }

    /**
     * When a scale is selected and the ColumnEditor allows this column, entry and role set (given
     * whether the viewer ranks above the scale owner), the cell is a labelled text input.
     * Otherwise the column draws its own field, locked when disabled is null, the section is
     * read-only for the viewer, or the column is locked for them.
     */
    private Element renderCell(ViewContext page, String disabled, RatingField column, Document2 doc, AppraisalContext context, boolean appraiserCanDown, boolean includeHidden, boolean enabled) {
        if (selectedScale != null && scaleNaOption.canEditEntry(column, doc, context.getRoles(), context.getParticipant().isAbove(selectedScale.getOwner()))) {
            // Input names join the column name, the form prefix and the entry's metadata id.
            String name = column.name() + "" + getPrefix() + "" + doc.metadata.getId();
            Input input = FormFields.inputField(name, name, StringUtils.defaultString(String.valueOf(doc.getAttribute(column))));
            return new TD(scaleNaOption.renderLabel(page.getBundle())).addElement(input);
        }
        return column.renderField(page, disabled, getPrefix() + "" + doc.metadata.getId(), selectedScale, doc.getAttribute(column), disabled == null || isReadOnlyFor(context) || column.isLockedFor(selectedScale, context.getParticipant(), context.getRoles(), includeHidden), enabled, appraiserCanDown);
    }

    /**
     * Renders one owner-specific rating cell. A required marker appears when the cell is enabled,
     * no choice is stored yet and the owner is the current participant. Then, unless the
     * ColumnEditor permits a free text input, a ReviewSelect preset with the stored choice is
     * shown.
     */
    private Element renderRatingCell(ViewContext page, RatingField column, Document2 doc, Choice prev, String keywords, boolean allow, AppraisalContext context, Participant owner, boolean enabled) {

        Select select;
        String name = column.name() + "" + getPrefix() + "" + doc.metadata.getId();
        TD cell = new TD();
        
        String choiceId = keywords;
        
        if (enabled && StringUtils.isBlank(choiceId)) {
            if (owner.equals(context.getParticipant())) {
                cell.addElement(AbstractForm.requiredMarker(page.getBundle()));
            }
            
        }

        ColumnEditor ownerManager = scaleNaOption;
        if (ownerManager.canEdit(column, doc.getKeywords(), doc.getSummary(), context.getRoles(), context.getParticipant().isAbove(getAgreedOwner()))) {
            // The prefix added here is the same one saveResponses passes to readParameter, so a
            // typed value comes back under this name when commentsEnabled is true.
            name = decodeString(18303, 19516) + name;
            Input input = FormFields.inputField(name, name, StringUtils.defaultString(keywords));
        	
            cell.addElement(ownerManager.renderLabel(page.getBundle())).addElement(input);
            return cell;
        }

        select = new ReviewSelect(page.getBundle(), name, doc.metadata.getId(), keywords, prev, doc.tag, null, true, false, false, decodeString(18246, -4490), doc.type, context.getViewMode());
        // The select is disabled when the section is read-only for the viewer, when the owner
        // check reports a different owner (always so when allow is true), or when the column is
        // locked for this participant.
        boolean readOnly = isReadOnlyFor(context) || isDifferentOwner(owner, context.getParticipant(), allow) || column.isLockedFor(null, context.getParticipant(), context.getRoles(), allow);
        select.setDisabled(readOnly);
        cell.addElement(select);
        return cell;
    }

    /**
     * Returns true unconditionally for allInterviewers; with a null owner it returns false;
     * otherwise it returns true only when owner and participant differ.
     */
    private boolean isDifferentOwner(Participant owner, Participant participant, boolean allInterviewers) {
        if (allInterviewers) return true;
        return owner == null ? false : !owner.equals(participant);
    }

    public void setSelectedScale(FieldValue selectedRating) {
        this.selectedScale = selectedRating;
    }

    @Override
    public void addScripts(JQuery jQuery, Set<String> imports) {
        jQuery.dialog();
        imports.add(decodeString(18270, -31869));
        imports.add(decodeString(18271, -13664));
    }

    public boolean isLocked() {
        return lockedFlag;
    }

    public boolean isShowSummary() {
        return showSummary;
    }

    public List<AssessmentItem> getAttachments() {
        return attachments;
    }

    /**
     * A null list is ignored; otherwise the items are appended to the current list, which load may
     * later replace.
     */
    public void addAttachments(List<AssessmentItem> scaleItems) {
        if (scaleItems == null) return;
        attachments.addAll(scaleItems);
    }

    public List<String> getAttachmentIds() {
        // Guava's Lists.transform returns a view over the list held at the time of the call,
        // applying the function each time an element is read rather than copying the ids.
        return Lists.transform(attachments, new AttachmentIdFunction(this));
    }

    @Override
    public List<String> getScriptIds() {
        return Arrays.asList(decodeString(18299, 10258), decodeString(18252, -1987));
    }

    @Override
    public AbstractForm load(TransactionContext context, RequestParams params, AppraisalChain chain) {
        labels.clear();
        List<RatingField> columns = readColumns(context);
        for (RatingField col : columns) {
            // A fixed column keeps its built-in caption; any other column takes its caption from a
            // request parameter named after the column plus a fixed suffix.
            String caption = col.isFixed() ? col.getFixedValue() : context.getStringParameter(col.name() + decodeString(18296, 5447));
            labels.put(col, caption);
        }

        List<AssessmentItem> selectedItems = new ArrayList();
        String[] attachmentIds = context.getStringParameter(decodeString(18259, 24144)).split("");
        for (String attachmentId : attachmentIds) {
            // Blank pieces are skipped, so only non-blank attachment ids become AssessmentItems
            // with that id as their value.
            if (StringUtils.isBlank(attachmentId)) continue;
            AssessmentItem item = new AssessmentItem();
            item.setValue(attachmentId);
            selectedItems.add(item);
        }

        // commentsEnabled is true only when the mode radio posted the value of its second option;
        // only then are the three owner keys read, otherwise null keys are passed to findByKey.
        commentsEnabled = context.getStringParameter(decodeString(18274, -22818)).equals(decodeString(18285, -9547));
        String appraiseeKey = commentsEnabled ? context.getStringParameter(decodeString(18290, 24095)) : null;
        String appraiserKey = commentsEnabled ? context.getStringParameter(decodeString(18276, -23516)) : null;
        String agreedKey = commentsEnabled ? context.getStringParameter(decodeString(18281, 24781)) : null;
        agreedOwner = chain.findByKey(agreedKey);
        appraiseeOwner = chain.findByKey(appraiseeKey);
        appraiserOwner = chain.findByKey(appraiserKey);
        remarkType = RemarkType.fromCode(context.getStringParameter(decodeString(18243, 364)));
        remarkText = context.getStringParameter(decodeString(18278, 6477));
        attachments = selectedItems;
        title = context.getStringParameter(decodeString(18247, 22681));
        visibility = AccessLevel.fromCode(context.getStringParameter(decodeString(18295, 3706)));
        // The scale is chosen by looking up the posted select value among the values supplied in
        // params.
        selectedScale = params.getValues().get(context.getStringParameter(decodeString(18240, -10082)));
        scaleNaOption = new ColumnEditor(context.getYnParameter(decodeString(18298, 16168)));
        appraiserEditable = context.getYnParameter(decodeString(18206, -16660));
        appraiseeEditable = context.getYnParameter(decodeString(18280, -7474));
        lockedFlag = context.getYnParameter(decodeString(18205, 9418));
        showSummary = context.getYnParameter(decodeString(18297, -28005));
        appraiseeFlag = context.getYnParameter(decodeString(18293, 19229));
        appraiserFlag = context.getYnParameter(decodeString(18272, 28975));
        // Entries are read from the request only to decide, together with the submitted columns,
        // whether the two comment columns count as active.
        List<Document2> rows = readEntries(context);
        appraiseeCommentsShown = isColumnActive(columns, rows, RatingField.APPRAISEE_COMMENTS);
        appraiserCommentsShown = isColumnActive(columns, rows, RatingField.APPRAISER_COMMENTS);
        return this;
    }

    @Override
    public Map<RatingField, Boolean> getVisibilityFlags() {
        Map<RatingField, Boolean> flags = super.getVisibilityFlags();
        List<RatingField> cols = getColumns();
        
        flags.put(RatingField.APPRAISEE_COMMENTS, appraiseeCommentsShown && (cols.contains(RatingField.APPRAISEE_COMMENTS)));
        flags.put(RatingField.APPRAISER_COMMENTS, appraiserCommentsShown && (cols.contains(RatingField.APPRAISER_COMMENTS)));
        return flags;
    }

    // Looks up an entry of the string table, decoding and caching it on first use.
    private static String decodeString(int id, int seed) {
        // XOR with 18271 turns an id into a table slot, and the 16-bit mask keeps the result
        // non-negative. For example, 18271 gives slot 0 and 18205 (0x471D ^ 0x475F = 0x42) gives
        // 66, the last slot of the 67.
        int index = (id ^ 18271) & 65535;
        
        // Each slot is decoded only once; later calls return the interned string from cache.
        if (PastCompetency.cache[index] == null) {
            char[] chars = PastCompetency.strings[index].toCharArray();
            int offset;
            // The low byte of the first stored character selects an offset from this table; every
            // listed offset lies between 0 and 255.
            switch (chars[0] & 0xff) {
                case 0x00: 
                    offset = 195;
                    break;
                case 0x01: 
                    offset = 255;
                    break;
                case 0x02: 
                    offset = 221;
                    break;
                case 0x03: 
                    offset = 71;
                    break;
                case 0x04: 
                    offset = 179;
                    break;
                case 0x05: 
                    offset = 252;
                    break;
                case 0x06: 
                    offset = 157;
                    break;
                case 0x07: 
                    offset = 64;
                    break;
                case 0x08: 
                    offset = 209;
                    break;
                case 0x09: 
                    offset = 141;
                    break;
                case 0x0a: 
                    offset = 25;
                    break;
                case 0x0b: 
                    offset = 137;
                    break;
                case 0x0c: 
                    offset = 103;
                    break;
                case 0x0d: 
                    offset = 32;
                    break;
                case 0x0e: 
                    offset = 84;
                    break;
                case 0x0f: 
                    offset = 5;
                    break;
                case 0x10: 
                    offset = 106;
                    break;
                case 0x11: 
                    offset = 126;
                    break;
                case 0x12: 
                    offset = 225;
                    break;
                case 0x13: 
                    offset = 81;
                    break;
                case 0x14: 
                    offset = 82;
                    break;
                case 0x15: 
                    offset = 77;
                    break;
                case 0x16: 
                    offset = 117;
                    break;
                case 0x17: 
                    offset = 9;
                    break;
                case 0x18: 
                    offset = 67;
                    break;
                case 0x19: 
                    offset = 66;
                    break;
                case 0x1a: 
                    offset = 230;
                    break;
                case 0x1b: 
                    offset = 254;
                    break;
                case 0x1c: 
                    offset = 201;
                    break;
                case 0x1d: 
                    offset = 41;
                    break;
                case 0x1e: 
                    offset = 90;
                    break;
                case 0x1f: 
                    offset = 6;
                    break;
                case 0x20: 
                    offset = 34;
                    break;
                case 0x21: 
                    offset = 194;
                    break;
                case 0x22: 
                    offset = 227;
                    break;
                case 0x23: 
                    offset = 149;
                    break;
                case 0x24: 
                    offset = 140;
                    break;
                case 0x25: 
                    offset = 42;
                    break;
                case 0x26: 
                    offset = 240;
                    break;
                case 0x27: 
                    offset = 124;
                    break;
                case 0x28: 
                    offset = 95;
                    break;
                case 0x29: 
                    offset = 187;
                    break;
                case 0x2a: 
                    offset = 73;
                    break;
                case 0x2b: 
                    offset = 192;
                    break;
                case 0x2c: 
                    offset = 178;
                    break;
                case 0x2d: 
                    offset = 181;
                    break;
                case 0x2e: 
                    offset = 136;
                    break;
                case 0x2f: 
                    offset = 207;
                    break;
                case 0x30: 
                    offset = 129;
                    break;
                case 0x31: 
                    offset = 154;
                    break;
                case 0x32: 
                    offset = 8;
                    break;
                case 0x33: 
                    offset = 128;
                    break;
                case 0x34: 
                    offset = 93;
                    break;
                case 0x35: 
                    offset = 169;
                    break;
                case 0x36: 
                    offset = 198;
                    break;
                case 0x37: 
                    offset = 250;
                    break;
                case 0x38: 
                    offset = 204;
                    break;
                case 0x39: 
                    offset = 55;
                    break;
                case 0x3a: 
                    offset = 156;
                    break;
                case 0x3b: 
                    offset = 208;
                    break;
                case 0x3c: 
                    offset = 150;
                    break;
                case 0x3d: 
                    offset = 238;
                    break;
                case 0x3e: 
                    offset = 229;
                    break;
                case 0x3f: 
                    offset = 56;
                    break;
                case 0x40: 
                    offset = 19;
                    break;
                case 0x41: 
                    offset = 20;
                    break;
                case 0x42: 
                    offset = 231;
                    break;
                case 0x43: 
                    offset = 26;
                    break;
                case 0x44: 
                    offset = 4;
                    break;
                case 0x45: 
                    offset = 168;
                    break;
                case 0x46: 
                    offset = 138;
                    break;
                case 0x47: 
                    offset = 97;
                    break;
                case 0x48: 
                    offset = 215;
                    break;
                case 0x49: 
                    offset = 237;
                    break;
                case 0x4a: 
                    offset = 197;
                    break;
                case 0x4b: 
                    offset = 188;
                    break;
                case 0x4c: 
                    offset = 175;
                    break;
                case 0x4d: 
                    offset = 111;
                    break;
                case 0x4e: 
                    offset = 61;
                    break;
                case 0x4f: 
                    offset = 43;
                    break;
                case 0x50: 
                    offset = 184;
                    break;
                case 0x51: 
                    offset = 173;
                    break;
                case 0x52: 
                    offset = 105;
                    break;
                case 0x53: 
                    offset = 60;
                    break;
                case 0x54: 
                    offset = 65;
                    break;
                case 0x55: 
                    offset = 148;
                    break;
                case 0x56: 
                    offset = 40;
                    break;
                case 0x57: 
                    offset = 23;
                    break;
                case 0x58: 
                    offset = 186;
                    break;
                case 0x59: 
                    offset = 180;
                    break;
                case 0x5a: 
                    offset = 131;
                    break;
                case 0x5b: 
                    offset = 242;
                    break;
                case 0x5c: 
                    offset = 171;
                    break;
                case 0x5d: 
                    offset = 59;
                    break;
                case 0x5e: 
                    offset = 203;
                    break;
                case 0x5f: 
                    offset = 177;
                    break;
                case 0x60: 
                    offset = 163;
                    break;
                case 0x61: 
                    offset = 223;
                    break;
                case 0x62: 
                    offset = 76;
                    break;
                case 0x63: 
                    offset = 88;
                    break;
                case 0x64: 
                    offset = 216;
                    break;
                case 0x65: 
                    offset = 46;
                    break;
                case 0x66: 
                    offset = 241;
                    break;
                case 0x67: 
                    offset = 52;
                    break;
                case 0x68: 
                    offset = 217;
                    break;
                case 0x69: 
                    offset = 99;
                    break;
                case 0x6a: 
                    offset = 112;
                    break;
                case 0x6b: 
                    offset = 239;
                    break;
                case 0x6c: 
                    offset = 29;
                    break;
                case 0x6d: 
                    offset = 49;
                    break;
                case 0x6e: 
                    offset = 125;
                    break;
                case 0x6f: 
                    offset = 161;
                    break;
                case 0x70: 
                    offset = 202;
                    break;
                case 0x71: 
                    offset = 122;
                    break;
                case 0x72: 
                    offset = 79;
                    break;
                case 0x73: 
                    offset = 3;
                    break;
                case 0x74: 
                    offset = 191;
                    break;
                case 0x75: 
                    offset = 58;
                    break;
                case 0x76: 
                    offset = 142;
                    break;
                case 0x77: 
                    offset = 101;
                    break;
                case 0x78: 
                    offset = 160;
                    break;
                case 0x79: 
                    offset = 57;
                    break;
                case 0x7a: 
                    offset = 74;
                    break;
                case 0x7b: 
                    offset = 68;
                    break;
                case 0x7c: 
                    offset = 214;
                    break;
                case 0x7d: 
                    offset = 17;
                    break;
                case 0x7e: 
                    offset = 212;
                    break;
                case 0x7f: 
                    offset = 244;
                    break;
                case 0x80: 
                    offset = 134;
                    break;
                case 0x81: 
                    offset = 87;
                    break;
                case 0x82: 
                    offset = 102;
                    break;
                case 0x83: 
                    offset = 119;
                    break;
                case 0x84: 
                    offset = 159;
                    break;
                case 0x85: 
                    offset = 176;
                    break;
                case 0x86: 
                    offset = 86;
                    break;
                case 0x87: 
                    offset = 162;
                    break;
                case 0x88: 
                    offset = 206;
                    break;
                case 0x89: 
                    offset = 220;
                    break;
                case 0x8a: 
                    offset = 248;
                    break;
                case 0x8b: 
                    offset = 115;
                    break;
                case 0x8c: 
                    offset = 107;
                    break;
                case 0x8d: 
                    offset = 31;
                    break;
                case 0x8e: 
                    offset = 189;
                    break;
                case 0x8f: 
                    offset = 127;
                    break;
                case 0x90: 
                    offset = 83;
                    break;
                case 0x91: 
                    offset = 96;
                    break;
                case 0x92: 
                    offset = 16;
                    break;
                case 0x93: 
                    offset = 80;
                    break;
                case 0x94: 
                    offset = 50;
                    break;
                case 0x95: 
                    offset = 38;
                    break;
                case 0x96: 
                    offset = 247;
                    break;
                case 0x97: 
                    offset = 211;
                    break;
                case 0x98: 
                    offset = 91;
                    break;
                case 0x99: 
                    offset = 24;
                    break;
                case 0x9a: 
                    offset = 205;
                    break;
                case 0x9b: 
                    offset = 36;
                    break;
                case 0x9c: 
                    offset = 53;
                    break;
                case 0x9d: 
                    offset = 11;
                    break;
                case 0x9e: 
                    offset = 1;
                    break;
                case 0x9f: 
                    offset = 193;
                    break;
                case 0xa0: 
                    offset = 245;
                    break;
                case 0xa1: 
                    offset = 151;
                    break;
                case 0xa2: 
                    offset = 182;
                    break;
                case 0xa3: 
                    offset = 190;
                    break;
                case 0xa4: 
                    offset = 139;
                    break;
                case 0xa5: 
                    offset = 183;
                    break;
                case 0xa6: 
                    offset = 14;
                    break;
                case 0xa7: 
                    offset = 18;
                    break;
                case 0xa8: 
                    offset = 170;
                    break;
                case 0xa9: 
                    offset = 120;
                    break;
                case 0xaa: 
                    offset = 94;
                    break;
                case 0xab: 
                    offset = 224;
                    break;
                case 0xac: 
                    offset = 0;
                    break;
                case 0xad: 
                    offset = 166;
                    break;
                case 0xae: 
                    offset = 158;
                    break;
                case 0xaf: 
                    offset = 113;
                    break;
                case 0xb0: 
                    offset = 118;
                    break;
                case 0xb1: 
                    offset = 39;
                    break;
                case 0xb2: 
                    offset = 108;
                    break;
                case 0xb3: 
                    offset = 7;
                    break;
                case 0xb4: 
                    offset = 63;
                    break;
                case 0xb5: 
                    offset = 62;
                    break;
                case 0xb6: 
                    offset = 27;
                    break;
                case 0xb7: 
                    offset = 213;
                    break;
                case 0xb8: 
                    offset = 152;
                    break;
                case 0xb9: 
                    offset = 219;
                    break;
                case 0xba: 
                    offset = 132;
                    break;
                case 0xbb: 
                    offset = 121;
                    break;
                case 0xbc: 
                    offset = 47;
                    break;
                case 0xbd: 
                    offset = 48;
                    break;
                case 0xbe: 
                    offset = 145;
                    break;
                case 0xbf: 
                    offset = 243;
                    break;
                case 0xc0: 
                    offset = 54;
                    break;
                case 0xc1: 
                    offset = 251;
                    break;
                case 0xc2: 
                    offset = 123;
                    break;
                case 0xc3: 
                    offset = 72;
                    break;
                case 0xc4: 
                    offset = 155;
                    break;
                case 0xc5: 
                    offset = 22;
                    break;
                case 0xc6: 
                    offset = 78;
                    break;
                case 0xc7: 
                    offset = 196;
                    break;
                case 0xc8: 
                    offset = 164;
                    break;
                case 0xc9: 
                    offset = 85;
                    break;
                case 0xca: 
                    offset = 144;
                    break;
                case 0xcb: 
                    offset = 100;
                    break;
                case 0xcc: 
                    offset = 75;
                    break;
                case 0xcd: 
                    offset = 15;
                    break;
                case 0xce: 
                    offset = 253;
                    break;
                case 0xcf: 
                    offset = 110;
                    break;
                case 0xd0: 
                    offset = 210;
                    break;
                case 0xd1: 
                    offset = 249;
                    break;
                case 0xd2: 
                    offset = 222;
                    break;
                case 0xd3: 
                    offset = 92;
                    break;
                case 0xd4: 
                    offset = 234;
                    break;
                case 0xd5: 
                    offset = 146;
                    break;
                case 0xd6: 
                    offset = 37;
                    break;
                case 0xd7: 
                    offset = 185;
                    break;
                case 0xd8: 
                    offset = 153;
                    break;
                case 0xd9: 
                    offset = 89;
                    break;
                case 0xda: 
                    offset = 236;
                    break;
                case 0xdb: 
                    offset = 233;
                    break;
                case 0xdc: 
                    offset = 135;
                    break;
                case 0xdd: 
                    offset = 200;
                    break;
                case 0xde: 
                    offset = 147;
                    break;
                case 0xdf: 
                    offset = 133;
                    break;
                case 0xe0: 
                    offset = 44;
                    break;
                case 0xe1: 
                    offset = 45;
                    break;
                case 0xe2: 
                    offset = 30;
                    break;
                case 0xe3: 
                    offset = 199;
                    break;
                case 0xe4: 
                    offset = 172;
                    break;
                case 0xe5: 
                    offset = 109;
                    break;
                case 0xe6: 
                    offset = 33;
                    break;
                case 0xe7: 
                    offset = 174;
                    break;
                case 0xe8: 
                    offset = 13;
                    break;
                case 0xe9: 
                    offset = 167;
                    break;
                case 0xea: 
                    offset = 2;
                    break;
                case 0xeb: 
                    offset = 12;
                    break;
                case 0xec: 
                    offset = 104;
                    break;
                case 0xed: 
                    offset = 116;
                    break;
                case 0xee: 
                    offset = 51;
                    break;
                case 0xef: 
                    offset = 226;
                    break;
                case 0xf0: 
                    offset = 232;
                    break;
                case 0xf1: 
                    offset = 28;
                    break;
                case 0xf2: 
                    offset = 218;
                    break;
                case 0xf3: 
                    offset = 246;
                    break;
                case 0xf4: 
                    offset = 70;
                    break;
                case 0xf5: 
                    offset = 114;
                    break;
                case 0xf6: 
                    offset = 228;
                    break;
                case 0xf7: 
                    offset = 21;
                    break;
                case 0xf8: 
                    offset = 143;
                    break;
                case 0xf9: 
                    offset = 98;
                    break;
                case 0xfa: 
                    offset = 165;
                    break;
                case 0xfb: 
                    offset = 235;
                    break;
                case 0xfc: 
                    offset = 69;
                    break;
                case 0xfd: 
                    offset = 10;
                    break;
                case 0xfe: 
                    offset = 130;
                    break;
                default: 
                    offset = 35;
                    break;
            }
            // The seed's low byte starts the key for even positions and its second byte the key
            // for odd positions, each reduced by the offset modulo 256. For seed 0x1234 and offset
            // 35, the even key is 52 - 35 = 17 and the odd key is 18 - 35 + 256 = 239.
            int evenDiff = (seed & 255) - offset;
            int evenKey = evenDiff < 0 ? evenDiff + 256 : evenDiff;
            int oddDiff = (((seed & 65535) >>> 8) - offset);
            int oddKey = oddDiff < 0 ? oddDiff + 256 : oddDiff;
            
            // Characters at even and odd positions are XORed with two independent running keys, so
            // each decoded character depends on the earlier decoded characters of the same parity.
            for (int pos = 0; pos < chars.length; pos++) {
                char c = chars[pos];
                if (pos % 2 == 0)
                {
                    chars[pos] = (char) (c ^ evenKey);
                    // The key advances by an 8-bit rotate left by 5, XORed with the character just
                    // decoded. For a key of 231 and a decoded 65: the rotate gives 252, and 252 ^
                    // 65 = 189.
                    evenKey = ((evenKey << 5 | evenKey >>> 3) ^ chars[pos]) & 255;
                } else {
                    chars[pos] = (char) (c ^ oddKey);
                    oddKey = ((oddKey << 5 | oddKey >>> 3) ^ chars[pos]) & 255;
                }
            }
            // Interning makes each decoded value a single shared String instance, which the cache
            // then holds for later calls.
            PastCompetency.cache[index] = new String(chars).intern();
        }
        
        return PastCompetency.cache[index];
    }

    // Builds the string table from two length-prefixed blobs, each segment xor-masked with a per-blob key.
    static {
        // The table has room for exactly 67 entries; decodeString indexes it and the cache array
        // of the same size.
        String[] decoded = new String[67];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // The first segment's length is set here. Each later length is read from the character
        // that follows the previous segment, so the segments of a blob form a length-prefixed
        // chain.
        int segmentLength = '\u0014';
        int position = -1;
        int key = 157;
        boolean lastBlob = false;
        while (true) {
            // position starts at -1 and is advanced past each length character before reading. For
            // example, the first segment covers characters 0 to 19, position then lands on 20,
            // whose value is the next length, and the next segment starts at 21.
            position++;
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the segment and is
                // combined with the blob's key before XORing each character.
                switch (pos % 7) {
                    case 0: 
                        mask = 36;
                        break;
                    case 1: 
                        mask = 46;
                        break;
                    case 2: 
                        mask = 44;
                        break;
                    case 3: 
                        mask = 140;
                        break;
                    case 4: 
                        mask = 24;
                        break;
                    case 5: 
                        mask = 60;
                        break;
                    default: 
                        mask = 74;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            // While characters remain in the current blob, the next length is read and the loop
            // continues with that segment.
            if (position < blobLength) {
                segmentLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            // After the first blob, the loop resets position, length and key for the second blob
            // and marks it as the last one, so the next exhaustion ends the loop.
            blob = "";
            blobLength = "".length();
            segmentLength = '\u0013';
            position = -1;
            key = 220;
            lastBlob = true;
        }
        // strings and cache must both be set before any decodeString call below, because
        // decodeString reads both arrays.
        strings = decoded;
        cache = new String[67];
        // The constants are assigned last, after the table exists, by decoding their own slots;
        // STYLE_NAME and TOGGLE_KEY share their id and seed with the summary and lock checkbox
        // names that the settings editor and load use.
        CSS_CLASS = decodeString(18289, 1144);
        TOGGLE_KEY = decodeString(18205, 9418);
        TYPE_NAME = decodeString(18269, 5132);
        STYLE_NAME = decodeString(18297, -28005);
        DEFAULT_ID = decodeString(18265, 14641);
    }
}
