/*
 * Produces a 41-column report from one SQL query that buildQuery assembles and writeReport binds.
 * writeRows turns each result row into a base array of cells, then fans it out through catalog
 * entries, question groups, questions and option pairs. Only fillListRows writes finished rows to
 * the OutputFormatter. Each step clones the array it receives and fills its own column range, so
 * it leaves intact the array its caller reuses for the next item. Questions, option pairs, program
 * records, score records and group ids are kept in per-instance maps, and SQL fragments, message
 * keys and separators are read from a string pool that decryptString decodes.
 */
package com.lorlator.custom.thales.newreports.query;

import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.assessment.Exam;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.assessment.results.ConfigFlags;
import com.lorlator.appl.assessment.results.ReportStrings;
import com.lorlator.appl.assessment.results.ScoreRecord;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.model.CatalogEntry;
import com.lorlator.appl.catalog.model.Item2;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.organization.OrganizationLookup;
import com.lorlator.appl.programs.ProgramLookup;
import com.lorlator.appl.programs.ProgramRecord;
import com.lorlator.appl.programs.ProgramStep;
import com.lorlator.appl.ad.QuestionGroupLoader;
import com.lorlator.appl.ad.QuestionLoader;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.session.match.SessionMatcher;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.thales.newreports.options.CustomReportOptionsKey;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.appl.programs.records.Entity;
import com.lorlator.dao.appl.programs.records.ProgramRecords;
import com.lorlator.dao.appl.signoff.QuestionRepository;
import com.lorlator.dao.catalog.items.CatalogItemLoader;
import com.lorlator.dao.catalog.items.ItemHelper;
import com.lorlator.dao.programs.ProgramRecordLoader;
import com.lorlator.A.jdbc.IntegerParameter;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.db.RowMapper;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.X.TextEscaper;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Report query for one output format: the formatter passed in receives the header, the criteria,
 * every data row and the final finish call, in that order.
 */
