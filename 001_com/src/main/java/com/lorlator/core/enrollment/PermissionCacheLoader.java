/*
 * Replaces per-object permissions with shared permission templates, one batch of object ids at a
 * time. loadTemplateIds finds the object types with pending work at levels 1 and 2. It then fills
 * the two in-memory caches through loadTemplates and passes each batch of untemplated ids to
 * storePermissions. storePermissions reuses a cached template whose permission matches each grant,
 * or creates a new one, and has PermissionSaveWork write the rows in one transaction. Both methods
 * write permissionsById and loadedTypes, so loadTemplates must run before any store for existing
 * templates to be reused.
 */
package com.lorlator.core.enrollment;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.lorlator.appl.permission.PermissionGrant;
import com.lorlator.appl.permission.ObjectCategory;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.permission.template.PermissionTemplate;
import com.lorlator.core.ContentContext;
import com.lorlator.core.IdGenerator;
import com.lorlator.dao.access.ObjectPermissionDao;
import com.lorlator.dao.access.template.TemplateDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.link.TemplateLinkDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class PermissionCacheLoader {
   /**
    * Holds only PERMISSION_TEMPLATE_SETUP, the type the templates themselves are stored under. It
    * is removed from the pending sets and skipped when types are iterated.
    */
   private final ImmutableSet<ObjectType> excludedTypes;
   private final PermissionDao templateDao;
   private final TemplateDao templateSetupDao;
   private final ObjectPermissionDao objectDao;
   private final TemplateLinkDao groupDao;
   private final IdGenerator idGenerator;
   /**
    * Cached template permissions keyed by owner id, each with its template id set;
    * findMatchingPermission searches only the entries under the grant's owner id.
    */
   private final Multimap<Integer, Permission> permissionsById = ArrayListMultimap.create();
   /**
    * Maps a template id to the cacheKey strings of the type and level pairs whose object
    * permissions were already written for that template.
    */
   private final Multimap<String, String> loadedTypes = ArrayListMultimap.create();
   private final Connection connection;
   private static final String message =  "".intern();

   /**
    * All four DAOs share this connection, so their statements fall under the commits and rollback
    * issued here.
    */
   public PermissionCacheLoader(ContentContext dataSource, Connection connection) {
      this.connection = connection;
      this.templateDao = new PermissionDao(connection);
      this.templateSetupDao = new TemplateDao(connection);
      this.objectDao = new ObjectPermissionDao(connection);
      this.groupDao = new TemplateLinkDao(connection);
      this.idGenerator = dataSource.getIdGenerator();
      this.excludedTypes = ImmutableSet.of(ObjectType.PERMISSION_TEMPLATE_SETUP);
   }

   /**
    * Returns the processed ids per object type. A type whose collected ids would pass 1000 keeps
    * only a single marker entry. Any SQL failure rolls back the uncommitted batch and is rethrown.
    */
   public Multimap<ObjectType, String> loadTemplateIds() throws SQLException {
      AbstractLogger.getLogger().log(LogLevel.INFO, message);
      ViewContext[] keys = EnrollmentBuilder.getKeys();
      // The original mode is restored in the finally block only when it was on, so each batch can
      // be committed separately in the meantime.
      boolean autoCommit = this.connection.getAutoCommit();
      if(autoCommit) {
         this.connection.setAutoCommit(false);
      }

      final int maxTemplateIds = 1000;
      ListMultimap<ObjectType, String> templateIds = MultimapBuilder.enumKeys(ObjectType.class).arrayListValues(maxTemplateIds).build();

      try {
         EnumSet[] typesByLevel = this.templateDao.findPendingObjectTypes();
         typesByLevel[1].removeAll(this.excludedTypes);
         typesByLevel[2].removeAll(this.excludedTypes);
         // Returning here skips loadTemplates, so the caches stay empty when no work is pending.
         if(typesByLevel[1].isEmpty() && typesByLevel[2].isEmpty()) {
            return templateIds;
         }

         Set<String> names = new HashSet<>();
         this.loadTemplates();
         for(ObjectType type : ObjectType.values()) {
            // Types sharing a name are handled once
            if(!this.excludedTypes.contains(type) && (names.add(type.getName()) || keys == null)) {
               for(int level = 1; level <= 2; level++) {
                  if(typesByLevel[level].contains(type) || keys == null) {
                     // Keeps fetching and storing batches until findUntemplatedIds returns an
                     // empty list. When getKeys returns null, the body runs only once.
                     do {
                        List<String> ids = this.templateDao.findUntemplatedIds(type, level);
                        if(ids.isEmpty() && keys != null) {
                           break;
                        }

                        Map permissions = this.templateDao.findPermissions(type, level, ids);
                        this.storePermissions(type, level, ids, permissions.values());

                        // Once a type holds the marker entry, later batches add nothing to its
                        // list.
                        if(!templateIds.containsEntry(type, "")) {
                           // For example, with 900 ids held and a batch of 200, 1100 > 1000, so
                           // the list collapses; a batch of 100 is simply appended.
                           if(templateIds.get(type).size() + ids.size() > maxTemplateIds) {
                              // Past the limit, the type's ids are replaced by a single empty entry
                              templateIds.replaceValues(type, ImmutableList.of(""));
                              if(keys == null) {
                                 templateIds.putAll(type, ids);
                              }
                           } else {
                              templateIds.putAll(type, ids);
                           }
                        }

                        // Committing after each stored batch means a later failure rolls back only
                        // the batch in progress.
                        if(!this.connection.getAutoCommit()) {
                           this.connection.commit();
                        }
                     } while(keys != null);
                  }

                  if(keys == null) {
                     break;
                  }
               }
            }

            if(keys == null) {
               break;
            }
         }
      } catch (SQLException e) {
         this.connection.rollback();
         throw e;
      } finally {
         if(autoCommit) {
            this.connection.setAutoCommit(autoCommit);
         }
      }

      return templateIds;
   }

   /**
    * Reads every template setup in chunks of at most 1000 ids. Each template's own permission is
    * cached under its owner id. loadTemplateKeys then adds those templates' keys to loadedTypes.
    * When getKeys returns null, only the first permission of the first chunk is handled.
    */
   private void loadTemplates() {
      List templates = this.templateSetupDao.findAll();
      ViewContext[] keys = EnrollmentBuilder.getKeys();
      Iterator batches = Lists.partition(templates, 1000).iterator();

      while(batches.hasNext()) {
         ImmutableList<String> ids = FluentIterable.from((List)batches.next()).transform(PermissionTemplate.TO_ID).toList();
         for(Permission grant : this.templateDao.findPermissions(ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ids).values()) {
            this.permissionsById.put(grant.getOwnerId(), grant);
            // A template's permission sits on the template-setup object, so its object id is the
            // template id that matching later returns.
            grant.assignTemplate(grant.getObjectId());
            if(keys == null) {
               break;
            }
         }

         this.templateDao.loadTemplateKeys(ids, this.loadedTypes);
         if(keys == null) {
            return;
         }
      }
   }

   /**
    * Builds, for one batch, the setups, grant records, object permissions and links that make
    * every grant point at a template, then writes them all in one transaction. The caches are
    * updated in the loop, before the write.
    */
   public void storePermissions(ObjectType type, int level, List<String> templateIds, Collection<Permission> grants) throws SQLException {
      List<PermissionGrant> permissionRecords = Lists.newArrayList();
      List<PermissionTemplate> newTemplates = Lists.newArrayList();
      List objectAssignments = Lists.newArrayList();
      ViewContext[] keys = EnrollmentBuilder.getKeys();
      List permissionRows = Lists.newArrayList();
      List typeRows = Lists.newArrayList();

      for(Permission grant : grants) {
         String key = grant.getObjectId();
         Integer levelId = grant.getOwnerId();
         Permission template = this.findMatchingPermission(grant, levelId);
         // With no cached match, a new id is generated and the setup, own-permission and link rows
         // are queued. Caching the result lets later matching grants in this batch reuse the
         // template.
         if(template == null) {
            String templateId = this.idGenerator.nextId();
            newTemplates.add(new PermissionTemplate(templateId, templateId, templateId, true, levelId));
            template = grant.assignTemplate(templateId);
            this.permissionsById.put(levelId, template);
            objectAssignments.addAll(grant.buildObjectPermissions(templateId, ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ObjectCategory.NON_TEMPLATE_OBJECT_TYPE));
            permissionRows.addAll(grant.buildTemplateLinks(templateId, 1, ObjectType.PERMISSION_TEMPLATE_SETUP));
         }

         String templateName = template.getTemplateId();
         // Object permissions are written once per template, type and level; recording the key at
         // once stops a second grant in this batch from queuing the same rows.
         if(!this.isCached(templateName, type, level)) {
            objectAssignments.addAll(grant.buildObjectPermissions(templateName, type, level, ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ObjectCategory.TEMPLATE_OBJECT_TYPE));
            this.loadedTypes.put(templateName, this.cacheKey(type, level));
         }

         permissionRecords.add(new PermissionGrant(key, type, level, templateName, ObjectCategory.TEMPLATE_OBJECT_TYPE));
         typeRows.addAll(grant.getRelatedEntries());
         if(keys == null) {
            break;
         }
      }

      try {
         // Any ExecutionException from the transaction is rethrown as an unchecked
         // RuntimeException.
         JdbcUtils.inTransaction(this.connection, new PermissionSaveWork(this, newTemplates, type, level, templateIds, permissionRecords, objectAssignments, typeRows, permissionRows)::perform);
      } catch (ExecutionException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Concatenates the type name and the level; for example, a type named Course at level 2 gives
    * Course2.
    */
   private String cacheKey(ObjectType type, int level) {
      return type.getName() + level;
   }

   /**
    * Returns the first cached permission under levelId whose matches(grant) is true, or null. When
    * getKeys returns null, only the first candidate is checked.
    */
   private Permission findMatchingPermission(Permission grant, Integer levelId) {
      ViewContext[] keys = EnrollmentBuilder.getKeys();
      Collection<Permission> candidates = this.permissionsById.get(levelId);
      if(candidates == null) {
         return null;
      }

      for(Permission candidate : candidates) {
         if(candidate.matches(grant)) {
            return candidate;
         }

         if(keys == null) {
            break;
         }
      }

      return null;
   }

   private boolean isCached(String templateName, ObjectType type, int level) {
      Collection<String> cached = this.loadedTypes.get(templateName);
      if(cached == null) {
         return false;
      }

      return cached.contains(this.cacheKey(type, level));
   }

   /**
    * Package-level access to the private DAOs lets PermissionSaveWork write through the connection
    * this loader uses.
    */
   static TemplateDao getTemplateSetupDao(PermissionCacheLoader loader) {
      return loader.templateSetupDao;
   }

   static ObjectPermissionDao getObjectDao(PermissionCacheLoader loader) {
      return loader.objectDao;
   }

   static PermissionDao getPermissionDao(PermissionCacheLoader loader) {
      return loader.templateDao;
   }

   static TemplateLinkDao getGroupDao(PermissionCacheLoader loader) {
      return loader.groupDao;
   }
}
