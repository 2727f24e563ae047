/*
 * Handles a request to change the permissions on one object. It reads request parameters, then
 * builds and loads a Permission. It rejects a disallowed selector and, for equivalency rule
 * targets, a failed e-signature. Then it checks edit rights and applies the permission objects,
 * persists the permission and refreshes the caches, indexes and listeners that depend on the
 * object type. The outcome is written back as a JSON success or error response that carries a
 * query URL. Request parameter keys and message keys come from decryptString, which decodes
 * entries of a static string table on first use and caches them.
 */
package com.lorlator.tx.system;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.ConfigUtil;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.ValidationFailedException;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.catalog.access.AccessRules;
import com.lorlator.appl.catalog.access.CatalogRefresher;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.target.PermissionObject;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.maintenance.PermissionTemplateSync;
import com.lorlator.dao.appl.LearningObjectDao;
import com.lorlator.dao.appl.catalog.cache.CacheUtils;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.user.UserDao;
import com.lorlator.element.JsonNode;
import com.lorlator.json.JsonResponse;
import com.lorlator.objects.ObjectType;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.QueryUrl;
import com.lorlator.graph.ArticleQuery;
import com.lorlator.transaction.AuthenticationExpiredException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Transaction entry point through execute; the static helpers are public and can be called without
 * an instance. The only class-level state is the pair of static string tables at the bottom.
 */
public class PermissionsTX implements Transaction {

    //==========================================================================
    // Transaction Methods
    //==========================================================================

    @Override
    public void execute(final TransactionContext context) throws SQLException {
        UserSession userSession = context.getUserSession();
        // Missing parameters fall back to an empty string, or to 0 for typeId, so later code never
        // receives null for these values.
        String parameterId = context.getStringParameter(decryptString(-10791, -28222), "");
        int typeId = context.getIntParameter(decryptString(-10795, 17449), 0);
        String description = context.getStringParameter(decryptString(-10792, -1285), "");
        ObjectType objectType = ObjectType
                .fromKey(context.getStringParameter(decryptString(-10796, 5078), ObjectType.UNKNOWN.getKey()));

        // The selector is only checked and echoed back into the response URL; it does not change
        // which permission is applied.
        String selector = context.getStringParameter(decryptString(-10801, -30380), "");

        // optional object checked as well as parameterId
        String ruleId = context.getStringParameter(decryptString(-10800, -8411), "");
        // No default is given here, so the raw value may be null or blank; defaultIfBlank maps
        // both cases to the UNKNOWN key before fromKey is called.
        ObjectType ruleObjectType = ObjectType
                .fromKey(StringUtils.defaultIfBlank(context.getStringParameter(decryptString(-10787, -14588)),
                        ObjectType.UNKNOWN.getKey()));
        ContextManager contextManager = context.getContextManager();
        Connection conn = context.getConnection();
        // A blank URL parameter is replaced by a built-in default when the response query is
        // built.
        String urlParam = context.getStringParameter(decryptString(-10798, 1890), "");

        // Stays null on success; only the two catch blocks set it, and its blankness later picks
        // the success or error response.
        String error = null;

        // Built and loaded from the database before the try block, so this happens even for
        // requests that the selector or e-signature check later rejects.
        final Permission permission = createPermission(context, parameterId, typeId, objectType);

        try {
            // reject requests whose selector is not permitted
            if (!PermissionsSelectorTX.isSelectorPermitted(selector, context.getAccessControl())) {
                // Thrown before anything is applied, so a rejected selector leaves the stored
                // permissions untouched.
                throw new ValidationFailedException(new ErrorMessage(decryptString(-10797, 27757)));
            }

            // The equivalency rule target types need a fresh e-signature; a failed check is turned
            // into AuthenticationRequiredException and reported through the localized message in
            // the first catch.
            if (objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET)
                     || objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE)) {
                if (!checkESignature(context)) {
                    throw new AuthenticationRequiredException();
                }
            }

