/*
 * Reconciles permission templates with their setup permissions on one connection. syncPermissions
 * turns auto-commit off, and collectTemplateChanges then walks the templates in chunks. For each
 * chunk it deletes templates that have no setup permission, copies changed criteria hashes onto
 * templates, and merges permissions that share a criteria hash and are equivalent, so that merged
 * templates' mappings are reassigned to a kept template. Before that reassignment,
 * addMissingPermissions derives permissions for targets that merged templates mapped but the kept
 * template lacks. permissionsByKey and permissionsByTemplate carry state between these steps
 * within one outer chunk and are cleared after it.
 */
package com.lorlator.core.maintenance;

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
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.permission.ObjectCategory;
import com.lorlator.appl.permission.template.PermissionTemplate;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.link.TemplateLinkDao;
import com.lorlator.dao.access.ObjectPermissionDao;
import com.lorlator.dao.access.template.TemplateDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionSync {

	/**
	 * Object types that addMissingPermissions never derives; the set holds only
	 * PERMISSION_TEMPLATE_SETUP.
	 */
	private final ImmutableSet<ObjectType> exemptPermissions;

	private final PermissionDao permissionDao;

	private final TemplateDao criteriaDao;

	private final ObjectPermissionDao mappingDao;

	private final TemplateLinkDao templateDao;

	private final Connection connection;

	/**
	 * Holds one kept permission per equivalence class, keyed by criteria hash. It is filled in
	 * collectRemovedPermissions and cleared after each outer chunk, so equivalents are found only
	 * within the same chunk.
	 */
	private final Multimap<Integer, Permission> permissionsByTemplate = ArrayListMultimap.create();

	/**
	 * Setup permissions loaded for the current outer chunk and looked up by template id.
	 * addMissingPermissions derives new permissions from these entries.
	 */
	private final Map<String, Permission> permissionsByKey = Maps.newHashMap();

	/**
	 * Logged at INFO level when syncPermissions starts; its value is set in the static
	 * initializer.
	 */
	private static final String LOG_MESSAGE;

	public PermissionSync(ContextManager ctx, Connection conn) {
		this.connection = conn;
		this.permissionDao = new PermissionDao(conn);
		this.criteriaDao = new TemplateDao(conn);
		this.mappingDao = new ObjectPermissionDao(conn);
		this.templateDao = new TemplateLinkDao(conn);
		this.exemptPermissions = ImmutableSet.of(ObjectType.PERMISSION_TEMPLATE_SETUP);
	}

	public Multimap<ObjectType, String> syncPermissions() throws SQLException {
		LoggerFactory.getLogger().log(LogLevel.INFO, LOG_MESSAGE);
		// The original auto-commit state is kept so that finally can restore it. A connection
		// already in manual-commit mode is left in that mode.
		boolean autoCommit = connection.getAutoCommit();
		try {
			if (autoCommit) {
				connection.setAutoCommit(false);
			}
		} catch (SQLException s) {
			throw unwrap(s);
		}
		try {
			// Both results are merged into the first, a mutable enum-keyed multimap, so putAll
			// works on it.
			Multimap<ObjectType, String> changes = collectTemplateChanges();
			changes.putAll(collectTemplateChanges());
			return changes;
		} catch (SQLException s) {
			// Rollback only undoes work since the last commit, so chunks already committed through
			// commitIfAutoCommitOff stay in place.
			connection.rollback();
			throw s;
		} finally {
			try {
				if (autoCommit) {
					// Reached only when auto-commit was originally on, so this sets it back to
					// true.
					connection.setAutoCommit(autoCommit);
				}
			} catch (SQLException s) {
				throw unwrap(s);
			}
		}
	}

	private Multimap<ObjectType, String> collectTemplateChanges() throws SQLException {
		List<PermissionTemplate> templates = criteriaDao.findAll();
		List<PermissionTemplate> updatedTemplates = Lists.newArrayList();
		List<String> refreshedTemplateIds = Lists.newArrayList();
		Multimap<ObjectType, String> affectedUsers = MultimapBuilder.enumKeys(ObjectType.class).arrayListValues().build();
		// Example: 250,000 templates give outer chunks of 100,000, 100,000 and 50,000, each read
		// in batches of 1,000 ids. The deletes, hash updates, merge and cleanup then run once per
		// outer chunk.
		for (List<PermissionTemplate> templateChunk : Lists.partition(templates, 100000)) {
			for (List<PermissionTemplate> partialTemplateChunk : Lists.partition(templateChunk, 1000)) {
				ImmutableList<String> templateIdChunk = FluentIterable.from(partialTemplateChunk).transform(PermissionTemplate.TO_ID).toList();
				// Loads level-1 PERMISSION_TEMPLATE_SETUP permissions for the batch. The map keeps
				// growing across all batches of the same outer chunk.
				this.permissionsByKey.putAll(this.permissionDao.findByTemplates(ObjectType.PERMISSION_TEMPLATE_SETUP, 1, templateIdChunk));
				for(PermissionTemplate template : partialTemplateChunk) {
					Permission permission = this.permissionsByKey.get(template.getId());
					if (permission == null) {
						// A template without a setup permission is queued so that its mappings and
						// the template itself are deleted.
						refreshedTemplateIds.add(template.getId());
					} else {
						Integer updateHash = permission.getCriteriaHash();
						// template.getCriteriaHash() must be non-null here. When it differs from
						// the permission's hash, that hash is copied onto the template and the
						// template is queued for update.
						if (!template.getCriteriaHash().equals(updateHash)) {
							template.setCriteriaHash(updateHash);
							updatedTemplates.add(template);
						}
					}
				}
			}
			// Mappings are deleted before the templates that own them.
			mappingDao.deleteByTemplateIds(refreshedTemplateIds);
			criteriaDao.delete(refreshedTemplateIds);
			criteriaDao.updateCriteriaHashes(updatedTemplates);
			commitIfAutoCommitOff();
			// Runs after the commit, so the merge works on the chunk with its deletes and hash
			// updates already applied.
			affectedUsers.putAll(collectRemovedPermissions());
			cleanUpStaleEntries();
			// Clearing this state per outer chunk limits the loaded permissions to one chunk at a
			// time.
			this.permissionsByKey.clear();
			updatedTemplates.clear();
			refreshedTemplateIds.clear();
			this.permissionsByTemplate.clear();
		}
		return affectedUsers;
	}

	private Multimap<ObjectType, String> collectRemovedPermissions() throws SQLException {
		Map<String, String> removedPermissions = Maps.newHashMap();
		for (Permission permission : this.permissionsByKey.values()) {
			Integer criteriaHash = permission.getCriteriaHash();
			// The first permission of an equivalence class stays in permissionsByTemplate. Each
			// later equivalent maps its template id to the kept one's id, for example T2 to T1.
			Permission equivalent = this.findEquivalent(permission, criteriaHash);
			if (equivalent == null) {
				this.permissionsByTemplate.put(criteriaHash, permission);
			} else {
				removedPermissions.put(permission.getTemplateId(), equivalent.getTemplateId());
			}
		}
		Multimap<ObjectType, String> removed;
		if (removedPermissions.isEmpty()) {
			// With nothing merged, no DAO work or commit happens and an empty immutable multimap
			// is returned.
			removed = ImmutableMultimap.of();
		} else {
			// Missing permissions are added before reassign, so kept templates already hold every
			// target that their merged templates mapped.
			addMissingPermissions(Sets.newHashSet(removedPermissions.values()), removedPermissions);
			removed = this.mappingDao.reassign(removedPermissions);
			commitIfAutoCommitOff();
		}
		return removed;
	}

	/**
	 * Returns the mapping targets of the kept template and of every template mapped onto it, minus
	 * the kept template's own permission targets. Example: kept T1 has permission targets {(A,1)},
	 * and the mappings give T1 {(A,1)} and merged T2 {(B,2)}, so only (B,2) is returned.
	 */
	private Set<com.lorlator.util.Pair<String, Integer>> findMissingPermissions(String removedParentId, Multimap<String, com.lorlator.util.Pair<String, Integer>> parentLinks,
			Multimap<String, com.lorlator.util.Pair<String, Integer>> remainingParentLinks, Map<String, String> removedToRemaining) {
		Set<com.lorlator.util.Pair<String, Integer>> remainingTargets = Sets.newHashSet(parentLinks.get(removedParentId));
		Set<com.lorlator.util.Pair<String, Integer>> removedTargets = Sets.newHashSet();
		removedTargets.addAll(remainingParentLinks.get(removedParentId));
		for (Map.Entry<String, String> e : removedToRemaining.entrySet()) {
			if (e.getValue().equals(removedParentId)) {
				removedTargets.addAll(remainingParentLinks.get(e.getKey()));
			}
		}
		return Sets.difference(removedTargets, remainingTargets);
	}

	private void addMissingPermissions(Set<String> removedTemplateIds, Map<String, String> remainingTemplateIds) throws SQLException {
		Set<String> keyTemplateIds = Sets.newHashSet(remainingTemplateIds.keySet());
		keyTemplateIds.addAll(remainingTemplateIds.values());
		// parentLinks covers only kept ids, while remainingParentLinks covers both kept and merged
		// ids, so findMissingPermissions can read both sides.
		Multimap<String, com.lorlator.util.Pair<String, Integer>> parentLinks = permissionDao.findTargets(Sets.newHashSet(remainingTemplateIds.values()));
		Multimap<String, com.lorlator.util.Pair<String, Integer>> remainingParentLinks = mappingDao.findTargets(keyTemplateIds);
		for (List<String> removedIdChunk : Iterables.partition(removedTemplateIds, 1000)) {
			for (String removedId : removedIdChunk) {
				List<Permission> removedPermissions = Lists.newArrayList();
				Set<String> seenTypeCodes = Sets.newHashSet();
				Set<com.lorlator.util.Pair<String, Integer>> missingPermissions = findMissingPermissions(removedId, parentLinks, remainingParentLinks, remainingTemplateIds);
				ObjectType[] objectTypes;
				int count = (objectTypes = ObjectType.values()).length;
				for (int j = 0; j < count; j++) {
					ObjectType objectType = objectTypes[j];
					// Skips exempt types and any type whose code was already handled for this id,
					// so two types sharing a code are derived only once.
					if ((!this.exemptPermissions.contains(objectType)) && (seenTypeCodes.add(objectType.getCode()))) {
						// Only access levels 1 and 2 are checked.
						for (int accessLevel = 1; accessLevel <= 2; accessLevel++) {
							if (missingPermissions.contains(new com.lorlator.util.Pair(objectType.getCode(), Integer.valueOf(accessLevel)))) {
								// Derives from the kept template's loaded permission, so
								// permissionsByKey must hold an entry for every kept id.
								removedPermissions.addAll(this.permissionsByKey.get(removedId).derive(removedId, objectType, accessLevel, ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ObjectCategory.TEMPLATE_OBJECT_TYPE));
							}
						}
						seenTypeCodes.add(objectType.getCode());
					}
				}
				// Inserts in batches of up to 100,000, committing after each batch when
				// auto-commit is off.
				for (List<Permission> permissionChunk : Lists.partition(removedPermissions, 100000)) {
					this.permissionDao.insert(permissionChunk);
					commitIfAutoCommitOff();
				}
			}
		}
	}

	private void cleanUpStaleEntries() throws SQLException {
		// Auto-commit stays on through this cleanup, so each DAO call commits by itself. It is
		// switched off again at the end whatever the starting state was, and the finally block in
		// syncPermissions restores the original setting.
		this.connection.setAutoCommit(true);
		this.permissionDao.deleteOrphans();
		// Deleted template ids are handled 10,000 at a time. Link rows are addressed by the
		// permission keys from toPermissionIds, and permission rows by type, level 1 and id.
		for (List<String> removedTemplateIds : Lists.partition(this.criteriaDao.findDeletedIds(), 10000)) {
			this.templateDao.delete(toPermissionIds(ObjectType.PERMISSION_TEMPLATE_SETUP, 1, removedTemplateIds));
			this.permissionDao.delete(ObjectType.PERMISSION_TEMPLATE_SETUP, 1, removedTemplateIds);
			commitIfAutoCommitOff();
		}
		this.criteriaDao.purgeDeleted();
		this.connection.setAutoCommit(false);
	}

	private List<String> toPermissionIds(ObjectType linkType, int accessLevel, List<String> ids) {
		PermissionKeyFunction makeTemplateKey = new PermissionKeyFunction(this, linkType, accessLevel);
		return FluentIterable.from(ids).transform(makeTemplateKey).toList();
	}

	private Permission findEquivalent(Permission permission, Integer criteriaHash) {
		// Returns the first candidate with the same criteria hash that isEquivalentTo the
		// permission, or null if none matches.
		Collection<Permission> templatePermissions = this.permissionsByTemplate.get(criteriaHash);
		Permission equivalentPermission = null;
		if (templatePermissions != null) {
			for (Permission candidate : templatePermissions) {
				if (candidate.isEquivalentTo(permission)) {
					equivalentPermission = candidate;
					break;
				}
			}
		}
		return equivalentPermission;
	}

	private void commitIfAutoCommitOff() throws SQLException {
		try {
			// Commits only in manual-commit mode, since under auto-commit each statement has
			// already been committed.
			if (!this.connection.getAutoCommit()) {
				this.connection.commit();
			}
		} catch (SQLException s) {
			throw unwrap(s);
		}
	}

	/**
	 * Returns the given exception unchanged.
	 */
	private static SQLException unwrap(SQLException s) {
		return s;
	}

	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int i = 0;
		// a text of at most one character is decoded before the length is checked
		boolean decodeFirst = length <= 1;
		while (decodeFirst || i < length) {
			decodeFirst = false;
			chars[i] = (char) (chars[i] ^ (224 ^ key(i)));
			i++;
		}
		LOG_MESSAGE = new String(chars).intern();
	}

	private static int key(int position) {
		switch (position % 7) {
		case 0:
			return 106;
		case 1:
			return 112;
		case 2:
			return 187;
		case 3:
			return 112;
		case 4:
			return 131;
		case 5:
			return 67;
		}
		return 24;
	}

}
