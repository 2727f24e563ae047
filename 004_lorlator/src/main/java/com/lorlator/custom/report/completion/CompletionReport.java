/*
 * Produces a 24-column learning-completion report. generate reads the selected keys and two filter
 * sets, writes headers and criteria through the OutputFormatter, builds and binds a prepared
 * query, and writes one formatted row per result. writeRows adds to each result row two lookup
 * maps loaded up front, a per-row timestamp query, and a completion percentage worked out from the
 * row's job profile and its learnings. A static singlePassMode flag, set true when the class
 * loads, decides whether loops run over every element or stop after the first. generate,
 * buildQuery, loadRowMap and writeRows read the flag, and loadLabelMap reads it negated; generate
 * flips it after a run when no ViewContext is current. SQL fragments, bundle keys and
 * ALL_SELECTION come from decodeString, which decodes a static string table filled by the static
 * initializer.
 */
package com.lorlator.custom.report.completion;

import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.dao.competency.Learning;
import com.lorlator.dao.competency.SettingsQueries;
import com.lorlator.graph.ParamType;
import com.lorlator.db.RowMapper;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.Utility.ExtendedParams;
import com.lorlator.selection.LearningPlanData;
import com.lorlator.custom.progress.CodeEntry;
import com.lorlator.custom.progress.CodeRowMapper;
import com.lorlator.custom.progress.EntityEntry;
import com.lorlator.custom.progress.EntityRowMapper;
import com.lorlator.model.profile.JobProfile;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Per-run filter sets live in instance fields, so one instance must not run two generate calls at
 * once. The pass-mode flag is static and is shared by every instance.
 */
public final class CompletionReport implements ReportGenerator
{

   /**
    * Must equal both the number of headers built in buildHeaders and the number of cells filled
    * per row in writeRows (5 + 3 + 10 + 2 + 4 = 24). A mismatch leaves null slots or throws
    * ArrayIndexOutOfBoundsException.
    */
   private static final int COLUMN_COUNT = 24;
   /**
    * When selectedKeys contains this value, no key clause is added to the query and no key
    * parameters are bound. It is assigned at the end of the static initializer, once the string
    * table exists.
    */
   public static final String ALL_SELECTION;

   /**
    * Receives calls in the order start, optional writeCriteria, startRows, writeRow per result,
    * then end.
    */
   private final OutputFormatter formatter;

   /**
    * Set at the start of generate and read again by buildQuery and the binding code, so buildQuery
    * depends on generate having set them first.
    */
   private Set<String> selectedKeys;
   private Set<String> firstFilterValues;
   private Set<String> secondFilterValues;

   public CompletionReport(OutputFormatter formatter)
   {
      this.formatter = formatter;
   }

