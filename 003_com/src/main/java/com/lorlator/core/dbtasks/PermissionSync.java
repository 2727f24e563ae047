package com.lorlator.core.dbtasks;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.lorlator.appl.permission.ObjectCategory;
import com.lorlator.appl.permission.ObjectPermissions;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.appl.permission.template.PermissionTemplate;
import com.lorlator.core.RequestContext;
import com.lorlator.core.Sequence;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.group.GroupDao;
import com.lorlator.dao.object.ObjectDao;
import com.lorlator.dao.object.template.TemplateDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.ResourceUtil;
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
	private final ObjectDao objectDao;
	private final GroupDao groupDao;
	private final Sequence context;
	private final Connection connection;
	private final ImmutableSet<ObjectType> excludedTypes;
	private final Multimap<Integer, ObjectPermissions> permissionsByObject = ArrayListMultimap.create();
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

	public PermissionSync(final RequestContext context, final Connection connection) {
		this.connection = connection;
		this.permissionDao = new PermissionDao(connection);
		this.templateDao = new TemplateDao(connection);
		this.objectDao = new ObjectDao(connection);
		this.groupDao = new GroupDao(connection);
		this.context = context.getSequence();
		this.excludedTypes = ImmutableSet.of(ObjectType.PERMISSION_TEMPLATE_SETUP);
	}

	public Multimap<ObjectType, String> buildTemplateMultimap() throws SQLException {
		BaseLogger.getDefaultLogger().log(LogLevel.INFO, 
				logMessage);
		final boolean autoCommit = this.connection.getAutoCommit();
		if (autoCommit) {
			try {
				this.connection.setAutoCommit(false);
			} catch (final SQLException e) {
				throw e;
			}
		}

		try {
			final Multimap<ObjectType, String> result = MultimapBuilder.enumKeys(ObjectType.class).arrayListValues(1000).build();
			final EnumSet<ObjectType>[] distinctTemplateInfo = this.permissionDao.getDistinctTemplateInfo();
			distinctTemplateInfo[1].removeAll(excludedTypes);
			distinctTemplateInfo[2].removeAll(excludedTypes);
			if (distinctTemplateInfo[1].isEmpty() && distinctTemplateInfo[2].isEmpty()) {
				return result;
			}

			final Set<String> processed = new HashSet<>();
			this.registerTemplates();
			for (final ObjectType objectType : ObjectType.values()) {
				try {
					if (this.excludedTypes.contains(objectType)) {
						continue; // exclude types
					}
					if (!processed.add(objectType.getKey())) {
						continue;
					}
					for (int objectMode = 1; objectMode <= 2; objectMode++) {
						if (!distinctTemplateInfo[objectMode].contains(objectType)) {
							continue;
						}
						while (true) {
							final List<String> objectIds = this.permissionDao.getObjectIds(objectType, objectMode);
							if (objectIds.isEmpty()) {
								break;
							}
							final Map<String, ObjectPermissions> permissions =
									this.permissionDao.getPermissions(objectType, objectMode, objectIds);
							this.syncPermissions(objectType, objectMode, objectIds, permissions.values());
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
		for (final List<PermissionTemplate> templates : Lists.partition(this.templateDao.getTemplates(), 1000)) {
			for (final ObjectPermissions permissions :
					this.permissionDao.getPermissions(
							ObjectType.PERMISSION_TEMPLATE_SETUP,
							1,
							FluentIterable.from(templates).transform(PermissionTemplate.TO_ID).toList()
							).values()) {
				// register permission entries by object
				this.permissionsByObject.put(permissions.getObjectId(), permissions);
				// fill template fields
				permissions.asTemplate(permissions.getName());
			}
			this.permissionDao.loadTemplateObjects(
					FluentIterable.from(templates).transform(PermissionTemplate.TO_ID).toList(),
					this.templateObjects
					);
		}
	}

	public void syncPermissions(final ObjectType objectType,
			final int objectMode,
			final List<String> objectIds,
			final Collection<ObjectPermissions> permissions) throws SQLException {
		final List<PermissionEntry> permissionHandles = Lists.newArrayList();
		final List<PermissionTemplate> newTemplates = Lists.newArrayList();
		final List newPermissions = Lists.newArrayList();
		final List templateGroups = Lists.newArrayList();
		final List newTemplateElements = Lists.newArrayList();
		for (final ObjectPermissions permission : permissions) {
			final String permissionName = permission.getName();
			final Integer objectId = permission.getObjectId();
			ObjectPermissions entry = this.findExisting(permission, objectId);
			if (entry == null) {
				// no matching template yet: create one from a newly generated value
				final String newCode = this.context.nextValue();
				newTemplates.add(new PermissionTemplate(newCode, newCode, newCode, true, objectId));
				entry = permission.asTemplate(newCode);
				this.permissionsByObject.put(objectId, entry);
				newPermissions.addAll(permission.createEntries(newCode,
						ObjectType.PERMISSION_TEMPLATE_SETUP,
						1,
						ObjectType.PERMISSION_TEMPLATE_SETUP,
						1,
						ObjectCategory.NON_TEMPLATE_OBJECT_TYPE
						));
				templateGroups.addAll(permission.createGroupEntries(newCode, 1, ObjectType.PERMISSION_TEMPLATE_SETUP));
			}
			final String codeName = entry.getCode();
			if (!this.isObjectRegistered(codeName, objectType, objectMode)) {
				newPermissions.addAll(permission.createEntries(codeName,
						objectType,
						objectMode,
						ObjectType.PERMISSION_TEMPLATE_SETUP,
						1,
						ObjectCategory.TEMPLATE_OBJECT_TYPE
						));
				this.templateObjects.put(codeName, this.objectKey(objectType, objectMode));
			}
			permissionHandles.add(
					new PermissionEntry(permissionName, objectType, objectMode, codeName, ObjectCategory.TEMPLATE_OBJECT_TYPE));
			newTemplateElements.addAll(permission.getTemplateElements());		
		}
		try {
			ResourceUtil.execute(this.connection, new SyncWriteTask(this, newTemplates, objectType, objectMode, objectIds, permissionHandles, newPermissions, newTemplateElements, templateGroups));
		} catch (final ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	private String objectKey(final ObjectType objectType, final int objectMode) {
		return objectType.getKey() + objectMode;
	}

	private ObjectPermissions findExisting(final ObjectPermissions permission, final Integer objectId) {
		final Collection<ObjectPermissions> entries = this.permissionsByObject.get(objectId);
		if (entries == null) {
			return null;
		}
		for (final ObjectPermissions entry : entries) {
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

	static TemplateDao getTemplateDao(final PermissionSync sync) {
		return sync.templateDao;
	}

	static ObjectDao getObjectDao(final PermissionSync sync) {
		return sync.objectDao;
	}

	static PermissionDao getPermissionDao(final PermissionSync sync) {
		return sync.permissionDao;
	}

	static GroupDao getGroupDao(final PermissionSync sync) {
		return sync.groupDao;
	}

}
