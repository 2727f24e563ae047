/*
 * Models one appraisal section in which past competencies are rated and commented on, and renders
 * it three ways: as an editable table, as a read-only table and as a configuration form. The
 * constructor or loadFrom decides which columns exist by filling the ordered labels map. Every
 * renderer, getFieldFlags and filterEntries take their column order from getRatingKeys. Rendering
 * groups rows by competency group name, sorts groups and rows, then appends a summary row in
 * rating mode or a scale footer otherwise. saveRatings reads request parameters named by column
 * name, section id and item id, falls back to stored values, and writes all rebuilt rows in one
 * DAO call.
 */
package com.lorlator.appl.appraisal;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.appraisal.role.AppraisalRole;
import com.lorlator.appl.assessment.copy.Attachment;
import com.lorlator.dao.entry.EntryDao;
import com.lorlator.dao.jobprofile.LearnerDao;
import com.lorlator.scoring.model.Score;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.view.ViewContext;
import com.lorlator.view.editor.list.EditorMode;
import com.lorlator.view.editor.list.ListEditor;
import com.lorlator.view.html.CheckBox;
import com.lorlator.view.html.HeaderCell;
import com.lorlator.view.html.LabeledControl;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.reviewsetup.ScoreSelect;
import com.lorlator.view.widget.RatingWidget;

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
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.FieldSet;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * ratingMode splits the behaviour in two: in rating mode the three rating columns become per-party
 * score selects gated by group persons, otherwise every column is drawn by its Column type against
 * the shared FieldSpec scale.
 */
public class PastCompetencySection extends BaseSection
{
  /**
   * These constants are assigned at the end of the static initializer from table entries, after
   * the tables themselves exist, since decode reads both tables.
   */
  public static final String SECTION_KEY;
  static final String ROW_KEY;
  /**
   * Holds the same table entry that addSelectFields uses as the value of the basic-mode radio
   * button.
   */
  private static final String BASIC_MODE;
  static final String COLUMN_KEY;
  static final String CELL_KEY;
  
  
  /**
   * Only a viewer equal to this person may change the agreed score in rating mode; when it is
   * null, isCrossGroup does not disable the select for anyone.
   */
  private Person agreedGroup;
  /**
   * Starts as an empty list in the constructor; loadFrom replaces the whole list, and
   * addAttachments appends to whichever list is current at the time.
   */
  private List<Attachment> attachments;
  /**
   * Both allow-copy flags are shown as checkboxes by addFlagFields and read back under the same
   * parameter names by loadFrom.
   */
  private boolean allowCopyAppraisee;
  private boolean allowCopyAppraiser;
  private Person appraiseeGroup;
  private Person appraiserGroup;
  /**
   * Shown and read back by addCheckboxFields and loadFrom; they are locked once the appraisal
   * count is above zero.
   */
  private boolean appraiseeAllowed;
  private boolean appraiserAllowed;
  /**
   * The constructor never sets this, so it starts false; setLocked and loadFrom change it, and
   * isShowDetails returns it.
   */
  private boolean locked;
  /**
   * True selects score drop-downs for the three rating columns and the summary row; false selects
   * Column-rendered cells, the scale legend and the footer row.
   */
  private boolean ratingMode;
  private String referenceCode;
  private String summaryText;
  /**
   * Wraps the N/A switch; renderCell and renderRatingCell ask it whether a cell should show a
   * notice instead of an input.
   */
  private AccessPolicy ratingNaOption;
  private Visibility visibility;
  private boolean showSummary;
  /**
   * NONE turns off both addSummaryRow and addFooterRow; otherwise its field type picks the column
   * under which the summary text starts.
   */
  private GoalNavigation summaryMode;
  /**
   * Insertion order is column order: keys are the configured columns and values are their label
   * texts or resource keys, so adding a key adds a column to every table.
   */
  private Map<Column, String> labels;
  /**
   * May be null (create passes null); every method that walks it checks for null or empty first.
   */
  private final java.util.List<AppraisalRow> entries;
  /**
   * May be null, which hides the legend, skips the footer and the N/A check in renderCell;
   * addSelectFields can fill it from the first offered scale.
   */
  private FieldSpec ratingScale;
  /**
   * Feed getFieldFlags, which reports a comment column as flagged only when its flag is set and
   * the column is configured.
   */
  private boolean appraiseeCommentsShown;
  private boolean appraiserCommentsShown;
  
  

  /**
   * Builds a default section: null clazz, the given clazz as section name, visible to ALL, rating
   * mode on, summary mode NONE, no scale, no group persons and a null row list. Its labels end up
   * with six columns: N/A, both comment columns and all three ratings, but no allow-copy column.
   * With null rows, both renderers print only the empty message and saveRatings returns at once.
   */
  public static PastCompetencySection create(String clazz, int index, List<Person> reviewers)
  {
    return new PastCompetencySection(null, clazz, "", "", index, reviewers, Visibility.ALL, true, true, true, false, "", GoalNavigation.NONE, true, true, true, "", null, "", null, "", true, true, null, null, null, true, true, true, true, true, false, false);
  }
  
  /**
   * The column set comes only from the show flags: each true flag adds its column to labels in the
   * fixed order N/A, appraisee comments, appraiser comments, appraisee rating, appraiser rating,
   * agreed rating, allow copy. Only the allow-copy column takes its label from a parameter,
   * allowCopyLabel; the others use table entries. The entries list is stored as given.
   */
  public PastCompetencySection(String clazz, String sectionName, String l, String letter, int max, List<Person> chartRows, Visibility visibility, boolean showAppraiseeRating, boolean showAppraiserRating, boolean showAgreedRating, boolean showAllowCopy, String allowCopyLabel, GoalNavigation summaryMode, boolean ratingNa, boolean appraiseeAllowed, boolean appraiserAllowed, String summaryText, java.util.List<AppraisalRow> entries, String referenceCode, FieldSpec ratingScale, String object, boolean ratingMode, boolean showSummary, Person appraiseeGroup, Person appraiserGroup, Person agreedGroup, boolean allowCopyAppraisee, boolean allowCopyAppraiser, boolean showAppraiseeComments, boolean showAppraiserComments, boolean showRatingNa, boolean appraiseeCommentsShown, boolean appraiserCommentsShown)
  {
    super(clazz, SectionType.PAST_COMPETENCY, sectionName, l, letter, max, chartRows, object);
    this.referenceCode = referenceCode;
    this.ratingScale = ratingScale;
    this.ratingMode = ratingMode;
    this.showSummary = showSummary;
    // A LinkedHashMap is needed so the put order below becomes the column order; a HashMap would
    // shuffle the table columns.
    this.labels = new LinkedHashMap<>();
    if (showRatingNa)
    {
      this.labels.put(Column.RATING_NA, decode(31796, -17110));
    }
    if (showAppraiseeComments)
    {
      this.labels.put(Column.APPRAISEE_COMMENTS, decode(31860, -28618));
    }
    if (showAppraiserComments)
    {
      this.labels.put(Column.APPRAISER_COMMENTS, decode(31761, 3923));
    }
    if (showAppraiseeRating)
    {
      this.labels.put(Column.APPRAISEE_RATING, decode(31793, -14163));
    }
    if (showAppraiserRating)
    {
      this.labels.put(Column.APPRAISER_RATING, decode(31762, 25568));
    }
    if (showAgreedRating)
    {
      this.labels.put(Column.AGREED_RATING, decode(31766, -20103));
    }
    if (showAllowCopy)
    {
      this.labels.put(Column.ALLOW_COPY, allowCopyLabel);
    }
    // The N/A flag is kept inside an AccessPolicy so rendering code can ask it per column and per
    // viewer.
    this.ratingNaOption=new AccessPolicy(ratingNa);
    this.appraiseeAllowed = appraiseeAllowed;
    this.appraiserAllowed = appraiserAllowed;
    this.summaryMode = summaryMode;
    this.summaryText = summaryText;
    this.appraiseeGroup = appraiseeGroup;
    this.appraiserGroup = appraiserGroup;
    this.agreedGroup = agreedGroup;
    this.allowCopyAppraisee = allowCopyAppraisee;
    this.allowCopyAppraiser = allowCopyAppraiser;
    this.entries = entries;
    this.visibility = visibility;
    this.attachments = new ArrayList();
    this.appraiseeCommentsShown = appraiseeCommentsShown;
    this.appraiserCommentsShown = appraiserCommentsShown;
  }
  
