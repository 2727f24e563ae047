/*
 * Deduplicates permission templates over one JDBC connection that all DAOs here share, so commits
 * and rollbacks cover all of them. syncPermissions disables auto-commit and runs updateTemplates,
 * which walks templates in chunks: it drops templates without a loaded permission and refreshes
 * stored criteria hashes. buildPermissionUpdates then groups equivalent permissions,
 * applyTemplateLinks inserts links the surviving template lacks, and reassign moves objects onto
 * it. deleteStaleGrants purges deleted templates, and the two maps are cleared before the next
 * chunk.
 */
package com.lorlator.core.dbtasks;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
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
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.access.ObjectPermissionDao;
import com.lorlator.dao.access.template.TemplateDao;
import com.lorlator.dao.link.TemplateLinkDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionTemplateSync {
  private final Connection connection;
  
  private final TemplateDao templateDao;
  
  private final ObjectPermissionDao criteriaDao;
  
  private final TemplateLinkDao accessDao;
  
  private final PermissionDao permissionDao;
  
  /**
   * Per-chunk candidates by criteria hash; the first permission of each equivalence group is
   * stored here and later ones are matched against it.
   */
  private final Multimap<Integer, Permission> permissionsByCriteria = ArrayListMultimap.create();
  
  /**
   * Permissions loaded for the current chunk, looked up by template id.
   */
  private final Map<String, Permission> permissionsByKey = Maps.newHashMap();
  
  private final ImmutableSet<ObjectType> skippedTypes;
  
  private static final String logMessage = "".toString().intern();
  
  public PermissionTemplateSync(ContextManager contextManager, Connection connection) {
    this.connection = connection;
    this.permissionDao = new PermissionDao(connection);
    this.templateDao = new TemplateDao(connection);
    this.criteriaDao = new ObjectPermissionDao(connection);
    this.accessDao = new TemplateLinkDao(connection);
    this.skippedTypes = ImmutableSet.of(ObjectType.PERMISSION_TEMPLATE_SETUP);
  }
  
  public Multimap<ObjectType, String> syncPermissions() throws SQLException {
    Multimap<ObjectType, String> objects;
    BaseLogger.getDefaultLogger().log(LogLevel.INFO, logMessage);
    // If auto-commit was on, it is turned off for the run and back on in finally; if it was
    // already off, it stays off while commitIfNeeded still commits each step.
    boolean autoCommitOriginalState = true;
    try {
      autoCommitOriginalState = this.connection.getAutoCommit();
      if (autoCommitOriginalState)
        this.connection.setAutoCommit(false); 
    } catch (SQLException e) {
      throw unwrapException(e);
    } 
    try {
      // Runs the whole template pass twice and merges both results into the first multimap.
      Multimap<ObjectType, String> multimap1 = updateTemplates();
      multimap1.putAll(updateTemplates());
      objects = multimap1;
    } catch (SQLException e) {
      this.connection.rollback();
      throw e;
    } finally {
      try {
        if (autoCommitOriginalState)
          this.connection.setAutoCommit(autoCommitOriginalState); 
      } catch (SQLException e) {
        throw unwrapException(e);
      } 
    } 
    return objects;
  }
  
  private Multimap<ObjectType, String> updateTemplates() throws SQLException {
    // Outer chunks of 100000 are each finished and committed before the next, with lookups in
    // inner chunks of 1000; 250000 templates give outer chunks of 100000, 100000 and 50000.
    List<PermissionTemplate> keys = this.templateDao.findAll();
    List<PermissionTemplate> allTemplates = Lists.newArrayList();
    List<String> removedIds = Lists.newArrayList();
    Multimap<ObjectType, String> multimap1 = MultimapBuilder.enumKeys(ObjectType.class).arrayListValues().build();
    for (List<PermissionTemplate> chunkOfTemplates : Lists.partition(keys, 100000)) {
      for (List<PermissionTemplate> chunk : Lists.partition(chunkOfTemplates, 1000)) {
        List<String> templateIds = FluentIterable.from(chunk).transform(PermissionTemplate.TO_ID).toList();
        this.permissionsByKey.putAll(this.permissionDao.findByTemplates(ObjectType.PERMISSION_TEMPLATE_SETUP, 1, templateIds));
        for (PermissionTemplate template : chunk) {
          Permission templatePermissions = this.permissionsByKey.get(template.getId());
          // A template with no loaded permission is queued for removal; one whose stored hash
          // differs is queued with the permission's hash.
          if (templatePermissions == null) {
            removedIds.add(template.getId());
          } else {
            Integer actualHashCode = templatePermissions.getCriteriaHash();
            if (!template.getCriteriaHash().equals(actualHashCode)) {
              template.setCriteriaHash(actualHashCode);
              allTemplates.add(template);
            } 
          } 
        } 
      } 
      this.criteriaDao.deleteByTemplateIds(removedIds);
      this.templateDao.delete(removedIds);
      this.templateDao.updateCriteriaHashes(allTemplates);
      commitIfNeeded();
      multimap1.putAll(buildPermissionUpdates());
      deleteStaleGrants();
      this.permissionsByKey.clear();
      allTemplates.clear();
      removedIds.clear();
      this.permissionsByCriteria.clear();
    } 
    return multimap1;
  }
  
  private Multimap<ObjectType, String> buildPermissionUpdates() throws SQLException {
    // Maps each duplicate's template id to the template id of the first equivalent permission
    // seen.
    Map<String, String> newTemplatesByPermissionId = Maps.newHashMap();
    for (Permission templatePermissions : this.permissionsByKey.values()) {
      Integer templateCriteriaHash = templatePermissions.getCriteriaHash();
      // A match needs the same hash and isEquivalentTo: for A, B, C with one hash where B equals A
      // but C does not, A and C become candidates and B maps to A; HashMap order decides which
      // comes first.
      Permission existingTemplate = findMatchingPermission(templatePermissions, templateCriteriaHash);
      if (existingTemplate == null) {
        this.permissionsByCriteria.put(templateCriteriaHash, templatePermissions);
        continue;
      } 
      newTemplatesByPermissionId.put(templatePermissions.getTemplateId(), existingTemplate.getTemplateId());
    } 
    // No duplicates means no link or reassignment queries and an empty immutable result.
    if (newTemplatesByPermissionId.isEmpty()) {
      ImmutableMultimap immutableMultimap = ImmutableMultimap.of();
      return immutableMultimap;
    } 
    // Surviving templates get missing links before reassign moves objects onto them; reassign's
    // per-type result is returned after commit.
    applyTemplateLinks(Sets.newHashSet(newTemplatesByPermissionId.values()), newTemplatesByPermissionId);
    Multimap<ObjectType, String> templatePermissionsByKey = this.criteriaDao.reassign(newTemplatesByPermissionId);
    commitIfNeeded();
    return templatePermissionsByKey;
  }
  
  /**
   * Returns the pairs found in criteriaByTemplate under the id or any id mapped to it, minus those
   * in criteriaByKey for the id, as a live view; e.g. {(X,1)} plus a duplicate's {(Y,2)}, minus
   * {(X,1)}, gives {(Y,2)}.
   */
  private Set<Pair<String, Integer>> computeMissingPairs(String permissionId, Multimap<String, Pair<String, Integer>> criteriaByKey, Multimap<String, Pair<String, Integer>> criteriaByTemplate, Map<String, String> templateByPermissionId) {
    Collection<Pair<String, Integer>> templateCriteria = criteriaByKey.get(permissionId);
    Set<Pair<String, Integer>> permissionTemplates = Sets.newHashSet(templateCriteria);
    Set<Pair<String, Integer>> acceptedTemplates = Sets.newHashSet();
    acceptedTemplates.addAll(criteriaByTemplate.get(permissionId));
    for (Map.Entry<String, String> entry : templateByPermissionId.entrySet()) {
      if (entry.getValue().equals(permissionId)) {
        String templateKey = entry.getKey();
        acceptedTemplates.addAll(criteriaByTemplate.get(templateKey));
      } 
    } 
    Set<Pair<String, Integer>> missingPairs = Sets.difference(acceptedTemplates, permissionTemplates);
    return missingPairs;
  }
  
  private void applyTemplateLinks(Set<String> templateKeys, Map<String, String> templateByPermissionId) throws SQLException {
    Set<String> templateIds = Sets.newHashSet(templateByPermissionId.keySet());
    templateIds.addAll(templateByPermissionId.values());
    // Permission-DAO pairs for survivors and criteria-DAO pairs for all ids become
    // computeMissingPairs' second and third arguments.
    Multimap<String, Pair<String, Integer>> templateByKeys = this.permissionDao.findTargets(Sets.newHashSet(templateByPermissionId.values()));
    Multimap<String, Pair<String, Integer>> criteriaByKey = this.criteriaDao.findTargets(templateIds);
    for (List<String> chunkedKeys : Iterables.partition(templateKeys, 1000)) {
      for (String templateKey : chunkedKeys) {
        List<Permission> linkedTemplates = Lists.newArrayList();
        Set<String> linkedRoot = Sets.newHashSet();
        Set<Pair<String, Integer>> missingPairs = computeMissingPairs(templateKey, templateByKeys, criteriaByKey, templateByPermissionId);
        // For each root code not of the skipped type, levels 1 and 2 are checked, and each missing
        // pair derives permissions from the survivor's loaded permission.
        for (ObjectType type : ObjectType.values()) {
          // Each root code is handled only once per template.
          if (!this.skippedTypes.contains(type) && linkedRoot.add(type.getRootCode())) {
            for (int i = 1; i <= 2; i++) {
              if (missingPairs.contains(new Pair<>(type.getRootCode(), i)))
                linkedTemplates.addAll(this.permissionsByKey.get(templateKey)
                    .derive(templateKey, type, i, ObjectType.PERMISSION_TEMPLATE_SETUP, 1, 
                      ObjectCategory.TEMPLATE_OBJECT_TYPE)); 
            }  
            linkedRoot.add(type.getRootCode());
          } 
        } 
        for (List<Permission> chunkedLinks : Lists.partition(linkedTemplates, 100000)) {
          this.permissionDao.insert(chunkedLinks);
          commitIfNeeded();
        } 
      } 
    } 
  }
  
  private void deleteStaleGrants() throws SQLException {
    // With auto-commit on, commitIfNeeded does nothing and each statement commits alone; it is
    // switched back off for the rest of the chunk loop.
    this.connection.setAutoCommit(true);
    this.permissionDao.deleteOrphans();
    // Deleted ids go 10000 at a time: their level-1 setup permission ids are removed from the link
    // DAO, then their permissions, before the templates are purged.
    for (List<String> chunkedTemplates : Lists.partition(this.templateDao.findDeletedIds(), 10000)) {
      List<String> chunkedPermissionIds = toPermissionIds(ObjectType.PERMISSION_TEMPLATE_SETUP, 1, chunkedTemplates);
      this.accessDao.delete(chunkedPermissionIds);
      this.permissionDao.delete(ObjectType.PERMISSION_TEMPLATE_SETUP, 1, chunkedTemplates);
      commitIfNeeded();
    } 
    this.templateDao.purgeDeleted();
    this.connection.setAutoCommit(false);
  }
  
  private List<String> toPermissionIds(ObjectType type, int level, List<String> permissionIds) {
    PermissionIdFunction pid = new PermissionIdFunction(this, type, level);
    return FluentIterable.from(permissionIds).transform(pid).toList();
  }
  
  private Permission findMatchingPermission(Permission templatePermission, Integer criteriaHash) {
    Collection<Permission> candidates = this.permissionsByCriteria.get(criteriaHash);
    if (candidates == null)
      return null; 
    for (Permission candidate : candidates) {
      if (candidate.isEquivalentTo(templatePermission))
        return candidate;
    } 
    return null;
  }
  
  private void commitIfNeeded() throws SQLException {
    // JDBC rejects commit under auto-commit with an SQLException, hence the check.
    try {
      if (!this.connection.getAutoCommit())
        this.connection.commit(); 
    } catch (SQLException e) {
      throw unwrapException(e);
    } 
  }
  
  /**
   * Returns the exception unchanged, so callers rethrow the original.
   */
  private static SQLException unwrapException(SQLException ex) {
    return ex;
  }
}
