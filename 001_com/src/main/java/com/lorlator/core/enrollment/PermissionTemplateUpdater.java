/*
 * Reconciles permission templates with their stored setup permissions over one connection.
 * synchronize turns auto-commit off and runs processTemplateBatches twice. Each run drops
 * templates that have no level-1 setup permission and refreshes stale criteria hashes. It then
 * merges templates whose permissions share a hash and are equivalent, inserting derived
 * permissions the kept template lacks and reassigning rules, and finally purges templates marked
 * deleted. permissionsByKey and permissionsByCriteria carry state between these steps and are
 * cleared after each outer batch. Commits happen step by step, so a failure rolls back only the
 * work since the last commit.
 */
package com.lorlator.core.enrollment;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Sets;
import com.lorlator.appl.permission.ObjectCategory;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.permission.template.PermissionTemplate;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.access.ObjectPermissionDao;
import com.lorlator.dao.access.template.TemplateDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.link.TemplateLinkDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionTemplateUpdater {
  /**
   * Object types skipped when deriving permissions for a kept template.
   */
  private final ImmutableSet<ObjectType> ignoredTypes;
  private final PermissionDao permissionDao;
  private final TemplateDao templateDao;
  private final ObjectPermissionDao ruleDao;
  private final TemplateLinkDao groupDao;
  private final Connection connection;
  /**
   * Maps a criteria hash to the permissions kept so far in the current batch; permissions with the
   * same hash that are not equivalent sit side by side in its list.
   */
  private final Multimap<Integer, Permission> permissionsByCriteria =
          ArrayListMultimap.create();
  /**
   * Setup permissions of the current outer batch, looked up by template id.
   */
  private final Map<String, Permission> permissionsByKey = Maps.newHashMap();

  private static final String logMessage = "".intern();

  public PermissionTemplateUpdater(ContextManager context, Connection con) {
    connection = con;
    permissionDao = new PermissionDao(con);
    templateDao = new TemplateDao(con);
    ruleDao = new ObjectPermissionDao(con);
    groupDao = new TemplateLinkDao(con);
    ignoredTypes = ImmutableSet.of(ObjectType.PERMISSION_TEMPLATE_SETUP);
  }

  /**
   * Runs the batch processing twice in one transaction and returns the merged results.
   */
  public Multimap<ObjectType, String> synchronize()
          throws SQLException {
    AbstractLogger.getLogger().log(LogLevel.INFO, logMessage);
    // The original mode is remembered so that the finally block can turn auto-commit back on.
    boolean isAutoCommit = connection.getAutoCommit();
    try {
      if (isAutoCommit) {
        connection.setAutoCommit(false);
      }
    } catch (SQLException ex) {
      throw passThrough(ex);
    }
    try {
      Multimap<ObjectType, String> multimap = processTemplateBatches();
      // The second run re-reads templates after the first run's deletions, hash updates and
      // merges, and its affected ids are added to the first run's mutable multimap.
      multimap.putAll(processTemplateBatches());
      return multimap;
    } catch (SQLException ex) {
      // Only work since the last commitIfNeeded is undone; batches already committed stay.
      connection.rollback();
      throw ex;
    } finally {
      try {
        // Auto-commit is restored only when it was on at entry; otherwise it is left unchanged
        // here.
        if (isAutoCommit) {
          connection.setAutoCommit(isAutoCommit);
        }
      } catch (SQLException ex) {
        throw passThrough(ex);
      }
    }
  }

  private Multimap<ObjectType, String> processTemplateBatches() throws SQLException {
    List<PermissionTemplate> templates = templateDao.findAll();
    List<PermissionTemplate> changedTemplates = Lists.newArrayList();
    List<String> missingIds = Lists.newArrayList();
    Multimap<ObjectType, String> affectedIds =
            MultimapBuilder.enumKeys(ObjectType.class).arrayListValues().
            build();
    // Outer batches of 100000 bound the size of the per-batch maps; inner chunks of 1000 bound
    // each findByTemplates id list.
    for (List<PermissionTemplate> tplBatch : Lists.partition(templates, 100000)) {

      for (List<PermissionTemplate> tplTraverse : Lists.partition(tplBatch, 1000)) {
        ImmutableList<String> ids =
                FluentIterable.from(tplTraverse).transform(PermissionTemplate.TO_ID).toList();
        permissionsByKey.putAll(
                permissionDao.findByTemplates(ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ids));
        for (PermissionTemplate tpl : tplTraverse) {
          Permission perm = permissionsByKey.get(tpl.getId());
          // A template with no setup permission is queued for deletion together with its rules.
          if (perm == null) {
            missingIds.add(tpl.getId());
            continue;
          }
          Integer criteriaHash = perm.getCriteriaHash();
          // Example: a template holding hash 17 whose permission now has 42 is set to 42 and
          // queued for updateCriteriaHashes.
          if (!tpl.getCriteriaHash().equals(criteriaHash)) {
            tpl.setCriteriaHash(criteriaHash);
            changedTemplates.add(tpl);
          }
        }
      }
      // Rules go first, then the templates they reference, then the hash updates, and all are
      // committed together at the next line.
      ruleDao.deleteByTemplateIds(missingIds);
      templateDao.delete(missingIds);
      templateDao.updateCriteriaHashes(changedTemplates);
      commitIfNeeded();
      affectedIds.putAll(collectAffectedPermissions());
      removeStaleTemplates();
      // Because the maps are cleared here, equivalent permissions are matched only within one
      // outer batch.
      permissionsByKey.clear();
      changedTemplates.clear();
      missingIds.clear();
      permissionsByCriteria.clear();
    }
    return affectedIds;
  }

  /**
   * Maps each permission to an earlier one with the same criteria, if any, and reassigns the matched ones.
   */
  private Multimap<ObjectType, String> collectAffectedPermissions()
          throws SQLException {
    // Maps the template id of a duplicate permission to the template id of the earlier equivalent
    // permission that is kept.
    Map<String, String> idMap = Maps.newHashMap();
    // HashMap iteration order decides which of two equivalent permissions is kept and which is
    // mapped away.
    for (Permission perm : permissionsByKey.values()) {
      Integer criteriaHash = perm.getCriteriaHash();
      // Example: A and B both hash to 7 and are equivalent; A is seen first and stored under 7, so
      // B's template maps to A's.
      Permission matching = findMatchingPermission(perm, criteriaHash);
      if (matching == null) {
        permissionsByCriteria.put(criteriaHash, perm);
      } else {
        idMap.put(perm.getTemplateId(), matching.getTemplateId());
      }
    }
    Multimap<ObjectType, String> affectedIds;
    if (idMap.isEmpty()) {
      affectedIds = ImmutableMultimap.of();
    } else {
      syncEquivalentPermissions(
              Sets.newHashSet(idMap.values()), idMap);
      // Reassignment runs after the kept templates have received their missing permissions.
      affectedIds = ruleDao.reassign(idMap);
      commitIfNeeded();
    }
    return affectedIds;
  }

  /**
   * Returns the targets wanted for a kept template that are not yet present. missingPermissions
   * holds the template's current targets, and desiredPermissions joins the rule targets of the
   * template and of every template mapped to it. Example: current {(C,1)} and wanted {(C,1),(C,2)}
   * give {(C,2)}.
   */
  private Set<Pair<String, Integer>> findMissingPermissions(String bestTemplate,
                                                            Multimap<String, Pair<String, Integer>> equivalentTemplates,
                                                            Multimap<String, Pair<String, Integer>> equivalentPermissions,
                                                            Map<String, String> bestEquivalent) {
    Set<Pair<String, Integer>> missingPermissions =
            Sets.newHashSet(equivalentTemplates.get(bestTemplate));
    Set<Pair<String, Integer>> desiredPermissions = Sets.newHashSet();
    desiredPermissions.addAll(equivalentPermissions.get(bestTemplate));
    for (Map.Entry<String, String> entry : bestEquivalent.entrySet()) {
      if (entry.getValue().equals(bestTemplate)) {
        desiredPermissions.addAll(equivalentPermissions.get(entry.getKey()));
      }
    }
    return Sets.difference(desiredPermissions, missingPermissions);
  }

  private void syncEquivalentPermissions(Set<String> affectedTemplates,
                                         Map<String, String> bestEquivalent)
          throws SQLException {
    // Rule targets are read for both the mapped and the kept templates, while permission targets
    // are read only for the kept ones.
    Set<String> allTemplateIds = Sets.newHashSet(bestEquivalent.keySet());
    allTemplateIds.addAll(bestEquivalent.values());
    Multimap<String, Pair<String, Integer>> equivalentTemplates =
            permissionDao.findTargets(Sets.newHashSet(
                    bestEquivalent.values()));
    Multimap<String, Pair<String, Integer>> equivalentPermissions =
            ruleDao.findTargets(allTemplateIds);
    for (List<String> templateBatch : Iterables.partition(affectedTemplates, 1000)) {
      for (String templateId : templateBatch) {
        List<Permission> permissionCreates =
                Lists.newArrayList();
        Set<String> desiredObjectTypes = Sets.newHashSet();
        Set<Pair<String, Integer>> missingPermissions =
                findMissingPermissions(
                        templateId,
                        equivalentTemplates,
                        equivalentPermissions,
                        bestEquivalent);
        // desiredObjectTypes holds codes, so when two object types share a code only the first is
        // handled, at levels 1 and 2.
        for (ObjectType objectType : ObjectType.values()) {
          if (ignoredTypes.contains(objectType)
                  || !desiredObjectTypes.add(objectType.getCode())) {
            continue;
          }
          for (int level = 1; level <= 2; level++) {
            if (missingPermissions.contains(new Pair<>(objectType.getCode(), level))) {
              // New permissions are derived from the kept template's own setup permission in
              // permissionsByKey.
              Permission templatePerm =
                      permissionsByKey.get(templateId);
              permissionCreates.addAll(
                      templatePerm.derive(
                              templateId,
                              objectType,
                              level,
                              ObjectType.PERMISSION_TEMPLATE_SETUP,
                              1,
                              ObjectCategory.TEMPLATE_OBJECT_TYPE));
            }
          }
          desiredObjectTypes.add(objectType.getCode());
        }
        for (List<Permission> createBatch :
                Lists.partition(permissionCreates, 100000)) {
          permissionDao.insert(createBatch);
          commitIfNeeded();
        }
      }
    }
  }

  /**
   * Deletes templates marked for removal, in auto-commit mode.
   */
  private void removeStaleTemplates()
          throws SQLException {
    // Under JDBC, switching auto-commit on commits any open transaction, and each later delete
    // then commits by itself, so commitIfNeeded does nothing here.
    connection.setAutoCommit(true);
    permissionDao.deleteOrphans();
    // For each chunk of 10000 deleted template ids, the links to their setup permissions are
    // removed before the permissions themselves.
    for (List<String> deleteIds : Lists.partition(templateDao.findDeletedIds(), 10000)) {
      groupDao.delete(toPermissionIds(ObjectType.PERMISSION_TEMPLATE_SETUP, 1,
              deleteIds));
      permissionDao.delete(ObjectType.PERMISSION_TEMPLATE_SETUP,
              1, deleteIds);
      commitIfNeeded();
    }
    // Template rows are purged only after their links and permissions are gone.
    templateDao.purgeDeleted();
    connection.setAutoCommit(false);
  }

  private List<String> toPermissionIds(
          ObjectType permissionType,
          int permissionLevel,
          List<String> targetIds) {
    PermissionIdMapper transformer =
            new PermissionIdMapper(
                    this,
                    permissionType,
                    permissionLevel);
    return FluentIterable.from(targetIds).transform(transformer).toList();
  }

  private Permission findMatchingPermission(
          Permission perm, Integer criteriaHash) {
    // ArrayListMultimap.get returns an empty list for an unseen hash, so the loop finds nothing
    // and null comes back.
    Collection<? extends Permission> matches = permissionsByCriteria.get(criteriaHash);
    Permission bestMatch = null;
    if (matches != null) {
      for (Permission match : matches) {
        if (match.isEquivalentTo(perm)) {
          bestMatch = match;
          break;
        }
      }
    }
    return bestMatch;
  }

  private void commitIfNeeded() throws SQLException {
    try {
      // Commits only while auto-commit is off; in auto-commit mode each statement has already
      // committed.
      if (!connection.getAutoCommit()) {
        connection.commit();
      }
    } catch (SQLException e) {
      throw passThrough(e);
    }
  }

  private static SQLException passThrough(SQLException ex) {
    return ex;
  }
}