  public List<AppraisalRow> getEntries()
  {
    return entries;
  }
  
  /**
   * Returns a new list of the configured columns in labels order, so callers may change it without
   * touching labels. Each call builds a fresh copy, and several loops below call it once per row
   * or per cell.
   */
  public List<Column> getRatingKeys()
  {
    List<Column> keys = new ArrayList<>();
    keys.addAll(this.labels.keySet());
    return keys;
  }
  
  /**
   * Editable view. Rows still awaiting input for this viewer are found only when requestState is
   * set, and they decide which cells count as proposed.
   */
  @Override
  public Element renderRatings(ViewContext view, String locale, AppraisalContext week, boolean requestState, boolean compareTo, boolean b4)
  {
    // The scale legend is drawn only when a scale exists and the section is not in rating mode;
    // rating mode shows score selects that need no legend.
    Div div = createSectionDiv(view, this.ratingScale == null ? null : this.ratingMode ? null : this.ratingScale.renderLegend(view, getRatingKeys()));
    P p = new P();
    // A null or empty row list yields the section div holding just one bundle message, with no
    // table.
    if ((this.entries == null) || (this.entries.isEmpty())) {
      return div.addElement(p.addElement(view.getBundle().getString(decode(31792, 17714))));
    }
    List<AppraisalRow> glist = null;
    // glist stays null unless requestState is set; proposedScores is then false, so buildTable
    // never calls contains on the null list.
    if (requestState) {
      glist = filterEntries(week.getViewer(), this.ratingScale, week.getRoles());
    }
    // Example: with requestState true but every row complete, glist is empty, proposedScores is
    // false and no cell is marked as proposed.
    boolean proposedScores = (requestState) && (!glist.isEmpty());
    Map<String, List<AppraisalRow>> groups = new HashMap<>();
    // Rows are bucketed by competency group name; a row without a competency goes under the empty
    // name, which sortGroups places first.
    for (AppraisalRow r : this.entries)
    {
      String g = r.competency == null ? "" : r.competency.getGroupName();
      if (groups.containsKey(g)) {
        ((List<AppraisalRow>)groups.get(g)).add(r);
      } else {
        List<AppraisalRow> group = new ArrayList<>();
        group.add(r);
        groups.put(g, group);
      }
    }
    // sortGroups gives the groups a fixed alphabetical order, since the HashMap has none.
    Table table = buildTable(sortGroups(groups), glist, proposedScores, view, week, locale, compareTo);
    // Only one closing row is added: the summary row in rating mode, the scale footer otherwise.
    if (this.ratingMode)
    {
      addSummaryRow(view, week, proposedScores, table);
    }
    else
    {
      addFooterRow(view, week, proposedScores, table);
    }
    p.addElement(table);
    div.addElement(p);
    
    return div;
  }
  
  /**
   * Each group adds a header row, one row per competency and a blank separator row. Cells are
   * picked by column type and mode, and d4 marks cells that are both flagged and still awaiting
   * input for this viewer.
   */
  private Table buildTable(Map<String, List<AppraisalRow>> groups, List<AppraisalRow> proposals, boolean proposedScores, com.lorlator.view.ViewContext view, AppraisalContext week, String locale, boolean compareTo)
  {
    // True when the viewer's roles lack APPRAISEE; it decides which of the two party columns may
    // show a pending marker.
    boolean notAppraisee = !AppraisalRole.APPRAISEE.isIn(week.getRoles());
    Table table = new Table().setWidth(decode(31751, 2111));
    // h is the separator's column span: one name column, the configured columns and one more when
    // proposals are shown. Example: six columns with proposals gives 6 + 1 + 1 = 8.
    int h = getRatingKeys().size() + 1 + (proposedScores ? 1 : 0);
    for (Map.Entry<String, List<AppraisalRow>> p : groups.entrySet())
    {
      TR tr;
      
      tr = new TR();
      
      // The first header cell carries the group name, and the next cells carry the label of each
      // configured column, resolved as resource strings.
      tr.addElement(new HeaderCell((String)p.getKey()).setWidth(decode(31801, -12653)));
      for (Column type : getRatingKeys()) {
        tr.addElement(new HeaderCell(view.getResourceString((String)this.labels.get(type))));
      }
      table.addElement(tr);
      for (AppraisalRow key : (List<AppraisalRow>)p.getValue())
      {
        TR row;
        
        row = new TR();
        
        // The link keeps an empty href and does its work in onClick, a script call built from the
        // base URL and the row's item id.
        A link = new A().setHref("");
        link.setTagText(key.competency == null ? "" : key.competency.getName());
        link.setOnClick(decode(31775, -9094) + view.getBaseUrl() + decode(31749, -31766) + decode(31769, -29914) + "" + key.itemId + decode(31767, 3048));
        row.addElement(new TD(link));
        // Computed once per row from getFieldFlags; a column counts as flagged only when its entry
        // is Boolean.TRUE, so a missing entry counts as unflagged.
        Map<Column, Boolean> visibility = getFieldFlags();
        for (Column type : getRatingKeys())
        {
          // d4 needs proposals on, a flagged column and the row among the unfinished ones; for
          // non-comment columns the flag comes from the base class.
          boolean d4 = (proposedScores) && (Boolean.TRUE == visibility.get(type)) && (proposals.contains(key));
          if (this.ratingMode)
          {
            // The appraisee rating cell may show a pending marker only to a viewer with the
            // APPRAISEE role, and the appraiser cell only to one without it; the agreed cell uses
            // d4 unchanged.
            if (type.name().equals(Column.APPRAISEE_RATING.name())) {
              row.addElement(renderRatingCell(view, type, key, key.appraiseeScore, key.appraiseeScoreCode, compareTo, week, this.appraiseeGroup, d4 && !notAppraisee));
            } else if (type.name().equals(Column.APPRAISER_RATING.name())) {
              row.addElement(renderRatingCell(view, type, key, key.appraiserScore, key.appraiserScoreCode, compareTo, week, this.appraiserGroup, d4 && notAppraisee));
            } else if (type.name().equals(Column.AGREED_RATING.name())) {
              row.addElement(renderRatingCell(view, type, key, key.agreedScore, key.agreedScoreCode, compareTo, week, this.agreedGroup, d4));
            } else {
              // renderCell receives notAppraisee in its requestState slot, compareTo as isProposed
              // and d4 as aSort.
              row.addElement(renderCell(view, locale, type, key, week, notAppraisee, compareTo, d4));
            }
          }
          else
          {
            row.addElement(renderCell(view, locale, type, key, week, notAppraisee, compareTo, d4));
          }
        }
        table.addElement(row);
      }
      // The separator row is one blank cell spanning the full width h, which keeps groups apart.
      table.addElement(new TR().addElement(new TD(decode(31788, 11593)).setColSpan(h)));
    }
    return table;
  }
  
  /**
   * Adds a bold summary under the summary field's column in rating mode. It needs summary mode not
   * NONE, showSummary on and the summary field among the configured columns.
   */
  private void addSummaryRow(com.lorlator.view.ViewContext view, AppraisalContext week, boolean proposedScores, Table table)
  {
    if ((this.summaryMode == GoalNavigation.NONE) || (!this.showSummary)) {
      return;
    }
    // indexOf is the summary field's position among the columns, or -1 when it is not configured,
    // in which case no row is added.
    int indexOf = getRatingKeys().indexOf(this.summaryMode.getFieldType());
    if (indexOf < 0) {
      return;
    }
    int userId = week.getRecord().getOwner().getUserId();
    String txt = this.summaryMode.summarize(view.getBundle(), userId, this.entries, this.summaryText);
    TR tr = new TR();
    // The blank cell covers the name column plus the columns before the summary field, and the
    // text covers the rest. Example: 6 columns with the field at index 3 gives spans 4 and 3,
    // which total the table's 7 columns.
    tr.addElement(new TD(decode(31788, 11593)).setColSpan(indexOf + 1));
    tr.addElement(new TD(new B(txt)).setColSpan(getRatingKeys().size() - indexOf));
    table.addElement(tr);
  }
  
