package com.lorlator.core.sections;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.lorlator.appl.ListingItem;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.facility.Facility;
import com.lorlator.appl.facility.FacilityStore;
import com.lorlator.appl.organization.AccessibleIdCollector;
import com.lorlator.appl.organization.OrgExtendRepository;
import com.lorlator.appl.organization.OrganizationRecord;
import com.lorlator.appl.organization.StandaloneOrgRepository;
import com.lorlator.appl.permission.Condition;
import com.lorlator.appl.permission.Permissions;
import com.lorlator.appl.report.registry.ReportsRepository;
import com.lorlator.appl.user.FailedLoginTracker;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.appl.user.UserFactory;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.SiteConfig;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.rows.AccessDao;
import com.lorlator.dao.appl.user.UserLinkDao;
import com.lorlator.dao.appl.rows.UserPropertyDao;
import com.lorlator.dao.context.ContextDao;
import com.lorlator.dao.generic.StatementDao;
import com.lorlator.infra.org.access.AccessPolicy;
import com.lorlator.infra.org.scope.ScopeMode;
import com.lorlator.objects.ObjectType;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.platform.RowMappers;
import com.lorlator.platform.TaskManager;
import com.lorlator.service.ServiceException;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.sql.query.SqlUpdate;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.txserver.LicenseTotalUsersLimitException;
import com.lorlator.util.ThreadContext;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Creates the standard permissions, organizations, users and settings, and applies
 * pending patch steps.
 */
public class DataBootstrap {

    static final String markerKey;
    public static final String adminName;
    public static final String adminFirstName;
    public static final String adminLastName;
    public static final String adminLogin;
    public static final String lockedUserName;
    public static final String lockedUserLogin;
    public static final String defaultGroupName;

    public static final String defaultUserPassword;

    public DataBootstrap(ContextManager appCtx, Connection conn) {
        verifyLicense(appCtx, conn);
    }

    final void initialize(ContextManager appCtx, TaskManager taskManager,
                                         Connection conn, ReportsRepository reportsRepository,
                                         OrgExtendRepository orgDistance,
                                         Optional<Integer> taskId) throws Exception {
        executeAsync(appCtx, taskManager, conn, reportsRepository, taskId);
        if (!conn.getAutoCommit()) {
            conn.commit();
        }
        applyPatches(appCtx, conn);
        BaseLogger.getDefaultLogger().info(decryptString(31844, -12939));
    }

    private void applyPatches(ContextManager appCtx, Connection conn) throws Exception {
        var markers = MarkerStore.loadApplied(conn);
        try {
            for (var each : PatchStep.values()) {
                if (markers.contains(each)) {
                    continue;
                }
                if (isMarkerMissing(conn, each.getMarkerKey())) {
                    if (appCtx != null) {
                        each.apply(conn, appCtx);
                    }
                    setMarker(conn, each.getMarkerKey());
                    markers.add(each);
                }
            }
        } catch (Exception exc) {
            BaseLogger.getDefaultLogger().log(LogLevel.ERROR, decryptString(31851, 22791), exc);
            throw exc;
        }
    }

    private void executeAsync(ContextManager appCtx, TaskManager taskManager,
                                             Connection conn, ReportsRepository reportsRepository,
                                             Optional<Integer> taskId) throws ExecutionException {
        taskManager.submit(new PatchTask(this, appCtx, taskId, conn, reportsRepository),
                java.util.Optional.ofNullable(conn));
    }

    void verifyLicense(ContextManager appCtx, Connection conn) {
        if (appCtx == null) {
            return;
        }
        if (!appCtx.getLicenseSettings().isEnforced()) {
            if (!isSetupComplete(conn)) {
                return;
            }
        }
        String query = decryptString(31837, 1034) + SiteConfig.CURRENT.getSiteId();
        if (QueryRunner.queryValue(decryptString(31813, 26937), conn, query, RowMappers.INTEGER).intValue() == 0) {
            throw new RuntimeException(decryptString(31821, 27071));
        }
    }

    boolean isSetupComplete(Connection conn) {
        return DatabaseType.of(conn).isInstalled(conn);
    }