   @Override
   public final void generate(ReportContext context) throws SQLException, ReportWizardException
   {
      // Read once, so the binding loops below use the same mode that buildQuery reads a few lines
      // later; the value also decides the flip at the end.
      boolean singlePass = isSinglePass();
      Connection connection = context.getConnection();
      HttpServletRequest request = context.getRequest();
      ContextManager contextManager = context.getContextManager();
      ResourceBundle bundle = context.getBundle();

      // The first two sets come from stored report options and the second filter from raw request
      // values. An empty or null filter set counts as zero through sizeOf.
      this.selectedKeys = ReportOptionsKey.SELECTED_KEYS.getValues(context);
      this.firstFilterValues = ReportOptionsKey.FIRST_FILTER.getValues(context);
      this.secondFilterValues = Utility.getRequestValues(ReportOptionsKey.SECOND_FILTER.toString(), request);

      // start receives three bundle strings and all 24 headers before any row is written.
      this.formatter.start(bundle.getString(decodeString(-7623, -21994)), bundle.getString(decodeString(-7622, 12775)), bundle.getString(decodeString(-7654, -14019)), this.buildHeaders(connection, bundle));
      if(contextManager != null)
      {
         // Criteria are written only when a ContextManager is present.
         this.formatter.writeCriteria(context.getParameterSummary(decodeString(-7673, 26413)));
      }

      this.formatter.startRows();

      // The query text depends on the filter fields set just above and on the static pass flag.
      PreparedStatement statement = connection.prepareStatement(this.buildQuery(Utility.buildExtendedParams(context)));

      try
      {
         // Parameters go in this order: selected keys, then first-filter values, then
         // second-filter values. paramIndex is the number of key slots, or zero when ALL_SELECTION
         // is chosen. selectedKeys must be non-null, because contains is called on it directly.
         // Example: keys {a,b}, first filter {x,y,z} and second filter {s} bind to positions 1-2,
         // 3-5 and 6.
         int paramIndex = this.selectedKeys.contains(ALL_SELECTION) ? 0 : sizeOf(selectedKeys);
         int j;
         if(paramIndex > 0 && !selectedKeys.contains(ALL_SELECTION))
         {
            j = 1;
            Iterator iter = selectedKeys.iterator();
            while(j <= selectedKeys.size())
            {
               if(!iter.hasNext())
               {
                  break;
               }
               // Binds in set iteration order; in multi-pass mode (singlePass false) only position
               // 1 is bound before the loop stops.
               statement.setString(j, (String)iter.next());
               j++;
               if(!singlePass)
               {
                  break;
               }
            }
         }

         // j now holds the first filter's size. Offsets use full set sizes even when the loops
         // stop early, so later groups keep their positions.
         j = this.sizeOf(firstFilterValues);
         int k;
         Iterator iterator;
         if(j > 0)
         {
            k = paramIndex + 1;
            iterator = firstFilterValues.iterator();

            // Stops at the set size or when the iterator runs out, whichever comes first.
            for(int index = k; index < k + j && iterator.hasNext(); ++index)
            {
               statement.setString(index, (String)iterator.next());
               if(!singlePass)
               {
                  break;
               }
            }
         }

         k = sizeOf(secondFilterValues);
         if(k > 0)
         {
            // Starts after all key and first-filter slots; in the example above that is 2 + 3 + 1
            // = 6.
            int statusParamIndex = paramIndex + j + 1;
            iterator = secondFilterValues.iterator();

            for(int index = statusParamIndex; index < statusParamIndex + k && iterator.hasNext(); ++index)
            {
               statement.setString(index, (String)iterator.next());
               if(!singlePass)
               {
                  break;
               }
            }
         }

         // Rows are written between startRows and the end call in the finally block.
         this.writeRows(connection, statement, context.getBundle());
      }
      finally
      {
         // Runs even when binding or row writing throws, so the statement is closed and the
         // formatter ended in every case.
         JdbcUtils.close(statement);
         this.formatter.end();
      }

      // Without a current page context the shared loop flag is toggled
      if(ViewContext.getCurrent() != null)
      {
         return;
      }
      // The flip is relative to the value read on entry. Because the flag is static, the next call
      // to any method here, on any instance, sees the new mode.
      setSinglePass(!singlePass);
   }

   /**
    * Null and empty sets both count as 0, so callers can skip a clause without a separate null
    * check.
    */
   private <T> int sizeOf(Set<T> c)
   {
      return c != null && !c.isEmpty()?c.size():0;
   }

   /**
    * Builds the 24 header labels from bundle keys, in the same order as the cells in writeRows.
    * The index starts at -1 because each assignment pre-increments it, filling slots 0 to 23.
    */
   private String[] buildHeaders(Connection connection, ResourceBundle bundle)
   {
      int i = -1;
      String[] headers = new String[COLUMN_COUNT];
      headers[++i] = bundle.getString(decodeString(-7665, -31006));
      headers[++i] = bundle.getString(decodeString(-7676, 23992));
      headers[++i] = bundle.getString(decodeString(-7636, 18169));
      headers[++i] = bundle.getString(decodeString(-7675, 15238));
      headers[++i] = bundle.getString(decodeString(-7647, -15160));
      headers[++i] = bundle.getString(decodeString(-7656, -15380));
      headers[++i] = bundle.getString(decodeString(-7621, -24177));
      headers[++i] = bundle.getString(decodeString(-7678, 12529));
      headers[++i] = bundle.getString(decodeString(-7627, 18437));
      headers[++i] = bundle.getString(decodeString(-7668, 31842));
      headers[++i] = bundle.getString(decodeString(-7633, 27853));
      headers[++i] = bundle.getString(decodeString(-7645, 21956));
      headers[++i] = bundle.getString(decodeString(-7631, 19940));
      headers[++i] = bundle.getString(decodeString(-7669, -16834));
      headers[++i] = bundle.getString(decodeString(-7628, 9316));
      headers[++i] = bundle.getString(decodeString(-7677, 6146));
      headers[++i] = bundle.getString(decodeString(-7664, -10291));
      headers[++i] = bundle.getString(decodeString(-7666, -7450));
      headers[++i] = bundle.getString(decodeString(-7667, 11149));
      headers[++i] = bundle.getString(decodeString(-7620, -18474));
      headers[++i] = bundle.getString(decodeString(-7630, 11113));
      headers[++i] = bundle.getString(decodeString(-7648, 7358));
      headers[++i] = bundle.getString(decodeString(-7652, -28582));
      headers[++i] = bundle.getString(decodeString(-7642, 17041));
      return headers;
   }

