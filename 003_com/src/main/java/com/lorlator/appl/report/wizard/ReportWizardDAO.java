/*
 * Holds one report-wizard definition in memory (header settings, output columns, group-by list,
 * filter criteria, per-column aggregate settings and join exclusions) and persists it over JDBC
 * under the Persistable contract. Callers get an instance through getForSession or loadForSession,
 * which either reuse the object already in the session workspace or build a new one and put it
 * there; loadWithContext reads the header row first and then each detail collection. Edits go
 * through the add, remove, replace and retain methods, which keep the lists free of duplicates;
 * getters hand out copies. save picks update or create by checking for the header row, and insert
 * and update both write the header and then rewrite all four detail stores through saveDetails.
 * validate adjusts aggregates and module criteria before generateSql passes the object to
 * SQLGenerator; SQL text and messages come from a cached string table read through decode.
 */
package com.lorlator.appl.report.wizard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.ListEntry;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermissionException;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.config.report.option.model.OptionSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.access.ObjectAccessDao;
import com.lorlator.db.DatabaseType;
import com.lorlator.db.LookupMode;
import com.lorlator.db.SqlQuery;
import com.lorlator.encoding.DefaultCharset;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.ResultSetExtractors;
import com.lorlator.db.params.StringParam;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.newreports.Scheduler;
import com.lorlator.newreports.reportOptionsKey.CSVFormat;
import com.lorlator.objects.ObjectType;
import com.lorlator.persistence.PersistenceException;
import com.lorlator.persistence.guard.PermissionGuard;
import com.lorlator.persistence.guard.Persistable;
import com.lorlator.tx.dashboard.PatchStep;
import com.lorlator.util.Validate;
import com.lorlator.util.Values;
import com.lorlator.view.catalog.attributes.AttributeLoader;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * PermissionGuard wraps instances of this class for create, update and delete, so the Persistable
 * methods below run only after the guard's permission check; getObjectId and getObjectType
 * identify the object to that check.
 */
public class ReportWizardDAO implements Persistable, Serializable {
   private static final long serialVersionUID = -6230168191511812518L;
   private String reportId;
   private String creatorUserId;
   /**
    * Starts as the empty string; setDescription keeps it non-null, while assignDescription can
    * store null, which getDescription maps back to "".
    */
   private String description = "";
   /**
    * Stored as a charset name rather than a Charset so the header row can hold it as text;
    * getCharset turns it back into a Charset and falls back to the default when it is blank.
    */
   private String charset;
   /**
    * This flag and the two totals flags are written as text through Values.booleanToText, as
    * parameters 7, 8 and 12 of the insert and update statements.
    */
   private boolean excludeIfNoData;
   private boolean includeSubtotals;
   private boolean includeGrandTotals;
   private ReportType reportType;
   private ReportFormat reportFormat;
   private CSVFormat.Formats csvFormat;
   private String headerText;
   private String footerText;
   private String resourceBundle;
   private String emailSubject;
   private String emailBody;
   private String notes;
   /**
    * Maps a table to a flag; only tables mapped to true count as excluded, are returned by
    * getExcludedTables and are saved, while a false entry still counts for hasJoinSetting.
    */
   private Map<ReportTable, Boolean> excludedJoins;
   /**
    * Filled lazily by getAggregateItem, so merely asking about a column adds a default item here,
    * and saveDetails writes every value in the map, defaults included.
    */
   private Map<ReportColumn, AggregateItem> aggregateItems;
   /**
    * Order matters: removeCriterionAt works by position, and resolveExecutingUser lets the last
    * matching criterion decide.
    */
   private List<ReportCriteriaValue> criteria;
   /**
    * The selected output columns in display order; validate rejects the report when this list is
    * empty.
    */
   private List<ReportColumn> autoCreateAttributes;
   /**
    * Kept in insertion order, but getGroupByInstances re-sorts it with GroupByComparator.
    */
   private List<ReportColumn> groupBy;
   private ReportWizardHiddenOrgSettings hiddenOrgSettings;
   private OptionSettings optionSettings;
   private boolean useOrganizationList;
   /**
    * Null until loadDynamicAttributes runs and again after clearDynamicAttributes;
    * getDynamicAttributes reads it directly, so that load has to happen first.
    */
   private Map<AttributeScope, List<DynamicAttribute>> attrs;
   /**
    * Copied from the system feature settings at construction; hasMatchingColumn returns false
    * whenever it is false.
    */
   private boolean upgraded;
   /**
    * Both tables have 38 slots; the static initializer fills encodedStrings, and decodedStrings
    * starts with null slots that decode fills on first use.
    */
   private static final String[] encodedStrings;
   private static final String[] decodedStrings;

   // Unpacks the string table used by decode
   static {
      String[] table = new String[38];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0014';
      int position = -1;
      outer: while (true) {
         int seed = 255;
         position++;
         String chunk = packed.substring(position, position + chunkLength);
         int pass = -1;
         while (true) {
            int passCopy = pass;
            int passSpare = pass;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int index = 0;
            int limit = charCount;
            char[] buffer = chars;
            int key = seed;
            int state;
            if (charCount <= 1) {
               state = 0;
            } else {
               state = 1;
            }
            while (true) {
               if (state != 0) {
                  int limitCopy = limit;
                  char[] bufferCopy = buffer;
                  int keyCopy = key;
                  limit = limitCopy;
                  if (limitCopy <= index) {
                     String decoded = new String(buffer).intern();
                     int limitSpare = limit;
                     switch (passCopy) {
                        case 0:
                           table[count++] = decoded;
                           if ((position += chunkLength) < packedLength) {
                              chunkLength = packed.charAt(position);
                              break;
                           }
                           encodedStrings = table;
                           decodedStrings = new String[38];
                           break outer;
                        default:
                           table[count++] = decoded;
                           if ((position += chunkLength) < packedLength) {
                              chunkLength = packed.charAt(position);
                              continue outer;
                           }
                           packed = "";
                           packedLength = "".length();
                           chunkLength = '3';
                           position = -1;
                           break;
                     }
                     seed = 186;
                     position++;
                     chunk = packed.substring(position, position + chunkLength);
                     pass = 0;
                     break;
                  }
                  state = 0;
                  continue;
               }
               int keyCopy = key;
               char[] bufferCopy = buffer;
               int cursor = index;
               while (true) {
                  char[] target = bufferCopy;
                  int targetIndex = cursor;
                  int mask = keyCopy;
                  char current = bufferCopy[cursor];
                  int salt;
                  switch (index % 7) {
                     case 0:
                        salt = 41;
                        break;
                     case 1:
                        salt = 64;
                        break;
                     case 2:
                        salt = 71;
                        break;
                     case 3:
                        salt = 164;
                        break;
                     case 4:
                        salt = 90;
                        break;
                     case 5:
                        salt = 208;
                        break;
                     default:
                        salt = 49;
                        break;
                  }
                  target[targetIndex] = (char) (current ^ (mask ^ salt));
                  index++;
                  if (key != 0) {
                     state = 1;
                     break;
                  }
                  keyCopy = key;
                  bufferCopy = buffer;
                  cursor = key;
               }
            }
         }
      }
   }

   public final String getEmailSubject() {
      return this.emailSubject;
   }

   public final void setEmailSubject(String emailSubject) {
      this.emailSubject = emailSubject;
   }

   public final String getEmailBody() {
      return this.emailBody;
   }

   public final void setEmailBody(String emailBody) {
      this.emailBody = emailBody;
   }

   public final String getNotes() {
      return this.notes;
   }

   public final void setNotes(String notes) {
      this.notes = notes;
   }