    private void ensureSystemRecord(Connection conn) {
        try {
            if (!DatabaseType.hasSystemRow(conn)) {
                QueryRunner.update(decryptString(31818, 26777), conn, decryptString(31850, -21283));
            }
        } catch (Exception e) {
            BaseLogger.getDefaultLogger().warning(decryptString(31816, 25869) + e.toString());
        }
    }

    public static void grantCoursewarePermissions(Connection conn) {
        PermissionDao permissionsRepository = new PermissionDao(conn);
        for (ListingItem each : ContentOrganization.getListingObj(conn, decryptString(31853, 26545))) {
            if (!permissionsRepository.exists(each.getId(), ObjectType.COURSEWARE)) {
                Permissions.addDefault(conn, each.getId(), ObjectType.COURSEWARE);
            }
        }
    }

    private static void seedLocalizedEnums(Connection conn) throws SQLException {
        var defaultLocale = Locale.getDefault();
        for (var i = 0; i < CourseStatus.values().length; i++) {
            var current = CourseStatus.values()[i];
            executeStatement(conn, decryptString(31811, -1218) + current.ordinal() + decryptString(31838, -13974)
                    + current.getLabel().localize(defaultLocale) + decryptString(31820, -10134));
        }
        for (var i = 0; i < UserStatus.values().length; i++) {
            var current = UserStatus.values()[i];
            executeStatement(conn, decryptString(31809, 27000) + current.ordinal() + decryptString(31838, -13974)
                    + current.getLabel(defaultLocale) + decryptString(31820, -10134));
        }
    }

    private static void executeStatement(Connection conn, String query) throws SQLException {
        try (var statement = conn.createStatement()) {
            statement.executeUpdate(query);
        } catch (SQLException se) {
        }
    }

    private static void createDefaultOrganizations(ContextManager appCtx, Connection conn) {
        if (!OrganizationRecord.exists(conn, decryptString(31835, 15266))) {
            var orgRow = new OrganizationRecord(decryptString(31835, 15266));
            orgRow.setParentId(decryptString(31835, 15266));
            orgRow.setName(decryptString(31832, 5720));
            var isMultiAccount = true;
            if (appCtx != null) {
                if (!appCtx.getSystemConfig().getAccountSettings().isMultiAccount()) {
                    isMultiAccount = false;
                }
            }
            orgRow.setLabel(decryptString(31826, -11619), isMultiAccount);
            (appCtx == null ? new StandaloneOrgRepository(null, AccessPolicy.DEFAULT, ScopeMode.ALL)
                    : appCtx.getOrgRepository()).create(conn, orgRow, null);
        }
        if (!OrganizationRecord.exists(conn, decryptString(31840, 5416))) {
            var orgRow = new OrganizationRecord(decryptString(31840, 5416));
            orgRow.setParentId(decryptString(31835, 15266));
            orgRow.setName(decryptString(31868, 17169));
            var rootName = decryptString(31868, 17169);
            var isMultiAccount = true;
            if (appCtx != null) {
                if (!appCtx.getSystemConfig().getAccountSettings().isMultiAccount()) {
                    isMultiAccount = false;
                }
            }
            orgRow.setLabel(rootName, isMultiAccount);
            (appCtx == null ? new StandaloneOrgRepository(null, AccessPolicy.DEFAULT, ScopeMode.ALL)
                    : appCtx.getOrgRepository()).create(conn, orgRow, null);
        }
        if (appCtx == null || !appCtx.getLicense().getModules().hasExternalOrganizations()) {
            return;
        }
        try {
            OrganizationRecord.load(conn, decryptString(31836, -21840));
        } catch (ServiceException ae) {
            var externalOrg = new OrganizationRecord(appCtx.getAccount().getRootOrganization().getId(),
                    decryptString(31835, 15266), decryptString(31836, -21840), decryptString(31841, -29619));
            appCtx.getOrgRepository().create(conn, externalOrg, null);
        }
    }