   /**
    * Builds the SQL in this order: a fixed prefix, an optional key clause, optional first- and
    * second-filter clauses, the extended parameters and a closing fragment. Clause order matches
    * the positional bind order in generate, so changing one requires changing the other.
    */
   private String buildQuery(ExtendedParams params)
   {
      StringBuilder sql = new StringBuilder();
      // Read separately from generate; both read the same static flag within one call, so they
      // agree unless something changes it in between.
      boolean singlePass = isSinglePass();
      sql.append(decodeString(-7624, 7440));
      sql.append(decodeString(-7679, -29512));
      sql.append(decodeString(-7663, -10557));
      sql.append(decodeString(-7637, 18846));
      sql.append(decodeString(-7634, 10214));
      sql.append(decodeString(-7618, 4014));
      sql.append(decodeString(-7639, 15552));
      sql.append(decodeString(-7672, -17664));
      sql.append(decodeString(-7643, -4402));
      sql.append(decodeString(-7651, 2062));
      sql.append(decodeString(-7670, 1645));

      int size;
      // Same condition as the key binding in generate: no clause when the set is null or empty or
      // holds ALL_SELECTION.
      if(this.sizeOf(this.selectedKeys) > 0 && !this.selectedKeys.contains(ALL_SELECTION))
      {
         Utility.appendInClause(sql, decodeString(-7632, -20851), selectedKeys);
         // The same closing fragment follows each optional clause.
         sql.append(decodeString(-7625, -1792));
      }

      if((size = this.sizeOf(this.firstFilterValues)) > 0)
      {
         // Both filter clauses open with the same fragment.
         sql.append(decodeString(-7655, 12164));

         for(int i = 0; i < size; ++i)
         {
            // The first value gets a different fragment from the rest. In multi-pass mode only the
            // first is appended, matching the single bind for this group in generate.
            sql.append(i == 0?decodeString(-7619, 13415):decodeString(-7641, 16509));
            if(!singlePass)
            {
               break;
            }
         }
         sql.append(decodeString(-7625, -1792));
      }

      if((size = this.sizeOf(this.secondFilterValues)) > 0)
      {
         sql.append(decodeString(-7655, 12164));
         for(int i = 0; i < size; ++i)
         {
            sql.append(i == 0?decodeString(-7646, 28297):decodeString(-7653, -28634));
            if(!singlePass)
            {
               break;
            }
         }
         sql.append(decodeString(-7625, -1792));
      }
      // Extended parameters from the report context come last, after every clause whose values are
      // bound by position.
      Utility.appendExtendedParams(sql, decodeString(-7649, 27456), params);
      sql.append(decodeString(-7644, -855));
      return sql.toString();
   }

   /**
    * Runs a single-value query with two string parameters and reads the result as a timestamp;
    * writeRows passes result column 16 first and column 15 second.
    */
   private Timestamp lookupTimestamp(Connection conn, String countryCode, String languageId)
   {
      // The result is discarded; this call only fills the decode cache before the same value is
      // decoded again below.
      decodeString(-7617, 29989);
      return QueryRunner.querySingleValue(decodeString(-7629, 27677), conn, decodeString(-7617, 29989), ParamType.TIMESTAMP, new StringParameter(countryCode), new StringParameter(languageId));

   }

   /**
    * Maps each entry's code to its label; an entry with a repeated code replaces the earlier one.
    * When isMultiPass is true (the static flag is false) only the first entry is stored. An empty
    * list gives an empty map.
    */
   public static final Map<String, String> loadLabelMap(Connection conn)
   {
      Map<String, String> labels = new HashMap();
      boolean multiPass = isMultiPass();
      decodeString(-7674, -19099);
      List<CodeEntry> items = QueryRunner.queryList(decodeString(-7650, -5537), conn, decodeString(-7674, -19099), createLabelMapper());
      Iterator iterator = items.iterator();

      while(iterator.hasNext())
      {
         CodeEntry item = (CodeEntry)iterator.next();
         labels.put(item.code, item.label);
         if(multiPass)
         {
            break;
         }
      }

      return labels;
   }

   /**
    * Each call returns a new CodeRowMapper.
    */
   private static final RowMapper<CodeEntry> createLabelMapper()
   {
      return new CodeRowMapper();
   }

   /**
    * Maps each entry's id to the entry itself; repeated ids keep the last entry. Here the loop
    * stops after the first entry when singlePass is false, which is the same condition as
    * isMultiPass in loadLabelMap.
    */
   public static final Map<String, EntityEntry> loadRowMap(Connection conn)
   {
      boolean singlePass = isSinglePass();
      Map<String, EntityEntry> rowMap = new HashMap();
      decodeString(-7626, -22338);
      List<EntityEntry> rows = QueryRunner.queryList(decodeString(-7671, -22126), conn, decodeString(-7626, -22338), createStatusMapper());
      Iterator iterator = rows.iterator();

      while(iterator.hasNext())
      {
         EntityEntry row = (EntityEntry)iterator.next();
         rowMap.put(row.id, row);
         if(!singlePass)
         {
            break;
         }
      }

      return rowMap;
   }