  /**
   * The footer differs from the summary row: it needs a rating scale rather than showSummary, and
   * it uses the scale-aware summary text.
   */
  private void addFooterRow(com.lorlator.view.ViewContext view, AppraisalContext week, boolean proposedScores, Table table)
  {
    if ((this.summaryMode == GoalNavigation.NONE) || (this.ratingScale == null)) {
      return;
    }
    int indexOf = getRatingKeys().indexOf(this.summaryMode.getFieldType());
    // A summary field in the first column, index 0, or one not configured, index -1, gives no
    // footer.
    if (indexOf < 1) {
      return;
    }
    int userId = week.getRecord().getOwner().getUserId();
    String txtFooter = this.summaryMode.summarizeWithScale(view.getBundle(), this.ratingScale, userId, this.entries, this.summaryText);
    TR rowFooter = new TR();
    // Both renderers call this only outside rating mode, so the ratingMode term adds 1 there.
    // Example: 5 columns, field at index 2, no proposals gives a blank span of 2 + 0 + 1 = 3 and a
    // text span of 5 - 2 = 3.
    rowFooter.addElement(new TD(decode(31788, 11593)).setColSpan(indexOf + (proposedScores ? 1 : 0) + (this.ratingMode ? 0 : 1)));
    rowFooter.addElement(new TD(new B(txtFooter)).setColSpan(getRatingKeys().size() - indexOf));
    table.addElement(rowFooter);
  }
  
  
  
  /**
   * Returns a LinkedHashMap whose keys follow String natural order. Each row list is sorted in
   * place by the rows' own ordering, so the lists inside the passed map change too.
   */
  private Map<String, List<AppraisalRow>> sortGroups(Map<String, List<AppraisalRow>> groups)
  {
    List<String> groupNames = new ArrayList<>(groups.keySet());
    Collections.sort(groupNames);
    Map<String, List<AppraisalRow>> sorted = new LinkedHashMap<>();
    for (String s : groupNames)
    {
      List<AppraisalRow> rows = (List)groups.get(s);
      Collections.sort(rows);
      sorted.put(s, rows);
    }
    return sorted;
  }
  
  public Map<Column, String> getLabels()
  {
    return this.labels;
  }
  
  /**
   * Rebuilds every row from request parameters and stored values and saves them all at once; with
   * no rows, nothing touches the database.
   */
  @Override
  public void saveRatings(TransactionContext txn, AppraisalContext week, boolean compareTo)
  {
    if ((this.entries == null) || (this.entries.isEmpty())) {
      return;
    }
    EntryDao eDao = new EntryDao(txn.getConnection(), txn.getIDManager());
    LearnerDao lDao = new LearnerDao(txn.getConnection());
    // Distinct scale references are gathered so findScores can fetch all score lists in one
    // lookup, keyed by reference.
    Set<String> refs = Sets.newHashSet();
    for (AppraisalRow r : this.entries) {
      refs.add(r.getScaleRef());
    }
    Map<String, List<Score>> refScoreMap = lDao.findScores((String[])refs.toArray(new String[refs.size()]));
    List<AppraisalRow> updated = Lists.newArrayList();
    for (AppraisalRow r : this.entries)
    {
      // In rating mode the prefix is the same table entry renderRatingCell puts before the names
      // of its hidden N/A inputs.
      String append = this.ratingMode ? decode(31782, 26936) : "";
      
      // The parameter suffix joins the section id and the item id with no separator. Example:
      // section 12 and item 34 give 1234, so the appraisee rating parameter is
      // APPRAISEE_RATING1234.
      String suffix = "" + getSectionId() + "" + r.itemId;
      

      String aRating0 = txn.getStringParameter(Column.APPRAISEE_RATING.name() + suffix);
      String xRating0 = txn.getStringParameter(Column.APPRAISER_RATING.name() + suffix);
      String aRating1 = txn.getStringParameter(Column.AGREED_RATING.name() + suffix);
      

      // The *_real values are prefixed score codes read only in rating mode; outside it they are
      // null, so findScore keeps the stored score.
      String aRating0_real = readParameter(txn, append, Column.APPRAISEE_RATING, suffix);
      String xRating0_real = readParameter(txn, append, Column.APPRAISER_RATING, suffix);
      String aRating1_real = readParameter(txn, append, Column.AGREED_RATING, suffix);
      

      List<Score> scores = (List)refScoreMap.get(r.getScaleRef());
      // Each party's score is the one whose code matches the submitted code, or the row's current
      // score when none matches.
      Score aScore0 = findScore(scores, aRating0_real, r.appraiseeScore);
      Score xScore0 = findScore(scores, xRating0_real, r.appraiserScore);
      Score aScore1 = findScore(scores, aRating1_real, r.agreedScore);
      
      String aComment = txn.getStringParameter(Column.APPRAISEE_COMMENTS.name() + suffix);
      String xComment = txn.getStringParameter(Column.APPRAISER_COMMENTS.name() + suffix);
      
      String aCopy;
      String naFlag;
      // Only a viewer holding one of the appraisal's roles may change the copy and N/A flags; for
      // others the stored booleans are turned back into Y/N strings so they survive the save
      // unchanged.
      if (week.getViewer().hasAnyRole(week.getRoles()))
      {
        aCopy = txn.getStringParameter(Column.ALLOW_COPY.name() + suffix);
        naFlag = txn.getStringParameter(Column.RATING_NA.name() + suffix);
      }
      else
      {
        aCopy = BooleanStrings.toYn(r.allowCopy);
        naFlag = BooleanStrings.toYn(r.ratingNa);
      }
      boolean na = BooleanStrings.isYes(naFlag);
      

      // Every submitted value passes through resolveValue with the stored value, the column and
      // the viewer context before the row is rebuilt.
      aRating0 = resolveValue(aRating0, r.appraiseeRating, Column.APPRAISEE_RATING, week, this.ratingScale);
      xRating0 = resolveValue(xRating0, r.appraiserRating, Column.APPRAISER_RATING, week, this.ratingScale);
      aRating1 = resolveValue(aRating1, r.agreedRating, Column.AGREED_RATING, week, this.ratingScale);
      
      aRating0_real = resolveValue(aRating0_real, r.appraiseeScoreCode, Column.APPRAISEE_RATING, week, this.ratingScale);
      xRating0_real = resolveValue(xRating0_real, r.appraiserScoreCode, Column.APPRAISER_RATING, week, this.ratingScale);
      aRating1_real = resolveValue(aRating1_real, r.agreedScoreCode, Column.AGREED_RATING, week, this.ratingScale);
      
      aComment = resolveValue(aComment, r.appraiseeComments, Column.APPRAISEE_COMMENTS, week, this.ratingScale);
      xComment = resolveValue(xComment, r.appraiserComments, Column.APPRAISER_COMMENTS, week, this.ratingScale);
      
      // Rating texts and score codes fall back to the stored value when the resolved value is null
      // or empty. The comments do not fall back, and the row keeps its id and item id with this
      // section's id.
      AppraisalRow u = new AppraisalRow(r.id, week.getAppraisalId(), getSectionId(), r.itemId, (String)StringUtils.defaultIfEmpty(aRating0, r.appraiseeRating), (String)StringUtils.defaultIfEmpty(xRating0, r.appraiserRating), (String)StringUtils.defaultIfEmpty(aRating1, r.agreedRating), aScore0, xScore0, aScore1, (String)StringUtils.defaultIfEmpty(aRating0_real, r.appraiseeScoreCode), (String)StringUtils.defaultIfEmpty(xRating0_real, r.appraiserScoreCode), (String)StringUtils.defaultIfEmpty(aRating1_real, r.agreedScoreCode), na, BooleanStrings.isYes(aCopy), aComment, xComment);
      updated.add(u);
    }
    // The rows are saved in one call after the loop, so the DAO sees the whole section at once.
    eDao.saveAll(updated);
  }
  
  /**
   * Returns null outside rating mode, or when the prefixed parameter is missing or blank, so a
   * blank submission never replaces a score code.
   */
  private String readParameter(TransactionContext txn, String append, Column type, String suffix)
  {
    return this.ratingMode ? (String)StringUtils.defaultIfBlank(txn.getStringParameter(append + type.name() + suffix), null) : null;
  }
  