    final static void createAdminUser(ContextManager appCtx, Connection conn, Optional<Integer> taskId) {
        var login = AccessChecker.load(conn).getAdminLogin();
        if (Validate.isBlank(login)) {
            login = adminName;
        }
        if (UserAccount.find(appCtx, conn, login) != null) {
        } else {
            BaseLogger.getDefaultLogger().info(decryptString(31842, -10362) + login);
            var pwd = decryptString(31870, 16893);
            var admin = UserFactory.getInstance(conn).create(login, pwd, conn);
            admin.setFirstName(adminFirstName);
            admin.setLastName(adminLastName);
            admin.setLoginAlias(adminLogin);
            admin.setDescription("");
            admin.setCreatedDate(Clock.now());
            try {
                admin.save(appCtx, conn, appCtx == null ? null : appCtx.getAccount(), appCtx != null, taskId);
            } catch (LicenseTotalUsersLimitException ex) {
            }
            admin.getOrgAssignment().save(appCtx == null ? new AccessibleIdCollector(true) : appCtx.getOrgRepository(), conn);
        }
        if (UserAccount.find(appCtx, conn, lockedUserName) == null) {
            BaseLogger.getDefaultLogger().info(decryptString(31846, 310));
            var resetDependentTables = new FailedLoginTracker(conn).hasRecords(lockedUserName);
            var availableAccounts = new AccessDao(conn).findAccounts(lockedUserName, appCtx);
            if (!availableAccounts.isEmpty()) {
                return;
            }
            if (resetDependentTables) {
                new UserPropertyDao(conn).deleteAll(lockedUserName);
                new StatementDao(conn).executeUpdate(decryptString(31815, 9450), new String[]{lockedUserName});
                new FailedLoginTracker(conn).clear(lockedUserName);
                UserLinkDao.deleteForUser(conn, lockedUserName);
            }
            var loginPassword = "";
            var lockedUser = UserFactory.getInstance(conn).create(lockedUserName,
                    loginPassword, conn);
            lockedUser.setFirstName(decryptString(31831, 12121));
            lockedUser.setLastName(decryptString(31829, -4528));
            lockedUser.setLoginAlias(decryptString(31847, -7332));
            lockedUser.setDescription("");
            lockedUser.setStatus(UserStatus.LOCKED);
            lockedUser.setCreatedDate(Clock.now());
            try {
                lockedUser.save(appCtx, conn, appCtx == null ? null : appCtx.getAccount(), appCtx != null, taskId);
            } catch (LicenseTotalUsersLimitException ex) {
            }
            lockedUser.getOrgAssignment().save(appCtx == null ? new AccessibleIdCollector(true) : appCtx.getOrgRepository(), conn);
        }
    }

    private static final void ensureDefaultSettings(Connection conn) {
        if (FacilityStore.find(conn, Facility.DEFAULT.key) == null) {
            FacilityStore.save(conn, new Facility(Facility.DEFAULT.key, true, decryptString(31864, -18798), "", "",
                    Facility.DEFAULT.key));
        }
    }

    private static final void ensureCatalogEntry(ContextManager appCtx, Connection conn) throws SQLException {
        if (appCtx == null) {
            return;
        }
        var catalogDao = new CatalogDao(conn, appCtx.getAccount());
        for (var ce : catalogDao.findAll()) {
            if (decryptString(31849, -4730).equals(ce.getName())) {
                return;
            }
        }
        catalogDao.insert(
                new CatalogEntry(appCtx.getAccount().getDefaultCatalog().getId(), decryptString(31849, -4730)));
    }

    public static final int countRowsByName(Connection conn, String obj_name) {
        var query = new SqlUpdate(decryptString(31823, 17081), obj_name);
        return query.update(conn);
    }

    static final boolean initReportPermissions(ContextManager appCtx, ReportsRepository repository,
                                               Connection conn) throws SQLException {
        if (!MarkerStore.isSet(conn, markerKey)) {
            var existingStandardReports = countStandardReportPermissions(conn);
            BaseLogger.getDefaultLogger().debug(decryptString(31819, 10209) + existingStandardReports);
            if (existingStandardReports == 0) {
                var reportNames = repository.listReportNames(appCtx);
                BaseLogger.getDefaultLogger().debug(decryptString(31822, 27501) + reportNames.toString());
                for (Object each : reportNames) {
                    Permissions.addReportPermission(conn, (String) each,
                            ObjectType.STANDARD_REPORT);
                }
            }
            MarkerStore.set(conn, markerKey);
            return true;
        } else {
            return false;
        }
    }