            // Permissions are applied first and the refresh steps follow, so every cache and index
            // below is rebuilt from the updated data. An exception here skips all of the refreshes
            // and the listener call.
            applyPermissions(context, parameterId, typeId, objectType, conn, permission,
                     ruleId, ruleObjectType);
            // Catalog permissions change what the catalog manager serves, so the manager reloads
            // in full.
            if (objectType.equals(ObjectType.CATALOG)) {
                contextManager.getCatalogManager().refresh();
            }

            if (objectType.equals(ObjectType.LEARNING_OBJECT)) {
                PermissionDao permissionDao = new PermissionDao(conn);

                // Refreshes the stored data for this learning object; null is passed as the second
                // argument.
                permissionDao.refreshLearningObject(parameterId, null);

                // Both refreshes use the current user's access object, so only this session's
                // derived rules and catalog view are rebuilt here.
                AccessRules.refresh(userSession.getUserAccess());

                CatalogRefresher.refresh(userSession.getUserAccess());
            }

            if (objectType.equals(ObjectType.EXTERNAL_LINK)) {
                contextManager.getExternalLinkManager().refresh(conn, parameterId);
            }

            if (objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET)
                    || objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE)) {

                // Cache entries for the rule target are updated under the e-signature context
                // built from this request. Cached learning paths are then invalidated because they
                // may depend on the rule.
                new CacheUtils(contextManager, conn).update(parameterId, ESignatureContext
                        .from(context));

                // invalidate the cached learning paths
                contextManager.getCacheManager().invalidate(CacheConfig.LEARNING_PATH);
            }

            if (objectType.equals(ObjectType.ADMIN_ORGS)) {
                // invalidate the cached visible org roots
                contextManager.getCacheManager().invalidate(CacheConfig.VISIBLE_ORG_ROOTS);

                // The permission type passed here is the fixed value 1, not the request's typeId.
                reindexPermissions(conn, contextManager, parameterId, ObjectType.ADMIN_ORGS, 1);

                // re-index the users of the altered org
                contextManager
                        .getIndexManager()
                        .updateIndex(IndexType.USER, conn, new UserDao(conn).createOrgQuery(parameterId), true);
            }

            // Runs last and only when every step above finished without an exception, so listeners
            // never hear about a change that failed partway through.
            contextManager.getPermissionListener().permissionsChanged(objectType, typeId, conn, parameterId);
        } catch (final AuthenticationRequiredException | AuthenticationExpiredException ex) {
            // Both authentication failures map to one bundle message; the exception details are
            // not shown to the user.
            error = context.getBundle().getString(decryptString(-10789, -28107));
        } catch (final MessageException ex) {
            // Localizes the message for the request locale and joins its parts with an empty
            // separator.
            error = ex.localizeJoined(context.getLocale(), "");
        }

        // build query url
        final String defaultUrl = (Validate.isBlank(urlParam)) ? decryptString(-10804, 19004)
                : urlParam;
        // The query is built on both the success path and the error path, and echoes typeId,
        // description and selector back to the caller.
        QueryUrl query = new QueryUrl(defaultUrl, new NameValuePair(decryptString(-10795,
                17449), typeId), new NameValuePair(decryptString(-10792, -1285), description),
                new NameValuePair(decryptString(-10801, -30380), selector));

        if (objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET)
                || objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE)) {
            // Equivalency rule targets get one extra parameter that has an empty value.
            query = query.with(new NameValuePair(decryptString(-10803, -31168), ""));
        }

        // A blank error means success, because error is only assigned inside the catch blocks.
        if (Validate.isBlank(error)) {
            String successMessage = context.getBundle().getString(decryptString(-10799, 16299));
            // Among success responses, only appraisal templates include the query URL; error
            // responses always include it.
            if (objectType.equals(ObjectType.APPRAISAL_TEMPLATE)) {
                context.setContent(JsonResponse.create(ConfigUtil.SUCCESS,
                        new JsonNode(decryptString(-10785, 5506), JsonResponse.text(successMessage)),
                        new JsonNode(decryptString(-10793, -23407), JsonResponse.text(query.toString()))).toJson());
            } else {
                context.setContent(JsonResponse.create(ConfigUtil.SUCCESS,
                        new JsonNode(decryptString(-10785, 5506), JsonResponse.text(successMessage))).toJson());
            }
        } else {
            context.setContent(JsonResponse.create(ConfigUtil.ERROR,
                    new JsonNode(decryptString(-10790, -7402), JsonResponse.text(error)),
                    new JsonNode(decryptString(-10793, -23407), JsonResponse.text(query.toString()))).toJson());
        }
    }

    /**
     * Reads two request parameters, passed to the verifier as user name and password, and checks
     * them against the EQUIVALENCY e-signature configuration. The result is returned unchanged,
     * and a false value makes execute reject the request.
     */
    public boolean checkESignature(final TransactionContext context) {
        ConfigUtil config = new ConfigUtil(context);

        String username = context.getStringParameter(decryptString(-10786, -9539));
        String password = context.getStringParameter(decryptString(-10794, 28271));

        return config.verifyESignature(username, password, ESignatureConfig.EQUIVALENCY);
    }

    //==========================================================================
    //  Utility Methods
    //==========================================================================

    /**
     * Checks the rules and applies the target objects of the permission.
     *
     * @param context TransactionContext
     * @param parameterId the ID of the object to apply permissions to
     * @param objectType the ObjectType of parameterId
     * @param permission the permission to apply
     * @param ruleId optional ID checked as well as parameterId
     * @param ruleObjectType the ObjectType of ruleId
     * @throws MessageException if a permission or user targeting check fails
     */
    private static void applyPermissionObjects(final TransactionContext context,
            final String parameterId, final ObjectType objectType, final Permission permission,
            final String ruleId, final ObjectType ruleObjectType) throws MessageException {
        // With a null context the whole method does nothing: no rule check, no user targeting
        // check and no permission objects applied. applyPermissions still persists the permission
        // in that case.
        if (context != null) {
            // Both checks run before any permission object is changed, so a failed check leaves
            // every object as it was.
            applyPermissionRule(context, parameterId, objectType, ruleId, ruleObjectType);
            verifyUserTargeting(context, permission);

            // The pool is looked up by the current assignment id, and orNull yields null when no
            // assignment id is present.
            final PermittedObjectPool pool =
                    context.getContextManager()
                        .getPermittedObjectPool((String) context.assignmentId().orNull(),
                                context.getConnection());
            // Each permission object is pointed at this target before it is applied, overwriting
            // any target it held. Iterating the key set visits each object once.
            for (final PermissionObject pobj : permission.getPermissionObjects().keySet()) {
                pobj.setTargetId(parameterId);
                pobj.setTargetType(objectType);
                pobj.apply(pool, permission);
            }
        }
   }

   private static void verifyUserTargeting(final TransactionContext context,
           final Permission permission) throws MessageException {
        // Passes when no user targeting template is set, or when the user may use the template
        // that is set; otherwise validation fails.
        if (Validate.isBlank(permission.getUserTargetingTemplateId())
                 || context
                    .getUserSession()
                    .getUserAccess()
                    .canUse(context.getConnection(),
                         permission.getUserTargetingTemplateId(), ObjectType.USER_TARGETING_TEMPLATE)) {
            return;
        }
        throw new ValidationFailedException(new ErrorMessage(decryptString(-10802, -12331)));
   }


    /**
     * Checks permission for the object type, or walks down to its child type if that differs.
     *
     * @param context TransactionContext
     * @param parameterId the ID of the object to apply permissions to
     * @param objectType the ObjectType of parameterId
     * @param ruleId optional ID checked as well as parameterId
     * @param ruleObjectType the ObjectType of ruleId
     * @throws MessageException if checkPermission fails
     */
    private static void applyPermissionRule(final TransactionContext context, final String parameterId,
            final ObjectType objectType, final String ruleId, final ObjectType ruleObjectType)
                    throws MessageException {
        // A null child type means no check at all. A different child type recurses on that type
        // with the rule id and type dropped. The check runs only when the type is its own child.
        // For example, if A's child is B and B's child is B, the check runs against B with
        // parameterId. Recursion stops only at a type whose child is null or itself.
        final ObjectType childype = objectType.getChildType();
        if (childype == null) {
            return;
        } else if (childype != objectType) {
            applyPermissionRule(context, parameterId, childype, null, null);
            return;
        }
        checkPermission(context, parameterId, objectType, ruleId, ruleObjectType);
    }

    /**
     * Check that we are allowed to change these permissions.
     *
     * @param context TransactionContext
     * @param parameterId the ID of the object to apply permissions to
     * @param objectType the ObjectType of parameterId
     * @param ruleId optional ID checked as well as parameterId
     * @param ruleObjectType the ObjectType of ruleId
     * @throws MessageException if validation fails
     */
    private static void checkPermission(final TransactionContext context, final String parameterId,
            final ObjectType objectType, final String ruleId, final ObjectType ruleObjectType)
                    throws MessageException {

        // With a rule id, the target itself is checked first by a recursive call without a rule,
        // which takes the blank branch below. The rule object is checked after that, so both
        // checks must pass.
        if (!Validate.isBlank(ruleId)) {
            // the target is checked as well as the rule object
            checkPermission(context, parameterId, objectType, null, null);
        }
        String actualRuleId = ruleId;
        ObjectType actualRuleObjectType = ruleObjectType;
        // Without a rule id the target is checked itself; for example, ruleId "" gives
        // actualRuleId = parameterId and actualRuleObjectType = objectType.
        if (Validate.isBlank(actualRuleId)) {
            actualRuleId = parameterId;
            actualRuleObjectType = objectType;
        }
        boolean canEditPermission = false;
        // Administrators skip every type-specific check. The cast and get() expect an assignment
        // to be present on the context.
        if (((UserAssignment) context.assignment()
                .get()).isAdministrator()) {
            canEditPermission = true;
        } else if (actualRuleObjectType == ObjectType.CATALOG) {
            canEditPermission = context.getUserSession()
                    .getCatalogAccess().canEdit(context.getConnection(), actualRuleId);
        } else if (actualRuleObjectType == ObjectType.LEARNING_OBJECT
                 || actualRuleObjectType == ObjectType.LO_SESSION) {
            canEditPermission = CatalogRefresher.canEditPermissions(context.getUserSession(),
                    context.getConnection(), actualRuleId);
        } else {
            canEditPermission = context.getUserSession()
                    .getUserAccess().canEdit(context.getConnection(), actualRuleId, actualRuleObjectType);
        }
        // Any denial throws, so callers only continue with permission edits that were allowed.
        if (!canEditPermission) {
            throw new ValidationFailedException(new ErrorMessage(decryptString(-10788, 9901)));
        }
    }

    /**
     * @param context TransactionContext
     * @param parameterId ID of target object
     * @param typeId permission type
     * @param objectType Context ObjectType of target object
     * @param conn Connection to db
     * @param permission the permission to apply
     * @param ruleId optional ID checked as well as parameterId
     * @param ruleObjectType the ObjectType of ruleId
     * @throws SQLException on database errors
     * @throws MessageException if validation fails (in {@link #applyPermissionObjects(TransactionContext, String, ObjectType, Permission, String, ObjectType)})
     */
    public static void applyPermissions(final TransactionContext context,
                                  final String parameterId,
                                  final int typeId,
                                  final ObjectType objectType,
                                  final Connection conn,
                                  final Permission permission,
                                  final String ruleId,
                                  final ObjectType ruleObjectType) throws SQLException, MessageException {
        // Checks and object application come before persistence, so a validation failure writes
        // nothing through PermissionManager.
        applyPermissionObjects(context, parameterId, objectType, permission, ruleId, ruleObjectType);
        PermissionManager.apply(conn, parameterId, objectType, permission);

        // Only learning objects and sessions are re-indexed here; both index helpers do nothing
        // when context is null.
        if (objectType == ObjectType.LEARNING_OBJECT) {
           indexLearningObject(context, conn, parameterId);
        } else if (objectType == ObjectType.LO_SESSION) {
              indexLoSession(context, conn, parameterId);
        }
    }

    /**
     * Synchronizes the permission targets of an object.
     *
     * @param conn Connection
     * @param contextManager ContextManager
     * @param parameterId the ID of the object to which those permissions apply.
     * @param objectType ObjectType
     * @param typeId permission type
     */
    public static void reindexPermissions(final Connection conn,
            final ContextManager contextManager, final String parameterId,
            final ObjectType objectType, final int typeId) {
        // Target lookup takes a list, so the single id is wrapped in a one-element list.
        final List<String> ids = Collections.singletonList(parameterId);
        final Map<Integer, String> tCategories =
            new PermissionDao(conn).findTargets(objectType,
                     typeId, ids);
        // No targets found means nothing is synced and the search service is not called.
        if (!tCategories.isEmpty()) {
           try {
              // The keys become an immutable list, and the values are passed as a live view of the
              // map.
              final ImmutableList<Integer> targetCategoryIds =
                 ImmutableList.copyOf(tCategories.keySet());
              final Collection<String> targetCategories = tCategories.values();
              new PermissionTemplateSync(contextManager.getSearchService(), conn).sync(objectType, typeId,
                 targetCategoryIds, targetCategories);
           } catch (final Exception ignore) {
             // Throwables.propagate rethrows unchecked exceptions unchanged and wraps checked ones
             // in a RuntimeException, so callers see a failure as unchecked.
             Throwables.propagate(ignore);
           }
        }

    }

    /**
     * Does nothing without a context; otherwise the index entry for this learning object is
     * updated through a query built for its id.
     */
    public static void indexLearningObject(TransactionContext context, Connection conn, String parameterId) {
        if (context != null) {
            ArticleQuery query = new LearningObjectDao(conn).createQuery(parameterId);

            context.getContextManager()
                    .getIndexManager()
                    .updateIndex(IndexType.LEARNING_OBJECT, conn, query, true);
        }
    }

    /**
     * The session id is split into a pair and only its second part is used as the id that is added
     * to the index.
     */
    public static void indexLoSession(TransactionContext context, Connection conn, String parameterId) {
        if (context != null) {
            context
                    .getContextManager()
                    .getIndexManager()
                    .addToIndex(IndexType.LO_SESSION, conn,
                            ArticleQuery.forId((String) CatalogRefresher.splitSessionId(parameterId).second), true);
        }
    }

    /**
     * @param context TransactionContext
     * @param parameterId ID of target object
     * @param typeId permission type
     * @param objectType Context ObjectType of target object
     * @param conn Connection to db
     * @param permission the permission to apply
     * @throws SQLException on database errors
     * @throws MessageException if validation fails (in {@link #applyPermissionObjects(TransactionContext, String, ObjectType, Permission, String, ObjectType)})
     */
    public static void applyPermissionsDefault(final TransactionContext context,
            final String parameterId, final int typeId,
            final ObjectType objectType, final Connection conn,
            final Permission permission) throws SQLException, MessageException {
        // Passing no rule id and no rule type makes checkPermission check only the target object
        // itself.
        applyPermissions(context, parameterId, typeId, objectType, conn, permission,
                null, null);
    }

    /**
     * Build a default permission.
     *
     * @param context TransactionContext
     * @param parameterId target object id
     * @param typeId the permission type
     * @param objectType optional context object type
     * @return the Permission created
     */
    public static Permission createPermission(final TransactionContext context,
            final String parameterId, final int typeId, final ObjectType objectType) {
        // The permission mode comes from the system settings and is fixed when the Permission is
        // constructed.
        final ContextManager contextManager = context.getContextManager();

        final Permission permission =
                new Permission(parameterId, objectType, typeId, contextManager
                        .getSystemSettings().getPermissionMode());

        // Stored data is loaded first, then init uses the request context; the Permission returned
        // to execute reflects both.
        permission.load(context.getConnection());
        permission.init(context);
        return permission;
    }

