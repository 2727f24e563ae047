/*
 * Assigns permission templates to objects that still have pending permissions, grouping equal
 * permissions of the same owner under one shared template. loadObjectIds drives the work: it calls
 * loadTemplates to fill two in-memory maps, then walks the pending types and feeds blocks of
 * untemplated ids to createPermissions. The two maps hold templates per owner id and the
 * type-and-clause keys each template already covers. createPermissions reads and extends both maps
 * and hands each block's rows to a PermissionSetupCallback, which reaches the DAOs through the
 * static getters. Both maps live as long as the instance, so templates created for one block are
 * reused by later blocks.
 */
package com.lorlator.core.indexing;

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

/**
 * Associa templates de permissão aos objetos com permissões pendentes, reaproveitando 
 * um template equivalente do mesmo dono quando já existe um.
 */
public class PermissionTemplateSetup {
	/**
	 * Types never processed as targets; it holds only the template type, whose own permissions are
	 * read in loadTemplates instead.
	 */
	private final ImmutableSet<ObjectType> skipTypes;
	private final PermissionDao objectDao;
	private final TemplateDao templateDao;
	private final ObjectPermissionDao permissionDao;
	private final TemplateLinkDao aclDao;
	private final IdGenerator idGenerator;
	/**
	 * The DAOs and this class share one connection, so the commits, rollbacks and autocommit
	 * changes made here apply to all of them.
	 */
	private final Connection connection;
	/**
	 * Permissions acting as templates, keyed by owner id; findMatchingTemplate scans one owner's
	 * list in insertion order.
	 */
	private final Multimap<Integer, Permission> templatesById = ArrayListMultimap.create();

	/**
	 * Chaves (prefixo do tipo + in) já atribuídas a cada template.
	 */
	private final Multimap<String, String> assignedKeys = ArrayListMultimap.create();

	private static final String LOG_MESSAGE = decode("");

