package com.lorlator.core.indexing;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.lorlator.appl.permission.Permission2;
import com.lorlator.appl.permission.PermissionEntry;
import com.lorlator.appl.permission.PermissionObjectTypes;
import com.lorlator.appl.permission.template.PermissionTemplate;
import com.lorlator.core.ContentContext;
import com.lorlator.core.IdSequence;
import com.lorlator.dao.acl.AclDao;
import com.lorlator.dao.appl.objects.PermissionDao;
import com.lorlator.dao.permission.template.PermissionTemplateDao;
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

/**
 * Associa templates de permissão aos objetos com permissões pendentes, reaproveitando 
 * um template equivalente do mesmo dono quando já existe um.
 */
public class PermissionTemplateSetup {
	private final ImmutableSet<ObjectType> skipTypes;
	private final PermissionDao objectDao;
	private final PermissionTemplateDao templateDao;
	private final com.lorlator.dao.permission.PermissionDao permissionDao;
	private final AclDao aclDao;
	private final IdSequence idGenerator;
	private final Connection connection;
	private final Multimap<Integer, Permission2> templatesById = ArrayListMultimap.create();

	/**
	 * Chaves (prefixo do tipo + in) já atribuídas a cada template.
	 */
	private final Multimap<String, String> assignedKeys = ArrayListMultimap.create();

	private static final String LOG_MESSAGE = decode("");

	public PermissionTemplateSetup(ContentContext context, Connection connection) {
		this.connection = connection;
		objectDao = new PermissionDao(connection);
		templateDao = new PermissionTemplateDao(connection);
		permissionDao = new com.lorlator.dao.permission.PermissionDao(connection);
		aclDao = new AclDao(connection);
		idGenerator = context.getIdSequence();
		skipTypes = ImmutableSet.of(ObjectType.PERMISSION_TEMPLATE_SETUP);
	}

