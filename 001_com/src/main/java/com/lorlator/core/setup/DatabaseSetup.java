/*
 * Seeds a database with the rows the application needs before it can start: organizations, default
 * users, permissions, lookup and catalog records, enum label rows, a version record and startup
 * build info. The constructor checks product registration first. initialize then hands a SetupTask
 * to the executor, commits when auto-commit is off, and applies each CombinedLimit update that
 * SetupFlags has not yet recorded. Most steps look for existing data and insert only what is
 * missing, so they can run again on a populated database. Every literal name, SQL text and message
 * comes from decodeString, which reads a table unpacked once by the static initializer and caches
 * each result.
 */
package com.lorlator.core.setup;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.lorlator.appl.ContentListing;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.appl.lookup.CourseLookup;
import com.lorlator.appl.organization.OrgDefinition;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.organization.OrganizationManager;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.report.handler.ReportObjectHandler;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.UserDao;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.permission.ItemRecordDao;
import com.lorlator.dao.appl.user.CertificationDao;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.hierarchy.AsyncExecutor;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.objects.ObjectType;
import com.lorlator.txserver.LicenseTotalUsersLimitException;
import com.lorlator.util.CipherFactory;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Initialize the database with necessary contents to ensure that
 * the system can start.
 *
 */
public class DatabaseSetup
{
   /**
    * Holds the 55 masked entries built by the static initializer; decodeString indexes into it and
    * transforms an entry before returning it, so these values are never used directly as text.
    */
   private static final String[] decodedStrings;
   /**
    * Parallel to decodedStrings by index; an entry stays null until decodeString first resolves
    * that index, and after that the cached value is returned.
    */
   private static final String[] decodeCache;

   // Unpacks the masked string table read by decodeString.
   static
   {
      // Sized to match decodeCache; the packed input must yield no more than 55 parts, or the
      // count++ store goes past the end of the array.
      String[] strings = new String[55];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // Length of the first part of the first packed string; each later part's length is read from
      // the character just before it.
      int partLength = 4;
      int pos = -1;
      int key = 226;
      boolean lastPart = false;
      while (true)
      {
         // pos starts at -1, so this increment lands on the first character of the first part; on
         // later passes pos points at a length character, and the increment steps past it onto the
         // part's data.
         pos++;
         char[] chars = packed.substring(pos, pos + partLength).toCharArray();
         int i = 0;
         do
         {
            int mask;
            // The mask cycles through seven values by character position, and each mask is
            // combined with the current key, so the same masked character decodes differently at
            // different positions.
            switch (i % 7)
            {
               case 0: mask = 85; break;
               case 1: mask = 82; break;
               case 2: mask = 52; break;
               case 3: mask = 30; break;
               case 4: mask = 238; break;
               case 5: mask = 122; break;
               default: mask = 155; break;
            }
            // XOR with (key ^ mask) is its own inverse, so applying the same step again would
            // reproduce the packed characters.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
         }
         while (i < chars.length);
         // Interning makes every copy of the unpacked text share one String instance.
         strings[count++] = new String(chars).intern();
         // Moves past the part just unpacked; if data remains, the character at the new position
         // gives the next part's length, and the loop continues from there.
         if ((pos += partLength) < packedLength)
         {
            partLength = packed.charAt(pos);
            continue;
         }
         // The loop handles exactly two packed strings: after the second one runs out, lastPart is
         // already true and the loop exits.
         if (lastPart)
            break;
         // Switches to the second packed string with its own first-part length and key, then
         // restarts the position at -1.
         packed = "";
         packedLength = packed.length();
         partLength = 11;
         pos = -1;
         key = 98;
         lastPart = true;
      }
      decodedStrings = strings;
      // The cache starts empty, with one slot per table entry; decodeString fills slots lazily.
      decodeCache = new String[55];
   }

   /**
    * Built from the same decodeString arguments that grantStandardReport passes to SetupFlags, so
    * it names the flag that step checks and sets.
    */
   final static String setupFlagName = decodeString(-21086, -16563);
   public final static String reportFlagName = decodeString(-21119, -9461);
   public final static String adminUserName = decodeString(-21112, -18398);
   public static final String lockedUserName = decodeString(-21104, 27417);
   /**
    * Built from the same arguments as the first name that ensureAdminUsers gives the second
    * default user.
    */
   public final static String trainerUserName = decodeString(-21095, 18555);
   public final static String studentUserName = decodeString(-21106, 29627);
   public final static String defaultCatalogName = decodeString(-21105, 19125);
   public final static String guestRoleName = decodeString(-21091, -16747);
   /**
    * Built from the same arguments as the last name that ensureAdminUsers gives the admin user.
    */
   public final static String defaultOrgName = decodeString(-21094, -19913);

   /**
    * Construction fails with a RuntimeException from registerProduct when the registration check
    * finds no matching row, so no instance exists until that check passes.
    */
   public DatabaseSetup(ContextManager contextMgr, Connection conn)
   {
      this.registerProduct(contextMgr, conn);
   }