  /**
   * Scans every score without stopping, so when codes repeat the last match wins. A null code
   * matches nothing and returns defaultScore.
   */
  private Score findScore(Collection<Score> scores, String code, Score defaultScore)
  {
    Score item = null;
    for (Score k : scores) {
      if (k.getCode().equals(code)) {
        item = k;
      }
    }
    return item == null ? defaultScore : item;
  }
  


  
  /**
   * Read-only when comparing without b4, when the viewer's roles cannot see the section, or when
   * no row is still awaiting input. An empty or null row list is therefore read-only.
   */
  @Override
  public boolean isReadOnly(AppraisalContext week, boolean requestState, boolean compareTo, boolean b4)
  {
    if ((!b4) && (compareTo)) {
      return true;
    }
    if (isHiddenFrom(week)) {
      return true;
    }
    List<AppraisalRow> proposalList = filterEntries(week.getViewer(), this.ratingScale, week.getRoles());
    return proposalList.isEmpty();
  }
  
  public String getReferenceCode()
  {
    return this.referenceCode;
  }
  
  public FieldSpec getRatingScale()
  {
    return this.ratingScale;
  }
  
  public boolean getRatingMode()
  {
    return this.ratingMode;
  }
  
  public Person getAgreedGroup()
  {
    return this.agreedGroup;
  }
  
  public Person getAppraiseeGroup()
  {
    return this.appraiseeGroup;
  }
  
  public Person getAppraiserGroup()
  {
    return this.appraiserGroup;
  }
  
  public boolean getAllowCopyAppraisee()
  {
    return this.allowCopyAppraisee;
  }
  
  public boolean getAllowCopyAppraiser()
  {
    return this.allowCopyAppraiser;
  }
  
  @Override
  public boolean isHiddenFrom(AppraisalContext week)
  {
    // Visibility is checked against the viewer's roles only, not against the viewer.
    return !this.visibility.isVisibleTo(week.getRoles());
  }
  
  public Visibility getVisibility()
  {
    return this.visibility;
  }
  
 
  
  /**
   * Same grouping, ordering and closing rows as renderRatings, but without proposals. Names are
   * plain text rather than links, and every rating select is drawn as existing and so disabled.
   */
  @Override
  public Element renderReadOnly(com.lorlator.view.ViewContext view, AppraisalContext week, boolean requestState)
  {
    Div div = createSectionDiv(view, this.ratingScale == null ? null : this.ratingMode ? null : this.ratingScale.renderLegend(view, getRatingKeys()));
    P p = new P();
    if ((this.entries == null) || (this.entries.isEmpty())) {
      return div.addElement(p.addElement(view.getBundle().getString(decode(31792, 17714))));
    }
    Map<String, List<AppraisalRow>> groups = new HashMap<>();
    for (AppraisalRow r : this.entries)
    {
      String g = r.competency == null ? "" : r.competency.getGroupName();
      if (groups.containsKey(g)) {
        ((List<AppraisalRow>)groups.get(g)).add(r);
      } else {
        List<AppraisalRow> group = new ArrayList<>();
        group.add(r);
        groups.put(g, group);
      }
    }
    Table table = buildReadOnlyTable(sortGroups(groups), view, week);
    if (this.ratingMode)
    {
      // Passing false for proposals keeps the spans of the closing row aligned with the narrower
      // read-only table.
      addSummaryRow(view, week, false, table);
    }
    else
    {
      addFooterRow(view, week, false, table);
    }
    p.addElement(table);
    div.addElement(p);
    
    return div;
  }
  
  /**
   * Like buildTable without a proposals column, so the separator spans the columns plus the name
   * column.
   */
  private Table buildReadOnlyTable(Map<String, List<AppraisalRow>> groups, com.lorlator.view.ViewContext view, AppraisalContext week)
  {
    Table table = new Table().setWidth(decode(31751, 2111));
    int h = getRatingKeys().size() + 1;
    for (Map.Entry<String, List<AppraisalRow>> p : groups.entrySet())
    {
      TR tr;
      
      tr = new TR();
      
      // Unlike buildTable, the group header cell gets no fixed width.
      tr.addElement(new HeaderCell((String)p.getKey()));
      for (Column type : getRatingKeys()) {
        tr.addElement(new HeaderCell(view.getResourceString((String)this.labels.get(type))));
      }
      table.addElement(tr);
      for (AppraisalRow key : (List<AppraisalRow>)p.getValue())
      {
        TR row;
        
        row = new TR();
        
        row.addElement(new TD(key.competency == null ? "" : key.competency.getName()));
        for (Column type : getRatingKeys()) {
          if (this.ratingMode)
          {
            if (type.name().equals(Column.APPRAISEE_RATING.name())) {
              // existing=true makes isCrossGroup return true, so each score select is disabled;
              // source=false means no pending marker appears.
              row.addElement(renderRatingCell(view, type, key, key.appraiseeScore, key.appraiseeScoreCode, true, week, this.appraiseeGroup, false));
            } else if (type.name().equals(Column.APPRAISER_RATING.name())) {
              row.addElement(renderRatingCell(view, type, key, key.appraiserScore, key.appraiserScoreCode, true, week, this.appraiserGroup, false));
            } else if (type.name().equals(Column.AGREED_RATING.name())) {
              row.addElement(renderRatingCell(view, type, key, key.agreedScore, key.agreedScoreCode, true, week, this.agreedGroup, false));
            } else {
              // Non-rating columns show their stored value through the column's own renderValue
              // with the section scale.
              row.addElement(type.renderValue(view, this.ratingScale, key.getValue(type)));
            }
          }
          else
          {
            row.addElement(type.renderValue(view, this.ratingScale, key.getValue(type)));
          }
        }
        table.addElement(row);
      }
      table.addElement(new TR().addElement(new TD(decode(31788, 11593)).setColSpan(h)));
    }
    return table;
  }
  


  public boolean getAppraiseeAllowed()
  {
    return this.appraiseeAllowed;
  }
  
  public boolean getAppraiserAllowed()
  {
    return this.appraiserAllowed;
  }
  
  public boolean getRatingNa()
  {
    return this.ratingNaOption.isEnabled();
  }
  
  public GoalNavigation getSummaryMode()
  {
    return this.summaryMode;
  }
  
  public String getSummaryText()
  {
    return this.summaryText;
  }
  
  /**
   * The first form fieldset holds the general section fields and the visibility choice.
   */
  private void addOverviewSection(com.lorlator.view.ViewContext view, Div parent, AppraisalSettings settings)
  {
    FieldSet fs = FormFields.fieldSet(view.getBundle().getString(decode(31800, 18716)));
    fs.addElement(renderGeneralFields(view, this, settings));
    fs.addElement(renderVisibilityField(view, this.visibility, false));
    parent.addElement(fs);
  }
  
  /**
   * Builds the rating settings: column options, summary fields, mode and scale choice, the N/A
   * switch and the copy flags, in that order.
   */
  private void addRatingSection(com.lorlator.view.ViewContext view, Div parent, Appraisal a, Map<String, FieldSpec> valuesMap, AppraisalSettings settings)
  {
    
    FieldSet fs = FormFields.fieldSet(view.getBundle().getString(decode(31798, 31285)));
    
    // All seven column types are offered; the configured ones and their labels come from
    // getRatingKeys and labels.
    fs.addElement(renderFieldOptions(view, new Column[] { Column.APPRAISEE_COMMENTS, Column.APPRAISER_COMMENTS, Column.RATING_NA, Column.APPRAISEE_RATING, Column.APPRAISER_RATING, Column.AGREED_RATING, Column.ALLOW_COPY }, getRatingKeys(), this.labels, a.hasCount()));
    

    addSummaryFields(fs, view, a);
    addSelectFields(fs, view, valuesMap, settings, a);
    CheckBox checkbox = FormFields.checkBox(decode(31756, 14680), "", this.ratingNaOption.isEnabled(), view.getResourceString(decode(31780, 28433)));
    // Once the appraisal count is above zero the checkbox is disabled. Browsers do not submit
    // disabled inputs, so a hidden field of the same name carries the current value for loadFrom.
    if (a.count > 0)
    {
      checkbox.getInput().setDisabled(true);
      fs.addElement(FormFields.hidden(decode(31756, 14680), BooleanStrings.toYn(this.ratingNaOption.isEnabled())));
    }
    fs.addElement(checkbox.render());
    
    addFlagFields(fs, view, a);
    parent.addElement(fs);
  }
  
