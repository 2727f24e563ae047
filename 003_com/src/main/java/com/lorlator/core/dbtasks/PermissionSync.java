/*
 * Finds objects whose permissions are not yet tied to a template, groups them under shared
 * template rows, and writes the changes batch by batch. buildTemplateMultimap drives the run. It
 * asks the DAO which object types have pending ids in modes 1 and 2, loads existing templates once
 * through registerTemplates, and then repeatedly fetches batches of untemplated ids for each type
 * and mode, passing each batch to syncPermissions and committing after it. syncPermissions reuses
 * a matching template or creates one with a fresh id, then hands every insert and delete to a
 * SyncWriteTask run in one transaction. The two multimaps are state shared by these methods, and
 * it keeps growing across calls on the same instance.
 */
package com.lorlator.core.dbtasks;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.lorlator.appl.permission.ObjectCategory;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.permission.PermissionGrant;
import com.lorlator.appl.permission.template.PermissionTemplate;
import com.lorlator.core.ContentContext;
import com.lorlator.core.IdGenerator;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.access.ObjectPermissionDao;
import com.lorlator.dao.access.template.TemplateDao;
import com.lorlator.dao.link.TemplateLinkDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class PermissionSync {

	private final PermissionDao permissionDao;
	private final TemplateDao templateDao;
	private final ObjectPermissionDao objectDao;
	private final TemplateLinkDao groupDao;
	private final IdGenerator context;
	private final Connection connection;
	private final ImmutableSet<ObjectType> excludedTypes;
	/**
	 * Maps an owner id to the template permissions known so far; registerTemplates and newly
	 * created templates add to it, and findExisting searches it.
	 */
	private final Multimap<Integer, Permission> permissionsByObject = ArrayListMultimap.create();
	/**
	 * Maps a template id to objectKey strings, recording each type and mode pair the template
	 * already covers.
	 */
	private final Multimap<String, String> templateObjects = ArrayListMultimap.create();
	private static final String logMessage;

	// decodes the log message
	static {
		final char[] chars = "".toCharArray();
		int index = 0;
		do {
			final int key;
			switch (index % 7) {
			case 0:
				key = 206;
				break;
			case 1:
				key = 149;
				break;
			case 2:
				key = 104;
				break;
			case 3:
				key = 246;
				break;
			case 4:
				key = 196;
				break;
			case 5:
				key = 52;
				break;
			default:
				key = 108;
				break;
			}
			chars[index] = (char) (chars[index] ^ (213 ^ key));
			index++;
		} while (index < chars.length);
		logMessage = new String(chars).intern();
	}

	public PermissionSync(final ContentContext context, final Connection connection) {
		this.connection = connection;
		this.permissionDao = new PermissionDao(connection);
		this.templateDao = new TemplateDao(connection);
		this.objectDao = new ObjectPermissionDao(connection);
		this.groupDao = new TemplateLinkDao(connection);
		this.context = context.getIdGenerator();
		this.excludedTypes = ImmutableSet.of(ObjectType.PERMISSION_TEMPLATE_SETUP);
	}

	public Multimap<ObjectType, String> buildTemplateMultimap() throws SQLException {
		BaseLogger.getDefaultLogger().log(LogLevel.INFO, 
				logMessage);
		// Autocommit is switched off so that each batch is committed explicitly; the finally block
		// turns it back on only if it was on at entry.
		final boolean autoCommit = this.connection.getAutoCommit();
		if (autoCommit) {
			try {
				this.connection.setAutoCommit(false);
			} catch (final SQLException e) {
				throw e;
			}
		}

		try {
			// For each type the values are either up to 1000 collected ids or a single "" once
			// that limit would be passed.
			final Multimap<ObjectType, String> result = MultimapBuilder.enumKeys(ObjectType.class).arrayListValues(1000).build();
			// The returned array is indexed by mode, and only indices 1 and 2 are read here.
			final EnumSet<ObjectType>[] distinctTemplateInfo = this.permissionDao.findPendingObjectTypes();
			distinctTemplateInfo[1].removeAll(excludedTypes);
			distinctTemplateInfo[2].removeAll(excludedTypes);
			// When no non-excluded type is pending, the empty result returns before any template
			// is loaded.
			if (distinctTemplateInfo[1].isEmpty() && distinctTemplateInfo[2].isEmpty()) {
				return result;
			}

			// Keyed by key prefix, so when several types share a prefix only the first in enum
			// order is processed.
			final Set<String> processed = new HashSet<>();
			this.registerTemplates();
			for (final ObjectType objectType : ObjectType.values()) {
				try {
					if (this.excludedTypes.contains(objectType)) {
						continue; // exclude types
					}
					if (!processed.add(objectType.getKeyPrefix())) {
						continue;
					}
					for (int objectMode = 1; objectMode <= 2; objectMode++) {
						if (!distinctTemplateInfo[objectMode].contains(objectType)) {
							continue;
						}
						// The loop ends only when findUntemplatedIds returns no ids, so a batch
						// that has been written must no longer be returned by it.
						while (true) {
							final List<String> objectIds = this.permissionDao.findUntemplatedIds(objectType, objectMode);
							if (objectIds.isEmpty()) {
								break;
							}
							final Map<String, Permission> permissions =
									this.permissionDao.findPermissions(objectType, objectMode, objectIds);
							this.syncPermissions(objectType, objectMode, objectIds, permissions.values());
							// Example: with 800 ids already stored and a batch of 300, 1100
							// exceeds 1000, so the type's values become the single "" marker, and
							// later batches skip collection because containsEntry then finds that
							// marker.
							if (!result.containsEntry(objectType, "")) {
								final boolean partition =
										result.get(objectType).size() + objectIds.size() > 1000;
								if (partition) { // large object ids list, partition
									result.replaceValues(objectType, ImmutableList.of(""));
								} else {
									result.putAll(objectType, objectIds);
								}
							}
							try {
								if (!this.connection.getAutoCommit()) {
									this.connection.commit();
								}
							} catch (final SQLException e) {
								throw e;
							}
						}
					}
				} catch (final SQLException e) {
					throw e;
				}
			}
			return result;
		} catch (final SQLException e) {
			// A rollback discards only the current uncommitted batch, because earlier batches were
			// already committed inside the loop.
			this.connection.rollback();
			throw e;
		} finally {
			if (autoCommit) {
				try {
					this.connection.setAutoCommit(autoCommit);
				} catch (final SQLException e) {
					throw e;
				}
			}
		}
	}

	private void registerTemplates() {
		// Templates are read in chunks of 1000 so that each DAO call receives at most 1000 ids.
		for (final List<PermissionTemplate> templates : Lists.partition(this.templateDao.findAll(), 1000)) {
			for (final Permission permissions :
					this.permissionDao.findPermissions(
							ObjectType.PERMISSION_TEMPLATE_SETUP,
							1,
							FluentIterable.from(templates).transform(PermissionTemplate.TO_ID).toList()
							).values()) {
				// register permission entries by object
				this.permissionsByObject.put(permissions.getOwnerId(), permissions);
				// fill template fields
				permissions.assignTemplate(permissions.getObjectId());
			}
			// The shared templateObjects multimap is handed to the DAO together with this chunk's
			// template ids, and isObjectRegistered later reads that multimap.
			this.permissionDao.loadTemplateKeys(
					FluentIterable.from(templates).transform(PermissionTemplate.TO_ID).toList(),
					this.templateObjects
					);
		}
	}

	/**
	 * For each permission this finds or creates a template under the same owner and registers that
	 * template for this type and mode if it is not registered yet. It always queues a
	 * PermissionGrant pointing the object at the template. All collected rows are then written in
	 * one transaction.
	 */
	public void syncPermissions(final ObjectType objectType,
			final int objectMode,
			final List<String> objectIds,
			final Collection<Permission> permissions) throws SQLException {
		final List<PermissionGrant> permissionHandles = Lists.newArrayList();
		final List<PermissionTemplate> newTemplates = Lists.newArrayList();
		final List newPermissions = Lists.newArrayList();
		final List templateGroups = Lists.newArrayList();
		final List newTemplateElements = Lists.newArrayList();
		for (final Permission permission : permissions) {
			final String permissionName = permission.getObjectId();
			final Integer objectId = permission.getOwnerId();
			Permission entry = this.findExisting(permission, objectId);
			if (entry == null) {
				// no matching template yet: create one from a newly generated value
				final String newCode = this.context.nextId();
				// The generated id fills all three string arguments of the new template.
				newTemplates.add(new PermissionTemplate(newCode, newCode, newCode, true, objectId));
				entry = permission.assignTemplate(newCode);
				// The new entry is registered right away, so a later permission in the same batch
				// with the same owner and a matching entry reuses this template.
				this.permissionsByObject.put(objectId, entry);
				newPermissions.addAll(permission.buildObjectPermissions(newCode,
						ObjectType.PERMISSION_TEMPLATE_SETUP,
						1,
						ObjectType.PERMISSION_TEMPLATE_SETUP,
						1,
						ObjectCategory.NON_TEMPLATE_OBJECT_TYPE
						));
				templateGroups.addAll(permission.buildTemplateLinks(newCode, 1, ObjectType.PERMISSION_TEMPLATE_SETUP));
			}
			final String codeName = entry.getTemplateId();
			// Recording the key right after building the rows means a repeat of the same template,
			// type and mode in this batch adds no second set.
			if (!this.isObjectRegistered(codeName, objectType, objectMode)) {
				newPermissions.addAll(permission.buildObjectPermissions(codeName,
						objectType,
						objectMode,
						ObjectType.PERMISSION_TEMPLATE_SETUP,
						1,
						ObjectCategory.TEMPLATE_OBJECT_TYPE
						));
				this.templateObjects.put(codeName, this.objectKey(objectType, objectMode));
			}
			permissionHandles.add(
					new PermissionGrant(permissionName, objectType, objectMode, codeName, ObjectCategory.TEMPLATE_OBJECT_TYPE));
			newTemplateElements.addAll(permission.getRelatedEntries());		
		}
		try {
			// An ExecutionException from the transaction helper is rethrown unchecked.
			JdbcUtils.withTransaction(this.connection, new SyncWriteTask(this, newTemplates, objectType, objectMode, objectIds, permissionHandles, newPermissions, newTemplateElements, templateGroups));
		} catch (final ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	private String objectKey(final ObjectType objectType, final int objectMode) {
		// Example: key prefix P with mode 2 gives "P2".
		return objectType.getKeyPrefix() + objectMode;
	}

	/**
	 * Returns the first entry under the owner id whose matches(permission) is true; no entries and
	 * no match both give null.
	 */
	private Permission findExisting(final Permission permission, final Integer objectId) {
		final Collection<Permission> entries = this.permissionsByObject.get(objectId);
		if (entries == null) {
			return null;
		}
		for (final Permission entry : entries) {
			if (entry.matches(permission)) {
				return entry;
			}
		}
		return null;
	}

	private boolean isObjectRegistered(final String codeName, final ObjectType objectType, final int objectMode) {
		final Collection<String> entries = this.templateObjects.get(codeName);
		if (entries == null) {
			return false;
		}
		return entries.contains(this.objectKey(objectType, objectMode));
	}

	/**
	 * These static accessors let SyncWriteTask reach the private DAOs.
	 */
	static TemplateDao getTemplateDao(final PermissionSync sync) {
		return sync.templateDao;
	}

	static ObjectPermissionDao getObjectDao(final PermissionSync sync) {
		return sync.objectDao;
	}

	static PermissionDao getPermissionDao(final PermissionSync sync) {
		return sync.permissionDao;
	}

	static TemplateLinkDao getGroupDao(final PermissionSync sync) {
		return sync.groupDao;
	}

}