   /**
    * Performs all setup tasks.
    */
   final void initialize(ContextManager contextMgr, AsyncExecutor executor, Connection conn, 
      ReportObjectHandler reportObjectHandler, OrganizationManager orgManager, Optional<Integer> userLicMax)
      throws Exception
   {
      try
      {
         // Passes this instance, the connection and the license limit to a SetupTask; the commit
         // below runs only after execute returns.
         this.scheduleSetup(contextMgr, executor, conn, reportObjectHandler, userLicMax);

         // commit the scheduled work when auto-commit is off
         if (!conn.getAutoCommit())
            conn.commit();

         // Runs after the commit, so the pending updates see the rows written by the scheduled
         // task when the executor has run it by then.
         this.applyPendingUpdates(contextMgr, conn);

         // Logged only when scheduling, the commit and all pending updates finish without
         // throwing.
         AbstractLogger.getLogger().info(decodeString(-21108, 7362));
      }
      catch (Exception ex)
      {
         throw ex;
      }
   }

   /**
    * Applies the setup updates that have not been recorded yet.
    */
   private void applyPendingUpdates(ContextManager contextMgr, Connection conn)
      throws Exception
   {
      String key = SetupMode.current();
      // A set of updates already applied; the loop below also adds to it in memory, so a later
      // check in the same run skips an update that has just run.
      EnumSet<CombinedLimit> updates = SetupFlags.getApplied(conn);
      try {
      for (CombinedLimit u : CombinedLimit.values())
      {
         try
         {
            // An update runs only when it is missing from the applied set and its own key flag is
            // also absent, so either record alone is enough to skip it.
            if (!updates.contains(u) &&
               isAbsent(conn,u.key()))
            {
               // Without a context manager the update itself is skipped, yet its key is still
               // recorded below, so it is treated as done on later runs.
               if (contextMgr != null) u.apply(conn, contextMgr);
               recordSetup(conn,u.key());
               updates.add(u);
            }
         }
         catch (Exception ex)
         {
            throw ex;
         }
         if (key != null) break;
      }
      }
      catch(Exception ex){
    	  // Any failure is logged at ERROR level and then rethrown, so initialize also fails, and
    	  // updates already recorded stay recorded.
    	  AbstractLogger.getLogger().log(LogLevel.ERROR, decodeString(-21080, -16189), ex);
    	  throw ex;
      }
   }

   private void scheduleSetup(final ContextManager contextMgr, final AsyncExecutor executor, final Connection conn, 
      final ReportObjectHandler reportObjectHandler, final Optional<Integer> userLicMax) throws ExecutionException
   {
      // Wraps the connection in a java.util.Optional, which is empty when conn is null.
      executor.execute(new SetupTask(this, contextMgr, userLicMax, conn, reportObjectHandler), java.util.Optional.ofNullable(conn));
   }

   void registerProduct(ContextManager contextMgr, Connection conn)
   {
      // The check runs only with a context manager, and only when registration is required or the
      // database reports itself current.
      if (contextMgr != null && (contextMgr.getRegistration().isRequired() || isUpToDate(conn)))
      {
         // The flag name is a stored prefix followed by the current edition code, so each edition
         // needs its own registration row.
         String flagName = decodeString(-21064, -15023) + com.lorlator.core.ProductEdition.CURRENT.getCode();
         int count = QueryExecutor.queryInteger(decodeString(-21113, -14258),
            conn, flagName, LookupMode.DEFAULT);
         // A count of zero means no row matched the edition flag, and construction is aborted.
         if (count == 0)
            throw new RuntimeException(decodeString(-21058, -555));
      }
   }

   boolean isUpToDate(Connection conn)
   {
      // Picks the database type that matches this connection and lets it decide whether the schema
      // is current.
      return DatabaseType.forConnection(conn).isCurrent(conn);
   }

   private void ensureVersionRecord(Connection conn)  
   {
      try
      {
         // Inserts the record only when DatabaseType reports none, so repeated runs do not add
         // duplicates.
         if (!DatabaseType.hasVersionRecord(conn))
            QueryExecutor.update(decodeString(-21085, 28690), conn, decodeString(-21073, -9823));
      }
      catch (Exception ex)
      {
         // Failures are logged as a warning with the exception text and are not passed on to the
         // caller.
         AbstractLogger.getLogger().warning(decodeString(-21115, 13418) + ex.toString());
      }
   }

   public static void grantCoursewarePermissions(Connection conn)
   {
      String key = SetupMode.current();
      ItemRecordDao permDao = new ItemRecordDao(conn);
      // Loads the content listings selected by a stored filter; each listing's id is checked for
      // courseware permission below.
      List contentObjs = ContentOrganization.getListingObj(conn, decodeString(-21061, 13222));
      for (Iterator it = contentObjs.iterator(); it.hasNext();)
      {
         ContentListing co = (ContentListing) it.next();
         try
         {
            // Grants default courseware permission only to listings that have none, so running
            // this again adds nothing for listings already covered.
            if (!permDao.hasPermission(co.getId(), ObjectType.COURSEWARE))
               PermissionChecker.grantDefault(conn,
                  co.getId(),
                  ObjectType.COURSEWARE);
         }
         catch (RuntimeException ex)
         {
            throw ex;
         }
         if (key != null) break;
      }
   }

