package com.lorlator.core.enrollment;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.lorlator.appl.permission.LimitRule;
import com.lorlator.appl.permission.PermissionConstants;
import com.lorlator.appl.permission.PermissionGrant;
import com.lorlator.appl.permission.template.PermissionTemplate;
import com.lorlator.core.CourseRuntime;
import com.lorlator.core.DataSource;
import com.lorlator.dao.appl.permission.ItemRecordDao;
import com.lorlator.dao.group.GroupDao;
import com.lorlator.dao.objects.ObjectDao;
import com.lorlator.dao.objects.template.TemplateSetupDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.ResourceUtil;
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
   private final ImmutableSet<ObjectType> excludedTypes;
   private final ItemRecordDao templateDao;
   private final TemplateSetupDao templateSetupDao;
   private final ObjectDao objectDao;
   private final GroupDao groupDao;
   private final CourseRuntime idGenerator;
   private final Multimap<Integer, PermissionGrant> permissionsById = ArrayListMultimap.create();
   private final Multimap<String, String> loadedTypes = ArrayListMultimap.create();
   private final Connection connection;
   private static final String message =  "".intern();

   public PermissionCacheLoader(DataSource dataSource, Connection connection) {
      this.connection = connection;
      this.templateDao = new ItemRecordDao(connection);
      this.templateSetupDao = new TemplateSetupDao(connection);
      this.objectDao = new ObjectDao(connection);
      this.groupDao = new GroupDao(connection);
      this.idGenerator = dataSource.getRuntime();
      this.excludedTypes = ImmutableSet.of(ObjectType.PERMISSION_TEMPLATE_SETUP);
   }

   public Multimap<ObjectType, String> loadTemplateIds() throws SQLException {
      AbstractLogger.getLogger().log(LogLevel.INFO, message);
      ViewContext[] keys = EnrollmentBuilder.getKeys();
      boolean autoCommit = this.connection.getAutoCommit();
      if(autoCommit) {
         this.connection.setAutoCommit(false);
      }

      final int maxTemplateIds = 1000;
      ListMultimap<ObjectType, String> templateIds = MultimapBuilder.enumKeys(ObjectType.class).arrayListValues(maxTemplateIds).build();

      try {
         EnumSet[] typesByLevel = this.templateDao.loadExcludedSets();
         typesByLevel[1].removeAll(this.excludedTypes);
         typesByLevel[2].removeAll(this.excludedTypes);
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
                     do {
                        List<String> ids = this.templateDao.findIds(type, level);
                        if(ids.isEmpty() && keys != null) {
                           break;
                        }

                        Map permissions = this.templateDao.findPermissions(type, level, ids);
                        this.storePermissions(type, level, ids, permissions.values());

                        if(!templateIds.containsEntry(type, "")) {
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

   private void loadTemplates() {
      List templates = this.templateSetupDao.findAllIds();
      ViewContext[] keys = EnrollmentBuilder.getKeys();
      Iterator batches = Lists.partition(templates, 1000).iterator();

      while(batches.hasNext()) {
         ImmutableList ids = FluentIterable.from((List)batches.next()).transform(PermissionTemplate.TO_ID).toList();
         for(PermissionGrant grant : this.templateDao.findPermissions(ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ids).values()) {
            this.permissionsById.put(grant.getLevelId(), grant);
            grant.copyWithKey(grant.getKey());
            if(keys == null) {
               break;
            }
         }

         this.templateDao.markLoaded(ids, this.loadedTypes);
         if(keys == null) {
            return;
         }
      }
   }

   public void storePermissions(ObjectType type, int level, List<String> templateIds, Collection<PermissionGrant> grants) throws SQLException {
      List<LimitRule> permissionRecords = Lists.newArrayList();
      List<PermissionTemplate> newTemplates = Lists.newArrayList();
      List objectAssignments = Lists.newArrayList();
      ViewContext[] keys = EnrollmentBuilder.getKeys();
      List permissionRows = Lists.newArrayList();
      List typeRows = Lists.newArrayList();

      for(PermissionGrant grant : grants) {
         String key = grant.getKey();
         Integer levelId = grant.getLevelId();
         PermissionGrant template = this.findMatchingPermission(grant, levelId);
         if(template == null) {
            String templateId = this.idGenerator.nextId();
            newTemplates.add(new PermissionTemplate(templateId, templateId, templateId, true, levelId));
            template = grant.copyWithKey(templateId);
            this.permissionsById.put(levelId, template);
            objectAssignments.addAll(grant.expandGrants(templateId, ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ObjectType.PERMISSION_TEMPLATE_SETUP, 1, PermissionConstants.NON_TEMPLATE_OBJECT_TYPE));
            permissionRows.addAll(grant.expandGrants(templateId, 1, ObjectType.PERMISSION_TEMPLATE_SETUP));
         }

         String templateName = template.getName();
         if(!this.isCached(templateName, type, level)) {
            objectAssignments.addAll(grant.expandGrants(templateName, type, level, ObjectType.PERMISSION_TEMPLATE_SETUP, 1, PermissionConstants.TEMPLATE_OBJECT_TYPE));
            this.loadedTypes.put(templateName, this.cacheKey(type, level));
         }

         permissionRecords.add(new LimitRule(key, type, level, templateName, PermissionConstants.TEMPLATE_OBJECT_TYPE));
         typeRows.addAll(grant.getChildren());
         if(keys == null) {
            break;
         }
      }

      try {
         ResourceUtil.runInTransaction(this.connection, new PermissionSaveWork(this, newTemplates, type, level, templateIds, permissionRecords, objectAssignments, typeRows, permissionRows));
      } catch (ExecutionException e) {
         throw new RuntimeException(e);
      }
   }

   private String cacheKey(ObjectType type, int level) {
      return type.getName() + level;
   }

   private PermissionGrant findMatchingPermission(PermissionGrant grant, Integer levelId) {
      ViewContext[] keys = EnrollmentBuilder.getKeys();
      Collection<PermissionGrant> candidates = this.permissionsById.get(levelId);
      if(candidates == null) {
         return null;
      }

      for(PermissionGrant candidate : candidates) {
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

   static TemplateSetupDao getTemplateSetupDao(PermissionCacheLoader loader) {
      return loader.templateSetupDao;
   }

   static ObjectDao getObjectDao(PermissionCacheLoader loader) {
      return loader.objectDao;
   }

   static ItemRecordDao getPermissionDao(PermissionCacheLoader loader) {
      return loader.templateDao;
   }

   static GroupDao getGroupDao(PermissionCacheLoader loader) {
      return loader.groupDao;
   }
}
