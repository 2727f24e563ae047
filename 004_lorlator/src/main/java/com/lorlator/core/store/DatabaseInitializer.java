/*
 * Prepares a database for first use and brings it up to a baseline. Constructing the object runs a
 * product check that can throw. runInTransaction then hands an InitializationTask to a
 * TaskExecutor, commits when the connection is not auto-committing, and applies every pending
 * Entity stage, recording each in StageRegistry so it runs once. Most of the static helpers create
 * a default row only when a lookup shows it absent, so running them again leaves existing data in
 * place; the package-level run* methods expose them to the rest of the package. All SQL,
 * identifiers and messages come from a string table that decode fills lazily.
 */
package com.lorlator.core.store;

import com.google.common.base.Joiner;
import com.lorlator.appl.Listing;
import com.lorlator.appl.branding.AppearanceSetting;
import com.lorlator.appl.branding.PortalAppearance;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.organization.Organization;
import com.lorlator.appl.organization.OrganizationAssignment;
import com.lorlator.appl.organization.OrganizationService;
import com.lorlator.appl.organization.SystemOrganizationService;
import com.lorlator.appl.organization.UnrestrictedOrganizationService;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermissionOperator;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.report.standard.StandardReportService;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.LoginAttemptRecorder;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserFactory;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.TaskExecutor;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.ProductInfo;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.user.AcceptedTermsDao;
import com.lorlator.dao.appl.user.UserDataDao;
import com.lorlator.dao.appl.user.UserRecordDao;
import com.lorlator.dao.common.TermsExclusionDao;
import com.lorlator.dao.crypto.KeyValueDao;
import com.lorlator.db.query.CountQuery;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.A.jdbc.TimestampParameter;
import com.lorlator.exception.NotFoundException;
import com.lorlator.lms.base.access.item.Scope;
import com.lorlator.lms.base.access.type.AccessLevel;
import com.lorlator.objects.ObjectType;
import com.lorlator.txserver.LicenseTotalUsersLimitException;
import com.lorlator.util.CipherProvider;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;

/**
 * Has no instance fields. An instance exists only once checkLicense has passed in the constructor.
 * Its instance methods (applyStages, recordInstallTime, markInitialized) are reached either
 * through runInTransaction or through the static run* wrappers that take an instance.
 */
public class DatabaseInitializer
{
    /**
     * Each of these constants is assigned in the static block by a decode call, so the string
     * table must be built first. Several are also read back through the same id and seed pairs in
     * createDefaultUsers: DEFAULT_LOGIN is the fallback user id, ADMIN_ROLE_NAME becomes the
     * second user's last name and DEFAULT_GROUP_NAME that user's first name.
     */
    static final String DEFAULT_ADMIN_NAME;
    public static final String DEFAULT_LOGIN;
    public static final String DEFAULT_PASSWORD_KEY;
    public static final String DEFAULT_ROLE_NAME;
    public static final String DEFAULT_ORG_NAME;
    public static final String STANDARD_USER_NAME;
    public static final String ADMIN_ROLE_NAME;
    public static final String DEFAULT_GROUP_NAME;
    public static final String DEFAULT_CATALOG_NAME;
    /**
     * Holds the 53 chunks unmasked by the static block, indexed by slot. decode treats them as
     * still keyed and only ever reads a copy taken with toCharArray, so this array is not changed
     * after the static block.
     */
    private static final String[] encodedStrings;
    /**
     * Cache that runs parallel to encodedStrings: a null entry means that slot has not been
     * decoded yet. decode fills the entry on first request, so later calls with the same id return
     * the same interned String.
     */
    private static final String[] decodedStrings;
    