   private static void insertEnumValues(Connection conn) throws SQLException
   {
      String key = SetupMode.current();
      // Labels are localized with the JVM default locale at setup time, so the stored text depends
      // on the server's locale.
      Locale currLocale = Locale.getDefault();
      for(int i = 0; i < CourseStatus.values().length; i++){
          CourseStatus status = CourseStatus.values()[i];
          // Builds each statement by concatenating stored SQL fragments around the status ordinal
          // and its localized label.
          String sql = decodeString(-21103, -15756) + status.ordinal() + decodeString(-21057, -10901) + status.getLabel().localize(currLocale) + decodeString(-21102, 11241);
          // Each row is written through executeUpdate, which gives no signal back when a statement
          // fails.
          executeUpdate(conn, sql);
          if (key != null) break;
      }
      
      for(int i = 0; i < UserStatus.values().length; i++){
          UserStatus status = UserStatus.values()[i];
          // Same pattern as the course statuses, except that UserStatus takes the locale directly
          // in getLabel rather than through a label object.
          String sql = decodeString(-21117, 28434) + status.ordinal() + decodeString(-21057, -10901) + status.getLabel(currLocale) + decodeString(-21102, 11241);
          executeUpdate(conn, sql);
          if (key != null) break;
      }
   }

   private static void executeUpdate(Connection conn, String str) throws SQLException
   {
   	Statement stmt;
   	try{
	      // Creates a fresh statement for each call; it is closed in the finally block below
	      // whether or not the update succeeds.
	      stmt = conn.createStatement();
	      Throwable throwable = null;
	      try{
	      stmt.executeUpdate(str);
	      }catch (Throwable throwable1) {
		        // Remembers the failure so that an exception from close can be attached to it as
		        // suppressed, instead of replacing it.
		        throwable = throwable1;
		        throw throwable1;
		   } finally {		   
		        if (stmt != null) {
		            if (throwable != null) {
		                try {
		                    // When the update has already failed, a failure in close is recorded
		                    // on the first exception, so the original error is the one reported.
		                    stmt.close();
		                }
		                catch (Throwable throwable2) {
		                    throwable.addSuppressed(throwable2);
		                }
		            }
		            else {
		                stmt.close();
		            }
		        }
	   	}
	   }catch(SQLException e){
	   	// Any SQLException, from creating the statement or from running it, ends the method
	   	// quietly, with no return value or flag to tell the caller.
	   	return;
	   }
   }

   private static void setupOrganizations(ContextManager contextMgr,
      Connection conn)
   {
      Organization2 org;
      // The first organization uses the same stored id as both its id and its parent id, so it is
      // its own parent; other organizations and the pool grants refer to this id.
      if (!Organization2.exists(conn,decodeString(-21088, -28332)))
      {
         org = new Organization2(decodeString(-21088, -28332));
         org.setParentId(decodeString(-21088, -28332));
         org.setName(decodeString(-21118, -7430));
         boolean b = false;
         // With a context manager, display-name localization follows the organization settings;
         // without one it is always on.
         if (contextMgr != null)
            b = contextMgr.getSettings().getOrganizationSettings().isLocalized();
            else b = true;
         String orgName = decodeString(-21090, -10029);
         org.setDisplayName(orgName, b);

         OrganizationManager au;

         // Without a context manager, a scoped manager with ALL scope and SYSTEM identity performs
         // the insert, so setup can create organizations before a context exists.
         if (contextMgr == null)
            au =  new com.lorlator.appl.organization.ScopedOrganizationManager(
               null,
               com.lorlator.security.access.model.scope.ScopeLevel.ALL,
               com.lorlator.security.access.model.identity.IdentityKind.SYSTEM);
         else
            au = contextMgr.getOrganizationManager();
         
         au.add(conn, org, null);
      }      
      
      // The second organization is created only when missing and is placed under the first
      // organization's id.
      if (!Organization2.exists(conn,decodeString(-21120, -2297)))
      {
         org = new Organization2(decodeString(-21120, -2297));
         org.setParentId(decodeString(-21088, -28332));
         org.setName(decodeString(-21093, 6654));
         boolean b = false;
         if (contextMgr != null)
            b = contextMgr.getSettings().getOrganizationSettings().isLocalized();
            else b = true;
         // Reuses the stored text just set as the name, so this organization's name and display
         // name come from the same value.
         String orgName = decodeString(-21093, 6654);
         org.setDisplayName(orgName, b);

         OrganizationManager au;
         
         if (contextMgr == null)
            au =  new com.lorlator.appl.organization.ScopedOrganizationManager(
               null,
               com.lorlator.security.access.model.scope.ScopeLevel.ALL,
               com.lorlator.security.access.model.identity.IdentityKind.SYSTEM);
         else
            au = contextMgr.getOrganizationManager();

         au.add(conn, org, null);
      }
      
      // This third organization is handled only with a context manager and only when the
      // configuration enables organization setup.
      if (contextMgr != null &&
                  contextMgr.getConfiguration().getOptions().isOrganizationSetupEnabled())
        try
        {
           // The load is used as an existence test: an AppException means the organization is
           // missing, and it is created in the catch block.
           Organization2.load(conn, decodeString(-21059, 17982));
        }
        catch (com.lorlator.error.AppException ex)
        {
           // Built from the system user's organization id together with three stored strings, one
           // of which is the first organization's id.
           Organization2 o = new Organization2(contextMgr.getSystemUser().getOrganization().getId(),
              decodeString(-21088, -28332), decodeString(-21059, 17982), decodeString(-21089, 10245));
           contextMgr.getOrganizationManager().add(conn, o, null);
        }
   }