   private static final RowMapper<EntityEntry> createStatusMapper()
   {
      return new EntityRowMapper();
   }

   /**
    * Loads both lookup maps once. Then, for each result row, it runs a timestamp query, a profile
    * lookup and one set of settings queries per learning, so database work grows with rows times
    * learnings. It reads the pass flag again rather than using the copy in generate.
    */
   private final void writeRows(Connection conn, PreparedStatement pst, ResourceBundle bundle) throws SQLException
   {
      // labelMap resolves the codes in columns 7 to 11, and statusMap turns the id in column 6
      // into three cells.
      Map labelMap = loadLabelMap(conn);
      Map statusMap = loadRowMap(conn);
      Locale locale = bundle.getLocale();
      String completedStr = bundle.getString(decodeString(-7638, -23801));
      boolean singlePass = isSinglePass();
      String incompleteStr = bundle.getString(decodeString(-7635, -19103));

      try(ResultSet rs = pst.executeQuery())
      {
         while(rs.next())
         {
            String col1 = rs.getString(1);
            String col2 = rs.getString(2);
            String col3 = rs.getString(3);
            String col4 = rs.getString(4);
            String col5 = rs.getString(5);
            // A missing or unknown id leaves statusRow null, which later gives three empty cells.
            EntityEntry statusRow = (EntityEntry)statusMap.get(rs.getString(6));
            String col7 = rs.getString(7);
            String col8 = rs.getString(8);
            String col9 = rs.getString(9);
            String col10 = rs.getString(10);
            String col11 = rs.getString(11);
            String col12 = rs.getString(12);
            String col13 = rs.getString(13);
            String col14 = rs.getString(14);
            String col15 = rs.getString(15);
            String col16 = rs.getString(16);


            Timestamp ts = this.lookupTimestamp(conn, col16, col15);

            // The profile is found from column 13. The column 16 value is the first argument to
            // the completion queries below.
            JobProfile plan = JobProfileDao.getProfile(conn, JobProfileDao.findProfileId(conn, col13));
            List<Learning> courses = JobProfileDao.findLearnings(conn, plan.getId());
            // A float, so the all-required ratio below divides without integer truncation.
            float numCourses = courses.size();
            // requiredCount is the divisor when the profile does not require all its learnings.
            int numReqCourses = plan.requiredCount;
            // Set when any required learning scores below 1; it makes the percentage cell carry
            // the extra suffix.
            boolean hasAssignedHistory = false;
            // Counts the required learnings seen, completed or not; it is used only to cap the
            // elective total.
            int numReqDone = 0;
            float reqWeighted = 0;
            float electWeighted = 0;
            float completeScore = 0;

            // With no learnings completeScore stays 0, so the row shows 0 percent and the
            // incomplete text.
            if(numCourses != 0)
            {
               for(Learning learning : courses)
               {
                  if(learning.required)
                     ++numReqDone;

                  float score = 0;
                  int totalMate = 0;
                  String courseNum = learning.courseNumber;
                  LearningPlanData settings = SettingsQueries.loadCompetencyData(conn, courseNum);

                  //Check if completed
                  boolean completed = SettingsQueries.hasRows(conn, col16, courseNum);
                  // A completed learning scores exactly 1.0.
                  if(completed)
                  {
                     score = 1.0f;
                  }
                  // Otherwise the learning gets partial credit: completed items divided by total
                  // items, capped at 1, and 0 when the total is 0. The total comes from
                  // countByCode for dynamic settings and from getItemCount otherwise. In
                  // multi-pass mode this also runs for completed learnings, and a dynamic total
                  // adds both counts.
                  if(!completed || !singlePass)
                  {
                     if(settings.hasDynamicItems())
                     {
                        totalMate += SettingsQueries.countByCode(conn, courseNum);
                        if(!singlePass)
                        {
                           totalMate += settings.getItemCount();
                        }
                     }
                     else
                     {
                        totalMate += settings.getItemCount();
                     }
                     if(totalMate > 0)
                     {
                        int mateSat = SettingsQueries.countCompleted(conn, col16, courseNum);
                        // Example: 3 completed of 4 items gives 0.75; 5 of 4 is capped to 1.0.
                        score = Math.min(((float)mateSat) / totalMate, 1f);

                     }
                  }

                  if(learning.required && score != 1.0f) hasAssignedHistory = true;

                  // In single-pass mode a partial score counts only when the profile requires all
                  // learnings; otherwise only fully completed learnings add to the totals.
                  if(plan.allRequired || score == 1.0f || !singlePass)
                  {
                     if(learning.required)
                     {
                        reqWeighted += score;
                        if(!singlePass) electWeighted += score;
                     }
                     else
                     {
                        electWeighted += score;
                     }
                  }
                  if(!singlePass)
                  {
                     break;
                  }
               }

               // Caps elective credit at the requirements left after required learnings;
               // requiredCount 3 with 2 required learnings allows at most 1.
               if(!plan.allRequired)
               {
                  electWeighted = Math.min(electWeighted, numReqCourses - numReqDone);
               }

               // Example, profile not all-required with requiredCount 3: required scores are 1.0
               // and 0.5, elective scores 1.0, 1.0 and 0.4. reqWeighted is 1.0 (0.5 is skipped),
               // and electWeighted is 2.0 capped to 1.0, so (1.0 + 1.0) / 3 is about 0.667. For
               // all-required profiles the divisor is the number of learnings. Float division by
               // zero gives Infinity or NaN instead of throwing; Math.min turns Infinity into 1
               // but keeps NaN.
               completeScore = Math.min(1.0f,
                     (reqWeighted + electWeighted) /
                           (plan.allRequired ? numCourses : numReqCourses));

            }

            /* Set up our cells */
            CellValue[] cells = new CellValue[COLUMN_COUNT];
            // Cells follow the header order: five text columns, three status fields, five
            // code-and-label pairs from columns 7 to 11, columns 12 and 13, then percentage,
            // status text, column 14 and date.
            int i = -1;
            cells[++i] = CellFactory.text(col1);
            cells[++i] = CellFactory.text(col2);
            cells[++i] = CellFactory.text(col3);
            cells[++i] = CellFactory.text(col4);
            cells[++i] = CellFactory.text(col5);
            cells[++i] = statusRow != null ? CellFactory.text(statusRow.name) : CellFactory.EMPTY;
            cells[++i] = statusRow != null ? CellFactory.text(statusRow.description) : CellFactory.EMPTY;
            cells[++i] = statusRow != null ? CellFactory.text(statusRow.code) : CellFactory.EMPTY;
            cells[++i] = CellFactory.text(col7);
            cells[++i] = CellFactory.text((String)labelMap.get(col7));
            cells[++i] = CellFactory.text(col8);
            cells[++i] = CellFactory.text((String)labelMap.get(col8));
            cells[++i] = CellFactory.text(col9);
            cells[++i] = CellFactory.text((String)labelMap.get(col9));
            cells[++i] = CellFactory.text(col10);
            cells[++i] = CellFactory.text((String)labelMap.get(col10));
            cells[++i] = CellFactory.text(col11);
            cells[++i] = CellFactory.text((String)labelMap.get(col11));
            cells[++i] = CellFactory.text(col12);
            cells[++i] = CellFactory.text(col13);

            StringBuilder sbPct = new StringBuilder();

            // Formats with the percent format for the bundle's locale; 0.667 becomes 67% under the
            // default rounding.
            sbPct.append(NumberFormat.getPercentInstance(locale).format(completeScore));
            // The suffix is added only when some required learning is incomplete and the profile
            // is not all-required.
            if (hasAssignedHistory && !plan.allRequired)
            {
               sbPct.append(decodeString(-7680, -11011));
            }


            cells[++i] = CellFactory.text(sbPct.toString());
            // Exact comparison works because Math.min returns 1.0f itself whenever the ratio
            // reaches or exceeds 1.
            cells[++i] = CellFactory.text((completeScore == 1.0f) ? completedStr : incompleteStr);
            cells[++i] = CellFactory.text(col14);
            // The date appears only for fully complete rows whose timestamp lookup returned a
            // value.
            cells[++i] = (completeScore == 1.0f && ts != null) ? CellFactory.date(new Date(ts.getTime())) : CellFactory.EMPTY;
            this.formatter.writeRow(cells);
            // In multi-pass mode the loop stops after writing the first row.
            if(!singlePass)
            {
               break;
            }
         }
      }

   }