    static {
        // Builds the string table from two blobs of length-prefixed, XOR-masked chunks
        final String[] chunks = new String[53];
        // count is the next free index in chunks and advances once per chunk across both blobs, so
        // more than 53 chunks in total would overflow the array.
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // chunkLength starts as the length of the first chunk, which has no prefix char; each
        // later chunk's length is read from the char just before it. pos starts at -1 because each
        // pass increments it first, landing on 0 for the first chunk and, later, just past a
        // length prefix.
        char chunkLength = 'E';
        int pos = -1;
        // mask is mixed into every per-position key byte and differs per blob (136 here, 61 for
        // the second), so the same char at the same position unmasks differently in each blob.
        int mask = 136;
        boolean secondBlob = false;
        // Each pass handles one chunk. It then reads the next length prefix and continues,
        // switches state for the second blob at the end of the first, or breaks at the end of the
        // second.
        while (true) {
            ++pos;
            final char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                final int keyByte;
                // The key byte cycles with period 7 over the position in the chunk. Worked
                // example: at i = 0 the value applied is 136 ^ 72 = 192 in the first blob and 61 ^
                // 72 = 117 in the second; i = 7 reuses the byte of i = 0.
                switch (i % 7) {
                    case 0: {
                        keyByte = 72;
                        break;
                    }
                    case 1: {
                        keyByte = 215;
                        break;
                    }
                    case 2: {
                        keyByte = 176;
                        break;
                    }
                    case 3: {
                        keyByte = 184;
                        break;
                    }
                    case 4: {
                        keyByte = 213;
                        break;
                    }
                    case 5: {
                        keyByte = 39;
                        break;
                    }
                    default: {
                        keyByte = 166;
                        break;
                    }
                }
                chars[i] = (char)(chars[i] ^ (mask ^ keyByte));
                ++i;
            } while (i < chars.length);
            // The chunk is stored at count before count advances. Interning lets equal chunks
            // share one String instance.
            chunks[count++] = new String(chars).intern();
            // pos now points at the char right after the chunk. If that is still inside the blob,
            // it holds the next chunk's length. For example, a 69-char chunk starting at 0 leaves
            // pos at 69, the prefix is read there, and after the ++pos the next chunk starts at
            // 70.
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            // secondBlob tells the two end-of-input cases apart. Reaching the end of the second
            // blob stops the loop. Reaching the end of the first switches over with a new first
            // length ('H', 72), the second mask and pos reset to -1.
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = 'H';
            pos = -1;
            mask = 61;
            secondBlob = true;
        }
        // The arrays are published only after both blobs are unmasked. The constants below call
        // decode, which reads both arrays, so they must be assigned after these two lines.
        encodedStrings = chunks;
        decodedStrings = new String[53];
        ADMIN_ROLE_NAME = decode(-9597, 16549);
        DEFAULT_ORG_NAME = decode(-9561, 13620);
        STANDARD_USER_NAME = decode(-9592, 10395);
        DEFAULT_CATALOG_NAME = decode(-9567, 21233);
        DEFAULT_PASSWORD_KEY = decode(-9596, -23048);
        DEFAULT_ADMIN_NAME = decode(-9553, -16598);
        DEFAULT_GROUP_NAME = decode(-9571, -7635);
        DEFAULT_ROLE_NAME = decode(-9541, 2509);
        DEFAULT_LOGIN = decode(-9573, 25455);
    }
    
    /**
     * Runs checkLicense at once, so a failed check surfaces as a RuntimeException from the
     * constructor and no instance is produced. A null context skips the check entirely.
     */
    public DatabaseInitializer(final ContextManager context, final Connection conn) {
        this.checkLicense(context, conn);
    }
    
    /**
     * Order matters here. The InitializationTask runs first, and its work is committed explicitly
     * when the connection is not auto-committing. Only then are the Entity stages applied, so the
     * stages see the committed baseline and a stage failure cannot undo the task's committed work.
     */
    final void runInTransaction(final ContextManager context, final TaskExecutor executor, final Connection conn, final StandardReportService reportService, final OrganizationService organizationService, final OptionalInt logoId) throws Exception {
        this.runInTransactionWithReport(context, executor, conn, reportService, logoId);
        // The getAutoCommit check is needed because JDBC does not allow commit on an auto-commit
        // connection; in that mode the task's statements are already committed.
        if (!conn.getAutoCommit()) {
            conn.commit();
        }
        this.applyStages(context, conn);
        // This completion message is logged only when applyStages returned without throwing.
        LoggerFactory.getLogger().info(decode(-9590, 14911));
    }
    
    /**
     * Walks Entity.values() in declaration order, so stages apply in the order the enum lists
     * them. A stage runs only when it is missing from the set loaded up front and StageRegistry,
     * queried again per stage, still reports its key as unapplied. With a null context the apply
     * call is skipped, but the stage is still marked applied and added to the set.
     */
    private void applyStages(final ContextManager context, final Connection conn) throws Exception {
        final EnumSet<Entity> completedStages = StageRegistry.getAppliedStages(conn);
        try {
            for (final Entity stage : Entity.values()) {
                if (!completedStages.contains(stage) && isNotApplied(conn, stage.getKey())) {
                    // markApplied is reached only after apply returns. If apply throws, this stage
                    // stays unmarked and remains pending for the next run.
                    if (context != null) {
                        stage.apply(conn, context);
                    }
                    markApplied(conn, stage.getKey());
                    // Adding the stage to the local set keeps the set in step with the registry
                    // for the rest of this loop.
                    completedStages.add(stage);
                }
            }
        }
        catch (Exception e) {
            // Logs the exception and rethrows the same one, so runInTransaction propagates it.
            // Stages marked before the failure have already had their markApplied calls.
            LoggerFactory.getLogger().log(LogLevel.ERROR, decode(-9589, 14908), e);
            throw e;
        }
    }
    
    /**
     * Packages this initializer with the context, optional logo id, connection and report service
     * into an InitializationTask and runs it on the given executor. The connection is passed again
     * as an Optional, which is empty when conn is null. runInTransaction passes the declared
     * ExecutionException on.
     */
    private void runInTransactionWithReport(final ContextManager context, final TaskExecutor executor, final Connection conn, final StandardReportService reportService, final OptionalInt logoId) throws ExecutionException {
        final InitializationTask task = new InitializationTask(this, context, logoId, conn, reportService);
        executor.execute(task, Optional.ofNullable(conn));
    }
    
    /**
     * Does nothing for a null context. Otherwise the query runs only when the startup options
     * demand verification or isSetUp reports the database as already set up. The SQL is a decoded
     * prefix with the current product code appended.
     */
    void checkLicense(final ContextManager context, final Connection conn) {
        if (context == null) {
            return;
        }
        if (context.getStartupOptions().isVerificationRequired() || this.isSetUp(conn)) {
            final String sql = decode(-9548, -32447) + ProductInfo.CURRENT.getCode();
            final int result = QueryRunner.selectInt(decode(-9566, 27967), conn, sql, ParamType.INTEGER);
            // Only an exact 0 fails the check; any other value, positive or negative, lets
            // construction continue.
            if (result == 0) {
                throw new RuntimeException(decode(-9574, 9972));
            }
        }
    }
    
    /**
     * Delegates to the DatabaseType detected from the connection, so each database type decides
     * what counts as set up.
     */
    boolean isSetUp(final Connection conn) {
        return DatabaseType.of(conn).isSetUp(conn);
    }
    
    /**
     * Writes the initialized marker only when DatabaseType reports it missing, so a repeated call
     * writes nothing. Any exception, including one from the check itself, is logged as a warning
     * with its toString appended and is not rethrown, so initialization continues.
     */
    private void markInitialized(final Connection conn) {
        try {
            if (!DatabaseType.isInitialized(conn)) {
                QueryRunner.executeUpdate(decode(-9551, -28799), conn, decode(-9591, -10751));
            }
        }
        catch (Exception e) {
            LoggerFactory.getLogger().warning(decode(-9537, 16842) + e);
        }
    }
    
    /**
     * For every listing returned for the decoded key, default COURSEWARE permissions are granted
     * only when the listing has none. Listings that already carry any permission are left
     * unchanged, and a repeated run adds nothing.
     */
    public static void grantCoursewarePermissions(final Connection conn) {
        final PermissionDao permissionDao = new PermissionDao(conn);
        for (final Listing l : ContentOrganization.getListingObj(conn, decode(-9544, -6218))) {
            if (!permissionDao.hasPermissions(l.getId(), ObjectType.COURSEWARE)) {
                PermissionManager.grantDefaultPermissions(conn, l.getId(), ObjectType.COURSEWARE);
            }
        }
    }
    
    /**
     * Writes one row per CourseStatus constant and one per UserStatus constant, keyed by ordinal
     * and labelled in the JVM default locale. Because ordinals are the keys, reordering either
     * enum changes which stored name belongs to which status. The two enums use different label
     * calls: CourseStatus localizes a label object, while UserStatus takes the locale directly.
     */
    private static void insertLocalizedEnumNames(final Connection conn) {
        final Locale locale = Locale.getDefault();
        for (int i = 0; i < CourseStatus.values().length; ++i) {
            final CourseStatus temp = CourseStatus.values()[i];
            insertLocalizedName(conn, decode(-9586, -28606), temp.ordinal(), temp.getLabel().localize(locale));
        }
        for (int i = 0; i < UserStatus.values().length; ++i) {
            final UserStatus temp2 = UserStatus.values()[i];
            insertLocalizedName(conn, decode(-9547, 26120), temp2.ordinal(), temp2.getLabel(locale));
        }
    }
    
    /**
     * Binds the ordinal as parameter 1 and the name as parameter 2, so each SQL string passed in
     * must take them in that order. Once prepared, the statement is closed on every path, and a
     * close failure after an earlier error is attached to it as suppressed. An SQLException from
     * any step is caught at the end and ignored, so the caller moves on to the next value. Other
     * throwables propagate.
     */
    private static void insertLocalizedName(final Connection conn, final String sql, final int ordinal, final String localizedName) {
        try {
            final PreparedStatement stmt = conn.prepareStatement(sql);
            Throwable t = null;
            try {
                stmt.setInt(1, ordinal);
                stmt.setString(2, localizedName);
                stmt.executeUpdate();
            }
            catch (final Throwable t2) {
                t = t2;
                throw t2;
            }
            finally {
                if (stmt != null) {
                    if (t != null) {
                        try {
                            stmt.close();
                        }
                        catch (final Throwable t3) {
                            t.addSuppressed(t3);
                        }
                    }
                    else {
                        stmt.close();
                    }
                }
            }
        }
        catch (SQLException ex) {}
    }
    
    /**
     * Creates up to three organizations, each only when absent. The first gets its own id as
     * parent id, and the second is parented to the first. Both get a label whose topOrg flag is
     * false only when a context exists and its organization settings are disabled. Without a
     * context, a SystemOrganizationService with FULL access and ALL scope does the creation.
     */
    private static void createDefaultOrganizations(final ContextManager context, final Connection conn) {
        if (!Organization.exists(conn, decode(-9563, 17365))) {
            final Organization org = new Organization(decode(-9563, 17365));
            org.setParentId(decode(-9563, 17365));
            org.setName(decode(-9540, -21415));
            final String label = decode(-9543, -31465);
            boolean topOrg = true;
            if (context != null && !context.getSystemSettings().getOrganizationSettings().isEnabled()) {
                topOrg = false;
            }
            org.setLabel(label, topOrg);
            OrganizationService orgCS = null;
            if (context == null) {
                orgCS = new SystemOrganizationService(null, AccessLevel.FULL, Scope.ALL);
            }
            else {
                orgCS = context.getOrganizationService();
            }
            orgCS.createOrganization(conn, org, null);
        }
        if (!Organization.exists(conn, decode(-9552, 726))) {
            final Organization org2 = new Organization(decode(-9552, 726));
            org2.setParentId(decode(-9563, 17365));
            org2.setName(decode(-9557, 11581));
            // Unlike the first organization, the second one's label is the same decoded value as
            // its name.
            final String label = decode(-9557, 11581);
            boolean topOrg = true;
            if (context != null && !context.getSystemSettings().getOrganizationSettings().isEnabled()) {
                topOrg = false;
            }
            org2.setLabel(label, topOrg);
            OrganizationService orgCS2 = null;
            if (context == null) {
                orgCS2 = new SystemOrganizationService(null, AccessLevel.FULL, Scope.ALL);
            }
            else {
                orgCS2 = context.getOrganizationService();
            }
            orgCS2.createOrganization(conn, org2, null);
        }
        // A null context stops here, after the first two organizations, because the third needs
        // the context's root organization and organization service. The third is also skipped when
        // the site features do not enable it.
        if (context == null || !context.getSiteConfiguration().getFeatures().isAdditionalOrganizationEnabled()) {
            return;
        }
        // The third organization's existence is tested by loading it, and NotFoundException is
        // treated as absent; any other exception from load propagates. Its constructor receives,
        // in order, the context's root organization id, the first organization's id, the id just
        // loaded and a decoded label.
        try {
            Organization.load(conn, decode(-9594, -3833));
        }
        catch (NotFoundException e) {
            final Organization org2 = new Organization(context.getContextConfiguration().getRootOrganization().getId(), decode(-9563, 17365), decode(-9594, -3833), decode(-9598, -9733));
            context.getOrganizationService().createOrganization(conn, org2, null);
        }
    }
    
    /**
     * Ensures two users exist. The first uses the id from AccessFilter, and the second has a fixed
     * decoded id and is created LOCKED. Each save passes the context configuration and a flag
     * saying whether a context is present. A LicenseTotalUsersLimitException from save is caught,
     * and the user's organization assignment is still saved afterwards.
     */
    static void createDefaultUsers(final ContextManager context, final Connection conn, final OptionalInt logoId) {
        OrganizationService userCS = null;
        boolean isZeroUserForm = false;
        User user = null;
        String defaultUser = AccessFilter.forConnection(conn).getDefaultUserId();
        // isBlank treats null and whitespace-only ids alike, so either falls back to
        // DEFAULT_LOGIN, the same value that decode(-9573, 25455) yields.
        if (StringUtils.isBlank(defaultUser)) {
            defaultUser = decode(-9573, 25455);
        }
        if (User.find(context, conn, defaultUser) == null) {
            LoggerFactory.getLogger().info(decode(-9600, 8491) + defaultUser);
            final String pswd = decode(-9558, 28128);
            final UserFactory factory = UserFactory.forConnection(conn);
            user = factory.create(defaultUser, pswd, conn);
            // This last name comes from the same table entry as DEFAULT_PASSWORD_KEY, so changing
            // that entry also changes what this user receives.
            user.setLastName(decode(-9596, -23048));
            user.setFirstName(decode(-9576, 5867));
            user.setEmail(decode(-9585, 16252));
            user.setPhone("");
            user.setCreationDate(Clock.now());
            try {
                user.save(context, conn, (context == null) ? null : context.getContextConfiguration(), context != null, logoId);
            }
            catch (LicenseTotalUsersLimitException ex) {}
            final OrganizationAssignment assignment = user.getOrganizationAssignment();
            // Without a context, the assignment is saved through an
            // UnrestrictedOrganizationService built with true; with a context, the context's own
            // organization service is used.
            userCS = ((context == null) ? new UnrestrictedOrganizationService(true) : context.getOrganizationService());
            assignment.save(userCS, conn);
        }
        // The login-attempt check runs before the accepted-terms check. If any accepted-terms rows
        // exist for this id, the method returns without creating the user and leaves those rows in
        // place. Only when login-attempt records exist are the user record, the terms exclusion,
        // the attempt records and the user data removed first, so the recreated user starts with
        // no leftover rows for the same id.
        if (User.find(context, conn, decode(-9595, 9883)) == null) {
            LoggerFactory.getLogger().info(decode(-9593, -7493));
            final LoginAttemptRecorder rec = new LoginAttemptRecorder(conn);
            final boolean hadRec = rec.hasRecords(decode(-9595, 9883));
            isZeroUserForm = !new AcceptedTermsDao(conn).findByUser(decode(-9595, 9883), context).isEmpty();
            if (isZeroUserForm) {
                return;
            }
            if (hadRec) {
                new UserRecordDao(conn).delete(decode(-9595, 9883));
                // The exclusion delete takes a decoded key plus an array holding only this user's
                // id.
                new TermsExclusionDao(conn).delete(decode(-9546, -12792), new String[] { decode(-9595, 9883) });
                new LoginAttemptRecorder(conn).clear(decode(-9595, 9883));
                UserDataDao.delete(conn, decode(-9595, 9883));
            }
            final String pass = "";
            final UserFactory factory2 = UserFactory.forConnection(conn);
            user = factory2.create(decode(-9595, 9883), pass, conn);
            user.setLastName(decode(-9597, 16549));
            user.setFirstName(decode(-9571, -7635));
            user.setEmail(decode(-9550, 18716));
            user.setPhone("");
            // The LOCKED state is set before save, so the account is stored locked from its first
            // write.
            user.setAccountState(UserStatus.LOCKED);
            user.setCreationDate(Clock.now());
            try {
                user.save(context, conn, (context == null) ? null : context.getContextConfiguration(), context != null, logoId);
            }
            catch (LicenseTotalUsersLimitException ex2) {}
            final OrganizationAssignment assignment2 = user.getOrganizationAssignment();
            userCS = ((context == null) ? new UnrestrictedOrganizationService(true) : context.getOrganizationService());
            assignment2.save(userCS, conn);
        }
    }
    
    /**
     * Saves the DEFAULT appearance setting only when nothing is stored under its key, so an
     * existing setting is never overwritten. The new setting reuses the DEFAULT key both as its
     * own key and as its last argument, with true and a decoded value in between.
     */
    private static void createDefaultSetting(final Connection conn) {
        if (PortalAppearance.find(conn, AppearanceSetting.DEFAULT.key) == null) {
            PortalAppearance.save(conn, new AppearanceSetting(AppearanceSetting.DEFAULT.key, true, decode(-9562, 14917), "", "", AppearanceSetting.DEFAULT.key));
        }
    }
    
    /**
     * Needs a context for the DAO configuration and the domain id, so it does nothing without one.
     * It scans every catalog for an exact, case-sensitive match on the decoded default name and
     * returns on the first hit; otherwise it inserts one catalog for the context's domain. Two
     * calls in a row therefore insert at most once.
     */
    private static void addDefaultCatalog(final ContextManager context, final Connection conn) {
        if (context == null) {
            return;
        }
        final CatalogDao catalogDAO = new CatalogDao(conn, context.getContextConfiguration());
        for (final Catalog curCatalog : catalogDAO.findAll()) {
            if (decode(-9549, 27095).equals(curCatalog.getName())) {
                return;
            }
        }
        final Catalog defaultCat = new Catalog(context.getContextConfiguration().getDomain().getId(), decode(-9549, 27095));
        catalogDAO.insert(defaultCat);
    }
    
    /**
     * Runs the caller's SQL unchanged through a CountQuery tagged with a fixed decoded label and
     * returns its int result.
     */
    public static int queryCount(final Connection conn, final String sql) {
        return new CountQuery(decode(-9568, 22581), sql).execute(conn);
    }
    
    /**
     * Guarded by a StageRegistry key, so its body runs once per database: it returns true when it
     * ran now and false when the key was already recorded. Report permissions are granted for each
     * id from the report service only when no STANDARD_REPORT permission exists at all. If even
     * one exists, nothing is granted but the key is still marked, so the grant is never retried.
     */
    static boolean runAddDefaultCatalogStandardReports(final ContextManager context, final StandardReportService reportService, final Connection conn) throws SQLException {
        if (!StageRegistry.isApplied(conn, decode(-9542, 14346))) {
            final int numStandardReportPerm = countStandardReportPermissions(conn);
            LoggerFactory.getLogger().debug(decode(-9575, -5169) + numStandardReportPerm);
            // Only a count of exactly 0 triggers the grants. The count, and then the list of ids
            // to add, are logged at debug level.
            if (numStandardReportPerm == 0) {
                final List<String> toBeAdded = reportService.getReportIds(context);
                LoggerFactory.getLogger().debug(decode(-9565, 28413) + toBeAdded.toString());
                for (final String addValue : toBeAdded) {
                    PermissionManager.grantReportPermissions(conn, addValue, ObjectType.STANDARD_REPORT);
                }
            }
            StageRegistry.markApplied(conn, decode(-9542, 14346));
            return true;
        }
        return false;
    }
    
    private static int countStandardReportPermissions(final Connection conn) {
        final PermissionDao permissionDao = new PermissionDao(conn);
        return permissionDao.countPermissions(ObjectType.STANDARD_REPORT);
    }
    
    /**
     * Handles three pool types independently. For each type, the permission count under that
     * type's decoded key is checked, and one permission is added only when the count is 0. The
     * added permission uses 2, the id of the first organization from createDefaultOrganizations,
     * and PermissionOperator.OR; existing permissions are left as they are.
     */
    private static void grantPoolPermissions(final Connection conn) {
        final PermissionDao permissionDao = new PermissionDao(conn);
        int numPerms = permissionDao.countPermissions(decode(-9545, -25981), ObjectType.CERTIFICATION_POOL);
        if (numPerms == 0) {
            permissionDao.addPermission(2, decode(-9545, -25981), ObjectType.CERTIFICATION_POOL, decode(-9563, 17365), "", PermissionOperator.OR);
        }
        numPerms = permissionDao.countPermissions(decode(-9554, -5751), ObjectType.QUESTION_POOL);
        if (numPerms == 0) {
            permissionDao.addPermission(2, decode(-9554, -5751), ObjectType.QUESTION_POOL, decode(-9563, 17365), "", PermissionOperator.OR);
        }
        numPerms = permissionDao.countPermissions(decode(-9560, -10260), ObjectType.TEST_POOL);
        if (numPerms == 0) {
            permissionDao.addPermission(2, decode(-9560, -10260), ObjectType.TEST_POOL, decode(-9563, 17365), "", PermissionOperator.OR);
        }
    }
    
    /**
     * Inverts StageRegistry.isApplied so applyStages reads as a positive condition. Both this
     * method and markApplied pass the stage key straight through.
     */
    private static boolean isNotApplied(final Connection conn, final String value) {
        return !StageRegistry.isApplied(conn, value);
    }
    
    private static void markApplied(final Connection conn, final String value) throws SQLException {
        StageRegistry.markApplied(conn, value);
    }
    
    /**
     * Generates a fresh key from CipherProvider, stores the value under it, and only then
     * activates the key. If activation fails, the stored pair remains and the failure is rethrown
     * as a RuntimeException whose message is the original's toString and whose cause is the
     * original.
     */
    public static void storeValue(final Connection conn, final String value) {
        final KeyValueDao blenDao = new KeyValueDao(conn);
        final String key = CipherProvider.generateKey();
        blenDao.store(key, value);
        try {
            CipherProvider.activate(key);
        }
        catch (Exception e) {
            throw new RuntimeException(e.toString(), e);
        }
    }
    
    /**
     * Fails when any Entity constant is missing from the applied set. The missing constants'
     * toString values, joined by commas with no spaces, are appended to a decoded message. For
     * example, two pending constants X and Y add "X,Y", always in declaration order, since EnumSet
     * iterates that way.
     */
    public static void verifyAllStagesApplied(final Connection conn) {
        final EnumSet<Entity> completedStages = StageRegistry.getAppliedStages(conn);
        final EnumSet<Entity> remainingStages = EnumSet.complementOf(completedStages);
        if (!remainingStages.isEmpty()) {
            throw new RuntimeException(decode(-9539, -10349) + Joiner.on(',').join(remainingStages));
        }
    }
    
    /**
     * Writes one row with the current product edition and time, but only when the count query for
     * that edition returns 0, so the first recorded time per edition is kept. The time comes from
     * System.currentTimeMillis rather than from the Clock used for user creation dates. A
     * RuntimeException from either query is caught and ignored, so recording never fails
     * initialization.
     */
    private void recordInstallTime(final Connection conn) {
        final String productEdition = Info.getEdition();
        final Timestamp now = new Timestamp(System.currentTimeMillis());
        try {
            final int count = QueryRunner.selectIntWithParameters(decode(-9564, -10300), conn, decode(-9556, 7734), ParamType.INTEGER, new StringParameter(productEdition)).intValue();
            if (count != 0) {
                return;
            }
            final String sql = decode(-9538, 7488);
            QueryRunner.executeUpdate(sql, conn, decode(-9559, 5283), new StringParameter(productEdition), new TimestampParameter(now));
        }
        catch (RuntimeException ex) {}
    }
    
    /**
     * These run* methods are package-level entry points that forward straight to private helpers.
     * The two that take a DatabaseInitializer do so because recordInstallTime and markInitialized
     * are instance methods.
     */
    static void runRecordInstallTime(final DatabaseInitializer initializer, final Connection conn) {
        initializer.recordInstallTime(conn);
    }
    
    static void runPoolPermissions(final Connection conn) {
        grantPoolPermissions(conn);
    }
    
    static void runCreateDefaultOrganizations(final ContextManager context, final Connection conn) {
        createDefaultOrganizations(context, conn);
    }
    
    static void runCreateDefaultSetting(final Connection conn) {
        createDefaultSetting(conn);
    }
    
    static void runAddDefaultCatalog(final ContextManager context, final Connection conn) {
        addDefaultCatalog(context, conn);
    }
    
    static void runInsertLocalizedNames(final Connection conn) {
        insertLocalizedEnumNames(conn);
    }
    
    static void runEnsureInitialized(final DatabaseInitializer initializer, final Connection conn) {
        initializer.markInitialized(conn);
    }
    
    // Decrypts an entry of the string table on first use and caches it
    private static String decode(final int id, final int seed) {
        // Maps the id to a table index using its low 16 bits; the seed plays no part in choosing
        // the slot. Worked example: id -9597 is 0xFFFFDA83 as an int, and XOR with 0xFFFFDAA9
        // gives 0x2A, so the slot is 42.
        final int slot = (id ^ 0xFFFFDAA9) & 0xFFFF;
        if (DatabaseInitializer.decodedStrings[slot] == null) {
            // Decoding works on a copy from toCharArray, so encodedStrings keeps its entry and the
            // cache is the only place the result is stored.
            final char[] charArray = DatabaseInitializer.encodedStrings[slot].toCharArray();
            int shift = 0;
            // The starting offset is looked up from the low byte of the first stored char, taken
            // before any decoding. Values 0 to 254 each have their own case, so only 255 reaches
            // default, which gives 179.
            switch (charArray[0] & 0xFF) {
                default: {
                    shift = 179;
                    break;
                }
                case 0: {
                    shift = 108;
                    break;
                }
                case 1: {
                    shift = 104;
                    break;
                }
                case 2: {
                    shift = 55;
                    break;
                }
                case 3: {
                    shift = 213;
                    break;
                }
                case 4: {
                    shift = 161;
                    break;
                }
                case 5: {
                    shift = 122;
                    break;
                }
                case 6: {
                    shift = 62;
                    break;
                }
                case 7: {
                    shift = 118;
                    break;
                }
                case 8: {
                    shift = 58;
                    break;
                }
                case 9: {
                    shift = 219;
                    break;
                }
                case 10: {
                    shift = 23;
                    break;
                }
                case 11: {
                    shift = 63;
                    break;
                }
                case 12: {
                    shift = 228;
                    break;
                }
                case 13: {
                    shift = 197;
                    break;
                }
                case 14: {
                    shift = 97;
                    break;
                }
                case 15: {
                    shift = 9;
                    break;
                }
                case 16: {
                    shift = 178;
                    break;
                }
                case 17: {
                    shift = 119;
                    break;
                }
                case 18: {
                    shift = 29;
                    break;
                }
                case 19: {
                    shift = 170;
                    break;
                }
                case 20: {
                    shift = 139;
                    break;
                }
                case 21: {
                    shift = 116;
                    break;
                }
                case 22: {
                    shift = 229;
                    break;
                }
                case 23: {
                    shift = 68;
                    break;
                }
                case 24: {
                    shift = 11;
                    break;
                }
                case 25: {
                    shift = 138;
                    break;
                }
                case 26: {
                    shift = 216;
                    break;
                }
                case 27: {
                    shift = 244;
                    break;
                }
                case 28: {
                    shift = 189;
                    break;
                }
                case 29: {
                    shift = 186;
                    break;
                }
                case 30: {
                    shift = 177;
                    break;
                }
                case 31: {
                    shift = 212;
                    break;
                }
                case 32: {
                    shift = 112;
                    break;
                }
                case 33: {
                    shift = 214;
                    break;
                }
                case 34: {
                    shift = 203;
                    break;
                }
                case 35: {
                    shift = 84;
                    break;
                }
                case 36: {
                    shift = 240;
                    break;
                }
                case 37: {
                    shift = 53;
                    break;
                }
                case 38: {
                    shift = 151;
                    break;
                }
                case 39: {
                    shift = 234;
                    break;
                }
                case 40: {
                    shift = 86;
                    break;
                }
                case 41: {
                    shift = 241;
                    break;
                }
                case 42: {
                    shift = 210;
                    break;
                }
                case 43: {
                    shift = 57;
                    break;
                }
                case 44: {
                    shift = 105;
                    break;
                }
                case 45: {
                    shift = 33;
                    break;
                }
                case 46: {
                    shift = 221;
                    break;
                }
                case 47: {
                    shift = 242;
                    break;
                }
                case 48: {
                    shift = 27;
                    break;
                }
                case 49: {
                    shift = 123;
                    break;
                }
                case 50: {
                    shift = 133;
                    break;
                }
                case 51: {
                    shift = 19;
                    break;
                }
                case 52: {
                    shift = 158;
                    break;
                }
                case 53: {
                    shift = 233;
                    break;
                }
                case 54: {
                    shift = 218;
                    break;
                }
                case 55: {
                    shift = 171;
                    break;
                }
                case 56: {
                    shift = 110;
                    break;
                }
                case 57: {
                    shift = 67;
                    break;
                }
                case 58: {
                    shift = 64;
                    break;
                }
                case 59: {
                    shift = 79;
                    break;
                }
                case 60: {
                    shift = 236;
                    break;
                }
                case 61: {
                    shift = 81;
                    break;
                }
                case 62: {
                    shift = 69;
                    break;
                }
                case 63: {
                    shift = 99;
                    break;
                }
                case 64: {
                    shift = 134;
                    break;
                }
                case 65: {
                    shift = 142;
                    break;
                }
                case 66: {
                    shift = 247;
                    break;
                }
                case 67: {
                    shift = 190;
                    break;
                }
                case 68: {
                    shift = 154;
                    break;
                }
                case 69: {
                    shift = 144;
                    break;
                }
                case 70: {
                    shift = 124;
                    break;
                }
                case 71: {
                    shift = 52;
                    break;
                }
                case 72: {
                    shift = 243;
                    break;
                }
                case 73: {
                    shift = 7;
                    break;
                }
                case 74: {
                    shift = 206;
                    break;
                }
                case 75: {
                    shift = 160;
                    break;
                }
                case 76: {
                    shift = 163;
                    break;
                }
                case 77: {
                    shift = 46;
                    break;
                }
                case 78: {
                    shift = 14;
                    break;
                }
                case 79: {
                    shift = 128;
                    break;
                }
                case 80: {
                    shift = 0;
                    break;
                }
                case 81: {
                    shift = 90;
                    break;
                }
                case 82: {
                    shift = 82;
                    break;
                }
                case 83: {
                    shift = 102;
                    break;
                }
                case 84: {
                    shift = 194;
                    break;
                }
                case 85: {
                    shift = 113;
                    break;
                }
                case 86: {
                    shift = 101;
                    break;
                }
                case 87: {
                    shift = 94;
                    break;
                }
                case 88: {
                    shift = 17;
                    break;
                }
                case 89: {
                    shift = 167;
                    break;
                }
                case 90: {
                    shift = 96;
                    break;
                }
                case 91: {
                    shift = 250;
                    break;
                }
                case 92: {
                    shift = 143;
                    break;
                }
                case 93: {
                    shift = 254;
                    break;
                }
                case 94: {
                    shift = 49;
                    break;
                }
                case 95: {
                    shift = 41;
                    break;
                }
                case 96: {
                    shift = 200;
                    break;
                }
                case 97: {
                    shift = 130;
                    break;
                }
                case 98: {
                    shift = 153;
                    break;
                }
                case 99: {
                    shift = 98;
                    break;
                }
                case 100: {
                    shift = 54;
                    break;
                }
                case 101: {
                    shift = 207;
                    break;
                }
                case 102: {
                    shift = 187;
                    break;
                }
                case 103: {
                    shift = 222;
                    break;
                }
                case 104: {
                    shift = 227;
                    break;
                }
                case 105: {
                    shift = 220;
                    break;
                }
                case 106: {
                    shift = 235;
                    break;
                }
                case 107: {
                    shift = 157;
                    break;
                }
                case 108: {
                    shift = 50;
                    break;
                }
                case 109: {
                    shift = 51;
                    break;
                }
                case 110: {
                    shift = 181;
                    break;
                }
                case 111: {
                    shift = 4;
                    break;
                }
                case 112: {
                    shift = 195;
                    break;
                }
                case 113: {
                    shift = 185;
                    break;
                }
                case 114: {
                    shift = 66;
                    break;
                }
                case 115: {
                    shift = 183;
                    break;
                }
                case 116: {
                    shift = 239;
                    break;
                }
                case 117: {
                    shift = 135;
                    break;
                }
                case 118: {
                    shift = 164;
                    break;
                }
                case 119: {
                    shift = 74;
                    break;
                }
                case 120: {
                    shift = 72;
                    break;
                }
                case 121: {
                    shift = 248;
                    break;
                }
                case 122: {
                    shift = 3;
                    break;
                }
                case 123: {
                    shift = 148;
                    break;
                }
                case 124: {
                    shift = 121;
                    break;
                }
                case 125: {
                    shift = 173;
                    break;
                }
                case 126: {
                    shift = 202;
                    break;
                }
                case 127: {
                    shift = 95;
                    break;
                }
                case 128: {
                    shift = 42;
                    break;
                }
                case 129: {
                    shift = 162;
                    break;
                }
                case 130: {
                    shift = 231;
                    break;
                }
                case 131: {
                    shift = 61;
                    break;
                }
                case 132: {
                    shift = 45;
                    break;
                }
                case 133: {
                    shift = 172;
                    break;
                }
                case 134: {
                    shift = 204;
                    break;
                }
                case 135: {
                    shift = 10;
                    break;
                }
                case 136: {
                    shift = 176;
                    break;
                }
                case 137: {
                    shift = 168;
                    break;
                }
                case 138: {
                    shift = 152;
                    break;
                }
                case 139: {
                    shift = 226;
                    break;
                }
                case 140: {
                    shift = 15;
                    break;
                }
                case 141: {
                    shift = 26;
                    break;
                }
                case 142: {
                    shift = 111;
                    break;
                }
                case 143: {
                    shift = 131;
                    break;
                }
                case 144: {
                    shift = 191;
                    break;
                }
                case 145: {
                    shift = 78;
                    break;
                }
                case 146: {
                    shift = 21;
                    break;
                }
                case 147: {
                    shift = 180;
                    break;
                }
                case 148: {
                    shift = 40;
                    break;
                }
                case 149: {
                    shift = 32;
                    break;
                }
                case 150: {
                    shift = 106;
                    break;
                }
                case 151: {
                    shift = 209;
                    break;
                }
                case 152: {
                    shift = 141;
                    break;
                }
                case 153: {
                    shift = 192;
                    break;
                }
                case 154: {
                    shift = 166;
                    break;
                }
                case 155: {
                    shift = 252;
                    break;
                }
                case 156: {
                    shift = 73;
                    break;
                }
                case 157: {
                    shift = 59;
                    break;
                }
                case 158: {
                    shift = 25;
                    break;
                }
                case 159: {
                    shift = 1;
                    break;
                }
                case 160: {
                    shift = 120;
                    break;
                }
                case 161: {
                    shift = 249;
                    break;
                }
                case 162: {
                    shift = 114;
                    break;
                }
                case 163: {
                    shift = 165;
                    break;
                }
                case 164: {
                    shift = 182;
                    break;
                }
                case 165: {
                    shift = 100;
                    break;
                }
                case 166: {
                    shift = 77;
                    break;
                }
                case 167: {
                    shift = 18;
                    break;
                }
                case 168: {
                    shift = 205;
                    break;
                }
                case 169: {
                    shift = 225;
                    break;
                }
                case 170: {
                    shift = 38;
                    break;
                }
                case 171: {
                    shift = 89;
                    break;
                }
                case 172: {
                    shift = 44;
                    break;
                }
                case 173: {
                    shift = 198;
                    break;
                }
                case 174: {
                    shift = 132;
                    break;
                }
                case 175: {
                    shift = 129;
                    break;
                }
                case 176: {
                    shift = 2;
                    break;
                }
                case 177: {
                    shift = 199;
                    break;
                }
                case 178: {
                    shift = 149;
                    break;
                }
                case 179: {
                    shift = 93;
                    break;
                }
                case 180: {
                    shift = 28;
                    break;
                }
                case 181: {
                    shift = 255;
                    break;
                }
                case 182: {
                    shift = 137;
                    break;
                }
                case 183: {
                    shift = 174;
                    break;
                }
                case 184: {
                    shift = 37;
                    break;
                }
                case 185: {
                    shift = 215;
                    break;
                }
                case 186: {
                    shift = 184;
                    break;
                }
                case 187: {
                    shift = 217;
                    break;
                }
                case 188: {
                    shift = 253;
                    break;
                }
                case 189: {
                    shift = 147;
                    break;
                }
                case 190: {
                    shift = 47;
                    break;
                }
                case 191: {
                    shift = 80;
                    break;
                }
                case 192: {
                    shift = 65;
                    break;
                }
                case 193: {
                    shift = 159;
                    break;
                }
                case 194: {
                    shift = 43;
                    break;
                }
                case 195: {
                    shift = 85;
                    break;
                }
                case 196: {
                    shift = 6;
                    break;
                }
                case 197: {
                    shift = 22;
                    break;
                }
                case 198: {
                    shift = 136;
                    break;
                }
                case 199: {
                    shift = 245;
                    break;
                }
                case 200: {
                    shift = 39;
                    break;
                }
                case 201: {
                    shift = 175;
                    break;
                }
                case 202: {
                    shift = 16;
                    break;
                }
                case 203: {
                    shift = 12;
                    break;
                }
                case 204: {
                    shift = 36;
                    break;
                }
                case 205: {
                    shift = 87;
                    break;
                }
                case 206: {
                    shift = 30;
                    break;
                }
                case 207: {
                    shift = 76;
                    break;
                }
                case 208: {
                    shift = 125;
                    break;
                }
                case 209: {
                    shift = 83;
                    break;
                }
                case 210: {
                    shift = 126;
                    break;
                }
                case 211: {
                    shift = 107;
                    break;
                }
                case 212: {
                    shift = 150;
                    break;
                }
                case 213: {
                    shift = 232;
                    break;
                }
                case 214: {
                    shift = 196;
                    break;
                }
                case 215: {
                    shift = 56;
                    break;
                }
                case 216: {
                    shift = 201;
                    break;
                }
                case 217: {
                    shift = 75;
                    break;
                }
                case 218: {
                    shift = 31;
                    break;
                }
                case 219: {
                    shift = 230;
                    break;
                }
                case 220: {
                    shift = 224;
                    break;
                }
                case 221: {
                    shift = 208;
                    break;
                }
                case 222: {
                    shift = 70;
                    break;
                }
                case 223: {
                    shift = 145;
                    break;
                }
                case 224: {
                    shift = 251;
                    break;
                }
                case 225: {
                    shift = 155;
                    break;
                }
                case 226: {
                    shift = 193;
                    break;
                }
                case 227: {
                    shift = 211;
                    break;
                }
                case 228: {
                    shift = 188;
                    break;
                }
                case 229: {
                    shift = 127;
                    break;
                }
                case 230: {
                    shift = 91;
                    break;
                }
                case 231: {
                    shift = 146;
                    break;
                }
                case 232: {
                    shift = 8;
                    break;
                }
                case 233: {
                    shift = 88;
                    break;
                }
                case 234: {
                    shift = 223;
                    break;
                }
                case 235: {
                    shift = 60;
                    break;
                }
                case 236: {
                    shift = 117;
                    break;
                }
                case 237: {
                    shift = 35;
                    break;
                }
                case 238: {
                    shift = 109;
                    break;
                }
                case 239: {
                    shift = 238;
                    break;
                }
                case 240: {
                    shift = 13;
                    break;
                }
                case 241: {
                    shift = 246;
                    break;
                }
                case 242: {
                    shift = 156;
                    break;
                }
                case 243: {
                    shift = 34;
                    break;
                }
                case 244: {
                    shift = 20;
                    break;
                }
                case 245: {
                    shift = 140;
                    break;
                }
                case 246: {
                    shift = 103;
                    break;
                }
                case 247: {
                    shift = 5;
                    break;
                }
                case 248: {
                    shift = 71;
                    break;
                }
                case 249: {
                    shift = 237;
                    break;
                }
                case 250: {
                    shift = 92;
                    break;
                }
                case 251: {
                    shift = 48;
                    break;
                }
                case 252: {
                    shift = 115;
                    break;
                }
                case 253: {
                    shift = 24;
                    break;
                }
                case 254: {
                    shift = 169;
                    break;
                }
            }
            // Two running keys are built from the seed: the low byte serves even positions and the
            // next byte serves odd ones, each reduced by shift and wrapped into 0..255. Worked
            // example: seed -23048 masks to 0xA5F8, so the even base is 248 and the odd base is
            // 165. With shift 179 they become 69 and 242, since 165 - 179 = -14, plus 256.
            int evenKey = seed & 0xFF;
            evenKey -= shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Masking with 0xFFFF before the unsigned shift keeps only bits 8 to 15, so a negative
            // seed's sign bits never reach oddKey.
            int oddKey = seed & 0xFFFF;
            oddKey >>>= 8;
            oddKey -= shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Positions alternate between the two keys, so even and odd chars form two independent
            // chains.
            for (int i = 0; i < charArray.length; ++i) {
                final int parity = i % 2;
                final int pos = i;
                final char c = charArray[pos];
                if (parity == 0) {
                    charArray[pos] = (char)(c ^ evenKey);
                    // After each char, the key is rotated right by 3 within a byte and XORed with
                    // the char just decoded. Every later char therefore depends on all earlier
                    // chars of the same parity, and a string must be decoded from index 0 in
                    // order. Example: 242 (11110010) rotates to 94 (01011110), because its low
                    // three bits 010 move to the top.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[i]);
                    // The mask drops the bits that the left shift pushed above bit 7, along with
                    // any high bits of the char, keeping the key in 0..255.
                    evenKey &= 0xFF;
                }
                else {
                    charArray[pos] = (char)(c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[i]);
                    oddKey &= 0xFF;
                }
            }
            // The result is interned and cached in the slot, so later calls with the same id skip
            // the work above. A call with a different seed for an already cached id still returns
            // the cached text.
            DatabaseInitializer.decodedStrings[slot] = new String(charArray).intern();
        }
        return DatabaseInitializer.decodedStrings[slot];
    }
}