   static final void ensureAdminUsers(ContextManager contextMgr, Connection conn, Optional<Integer> userLicMax)
   {
      // The admin id comes from the access settings; a blank value falls back to a stored default
      // id.
      String adminId = AccessEvaluator.load(conn).getAdminId();
      if (Validate.isBlank(adminId))
      {
          adminId = decodeString(-21097, 7678);
      }

      // The admin user is created only when no assignment is found for that id.
      if (UserAssignment.find(contextMgr, conn, adminId)== null)
      {
         AbstractLogger.getLogger().info(decodeString(-21100, -21163) + adminId);
         String passwd = decodeString(-21083, -18363);
         // UserFactory creates the user object from the id, a stored password and the connection;
         // the fields set below are written by save.
         UserAssignment u1 = com.lorlator.appl.user.UserFactory.getInstance(conn).create(adminId, passwd, conn);
         u1.setFirstName(decodeString(-21077, 19545));
         u1.setLastName(decodeString(-21094, -19913));
         u1.setEmail(decodeString(-21087, 17685));
         u1.setRemarks("");
         // Creation time comes from Clock.now(), while recordStartupInfo uses
         // System.currentTimeMillis().
         long currTime = Clock.now();
         u1.setCreationTime(currTime);
         try
         {
            // The system user is passed as the acting user only when a context manager exists, and
            // the fourth argument is true only in that case.
            u1.save(contextMgr, conn,
               contextMgr == null? null :contextMgr.getSystemUser(),
               contextMgr != null, userLicMax);
         }
         catch (LicenseTotalUsersLimitException ex)
         {
         }

         OrganizationManager au;
         OrgDefinition o = u1.getOrgDefinition();

         // Without a context manager a SystemOrganizationManager is built with true; otherwise the
         // context's manager applies the user's organization definition.
         if (contextMgr == null)
            au = new com.lorlator.appl.organization.SystemOrganizationManager(true);
         else
            au = contextMgr.getOrganizationManager();
         o.apply(au, conn);

      }
      // The second default user, with a fixed stored id, is handled only when no assignment is
      // found for that id.
      if (UserAssignment.find(contextMgr, conn, decodeString(-21060, 25974)) == null)
      {
         AbstractLogger.getLogger().info(decodeString(-21081, 1353));
         boolean userExist = (new UserDao(conn)).exists(decodeString(-21060, 25974));
         // True when the user has no assignments; despite the name, a false value means
         // assignments exist, and the method returns at once without changes.
         boolean stuNotAssigned = new com.lorlator.dao.appl.user.AssignmentDao(conn).findByUser(decodeString(-21060, 25974), contextMgr).isEmpty();
         if (!stuNotAssigned)
         {
            return;
         } else if (userExist)
         {
            // Deletes the user's certification rows, then schedule rows matching a stored
            // condition, then the user row, and then any remaining records, in that order.
            CertificationDao halDao = new CertificationDao(conn);
            halDao.deleteByUser(decodeString(-21060, 25974));

            com.lorlator.dao.schedule.ScheduleDao sceDao =
                  new com.lorlator.dao.schedule.ScheduleDao(conn);
            sceDao.deleteWhere(decodeString(-21116, -17486), new String[]
            {
               decodeString(-21060, 25974)
            });

            new UserDao(conn)
               .delete(decodeString(-21060, 25974));

            com.lorlator.dao.appl.user.UserRecordCleaner.removeUser(conn, decodeString(-21060, 25974));
         }

         String passwd = "";
         UserAssignment u1 = com.lorlator.appl.user.UserFactory.getInstance(conn).create(decodeString(-21060, 25974),
               passwd, conn);

         // The first name uses the same stored value as trainerUserName.
         u1.setFirstName(decodeString(-21095, 18555));
         u1.setLastName(decodeString(-21092, -9390));
         u1.setEmail(decodeString(-21078, 14960));
         u1.setRemarks("");
         // This user is saved with LOCKED status, unlike the admin user, whose status is left at
         // the factory default.
         u1.setStatus(UserStatus.LOCKED);
         long currTime = Clock.now();
         u1.setCreationTime(currTime);
         try
         {
            // Same save call as for the admin: with a context manager its system user is the
            // actor, and a license-limit failure is ignored below.
            u1.save(contextMgr, conn,
	          contextMgr == null? null: contextMgr.getSystemUser(),
               contextMgr != null, userLicMax);
         }
         catch (LicenseTotalUsersLimitException ex)
         {
         }

         OrganizationManager au;
         OrgDefinition o = u1.getOrgDefinition();

         if (contextMgr == null)
            au = new com.lorlator.appl.organization.SystemOrganizationManager(true);
         else
            au = contextMgr.getOrganizationManager();
         o.apply(au, conn);
      }
   }

   private static final void ensureDefaultRecord(Connection conn)
   {
      try
      {
      	
         // Looks up the lookup record under the default session key and inserts one only when none
         // exists.
         CourseLookup l = com.lorlator.appl.lookup.CourseLookupDao.find(conn,
         	CourseLookup.SessionConstants.DEFAULT_KEY);
         if (l == null){  
            // The new record uses the default key for both its key and its last argument, true for
            // the flag, one stored string, and two empty strings.
            l = new CourseLookup(
            	CourseLookup.SessionConstants.DEFAULT_KEY,
               true, decodeString(-21101, 4853), "",
               "", CourseLookup.SessionConstants.DEFAULT_KEY);
            com.lorlator.appl.lookup.CourseLookupDao.insert(conn, l);
         }
      }
      catch (RuntimeException ex)
      {
         throw ex;
      }
   }