    private static final int countStandardReportPermissions(Connection conn) {
        var permissionsRepository = new PermissionDao(conn);
        var existingPermissions = permissionsRepository.count(ObjectType.STANDARD_REPORT);
        return existingPermissions;
    }

    private static final void grantPoolPermissions(Connection conn) {
        var permissionsRepository = new PermissionDao(conn);
        var certificationPoolPermissions = permissionsRepository.countFor(
                decryptString(31824, -11799),
                ObjectType.CERTIFICATION_POOL);
        if (certificationPoolPermissions == 0) {
            permissionsRepository.add(2,
                    decryptString(31824, -11799),
                    ObjectType.CERTIFICATION_POOL,
                    decryptString(31835, 15266), "",
                    Condition.OR);
        }
        var questionPoolPermissions = permissionsRepository.countFor(decryptString(31830, -29554),
                ObjectType.QUESTION_POOL);
        if (questionPoolPermissions == 0) {
            permissionsRepository.add(2,
                    decryptString(31830, -29554),
                    ObjectType.QUESTION_POOL,
                    decryptString(31835, 15266), "",
                    Condition.OR);
        }
        var testPoolPermissions = permissionsRepository.countFor(decryptString(31834, 4563),
                ObjectType.TEST_POOL);
        if (testPoolPermissions == 0) {
            permissionsRepository.add(2,
                    decryptString(31834, 4563),
                    ObjectType.TEST_POOL,
                    decryptString(31835, 15266), "",
                    Condition.OR);
        }
    }

    private static final boolean isMarkerMissing(Connection conn,
                                                 String key) throws SQLException {
        return !MarkerStore.isSet(conn, key);
    }

    private static final void setMarker(Connection conn, String key) throws SQLException {
        MarkerStore.set(conn, key);
    }

    public static final void scheduleTask(Connection conn, String name) {
        ContextDao repository = new ContextDao(conn);
        repository.assign(ThreadContext.current(), name);
        try {
            ThreadContext.set(repository.load());
        } catch (Exception e) {
            throw new RuntimeException(e.toString(), e);
        }
    }

    public static void verifyAllPatchesApplied(Connection conn) {
        var missing = EnumSet.complementOf(MarkerStore.loadApplied(conn));
        if (!missing.isEmpty()) {
            throw new RuntimeException(decryptString(31825, 19763) + Joiner.on(',').join(missing));
        }
    }

    private void recordInstallTime(Connection conn) {
        var appVersion = Info.getVersion();
        var timestamp = new Timestamp(System.currentTimeMillis());
        Integer count;
        try {
            count = QueryRunner.queryValueWithParams(decryptString(31827, -24411), conn, decryptString(31833, 4067),
                    RowMappers.INTEGER, new StringParam(appVersion));
            if (count != 0) {
                return;
            }
            QueryRunner.update(decryptString(31871, -29310), conn, decryptString(31865, -6132),
                    new StringParam(appVersion), new TimestampParam(timestamp));
        } catch (RuntimeException re) {
        }
    }

    // Entry points used by PatchTask.
    static void callRecordInstallTime(DataBootstrap bootstrap, Connection conn) {
        bootstrap.recordInstallTime(conn);
    }

    static void callGrantPoolPermissions(Connection conn) {
        grantPoolPermissions(conn);
    }

    static void callCreateDefaultOrganizations(ContextManager appCtx, Connection conn) {
        createDefaultOrganizations(appCtx, conn);
    }

    static void callEnsureDefaultSettings(Connection conn) {
        ensureDefaultSettings(conn);
    }

    static void callEnsureCatalogEntry(ContextManager appCtx, Connection conn) throws SQLException {
        ensureCatalogEntry(appCtx, conn);
    }

    static void callSeedLocalizedEnums(Connection conn) throws SQLException {
        seedLocalizedEnums(conn);
    }

    static void callEnsureSystemRecord(DataBootstrap bootstrap, Connection conn) {
        bootstrap.ensureSystemRecord(conn);
    }