  /**
   * valuesMap is accepted but only the checkbox fields are drawn here.
   */
  private void addCommentSection(com.lorlator.view.ViewContext view, Div parent, Appraisal a, Map<String, FieldSpec> valuesMap)
  {
    FieldSet fs = FormFields.fieldSet(view.getBundle().getString(decode(31768, 15355)));
    addCheckboxFields(fs, view, a);
    parent.addElement(fs);
  }
  
  /**
   * The summary mode select and the summary text field lock once the count is above zero; the
   * hidden fields use the same names that loadFrom reads for summary mode and text.
   */
  private void addSummaryFields(FieldSet fs, com.lorlator.view.ViewContext view, Appraisal a)
  {
    Div div = new Div();
    SelectField summaryField = GoalNavigation.createSelect(view.getLocale(), this.summaryMode);
    div.addElement(summaryField.render());
    CheckBox summaryTextCb = FormFields.textField(decode(31779, 21026), this.summaryText, 255, 50, view.getResourceString(decode(31757, 21763)));
    
    div.addElement(summaryTextCb.render());
    if (a.count > 0)
    {
      summaryField.setDisabled(true);
      div.addElement(FormFields.hidden(decode(31786, 11002), this.summaryMode.code));
      summaryTextCb.getInput().setDisabled(true);
      div.addElement(FormFields.hidden(decode(31779, 21026), this.summaryText));
    }
    fs.addElement(div);
  }
  
  private void addNotesSection(com.lorlator.view.ViewContext view, Div parent)
  {
    FieldSet fs = FormFields.fieldSet(view.getBundle().getString(decode(31794, 26045)));
    fs.addElement(createNotesField(view, this.referenceCode).render());
    parent.addElement(fs);
  }
  
  /**
   * The fieldsets appear in this order: overview, comment settings, rating settings and notes.
   */
  @Override
  public void renderForm(Div parent, com.lorlator.view.ViewContext view, Appraisal a, Map<String, FieldSpec> valuesMap, AppraisalSettings settings)
  {
    addOverviewSection(view, parent, settings);
    addCommentSection(view, parent, a, valuesMap);
    addRatingSection(view, parent, a, valuesMap, settings);
    addNotesSection(view, parent);
  }
  

  
  /**
   * Each allow-copy checkbox is disabled once the count is above zero, with a hidden Y/N field of
   * the same name so loadFrom still receives it.
   */
  private void addFlagFields(FieldSet fs, com.lorlator.view.ViewContext view, Appraisal a)
  {
    Div div = new Div();
    CheckBox chk = FormFields.checkbox(decode(31771, 32086), "", this.allowCopyAppraisee, view.getResourceString(decode(31790, -31119)));
    
    chk.getInput().setDisabled(a.count > 0).setClass(decode(31747, -30908));
    div.addElement(chk.render());
    
    fs.addElement(div);
    if (a.count > 0) {
      fs.addElement(FormFields.hidden(decode(31771, 32086), BooleanStrings.toYn(this.allowCopyAppraisee)));
    }
    div = new Div();
    chk = FormFields.checkbox(decode(31862, 23493), "", this.allowCopyAppraiser, view.getResourceString(decode(31764, 18191)));
    
    chk.getInput().setDisabled(a.count > 0).setClass(decode(31747, -30908));
    div.addElement(chk.render());
    
    fs.addElement(div);
    if (a.count > 0) {
      fs.addElement(FormFields.hidden(decode(31862, 23493), BooleanStrings.toYn(this.allowCopyAppraiser)));
    }
  }
  
  /**
   * The appraisee-allowed, appraiser-allowed and locked checkboxes follow the same
   * disable-plus-hidden pattern, and are followed by the attachment list editor.
   */
  private void addCheckboxFields(FieldSet fs, com.lorlator.view.ViewContext view, Appraisal a)
  {
    fs.addElement(new Label().setTagText(view.getResourceString(decode(31773, -13844))));
    CheckBox chk = FormFields.checkbox(decode(31781, -4636), "", this.appraiseeAllowed, view.getResourceString(decode(31752, -24096)));
    
    chk.getInput().setDisabled(a.count > 0).setClass(decode(31747, -30908));
    fs.addElement(chk.render());
    if (a.count > 0) {
      fs.addElement(FormFields.hidden(decode(31781, -4636), BooleanStrings.toYn(this.appraiseeAllowed)));
    }
    chk = FormFields.checkbox(decode(31799, 17937), "", this.appraiserAllowed, view.getResourceString(decode(31785, 27921)));
    
    chk.getInput().setDisabled(a.count > 0).setClass(decode(31747, -30908));
    fs.addElement(chk.render());
    if (a.count > 0) {
      fs.addElement(FormFields.hidden(decode(31799, 17937), BooleanStrings.toYn(this.appraiserAllowed)));
    }
    chk = FormFields.checkbox(decode(31760, -29034), "", this.locked, view.getResourceString(decode(31787, 14584)));
    
    chk.getInput().setDisabled(a.count > 0).setClass(decode(31747, -30908));
    fs.addElement(chk.render());
    if (a.count > 0) {
      fs.addElement(FormFields.hidden(decode(31760, -29034), BooleanStrings.toYn(this.locked)));
    }
    // The editor wraps the current attachments list. Its hidden field and deletable list render
    // the ids that loadFrom reads back.
    ListEditor<Attachment> attachmentsEditor = new ListEditor<>(this.attachments);
    fs.addElement(attachmentsEditor.renderHidden());
    fs.addElement(attachmentsEditor.renderList(view.getBundle(), EditorMode.WITH_DELETE, view.getTitleAndIdFormat()));
  }
  
  /**
   * Draws the mode choice, the scale select, the group selectors and the summary checkbox. isUsed,
   * a count above zero, locks each of them and adds a hidden field with the current value.
   */
  private void addSelectFields(FieldSet fs, com.lorlator.view.ViewContext view, Map<String, FieldSpec> valuesMap, AppraisalSettings settings, Appraisal a)
  {
    Div div = new Div();
    boolean isUsed = a.getCount() > 0;
    div.addElement(new Label().setTagText(view.getResourceString(decode(31795, 13755))));
    // The two radios share one group name; loadFrom sets ratingMode only when that group submits
    // the second radio's value. The first radio is checked outside rating mode.
    LabeledControl ratingModeCb = FormFields.radio(decode(31765, -9381), decode(31861, -2515), decode(31765, -9381), !this.ratingMode, view.getResourceString(decode(31776, -13101)), view.getResourceString(decode(31753, 6669)));
    

    // The first radio is also disabled when no scales are offered, so that mode cannot be chosen
    // without a scale.
    ratingModeCb.getInput().setDisabled(valuesMap.isEmpty() || isUsed);
    div.addElement(ratingModeCb.render());
    if (!valuesMap.isEmpty())
    {
      Select select = new Select().setName(decode(31807, 154));
      for (Map.Entry<String, FieldSpec> e : valuesMap.entrySet())
      {
        String code = (String)e.getKey();
        // When no scale is set yet, the first entry in valuesMap's iteration order becomes the
        // section's scale. Rendering the form therefore changes ratingScale and preselects that
        // option.
        if (this.ratingScale == null) {
          this.ratingScale = ((FieldSpec)e.getValue());
        }
        select.addElement(new Option()

          .setSelected(code.equals(this.ratingScale.getCode())).setValue(code).setTagText(((FieldSpec)e.getValue()).getName()));
      }
      Div selectDiv = new Div();
      selectDiv.setClass(decode(31763, -14101));
      selectDiv.addElement(select);
      if (isUsed)
      {
        select.setDisabled(true);
        div.addElement(FormFields.hidden(decode(31807, 154), this.ratingScale.getCode()));
      }
      div.addElement(selectDiv);
    }
    LabeledControl commentModeCb = FormFields.radio(decode(31778, -2160), decode(31861, -2515), decode(31778, -2160), this.ratingMode, view.getBundle().getString(decode(31806, -30629)), view.getResourceString(decode(31774, -27400)));
    


    div.addElement(commentModeCb.render());
    if (isUsed)
    {
      commentModeCb.getInput().setDisabled(true);
      // The hidden value follows the current mode, so a locked form submits the same mode the
      // section already has.
      div.addElement(FormFields.hidden(decode(31861, -2515), this.ratingMode ? decode(31778, -2160) : decode(31765, -9381)));
    }
    Div rityDiv = new Div();
    rityDiv.setID(decode(31758, 11166));
    // The group selector div gets an extra class appended outside rating mode; the selectors are
    // locked when isUsed.
    rityDiv.setClass(decode(31763, -14101) + (this.ratingMode ? "" : decode(31750, -6086)));
    RatingWidget.addGroupSelectors(rityDiv, view.getBundle(), new GroupSource(settings), this.appraiseeGroup, this.appraiserGroup, this.agreedGroup, isUsed);
    
    div.addElement(rityDiv);
    Div summaryDiv = new Div();
    CheckBox showSummaryCb = FormFields.checkbox(decode(31759, 3282), "", this.showSummary, view.getResourceString(decode(31784, 4977)));
    
    summaryDiv.addElement(showSummaryCb.render());
    if (isUsed)
    {
      showSummaryCb.getInput().setDisabled(true);
      // This hidden field is added to the outer div rather than summaryDiv; either way it is
      // submitted inside the form.
      div.addElement(FormFields.hidden(decode(31759, 3282), BooleanStrings.toYn(this.showSummary)));
    }
    div.addElement(summaryDiv.setClass(decode(31763, -14101)));
    fs.addElement(div);
  }
  
 
  