   /**
    * Created on first access with the report id current at that moment; a later setReportId or
    * saveAs does not rebuild it, so assignOwner keeps using the id the settings were made with.
    */
   public final ReportWizardHiddenOrgSettings getHiddenOrgSettings() {
      if (this.hiddenOrgSettings == null) {
         this.hiddenOrgSettings = new ReportWizardHiddenOrgSettings(this.getObjectId());
      }

      return this.hiddenOrgSettings;
   }

   public final void setHiddenOrgSettings(ReportWizardHiddenOrgSettings hiddenOrgSettings) {
      this.hiddenOrgSettings = hiddenOrgSettings;
   }

   /**
    * Picks the user whose visibility applies (see resolveExecutingUser), asks the permission
    * service for that user's permitted objects in the context's scope, and lets the hidden-org
    * settings turn that pool plus the option settings into filter text. The context is
    * dereferenced directly here, so it has to be non-null, and the resolved user has to be
    * non-null for getId.
    */
   public final String buildHiddenOrgFilter(ContextManager appContext, Connection connection, UserSession session, ReportContext context) {
      UserProfile user = this.resolveExecutingUser(context);
      PermittedObjectPool pool = context.getPermissionService().getPermittedObjectPool(user.getId(), context.getScope());
      return this.getHiddenOrgSettings().buildFilter(appContext, connection, pool, session, this.optionSettings);
   }

   public final void setUseOrganizationList(boolean useOrganizationList) {
      this.useOrganizationList = useOrganizationList;
   }

   public final boolean isUseOrganizationList() {
      return this.useOrganizationList;
   }

   /**
    * Builds an unsaved definition with defaults: subtotals on, grand totals and exclude-if-no-data
    * off, default CSV format, the default charset's name and empty collections. Report type,
    * default format, option settings and the upgraded flag are read from appContext, so it must be
    * non-null. No database access happens here; the object reaches the database only through save.
    */
   public ReportWizardDAO(String id, ContextManager appContext) {
      this.description = "";
      this.charset = DefaultCharset.get().name();
      this.excludeIfNoData = false;
      this.includeSubtotals = true;
      this.includeGrandTotals = false;
      this.csvFormat = CSVFormat.Formats.DEFAULT_FORMAT;
      this.excludedJoins = new HashMap();
      this.aggregateItems = new HashMap();
      this.criteria = new ArrayList();
      this.autoCreateAttributes = new ArrayList();
      this.groupBy = new ArrayList();
      this.useOrganizationList = false;
      this.upgraded = false;
      this.reportId = id;
      this.reportType = ReportWizardManager.getDefaultReportType(appContext);
      String defaultFormat = appContext.getSettings().getReportSettings().getDefaultFormat();
      this.optionSettings = appContext.getSettings().getReportOptionSettings();
      // The format comes from the configured default format name, converted through
      // ReportFormat.fromString.
      this.reportFormat = ReportFormat.fromString(defaultFormat);
      this.upgraded = appContext.getSystemConfig().getFeatures().isUpgraded();
   }

   /**
    * Runs a query built from table strings, with the id as its only bound parameter, and reports
    * whether any row came back (HAS_NEXT); a null id is rejected with a NullPointerException
    * before any database access.
    */
   public static final boolean reportExists(Connection connection, String id) {
      if (id == null) {
         throw new NullPointerException(decode(4597, 28676));
      } else {
         decode(4590, -757);
         return new SqlQuery(decode(4587, -32171), decode(4590, -757), new StringParam(id)).query(connection, ResultSetExtractors.HAS_NEXT).booleanValue();
      }
   }

   /**
    * True when QueryRunner.findFirst, in FIRST lookup mode, finds any row for the id; unlike the
    * neighbouring checks this one does not reject a null or blank id itself.
    */
   public static boolean isLinked(Connection connection, String id) {
      String sql = decode(4573, -21273);
      return QueryRunner.findFirst(decode(4586, -7153), connection, sql, LookupMode.FIRST, new StringParam(id)) != null;
   }

   /**
    * Returns true only if the first column of every row returned for the id equals expected. No
    * rows at all also yields true. A blank id throws before any query, and expected must be
    * non-null because equals is called on it. Example: rows "A","A" with expected "A" give true;
    * rows "A", null give false at the second row.
    */
   public static boolean matchesAll(Connection connection, String id, String expected) {
      if (Validate.isBlank(id)) {
         throw new NullPointerException(decode(4597, 28676));
      } else {
         decode(4605, 26702);

         try {
            // The statement and the result set each have their own finally block, so the early
            // return of false inside the loop still closes both.
            PreparedStatement statement = connection.prepareStatement(decode(4605, 26702));

            try {
               statement.setString(1, id);
               ResultSet resultSet = statement.executeQuery();

               try {
                  while(resultSet.next()) {
                     // Returns at the first row that differs; the remaining rows are not read.
                     if (!expected.equals(resultSet.getString(1))) {
                        return false;
                     }
                  }
               } finally {
                  resultSet.close();
               }
            } finally {
               statement.close();
            }
         } catch (SQLException ignored) {
            ;
         }

         return true;
      }
   }

   /**
    * Same shape as reportExists but runs a different query and treats a blank id, not just null,
    * as an error.
    */
   public static final boolean reportEntryExists(Connection connection, String id) {
      if (Validate.isBlank(id)) {
         throw new NullPointerException(decode(4597, 28676));
      } else {
         decode(4599, 22508);
         return new SqlQuery(decode(4589, -31025), decode(4599, 22508), new StringParam(id)).query(connection, ResultSetExtractors.HAS_NEXT).booleanValue();
      }
   }