   private static final void ensureDefaultCatalog(ContextManager contextMgr,
      Connection conn) throws SQLException
   {
      // Does nothing without a context manager, because the DAO and the new catalog both need the
      // system user.
      if(contextMgr == null) return;
      CatalogDao catDao = new CatalogDao(conn,contextMgr.getSystemUser());
      Iterable<Catalog> existingCats = catDao.getCatalogs();
      boolean found = false;
      String key = SetupMode.current();
      for (Iterator<Catalog> i = existingCats.iterator(); i.hasNext(); )
      {
        Catalog cat = i.next();
        // Compares catalog names with equals, so the match is exact and case-sensitive.
        if (decodeString(-21079, -19264).equals(cat.getName()))
        {
           found = true;
           break;
        }
        if (key != null) break;
      }
      if (!found)
      {
         // The new catalog belongs to the system user's domain and takes the same stored name used
         // in the search above.
         Catalog cat = new Catalog(contextMgr.getSystemUser()
            .getDomain().getId(),
            decodeString(-21079, -19264));
         catDao.add(cat);
      }
   }

   /**
    * Runs the given query and returns its int result.
    */
   public static final int queryCount(Connection conn, String sqlLike)
   {
      // Combines a stored query template with the caller's text in a CountQuery and returns the
      // number it yields for this connection.
      return new com.lorlator.data.jdbc.CountQuery(decodeString(-21062, -4297),
         sqlLike).execute(conn);
   }

   static final boolean grantStandardReport(ContextManager contextMgr,
      ReportObjectHandler reportObjectHandler,
      Connection conn) throws SQLException
   {
      String  key = SetupMode.current();
      // Uses the same flag as setupFlagName; once it is set, this method does nothing and returns
      // false.
      if (!SetupFlags.isSet(conn,decodeString(-21086, -16563)))
      {
         int count = countStandardReportPermissions(conn);
         AbstractLogger.getLogger().debug(decodeString(-21098, -12531) + count);
         // Grants are added only when no standard-report permission exists yet, so existing
         // permissions are not duplicated.
         if (count == 0)
         {
            // The report names come from the handler for this context; each name gets a standard
            // grant of type STANDARD_REPORT.
            List objReportNames =
               reportObjectHandler.getReportNames(contextMgr);
    	   AbstractLogger.getLogger().debug(decodeString(-21074, -31586) + objReportNames.toString());  
            for(Iterator i = objReportNames.iterator(); i.hasNext();){
              String name = (String)i.next();
         	       PermissionChecker.grantStandard(conn, name, ObjectType.STANDARD_REPORT);
    	        if (key != null) break;
            }
         }
         // The flag is set even when permissions already existed and nothing was granted, so later
         // runs skip this step.
         SetupFlags.set(conn,decodeString(-21086, -16563));
         // True means this call made the check and set the flag; false means an earlier run had
         // already done so.
         return true;
      }
      else
         return false;
   }

   private static final int countStandardReportPermissions(Connection conn)
   {
      ItemRecordDao permDao = new ItemRecordDao(conn);
      // Counts every permission of type STANDARD_REPORT, whatever its name.
      return permDao.countByType(ObjectType.STANDARD_REPORT);
   }

   private static final void grantPoolPermissions(Connection conn)
   {
      ItemRecordDao permDao = new ItemRecordDao(conn);
      // Each pool type is checked by its stored name and granted only when no permission with that
      // name and type exists, so the three grants are independent.
      int count = permDao.countByName(decodeString(-21082, -20935), ObjectType.CERTIFICATION_POOL);
      if (count == 0)
         permDao.grant(2, decodeString(-21082, -20935), ObjectType.CERTIFICATION_POOL,
                   decodeString(-21088, -28332), "", com.lorlator.appl.permission.PermissionOperator.OR);

      count = permDao.countByName(decodeString(-21084, 25777), ObjectType.QUESTION_POOL);
      if (count == 0)
         permDao.grant(2, decodeString(-21084, 25777), ObjectType.QUESTION_POOL,
                   decodeString(-21088, -28332), "", com.lorlator.appl.permission.PermissionOperator.OR);

      count = permDao.countByName(decodeString(-21099, -24040), ObjectType.TEST_POOL);
      if (count == 0)
         permDao.grant(2, decodeString(-21099, -24040), ObjectType.TEST_POOL,
                   decodeString(-21088, -28332), "", com.lorlator.appl.permission.PermissionOperator.OR);
   }

   private static final boolean isAbsent(Connection conn, String key)throws SQLException
   {
      // True when SetupFlags has no entry for the key; applyPendingUpdates uses it as the second
      // skip check.
      return !SetupFlags.isSet(conn,key);
   }
   
   private static final void recordSetup(Connection conn,String key) throws SQLException
   {
      // Marks the key as applied in the database, so isAbsent returns false for it from then on.
      SetupFlags.set(conn,key);
   }