  public void setLocked(boolean locked)
  {
    this.locked = locked;
  }
  
  /**
   * Returns the rows, skipping removed ones, for which the viewer still has input to give: those
   * whose check reports not complete. Rating mode uses a multi-party check over scores and comment
   * texts; otherwise a column check against the scale. A null or empty row list gives an empty
   * list.
   */
  private List<AppraisalRow> filterEntries(Person viewer, FieldSpec ratingScale, List<AppraisalRole> roles)
  {
    List<AppraisalRow> filtered = new ArrayList<>();
    if ((this.entries == null) || (this.entries.isEmpty())) {
      return filtered;
    }
    for (AppraisalRow r : this.entries)
    {
      if (r.isRemoved()) {
        continue;
      }
      if (this.ratingMode)
      {
        // The checker is built again for each row, from the same columns, groups, viewer, roles
        // and field flags.
        MultiRatingCheck multiColumn = new MultiRatingCheck(getRatingKeys(), this.appraiseeGroup, this.appraiserGroup, this.agreedGroup, viewer, roles, getFieldFlags());
        if (!multiColumn.isComplete(r.getAppraiseeEntry(), r.getAppraiserEntry(), r.getAgreedEntry(), r.getAppraiseeText(), r.getAppraiserText())) {
          filtered.add(r);
        }
      }
      else
      {
        RatingCheck column = new RatingCheck(getRatingKeys(), getFieldFlags(), ratingScale, viewer, roles);
        if (!column.isComplete(r)) {
          filtered.add(r);
        }
      }
    }
    return filtered;
  }
  
  /**
   * When a scale exists and the N/A policy applies to this column, row and viewer, the cell shows
   * the N/A notice with a hidden input keeping the value. Otherwise the column renders its own
   * input.
   */
  private Element renderCell(com.lorlator.view.ViewContext view, String locale, Column type, AppraisalRow r, AppraisalContext week, boolean requestState, boolean isProposed, boolean aSort)
  {
    if (this.ratingScale != null)
    {
      // The last argument tells the policy whether the viewer matches the scale's owner group.
      boolean canSeeUnrated = this.ratingNaOption.isNotApplicable(type, r, week.getRoles(), week.getViewer().matches(this.ratingScale.getOwnerGroup()));
      if (canSeeUnrated)
      {
        // The input name is column name, section id and competency id joined without separators.
        String name = type.name() + "" + getSectionId() + "" + r.competency.getId();
        Input hidden = FormFields.hiddenInput(name, name, StringUtils.defaultString(String.valueOf(r.getValue(type))));
        

        return new TD(this.ratingNaOption.renderNotice(view.getBundle())).addElement(hidden);
      }
    }
    // The input is disabled when locale is null, when the section is hidden from the viewer's
    // roles, or when the column type disables it for this viewer.
    return type.renderCell(view, locale, getSectionId() + "" + r.competency.getId(), this.ratingScale, r.getValue(type), (locale == null) || (isHiddenFrom(week)) || (type.isDisabledFor(this.ratingScale, week.getViewer(), week.getRoles(), isProposed)), aSort, requestState);
  }
  
  /**
   * Builds one party's score cell in rating mode: a pending marker when this viewer owes a score,
   * then either the N/A notice with a hidden value or a ScoreSelect.
   */
  private Element renderRatingCell(com.lorlator.view.ViewContext view, Column type, AppraisalRow r, Score ratingKey, String ratingValue, boolean existing, AppraisalContext week, Person group, boolean source)
  {
    String name = type.name() + "" + getSectionId() + "" + r.competency.getId();
    
    TD td = new TD();
    // The marker needs a proposed cell, no score code yet and the viewer being the group person
    // for this column.
    if ((source) && (StringUtils.isBlank(ratingValue)) && (group.equals(week.getViewer()))) {
      td.addElement(BaseSection.createPendingMarker(view.getBundle()));
    }
    // The N/A decision uses both parties' entries and whether the viewer matches the agreed group.
    boolean canSeeUnrated = this.ratingNaOption.isNotApplicableFor(type, r.getAppraiserEntry(), r.getAppraiseeEntry(), week.getRoles(), week.getViewer().matches(getAgreedGroup()));

    if (canSeeUnrated)
    {
      // The prefix makes this hidden input the one that readParameter looks for in rating mode.
      name = decode(31782, 26936) + name;
      Input hidden = FormFields.hiddenInput(name, name, StringUtils.defaultString(ratingValue));
      

      td.addElement(this.ratingNaOption.renderNotice(view.getBundle())).addElement(hidden);
      return td;
    }
    Select select = new ScoreSelect(view.getBundle(), name, r.competency.getId(), ratingValue, ratingKey, r.scoreSet, null, true, false, false, decode(31754, -9966), r.scaleType, week.getScoreFormat());
    




    // The select is disabled when the section is hidden, when isCrossGroup says the viewer is not
    // the column's person or the cell is existing, or when the column type disables it.
    select.setDisabled((isHiddenFrom(week)) || (isCrossGroup(group, week.getViewer(), existing)) || (type.isDisabledFor(null, week.getViewer(), week.getRoles(), existing)));
    return td.addElement(select);
  }
  
  /**
   * Returns true for existing cells, and false when no person is set. Otherwise it returns true
   * when the viewer is not that person. Example: group P and viewer Q gives true, so the select is
   * disabled.
   */
  private boolean isCrossGroup(Person g, Person viewer, boolean existing)
  {
    if (existing) {
      return true;
    }
    if (g == null) {
      return false;
    }
    return !g.equals(viewer);
  }
  
  public void setRatingScale(FieldSpec ratingScale)
  {
    this.ratingScale = ratingScale;
  }
  
  /**
   * The dialog is enabled on the jQuery helper and two script names are added; since scripts is a
   * set, names already added by other sections are not repeated.
   */
  @Override
  public void addScripts(JQuery jquery, Set<String> scripts)
  {
    jquery.dialog();
    scripts.add(decode(31745, -25288));
    scripts.add(decode(31755, 27292));
  }
  
 
  


  /**
   * Returns the locked flag.
   */
  public boolean isShowDetails()
  {
    return this.locked;
  }
  
  public boolean isShowSummary()
  {
    return this.showSummary;
  }
  
  public List<Attachment> getAttachments()
  {
    return this.attachments;
  }
  
  /**
   * A null list is ignored; otherwise the given attachments are appended after the current ones.
   */
  public void addAttachments(List<Attachment> attachments)
  {
    if (attachments != null) {
      this.attachments.addAll(attachments);
    }
  }
  
  /**
   * Lists.transform gives a live view: names are computed on access, and later changes to the
   * attachments list show up in it.
   */
  public List<String> getAttachmentNames()
  {
    return Lists.transform(this.attachments, new AttachmentNameFunction(this));
  }
  


  @Override
  public List<String> getResourceNames()
  {
    // Arrays.asList gives a fixed-size list, so callers cannot add or remove names.
    return Arrays.asList(new String[] { decode(31783, 5868), decode(31797, 25570) });
  }
  