	public PermissionTemplateSetup(ContentContext context, Connection connection) {
		this.connection = connection;
		objectDao = new PermissionDao(connection);
		templateDao = new TemplateDao(connection);
		permissionDao = new ObjectPermissionDao(connection);
		aclDao = new TemplateLinkDao(connection);
		idGenerator = context.getIdGenerator();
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
		// Autocommit is turned off for the run, and the finally block turns it back on only if it
		// was on at entry.
		boolean autoCommit = connection.getAutoCommit();
		if (autoCommit) {
			connection.setAutoCommit(false);
		}
		int maxRecords = 1000;
		// Enum keys keep the results ordered by ObjectType declaration; each value list is
		// presized for 1000 ids.
		Multimap<ObjectType, String> results = MultimapBuilder.enumKeys(ObjectType.class)
				.arrayListValues(maxRecords).build();
		try {
			EnumSet<ObjectType>[] types = objectDao.findPendingObjectTypes();
			// Only indices 1 and 2 are read, matching the two inClause values, and skipped types
			// are removed so they cannot start any processing.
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
				// The skip check comes before usedPrefixes.add, so a skipped type never claims a
				// prefix that another type needs.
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
						// This loop has no other exit than an empty block from findUntemplatedIds.
						List<String> idsBlock = objectDao.findUntemplatedIds(type, inClause);
						if (idsBlock.isEmpty()) {
							break;
						}
						Map<String, Permission> permObjs = objectDao.findPermissions(type, inClause, idsBlock);
						createPermissions(type, inClause, idsBlock, permObjs.values());
						//an empty id marks a type with too many ids to list
						if (!results.containsEntry(type, "")) {
							// For example, with 900 ids already listed and a block of 200, 1100
							// exceeds 1000, so the list is replaced by the single empty marker and
							// later blocks for that type are no longer added.
							if (results.get(type).size() + idsBlock.size() > maxRecords) {
								results.replaceValues(type, ImmutableList.of(""));
							} else {
								results.putAll(type, idsBlock);
							}
						}
						// Committing after every block means a later SQLException rolls back only
						// the current, uncommitted block.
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

	/**
	 * Reads all templates in blocks of 1000 and fetches their permissions as objects of the
	 * template type with clause 1. It indexes each permission by owner and marks it with its own
	 * object id as template id. It then loads the keys each template already covers into
	 * assignedKeys. Must run before createPermissions, which reads both maps.
	 */
	private void loadTemplates() {
		List<PermissionTemplate> templates = templateDao.findAll();
		for (List<PermissionTemplate> block : Lists.partition(templates, 1000)) {
			List<String> ids =
					FluentIterable.from(block).transform(PermissionTemplate.TO_ID).toList();
			Map<String, Permission> permObjs = objectDao.findPermissions(
					ObjectType.PERMISSION_TEMPLATE_SETUP, 1, ids);
			for (Permission p : permObjs.values()) {
				templatesById.put(p.getOwnerId(), p);
				p.assignTemplate(p.getObjectId());
			}
			objectDao.loadTemplateKeys(ids, assignedKeys);
		}
	}

	/**
	 * For each permission, reuses a matching template of the same owner or creates one. It builds
	 * the target's object-permission rows only if that template does not yet cover this type and
	 * clause, but always records a grant and the related entries. Everything collected is written
	 * in one transaction through PermissionSetupCallback, and an ExecutionException from it is
	 * rethrown unchecked.
	 */
	public void createPermissions(ObjectType targetType, int inClause, List<String> idsBlock,
			Collection<Permission> permObjs) throws SQLException {
		List<PermissionGrant> permissions = Lists.newArrayList();
		List<PermissionTemplate> newTemplates = Lists.newArrayList();
		List newslices = Lists.newArrayList();
		List unique = Lists.newArrayList();
		List reslinks = Lists.newArrayList();
		for (Permission si : permObjs) {
			String grantorId = si.getObjectId();
			Integer idInstituicao = si.getOwnerId();
			Permission matchingPerm = findMatchingTemplate(si, idInstituicao);
			if (matchingPerm == null) {
				// A new template passes the generated id as its first three constructor arguments
				// and is registered in templatesById at once, so a later permission of the same
				// owner in this block can match it.
				String templateKey = idGenerator.nextId();
				newTemplates.add(new PermissionTemplate(templateKey, templateKey, templateKey,
						true, idInstituicao));
				matchingPerm = si.assignTemplate(templateKey);
				templatesById.put(idInstituicao, matchingPerm);
				// The new template itself gets permission rows and links as an object of the
				// template type with clause 1, the same form in which loadTemplates reads existing
				// templates.
				newslices.addAll(si.buildObjectPermissions(templateKey, ObjectType.PERMISSION_TEMPLATE_SETUP,
						1, ObjectType.PERMISSION_TEMPLATE_SETUP, 
						1, ObjectCategory.NON_TEMPLATE_OBJECT_TYPE));
				unique.addAll(si.buildTemplateLinks(templateKey, 1, ObjectType.PERMISSION_TEMPLATE_SETUP));
			}
			//apply this permission to the object {targetType,idsBlock}
			String grantedId = matchingPerm.getTemplateId();
			// Rows are built once per template and type-clause key; assignedKeys is updated
			// immediately, so the next permission sharing this template in the block skips them.
			if (!isAssigned(grantedId, targetType, inClause)) {
				newslices.addAll(si.buildObjectPermissions(grantedId, targetType, inClause, 
						ObjectType.PERMISSION_TEMPLATE_SETUP, 1, 
						ObjectCategory.TEMPLATE_OBJECT_TYPE));
				assignedKeys.put(grantedId, objectKey(targetType, inClause));
			}
			permissions.add(new PermissionGrant(grantorId, targetType, inClause, grantedId, 
					ObjectCategory.TEMPLATE_OBJECT_TYPE)); //record for this target
			reslinks.addAll(si.getRelatedEntries());
		}

		try {
			JdbcUtils.withTransaction(connection, new PermissionSetupCallback(this, newTemplates, 
					targetType, inClause, idsBlock, permissions, newslices, reslinks, unique));
		} catch (ExecutionException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the key stored in assignedKeys; a type whose prefix is "X" with clause 2 gives "X2",
	 * so types sharing a prefix also share keys.
	 */
	private String objectKey(ObjectType type, int inClause) {
		return type.getKeyPrefix() + inClause;		
	}

	/**
	 * Returns the first permission of the same owner, in insertion order, whose matches accepts
	 * si, or null when none does.
	 */
	private Permission findMatchingTemplate(Permission si, Integer idInstituicao) {
		Collection<Permission> permDoMesmaOrg = templatesById.get(idInstituicao);
		if (permDoMesmaOrg == null) {
			return null;
		}
		for (Permission permanteriores : permDoMesmaOrg) {
			if (permanteriores.matches(si)) {
				return permanteriores;
			}
		}
		return null;
	}

	/**
	 * True when template permKey already covers the key that objectKey builds from this type and
	 * clause.
	 */
	private boolean isAssigned(String permKey, ObjectType tipocod, int keyinteg) {
		Collection<String> usados = assignedKeys.get(permKey);
		if (usados == null) {
			return false;
		}
		return usados.contains(objectKey(tipocod, keyinteg));
	}

	/**
	 * These static accessors let PermissionSetupCallback reach the private DAOs.
	 */
	static TemplateDao getTemplateDao(PermissionTemplateSetup setup) {
		return setup.templateDao;
	}

	static ObjectPermissionDao getPermissionDao(PermissionTemplateSetup setup) {
		return setup.permissionDao;
	}

	static PermissionDao getObjectDao(PermissionTemplateSetup setup) {
		return setup.objectDao;
	}

	static TemplateLinkDao getAclDao(PermissionTemplateSetup setup) {
		return setup.aclDao;
	}
}