   /**
    * Stores the configuration with the current cipher, then
    * initializes the cipher from the stored configuration.
    */
    public static final void refreshCache(Connection conn, String sce_config)  
    {
        // The configuration is saved through the cipher currently held by CipherFactory, then
        // loaded back and used to initialize CipherFactory.
        com.lorlator.dao.config.ConfigDao dao = new com.lorlator.dao.config.ConfigDao(conn);
        // This save runs outside the try, so its failures reach the caller unwrapped.
        dao.save(CipherFactory.getCipher(), sce_config);
        try
        {
           // Any exception while loading or initializing is wrapped in a RuntimeException that
           // keeps the original as its cause.
           CipherFactory.initialize(dao.load());
        }
        catch (Exception ex)
        {
           throw new RuntimeException(ex.toString(), ex);
        }
    }

   public static void verifyAllSetupsPresent(Connection conn)
   {
      // The complement of the applied set, so despite its name it holds the CombinedLimit values
      // not yet applied.
      EnumSet recordedSetups = EnumSet.complementOf(SetupFlags.getApplied(conn));
      // Throws when any update is missing, with the missing names joined by commas after a stored
      // message; an empty set passes.
      if (!recordedSetups.isEmpty())
         throw new RuntimeException(decodeString(-21096, -31579) +
            Joiner.on(',').join(recordedSetups));
   }

    private void recordStartupInfo(Connection conn)
    {
      // The build info string is the value checked for and written below, so each distinct build
      // is recorded once.
      String info = Info.getBuildInfo();
      java.sql.Timestamp currTime = new java.sql.Timestamp (System.currentTimeMillis());
      try
      {
         // Counts existing rows that match this build info; any non-zero count ends the method
         // without writing.
         int r = QueryExecutor.queryIntegerWithParams (decodeString(-21114, -16400),
                        conn, decodeString(-21110, 3423),
                        LookupMode.DEFAULT,
                        new StringParam (info));
         if (r != 0)
            return;

         // Inserts the build info together with the current time as a JDBC timestamp.
         QueryExecutor.updateWithParams(decodeString(-21107, -5494),
            conn, decodeString(-21076, 30516),
            new StringParam (info), new TimestampParam (currTime));
      }
      catch (RuntimeException ex)
      {
      }
    }

    /**
     * Package-level static entry point to the private instance method, so other classes in the
     * package can run it for a given instance.
     */
    static void recordStartupInfoFor(DatabaseSetup app, Connection conn)
    {
      app.recordStartupInfo (conn);
    }

    /**
     * Package-level access to grantPoolPermissions, which is private.
     */
    static void ensurePoolPermissions(Connection conn)
    {
      grantPoolPermissions (conn);
    }

    /**
     * Package-level access to setupOrganizations, which is private.
     */
    static void setupOrganizationsFor(ContextManager ctx, Connection conn)
    {
      setupOrganizations (ctx, conn);
    }

    /**
     * Package-level access to ensureDefaultRecord, which is private.
     */
    static void ensureDefaultRecordFor(Connection conn)
    {
      ensureDefaultRecord (conn);
    }

    /**
     * Package-level access to ensureDefaultCatalog, which is private; its SQLException is passed
     * on.
     */
    static void ensureDefaultCatalogFor(ContextManager ctx, Connection conn) throws SQLException
    {
      ensureDefaultCatalog (ctx, conn);
    }

    /**
     * Package-level access to insertEnumValues, which is private.
     */
    static void insertEnumValuesFor(Connection conn) throws SQLException
    {
      insertEnumValues (conn);
    }

    /**
     * Package-level access to the private instance method ensureVersionRecord for a given
     * instance.
     */
    static void ensureVersionRecordFor(DatabaseSetup app, Connection conn) 
    {
      app.ensureVersionRecord (conn);
    }