/**
 * Filled once by the static initializer; decryptString reads from it by slot index.
 */
private static final String[] encodedStrings;
/**
 * Starts with every slot null and fills each slot with its decoded text on first request, so each
 * string is decoded at most once in the normal case.
 */
private static final String[] decodedStrings;
static {
	// Twenty slots, one per encoded string that the loop stores.
	String[] strings = new String[20];
	int index = 0;
	String data = "";
	int expectedLength = data.length();
	// n is the length of the next chunk. It starts at 16 for the first chunk, and after that each
	// chunk's length is read from the character just before it.
	char n = 16;
	// Starting at -1 lets the increment at the top of the loop land on the first chunk at position
	// 0 and, on later rounds, step past the length character.
	int offset = -1;
	int seed = 158;
	// The data is read in two parts; the second part has its own first chunk length and seed.
	boolean secondPart = false;
	while (true) {
		offset += 1;
		char[] ca = data.substring(offset, offset + n).toCharArray();
		int i = 0;
		// each chunk is xor-ed with the seed and a 7-byte key
		do {
			int key;
			switch (i % 7) {
				case 0: key = 40; break;
				case 1: key = 229; break;
				case 2: key = 33; break;
				case 3: key = 99; break;
				case 4: key = 219; break;
				case 5: key = 44; break;
				default: key = 91; break;
			}
			// Each character is XOR-ed with the seed combined with one of seven keys, chosen by
			// position modulo 7.
			ca[i] = (char) (ca[i] ^ (seed ^ key));
			i++;
		} while (i < ca.length);
		// Each chunk fills the next slot in order, so slot numbers follow the order of the chunks
		// in the data.
		strings[index++] = new String(ca).intern();
		offset += n;
		// While data remains, the character at offset gives the next chunk length. At the end of
		// the first part the second part is loaded, and at the end of the second part the loop
		// stops.
		if (offset < expectedLength) {
			n = data.charAt(offset);
		} else if (!secondPart) {
			data = "";
			expectedLength = data.length();
			n = 11;
			offset = -1;
			seed = 153;
			secondPart = true;
		} else {
			break;
		}
	}
	encodedStrings = strings;
	decodedStrings = new String[20];
}
/**
 * Maps the first argument to a slot and returns that slot's cached string, decoding it first if
 * needed. The second argument supplies the two starting keys.
 */