  /**
   * Rebuilds the configuration from the form that renderForm drew, reading the same parameter
   * names, and returns this section.
   */
  @Override
  public BaseSection loadFrom(TransactionContext txn, RequestContext req, AppraisalSettings cfg)
  {
    // labels is cleared and refilled in the order readFieldTypes returns, which becomes the new
    // column order.
    this.labels.clear();
    List<Column> allTypes = readFieldTypes(txn);
    for (Column type : allTypes)
    {
      String value;
      
      // Columns with a fixed label use their default label; the rest take the text submitted under
      // the column name followed by a fixed suffix.
      value = type.hasFixedLabel() ? type.getDefaultLabel() : txn.getStringParameter(new StringBuilder().append(type.name()).append(decode(31770, 24418)).toString());
      this.labels.put(type, value);
    }
    List<Attachment> aList = new ArrayList<>();
    String[] aids = txn.getStringParameter(decode(31805, 18938)).split("");
    for (String uid : aids) {
      // Blank pieces are skipped, and each remaining piece becomes an attachment carrying only its
      // id.
      if (!StringUtils.isBlank(uid))
      {
        Attachment a = new Attachment();
        a.setId(uid);
        aList.add(a);
      }
    }
    // ratingMode is true only when the mode radio group submitted the comment-mode radio's value.
    this.ratingMode = txn.getStringParameter(decode(31861, -2515)).equals(decode(31778, -2160));
    // Group codes are read only in rating mode; otherwise findGroup receives null for all three.
    String a0GroupCode = this.ratingMode ? txn.getStringParameter(decode(31744, 3060)) : null;
    String x0GroupCode = this.ratingMode ? txn.getStringParameter(decode(31791, -17627)) : null;
    String a1GroupCode = this.ratingMode ? txn.getStringParameter(decode(31803, 28635)) : null;
    

    this.agreedGroup = cfg.findGroup(a1GroupCode);
    this.appraiseeGroup = cfg.findGroup(a0GroupCode);
    this.appraiserGroup = cfg.findGroup(x0GroupCode);
    this.summaryMode = GoalNavigation.fromCode(txn.getStringParameter(decode(31786, 11002)));
    this.summaryText = txn.getStringParameter(decode(31779, 21026));
    
    this.attachments = aList;
    this.referenceCode = txn.getStringParameter(decode(31748, 17910));
    this.visibility = Visibility.fromCode(txn.getStringParameter(decode(31772, 7906)));
    // The scale is looked up by its submitted code in the request's scale map.
    this.ratingScale = ((FieldSpec)req.getRatingScales().get(txn.getStringParameter(decode(31807, 154))));
    this.ratingNaOption = new AccessPolicy(txn.getYnParameter(decode(31756, 14680)));
    this.appraiserAllowed = txn.getYnParameter(decode(31799, 17937));
    this.appraiseeAllowed = txn.getYnParameter(decode(31781, -4636));
    this.locked = txn.getYnParameter(decode(31760, -29034));
    this.showSummary = txn.getYnParameter(decode(31759, 3282));
    this.allowCopyAppraisee = txn.getYnParameter(decode(31771, 32086));
    this.allowCopyAppraiser = txn.getYnParameter(decode(31862, 23493));
    
    // A comment column's copy flag is derived from whether it appears in both the field types and
    // the copy types read from the request.
    List<Column> copyTypes = readCopyTypes(txn);
    this.appraiseeCommentsShown = isCopyEnabled(allTypes, copyTypes, Column.APPRAISEE_COMMENTS);
    this.appraiserCommentsShown = isCopyEnabled(allTypes, copyTypes, Column.APPRAISER_COMMENTS);
    
    return this;
  }
  
  /**
   * Starts from the base class flags and overrides the two comment columns. Example:
   * appraiseeCommentsShown true but APPRAISEE_COMMENTS not configured gives false.
   */
  @Override
  public Map<Column, Boolean> getFieldFlags()
  {
    Map<Column, Boolean> map = super.getFieldFlags();
    List<Column> fieldList = getRatingKeys();
    map.put(Column.APPRAISEE_COMMENTS, Boolean.valueOf((this.appraiseeCommentsShown) && (fieldList.contains(Column.APPRAISEE_COMMENTS))));
    map.put(Column.APPRAISER_COMMENTS, Boolean.valueOf((this.appraiserCommentsShown) && (fieldList.contains(Column.APPRAISER_COMMENTS))));
    return map;
  }