    // Decodes an entry of the encoded string table and caches the result.
    private static String decryptString(int id, int seed) {
        int h = (id ^ 0x7c4c) & 0xFFFF;
        if (decodedStringCache[h] == null) {
            char[] encodedChars = stringTable[h].toCharArray();
            int keyOffset;
            switch (((int) encodedChars[0]) & 0xFF) {
                case 0:
                    keyOffset = 188;
                    break;
                case 1:
                    keyOffset = 180;
                    break;
                case 2:
                    keyOffset = 22;
                    break;
                case 3:
                    keyOffset = 135;
                    break;
                case 4:
                    keyOffset = 65;
                    break;
                case 5:
                    keyOffset = 114;
                    break;
                case 6:
                    keyOffset = 97;
                    break;
                case 7:
                    keyOffset = 131;
                    break;
                case 8:
                    keyOffset = 207;
                    break;
                case 9:
                    keyOffset = 230;
                    break;
                case 10:
                    keyOffset = 249;
                    break;
                case 11:
                    keyOffset = 122;
                    break;
                case 12:
                    keyOffset = 159;
                    break;
                case 13:
                    keyOffset = 26;
                    break;
                case 14:
                    keyOffset = 62;
                    break;
                case 15:
                    keyOffset = 28;
                    break;
                case 16:
                    keyOffset = 64;
                    break;
                case 17:
                    keyOffset = 24;
                    break;
                case 18:
                    keyOffset = 121;
                    break;
                case 19:
                    keyOffset = 240;
                    break;
                case 20:
                    keyOffset = 34;
                    break;
                case 21:
                    keyOffset = 16;
                    break;
                case 22:
                    keyOffset = 109;
                    break;
                case 23:
                    keyOffset = 93;
                    break;
                case 24:
                    keyOffset = 239;
                    break;
                case 25:
                    keyOffset = 19;
                    break;
                case 26:
                    keyOffset = 193;
                    break;
                case 27:
                    keyOffset = 229;
                    break;
                case 28:
                    keyOffset = 9;
                    break;
                case 29:
                    keyOffset = 81;
                    break;
                case 30:
                    keyOffset = 38;
                    break;
                case 31:
                    keyOffset = 189;
                    break;
                case 32:
                    keyOffset = 161;
                    break;
                case 33:
                    keyOffset = 46;
                    break;
                case 34:
                    keyOffset = 49;
                    break;
                case 35:
                    keyOffset = 79;
                    break;
                case 36:
                    keyOffset = 152;
                    break;
                case 37:
                    keyOffset = 13;
                    break;
                case 38:
                    keyOffset = 39;
                    break;
                case 39:
                    keyOffset = 129;
                    break;
                case 40:
                    keyOffset = 50;
                    break;
                case 41:
                    keyOffset = 203;
                    break;
                case 42:
                    keyOffset = 85;
                    break;
                case 43:
                    keyOffset = 125;
                    break;
                case 44:
                    keyOffset = 237;
                    break;
                case 45:
                    keyOffset = 115;
                    break;
                case 46:
                    keyOffset = 165;
                    break;
                case 47:
                    keyOffset = 137;
                    break;
                case 48:
                    keyOffset = 170;
                    break;
                case 49:
                    keyOffset = 7;
                    break;
                case 50:
                    keyOffset = 108;
                    break;
                case 51:
                    keyOffset = 233;
                    break;
                case 52:
                    keyOffset = 194;
                    break;
                case 53:
                    keyOffset = 160;
                    break;
                case 54:
                    keyOffset = 5;
                    break;
                case 55:
                    keyOffset = 40;
                    break;
                case 56:
                    keyOffset = 63;
                    break;
                case 57:
                    keyOffset = 140;
                    break;
                case 58:
                    keyOffset = 45;
                    break;
                case 59:
                    keyOffset = 112;
                    break;
                case 60:
                    keyOffset = 235;
                    break;
                case 61:
                    keyOffset = 222;
                    break;
                case 62:
                    keyOffset = 149;
                    break;
                case 63:
                    keyOffset = 31;
                    break;
                case 64:
                    keyOffset = 187;
                    break;
                case 65:
                    keyOffset = 80;
                    break;
                case 66:
                    keyOffset = 174;
                    break;
                case 67:
                    keyOffset = 127;
                    break;
                case 68:
                    keyOffset = 74;
                    break;
                case 69:
                    keyOffset = 226;
                    break;
                case 70:
                    keyOffset = 190;
                    break;
                case 71:
                    keyOffset = 89;
                    break;
                case 72:
                    keyOffset = 145;
                    break;
                case 73:
                    keyOffset = 0;
                    break;
                case 74:
                    keyOffset = 245;
                    break;
                case 75:
                    keyOffset = 234;
                    break;
                case 76:
                    keyOffset = 214;
                    break;
                case 77:
                    keyOffset = 106;
                    break;
                case 78:
                    keyOffset = 212;
                    break;
                case 79:
                    keyOffset = 92;
                    break;
                case 80:
                    keyOffset = 238;
                    break;
                case 81:
                    keyOffset = 27;
                    break;
                case 82:
                    keyOffset = 232;
                    break;
                case 83:
                    keyOffset = 119;
                    break;
                case 84:
                    keyOffset = 107;
                    break;
                case 85:
                    keyOffset = 101;
                    break;
                case 86:
                    keyOffset = 52;
                    break;
                case 87:
                    keyOffset = 183;
                    break;
                case 88:
                    keyOffset = 11;
                    break;
                case 89:
                    keyOffset = 185;
                    break;
                case 90:
                    keyOffset = 225;
                    break;
                case 91:
                    keyOffset = 21;
                    break;
                case 92:
                    keyOffset = 84;
                    break;
                case 93:
                    keyOffset = 15;
                    break;
                case 94:
                    keyOffset = 113;
                    break;
                case 95:
                    keyOffset = 242;
                    break;
                case 96:
                    keyOffset = 61;
                    break;
                case 97:
                    keyOffset = 100;
                    break;
                case 98:
                    keyOffset = 51;
                    break;
                case 99:
                    keyOffset = 48;
                    break;
                case 100:
                    keyOffset = 205;
                    break;
                case 101:
                    keyOffset = 186;
                    break;
                case 102:
                    keyOffset = 104;
                    break;
                case 103:
                    keyOffset = 99;
                    break;
                case 104:
                    keyOffset = 251;
                    break;
                case 105:
                    keyOffset = 95;
                    break;
                case 106:
                    keyOffset = 69;
                    break;
                case 107:
                    keyOffset = 54;
                    break;
                case 108:
                    keyOffset = 158;
                    break;
                case 109:
                    keyOffset = 139;
                    break;
                case 110:
                    keyOffset = 191;
                    break;
                case 111:
                    keyOffset = 155;
                    break;
                case 112:
                    keyOffset = 153;
                    break;
                case 113:
                    keyOffset = 252;
                    break;
                case 114:
                    keyOffset = 70;
                    break;
                case 115:
                    keyOffset = 128;
                    break;
                case 116:
                    keyOffset = 87;
                    break;
                case 117:
                    keyOffset = 163;
                    break;
                case 118:
                    keyOffset = 1;
                    break;
                case 119:
                    keyOffset = 90;
                    break;
                case 120:
                    keyOffset = 6;
                    break;
                case 121:
                    keyOffset = 14;
                    break;
                case 122:
                    keyOffset = 231;
                    break;
                case 123:
                    keyOffset = 213;
                    break;
                case 124:
                    keyOffset = 83;
                    break;
                case 125:
                    keyOffset = 175;
                    break;
                case 126:
                    keyOffset = 120;
                    break;
                case 127:
                    keyOffset = 18;
                    break;
                case 128:
                    keyOffset = 200;
                    break;
                case 129:
                    keyOffset = 164;
                    break;
                case 130:
                    keyOffset = 201;
                    break;
                case 131:
                    keyOffset = 42;
                    break;
                case 132:
                    keyOffset = 17;
                    break;
                case 133:
                    keyOffset = 184;
                    break;
                case 134:
                    keyOffset = 44;
                    break;
                case 135:
                    keyOffset = 210;
                    break;
                case 136:
                    keyOffset = 126;
                    break;
                case 137:
                    keyOffset = 123;
                    break;
                case 138:
                    keyOffset = 246;
                    break;
                case 139:
                    keyOffset = 2;
                    break;
                case 140:
                    keyOffset = 162;
                    break;
                case 141:
                    keyOffset = 216;
                    break;
                case 142:
                    keyOffset = 167;
                    break;
                case 143:
                    keyOffset = 146;
                    break;
                case 144:
                    keyOffset = 103;
                    break;
                case 145:
                    keyOffset = 208;
                    break;
                case 146:
                    keyOffset = 116;
                    break;
                case 147:
                    keyOffset = 143;
                    break;
                case 148:
                    keyOffset = 178;
                    break;
                case 149:
                    keyOffset = 150;
                    break;
                case 150:
                    keyOffset = 144;
                    break;
                case 151:
                    keyOffset = 35;
                    break;
                case 152:
                    keyOffset = 142;
                    break;
                case 153:
                    keyOffset = 12;
                    break;
                case 154:
                    keyOffset = 227;
                    break;
                case 155:
                    keyOffset = 176;
                    break;
                case 156:
                    keyOffset = 192;
                    break;
                case 157:
                    keyOffset = 215;
                    break;
                case 158:
                    keyOffset = 118;
                    break;
                case 159:
                    keyOffset = 168;
                    break;
                case 160:
                    keyOffset = 98;
                    break;
                case 161:
                    keyOffset = 82;
                    break;
                case 162:
                    keyOffset = 73;
                    break;
                case 163:
                    keyOffset = 156;
                    break;
                case 164:
                    keyOffset = 136;
                    break;
                case 165:
                    keyOffset = 29;
                    break;
                case 166:
                    keyOffset = 53;
                    break;
                case 167:
                    keyOffset = 223;
                    break;
                case 168:
                    keyOffset = 244;
                    break;
                case 169:
                    keyOffset = 255;
                    break;
                case 170:
                    keyOffset = 59;
                    break;
                case 171:
                    keyOffset = 206;
                    break;
                case 172:
                    keyOffset = 228;
                    break;
                case 173:
                    keyOffset = 209;
                    break;
                case 174:
                    keyOffset = 75;
                    break;
                case 175:
                    keyOffset = 8;
                    break;
                case 176:
                    keyOffset = 76;
                    break;
                case 177:
                    keyOffset = 25;
                    break;
                case 178:
                    keyOffset = 157;
                    break;
                case 179:
                    keyOffset = 94;
                    break;
                case 180:
                    keyOffset = 105;
                    break;
                case 181:
                    keyOffset = 211;
                    break;
                case 182:
                    keyOffset = 220;
                    break;
                case 183:
                    keyOffset = 171;
                    break;
                case 184:
                    keyOffset = 141;
                    break;
                case 185:
                    keyOffset = 154;
                    break;
                case 186:
                    keyOffset = 202;
                    break;
                case 187:
                    keyOffset = 250;
                    break;
                case 188:
                    keyOffset = 102;
                    break;
                case 189:
                    keyOffset = 253;
                    break;
                case 190:
                    keyOffset = 204;
                    break;
                case 191:
                    keyOffset = 111;
                    break;
                case 192:
                    keyOffset = 148;
                    break;
                case 193:
                    keyOffset = 248;
                    break;
                case 194:
                    keyOffset = 124;
                    break;
                case 195:
                    keyOffset = 151;
                    break;
                case 196:
                    keyOffset = 177;
                    break;
                case 197:
                    keyOffset = 173;
                    break;
                case 198:
                    keyOffset = 71;
                    break;
                case 199:
                    keyOffset = 172;
                    break;
                case 200:
                    keyOffset = 179;
                    break;
                case 201:
                    keyOffset = 133;
                    break;
                case 202:
                    keyOffset = 199;
                    break;
                case 203:
                    keyOffset = 196;
                    break;
                case 204:
                    keyOffset = 33;
                    break;
                case 205:
                    keyOffset = 224;
                    break;
                case 206:
                    keyOffset = 77;
                    break;
                case 207:
                    keyOffset = 198;
                    break;
                case 208:
                    keyOffset = 66;
                    break;
                case 209:
                    keyOffset = 218;
                    break;
                case 210:
                    keyOffset = 182;
                    break;
                case 211:
                    keyOffset = 132;
                    break;
                case 212:
                    keyOffset = 3;
                    break;
                case 213:
                    keyOffset = 20;
                    break;
                case 214:
                    keyOffset = 37;
                    break;
                case 215:
                    keyOffset = 241;
                    break;
                case 216:
                    keyOffset = 32;
                    break;
                case 217:
                    keyOffset = 47;
                    break;
                case 218:
                    keyOffset = 23;
                    break;
                case 219:
                    keyOffset = 117;
                    break;
                case 220:
                    keyOffset = 243;
                    break;
                case 221:
                    keyOffset = 58;
                    break;
                case 222:
                    keyOffset = 254;
                    break;
                case 223:
                    keyOffset = 217;
                    break;
                case 224:
                    keyOffset = 41;
                    break;
                case 225:
                    keyOffset = 219;
                    break;
                case 226:
                    keyOffset = 60;
                    break;
                case 227:
                    keyOffset = 134;
                    break;
                case 228:
                    keyOffset = 195;
                    break;
                case 229:
                    keyOffset = 130;
                    break;
                case 230:
                    keyOffset = 96;
                    break;
                case 231:
                    keyOffset = 67;
                    break;
                case 232:
                    keyOffset = 247;
                    break;
                case 233:
                    keyOffset = 169;
                    break;
                case 234:
                    keyOffset = 166;
                    break;
                case 235:
                    keyOffset = 78;
                    break;
                case 236:
                    keyOffset = 10;
                    break;
                case 237:
                    keyOffset = 181;
                    break;
                case 238:
                    keyOffset = 55;
                    break;
                case 239:
                    keyOffset = 88;
                    break;
                case 240:
                    keyOffset = 197;
                    break;
                case 241:
                    keyOffset = 56;
                    break;
                case 242:
                    keyOffset = 57;
                    break;
                case 243:
                    keyOffset = 72;
                    break;
                case 244:
                    keyOffset = 68;
                    break;
                case 245:
                    keyOffset = 30;
                    break;
                case 246:
                    keyOffset = 43;
                    break;
                case 247:
                    keyOffset = 36;
                    break;
                case 248:
                    keyOffset = 86;
                    break;
                case 249:
                    keyOffset = 91;
                    break;
                case 250:
                    keyOffset = 236;
                    break;
                case 251:
                    keyOffset = 221;
                    break;
                case 252:
                    keyOffset = 138;
                    break;
                case 253:
                    keyOffset = 110;
                    break;
                case 254:
                    keyOffset = 147;
                    break;
                default:
                    keyOffset = 4;
                    break;
            }
            int key1 = keyOffset;
            int key2 = keyOffset;
            key1 = (seed & 0xFF) - key1;
            if (key1 < 0) {
                key1 += 256;
            }
            key2 = ((seed & 0xFFFF) >>> 8) - key2;
            if (key2 < 0) {
                key2 += 256;
            }
            for (int i = 0; i < encodedChars.length; i++) {
                if ((i % 2) == 0) {
                    encodedChars[i] = (char) (encodedChars[i] ^ key1);
                    int nextKey = key1 >>> 3 | key1 << 5;
                    nextKey = nextKey ^ (int) encodedChars[i];
                    key1 = nextKey & 0xFF;
                } else {
                    encodedChars[i] = (char) (encodedChars[i] ^ key2);
                    int nextKey = key2 >>> 3 | key2 << 5;
                    nextKey = nextKey ^ (int) encodedChars[i];
                    key2 = nextKey & 0xFF;
                }
            }
            decodedStringCache[h] = new String(encodedChars).intern();
        }
        return decodedStringCache[h];
    }

    private static final String[] stringTable;
    private static final String[] decodedStringCache;

    // Decodes the two encoded segments into the string table, then resolves the constants.
    static {
        String[] table = new String[55];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = '\u0002';
        int position = -1;
        int key = 19;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 143;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 148;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 104;
                        break;
                    default:
                        mask = 188;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 'E';
            position = -1;
            key = 242;
            secondPart = true;
        }
        stringTable = table;
        decodedStringCache = new String[55];
        adminFirstName = decryptString(31852, -17207);
        adminLogin = decryptString(31866, -17874);
        defaultGroupName = decryptString(31828, 10728);
        defaultUserPassword = decryptString(31817, 16899);
        adminLastName = decryptString(31854, 12476);
        markerKey = decryptString(31855, 15943);
        lockedUserLogin = decryptString(31812, -19578);
        adminName = decryptString(31848, 17153);
        lockedUserName = decryptString(31869, -27496);
    }

}
