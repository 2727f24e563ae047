package com.lorlator.appl.user.sync;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.appl.filter.AccessResolver;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.rules.AssigneeRuleBuilder;
import com.lorlator.appl.user.rules.model.UserAccessRecord;
import com.lorlator.appl.user.rules.model.UserAssignee;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.access.PermissionDao;
import com.lorlator.dao.appl.access.UserDao;
import com.lorlator.dao.appl.index.UserReindexer;
import com.lorlator.dao.persistence.PersistenceHelper;
import com.lorlator.hierarchy.CollectionConverter;
import com.lorlator.watershed.assigneeChange.UserChangeNotificationSvc;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class for syncing users' access rights with the rules that grant them.
 */
public class UserPermissionSync {

    private final UserDao userDao;
    private final PermissionDao permissionDao;
    private ContextManager context;
    private Connection connection;
    /** rules resolved for the user currently being synced */
    private List<UserAssignee> assignments;
    private PermissionChecker objectPermission;

    /** key passed to the rule builders; stored encoded in the class */
    private static final String RULE_KEY;

    static {
        // decode the rule key
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 182;
                    break;
                case 2:
                    mask = 160;
                    break;
                case 3:
                    mask = 62;
                    break;
                case 4:
                    mask = 223;
                    break;
                case 5:
                    mask = 198;
                    break;
                default:
                    mask = 224;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (27 ^ mask));
            i++;
        } while (i < chars.length);
        RULE_KEY = new String(chars).intern();
    }

    /**
     * Constructor
     *
     * @param context the application context
     * @param connection database connection
     * @param objectPermission checker for any object permissions associated with this user
     */
    public UserPermissionSync(UserDao dao, PermissionDao permissionDao , Connection connection,
                              ContextManager context, PermissionChecker objectPermission) {
        this.userDao = dao;
        this.permissionDao = permissionDao;
        this.connection = connection;
        this.context = context;
        this.objectPermission = objectPermission;
    }

    /**
     * Called when the user permissions must be reloaded
     * @param userId id of the impacted user
     * @param isSystemUser not used
     */
    public void reloadUserPermissions(String userId, boolean isSystemUser) {
        // load the user's rules
        UserAccessRecord record = new UserAccessRecord();
        record.setLimit(Integer.toString(9999));
        permissionDao.loadMatrixRules(userId, null, record);
        permissionDao.loadGroupRules(userId, record);
        permissionDao.loadOrgRules(userId, record);
        permissionDao.loadRoleRules(userId, record);

        PermittedObjectPool objectPool = null;
        if (objectPermission != null) {
            objectPool = new PermittedObjectPool(context, connection,
                    objectPermission.getPermission().getObjectIds());
        }

        assignments = AssigneeRuleBuilder.buildAssignees(record, RULE_KEY);
        assignments.addAll(AssigneeRuleBuilder.buildPermittedAssignees(record, context, connection,
                objectPermission));

        assignments.addAll(AssigneeRuleBuilder.buildPooledAssignees(record, connection,
                objectPermission == null ? null : objectPermission.getPermission(),
                objectPool, RULE_KEY));
    }

    /**
     * Syncs the permissions of all users with the rules that grant them
     *
     * @param resolver the access resolver
     */
    public void syncAllUsers(AccessResolver resolver) {
        // pre-load the rules
        List<UserEntry> users = userDao.getAllUsers();
        Map<String, Map<String, Set<String>>> permissionMap = permissionDao
                .getAllAssignments();
        Map<String, UserAccessRecord> recordMap = Maps.newHashMap();
        permissionDao.loadAllMatrixRules(recordMap);
        permissionDao.loadAllGroupRules(recordMap);
        permissionDao.loadAllOrgRules(recordMap);
        permissionDao.loadAllRoleRules(recordMap);
        boolean changed = false;
        for (UserEntry user : users) {
            assignments = null;
            // get the access record
            UserAccessRecord rec = recordMap.get(user.getId());
            if (rec != null) {
                rec.setEnabled(false);
                // get rules for the user
                assignments = AssigneeRuleBuilder.buildAssignees(rec,
                        RULE_KEY);
                assignments.addAll(AssigneeRuleBuilder.buildPermittedAssignees(rec, context, connection,
                        objectPermission));
                assignments.addAll(AssigneeRuleBuilder.buildPooledAssignees(rec, connection,
                        null, null,
                        RULE_KEY));
            }
            if (applyAssignments(user.getId(),
                    permissionMap.get(user.getId()), user.isProfile(),
                    resolver.resolve(user.getFilterId())))
                changed = true;
        }

        // update search index
        if (changed) {
            new UserReindexer(connection).reindex();
        }
        context.getSearchIndex().refresh(
                IndexType.USER);
    }

    /**
     * Reassesses the permissions of the specified user
     * without reading the assignments of all users.
     *
     * @param userId id of the user
     */
    public void syncUser(String userId) {
        UserEntry entry = userDao.getUser(userId);
        Map<String, Set<String>> userAssignments = permissionDao
                .getAssignments(userId);
        reloadUserPermissions(entry.getId(), true);
        if (applyAssignments(userId, userAssignments,
                entry.isProfile(), PersistenceHelper.loadEvaluator(connection, entry.getFilterId())))
            new UserReindexer(connection).reindex();
    }

    /**
     * Compares assigned permissions of the user to those granted by the rules.
     * any extra will be removed, missing ones added.
     *
     * @param userId the subject User ID
     * @param assigned currently assigned permissions
     * @param profile the user's profile flag
     * @param evaluator the access evaluator for the user
     * @return true if changes were made
     */
    private boolean applyAssignments(String userId, Map<String, Set<String>> assigned,
            boolean profile, AccessEvaluator evaluator) {
        // compare permissions of the user to those granted by the user's rules
        Set<String> innerContext = permissionDao.resolvePermissions(assigned, profile, assignments,
                evaluator, context, userId);

        Set<String> currentPermissions = permissionDao.getAssignedIds(userId);
        if (innerContext.isEmpty()) {
            if (permissionDao.clearAssignments(userId) > 0) {
                // changes made... update index and caches
                notifyIndexChanges(currentPermissions);
                UserChangeNotificationSvc.getInstance()
                        .notifyChanges(context, currentPermissions);
                return true;
            }
        } else {
            List<String> remove = new ArrayList<String>();
            List<String> add = new ArrayList<String>();
            for (String permission : innerContext)
                if (!currentPermissions.contains(permission))
                    add.add(permission);
            for (String permission : currentPermissions)
                if (!innerContext.contains(permission))
                    remove.add(permission);
            boolean changed = false;
            if (!remove.isEmpty()) {
                permissionDao.removeAssignments(userId, remove);
                changed = true;
            }
            if (!add.isEmpty()) {
                permissionDao.addAssignments(userId, add);
                changed = true;
            }
            if (changed) {
                // changes made... update index and caches
                Set<String> hIDs = Sets.newHashSet(add);
                hIDs.addAll(remove);
                notifyIndexChanges(hIDs);
                // send notifications
                UserChangeNotificationSvc.getInstance().notifyChanges(context, hIDs);
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the search index and clears cached entries for the given IDs.
     *
     * @param hIDs ids of the changed entries
     */
    protected void notifyIndexChanges(Collection<String> hIDs) {
        context.getSearchIndex().update(
                IndexType.USER, connection, CollectionConverter
                        .convert(hIDs), true);
        // clear cache
        for (String id : hIDs)
            context.getCache().remove(id);
    }
}