private static String decryptString(int v, int i) {
	// The slot is the low 16 bits of the first argument after an XOR with a fixed mask.
	int p = (v ^ 0xffffd5dd) & 0xffff;
	String s = decodedStrings[p];
	// On a cache miss the encoded string is copied to a char array and decoded in place, so the
	// stored table is never changed.
	if (s == null) {
		final char[] ca = encodedStrings[p].toCharArray();
		int k = 112;
		// The low byte of the first character picks k from this table; 112 is kept for any byte
		// value that has no case.
		switch (ca[0] & 0xff) {
			case 0: k=180; break;
			case 1: k=173; break;
			case 2: k=230; break;
			case 3: k=1; break;
			case 4: k=4; break;
			case 5: k=131; break;
			case 6: k=118; break;
			case 7: k=227; break;
			case 8: k=33; break;
			case 9: k=99; break;
			case 10: k=102; break;
			case 11: k=3; break;
			case 12: k=135; break;
			case 13: k=182; break;
			case 14: k=141; break;
			case 15: k=200; break;
			case 16: k=17; break;
			case 17: k=132; break;
			case 18: k=225; break;
			case 19: k=111; break;
			case 20: k=81; break;
			case 21: k=83; break;
			case 22: k=181; break;
			case 23: k=170; break;
			case 24: k=100; break;
			case 25: k=215; break;
			case 26: k=204; break;
			case 27: k=76; break;
			case 28: k=47; break;
			case 29: k=160; break;
			case 30: k=247; break;
			case 31: k=19; break;
			case 32: k=218; break;
			case 33: k=103; break;
			case 34: k=174; break;
			case 35: k=219; break;
			case 36: k=184; break;
			case 37: k=49; break;
			case 38: k=23; break;
			case 39: k=250; break;
			case 40: k=48; break;
			case 41: k=149; break;
			case 42: k=243; break;
			case 43: k=54; break;
			case 44: k=78; break;
			case 45: k=202; break;
			case 46: k=122; break;
			case 47: k=20; break;
			case 48: k=232; break;
			case 49: k=216; break;
			case 50: k=140; break;
			case 51: k=77; break;
			case 52: k=39; break;
			case 53: k=189; break;
			case 54: k=241; break;
			case 55: k=35; break;
			case 56: k=96; break;
			case 57: k=172; break;
			case 58: k=162; break;
			case 59: k=133; break;
			case 60: k=90; break;
			case 61: k=120; break;
			case 62: k=212; break;
			case 63: k=36; break;
			case 64: k=238; break;
			case 65: k=84; break;
			case 66: k=168; break;
			case 67: k=249; break;
			case 68: k=255; break;
			case 69: k=13; break;
			case 70: k=75; break;
			case 71: k=43; break;
			case 72: k=151; break;
			case 73: k=113; break;
			case 74: k=65; break;
			case 75: k=21; break;
			case 76: k=139; break;
			case 77: k=229; break;
			case 78: k=44; break;
			case 79: k=253; break;
			case 80: k=89; break;
			case 81: k=121; break;
			case 82: k=240; break;
			case 83: k=183; break;
			case 84: k=104; break;
			case 85: k=98; break;
			case 86: k=178; break;
			case 87: k=239; break;
			case 88: k=64; break;
			case 89: k=129; break;
			case 90: k=195; break;
			case 91: k=236; break;
			case 92: k=156; break;
			case 93: k=46; break;
			case 94: k=223; break;
			case 95: k=109; break;
			case 96: k=82; break;
			case 97: k=57; break;
			case 98: k=186; break;
			case 99: k=134; break;
			case 100: k=167; break;
			case 101: k=214; break;
			case 102: k=228; break;
			case 103: k=201; break;
			case 104: k=196; break;
			case 105: k=9; break;
			case 106: k=226; break;
			case 107: k=123; break;
			case 108: k=233; break;
			case 109: k=16; break;
			case 110: k=92; break;
			case 111: k=85; break;
			case 112: k=42; break;
			case 113: k=38; break;
			case 114: k=165; break;
			case 115: k=18; break;
			case 116: k=242; break;
			case 117: k=66; break;
			case 118: k=110; break;
			case 119: k=59; break;
			case 120: k=88; break;
			case 121: k=146; break;
			case 122: k=11; break;
			case 123: k=190; break;
			case 124: k=41; break;
			case 125: k=210; break;
			case 126: k=193; break;
			case 127: k=205; break;
			case 128: k=119; break;
			case 129: k=207; break;
			case 130: k=27; break;
			case 131: k=26; break;
			case 132: k=171; break;
			case 133: k=254; break;
			case 134: k=237; break;
			case 135: k=206; break;
			case 136: k=55; break;
			case 137: k=97; break;
			case 138: k=208; break;
			case 139: k=234; break;
			case 140: k=28; break;
			case 141: k=94; break;
			case 142: k=231; break;
			case 143: k=136; break;
			case 144: k=62; break;
			case 145: k=248; break;
			case 146: k=217; break;
			case 147: k=221; break;
			case 148: k=0; break;
			case 149: k=107; break;
			case 150: k=185; break;
			case 151: k=68; break;
			case 152: k=211; break;
			case 153: k=67; break;
			case 154: k=56; break;
			case 155: k=74; break;
			case 156: k=159; break;
			case 157: k=252; break;
			case 158: k=30; break;
			case 159: k=29; break;
			case 160: k=87; break;
			case 161: k=50; break;
			case 162: k=176; break;
			case 163: k=25; break;
			case 164: k=24; break;
			case 165: k=101; break;
			case 166: k=60; break;
			case 167: k=124; break;
			case 168: k=117; break;
			case 169: k=15; break;
			case 170: k=235; break;
			case 171: k=199; break;
			case 172: k=53; break;
			case 173: k=147; break;
			case 174: k=73; break;
			case 175: k=61; break;
			case 176: k=72; break;
			case 177: k=114; break;
			case 178: k=166; break;
			case 179: k=164; break;
			case 180: k=86; break;
			case 181: k=244; break;
			case 182: k=197; break;
			case 183: k=37; break;
			case 184: k=22; break;
			case 185: k=154; break;
			case 186: k=6; break;
			case 187: k=2; break;
			case 188: k=192; break;
			case 189: k=155; break;
			case 190: k=194; break;
			case 191: k=125; break;
			case 192: k=108; break;
			case 193: k=10; break;
			case 194: k=251; break;
			case 195: k=163; break;
			case 196: k=137; break;
			case 197: k=246; break;
			case 198: k=138; break;
			case 199: k=12; break;
			case 200: k=145; break;
			case 201: k=153; break;
			case 202: k=150; break;
			case 203: k=63; break;
			case 204: k=93; break;
			case 205: k=161; break;
			case 206: k=157; break;
			case 207: k=127; break;
			case 208: k=95; break;
			case 209: k=70; break;
			case 210: k=31; break;
			case 211: k=116; break;
			case 212: k=128; break;
			case 213: k=32; break;
			case 214: k=148; break;
			case 215: k=187; break;
			case 216: k=191; break;
			case 217: k=144; break;
			case 218: k=7; break;
			case 219: k=158; break;
			case 220: k=45; break;
			case 221: k=52; break;
			case 222: k=5; break;
			case 223: k=224; break;
			case 224: k=40; break;
			case 225: k=126; break;
			case 226: k=188; break;
			case 227: k=69; break;
			case 228: k=142; break;
			case 229: k=220; break;
			case 230: k=177; break;
			case 231: k=79; break;
			case 232: k=91; break;
			case 233: k=209; break;
			case 234: k=143; break;
			case 235: k=175; break;
			case 236: k=106; break;
			case 237: k=115; break;
			case 238: k=51; break;
			case 239: k=203; break;
			case 240: k=80; break;
			case 241: k=169; break;
			case 242: k=222; break;
			case 243: k=213; break;
			case 244: k=245; break;
			case 245: k=198; break;
			case 246: k=71; break;
			case 247: k=34; break;
			case 248: k=8; break;
			case 249: k=105; break;
			case 250: k=152; break;
			case 251: k=14; break;
			case 252: k=58; break;
			case 253: k=179; break;
			case 254: k=130; break;
		}
		// j comes from the low byte of i and z from its second byte, each reduced by k and wrapped
		// into the range 0 to 255.
		int j = (i & 0xff) - k;
		if (j < 0) {
			j += 256;
		}
		int z = ((i & 0xffff)>>>8) - k;
		if (z < 0) {
			z += 256;
		}
		// Even positions are XOR-ed with j and odd positions with z. After each character its key
		// is rotated right by three bits within one byte and XOR-ed with the decoded character;
		// for example, j = 0x01 rotates to 0x20. Each output therefore depends on the characters
		// decoded before it in the same lane.
		for (int l = 0; l < ca.length; l++) {
			if (l % 2 == 0) {
				ca[l] = (char)(ca[l] ^ j);
				j = (j >>> 3 | j << 5) ^ ca[l];
				j &= 0xff;
			} else {
				ca[l] = (char)(ca[l] ^ z);
				z = (z >>> 3 | z << 5) ^ ca[l];
				z &= 0xff;
			}
		}
		// The decoded string is interned and cached in its slot, so later calls with the same slot
		// return it without decoding.
		decodedStrings[p] = s = new String(ca).intern();
	}
	return s;
}
}