    // Builds the masked string table: two blocks of length-prefixed chunks, each chunk XOR-masked.
    static {
        // The table reads two blocks of chunks. Each chunk's length comes from the char just
        // before it, starting from a fixed first length, and every char is XORed with the block
        // key combined with a mask that cycles by position modulo 7.
        String[] decoded = new String[67];
        int count = 0;
        String block = "";
        int blockLen = block.length();
        char step = '\u0014';
        int key = 20;
        boolean secondBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + step).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 161;
                        break;
                    case 2:
                        mask = 174;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 243;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                // The mask depends only on j % 7, so positions 0, 7, 14 and so on share one mask
                // within a chunk.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Each unmasked chunk fills the next of the 67 slots, interned so equal texts share
            // one String.
            decoded[count++] = new String(chars).intern();
            // After a chunk, pos lands on the next length char; when it passes the end of the
            // block, the loop switches to the second block once and then stops.
            if ((pos += step) < blockLen) {
                step = block.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // The second block restarts at position 0 with its own first length and key.
            block = "";
            blockLen = block.length();
            step = '\u0012';
            key = 90;
            secondBlock = true;
            pos = -1;
        }
        // The tables must be assigned before the constants below, since decode reads them.
        encodedStrings = decoded;
        decodedCache = new String[67];
        ROW_KEY = decode(31802, 1063);
        COLUMN_KEY = decode(31777, 12078);
        CELL_KEY = decode(31746, 12106);
        BASIC_MODE = decode(31765, -9381);
        SECTION_KEY = decode(31804, -7193);
    }
    /**
     * These declarations have no initializer, so the values the static block assigned above are
     * kept.
     */
    private static String[] encodedStrings;
    private static String[] decodedCache;

    // Lazily unmasks a table entry; the seeds come from the second argument and the entry's first char.
    private static String decode(int id,int k){
        // The id is mapped to a table slot by a fixed XOR and a 16-bit mask; the result must fall
        // within the 67 slots.
        int idx = (id ^ 0x7c34) & 0xffff;
        // The cache is keyed by slot only, so the k passed on the first call for an id decides the
        // text; the same id must always be paired with the same k.
        if(decodedCache[idx]==null) {
            char[]chars = encodedStrings[idx].toCharArray();
            int i;
            // The low byte of the entry's first char picks a substitution value i from this table.
            switch(0xFF & (int)chars[0]) {
            case 0:    i = 155; break;
            case 1:    i = 85; break;
            case 2:    i = 42; break;
            case 3:    i = 68; break;
            case 4:    i = 173; break;
            case 5:    i = 195; break;
            case 6:    i = 166; break;
            case 7:    i = 19; break;
            case 8:    i = 220; break;
            case 9:    i = 187; break;
            case 10:    i = 138; break;
            case 11:    i = 216; break;
            case 12:    i = 250; break;
            case 13:    i = 153; break;
            case 14:    i = 137; break;
            case 15:    i = 249; break;
            case 16:    i = 215; break;
            case 17:    i = 16; break;
            case 18:    i = 188; break;
            case 19:    i = 224; break;
            case 20:    i = 108; break;
            case 21:    i = 83; break;
            case 22:    i = 13; break;
            case 23:    i = 201; break;
            case 24:    i = 203; break;
            case 25:    i = 119; break;
            case 26:    i = 97; break;
            case 27:    i = 0; break;
            case 28:    i = 226; break;
            case 29:    i = 60; break;
            case 30:    i = 192; break;
            case 31:    i = 30; break;
            case 32:    i = 241; break;
            case 33:    i = 64; break;
            case 34:    i = 156; break;
            case 35:    i = 205; break;
            case 36:    i = 160; break;
            case 37:    i = 136; break;
            case 38:    i = 75; break;
            case 39:    i = 27; break;
            case 40:    i = 87; break;
            case 41:    i = 244; break;
            case 42:    i = 252; break;
            case 43:    i = 251; break;
            case 44:    i = 91; break;
            case 45:    i = 230; break;
            case 46:    i = 46; break;
            case 47:    i = 80; break;
            case 48:    i = 238; break;
            case 49:    i = 191; break;
            case 50:    i = 95; break;
            case 51:    i = 161; break;
            case 52:    i = 1; break;
            case 53:    i = 35; break;
            case 54:    i = 235; break;
            case 55:    i = 102; break;
            case 56:    i = 98; break;
            case 57:    i = 62; break;
            case 58:    i = 31; break;
            case 59:    i = 200; break;
            case 60:    i = 118; break;
            case 61:    i = 26; break;
            case 62:    i = 9; break;
            case 63:    i = 142; break;
            case 64:    i = 234; break;
            case 65:    i = 117; break;
            case 66:    i = 94; break;
            case 67:    i = 8; break;
            case 68:    i = 57; break;
            case 69:    i = 111; break;
            case 70:    i = 14; break;
            case 71:    i = 29; break;
            case 72:    i = 41; break;
            case 73:    i = 208; break;
            case 74:    i = 127; break;
            case 75:    i = 52; break;
            case 76:    i = 128; break;
            case 77:    i = 20; break;
            case 78:    i = 96; break;
            case 79:    i = 58; break;
            case 80:    i = 145; break;
            case 81:    i = 239; break;
            case 82:    i = 185; break;
            case 83:    i = 146; break;
            case 84:    i = 139; break;
            case 85:    i = 130; break;
            case 86:    i = 134; break;
            case 87:    i = 103; break;
            case 88:    i = 112; break;
            case 89:    i = 148; break;
            case 90:    i = 78; break;
            case 91:    i = 28; break;
            case 92:    i = 56; break;
            case 93:    i = 84; break;
            case 94:    i = 79; break;
            case 95:    i = 135; break;
            case 96:    i = 5; break;
            case 97:    i = 254; break;
            case 98:    i = 186; break;
            case 99:    i = 115; break;
            case 100:    i = 34; break;
            case 101:    i = 214; break;
            case 102:    i = 193; break;
            case 103:    i = 233; break;
            case 104:    i = 232; break;
            case 105:    i = 49; break;
            case 106:    i = 190; break;
            case 107:    i = 240; break;
            case 108:    i = 199; break;
            case 109:    i = 175; break;
            case 110:    i = 222; break;
            case 111:    i = 70; break;
            case 112:    i = 231; break;
            case 113:    i = 3; break;
            case 114:    i = 25; break;
            case 115:    i = 157; break;
            case 116:    i = 10; break;
            case 117:    i = 141; break;
            case 118:    i = 158; break;
            case 119:    i = 65; break;
            case 120:    i = 23; break;
            case 121:    i = 44; break;
            case 122:    i = 206; break;
            case 123:    i = 225; break;
            case 124:    i = 55; break;
            case 125:    i = 36; break;
            case 126:    i = 228; break;
            case 127:    i = 129; break;
            case 128:    i = 144; break;
            case 129:    i = 143; break;
            case 130:    i = 45; break;
            case 131:    i = 76; break;
            case 132:    i = 237; break;
            case 133:    i = 100; break;
            case 134:    i = 152; break;
            case 135:    i = 120; break;
            case 136:    i = 236; break;
            case 137:    i = 140; break;
            case 138:    i = 38; break;
            case 139:    i = 37; break;
            case 140:    i = 184; break;
            case 141:    i = 86; break;
            case 142:    i = 245; break;
            case 143:    i = 131; break;
            case 144:    i = 113; break;
            case 145:    i = 162; break;
            case 146:    i = 151; break;
            case 147:    i = 6; break;
            case 148:    i = 24; break;
            case 149:    i = 125; break;
            case 150:    i = 53; break;
            case 151:    i = 124; break;
            case 152:    i = 99; break;
            case 153:    i = 211; break;
            case 154:    i = 32; break;
            case 155:    i = 196; break;
            case 156:    i = 163; break;
            case 157:    i = 90; break;
            case 158:    i = 39; break;
            case 159:    i = 219; break;
            case 160:    i = 73; break;
            case 161:    i = 217; break;
            case 162:    i = 202; break;
            case 163:    i = 154; break;
            case 164:    i = 253; break;
            case 165:    i = 179; break;
            case 166:    i = 105; break;
            case 167:    i = 114; break;
            case 168:    i = 177; break;
            case 169:    i = 122; break;
            case 170:    i = 164; break;
            case 171:    i = 178; break;
            case 172:    i = 7; break;
            case 173:    i = 194; break;
            case 174:    i = 101; break;
            case 175:    i = 213; break;
            case 176:    i = 15; break;
            case 177:    i = 67; break;
            case 178:    i = 168; break;
            case 179:    i = 48; break;
            case 180:    i = 150; break;
            case 181:    i = 182; break;
            case 182:    i = 109; break;
            case 183:    i = 104; break;
            case 184:    i = 89; break;
            case 185:    i = 93; break;
            case 186:    i = 248; break;
            case 187:    i = 171; break;
            case 188:    i = 59; break;
            case 189:    i = 51; break;
            case 190:    i = 133; break;
            case 191:    i = 243; break;
            case 192:    i = 227; break;
            case 193:    i = 176; break;
            case 194:    i = 181; break;
            case 195:    i = 116; break;
            case 196:    i = 167; break;
            case 197:    i = 209; break;
            case 198:    i = 82; break;
            case 199:    i = 66; break;
            case 200:    i = 246; break;
            case 201:    i = 40; break;
            case 202:    i = 132; break;
            case 203:    i = 61; break;
            case 204:    i = 165; break;
            case 205:    i = 63; break;
            case 206:    i = 147; break;
            case 207:    i = 110; break;
            case 208:    i = 81; break;
            case 209:    i = 92; break;
            case 210:    i = 198; break;
            case 211:    i = 242; break;
            case 212:    i = 212; break;
            case 213:    i = 247; break;
            case 214:    i = 255; break;
            case 215:    i = 126; break;
            case 216:    i = 221; break;
            case 217:    i = 54; break;
            case 218:    i = 71; break;
            case 219:    i = 197; break;
            case 220:    i = 69; break;
            case 221:    i = 159; break;
            case 222:    i = 149; break;
            case 223:    i = 229; break;
            case 224:    i = 183; break;
            case 225:    i = 50; break;
            case 226:    i = 180; break;
            case 227:    i = 189; break;
            case 228:    i = 22; break;
            case 229:    i = 170; break;
            case 230:    i = 218; break;
            case 231:    i = 2; break;
            case 232:    i = 207; break;
            case 233:    i = 204; break;
            case 234:    i = 43; break;
            case 235:    i = 74; break;
            case 236:    i = 11; break;
            case 237:    i = 18; break;
            case 238:    i = 33; break;
            case 239:    i = 4; break;
            case 240:    i = 17; break;
            case 241:    i = 106; break;
            case 242:    i = 77; break;
            case 243:    i = 123; break;
            case 244:    i = 21; break;
            case 245:    i = 88; break;
            case 246:    i = 223; break;
            case 247:    i = 12; break;
            case 248:    i = 210; break;
            case 249:    i = 121; break;
            case 250:    i = 72; break;
            case 251:    i = 47; break;
            case 252:    i = 174; break;
            case 253:    i = 169; break;
            case 254:    i = 107; break;
            default: i = 172; break;
            }
            // Two seeds come from k: its low byte and the second byte of its low 16 bits, each
            // minus i and wrapped into 0..255. Example: k = -17110 has low 16 bits 48426, giving
            // bytes 42 and 189; with i = 100 the seeds are 198 and 89.
            int seed0 = (k & 0xff) - i;
            if (seed0 < 0) {
                seed0 += 256;
            }
            int seed1 = ((k & 0xffff) >>> 8) - i;
            if (seed1 < 0) {
                seed1 += 256;
            }
            // Even positions use seed0 and odd positions seed1. After each XOR the seed becomes
            // the output char XOR the seed rotated left by 5 within 8 bits, so each char depends
            // on all earlier ones in its half.
            for(int j=0;j<chars.length;++j) {
                switch(j%2) {
                case 0: chars[j]^=seed0; seed0=(chars[j]^((seed0<<5)|(seed0>>>3)))&0xFF; break;
                default: chars[j]^=seed1; seed1=(chars[j]^((seed1<<5)|(seed1>>>3)))&0xFF;
                }
            }
            // The result is interned and cached, so later calls with this id skip the work.
            decodedCache[idx] = new String(chars).intern();
        }
        return decodedCache[idx];
    }
  
}
