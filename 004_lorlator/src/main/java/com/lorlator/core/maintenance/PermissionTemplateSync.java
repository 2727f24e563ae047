/*
 * Gives objects that have no permission template a template, reusing a cached template permission
 * that matches or creating a new template otherwise. syncTemplates asks the permission DAO which
 * object types are pending for object ids 1 and 2. It then fills two caches from all stored
 * templates and repeatedly passes batches of untemplated ids, with their permissions, to
 * applyPermissions. applyPermissions matches or creates templates against those caches, collects
 * the rows to write and saves them through PermissionSaveAction, which reaches this class's DAOs
 * through the static getters. All DAOs share the one connection, and syncTemplates controls its
 * auto-commit and its commits.
 */
package com.lorlator.core.maintenance;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.permission.PermissionGrant;
import com.lorlator.appl.permission.ObjectCategory;
import com.lorlator.appl.permission.template.PermissionTemplate;
import com.lorlator.core.ContentContext;
import com.lorlator.core.IdGenerator;
import com.lorlator.dao.access.ObjectPermissionDao;
import com.lorlator.dao.access.template.TemplateDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.link.TemplateLinkDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class PermissionTemplateSync {
    private final TemplateDao templateDao;
    private final ObjectPermissionDao objectPermissionDao;
    private final PermissionDao permissionDao;
    private final TemplateLinkDao templateLinkDao;
    private final IdGenerator idGenerator;
    /**
     * Keyed by owner id, not template id. It holds template-level permissions, both those loaded
     * from stored templates and those created in this run, and findExistingPermission searches it.
     */
    private final Multimap<Integer, Permission> permissionsByTemplate = ArrayListMultimap.create();
    /**
     * Maps a template id to keys built by templateKey. Each key marks an object type and object id
     * for which that template's object permissions already exist or are queued, so they are built
     * only once.
     */
    private final Multimap<String, String> loadedKeys = ArrayListMultimap.create();
    private final Connection connection;
    private final ImmutableSet<ObjectType> excludedTypes;

    /**
     * Every DAO is created on this same connection, so the commits and the rollback in
     * syncTemplates cover their work.
     */
    public PermissionTemplateSync(ContentContext context, Connection connection) {
        this.connection = connection;
        this.permissionDao = new PermissionDao(connection);
        this.templateDao = new TemplateDao(connection);
        this.objectPermissionDao = new ObjectPermissionDao(connection);
        this.templateLinkDao = new TemplateLinkDao(connection);
        this.idGenerator = context.getIdGenerator();
        // PERMISSION_TEMPLATE_SETUP is the type under which template permissions are loaded and
        // built, so it is removed from the pending types.
        this.excludedTypes = ImmutableSet.of(ObjectType.PERMISSION_TEMPLATE_SETUP);
    }

    /**
     * Returns the object ids given a template in this run, per object type, or the marker entry
     * once a type passed 1000 ids. An empty result means nothing was pending.
     */
    public Multimap<ObjectType, String> syncTemplates() throws SQLException {
        LoggerFactory.getLogger().log(LogLevel.INFO, logMessage);
        // Auto-commit is turned off so each batch can be committed on its own. The finally block
        // turns it back on only if it was on at entry.
        boolean wasAutoCommit = this.connection.getAutoCommit();
        if (wasAutoCommit) {
            this.connection.setAutoCommit(false);
        }

        Multimap<ObjectType, String> processed = MultimapBuilder.enumKeys(ObjectType.class).arrayListValues(1000).build();

        try {
            // Only indices 1 and 2 of the returned array are read, one EnumSet of pending types
            // per object id, matching the objectId loop below.
            EnumSet<ObjectType>[] objectTypes = this.permissionDao.findPendingObjectTypes();
            objectTypes[1].removeAll(this.excludedTypes);
            objectTypes[2].removeAll(this.excludedTypes);
            if (objectTypes[1].isEmpty() && objectTypes[2].isEmpty()) {
                return processed;
            }

            Set<String> toLookup = new HashSet<>();

            // Must run before the loop, because applyPermissions looks up existing templates and
            // loaded keys in the caches this fills.
            loadTemplatePermissions();
            for (ObjectType type : ObjectType.values()) {
                if (this.excludedTypes.contains(type)) {
                    continue;
                }
                // A type whose code was already seen for an earlier type in declaration order is
                // skipped, so each code is processed once.
                if (!toLookup.add(type.getCode())) {
                    continue;
                }
                for (int objectId = 1; objectId <= 2; objectId++) {
                    if (!objectTypes[objectId].contains(type)) {
                        continue;
                    }
                    // Work through the objects in batches until none are left without a template
                    while (true) {
                        // The loop ends only when this returns an empty list. Each
                        // applyPermissions call must therefore leave its ids templated, or the
                        // same batch would come back again.
                        List<String> ids = this.permissionDao.findUntemplatedIds(type, objectId);
                        if (ids.isEmpty()) {
                            break;
                        }

                        Map<String, Permission> permissions = this.permissionDao.findPermissions(type, objectId, ids);

                        applyPermissions(type, objectId, ids, permissions.values());
                        // Once the marker is present, no further ids are recorded for this type.
                        if (!processed.containsEntry(type, "")) {
                            // Past 1000 ids only a single empty marker is kept for the type
                            if (processed.get(type).size() + ids.size() > 1000) {
                                processed.replaceValues(type, ImmutableList.of(""));
                            } else {
                                processed.putAll(type, ids);
                            }
                        }

                        // Auto-commit is off here in both cases, so each batch is committed right
                        // after it is saved and stays committed if a later batch fails.
                        if (!this.connection.getAutoCommit()) {
                            this.connection.commit();
                        }
                    }
                }
            }
            return processed;
        } catch (SQLException error) {
            // Undoes only the work since the last batch commit. Only SQLException is caught here;
            // other exceptions pass through the finally block.
            this.connection.rollback();
            throw error;
        } finally {
            // When auto-commit was already off on entry it is left off, and any commit of
            // remaining work is up to the caller.
            if (wasAutoCommit) {
                this.connection.setAutoCommit(wasAutoCommit);
            }
        }
    }

    /**
     * Fills permissionsByTemplate and loadedKeys from every stored template in partitions of at
     * most 1000 template ids. For example, 2500 templates give three rounds of 1000, 1000 and 500.
     */
    private void loadTemplatePermissions() {
        List<PermissionTemplate> templates = this.templateDao.findAll();
        for (List<PermissionTemplate> partition : Lists.partition(templates, 1000)) {
            List<String> partitionIds = FluentIterable.from(partition).transform(
                    PermissionTemplate.TO_ID).toList();
            Map<String, Permission> permissions = this.permissionDao.findPermissions(ObjectType.PERMISSION_TEMPLATE_SETUP, 1, partitionIds);
            for (Permission permission : permissions.values()) {
                this.permissionsByTemplate.put(permission.getOwnerId(), permission);
                // Each permission is given its own object id as its template, which for this
                // PERMISSION_TEMPLATE_SETUP lookup is one of the ids in partitionIds.
                permission.assignTemplate(permission.getObjectId());
            }
            // Adds the keys already stored for this partition's templates to loadedKeys, so
            // isLoaded skips building those rows again.
            this.permissionDao.loadTemplateKeys(partitionIds, this.loadedKeys);
        }
    }

    /**
     * Builds every row for one batch in memory, then writes them together in a single callback.
     * objectOids is the batch's id list, which the action uses for its deletes.
     */
    public void applyPermissions(ObjectType objectType, int objectId, List<String> objectOids, Collection<Permission> permissions) throws SQLException {
        List<PermissionGrant> templatePermissions = Lists.newArrayList();
        List<PermissionTemplate> newTemplates = Lists.newArrayList();

        List newPermissions = Lists.newArrayList();
        List newLinks = Lists.newArrayList();

        List permissionsToSave = Lists.newArrayList();
        for (Permission permission : permissions) {
            String oid = permission.getObjectId();
            Integer owner = permission.getOwnerId();

            // Only cached template permissions with the same owner are considered.
            Permission savedTemplate = findExistingPermission(permission, owner);

            // With no match, a new template is made from a fresh id used in its first three
            // constructor arguments. It is cached at once, so later permissions in this batch with
            // the same owner can match it instead of creating another template.
            if (savedTemplate == null) {
                String templateId = this.idGenerator.nextId();
                newTemplates.add(new PermissionTemplate(templateId, templateId, templateId, true, owner));
                savedTemplate = permission.assignTemplate(templateId);
                this.permissionsByTemplate.put(owner, savedTemplate);
                // The new template's own permissions and links are built against
                // PERMISSION_TEMPLATE_SETUP with object id 1, the same type and id used when
                // loading templates.
                newPermissions.addAll(permission.buildObjectPermissions(templateId, ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ObjectCategory.NON_TEMPLATE_OBJECT_TYPE));
                newLinks.addAll(permission.buildTemplateLinks(templateId, 1, ObjectType.PERMISSION_TEMPLATE_SETUP));
            }

            String tid = savedTemplate.getTemplateId();
            // A template gets object permissions for a given object type and id only once.
            // Recording the key straight after means later objects, in this batch or a later one,
            // reuse those permissions.
            if (!isLoaded(tid, objectType, objectId)) {
                newPermissions.addAll(permission.buildObjectPermissions(tid, objectType, objectId, ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ObjectCategory.TEMPLATE_OBJECT_TYPE));
                this.loadedKeys.put(tid, templateKey(objectType, objectId));
            }

            // Every object gets a grant to its template, whether that template was matched or
            // newly created.
            templatePermissions.add(new PermissionGrant(oid, objectType, objectId, tid, ObjectCategory.TEMPLATE_OBJECT_TYPE));

            permissionsToSave.addAll(permission.getRelatedEntries());
        }

        try {
            JdbcUtils.inTransaction(this.connection, new PermissionSaveAction(this, newTemplates, objectType, objectId, objectOids,
                    templatePermissions, newPermissions, permissionsToSave, newLinks));
        } catch (ExecutionException error) {
            // Wrapped in an unchecked RuntimeException, which the SQLException handler in
            // syncTemplates does not catch.
            throw new RuntimeException(error);
        }
    }

    /**
     * Appends the object id to the type code, so a type with code X and object id 2 gives X2.
     */
    private String templateKey(ObjectType objectType, int objectId) {
        return objectType.getCode() + objectId;
    }

    /**
     * Returns the first permission cached for this owner, in insertion order, that matches
     * accepts, or null if none does.
     */
    private Permission findExistingPermission(Permission permission, Integer owner) {
        Collection<Permission> owned = this.permissionsByTemplate.get(owner);
        if (owned == null)
            return null;

        for (Permission candidate : owned) {
            if (candidate.matches(permission)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * True when the key for this object type and id is recorded for the template, whether it was
     * loaded from the database or added by applyPermissions.
     */
    private boolean isLoaded(String templateId, ObjectType objectType, int objectId) {
        Collection<String> loaded = this.loadedKeys.get(templateId);
        if (loaded == null) {
            return false;
        }
        String key = templateKey(objectType, objectId);
        return loaded.contains(key);
    }

    /**
     * Package-level access to the DAOs for PermissionSaveAction, which runs its writes outside
     * this instance.
     */
    static TemplateDao getTemplateDao(PermissionTemplateSync sync) { return sync.templateDao; }
    static ObjectPermissionDao getObjectPermissionDao(PermissionTemplateSync sync) { return sync.objectPermissionDao; }
    static PermissionDao getPermissionDao(PermissionTemplateSync sync) { return sync.permissionDao; }
    static TemplateLinkDao getTemplateLinkDao(PermissionTemplateSync sync) { return sync.templateLinkDao; }

    /**
     * Text logged at INFO when syncTemplates starts. It is set once in the static initializer
     * below.
     */
    private static final String logMessage;

    static {
        char[] arrayOfChar = "".toCharArray();
        int k = 0;
        do {
            int key;
            switch (k % 7) {
                case 0:
                    key = 191;
                    break;
                case 1:
                    key = 195;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 72;
                    break;
                case 4:
                    key = 71;
                    break;
                case 5:
                    key = 92;
                    break;
                default:
                    key = 200;
                    break;
            }
            arrayOfChar[k] = (char) (arrayOfChar[k] ^ (74 ^ key));
            k++;
        } while (k < arrayOfChar.length);
        logMessage = new String(arrayOfChar).intern();
    }
}