	private static String decodeString( final int v, final int k ) {
		// Maps v to a table index; every caller's v must map to an index below 55, or the array
		// lookups below throw.
		final int idx = (v^0xffffad8e) & 0xffff;

		// The cache is keyed only by index, so the k given on the first call for an index fixes
		// the result; later calls with the same v return the cached text whatever k they pass.
		if ( decodeCache[idx] == null ) {
			final char[] table = decodedStrings[idx].toCharArray();
			final int shift;
			// The first character's low byte selects a shift from a fixed table that maps each of
			// the 256 byte values to a distinct shift.
			switch ( table[0] & 0xff ) {
				case 0:   shift = 1;  break;
				case 1:   shift = 58;  break;
				case 2:   shift = 56;  break;
				case 3:   shift = 120;  break;
				case 4:   shift = 191;  break;
				case 5:   shift = 99;  break;
				case 6:   shift = 150;  break;
				case 7:   shift = 32;  break;
				case 8:   shift = 12;  break;
				case 9:   shift = 254;  break;
				case 10:   shift = 127;  break;
				case 11:   shift = 136;  break;
				case 12:   shift = 89;  break;
				case 13:   shift = 205;  break;
				case 14:   shift = 250;  break;
				case 15:   shift = 91;  break;
				case 16:   shift = 42;  break;
				case 17:   shift = 216;  break;
				case 18:   shift = 83;  break;
				case 19:   shift = 73;  break;
				case 20:   shift = 149;  break;
				case 21:   shift = 253;  break;
				case 22:   shift = 84;  break;
				case 23:   shift = 69;  break;
				case 24:   shift = 224;  break;
				case 25:   shift = 175;  break;
				case 26:   shift = 71;  break;
				case 27:   shift = 76;  break;
				case 28:   shift = 74;  break;
				case 29:   shift = 72;  break;
				case 30:   shift = 239;  break;
				case 31:   shift = 151;  break;
				case 32:   shift = 36;  break;
				case 33:   shift = 8;  break;
				case 34:   shift = 78;  break;
				case 35:   shift = 139;  break;
				case 36:   shift = 75;  break;
				case 37:   shift = 10;  break;
				case 38:   shift = 66;  break;
				case 39:   shift = 193;  break;
				case 40:   shift = 102;  break;
				case 41:   shift = 107;  break;
				case 42:   shift = 221;  break;
				case 43:   shift = 166;  break;
				case 44:   shift = 86;  break;
				case 45:   shift = 185;  break;
				case 46:   shift = 188;  break;
				case 47:   shift = 237;  break;
				case 48:   shift = 142;  break;
				case 49:   shift = 243;  break;
				case 50:   shift = 60;  break;
				case 51:   shift = 230;  break;
				case 52:   shift = 34;  break;
				case 53:   shift = 30;  break;
				case 54:   shift = 101;  break;
				case 55:   shift = 137;  break;
				case 56:   shift = 121;  break;
				case 57:   shift = 160;  break;
				case 58:   shift = 212;  break;
				case 59:   shift = 9;  break;
				case 60:   shift = 186;  break;
				case 61:   shift = 163;  break;
				case 62:   shift = 117;  break;
				case 63:   shift = 13;  break;
				case 64:   shift = 238;  break;
				case 65:   shift = 45;  break;
				case 66:   shift = 46;  break;
				case 67:   shift = 183;  break;
				case 68:   shift = 155;  break;
				case 69:   shift = 124;  break;
				case 70:   shift = 235;  break;
				case 71:   shift = 77;  break;
				case 72:   shift = 132;  break;
				case 73:   shift = 95;  break;
				case 74:   shift = 251;  break;
				case 75:   shift = 113;  break;
				case 76:   shift = 25;  break;
				case 77:   shift = 196;  break;
				case 78:   shift = 65;  break;
				case 79:   shift = 167;  break;
				case 80:   shift = 26;  break;
				case 81:   shift = 153;  break;
				case 82:   shift = 28;  break;
				case 83:   shift = 152;  break;
				case 84:   shift = 55;  break;
				case 85:   shift = 64;  break;
				case 86:   shift = 255;  break;
				case 87:   shift = 165;  break;
				case 88:   shift = 54;  break;
				case 89:   shift = 209;  break;
				case 90:   shift = 16;  break;
				case 91:   shift = 164;  break;
				case 92:   shift = 63;  break;
				case 93:   shift = 21;  break;
				case 94:   shift = 97;  break;
				case 95:   shift = 118;  break;
				case 96:   shift = 184;  break;
				case 97:   shift = 206;  break;
				case 98:   shift = 232;  break;
				case 99:   shift = 20;  break;
				case 100:   shift = 18;  break;
				case 101:   shift = 157;  break;
				case 102:   shift = 249;  break;
				case 103:   shift = 38;  break;
				case 104:   shift = 104;  break;
				case 105:   shift = 135;  break;
				case 106:   shift = 116;  break;
				case 107:   shift = 134;  break;
				case 108:   shift = 43;  break;
				case 109:   shift = 187;  break;
				case 110:   shift = 111;  break;
				case 111:   shift = 211;  break;
				case 112:   shift = 198;  break;
				case 113:   shift = 178;  break;
				case 114:   shift = 156;  break;
				case 115:   shift = 6;  break;
				case 116:   shift = 201;  break;
				case 117:   shift = 213;  break;
				case 118:   shift = 219;  break;
				case 119:   shift = 129;  break;
				case 120:   shift = 61;  break;
				case 121:   shift = 161;  break;
				case 122:   shift = 7;  break;
				case 123:   shift = 234;  break;
				case 124:   shift = 222;  break;
				case 125:   shift = 141;  break;
				case 126:   shift = 112;  break;
				case 127:   shift = 15;  break;
				case 128:   shift = 67;  break;
				case 129:   shift = 215;  break;
				case 130:   shift = 210;  break;
				case 131:   shift = 52;  break;
				case 132:   shift = 146;  break;
				case 133:   shift = 148;  break;
				case 134:   shift = 3;  break;
				case 135:   shift = 223;  break;
				case 136:   shift = 229;  break;
				case 137:   shift = 59;  break;
				case 138:   shift = 87;  break;
				case 139:   shift = 70;  break;
				case 140:   shift = 202;  break;
				case 141:   shift = 220;  break;
				case 142:   shift = 23;  break;
				case 143:   shift = 53;  break;
				case 144:   shift = 228;  break;
				case 145:   shift = 179;  break;
				case 146:   shift = 181;  break;
				case 147:   shift = 128;  break;
				case 148:   shift = 226;  break;
				case 149:   shift = 174;  break;
				case 150:   shift = 41;  break;
				case 151:   shift = 236;  break;
				case 152:   shift = 119;  break;
				case 153:   shift = 248;  break;
				case 154:   shift = 233;  break;
				case 155:   shift = 147;  break;
				case 156:   shift = 208;  break;
				case 157:   shift = 17;  break;
				case 158:   shift = 241;  break;
				case 159:   shift = 125;  break;
				case 160:   shift = 162;  break;
				case 161:   shift = 35;  break;
				case 162:   shift = 93;  break;
				case 163:   shift = 44;  break;
				case 164:   shift = 247;  break;
				case 165:   shift = 85;  break;
				case 166:   shift = 19;  break;
				case 167:   shift = 80;  break;
				case 168:   shift = 192;  break;
				case 169:   shift = 109;  break;
				case 170:   shift = 171;  break;
				case 171:   shift = 24;  break;
				case 172:   shift = 242;  break;
				case 173:   shift = 39;  break;
				case 174:   shift = 90;  break;
				case 175:   shift = 48;  break;
				case 176:   shift = 106;  break;
				case 177:   shift = 108;  break;
				case 178:   shift = 140;  break;
				case 179:   shift = 204;  break;
				case 180:   shift = 62;  break;
				case 181:   shift = 170;  break;
				case 182:   shift = 33;  break;
				case 183:   shift = 159;  break;
				case 184:   shift = 200;  break;
				case 185:   shift = 31;  break;
				case 186:   shift = 131;  break;
				case 187:   shift = 214;  break;
				case 188:   shift = 143;  break;
				case 189:   shift = 51;  break;
				case 190:   shift = 203;  break;
				case 191:   shift = 110;  break;
				case 192:   shift = 49;  break;
				case 193:   shift = 252;  break;
				case 194:   shift = 82;  break;
				case 195:   shift = 47;  break;
				case 196:   shift = 169;  break;
				case 197:   shift = 244;  break;
				case 198:   shift = 197;  break;
				case 199:   shift = 195;  break;
				case 200:   shift = 182;  break;
				case 201:   shift = 4;  break;
				case 202:   shift = 100;  break;
				case 203:   shift = 180;  break;
				case 204:   shift = 218;  break;
				case 205:   shift = 114;  break;
				case 206:   shift = 245;  break;
				case 207:   shift = 240;  break;
				case 208:   shift = 130;  break;
				case 209:   shift = 68;  break;
				case 210:   shift = 98;  break;
				case 211:   shift = 173;  break;
				case 212:   shift = 126;  break;
				case 213:   shift = 246;  break;
				case 214:   shift = 144;  break;
				case 215:   shift = 94;  break;
				case 216:   shift = 168;  break;
				case 217:   shift = 105;  break;
				case 218:   shift = 176;  break;
				case 219:   shift = 2;  break;
				case 220:   shift = 189;  break;
				case 221:   shift = 194;  break;
				case 222:   shift = 115;  break;
				case 223:   shift = 103;  break;
				case 224:   shift = 40;  break;
				case 225:   shift = 27;  break;
				case 226:   shift = 158;  break;
				case 227:   shift = 37;  break;
				case 228:   shift = 231;  break;
				case 229:   shift = 138;  break;
				case 230:   shift = 92;  break;
				case 231:   shift = 190;  break;
				case 232:   shift = 79;  break;
				case 233:   shift = 29;  break;
				case 234:   shift = 207;  break;
				case 235:   shift = 50;  break;
				case 236:   shift = 96;  break;
				case 237:   shift = 145;  break;
				case 238:   shift = 225;  break;
				case 239:   shift = 177;  break;
				case 240:   shift = 22;  break;
				case 241:   shift = 133;  break;
				case 242:   shift = 88;  break;
				case 243:   shift = 11;  break;
				case 244:   shift = 81;  break;
				case 245:   shift = 227;  break;
				case 246:   shift = 123;  break;
				case 247:   shift = 154;  break;
				case 248:   shift = 199;  break;
				case 249:   shift = 14;  break;
				case 250:   shift = 5;  break;
				case 251:   shift = 0;  break;
				case 252:   shift = 217;  break;
				case 253:   shift = 122;  break;
				case 254:   shift = 172;  break;
				default:  shift = 57; break;
			}

			// The even-position key starts at k's low byte minus the shift, wrapped into 0 to 255;
			// for example, a low byte of 10 with a shift of 30 gives -20, which becomes 236.
			int sv = (k & 0xff) - shift;
			if (sv<0) {
				sv+=256;
			}

			// The odd-position key starts the same way from the second byte of k.
			int dv = ((k & 0xffff) >>> 8) - shift;
			if (dv<0) {
				dv+=256;
			}

			for ( int i = 0, dlen = table.length;
					i < dlen; i++ ) {
				switch ( i % 2 ) {
					// Each key XORs its character, then rotates right by three bits within a byte
					// and mixes in the result, so every output character depends on all earlier
					// ones at the same parity.
					case 0: table[i]^=sv; sv=((sv >>> 3 | sv << 5) ^ table[i])&0xff; break;
					default: table[i]^=dv; dv=((dv >>> 3 | dv << 5) ^ table[i])&0xff; break;
				}
			}
			// The result is interned and stored, so later calls for this index skip the
			// transformation.
			decodeCache[idx] = new String(table).intern();
		}
		return decodeCache[idx];
	}

}