public final class ReportDataQuery
  extends ReportQueryBase
{
  /**
   * Sink for all output; writeReport starts and finishes it, and fillListRows is the only place
   * that writes data rows into it.
   */
  private final OutputFormatter outputFormatter;
  /**
   * Pool entry used as the default label key; writeReport reads the same pool entry again when it
   * resolves translatedLabel.
   */
  private final String labelKey = decryptString(-4106, 25867);
  /**
   * Starts as a pool string and is replaced in writeReport by resolveLabel before loadOptions
   * runs, so firstOptionValues and the second bind parameter both use the resolved value.
   */
  private String translatedLabel = decryptString(-4127, -14958);
  /**
   * Program records by entity id, filled on first use by getProgramRecord and kept for the life of
   * the instance, including across writeReport calls.
   */
  private final Map<String, ProgramRecord> recordCache = new HashMap<>();
  /**
   * Option pairs (entity id, option id) keyed by entry id followed directly by question id, so
   * each distinct pair is queried once per instance.
   */
  private final Map<String, List<Pair<String, Integer>>> pairListCache = new HashMap<>();
  /**
   * Questions per exam entry id, loaded once by getQuestions and reused for every report row that
   * reaches the same entry.
   */
  private final Map<String, List<Question>> entryListCache = new HashMap<>();
  /**
   * Score records of the current question group only, keyed by question id followed by option id;
   * loadScoreRecords clears and refills it for each group before fillAnswerCell reads it.
   */
  private final Map<String, ScoreRecord> keyCache = new HashMap<>();
  /**
   * Group ids per entity id, batch-filled by loadGroupIds and read by getGroupIds.
   */
  private final Map<String, Collection<Integer>> idCache = new HashMap<>();
  /**
   * Drop-down values for translatedLabel, used for the two cells that follow the reference-data
   * label column.
   */
  private Map<String, List<String>> firstOptionValues;
  /**
   * Drop-down values for secondaryAttribute, used for the last two columns of a base row.
   */
  private Map<String, List<String>> secondOptionValues;
  /**
   * Drop-down values for primaryAttribute, which fill the two cells placed after the user group
   * and login columns.
   */
  private Map<String, List<String>> thirdOptionValues;
  /**
   * Drop-down values for tertiaryAttribute, which fill the two cells placed before the user group
   * column.
   */
  private Map<String, List<String>> fourthOptionValues;
  /**
   * Maps each row of the option-pair query in getOptionPairs to a (String, Integer) pair.
   */
  private static final RowMapper<Pair<String, Integer>> pairFactory;
  /**
   * Encoded source strings, one slot per pool entry, produced once by the static block.
   */
  private static final String[] stringPool;
  /**
   * Decoded strings with the same 105 slots as stringPool; a slot stays null until decryptString
   * first decodes it.
   */
  private static final String[] stringCache;
  
  // Unpacks the encoded string pool that decryptString reads from.
  static
  {
    // Holds the decoded chunks in the order they are read; count is the next free slot.
    String[] strings = new String[105];
    int count = 0;
    String packed = "";
    int packedLength = ""
      .length();
    // The first chunk length comes from this constant, and each later length is the character that
    // follows the previous chunk.
    char chunkLength = '.';
    int offset = -1;
    // Seed mixed into every character key during the first pass; the second pass changes it to 36.
    int seed = 71;
    boolean lastPart = false;
    while (true)
    {
      offset++;
      // offset was first moved past the length character, so the chunk starts right after it.
      String chunk = packed.substring(offset, offset + chunkLength);
      char[] chars = chunk.toCharArray();
      int index = 0;
      do
      {
        int roundKey;
        // The per-character key cycles through seven constants by position; for example, position
        // 9 uses 9 % 7 = 2, so 228, and with seed 71 the character is XORed with 71 ^ 228 = 163.
        switch (index % 7)
        {
        case 0: roundKey = 98; break;
        case 1: roundKey = 17; break;
        case 2: roundKey = 228; break;
        case 3: roundKey = 147; break;
        case 4: roundKey = 145; break;
        case 5: roundKey = 52; break;
        default: roundKey = 131; break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ roundKey));
        index++;
      }
      while (index < chars.length);
      // Interned, so equal pool strings share one instance.
      strings[count++] = new String(chars).intern();
      // If more data follows, the character at the new offset gives the next chunk length and the
      // loop reads again.
      if ((offset += chunkLength) < packedLength)
      {
        chunkLength = packed.charAt(offset);
        continue;
      }
      // Ends after the second pass; after the first pass, the loop resets its state to read the
      // second packed string.
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = ""
        .length();
      // The second pass starts with chunk length 20 and seed 36, and sets lastPart so that it is
      // the final pass.
      chunkLength = '\u0014';
      offset = -1;
      seed = 36;
      lastPart = true;
    }
    // decryptString indexes stringPool and stringCache with the same slot number, so both arrays
    // hold 105 entries.
    stringPool = strings;
    stringCache = new String[105];
    pairFactory = new ReportLimits();
  }
  
  /**
   * Keeps the formatter for the whole report run; nothing is written until writeReport is called.
   */
  public ReportDataQuery(OutputFormatter outputFormatter)
  {
	    this.outputFormatter = outputFormatter;
  }
  
  /**
   * Runs the whole report. It reads the options from the context and request, writes the localized
   * 41-entry header and the criteria, and binds the filters in the same order in which buildQuery
   * appended their placeholders. It then streams the result through writeRows, which closes the
   * statement on every path, and finishes the formatter even when the query fails.
   */
  @Override
  public void writeReport(ReportContext context)
    throws SQLException, ReportWizardException
  {
    // Base initialization runs first, because the attribute names bound below and used by
    // loadOptions come from the base class.
    super.initialize(context);
    
    Connection conn = context.getConnection();
    ResourceBundle strings = context.getBundle();
    HttpServletRequest request = context.getRequest();
    CalendarFactory factory = context.getCalendarFactory();
    
    // The label must be resolved before loadOptions, because firstOptionValues is keyed on it.
    this.translatedLabel = resolveLabel(this.translatedLabel, decryptString(-4106, 25867), strings);
    
    int flag = ReportQueryBase.primaryFlag();
    
    loadOptions(conn);
    
    // Each filter is read here once and passed both to buildQuery and to the binding code below,
    // so the SQL text and the bound values come from the same sets.
    Set<String> organizations = ReportOptionsKey.ORGANIZATIONS.getValues(context);
    Timestamp fromDate = EKPDate.getTimestamp(ReportOptionsKey.FROM_DATE.toString(), 
      request, factory);
    Timestamp toDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.TO_DATE.toString(), 
      request, factory);
    Set<String> programIds = Utility.getValues(
      CustomReportOptionsKey.PROGRAMS.toString(), 
      request);
    Set<String> statuses = Utility.getValues(ReportOptionsKey.STATUSES
      .toString(), request);
    Set<String> modes = ReportOptionsKey.MODES
      .getValues(context);
    String user = Utility.getValue(ReportOptionsKey.USER
      .toString(), request);
    Set<String> outputValues = Utility.getValues(
      ReportOptionsKey.OUTPUT_VALUES.toString(), 
      request);
    String filterUser = ReportOptionsKey.FILTER_USER.getValue(context);
    
    // The header has 41 entries, and writeRows sizes every row by header.length, so a new column
    // needs a header entry and a matching cell index.
    String[] header = new String[41];
    header[0] = LocaleMessages.getString2(decryptString(-4169, 8903), context.getLocale());
    header[1] = LocaleMessages.getString2(decryptString(-4134, -25929), context.getLocale());
    header[2] = LocaleMessages.getString2(decryptString(-4214, -21987), context.getLocale());
    header[3] = LocaleMessages.getString2(decryptString(-4198, 18617), context.getLocale());
    


    header[4] = LocaleMessages.getString2(decryptString(-4176, -23819), context.getLocale());
    header[5] = LocaleMessages.getString2(decryptString(-4135, -7097), context.getLocale());
    header[6] = LocaleMessages.getString2(decryptString(-4160, -26018), context.getLocale());
    header[7] = LocaleMessages.getString2(decryptString(-4152, 1155), context.getLocale());
    


    header[8] = LocaleMessages.getString2(decryptString(-4109, -16156), context.getLocale());
    header[9] = LocaleMessages.getString2(decryptString(-4115, -24507), context.getLocale());
    header[10] = LocaleMessages.getString2(decryptString(-4171, -5508), context.getLocale());
    header[11] = LocaleMessages.getString2(decryptString(-4159, -29064), context.getLocale());
    


    header[12] = LocaleMessages.getString2(decryptString(-4113, 751), context.getLocale());
    header[13] = LocaleMessages.getString2(decryptString(-4153, -17782), context.getLocale());
    header[14] = LocaleMessages.getString2(decryptString(-4114, 13066), context.getLocale());
    


    header[15] = LocaleMessages.getString2(decryptString(-4172, 25594), context.getLocale());
    header[16] = LocaleMessages.getString2(decryptString(-4146, -29688), context.getLocale());
    header[17] = LocaleMessages.getString2(decryptString(-4149, -13668), context.getLocale());
    header[18] = LocaleMessages.getString2(decryptString(-4132, 23883), context.getLocale());
    header[19] = LocaleMessages.getString2(decryptString(-4102, -6298), context.getLocale());
    header[20] = LocaleMessages.getString2(decryptString(-4141, -24398), context.getLocale());
    header[21] = LocaleMessages.getString2(decryptString(-4144, -12610), context.getLocale());
    header[22] = LocaleMessages.getString2(decryptString(-4155, -21337), context.getLocale());
    header[23] = LocaleMessages.getString2(decryptString(-4194, 20994), context.getLocale());
    
    header[24] = LocaleMessages.getString2(decryptString(-4112, 22230), context.getLocale());
    header[25] = LocaleMessages.getString2(decryptString(-4208, -14599), context.getLocale());
    header[26] = LocaleMessages.getString2(decryptString(-4173, 28579), context.getLocale());
    header[27] = LocaleMessages.getString2(decryptString(-4200, -14401), context.getLocale());
    header[28] = LocaleMessages.getString2(decryptString(-4157, 14065), context.getLocale());
    header[29] = LocaleMessages.getString2(decryptString(-4108, -1436), context.getLocale());
    header[30] = LocaleMessages.getString2(decryptString(-4137, 5827), context.getLocale());
    header[31] = LocaleMessages.getString2(decryptString(-4107, 6774), context.getLocale());
    header[32] = LocaleMessages.getString2(decryptString(-4121, -13410), context.getLocale());
    header[33] = LocaleMessages.getString2(decryptString(-4211, -27621), context.getLocale());
    header[34] = LocaleMessages.getString2(decryptString(-4213, 14686), context.getLocale());
    header[35] = LocaleMessages.getString2(decryptString(-4147, 29037), context.getLocale());
    
    header[36] = LocaleMessages.getString2(decryptString(-4140, -7769), context.getLocale());
    header[37] = LocaleMessages.getString2(decryptString(-4193, 26298), context.getLocale());
    header[38] = LocaleMessages.getString2(decryptString(-4143, -1134), context.getLocale());
    header[39] = LocaleMessages.getString2(decryptString(-4098, 28730), context.getLocale());
    header[40] = LocaleMessages.getString2(decryptString(-4126, -21330), context.getLocale());
    
    // The title and one bundle string open the output, followed by the criteria summary and then
    // the row section. Rows written before beginRows would have no section to go into.
    this.outputFormatter.start(LocaleMessages.getString2(decryptString(-4204, 25971), context.getLocale()), 
      context.getBundle().getString(decryptString(-4217, -21236)), header);
    this.outputFormatter.writeCriteria(context.getOptionSummary(decryptString(-4209, 11598)));
    
    this.outputFormatter.beginRows();
    
    // Each placeholder this query contains must receive exactly one value below, in the same
    // order.
    String sql = buildQuery(organizations, fromDate, toDate, programIds, statuses, modes, user);
    try
    {
      // Manual close pattern: a failure from the body is kept so that a later close failure is
      // attached to it as suppressed and does not replace it.
      PreparedStatement ps = conn.prepareStatement(sql);Throwable primaryError = null;
      try
      {
        // The four attribute values take positions 1 to 4, so the first filter value goes to 5.
        // With only fromDate and toDate set, they fill 5 and 6, then 7 and 8.
        int i = 1;
        ps.setString(i++, primaryAttribute);
        ps.setString(i++, this.translatedLabel);
        ps.setString(i++, secondaryAttribute);
        ps.setString(i++, tertiaryAttribute);
        // Same condition as in buildQuery: organizations are bound only when the set is non-empty
        // and lacks one particular pool value. If the two tests differed, the placeholders would
        // shift.
        if ((organizations != null) && (!organizations.isEmpty()) && 
          (!organizations.contains(decryptString(-4199, -32742)))) {
          i = Placeholders.bindValues(i, ps, organizations);
        }
        // The from-date clause has two placeholders, so the timestamp is bound twice; the to-date
        // clause below works the same way.
        if (fromDate != null)
        {
          ps.setTimestamp(i++, fromDate);
          ps.setTimestamp(i++, fromDate);
        }
        if (toDate != null)
        {
          ps.setTimestamp(i++, toDate);
          ps.setTimestamp(i++, toDate);
        }
        // buildQuery emits two IN lists over the same program ids, so the values are bound twice,
        // each time from the index the previous call returned.
        if (!programIds.isEmpty())
        {
          i = Placeholders.bindValuesWithOption(i, ps, programIds, true);
          i = Placeholders.bindValuesWithOption(i, ps, programIds, true);
        }
        if (!statuses.isEmpty()) {
          i = Placeholders.bindValues(i, ps, statuses);
        }
        if ((modes != null) && (!modes.isEmpty())) {
          i = Placeholders.bindValues(i, ps, modes);
        }
        if (StringUtils.isNotBlank(user)) {
          ps.setString(i++, user);
        }
        // Asks the driver to fetch up to 10000 rows per round trip while writeRows streams the
        // result.
        ps.setFetchSize(10000);
        
        // All rows are produced inside this call, so the statement must stay open until it
        // returns.
        writeRows(ps, context, header.length, outputValues, filterUser);
      }
      catch (Throwable error)
      {
        // The error is rethrown unchanged, after being kept for the finally block.
        primaryError = error;
        throw error;
      }
      finally
      {
        // Closes the statement whether the body succeeded or failed; a close error is thrown only
        // when the body succeeded.
        if (ps != null) {
          if (primaryError != null) {
            try
            {
              ps.close();
            }
            catch (Throwable closeError)
            {
              primaryError.addSuppressed(closeError);
            }
          } else {
            ps.close();
          }
        }
      }
    }
    finally
    {
      // Runs even if preparing or binding fails, so the formatter is always told the output is
      // over.
      this.outputFormatter.finish();
    }
  }
  
  /**
   * Builds the SQL text from pool fragments. The select list comes first; it includes three
   * sections with the ROOT module code embedded as a literal and four attribute columns built by
   * the base helpers. Each filter clause follows only when its value is present. The clauses are
   * appended in the fixed order organizations, from date, to date, programs, statuses, modes,
   * user, followed by a closing fragment, which is the same order writeReport binds them in.
   */
  private final String buildQuery(Set<String> organizations, Timestamp fromDate, Timestamp toDate, Set<String> programIds, Set<String> statuses, Set<String> modes, String user)
  {
    StringBuilder query = new StringBuilder();
    query.append(decryptString(-4220, 10188));
    

    query.append(decryptString(-4123, -27570));
    
    query.append(decryptString(-4151, 29720));
    
    // The ROOT module code is concatenated into the text and not bound, so it adds no placeholder.
    query.append(decryptString(-4207, -13376) + Module.ROOT.getCode() + decryptString(-4120, 8078));
    
    query.append(decryptString(-4097, 6437));
    
    query.append(decryptString(-4119, 25930));
    
    query.append(decryptString(-4129, 7320));
    
    query.append(decryptString(-4101, 28029));
    
    query.append(decryptString(-4151, 29720));
    
    query.append(decryptString(-4207, -13376) + Module.ROOT.getCode() + decryptString(-4156, -11736));
    
    query.append(decryptString(-4195, 26599));
    
    query.append(decryptString(-4158, -29384));
    
    query.append(decryptString(-4151, 29720));
    
    query.append(decryptString(-4207, -13376) + Module.ROOT.getCode() + decryptString(-4105, 6749));
    
    query.append(decryptString(-4139, 6387));
    
    query.append(decryptString(-4206, 10340));
    
    query.append(decryptString(-4130, -18835));
    
    query.append(decryptString(-4210, -1305));
    
    query.append(decryptString(-4133, 13187));
    
    query.append(decryptString(-4100, -12810));
    
    query.append(decryptString(-4148, -10186));
    
    query.append(decryptString(-4125, 31424));
    
    query.append(decryptString(-4174, -8290));
    
    query.append(decryptString(-4145, -28636));
    
    query.append(decryptString(-4221, -4811));
    
    query.append(decryptString(-4218, 2975));
    
    // The four attribute expressions here are what the first four bind positions in writeReport
    // belong to.
    query.append(unwrapLabel(decryptString(-4201, -648), "", AttributeType.DROP_DOWN));
    
    query.append(attributeColumn(decryptString(-4117, -30468), "", decryptString(-4131, -23342), AttributeType.DROP_DOWN));
    
    query.append(
      attributeColumn(decryptString(-4175, -5552), "", decryptString(-4131, -23342), AttributeType.DROP_DOWN));
    
    query.append(attributeColumn(decryptString(-4110, -981), "", decryptString(-4131, -23342), AttributeType.DROP_DOWN));
    
    query.append(decryptString(-4196, 4378));
    
    query.append(decryptString(-4124, -15111));
    
    query.append(decryptString(-4104, 15810));
    
    query.append(decryptString(-4219, -7549));
    
    query.append(decryptString(-4212, 6257));
    
    query.append(decryptString(-4203, -16235));
    
    query.append(decryptString(-4122, 20807));
    // inClause sizes the IN list to the set, so three organizations produce three placeholders,
    // and writeReport binds three values to them.
    if ((organizations != null) && (!organizations.isEmpty()) && 
      (!organizations.contains(decryptString(-4199, -32742)))) {
      query.append(decryptString(-4118, 27906))
        .append(Placeholders.inClause(decryptString(-4215, -30981), organizations.size()))
        .append(decryptString(-4128, 13664));
    }
    if (fromDate != null) {
      query.append(decryptString(-4142, -2123));
    }
    if (toDate != null) {
      query.append(decryptString(-4216, 22554));
    }
    // This test checks for null, unlike the one in writeReport; both emit two IN lists of
    // programIds.size() placeholders each.
    if ((programIds != null) && (!programIds.isEmpty())) {
      query.append(decryptString(-4224, -32209))
        .append(Placeholders.inClause(decryptString(-4166, -31707), programIds.size()))
        .append(decryptString(-4202, 6578))
        .append(Placeholders.inClause(decryptString(-4116, 1494), programIds.size()))
        .append(decryptString(-4128, 13664));
    }
    if ((statuses != null) && (!statuses.isEmpty())) {
      query.append(decryptString(-4150, -19275))
        .append(Placeholders.inClause(decryptString(-4154, -23277), statuses.size()));
    }
    // Statuses and modes start with the same pool fragment and differ only in the column given to
    // inClause.
    if ((modes != null) && (!modes.isEmpty())) {
      query.append(decryptString(-4150, -19275))
        .append(Placeholders.inClause(decryptString(-4103, 978), modes.size()));
    }
    // A blank or whitespace-only user adds no clause, which matches the isNotBlank test used when
    // binding.
    if (StringUtils.isNotBlank(user)) {
      query.append(decryptString(-4223, 12006));
    }
    // The closing fragment is appended on every call, whatever filters were added.
    query.append(decryptString(-4099, 28844));
    return query.toString();
  }
  
  /**
   * Executes the statement and builds a base row of labelCount cells for each result row. It skips
   * rows whose user list lacks the filter user, reads the columns in a fixed order and fills
   * columns 0 to 10 and 25 to 40. It clears 11 to 24 and hands the row to fillDetailColumns.
   * Nothing is written here, so a row only reaches the output if the detail steps produce at least
   * one complete sub-row.
   */
  private final void writeRows(PreparedStatement ps, ReportContext context, int labelCount, Set<String> outputValues, String filterUser)
    throws SQLException
  {
    Locale locale = context.getLocale();
    Connection conn = context.getConnection();
    ContextManager ctx = context.getContextManager();
    
    int flag = ReportQueryBase.secondaryFlag();
    
    ResourceBundle strings = context.getBundle();
    NameFormat nameFormat = context.getNameFormat();
    AccessContext accessContext = context.getAccessContext();
    
    boolean showMultipleOrganizationNames = ctx.getSettings()
      .getOrganizationDisplay().showsMultipleNames();
    int organizationPathDepth = ctx
      .getSettings().getOrganizationPath().getDepth();
    OrganizationLookup organizationLookup = ctx.getOrganizationLookup();
    
    Map<String, Pair<String, String>> organizationReportNames = new HashMap<>();
    
    // All catalog items are loaded once per run, and the entries of each item are fetched up
    // front. Later rows look entries up in entriesByItemId and do not query per row.
    CatalogItemLoader catalogItemLoader = new CatalogItemLoader(conn);
    List<Item2> catalogItems = catalogItemLoader.loadItems();
    
    Map<String, List<CatalogEntry>> entriesByItemId = new HashMap<>();
    for (Item2 catalogItem : catalogItems)
    {
      String itemId = catalogItem.getId();
      
      List<CatalogEntry> entries = ItemHelper.findEntries(conn, itemId);
      
      entriesByItemId.put(itemId, entries);
      if (flag != 0) {
        break;
      }
    }
    // With a filter user, one matcher is built from that user's name parts and id. Rows are then
    // compared against it through the list's contains, which relies on SessionMatcher equality.
    SessionMatcher matcher = null;
    if (!Validate.isNull(filterUser))
    {
      User u = User.load(ctx, conn, filterUser);
      UserName userName = new UserName(u.getFirstName(), u.getMiddleName(), u.getLastName());
      matcher = new SessionMatcher(userName, u.getUserId());
    }
    // The result set is closed in the finally block below with the same suppressed-error pattern
    // as the statement.
    ResultSet rs = ps.executeQuery();Throwable primaryError = null;
    try
    {
      while (rs.next())
      {
        // A new array for every row. Later steps clone it, so it is never shared between result
        // rows.
        CellValue[] cells = new CellValue[labelCount];
        int col = 0;
        int i = 1;
        // i walks the result columns in select order; every getString below consumes the next
        // column, so the select list and this sequence must stay aligned.
        String userId = rs.getString(i++);
        String countryCode = rs.getString(i++);
        String stateCode = rs.getString(i++);
        
        // The user-name list is used twice: for the optional filter and for the joined names in
        // column 25.
        List<SessionMatcher> userNames = loadMatchers(conn, countryCode, stateCode);
        if (matcher != null)
        {
          boolean userExists = userNames.contains(matcher);
          if ((!userExists) && (flag == 0)) {
            continue;
          }
        }
        // Columns 0 to 10 come from the result set in order: the date, the localized mode label,
        // then seven text columns.
        CellValue signupDateCell = CellFactory.date(rs.getDate(i++));
         cells[(col++)] = signupDateCell;
        Module mode = Module.fromValue(rs.getString(i++));
        CellValue modeCell = CellFactory.text(mode.getLabel(locale));
        cells[(col++)] = modeCell;
        cells[(col++)] = CellFactory.text(rs.getString(i++));
        cells[(col++)] = CellFactory.text(rs.getString(i++));
        cells[(col++)] = CellFactory.text(rs.getString(i++));
        cells[(col++)] = CellFactory.text(rs.getString(i++));
        cells[(col++)] = CellFactory.text(rs.getString(i++));
        cells[(col++)] = CellFactory.text(rs.getString(i++));
        cells[(col++)] = CellFactory.text(rs.getString(i++));
        
        // The report name and company name of each organization are computed once per run and kept
        // in organizationReportNames. Later rows with the same id reuse that pair.
        String organizationId = rs.getString(i++);
        Organization2 organization = organizationLookup.find(conn, organizationId);Pair<String, String> hierarchicalOrganization;
        if (!organizationReportNames.keySet().contains(organizationId))
        {
          String organizationReportName = organization.getReportName(conn, showMultipleOrganizationNames, organizationPathDepth, organizationLookup);
          String organizationCompanyName = organization.getCompany(ctx, conn).getName();
          
          hierarchicalOrganization = new Pair<>(organizationReportName, organizationCompanyName);
          organizationReportNames.put(organizationId, hierarchicalOrganization);
          if (flag != 0) {
            hierarchicalOrganization = organizationReportNames.get(organizationId);
          }
        }
        else
        {
          hierarchicalOrganization = organizationReportNames.get(organizationId);
        }
        // When the lookup finds no organization, columns 9 and 10 are empty cells.
        cells[(col++)] = (organization != null ? CellFactory.text((String)hierarchicalOrganization.first) : CellFactory.EMPTY);

        cells[(col++)] = (organization != null ? CellFactory.text((String)hierarchicalOrganization.second) : CellFactory.EMPTY);
        
        // Column 25 starts the second block; 11 to 24 are left for the detail steps.
        int fieldNumber = 25;
        StringBuilder userCellUserNames = new StringBuilder();
        // Names are formatted with the context's NameFormat and joined with a pool separator that
        // goes only between names. An empty list gives an empty cell.
        for (SessionMatcher userName : userNames)
        {
          if (userCellUserNames.toString().length() > 0) {
            userCellUserNames.append(decryptString(-4205, -31983));
          }
          userCellUserNames.append(nameFormat.formatName(userName.getName()));
          if (flag != 0) {
            break;
          }
        }
        cells[(fieldNumber++)] = CellFactory.text(userCellUserNames.toString());
        
        // Columns 26 to 28 are plain text, 29 is HTML-escaped text, and 30 is the reference-data
        // label for the code read from the next column.
        cells[(fieldNumber++)] = CellFactory.text(rs.getString(i++));
        cells[(fieldNumber++)] = CellFactory.text(rs.getString(i++));
        cells[(fieldNumber++)] = CellFactory.text(rs.getString(i++));
        cells[(fieldNumber++)] = CellFactory.text(TextEscaper.escape(rs
          .getString(i++)));
        cells[(fieldNumber++)] = CellFactory.text((String)accessContext
          .getReferenceData().getLabels().get(rs.getString(i++)));
        
        // fillOptionCells writes two cells per attribute, so fieldNumber moves by 2. This gives
        // 31–32 for the label, 33–34 for tertiaryAttribute, 35–36 for group and login, 37–38 for
        // primaryAttribute and 39–40 for secondaryAttribute.
        String labelValue = rs.getString(i++);
        fillOptionCells(strings, cells, fieldNumber, this.translatedLabel, labelValue, this.firstOptionValues);
        fieldNumber += 2;
        
        String deptValue = rs.getString(i++);
        fillOptionCells(strings, cells, fieldNumber, tertiaryAttribute, deptValue, this.fourthOptionValues);
        fieldNumber += 2;
        
        // The group value is written as is in column 35, and the name resolveName finds for it
        // goes in column 36.
        String userGroup = rs.getString(i++);
        String userLogin = resolveName(conn, 1, userGroup);
        cells[(fieldNumber++)] = CellFactory.text(userGroup);
        cells[(fieldNumber++)] = CellFactory.text(userLogin);
        
        String primaryValue = rs.getString(i++);
        fillOptionCells(strings, cells, fieldNumber, primaryAttribute, primaryValue, this.thirdOptionValues);
        fieldNumber += 2;
        
        String secondaryValue = rs.getString(i++);
        fillOptionCells(strings, cells, fieldNumber, secondaryAttribute, secondaryValue, this.secondOptionValues);
        fieldNumber += 2;
        
        // Columns 11 to 24 (fourteen cells) are set to EMPTY, so a sub-row that stops early still
        // has an empty cell instead of null in every detail column.
        int emptyIndex = 11;
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        cells[(emptyIndex++)] = CellFactory.EMPTY;
        
        // Receives the finished base row; every clone made further down starts from these 41
        // cells.
        fillDetailColumns(context, conn, entriesByItemId, cells, emptyIndex, userId, countryCode, stateCode, mode, organization, locale, outputValues);
        if (flag != 0) {
          break;
        }
      }
    }
    catch (Throwable error)
    {
      primaryError = error;
      throw error;
    }
    finally
    {
      if (rs != null) {
        if (primaryError != null) {
          try
          {
            rs.close();
          }
          catch (Throwable closeError)
          {
            primaryError.addSuppressed(closeError);
          }
        } else {
          rs.close();
        }
      }
    }
  }
  
  /**
   * Finds the catalog item for the row and expands the row over its entries. Entries outside a
   * non-empty outputValues set are skipped. For each entry the method writes the entry id, exam
   * title and code, then walks every question group and, inside it, every question. An unresolved
   * item, an item without entries or an entry without an exam produces no output row.
   */
  private int fillDetailColumns(ReportContext context, Connection conn, Map<String, List<CatalogEntry>> entriesByItemId, CellValue[] cells, int fieldNumber, String userId, String countryCode, String stateCode, Module mode, Organization2 organization, Locale locale, Set<String> outputValues)
  {
    int flag = ReportQueryBase.secondaryFlag();
    
    // A null or empty item id ends the method at once, so the base row is dropped.
    String itemId = resolveItemId(context, conn, countryCode, stateCode, organization, mode);
    if (Validate.isNull(itemId)) {
      return fieldNumber;
    }
    List<CatalogEntry> entries = entriesByItemId.get(itemId);
    
    // Must run before the entries are processed; the lookups further down depend on the user it
    // applies.
    applyUser(findUser(conn, userId));
    if (entries != null) {
      for (CatalogEntry entry : entries)
      {
        // Each entry restarts at column 11 on a fresh clone, so one entry's values never leak into
        // the next.
        fieldNumber = 11;
        CellValue[] row = (CellValue[])cells.clone();
        String entryId = entry.getId();
        // An empty or null outputValues means every entry is kept.
        if ((outputValues != null) && (!outputValues.isEmpty()))
        {
          if ((!outputValues.contains(entryId)) && (flag == 0)) {
            continue;
          }
        }
        row[(fieldNumber++)] = CellFactory.text(entryId);
        
        // The question group ids are fetched whether or not an exam exists, but they are used only
        // inside the exam branch.
        Exam exam = findExam(conn, entryId);
        List<String> questionGroupIds = getQuestionGroupIds(entryId);
        if (exam != null)
        {
          row[(fieldNumber++)] = CellFactory.text(exam.getTitle().getLabel(locale));
          row[(fieldNumber++)] = CellFactory.text(exam.code);
          
          // Questions are cached per entry, so repeated entries across result rows cost one query.
          List<Question> questions = getQuestions(conn, entryId);
          if ((questionGroupIds != null) && (!questionGroupIds.isEmpty())) {
            for (String questionGroupId : questionGroupIds)
            {
              // Refills keyCache for this group before its questions are processed, because
              // fillAnswerCell reads score records only from keyCache.
              loadScoreRecords(conn, questionGroupId);
              if (questions != null) {
                for (Iterator<Question> questionIterator = questions.iterator(); questionIterator.hasNext();)
                {
                  Question question = questionIterator.next();
                  fillSubRow(context, conn, locale, row, entryId, questionGroupId, question);
                  if (flag != 0) {
                    break;
                  }
                }
              }
              if (flag != 0) {
                break;
              }
            }
          }
        }
        if (flag != 0) {
          return fieldNumber;
        }
      }
    }
    return fieldNumber;
  }
  
  /**
   * Replaces keyCache with the score records of one question group, keyed by question id followed
   * by option id. For example, question 12 with option 3 gets the key "123".
   */
  private void loadScoreRecords(Connection conn, String questionGroupId)
  {
    // Cleared first, so a record from the previous group can never match a question in this one.
    this.keyCache.clear();
    
    int flag = ReportQueryBase.secondaryFlag();
    for (ScoreRecord record : ScoreRecord.findByGroup(conn, questionGroupId))
    {
      String key = record.getQuestionId() + "" + record.getOptionId();
      this.keyCache.put(key, record);
      if (flag != 0) {
        break;
      }
    }
  }
  
  /**
   * Returns the questions of an exam entry, querying QuestionRepository only the first time the id
   * is seen. A stored result, including null, is returned as is afterwards.
   */
  private List<Question> getQuestions(Connection conn, String accessEpId)
  {
    List<Question> result;
    if (!this.entryListCache.keySet().contains(accessEpId))
    {
      List<Question> questions = QuestionRepository.findByExam(
        conn, 
        accessEpId);
      this.entryListCache.put(accessEpId, questions);
      result = questions;
    }
    else
    {
      result = this.entryListCache.get(accessEpId);
    }
    return result;
  }
  
  /**
   * Clones the entry-level row, writes the question text in column 14 and passes the row on to
   * fillListRows, together with the question's option pairs and a new label map. The map is
   * created for each question, so flag labels are never reused between questions.
   */
  private int fillSubRow(ReportContext context, Connection conn, Locale locale, CellValue[] sourceRow, String entryId, String questionGroupId, Question question)
  {
    int fieldNumber = 14;
    
    int questionId = question.getId();
    
    // Cloned so the caller can reuse sourceRow for the next question unchanged.
    CellValue[] row = (CellValue[])sourceRow.clone();
    
    row[(fieldNumber++)] = CellFactory.text(question.getText());
    

     // A null list ends the sub-row here, and no row is written for this question.
     List<Pair<String, Integer>> idToLabel = getOptionPairs(conn, entryId, questionId);
     if (idToLabel != null)
    {
      Map<Integer, String> flagValues = new HashMap<>();
      fillListRows(context, conn, fieldNumber, locale, row, idToLabel, questionId, questionGroupId, flagValues);
    }
    return fieldNumber;
  }
  
  /**
   * Returns the (entity id, option id) pairs for an entry and question. The named query runs with
   * the entry id and question id as parameters, each row is mapped by pairFactory, and the list is
   * cached under the two ids concatenated.
   */
  private List<Pair<String, Integer>> getOptionPairs(Connection conn, String epId, int questionId)
  {
    String cacheKey = epId + "" + questionId;
    List<Pair<String, Integer>> result;
    if (!this.pairListCache.keySet().contains(cacheKey))
    {
      decryptString(-4197, -3083);
      // Parameters are bound in the order given: epId as a string, then questionId as an integer.
      List<Pair<String, Integer>> idToLabel = QueryRunner.queryForList(decryptString(-4111, -12044), conn, 
        decryptString(-4197, -3083), 
        pairFactory, 
        new StringParameter(epId), new IntegerParameter(questionId));
      this.pairListCache.put(epId + "" + questionId, idToLabel);
      result = idToLabel;
    }
    else
    {
      result = this.pairListCache.get(cacheKey);
    }
    return result;
  }
  
  /**
   * Writes one output row per option pair. For a pair whose program lookup exists, it fills
   * columns 15 to 20 and 22 to 24, takes the answer for column 21 from fillAnswerCell and writes
   * the row if a group id is present. Pairs without a lookup produce no row.
   */
  private int fillListRows(ReportContext context, Connection conn, int questionFieldIndex, Locale locale, CellValue[] masterRow, List<Pair<String, Integer>> idToLabel, int questionId, String groupId, Map<Integer, String> optionCache)
  {
    ResourceBundle strings = context.getBundle();
    
    int flag = ReportQueryBase.secondaryFlag();
    if (idToLabel == null) {
      return questionFieldIndex;
    }
    // The group ids of all entities missing from idCache are fetched in one batch before the loop,
    // so getGroupIds can read from the cache.
    loadGroupIds(conn, idToLabel);
    for (Pair<String, Integer> listItem : idToLabel)
    {
      String entityId = (String)listItem.first;
      int optionId = (Integer)listItem.second;
      
      // Each pair restarts at column 15 on its own clone of the question-level row.
      questionFieldIndex = 15;
      CellValue[] row = (CellValue[])masterRow.clone();
      
      ProgramLookup lookup = context.getAccessContext().getProgramLookup(conn, entityId);
      if (lookup != null)
      {
        // Columns 15 to 20 hold the lookup title, the option id as a number, the entity id, the
        // record name and localized status (empty when no record exists), and the escaped
        // description.
        row[(questionFieldIndex++)] = CellFactory.text(lookup.getTitle().getText(locale));
        
        row[(questionFieldIndex++)] = CellFactory.number(optionId);
        
        row[(questionFieldIndex++)] = CellFactory.text(entityId);
        
        ProgramRecord entity = getProgramRecord(conn, entityId);
        
        row[(questionFieldIndex++)] = (entity != null ? CellFactory.text(entity.getName()) : CellFactory.EMPTY);

        row[(questionFieldIndex++)] = (entity != null ? CellFactory.text(entity.getStatus().getLabel(locale)) : CellFactory.EMPTY);

        row[(questionFieldIndex++)] = CellFactory.text(TextEscaper.escape(lookup
          .getDescription().getValue()));
        
        // Column 21 is skipped here; fillAnswerCell fills it before the row is written.
        questionFieldIndex = 22;
        int[] questionGroups = getGroupIds(entityId);
        // getGroupIds always returns 16 slots, so indexes 1 and 2 exist. A slot still at -1 gives
        // an empty cell instead of a name lookup.
        row[(questionFieldIndex++)] = ((questionGroups.length >= 2) & (questionGroups[1] != -1) ? 
          CellFactory.text(QuestionGroupLoader.loadName(conn, questionGroups[1], context.getAccessContext())) : CellFactory.EMPTY);
        
        row[(questionFieldIndex++)] = ((questionGroups.length >= 3) & (questionGroups[2] != -1) ? 
          CellFactory.text(QuestionGroupLoader.loadName(conn, questionGroups[2], context.getAccessContext())) : CellFactory.EMPTY);
        

        // The record date goes in column 24, the last detail column.
        row[(questionFieldIndex++)] = (entity != null ? CellFactory.date(entity.getDate()) : CellFactory.EMPTY);

        // A null or empty group id skips both the answer cell and the write, so that pair gives no
        // output.
        if (!Validate.isNull(groupId))
        {
          fillAnswerCell(conn, entityId, optionId, questionId, groupId, row, lookup, strings, optionCache);
          this.outputFormatter.writeRow(row);
        }
      }
      if (flag != 0) {
        break;
      }
    }
    return questionFieldIndex;
  }
  
  /**
   * Returns the program record for an entity, loading it with ProgramRecordLoader on the first
   * request only. The first result, including null, is cached and returned for later calls with
   * the same id.
   */
  private ProgramRecord getProgramRecord(Connection conn, String entityId)
  {
    ProgramRecord result;
    if (!this.recordCache.keySet().contains(entityId))
    {
      ProgramRecord entity = ProgramRecordLoader.load(conn, entityId);
      this.recordCache.put(entityId, entity);
      result = entity;
    }
    else
    {
      result = this.recordCache.get(entityId);
    }
    return result;
  }
  
  /**
   * Writes the answer text for one question and option into column 21. When keyCache holds no
   * score record for the question and option, the cell is an empty string. Otherwise the lookup
   * type decides how the stored answer is turned into text.
   */
  private int fillAnswerCell(Connection conn, String entityId, int option, int questionId, String groupId, CellValue[] row, ProgramLookup lookup, ResourceBundle strings, Map<Integer, String> optionCache)
  {
    int flag = ReportQueryBase.primaryFlag();
    
    int questionFieldCount = 21;
    String result = "";
    
    // The key must be built the same way as in loadScoreRecords: question id followed directly by
    // option id.
    ScoreRecord key = this.keyCache.get(questionId + "" + option);
    if (key != null) {
      switch (lookup.getType())
      {
      // Type 1 treats the answer as a 1-based step number; "3" selects getSteps().get(2). Zero or
      // a negative number leaves the result empty, and a non-numeric answer makes parseInt throw
      // NumberFormatException.
      case 1: 
        int stepNumber = Integer.parseInt(key.getAnswer());
        if (stepNumber <= 0) {
          break;
        }
        ProgramRecords programRecords = ProgramRecords.load(conn, entityId);
        result = programRecords != null ? ((ProgramStep)programRecords.getSteps().get(stepNumber - 1)).getName() : "";
        if (flag != 0) {
          break;
        }
      // Type 2 maps an empty answer to one bundle string and any other answer to a second bundle
      // string.
      case 2: 
        result = key.getAnswer().equals("") ? strings
          .getString(decryptString(-4170, -6354)) : strings
          .getString(decryptString(-4222, -1454));
        if (flag != 0) {
          break;
        }
      // Type 4 looks up the option's label through getFlagLabel and the per-question map passed
      // in.
      case 4: 
        result = getFlagLabel(conn, option, questionId, groupId, optionCache);
        if (flag != 0) {
          break;
        }
      // Type 5 uses the localized text stored for this group, question and option, or an empty
      // string when there is none.
      case 5: 
        ReportStrings localizedStrings = ReportStrings.find(conn, groupId, questionId, option);
        result = localizedStrings != null ? localizedStrings.getText() : "";
        if (flag != 0) {
          break;
        }
      // Type 6 uses the stored answer text as is.
      case 6: 
        result = key.getAnswer();
        if (flag != 0) {
          break;
        }
      // Type 7 splits the answer on a pool separator and joins the parts with spaces. The list
      // stays empty when no entity record loads or the answer is empty.
      case 7: 
        String researchOptionIds = key.getAnswer();
        Entity study = Entity.load(conn, entityId);
        
        List<String> optionIdsList = new ArrayList<>();
        if ((study != null) && (!researchOptionIds.equals(""))) {
          optionIdsList = Arrays.asList(researchOptionIds.split(decryptString(-4138, -25059)));
        }
        result = Utility.join(optionIdsList, " ", "");
        if (flag != 0) {
          break;
        }
      // Types not listed above get a fixed bundle string.
      default: 
        result = strings.getString(decryptString(-4136, -26685));
      }
    }
    // Column 21 is always written, even with an empty result, so the cell is never left as the
    // EMPTY value set in writeRows.
    row[(questionFieldCount++)] = CellFactory.text(result);
    

    return questionFieldCount;
  }
  
  /**
   * Gathers the entity ids of the given pairs that are not yet in idCache and merges the result of
   * one QuestionLoader.findGroupIds call for them into idCache.
   */
  private void loadGroupIds(Connection conn, List<Pair<String, Integer>> idToLabel)
  {
    int flag = ReportQueryBase.primaryFlag();
    
    List<String> entityIds = new ArrayList<>();
    for (Pair<String, Integer> listItem : idToLabel)
    {
      // Ids already cached are left out, so an entity seen in an earlier pair or row is not
      // fetched again.
      if (!this.idCache.containsKey(listItem.first)) {
        entityIds.add((String)listItem.first);
      }
      if (flag == 0) {
        break;
      }
    }
    this.idCache.putAll(QuestionLoader.findGroupIds(conn, entityIds));
  }
  
  /**
   * Turns an entity's cached group ids into a 16-slot array. Every slot starts at -1, and the ids
   * are copied from slot 1 onward, so slot 0 always stays -1. For example, if ids 7 and 9 are both
   * copied, the array holds -1, 7, 9, then -1 to the end, and fillListRows names groups 7 and 9 in
   * columns 22 and 23.
   */
  private int[] getGroupIds(String entityId)
  {
    int flag = ReportQueryBase.primaryFlag();
    
    Collection<Integer> tempIds = this.idCache.get(entityId);
    
    int[] questionGroupIds = new int[16];
    Arrays.fill(questionGroupIds, -1);
    
    int i = 1;
    for (Integer tempId : tempIds)
    {
      questionGroupIds[(i++)] = tempId.intValue();
      if (flag == 0) {
        break;
      }
    }
    return questionGroupIds;
  }
  
  /**
   * Returns the label of one option of a flag question, using the per-question map from
   * fillSubRow. On a miss, it loads the options of the group and question from ConfigFlags into
   * the map, then looks the option up. A null option list or an option that is still unknown gives
   * an empty string.
   */
  private String getFlagLabel(Connection conn, int option, int questionId, String groupId, Map<Integer, String> optionCache)
  {
    int flag = ReportQueryBase.primaryFlag();
    String result;
    // The map lives for one question only, so the options are loaded at most once per question
    // whenever a lookup misses.
    if (!optionCache.containsKey(Integer.valueOf(option)))
    {
      List<Pair<Integer, String>> flags = ConfigFlags.findOptions(conn, groupId, questionId);
      if (flags == null) {
        return "";
      }
      for (Pair<Integer, String> f : flags)
      {
        optionCache.put(f.second, f.first);
        if (flag == 0) {
          break;
        }
      }
    }
    result = optionCache.get(Integer.valueOf(option));
    return result == null ? "" : result;
  }
  
  /**
   * Loads the drop-down values of the four attributes into the option maps. It uses
   * translatedLabel, so writeReport must resolve that label before calling this method, as it
   * does.
   */
  @Override
  protected void loadOptions(Connection conn)
    throws SQLException
  {
	  this.firstOptionValues= loadOptionValues(this.translatedLabel, AttributeType.DROP_DOWN, conn);
	  this.secondOptionValues = loadOptionValues(secondaryAttribute, AttributeType.DROP_DOWN, conn);
	  this.thirdOptionValues = loadOptionValues(primaryAttribute,AttributeType.DROP_DOWN,conn); 

	  this.fourthOptionValues = loadOptionValues(tertiaryAttribute, AttributeType.DROP_DOWN, conn);
  }
  
  /**
   * Decodes pool entry number (id XOR 0xffffefd2, low 16 bits) with the given key and caches the
   * result in stringCache. The first call for a slot does the work, and later calls return the
   * cached string whatever key they pass. For example, id -4106 is 0xffffeff6, and XOR with
   * 0xffffefd2 gives slot 36.
   */
  private static String decryptString(int id, int key)
  {
    int index = (id ^ 0xffffefd2) & 0xffff;
    if (stringCache[index] == null)
    {
      char[] chars = stringPool[index].toCharArray();
      int tableKey;
      // The first encoded character selects one value from a fixed 256-entry table, and that value
      // is subtracted from both key bytes below.
      switch (chars[0] & 0xff)
      {
      case 0: tableKey = 162; break;
      case 1: tableKey = 55; break;
      case 2: tableKey = 135; break;
      case 3: tableKey = 225; break;
      case 4: tableKey = 199; break;
      case 5: tableKey = 252; break;
      case 6: tableKey = 119; break;
      case 7: tableKey = 78; break;
      case 8: tableKey = 13; break;
      case 9: tableKey = 146; break;
      case 10: tableKey = 224; break;
      case 11: tableKey = 106; break;
      case 12: tableKey = 101; break;
      case 13: tableKey = 206; break;
      case 14: tableKey = 92; break;
      case 15: tableKey = 251; break;
      case 16: tableKey = 226; break;
      case 17: tableKey = 19; break;
      case 18: tableKey = 203; break;
      case 19: tableKey = 102; break;
      case 20: tableKey = 138; break;
      case 21: tableKey = 21; break;
      case 22: tableKey = 95; break;
      case 23: tableKey = 184; break;
      case 24: tableKey = 129; break;
      case 25: tableKey = 242; break;
      case 26: tableKey = 124; break;
      case 27: tableKey = 5; break;
      case 28: tableKey = 219; break;
      case 29: tableKey = 136; break;
      case 30: tableKey = 181; break;
      case 31: tableKey = 52; break;
      case 32: tableKey = 160; break;
      case 33: tableKey = 175; break;
      case 34: tableKey = 46; break;
      case 35: tableKey = 195; break;
      case 36: tableKey = 116; break;
      case 37: tableKey = 241; break;
      case 38: tableKey = 185; break;
      case 39: tableKey = 75; break;
      case 40: tableKey = 82; break;
      case 41: tableKey = 93; break;
      case 42: tableKey = 148; break;
      case 43: tableKey = 172; break;
      case 44: tableKey = 131; break;
      case 45: tableKey = 77; break;
      case 46: tableKey = 188; break;
      case 47: tableKey = 54; break;
      case 48: tableKey = 176; break;
      case 49: tableKey = 74; break;
      case 50: tableKey = 66; break;
      case 51: tableKey = 145; break;
      case 52: tableKey = 218; break;
      case 53: tableKey = 238; break;
      case 54: tableKey = 42; break;
      case 55: tableKey = 201; break;
      case 56: tableKey = 30; break;
      case 57: tableKey = 187; break;
      case 58: tableKey = 151; break;
      case 59: tableKey = 228; break;
      case 60: tableKey = 178; break;
      case 61: tableKey = 86; break;
      case 62: tableKey = 157; break;
      case 63: tableKey = 192; break;
      case 64: tableKey = 11; break;
      case 65: tableKey = 196; break;
      case 66: tableKey = 111; break;
      case 67: tableKey = 217; break;
      case 68: tableKey = 170; break;
      case 69: tableKey = 61; break;
      case 70: tableKey = 50; break;
      case 71: tableKey = 128; break;
      case 72: tableKey = 57; break;
      case 73: tableKey = 97; break;
      case 74: tableKey = 125; break;
      case 75: tableKey = 168; break;
      case 76: tableKey = 236; break;
      case 77: tableKey = 63; break;
      case 78: tableKey = 250; break;
      case 79: tableKey = 214; break;
      case 80: tableKey = 45; break;
      case 81: tableKey = 255; break;
      case 82: tableKey = 183; break;
      case 83: tableKey = 179; break;
      case 84: tableKey = 159; break;
      case 85: tableKey = 16; break;
      case 86: tableKey = 227; break;
      case 87: tableKey = 25; break;
      case 88: tableKey = 197; break;
      case 89: tableKey = 130; break;
      case 90: tableKey = 9; break;
      case 91: tableKey = 205; break;
      case 92: tableKey = 191; break;
      case 93: tableKey = 18; break;
      case 94: tableKey = 29; break;
      case 95: tableKey = 83; break;
      case 96: tableKey = 239; break;
      case 97: tableKey = 155; break;
      case 98: tableKey = 164; break;
      case 99: tableKey = 60; break;
      case 100: tableKey = 117; break;
      case 101: tableKey = 190; break;
      case 102: tableKey = 89; break;
      case 103: tableKey = 88; break;
      case 104: tableKey = 53; break;
      case 105: tableKey = 254; break;
      case 106: tableKey = 208; break;
      case 107: tableKey = 14; break;
      case 108: tableKey = 71; break;
      case 109: tableKey = 122; break;
      case 110: tableKey = 143; break;
      case 111: tableKey = 7; break;
      case 112: tableKey = 43; break;
      case 113: tableKey = 212; break;
      case 114: tableKey = 110; break;
      case 115: tableKey = 123; break;
      case 116: tableKey = 62; break;
      case 117: tableKey = 103; break;
      case 118: tableKey = 150; break;
      case 119: tableKey = 223; break;
      case 120: tableKey = 98; break;
      case 121: tableKey = 142; break;
      case 122: tableKey = 20; break;
      case 123: tableKey = 249; break;
      case 124: tableKey = 22; break;
      case 125: tableKey = 100; break;
      case 126: tableKey = 68; break;
      case 127: tableKey = 96; break;
      case 128: tableKey = 37; break;
      case 129: tableKey = 194; break;
      case 130: tableKey = 87; break;
      case 131: tableKey = 80; break;
      case 132: tableKey = 94; break;
      case 133: tableKey = 70; break;
      case 134: tableKey = 81; break;
      case 135: tableKey = 56; break;
      case 136: tableKey = 23; break;
      case 137: tableKey = 230; break;
      case 138: tableKey = 253; break;
      case 139: tableKey = 10; break;
      case 140: tableKey = 233; break;
      case 141: tableKey = 171; break;
      case 142: tableKey = 104; break;
      case 143: tableKey = 8; break;
      case 144: tableKey = 234; break;
      case 145: tableKey = 34; break;
      case 146: tableKey = 40; break;
      case 147: tableKey = 58; break;
      case 148: tableKey = 112; break;
      case 149: tableKey = 165; break;
      case 150: tableKey = 107; break;
      case 151: tableKey = 169; break;
      case 152: tableKey = 207; break;
      case 153: tableKey = 105; break;
      case 154: tableKey = 91; break;
      case 155: tableKey = 147; break;
      case 156: tableKey = 213; break;
      case 157: tableKey = 144; break;
      case 158: tableKey = 193; break;
      case 159: tableKey = 182; break;
      case 160: tableKey = 133; break;
      case 161: tableKey = 211; break;
      case 162: tableKey = 137; break;
      case 163: tableKey = 0; break;
      case 164: tableKey = 154; break;
      case 165: tableKey = 90; break;
      case 166: tableKey = 186; break;
      case 167: tableKey = 177; break;
      case 168: tableKey = 132; break;
      case 169: tableKey = 244; break;
      case 170: tableKey = 167; break;
      case 171: tableKey = 141; break;
      case 172: tableKey = 115; break;
      case 173: tableKey = 163; break;
      case 174: tableKey = 248; break;
      case 175: tableKey = 118; break;
      case 176: tableKey = 120; break;
      case 177: tableKey = 243; break;
      case 178: tableKey = 33; break;
      case 179: tableKey = 189; break;
      case 180: tableKey = 64; break;
      case 181: tableKey = 180; break;
      case 182: tableKey = 24; break;
      case 183: tableKey = 15; break;
      case 184: tableKey = 121; break;
      case 185: tableKey = 174; break;
      case 186: tableKey = 39; break;
      case 187: tableKey = 166; break;
      case 188: tableKey = 126; break;
      case 189: tableKey = 113; break;
      case 190: tableKey = 73; break;
      case 191: tableKey = 17; break;
      case 192: tableKey = 210; break;
      case 193: tableKey = 67; break;
      case 194: tableKey = 139; break;
      case 195: tableKey = 49; break;
      case 196: tableKey = 27; break;
      case 197: tableKey = 127; break;
      case 198: tableKey = 4; break;
      case 199: tableKey = 72; break;
      case 200: tableKey = 79; break;
      case 201: tableKey = 134; break;
      case 202: tableKey = 69; break;
      case 203: tableKey = 51; break;
      case 204: tableKey = 231; break;
      case 205: tableKey = 220; break;
      case 206: tableKey = 216; break;
      case 207: tableKey = 76; break;
      case 208: tableKey = 109; break;
      case 209: tableKey = 245; break;
      case 210: tableKey = 59; break;
      case 211: tableKey = 6; break;
      case 212: tableKey = 222; break;
      case 213: tableKey = 85; break;
      case 214: tableKey = 204; break;
      case 215: tableKey = 198; break;
      case 216: tableKey = 232; break;
      case 217: tableKey = 48; break;
      case 218: tableKey = 237; break;
      case 219: tableKey = 26; break;
      case 220: tableKey = 28; break;
      case 221: tableKey = 44; break;
      case 222: tableKey = 3; break;
      case 223: tableKey = 41; break;
      case 224: tableKey = 200; break;
      case 225: tableKey = 152; break;
      case 226: tableKey = 35; break;
      case 227: tableKey = 173; break;
      case 228: tableKey = 221; break;
      case 229: tableKey = 240; break;
      case 230: tableKey = 247; break;
      case 231: tableKey = 235; break;
      case 232: tableKey = 156; break;
      case 233: tableKey = 47; break;
      case 234: tableKey = 161; break;
      case 235: tableKey = 209; break;
      case 236: tableKey = 12; break;
      case 237: tableKey = 31; break;
      case 238: tableKey = 246; break;
      case 239: tableKey = 215; break;
      case 240: tableKey = 2; break;
      case 241: tableKey = 84; break;
      case 242: tableKey = 202; break;
      case 243: tableKey = 153; break;
      case 244: tableKey = 108; break;
      case 245: tableKey = 38; break;
      case 246: tableKey = 140; break;
      case 247: tableKey = 36; break;
      case 248: tableKey = 229; break;
      case 249: tableKey = 65; break;
      case 250: tableKey = 99; break;
      case 251: tableKey = 32; break;
      case 252: tableKey = 114; break;
      case 253: tableKey = 1; break;
      case 254: tableKey = 158; break;
      default: tableKey = 149; break;
      }
      // The low and high bytes of the key give two starting values, each taken modulo 256. For key
      // 25867 (0x650b) and table value 20, low is 11 - 20 = -9, which becomes 247, and high is 101
      // - 20 = 81.
      int lowKey = (key & 0xff) - tableKey;
      if (lowKey < 0) {
        lowKey += 256;
      }
      int highKey = ((key & 0xffff) >>> 8) - tableKey;
      if (highKey < 0) {
        highKey += 256;
      }
      // Characters at even positions use the low running key and those at odd positions the high
      // one, so the two halves of the string are decoded by independent chains.
      for (int i = 0; i < chars.length; i++)
      {
        if (i % 2 == 0)
        {
          chars[i] = (char) (chars[i] ^ lowKey);
          // The running key is rotated right by 3 within 8 bits and XORed with the character just
          // decoded, so every character's mask depends on all earlier characters in the same half.
          lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[i]) & 0xff;
        }
        else
        {
          chars[i] = (char) (chars[i] ^ highKey);
          highKey = ((highKey >>> 3 | highKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Interned and stored in the slot, so later calls for this entry skip decoding and return
      // the same instance.
      stringCache[index] = new String(chars).intern();
    }
    return stringCache[index];
  }
}