   /**
    * Binds the 13 header values in the order the statement text expects, then adds a default
    * criterion if one is needed and writes the detail stores. A SQLException from any step,
    * details included, is rethrown as an unchecked RuntimeException after the statement is closed.
    */
   @Override
   public final void insert(Connection connection) {
      decode(4588, 14702);

      try {
         PreparedStatement statement = connection.prepareStatement(decode(4588, 14702));

         try {
            statement.setString(1, this.reportId);
            statement.setString(2, this.creatorUserId);
            statement.setString(3, this.reportType.getCode());
            // Normalises the field itself, not just the bound value, so a blank or null
            // description is stored and kept as "".
            if (Validate.isBlank(this.description)) {
               this.description = "";
            }

            statement.setString(4, this.description);
            statement.setString(5, this.headerText);
            statement.setString(6, this.footerText);
            statement.setString(7, Values.booleanToText(this.excludeIfNoData));
            statement.setString(8, Values.booleanToText(this.includeSubtotals));
            statement.setString(9, this.reportFormat.toString());
            statement.setString(10, this.charset);
            statement.setString(11, this.resourceBundle);
            statement.setString(12, Values.booleanToText(this.includeGrandTotals));
            statement.setString(13, this.csvFormat.code);
            statement.executeUpdate();
            // The default criterion has to be added before saveDetails, otherwise it would exist
            // only in memory and not in the saved criteria rows.
            this.addDefaultCriteria();
            this.saveDetails(connection);
         } finally {
            statement.close();
         }
      } catch (SQLException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Applies only to user-scoped report types. If any existing criterion already carries either of
    * the two visibility types that resolveExecutingUser also recognises, nothing changes;
    * otherwise a criterion of the user type on a fixed column is appended. Example: an empty list
    * gains one criterion, and a list that already has an owner-type criterion stays as it is.
    */
   private void addDefaultCriteria() {
      if (this.reportType.isUserScoped()) {
         ReportColumn column = ReportWizardManager.getColumn(decode(4571, 21948));
         ReportCriteriaValue defaultValue = new ReportCriteriaValue(column, new String[]{decode(4579, -15633)}, decode(4584, 8660), (String)null);
         Iterator iterator = this.criteria.iterator();

         while(true) {
            if (iterator.hasNext()) {
               ReportCriteriaValue value = (ReportCriteriaValue)iterator.next();
               // Skips criteria whose type matches neither visibility type; finding a match
               // returns before the default is added.
               if (!decode(4584, 8660).equals(value.getType()) && !decode(4582, -21946).equals(value.getType())) {
                  continue;
               }

               return;
            }

            // Reached only after the whole list was scanned without a match, so at most one
            // default criterion is added per call.
            this.criteria.add(defaultValue);
            break;
         }
      }

   }

   @Override
   public final void load(Connection connection) throws PersistenceException {
      // Loads without an application context, using a fixed user id from the string table and no
      // locale, so the criteria loader receives a null appContext.
      this.loadWithContext(connection, (ContextManager)null, decode(4600, 31232), (Locale)null);
   }

   /**
    * Reads the header into this object first and gives up with a PersistenceException naming the
    * report id if the header extractor reports false; the Boolean is unboxed, so the extractor
    * must return a non-null value. The detail loads follow in a fixed order: criteria, columns,
    * group-by, then joins, because loadJoins asks SQLGenerator for the tables of the columns and
    * criteria loaded just before it. The locale argument is accepted but not used here.
    */
   public final void loadWithContext(Connection connection, ContextManager appContext, String userId, Locale locale) throws PersistenceException {
      if (this.loadHeader(connection)) {
         this.criteria = ReportCriteriaValue.load(connection, this.reportId, appContext, userId);
         this.autoCreateAttributes = ReportColumn.loadColumns(connection, this.reportId);
         this.groupBy = ReportColumn.loadGroupBy(connection, this.reportId);
         this.loadJoins(connection, appContext);
         this.aggregateItems = AggregateItem.load(connection, this.reportId);
      } else {
         throw new PersistenceException(decode(4570, -21922) + this.reportId);
      }
   }

   /**
    * Rebuilds the join map from scratch. Every optional table the current columns and criteria
    * need is first marked false (known but not excluded); then each table saved for this report is
    * set to true, overriding that. Example: optional tables A and B with a saved row for B give
    * A=false, B=true, and getExcludedTables returns {B}.
    */
   private final void loadJoins(Connection connection, ContextManager appContext) {
      this.clearJoins();

      Iterator iterator;
      try {
         iterator = (new SQLGenerator()).collectTables(this).iterator();

         while(iterator.hasNext()) {
            ReportTable table = (ReportTable)iterator.next();
            if (table.optional) {
               this.setJoin(table, false);
            }
         }
      } catch (ReportWizardException ignored) {
         ;
      }

      iterator = ReportJoiningDao.load(connection, this.reportId).iterator();

      while(iterator.hasNext()) {
         ReportTable table = (ReportTable)iterator.next();
         this.setJoin(table, true);
      }

   }

   /**
    * Runs the header query bound to the report id and hands the result set to a
    * ReportHeaderExtractor built around this object, returning whatever that extractor returns.
    */
   private final Boolean loadHeader(Connection connection) {
      decode(4585, 18681);
      return new SqlQuery(decode(4581, -24620), decode(4585, 18681), new StringParam(this.reportId)).query(connection, new ReportHeaderExtractor(this));
   }

   /**
    * Binds the same 13 header values as insert, in the same order, plus the report id again as
    * parameter 14, then rewrites all detail stores. Unlike insert it neither normalises a blank
    * description nor adds a default criterion. The userId argument is not used here, and a
    * SQLException is rethrown unchecked.
    */
   @Override
   public final void update(Connection connection, String userId) throws PersistenceException {
      decode(4576, -5227);

      try {
         PreparedStatement statement = connection.prepareStatement(decode(4576, -5227));

         try {
            statement.setString(1, this.reportId);
            statement.setString(2, this.creatorUserId);
            statement.setString(3, this.reportType.getCode());
            statement.setString(4, this.description);
            statement.setString(5, this.headerText);
            statement.setString(6, this.footerText);
            statement.setString(7, Values.booleanToText(this.excludeIfNoData));
            statement.setString(8, Values.booleanToText(this.includeSubtotals));
            statement.setString(9, this.reportFormat.toString());
            statement.setString(10, this.charset);
            statement.setString(11, this.resourceBundle);
            statement.setString(12, Values.booleanToText(this.includeGrandTotals));
            statement.setString(13, this.csvFormat.code);
            statement.setString(14, this.reportId);
            statement.executeUpdate();
            this.saveDetails(connection);
         } finally {
            statement.close();
         }

      } catch (SQLException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Hands each detail store the report id and the current in-memory state: columns together with
    * group-by, criteria, every aggregate item including lazily created defaults, and only the
    * tables flagged as excluded. A SQLException propagates to insert or update, which wrap it.
    */
   private final void saveDetails(Connection connection) throws SQLException {
      ReportColumn.save(connection, this.reportId, this.autoCreateAttributes, this.groupBy);
      ReportCriteriaValue.save(connection, this.reportId, this.criteria);
      AggregateItem.save(connection, this.reportId, this.aggregateItems.values());
      ReportJoiningDao.save(connection, this.reportId, this.getExcludedTables());
   }

   @Override
   public final void delete(Connection connection) {
      if (Scheduler.isScheduled(connection, this.reportId)) {
         throw new PermissionException(decode(4604, -9932));
      } else {
         PatchStep patchStep = new PatchStep(connection, null);
         if (patchStep.hasReport(this.reportId)) {
            patchStep.removeReport(this.reportId);
         }

         deleteDetails(connection, this.reportId);

         decode(4580, -21653);
         new SqlQuery(decode(4596, 24767), decode(4580, -21653), new StringParam(this.reportId)).execute(connection);
      }
   }

   /**
    * Clears the same four detail stores that saveDetails writes, each keyed by the given id.
    */
   private static final void deleteDetails(Connection connection, String id) {
      ReportCriteriaValue.delete(connection, id);
      AggregateItem.delete(connection, id);
      ReportColumn.delete(connection, id);
      ReportJoiningDao.delete(connection, id);
   }

   /**
    * Reuses the report already open in the session workspace when the requested id is blank or
    * equals its id; anything else loads or creates a fresh one. Example: with "R1" open, id ""
    * returns R1 and id "R2" goes to loadForSession.
    */
   public static final ReportWizardDAO getForSession(ContextManager appContext, Connection connection, String id, UserSession session) throws PermissionException {
      ReportWizardDAO current = session.getWorkspace().getReportWizard();
      if (current != null && (Validate.isBlank(id) || current.reportId.equals(id))) {
         return current;
      } else {
         return loadForSession(appContext, connection, id, session);
      }
   }

   /**
    * Either way the new instance replaces whatever report the workspace held. An existing report
    * is fully loaded for the session user and locale and its access is recorded in the activity
    * log; a null or unknown id produces a blank, unsaved definition carrying that id.
    */
   public static ReportWizardDAO loadForSession(ContextManager appContext, Connection connection, String id, UserSession session) throws PermissionException {
      ReportWizardDAO dao;
      if (id != null && reportExists(connection, id)) {
         dao = new ReportWizardDAO(id, appContext);
         dao.loadWithContext(connection, appContext, session.getUserId(), session.getLocale());
         session.getActivityLog().record(connection, id, dao.getObjectType(), 1);
         session.getWorkspace().setReportWizard(dao);
      } else {
         dao = new ReportWizardDAO(id, appContext);
         session.getWorkspace().setReportWizard(dao);
      }

      return dao;
   }

   /**
    * Loads at most once: nothing happens when appContext is null or the map was already built, so
    * clearDynamicAttributes is needed to force a reload. For each attribute scope met among the
    * report type's columns, the first column with that scope decides: if that column's attribute
    * info is filtered, the attributes are narrowed through AttributeLoader for the user's profile,
    * otherwise the full list for the locale is kept.
    */
   public final void loadDynamicAttributes(Connection connection, ContextManager appContext, String userId, Locale locale) {
      if (appContext != null && this.attrs == null) {
         this.attrs = Maps.newHashMap();
         Iterator iterator = this.reportType.getColumns().iterator();

         while(iterator.hasNext()) {
            ReportColumn column = (ReportColumn)iterator.next();
            // Columns without a scope are skipped, and so are later columns whose scope already
            // has an entry, so a scope seen first on an unfiltered column stays unfiltered.
            if (column.getAttributeInfo().getScope() == null || this.attrs.containsKey(column.getAttributeInfo().getScope())) {
               continue;
            }

            AttributeDefinition definition = appContext.getAttributeRegistry().getDefinition(column.getAttributeInfo().getScope(), connection, false);
            if (column.getAttributeInfo().isFiltered()) {
               this.attrs.put(column.getAttributeInfo().getScope(), AttributeLoader.filter(connection, appContext, UserProfile.load(appContext, connection, userId), definition.getAttributes(locale), column.getAttributeInfo().getScope()));
            } else {
               this.attrs.put(column.getAttributeInfo().getScope(), definition.getAttributes(locale));
            }
         }
      }
   }

   /**
    * Returns an empty immutable list without querying when no standard report is accessible and
    * the user lacks the report-admin right; otherwise each result row is collected into a new list
    * with entries built by ReportListCollector using the given prefix plus a table string.
    * Example: an accessible count of 0 for an admin user still runs the query.
    */
   public static final List<ListEntry> listReports(ContextManager appContext, java.sql.Connection connection, String prefix, String userId) {
      ArrayList list = new ArrayList();
      int accessibleCount = new ObjectAccessDao(connection).countAccessible(ObjectType.STANDARD_REPORT);
      UserProfile user = UserProfile.load(appContext, connection, userId);
      if (accessibleCount <= 0 && !user.hasReportAdminRight()) {
         return Collections.emptyList();
      } else {
         String entryPrefix = prefix + decode(4577, 7470);
         String filter = securityFilter(appContext, connection, userId);
         // The SQL is assembled from a table string, the database type's select prefix, the
         // user-scope filter and a closing table string, so the filter text is part of the
         // statement rather than a bound parameter.
         String selectPrefix = DatabaseType.of(connection).getSelectPrefix();
         String sql = decode(4602, 24449) + selectPrefix + filter + decode(4592, 12530);
         QueryRunner.forEach(decode(4594, -19921), connection, sql, new ReportListCollector(list, entryPrefix));
         return list;
      }
   }

   /**
    * Returns "" when the user scope yields a blank filter, which leaves the listing unfiltered by
    * user scope; otherwise the filter is prefixed with a connecting table string.
    */
   private static String securityFilter(ContextManager appContext, java.sql.Connection connection, String userId) {
      String filter = appContext.getUserScope(userId, connection).getFilterSql(ObjectType.REPORT_WIZARD);
      return Validate.isBlank(filter) ? "" : decode(4595, -5534) + filter + "";
   }

   /**
    * An empty column list fails with NO_COLUMN_SELECTED before anything else runs. Both follow-up
    * steps change the object: group-by flags on aggregate items and the module criterion. Since
    * generateSql calls this, generating SQL also mutates the definition.
    */
   public final void validate() throws ReportWizardException {
      if (this.autoCreateAttributes.size() == 0) {
         throw new ReportWizardException(ReportWizardError.NO_COLUMN_SELECTED);
      } else {
         this.normalizeAggregates();
         this.syncModuleCriteria();
      }
   }

   /**
    * Sorts the column instances into two cases: any instance with at least one aggregate function
    * sets anyAggregated, and any without clears allAggregated. Example: columns A with sum and B
    * with none give any=true, all=false, so every column gets group-by enabled; all aggregated or
    * none aggregated leaves the items alone. The instance list is rebuilt from the current columns
    * on each loop test.
    */
   private final void normalizeAggregates() throws ReportWizardException {
      boolean anyAggregated = false;
      boolean allAggregated = true;

      for(int index = 0; index < this.getColumnInstances().size(); ++index) {
         if (this.getAggregateItem(((ReportColumnInstance)this.getColumnInstances().get(index)).getColumn()).getFunctionCount() > 0) {
            anyAggregated = true;
         } else {
            allAggregated = false;
         }
      }

      // A mix of aggregated and plain columns gets every column grouped
      if (anyAggregated && !allAggregated) {
         for(int index = 0; index < this.getColumnInstances().size(); ++index) {
            this.getAggregateItem(((ReportColumnInstance)this.getColumnInstances().get(index)).getColumn()).enableGroupBy();
         }
      }

   }

   /**
    * For the one report-type code named in the string table, makes sure a criterion on the module
    * column exists, appending one for Module.PRIMARY if none does; for every other type, removes
    * the first module criterion found. The loop walks the copy from getCriteria, so removing from
    * the real list does not disturb the iterator, and indexOf on that copy gives the same position
    * as in the real list because nothing changed between them.
    */
   private final void syncModuleCriteria() {
      ReportColumn moduleColumn = ReportWizardManager.getColumn(decode(4591, -32114));
      List<ReportCriteriaValue> currentCriteria = this.getCriteria();
      Iterator iterator = currentCriteria.iterator();
      if (decode(4572, -26445).equals(this.getReportType().getCode())) {
         while(iterator.hasNext()) {
            ReportCriteriaValue value = (ReportCriteriaValue)iterator.next();
            if (value.getColumn().equals(moduleColumn)) {
               return;
            }
         }

         Module module = Module.PRIMARY;
         // The criterion label uses the JVM default locale, not the session user's locale.
         ReportCriteriaValue moduleValue = new ReportCriteriaValue(moduleColumn, new String[]{decode(4607, -7677)}, module.code(), module.label(Locale.getDefault()));
         this.addCriterion(moduleValue);
      } else {
         while(iterator.hasNext()) {
            ReportCriteriaValue value = (ReportCriteriaValue)iterator.next();
            if (value.getColumn().equals(moduleColumn)) {
               this.removeCriterionAt(currentCriteria.indexOf(value));
               return;
            }
         }
      }

   }

   /**
    * Deletes each id through a PermissionGuard on a fresh, unloaded instance, because delete needs
    * only the id. A refused delete, including one blocked because the report is scheduled, does
    * not stop the loop: the report's header is loaded and its resourceBundle value is added to the
    * returned list. Other exceptions propagate and leave earlier deletions in place; an empty
    * array returns an empty list.
    */
   public static final List<String> deleteAll(Connection connection, String[] ids, PermissionChecker checker, ContextManager appContext) throws SQLException {
      List denied = new ArrayList();
      String[] idList = ids;
      int idCount = ids.length;

      for(int index = 0; index < idCount; ++index) {
         String id = idList[index];

         try {
            (new PermissionGuard(new ReportWizardDAO(id, appContext), checker)).delete(connection);
         } catch (PermissionException e) {
            ReportWizardDAO dao = new ReportWizardDAO(id, appContext);
            dao.loadHeader(connection);
            denied.add(dao.resourceBundle);
         }
      }

      return denied;
   }

   /**
    * The header row's existence chooses between update and create; the creator id is set only on
    * the create path, so later saves keep the original creator.
    */
   public final void save(Connection connection, String ownerId, PermissionChecker checker) throws SQLException, PermissionException {
      if (reportExists(connection, this.reportId)) {
         (new PermissionGuard(this, checker)).update(connection);
      } else {
         this.creatorUserId = ownerId;
         (new PermissionGuard(this, checker)).create(connection, ownerId);
      }

   }

   /**
    * Reassigns ownership of the object identified by the hidden-org settings' id and type, which
    * are fixed when those settings are first created.
    */
   public final void assignOwner(Connection connection, String userId) {
      PermissionChecker.changeOwner(connection, this.getHiddenOrgSettings().getObjectId(), this.getHiddenOrgSettings().getObjectType(), userId);
   }

   /**
    * Works only when the current id already has a saved header. The access entries of the old id
    * are copied to the new id first, then the object switches to the new id, takes the given owner
    * as creator and is created as a new report through the guard. The saved report under the old
    * id is left as it was.
    */
   public void saveAs(Connection connection, String newId, String ownerId, PermissionChecker checker) throws SQLException, PermissionException, ReportWizardException {
      if (!reportExists(connection, this.reportId)) {
         throw new ReportWizardException(ReportWizardError.NO_SUCH_REPORT);
      } else {
         PermissionGuard guard = new PermissionGuard(this, checker);
         new ObjectAccessDao(connection).copy(this.reportId, newId, guard.getTarget().getObjectType());
         // setReportId validates the new id, so an id that is invalid or longer than 15 characters
         // raises ReportWizardException at this point.
         this.setReportId(newId);
         this.creatorUserId = ownerId;
         guard.create(connection, ownerId);
      }
   }

   /**
    * Never returns null; a null field reads as "".
    */
   public final String getDescription() {
      return this.description == null ? "" : this.description;
   }

   public String getReportId() {
      return this.reportId;
   }

   public final String getCreatorUserId() {
      return this.creatorUserId;
   }

   public final ReportType getReportType() {
      return this.reportType;
   }

   /**
    * The 50-character limit is checked on the untrimmed text, so padding counts toward it. Null is
    * stored as "", and anything else is trimmed. Example: "  Sales  " is accepted and stored as
    * "Sales"; 51 characters fail with DESCRIPTION_TOO_LONG even if trimming would shorten them.
    */
   public final void setDescription(String description) throws ReportWizardException {
      if (description != null && description.length() > 50) {
         throw new ReportWizardException(ReportWizardError.DESCRIPTION_TOO_LONG);
      } else {
         this.description = description != null ? description.trim() : "";
      }
   }

   /**
    * Resolves the code through ReportWizardManager; the column and criteria lists are not adjusted
    * here, and removeUnavailableColumns drops columns the new type lacks.
    */
   public final void setReportType(String code) {
      this.reportType = ReportWizardManager.getReportType(code);
   }

   /**
    * An id must first pass Validate.isValidId and then be at most 15 characters. Example: a valid
    * 16-character id fails with IDENTIFIER_TOO_LONG and the old id stays.
    */
   public final void setReportId(String id) throws ReportWizardException {
      if (!Validate.isValidId(id)) {
         throw new ReportWizardException(ReportWizardError.INVALID_IDENTIFIER);
      } else if (id.length() > 15) {
         throw new ReportWizardException(ReportWizardError.IDENTIFIER_TOO_LONG);
      } else {
         this.reportId = id;
      }
   }

   /**
    * Creates and stores a default item on first request, using the report id current at that
    * moment; callers can change the returned item in place and the change is kept.
    */
   public final AggregateItem getAggregateItem(ReportColumn column) {
      AggregateItem item = (AggregateItem)this.aggregateItems.get(column);
      if (item == null) {
         item = new AggregateItem(this.reportId, column);
         this.aggregateItems.put(column, item);
      }

      return item;
   }

   /**
    * Returns a copy, so changing the returned list does not change the report; use the criterion
    * methods to modify it.
    */
   public final List<ReportCriteriaValue> getCriteria() {
      return new LinkedList(this.criteria);
   }

   /**
    * The index refers to the internal list, which has the same order as the copy getCriteria
    * returned as long as nothing changed in between.
    */
   public final void removeCriterionAt(int index) {
      this.criteria.remove(index);
   }

   /**
    * Duplicates, judged by equals, are ignored, so adding the same criterion twice leaves one
    * entry.
    */
   public final void addCriterion(ReportCriteriaValue value) {
      if (!this.criteria.contains(value)) {
         this.criteria.add(value);
      }

   }

   public final void removeCriterion(ReportCriteriaValue value) {
      if (value != null && this.criteria.contains(value)) {
         this.criteria.remove(value);
      }

   }

   /**
    * Collects every criterion on the same column id first and removes them afterwards, which
    * avoids changing the list while it is being iterated; the new value is then appended at the
    * end. Example: [X on column 5, Y on 7, Z on 5] replaced with W on column 5 gives [Y, W].
    */
   public final void replaceCriterion(ReportCriteriaValue value) {
      List sameColumn = Lists.newArrayList();
      Iterator iterator = this.criteria.iterator();

      while(iterator.hasNext()) {
         ReportCriteriaValue existing = (ReportCriteriaValue)iterator.next();
         if (existing.getColumn().getId() == value.getColumn().getId()) {
            sameColumn.add(existing);
         }
      }

      iterator = sameColumn.iterator();

      while(iterator.hasNext()) {
         ReportCriteriaValue existing = (ReportCriteriaValue)iterator.next();
         this.removeCriterion(existing);
      }

      this.addCriterion(value);
   }

   /**
    * Discards all unsaved criteria changes and reads the saved criteria again for the given user.
    */
   public final void reloadCriteria(Connection connection, ContextManager appContext, String userId) {
      this.criteria.clear();
      this.criteria = ReportCriteriaValue.load(connection, this.reportId, appContext, userId);
   }

   /**
    * Returns a copy in display order; use addColumn or removeColumn to change the selection.
    */
   public final List<ReportColumn> getColumns() {
      return new ArrayList(this.autoCreateAttributes);
   }

   /**
    * Appends only when the column is not already present, so each column appears at most once.
    */
   public final void addColumn(ReportColumn column) {
      if (!this.autoCreateAttributes.contains(column)) {
         this.autoCreateAttributes.add(column);
      }

   }

   public final void clearColumns() {
      this.autoCreateAttributes.clear();
   }

   public final void removeColumn(ReportColumn column) {
      this.autoCreateAttributes.remove(column);
   }

   public final List<ReportColumn> getGroupBy() {
      return new ArrayList(this.groupBy);
   }

   public final void addGroupBy(ReportColumn column) {
      if (!this.groupBy.contains(column)) {
         this.groupBy.add(column);
      }

   }

   public final void clearGroupBy() {
      this.groupBy.clear();
   }

   public final void removeGroupBy(ReportColumn column) {
      this.groupBy.remove(column);
   }

   /**
    * Walks the indices from last to first so that a removal does not shift entries still to be
    * checked. At each index the column list and, when it is long enough, the group-by list are
    * tested; group-by entries at or beyond the column list's original size are not tested.
    * Afterwards every given column that is missing is appended in the collection's order. Example:
    * [A, B, C] retained against {C, D} becomes [C] and then [C, D].
    */
   public final void retainColumns(Collection<ReportColumn> columns) {
      int index = this.autoCreateAttributes.size() - 1;

      while(index >= 0) {
         if (!columns.contains(this.autoCreateAttributes.get(index))) {
            this.autoCreateAttributes.remove(index);
         }

         if (this.groupBy.size() > index && !columns.contains(this.groupBy.get(index))) {
            this.groupBy.remove(index);
         }

         --index;
      }

      Iterator iterator = columns.iterator();

      while(iterator.hasNext()) {
         ReportColumn column = (ReportColumn)iterator.next();
         this.addColumn(column);
      }

   }

   /**
    * Expands the output columns into one or more instances per column, as toInstances decides.
    */
   public final List<ReportColumnInstance> getColumnInstances() {
      return this.toInstances(this.autoCreateAttributes);
   }

   /**
    * Sorting through a TreeSet drops group-by columns that GroupByComparator ranks as equal,
    * keeping one of them.
    */
   public final List<ReportColumnInstance> getGroupByInstances() {
      Set sorted = new TreeSet(new GroupByComparator(this));
      sorted.addAll(this.groupBy);
      return this.toInstances(sorted);
   }

   /**
    * A column yields one instance per enabled function, in the order sum, count, min, max,
    * average; min and max never carry the distinct flag. Without any summary column, a group-by
    * item adds a group-by-tagged instance; a plain instance is added when a summary column exists
    * and the item is grouped, or when the item has no functions. Example: a column with sum and
    * count and no group-by yields two instances; one with no functions yields one plain instance.
    */
   private final List<ReportColumnInstance> toInstances(Collection<ReportColumn> columns) {
      ArrayList instances = new ArrayList();
      Iterator iterator = columns.iterator();

      while(iterator.hasNext()) {
         ReportColumn column = (ReportColumn)iterator.next();
         AggregateItem item = this.getAggregateItem(column);
         if (item.isSum()) {
            instances.add(new ReportColumnInstance(column, decode(4606, -9841), item.isDistinct()));
         }

         if (item.isCount()) {
            instances.add(new ReportColumnInstance(column, decode(4598, 18529), item.isDistinct()));
         }

         if (item.isMin()) {
            instances.add(new ReportColumnInstance(column, decode(4593, 10629), false));
         }

         if (item.isMax()) {
            instances.add(new ReportColumnInstance(column, decode(4578, -25448), false));
         }

         if (item.isAverage()) {
            instances.add(new ReportColumnInstance(column, decode(4583, 2591), item.isDistinct()));
         }

         if (!this.hasSummaryColumn() && item.isGroupBy()) {
            instances.add(new ReportColumnInstance(column, decode(4569, -29247), false));
         }

         // Because && binds tighter than ||, this reads as (summary column exists and grouped) or
         // no functions at all.
         if (this.hasSummaryColumn() && item.isGroupBy() || item.getFunctionCount() == 0) {
            instances.add(new ReportColumnInstance(column, (String)null, false));
         }
      }

      return instances;
   }

   /**
    * Validation runs first and can both throw and change the definition before SQLGenerator sees
    * it.
    */
   public final String generateSql(DatabaseType databaseType, ReportContext context) throws ReportWizardException {
      this.validate();
      SQLGenerator generator = new SQLGenerator();
      return generator.generate(databaseType, this, context);
   }

   /**
    * The report id doubles as the object id used by permission checks and access copying.
    */
   @Override
   public final String getObjectId() {
      return this.getReportId();
   }

   @Override
   public final ObjectType getObjectType() {
      return ObjectType.REPORT_WIZARD;
   }

   public final void setExcludeIfNoData(boolean excludeIfNoData) {
      this.excludeIfNoData = excludeIfNoData;
   }

   public final boolean isExcludeIfNoData() {
      return this.excludeIfNoData;
   }

   /**
    * Builds a fresh set holding only the tables flagged true; tables flagged false are left out.
    */
   public final Set<ReportTable> getExcludedTables() {
      Set tables = new HashSet();
      Iterator iterator = this.excludedJoins.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         if ((Boolean)entry.getValue()) {
            tables.add((ReportTable)entry.getKey());
         }
      }

      return tables;
   }

   /**
    * True for any table with an entry, including those flagged false, so it tells whether a join
    * was decided, not whether it is excluded.
    */
   public final boolean hasJoinSetting(ReportTable table) {
      return this.excludedJoins.containsKey(table);
   }

   public final void setJoin(ReportTable table, boolean value) {
      this.excludedJoins.put(table, value);
   }

   public final void clearJoins() {
      this.excludedJoins.clear();
   }

   public final String getHeaderText() {
      return this.headerText;
   }

   public final void setHeaderText(String headerText) {
      this.headerText = headerText;
   }

   /**
    * Unlike getHeaderText, this maps a null footer to "".
    */
   public final String getFooterText() {
      return this.footerText == null ? "" : this.footerText;
   }

   public final void setFooterText(String footerText) {
      this.footerText = footerText;
   }

   public final boolean isIncludeSubtotals() {
      return this.includeSubtotals;
   }

   public final void setIncludeSubtotals(boolean includeSubtotals) {
      this.includeSubtotals = includeSubtotals;
   }

   public final boolean isIncludeGrandTotals() {
      return this.includeGrandTotals;
   }

   public final void setIncludeGrandTotals(boolean includeGrandTotals) {
      this.includeGrandTotals = includeGrandTotals;
   }

   public final ReportFormat getReportFormat() {
      return this.reportFormat;
   }

   /**
    * Converts the name through ReportFormat.fromString, the same conversion the constructor
    * applies to the configured default.
    */
   public final void setReportFormat(String format) {
      this.reportFormat = ReportFormat.fromString(format);
   }

   /**
    * Charset.forName throws for an illegal or unsupported name, so a bad stored name fails here
    * rather than in setCharset, which accepts any string.
    */
   public final Charset getCharset() {
      return Validate.isBlank(this.charset) ? DefaultCharset.get() : Charset.forName(this.charset);
   }

   public final void setCharset(String charset) {
      this.charset = charset;
   }

   public String getResourceBundle() {
      return this.resourceBundle;
   }

   /**
    * Uses the same identifier check as setReportId but allows up to 255 characters.
    */
   public void setResourceBundle(String resourceBundle) throws ReportWizardException {
      if (!Validate.isValidId(resourceBundle)) {
         throw new ReportWizardException(ReportWizardError.INVALID_IDENTIFIER);
      } else if (resourceBundle.length() > 255) {
         throw new ReportWizardException(ReportWizardError.IDENTIFIER_TOO_LONG);
      } else {
         this.resourceBundle = resourceBundle;
      }
   }

   public CSVFormat.Formats getCsvFormat() {
      return this.csvFormat;
   }

   public void setCsvFormat(CSVFormat.Formats csvFormat) {
      this.csvFormat = csvFormat;
   }

   /**
    * Iterates over copies from getGroupBy and getColumns, so removing from the internal lists
    * inside the loops is allowed; group-by entries are cleaned before output columns.
    */
   public final void removeUnavailableColumns() {
      Set available = this.getReportType().getColumns();
      Iterator iterator = this.getGroupBy().iterator();

      ReportColumn column;
      while(iterator.hasNext()) {
         column = (ReportColumn)iterator.next();
         if (!available.contains(column)) {
            this.removeGroupBy(column);
         }
      }

      iterator = this.getColumns().iterator();

      while(iterator.hasNext()) {
         column = (ReportColumn)iterator.next();
         if (!available.contains(column)) {
            this.removeColumn(column);
         }
      }

   }

   /**
    * True as soon as one selected column is a summary column; an empty selection gives false.
    */
   public boolean hasSummaryColumn() {
      Iterator iterator = this.getColumns().iterator();

      ReportColumn column;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         column = (ReportColumn)iterator.next();
      } while(!column.isSummary());

      return true;
   }

   /**
    * True when some selected column has the count function enabled and a name equal, ignoring
    * case, to a fixed table string; checking each column goes through getAggregateItem and so can
    * add default items.
    */
   public boolean hasMatchingAggregate() {
      Iterator iterator = this.getColumns().iterator();

      ReportColumn column;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         column = (ReportColumn)iterator.next();
      } while(!this.getAggregateItem(column).isCount() || !column.getName().equalsIgnoreCase(decode(4603, 15020)));

      return true;
   }

   /**
    * Only looks at the columns when the upgraded flag is set; then a column whose name equals
    * either of two table strings, ignoring case, makes it true.
    */
   public boolean hasMatchingColumn() {
      if (this.upgraded) {
         Iterator iterator = this.getColumns().iterator();

         while(iterator.hasNext()) {
            ReportColumn column = (ReportColumn)iterator.next();
            if (column.getName().equalsIgnoreCase(decode(4568, -5264)) || column.getName().equalsIgnoreCase(decode(4601, -10532))) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Returns null for a scope that was never loaded.
    */
   public List<DynamicAttribute> getDynamicAttributes(AttributeScope scope) {
      return (List)this.attrs.get(scope);
   }

   /**
    * Scans all criteria and lets the last one of a visibility type decide: the type that
    * addDefaultCriteria adds selects the user resolver, and the other recognised type selects the
    * owner resolver. With neither present the context's user is returned, or null when the context
    * is null. Example: [owner-type, user-type] selects the user resolver.
    */
   public UserProfile resolveExecutingUser(ReportContext context) {
      ReportExecutorUserOrgVisibilityResolver resolver = null;
      Iterator iterator = this.getCriteria().iterator();

      while(iterator.hasNext()) {
         ReportCriteriaValue value = (ReportCriteriaValue)iterator.next();
         if (decode(4582, -21946).equals(value.getType())) {
            resolver = new ReportExecutorUserOrgVisibilityOwnerResolver();
         } else if (decode(4584, 8660).equals(value.getType())) {
            resolver = new ReportExecutorUserOrgVisibilityUserResolver();
         }
      }

      return resolver != null ? resolver.resolve(context) : (context != null ? context.getUser() : null);
   }

   /**
    * Resetting to null makes the next loadDynamicAttributes call rebuild the map.
    */
   public void clearDynamicAttributes() {
      this.attrs = null;
   }

   /**
    * These package-level helpers set or read fields directly and bypass the setters' checks, so
    * assignDescription neither trims nor limits length; each returns the value it assigned or
    * read.
    */
   static String assignCreatorUserId(ReportWizardDAO dao, String value) {
      return dao.creatorUserId = value;
   }

   static String assignDescription(ReportWizardDAO dao, String value) {
      return dao.description = value;
   }

   static String assignResourceBundle(ReportWizardDAO dao, String value) {
      return dao.resourceBundle = value;
   }

   static String resourceBundleOf(ReportWizardDAO dao) {
      return dao.resourceBundle;
   }

   static String reportIdOf(ReportWizardDAO dao) {
      return dao.reportId;
   }

   // Decodes an entry of the packed string table and caches the result
   private static String decode(int index, int key) {
      // The index is XORed with a fixed value and kept to 16 bits to give the slot. Example: index
      // 4601 gives slot 0 and index 4569 gives slot 32.
      int slot = (index ^ 4601) & '\uffff';
      // Only the first call for a slot decodes; later calls return the cached string whatever key
      // they pass.
      if (decodedStrings[slot] == null) {
         char[] chars = encodedStrings[slot].toCharArray();
         char seed;
         // The low byte of the entry's first character selects the offset subtracted from both key
         // bytes below.
         switch(chars[0] & 255) {
         case 0:
            seed = 219;
            break;
         case 1:
            seed = 220;
            break;
         case 2:
            seed = 237;
            break;
         case 3:
            seed = 124;
            break;
         case 4:
            seed = 200;
            break;
         case 5:
            seed = 39;
            break;
         case 6:
            seed = 150;
            break;
         case 7:
            seed = 34;
            break;
         case 8:
            seed = 152;
            break;
         case 9:
            seed = 95;
            break;
         case 10:
            seed = 71;
            break;
         case 11:
            seed = 226;
            break;
         case 12:
            seed = 106;
            break;
         case 13:
            seed = 11;
            break;
         case 14:
            seed = 65;
            break;
         case 15:
            seed = 67;
            break;
         case 16:
            seed = 60;
            break;
         case 17:
            seed = 225;
            break;
         case 18:
            seed = 57;
            break;
         case 19:
            seed = 217;
            break;
         case 20:
            seed = 153;
            break;
         case 21:
            seed = 174;
            break;
         case 22:
            seed = 66;
            break;
         case 23:
            seed = 3;
            break;
         case 24:
            seed = 139;
            break;
         case 25:
            seed = 37;
            break;
         case 26:
            seed = 240;
            break;
         case 27:
            seed = 185;
            break;
         case 28:
            seed = 165;
            break;
         case 29:
            seed = 221;
            break;
         case 30:
            seed = 148;
            break;
         case 31:
            seed = 179;
            break;
         case 32:
            seed = 87;
            break;
         case 33:
            seed = 6;
            break;
         case 34:
            seed = 75;
            break;
         case 35:
            seed = 178;
            break;
         case 36:
            seed = 22;
            break;
         case 37:
            seed = 195;
            break;
         case 38:
            seed = 206;
            break;
         case 39:
            seed = 187;
            break;
         case 40:
            seed = 198;
            break;
         case 41:
            seed = 92;
            break;
         case 42:
            seed = 14;
            break;
         case 43:
            seed = 138;
            break;
         case 44:
            seed = 104;
            break;
         case 45:
            seed = 61;
            break;
         case 46:
            seed = 188;
            break;
         case 47:
            seed = 36;
            break;
         case 48:
            seed = 192;
            break;
         case 49:
            seed = 176;
            break;
         case 50:
            seed = 40;
            break;
         case 51:
            seed = 42;
            break;
         case 52:
            seed = 55;
            break;
         case 53:
            seed = 24;
            break;
         case 54:
            seed = 160;
            break;
         case 55:
            seed = 145;
            break;
         case 56:
            seed = 33;
            break;
         case 57:
            seed = 20;
            break;
         case 58:
            seed = 15;
            break;
         case 59:
            seed = 105;
            break;
         case 60:
            seed = 161;
            break;
         case 61:
            seed = 26;
            break;
         case 62:
            seed = 80;
            break;
         case 63:
            seed = 2;
            break;
         case 64:
            seed = 143;
            break;
         case 65:
            seed = 81;
            break;
         case 66:
            seed = 121;
            break;
         case 67:
            seed = 1;
            break;
         case 68:
            seed = 190;
            break;
         case 69:
            seed = 44;
            break;
         case 70:
            seed = 25;
            break;
         case 71:
            seed = 30;
            break;
         case 72:
            seed = 127;
            break;
         case 73:
            seed = 132;
            break;
         case 74:
            seed = 63;
            break;
         case 75:
            seed = 253;
            break;
         case 76:
            seed = 244;
            break;
         case 77:
            seed = 12;
            break;
         case 78:
            seed = 76;
            break;
         case 79:
            seed = 99;
            break;
         case 80:
            seed = 214;
            break;
         case 81:
            seed = 202;
            break;
         case 82:
            seed = 110;
            break;
         case 83:
            seed = 17;
            break;
         case 84:
            seed = 216;
            break;
         case 85:
            seed = 21;
            break;
         case 86:
            seed = 130;
            break;
         case 87:
            seed = 72;
            break;
         case 88:
            seed = 243;
            break;
         case 89:
            seed = 248;
            break;
         case 90:
            seed = 112;
            break;
         case 91:
            seed = 203;
            break;
         case 92:
            seed = 94;
            break;
         case 93:
            seed = 31;
            break;
         case 94:
            seed = 4;
            break;
         case 95:
            seed = 100;
            break;
         case 96:
            seed = 54;
            break;
         case 97:
            seed = 46;
            break;
         case 98:
            seed = 97;
            break;
         case 99:
            seed = 109;
            break;
         case 100:
            seed = 91;
            break;
         case 101:
            seed = 8;
            break;
         case 102:
            seed = 155;
            break;
         case 103:
            seed = 246;
            break;
         case 104:
            seed = 137;
            break;
         case 105:
            seed = 74;
            break;
         case 106:
            seed = 38;
            break;
         case 107:
            seed = 199;
            break;
         case 108:
            seed = 45;
            break;
         case 109:
            seed = 129;
            break;
         case 110:
            seed = 68;
            break;
         case 111:
            seed = 171;
            break;
         case 112:
            seed = 213;
            break;
         case 113:
            seed = 224;
            break;
         case 114:
            seed = 232;
            break;
         case 115:
            seed = 182;
            break;
         case 116:
            seed = 116;
            break;
         case 117:
            seed = 49;
            break;
         case 118:
            seed = 82;
            break;
         case 119:
            seed = 133;
            break;
         case 120:
            seed = 154;
            break;
         case 121:
            seed = 228;
            break;
         case 122:
            seed = 79;
            break;
         case 123:
            seed = 172;
            break;
         case 124:
            seed = 156;
            break;
         case 125:
            seed = 113;
            break;
         case 126:
            seed = 234;
            break;
         case 127:
            seed = 118;
            break;
         case 128:
            seed = 238;
            break;
         case 129:
            seed = 204;
            break;
         case 130:
            seed = 209;
            break;
         case 131:
            seed = 205;
            break;
         case 132:
            seed = 166;
            break;
         case 133:
            seed = 58;
            break;
         case 134:
            seed = 233;
            break;
         case 135:
            seed = 169;
            break;
         case 136:
            seed = 117;
            break;
         case 137:
            seed = 201;
            break;
         case 138:
            seed = 215;
            break;
         case 139:
            seed = 227;
            break;
         case 140:
            seed = 196;
            break;
         case 141:
            seed = 50;
            break;
         case 142:
            seed = 144;
            break;
         case 143:
            seed = 0;
            break;
         case 144:
            seed = 193;
            break;
         case 145:
            seed = 23;
            break;
         case 146:
            seed = 115;
            break;
         case 147:
            seed = 5;
            break;
         case 148:
            seed = 218;
            break;
         case 149:
            seed = 162;
            break;
         case 150:
            seed = 210;
            break;
         case 151:
            seed = 158;
            break;
         case 152:
            seed = 32;
            break;
         case 153:
            seed = 108;
            break;
         case 154:
            seed = 28;
            break;
         case 155:
            seed = 111;
            break;
         case 156:
            seed = 85;
            break;
         case 157:
            seed = 103;
            break;
         case 158:
            seed = 223;
            break;
         case 159:
            seed = 88;
            break;
         case 160:
            seed = 194;
            break;
         case 161:
            seed = 141;
            break;
         case 162:
            seed = 230;
            break;
         case 163:
            seed = 146;
            break;
         case 164:
            seed = 93;
            break;
         case 165:
            seed = 69;
            break;
         case 166:
            seed = 164;
            break;
         case 167:
            seed = 47;
            break;
         case 168:
            seed = 208;
            break;
         case 169:
            seed = 147;
            break;
         case 170:
            seed = 90;
            break;
         case 171:
            seed = 43;
            break;
         case 172:
            seed = 125;
            break;
         case 173:
            seed = 255;
            break;
         case 174:
            seed = 73;
            break;
         case 175:
            seed = 107;
            break;
         case 176:
            seed = 135;
            break;
         case 177:
            seed = 77;
            break;
         case 178:
            seed = 142;
            break;
         case 179:
            seed = 10;
            break;
         case 180:
            seed = 163;
            break;
         case 181:
            seed = 48;
            break;
         case 182:
            seed = 27;
            break;
         case 183:
            seed = 41;
            break;
         case 184:
            seed = 140;
            break;
         case 185:
            seed = 212;
            break;
         case 186:
            seed = 241;
            break;
         case 187:
            seed = 83;
            break;
         case 188:
            seed = 62;
            break;
         case 189:
            seed = 13;
            break;
         case 190:
            seed = 114;
            break;
         case 191:
            seed = 18;
            break;
         case 192:
            seed = 59;
            break;
         case 193:
            seed = 35;
            break;
         case 194:
            seed = 123;
            break;
         case 195:
            seed = 186;
            break;
         case 196:
            seed = 149;
            break;
         case 197:
            seed = 250;
            break;
         case 198:
            seed = 189;
            break;
         case 199:
            seed = 184;
            break;
         case 200:
            seed = 159;
            break;
         case 201:
            seed = 191;
            break;
         case 202:
            seed = 177;
            break;
         case 203:
            seed = 119;
            break;
         case 204:
            seed = 64;
            break;
         case 205:
            seed = 96;
            break;
         case 206:
            seed = 242;
            break;
         case 207:
            seed = 168;
            break;
         case 208:
            seed = 249;
            break;
         case 209:
            seed = 84;
            break;
         case 210:
            seed = 211;
            break;
         case 211:
            seed = 236;
            break;
         case 212:
            seed = 207;
            break;
         case 213:
            seed = 173;
            break;
         case 214:
            seed = 78;
            break;
         case 215:
            seed = 151;
            break;
         case 216:
            seed = 122;
            break;
         case 217:
            seed = 251;
            break;
         case 218:
            seed = 183;
            break;
         case 219:
            seed = 102;
            break;
         case 220:
            seed = 52;
            break;
         case 221:
            seed = 128;
            break;
         case 222:
            seed = 235;
            break;
         case 223:
            seed = 197;
            break;
         case 224:
            seed = 56;
            break;
         case 225:
            seed = 86;
            break;
         case 226:
            seed = 254;
            break;
         case 227:
            seed = 136;
            break;
         case 228:
            seed = 175;
            break;
         case 229:
            seed = 29;
            break;
         case 230:
            seed = 53;
            break;
         case 231:
            seed = 101;
            break;
         case 232:
            seed = 7;
            break;
         case 233:
            seed = 70;
            break;
         case 234:
            seed = 120;
            break;
         case 235:
            seed = 180;
            break;
         case 236:
            seed = 239;
            break;
         case 237:
            seed = 167;
            break;
         case 238:
            seed = 157;
            break;
         case 239:
            seed = 131;
            break;
         case 240:
            seed = 252;
            break;
         case 241:
            seed = 247;
            break;
         case 242:
            seed = 181;
            break;
         case 243:
            seed = 16;
            break;
         case 244:
            seed = 170;
            break;
         case 245:
            seed = 89;
            break;
         case 246:
            seed = 134;
            break;
         case 247:
            seed = 229;
            break;
         case 248:
            seed = 222;
            break;
         case 249:
            seed = 231;
            break;
         case 250:
            seed = 9;
            break;
         case 251:
            seed = 19;
            break;
         case 252:
            seed = 126;
            break;
         case 253:
            seed = 51;
            break;
         case 254:
            seed = 98;
            break;
         default:
            seed = 245;
         }

         char offset = seed;
         // The low byte of the key minus the offset, wrapped into 0..255. Example: a low byte of
         // 11 with an offset of 219 gives 11 - 219 + 256 = 48.
         int evenKey = (key & 255) - offset;
         if (evenKey < 0) {
            evenKey += 256;
         }

         // The same step for the key's high byte, after masking the key to 16 bits so a negative
         // int contributes only its lower two bytes.
         int oddKey = ((key & '\uffff') >>> 8) - offset;
         if (oddKey < 0) {
            oddKey += 256;
         }

         // Even and odd positions each use their own rolling key. After each character is XORed,
         // its key is rotated left by 5 within 8 bits and mixed with the character just produced,
         // so every output character affects the next key of the same parity.
         for(int position = 0; position < chars.length; ++position) {
            if (position % 2 == 0) {
               chars[position] = (char)(chars[position] ^ evenKey);
               evenKey = (evenKey << 5 | evenKey >>> 3) ^ chars[position];
               evenKey &= 255;
            } else {
               chars[position] = (char)(chars[position] ^ oddKey);
               oddKey = (oddKey << 5 | oddKey >>> 3) ^ chars[position];
               oddKey &= 255;
            }
         }

         // Interning makes repeated results the same String instance, and storing it in the slot
         // makes later calls skip decoding.
         decodedStrings[slot] = (new String(chars)).intern();
      }

      return decodedStrings[slot];
   }
}