   /**
    * Static, so every instance shares it; the static initializer sets it true and generate flips
    * it.
    */
   private static boolean singlePassMode;


   /**
    * Public, so outside callers can change the mode seen by every later report run.
    */
   public static void setSinglePass(boolean enabled){
      singlePassMode = enabled;
   }

   public static boolean isSinglePass(){
      return singlePassMode;
   }

   /**
    * Plain negation of isSinglePass, used by loadLabelMap.
    */
   public static boolean isMultiPass(){
      return !isSinglePass();
   }


   /**
    * Holds the 59 encoded entries; decodedCache has the same length and stores each entry once it
    * is decoded.
    */
   private static final String[] stringTable;
   private static final String[] decodedCache;

   // Decodes an entry of the string table and caches the result
   private static String decodeString(int id, int key){
      // Turns the id into a slot by XOR with a fixed constant and keeping the low 16 bits; the
      // slot must fall within the 59 entries.
      id = (id ^ 0xFFFFE229) & 0xFFFF;
      // Each slot is decoded only once; later calls return the cached string.
      if(decodedCache[id] == null){
         char[] chars = stringTable[id].toCharArray();
         int initKey;
         // The low byte of the first encoded char picks the starting key offset from this 256-case
         // table.
         switch((chars[0] & 0xFF)){
            case 0 : initKey = 209; break;
            case 1 : initKey = 113; break;
            case 2 : initKey = 244; break;
            case 3 : initKey = 123; break;
            case 4 : initKey = 42; break;
            case 5 : initKey = 51; break;
            case 6 : initKey = 138; break;
            case 7 : initKey = 129; break;
            case 8 : initKey = 50; break;
            case 9 : initKey = 236; break;
            case 10 : initKey = 112; break;
            case 11 : initKey = 231; break;
            case 12 : initKey = 198; break;
            case 13 : initKey = 239; break;
            case 14 : initKey = 67; break;
            case 15 : initKey = 254; break;
            case 16 : initKey = 59; break;
            case 17 : initKey = 150; break;
            case 18 : initKey = 63; break;
            case 19 : initKey = 203; break;
            case 20 : initKey = 11; break;
            case 21 : initKey = 196; break;
            case 22 : initKey = 155; break;
            case 23 : initKey = 213; break;
            case 24 : initKey = 232; break;
            case 25 : initKey = 33; break;
            case 26 : initKey = 71; break;
            case 27 : initKey = 60; break;
            case 28 : initKey = 32; break;
            case 29 : initKey = 163; break;
            case 30 : initKey = 86; break;
            case 31 : initKey = 229; break;
            case 32 : initKey = 0; break;
            case 33 : initKey = 16; break;
            case 34 : initKey = 94; break;
            case 35 : initKey = 93; break;
            case 36 : initKey = 206; break;
            case 37 : initKey = 190; break;
            case 38 : initKey = 10; break;
            case 39 : initKey = 13; break;
            case 40 : initKey = 188; break;
            case 41 : initKey = 66; break;
            case 42 : initKey = 73; break;
            case 43 : initKey = 77; break;
            case 44 : initKey = 21; break;
            case 45 : initKey = 157; break;
            case 46 : initKey = 95; break;
            case 47 : initKey = 53; break;
            case 48 : initKey = 158; break;
            case 49 : initKey = 192; break;
            case 50 : initKey = 55; break;
            case 51 : initKey = 56; break;
            case 52 : initKey = 240; break;
            case 53 : initKey = 17; break;
            case 54 : initKey = 114; break;
            case 55 : initKey = 115; break;
            case 56 : initKey = 20; break;
            case 57 : initKey = 135; break;
            case 58 : initKey = 1; break;
            case 59 : initKey = 199; break;
            case 60 : initKey = 19; break;
            case 61 : initKey = 175; break;
            case 62 : initKey = 234; break;
            case 63 : initKey = 180; break;
            case 64 : initKey = 116; break;
            case 65 : initKey = 107; break;
            case 66 : initKey = 237; break;
            case 67 : initKey = 145; break;
            case 68 : initKey = 156; break;
            case 69 : initKey = 118; break;
            case 70 : initKey = 204; break;
            case 71 : initKey = 220; break;
            case 72 : initKey = 167; break;
            case 73 : initKey = 164; break;
            case 74 : initKey = 72; break;
            case 75 : initKey = 235; break;
            case 76 : initKey = 110; break;
            case 77 : initKey = 6; break;
            case 78 : initKey = 131; break;
            case 79 : initKey = 45; break;
            case 80 : initKey = 165; break;
            case 81 : initKey = 143; break;
            case 82 : initKey = 171; break;
            case 83 : initKey = 79; break;
            case 84 : initKey = 152; break;
            case 85 : initKey = 202; break;
            case 86 : initKey = 252; break;
            case 87 : initKey = 7; break;
            case 88 : initKey = 49; break;
            case 89 : initKey = 144; break;
            case 90 : initKey = 214; break;
            case 91 : initKey = 224; break;
            case 92 : initKey = 151; break;
            case 93 : initKey = 90; break;
            case 94 : initKey = 18; break;
            case 95 : initKey = 5; break;
            case 96 : initKey = 253; break;
            case 97 : initKey = 127; break;
            case 98 : initKey = 140; break;
            case 99 : initKey = 174; break;
            case 100 : initKey = 124; break;
            case 101 : initKey = 47; break;
            case 102 : initKey = 178; break;
            case 103 : initKey = 189; break;
            case 104 : initKey = 141; break;
            case 105 : initKey = 136; break;
            case 106 : initKey = 149; break;
            case 107 : initKey = 48; break;
            case 108 : initKey = 162; break;
            case 109 : initKey = 242; break;
            case 110 : initKey = 111; break;
            case 111 : initKey = 201; break;
            case 112 : initKey = 161; break;
            case 113 : initKey = 103; break;
            case 114 : initKey = 82; break;
            case 115 : initKey = 24; break;
            case 116 : initKey = 249; break;
            case 117 : initKey = 132; break;
            case 118 : initKey = 46; break;
            case 119 : initKey = 186; break;
            case 120 : initKey = 182; break;
            case 121 : initKey = 84; break;
            case 122 : initKey = 125; break;
            case 123 : initKey = 177; break;
            case 124 : initKey = 130; break;
            case 125 : initKey = 200; break;
            case 126 : initKey = 80; break;
            case 127 : initKey = 99; break;
            case 128 : initKey = 221; break;
            case 129 : initKey = 160; break;
            case 130 : initKey = 92; break;
            case 131 : initKey = 227; break;
            case 132 : initKey = 250; break;
            case 133 : initKey = 255; break;
            case 134 : initKey = 148; break;
            case 135 : initKey = 34; break;
            case 136 : initKey = 159; break;
            case 137 : initKey = 139; break;
            case 138 : initKey = 88; break;
            case 139 : initKey = 247; break;
            case 140 : initKey = 248; break;
            case 141 : initKey = 41; break;
            case 142 : initKey = 142; break;
            case 143 : initKey = 137; break;
            case 144 : initKey = 121; break;
            case 145 : initKey = 65; break;
            case 146 : initKey = 52; break;
            case 147 : initKey = 246; break;
            case 148 : initKey = 208; break;
            case 149 : initKey = 14; break;
            case 150 : initKey = 28; break;
            case 151 : initKey = 26; break;
            case 152 : initKey = 216; break;
            case 153 : initKey = 38; break;
            case 154 : initKey = 243; break;
            case 155 : initKey = 3; break;
            case 156 : initKey = 105; break;
            case 157 : initKey = 147; break;
            case 158 : initKey = 97; break;
            case 159 : initKey = 9; break;
            case 160 : initKey = 117; break;
            case 161 : initKey = 31; break;
            case 162 : initKey = 70; break;
            case 163 : initKey = 219; break;
            case 164 : initKey = 233; break;
            case 165 : initKey = 104; break;
            case 166 : initKey = 89; break;
            case 167 : initKey = 27; break;
            case 168 : initKey = 133; break;
            case 169 : initKey = 228; break;
            case 170 : initKey = 194; break;
            case 171 : initKey = 57; break;
            case 172 : initKey = 185; break;
            case 173 : initKey = 193; break;
            case 174 : initKey = 168; break;
            case 175 : initKey = 2; break;
            case 176 : initKey = 75; break;
            case 177 : initKey = 173; break;
            case 178 : initKey = 39; break;
            case 179 : initKey = 12; break;
            case 180 : initKey = 40; break;
            case 181 : initKey = 64; break;
            case 182 : initKey = 128; break;
            case 183 : initKey = 23; break;
            case 184 : initKey = 91; break;
            case 185 : initKey = 4; break;
            case 186 : initKey = 170; break;
            case 187 : initKey = 29; break;
            case 188 : initKey = 108; break;
            case 189 : initKey = 102; break;
            case 190 : initKey = 61; break;
            case 191 : initKey = 30; break;
            case 192 : initKey = 172; break;
            case 193 : initKey = 62; break;
            case 194 : initKey = 81; break;
            case 195 : initKey = 15; break;
            case 196 : initKey = 76; break;
            case 197 : initKey = 211; break;
            case 198 : initKey = 106; break;
            case 199 : initKey = 22; break;
            case 200 : initKey = 58; break;
            case 201 : initKey = 225; break;
            case 202 : initKey = 78; break;
            case 203 : initKey = 96; break;
            case 204 : initKey = 109; break;
            case 205 : initKey = 120; break;
            case 206 : initKey = 184; break;
            case 207 : initKey = 87; break;
            case 208 : initKey = 176; break;
            case 209 : initKey = 8; break;
            case 210 : initKey = 43; break;
            case 211 : initKey = 210; break;
            case 212 : initKey = 207; break;
            case 213 : initKey = 215; break;
            case 214 : initKey = 179; break;
            case 215 : initKey = 146; break;
            case 216 : initKey = 222; break;
            case 217 : initKey = 154; break;
            case 218 : initKey = 101; break;
            case 219 : initKey = 245; break;
            case 220 : initKey = 241; break;
            case 221 : initKey = 205; break;
            case 222 : initKey = 44; break;
            case 223 : initKey = 238; break;
            case 224 : initKey = 153; break;
            case 225 : initKey = 119; break;
            case 226 : initKey = 197; break;
            case 227 : initKey = 134; break;
            case 228 : initKey = 169; break;
            case 229 : initKey = 212; break;
            case 230 : initKey = 54; break;
            case 231 : initKey = 126; break;
            case 232 : initKey = 187; break;
            case 233 : initKey = 226; break;
            case 234 : initKey = 68; break;
            case 235 : initKey = 69; break;
            case 236 : initKey = 122; break;
            case 237 : initKey = 218; break;
            case 238 : initKey = 37; break;
            case 239 : initKey = 100; break;
            case 240 : initKey = 25; break;
            case 241 : initKey = 251; break;
            case 242 : initKey = 191; break;
            case 243 : initKey = 85; break;
            case 244 : initKey = 98; break;
            case 245 : initKey = 195; break;
            case 246 : initKey = 35; break;
            case 247 : initKey = 217; break;
            case 248 : initKey = 181; break;
            case 249 : initKey = 183; break;
            case 250 : initKey = 83; break;
            case 251 : initKey = 74; break;
            case 252 : initKey = 166; break;
            case 253 : initKey = 223; break;
            case 254 : initKey = 36; break;
            default : initKey = 230; break;
         }
         // Both key bytes come from the key argument minus that offset, wrapped into 0..255; for
         // example, low byte 10 with offset 20 gives 246.
         int keyLo = (key & 0xFF) - initKey;
         if(keyLo <0) keyLo += 256;

         int keyHi = (((key &0xFFFF) >>> 8) - initKey);
         if(keyHi <0) keyHi += 256;

         // Even positions use keyLo and odd positions keyHi. After each char, its key is rotated
         // right by 3 within 8 bits and XORed with the decoded char, so each output depends on
         // every earlier char of the same parity.
         for (int i=0; i < chars.length; i++){
            switch (i%2){
               case 0: chars[i] = (char)(chars[i] ^ keyLo);
                  keyLo = (keyLo >>> 3 | keyLo << 5) & 0xFF;
                  keyLo = (keyLo ^ chars[i]) & 0xFF;
                  break;
               default: chars[i] = (char)(chars[i] ^ keyHi);
                  keyHi = (keyHi >>> 3 | keyHi << 5) & 0xFF;
                  keyHi = (keyHi ^ chars[i]) & 0xFF;
                  break;
            }
         }
         // Interned, so equal decoded values share one instance.
         decodedCache[id] = new String(chars).intern();
      }
      return decodedCache[id];
   }