	//obfuscated string constant, decoded once at class load
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
			case 0:
				key = 81;
				break;
			case 1:
				key = 197;
				break;
			case 2:
				key = 127;
				break;
			case 3:
				key = 196;
				break;
			case 4:
				key = 42;
				break;
			case 5:
				key = 232;
				break;
			default:
				key = 209;
				break;
			}
			chars[i] = (char) (chars[i] ^ (170 ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Creates template permissions for all pending objects and returns their ids per type; 
	 * a type with more than 1000 ids gets a single empty id instead.
	 */
	public Multimap<ObjectType, String> loadObjectIds() throws SQLException {
		LoggerFactory.getLogger().log(LogLevel.INFO, LOG_MESSAGE);
		boolean autoCommit = connection.getAutoCommit();
		if (autoCommit) {
			connection.setAutoCommit(false);
		}
		int maxRecords = 1000;
		Multimap<ObjectType, String> results = MultimapBuilder.enumKeys(ObjectType.class)
				.arrayListValues(maxRecords).build();
		try {
			EnumSet<ObjectType>[] types = objectDao.loadAssignedTypes();
			types[1].removeAll(skipTypes);
			types[2].removeAll(skipTypes);
			if (types[1].isEmpty() && types[2].isEmpty()) {
				return results;
			}
			//types sharing a key prefix are processed only once
			Set<String> usedPrefixes = new HashSet<>();
			//must be loaded before loading objects
			loadTemplates();
			for (ObjectType type : ObjectType.values()) {
				if (skipTypes.contains(type)) {
					continue;
				}
				if ( ! usedPrefixes.add(type.getKeyPrefix())) {
					continue;
				}
				for (int inClause = 1; inClause <= 2; 
						++inClause) {
					if (!types[inClause].contains(type)) {
						continue;
					}
					//process blocks until no ids are left
					for(;;) {
						List<String> idsBlock = objectDao.findObjectIds(type, inClause);
						if (idsBlock.isEmpty()) {
							break;
						}
						Map<String, Permission2> permObjs = objectDao.loadObjects(type, inClause, idsBlock);
						createPermissions(type, inClause, idsBlock, permObjs.values());
						//an empty id marks a type with too many ids to list
						if (!results.containsEntry(type, "")) {
							if (results.get(type).size() + idsBlock.size() > maxRecords) {
								results.replaceValues(type, ImmutableList.of(""));
							} else {
								results.putAll(type, idsBlock);
							}
						}
						if (!connection.getAutoCommit()) {
							connection.commit();
						}
					}
				}
			}
		} catch (SQLException e) {
			connection.rollback();
			throw e;
		} finally {
			//restore connection to expected state
			if (autoCommit) {
				connection.setAutoCommit(autoCommit);
			}
		}
		return results;
	}

	private void loadTemplates() {
		List<PermissionTemplate> templates = templateDao.findAll();
		for (List<PermissionTemplate> block : Lists.partition(templates, 1000)) {
			List<String> ids =
					FluentIterable.from(block).transform(PermissionTemplate.TO_ID).toList();
			Map<String, Permission2> permObjs = objectDao.loadObjects(
					ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ids);
			for (Permission2 p : permObjs.values()) {
				templatesById.put(p.getOwnerId(), p);
				p.withKey(p.getKey());
			}
			objectDao.saveAssignments(ids, assignedKeys);
		}
	}

	public void createPermissions(ObjectType targetType, int inClause, List<String> idsBlock,
			Collection<Permission2> permObjs) throws SQLException {
		List<PermissionEntry> permissions = Lists.newArrayList();
		List<PermissionTemplate> newTemplates = Lists.newArrayList();
		List newslices = Lists.newArrayList();
		List unique = Lists.newArrayList();
		List reslinks = Lists.newArrayList();
		for (Permission2 si : permObjs) {
			String grantorId = si.getKey();
			Integer idInstituicao = si.getOwnerId();
			Permission2 matchingPerm = findMatchingTemplate(si, idInstituicao);
			if (matchingPerm == null) {
				String templateKey = idGenerator.getName();
				newTemplates.add(new PermissionTemplate(templateKey, templateKey, templateKey,
						true, idInstituicao));
				matchingPerm = si.withKey(templateKey);
				templatesById.put(idInstituicao, matchingPerm);
				newslices.addAll(si.buildPermissions(templateKey, ObjectType.PERMISSION_TEMPLATE_SETUP,
						1, ObjectType.PERMISSION_TEMPLATE_SETUP, 
						1, PermissionObjectTypes.NON_TEMPLATE_OBJECT_TYPE));
				unique.addAll(si.buildRows(templateKey, 1, ObjectType.PERMISSION_TEMPLATE_SETUP));
			}
			//apply this permission to the object {targetType,idsBlock}
			String grantedId = matchingPerm.getTemplateKey();
			if (!isAssigned(grantedId, targetType, inClause)) {
				newslices.addAll(si.buildPermissions(grantedId, targetType, inClause, 
						ObjectType.PERMISSION_TEMPLATE_SETUP, 1, 
						PermissionObjectTypes.TEMPLATE_OBJECT_TYPE));
				assignedKeys.put(grantedId, objectKey(targetType, inClause));
			}
			permissions.add(new PermissionEntry(grantorId, targetType, inClause, grantedId, 
					PermissionObjectTypes.TEMPLATE_OBJECT_TYPE)); //record for this target
			reslinks.addAll(si.getGrantRows());
		}

		try {
			JdbcUtils.withTransaction(connection, new PermissionSetupCallback(this, newTemplates, 
					targetType, inClause, idsBlock, permissions, newslices, reslinks, unique));
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	private String objectKey(ObjectType type, int inClause) {
		return type.getKeyPrefix() + inClause;		
	}

	private Permission2 findMatchingTemplate(Permission2 si, Integer idInstituicao) {
		Collection<Permission2> permDoMesmaOrg = templatesById.get(idInstituicao);
		if (permDoMesmaOrg == null) {
			return null;
		}
		for (Permission2 permanteriores : permDoMesmaOrg) {
			if (permanteriores.matches(si)) {
				return permanteriores;
			}
		}
		return null;
	}

	private boolean isAssigned(String permKey, ObjectType tipocod, int keyinteg) {
		Collection<String> usados = assignedKeys.get(permKey);
		if (usados == null) {
			return false;
		}
		return usados.contains(objectKey(tipocod, keyinteg));
	}

	static PermissionTemplateDao getTemplateDao(PermissionTemplateSetup setup) {
		return setup.templateDao;
	}

	static com.lorlator.dao.permission.PermissionDao getPermissionDao(PermissionTemplateSetup setup) {
		return setup.permissionDao;
	}

	static PermissionDao getObjectDao(PermissionTemplateSetup setup) {
		return setup.objectDao;
	}

	static AclDao getAclDao(PermissionTemplateSetup setup) {
		return setup.aclDao;
	}
}