   // Loads the encoded string table from two data segments
   static{
      // Must hold every decoded chunk from both segments; its length matches decodedCache.
      String[] strings = new String[59];
      int stringsIndex = 0;
      String data = "";
      int dataLength = "".length();
      // Each chunk length is a char value: the first is a literal, and later ones are read from
      // the char just after each chunk.
      char chunkLength = ')';
      // Sets the shared mode flag when the class loads, before any report method can read it.
      setSinglePass(true);
      int pos = -1;
      chunks:
      while (true) {
         // First-segment chunks are XORed with state 132 and second-segment chunks with 180, each
         // combined with a mask that cycles through seven values by char position.
         int state = 132;
         String chunk = data.substring(++pos, pos + chunkLength);
         int segment = -1;
         while (true) {
            char[] letters = chunk.toCharArray();
            int index = 0;
            do {
               int mask;
               switch (index % 7) {
                  case 0: mask = 13; break;
                  case 1: mask = 113; break;
                  case 2: mask = 96; break;
                  case 3: mask = 69; break;
                  case 4: mask = 29; break;
                  case 5: mask = 247; break;
                  default: mask = 217; break;
               }
               letters[index] = (char)(letters[index] ^ (state ^ mask));
               index++;
            } while (index < letters.length);
            String decoded = new String(letters).intern();

            // Segment -1 marks the first data segment. When it ends, data is reassigned, the chunk
            // length becomes 21 and the inner loop continues with segment 0; when segment 0 runs
            // out, the outer loop exits.
            switch (segment) {
               case 0 :
                  strings[stringsIndex++] = decoded;
                  if ((pos += chunkLength) < dataLength) {
                     chunkLength = data.charAt(pos);
                     break;
                  }
                  break chunks;

               default :
                  strings[stringsIndex++] = decoded;
                  if ((pos += chunkLength) < dataLength) {
                     chunkLength = data.charAt(pos);
                     continue chunks;
                  }
                  data = "";
                  dataLength = "".length();
                  chunkLength = '\u0015';
                  pos = -1;
                  break;
            }
            state = 180;
            chunk = data.substring(++pos, pos + chunkLength);
            segment = 0;
         }
      }
      // Assigned only after every chunk is decoded.
      stringTable = strings;
      decodedCache = new String[59];
      // Must come after both arrays are assigned, because decodeString reads them; placed earlier,
      // it would throw NullPointerException.
      ALL_SELECTION = decodeString(-7661, -21039);
   }

}
