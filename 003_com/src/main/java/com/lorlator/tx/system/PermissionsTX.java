/*
 * Saves the permission set of one object and then refreshes whatever depends on it. execute reads
 * the object id, scope level, type, selector, template and target type from request parameters,
 * builds an ObjectPermissions through createObjectPermissions, checks the selector and, for
 * equivalency-rule targets, an e-signature, and then calls grantPermissions. grantPermissions runs
 * applyPermissions, which checks access through applyTargetPermissions, checkObjectAccess and
 * validateTemplate before the rules are applied. It then saves the result and reindexes learning
 * objects or sessions. Afterwards execute clears or refreshes caches and indexes according to the
 * object type and writes a JSON success or failure response with a return URL. Parameter names and
 * message keys come from decryptString, which resolves entries of a table that the static
 * initializer fills and caches each result.
 */
package com.lorlator.tx.system;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.ControlFlags;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.MultiMessageException;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.AssignedUser;
import com.lorlator.core.UserSession;
import com.lorlator.net.NameValuePair;
import com.lorlator.transaction.AuthenticationExpiredException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.objects.ObjectType;
import com.lorlator.core.ContextManager;
import com.lorlator.json.JsonValue;
import com.lorlator.json.JsonField;
import com.lorlator.net.UrlBuilder;
import com.lorlator.db.IdFormatter;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.catalog.access.CatalogAccessCache;
import com.lorlator.appl.catalog.access.KeyBuilder;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.ObjectPermissions;
import com.lorlator.appl.permission.rule.PermissionRule;
import com.lorlator.core.dbtasks.PermissionSync;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.LearningObjectDao;
import com.lorlator.dao.appl.catalog.cache.CacheGuard;
import com.lorlator.dao.appl.objects.ObjectPermissionDao;
import com.lorlator.dao.appl.rows.UserQueryDao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Has no instance fields. execute and checkESignature work only on the context they are given, and
 * every other member is static.
 */
public class PermissionsTX implements Transaction {

    @Override
    public void execute(TransactionContext context) throws SQLException {
        UserSession userSession = context.getUserSession();
        // String parameters are read with an empty-string default, so a missing id arrives here as
        // blank, not null.
        String objectId = context.getStringParameter(decryptString(619, -6449), StringUtils.EMPTY);
        // The flow marker is read once here. The rest of execute only tests its copy, baseCopy,
        // for null to decide whether to return after writing a success response.
        String base = FlowMarker.get();
        // A missing scope level defaults to 0. The same parameter name is written back into the
        // return URL below.
        int scopeLevel = context.getIntParameter(decryptString(622, -12483), 0);
        // secondaryId plays no part in the grant. It is only copied into the return URL.
        String secondaryId = context.getStringParameter(decryptString(626, 2386), StringUtils.EMPTY);
        // A missing type parameter falls back to UNKNOWN's code, so fromCode always receives a
        // value.
        ObjectType objectType = ObjectType.fromCode(context.getStringParameter(decryptString(614, -7345), ObjectType.UNKNOWN
                .getCode()));
        String selector = context.getStringParameter(decryptString(613, -29840), StringUtils.EMPTY);
        String baseCopy = base;
        String templateId = context.getStringParameter(decryptString(616, -11235), StringUtils.EMPTY);
        // This parameter is read without a default and passed through defaultIfBlank, so a missing
        // value and a whitespace-only value both resolve to UNKNOWN.
        ObjectType targetType =
                ObjectType.fromCode(StringUtils.defaultIfBlank(context.getStringParameter(decryptString(608, 19729)), ObjectType.UNKNOWN
                        .getCode()));
        ContextManager contextManager = context.getContextManager();
        Connection connection = context.getConnection();
        // When not blank, returnUrl replaces the default base of the response URL.
        String returnUrl = context.getStringParameter(decryptString(620, -10060), StringUtils.EMPTY);
        // Stays null unless one of the catch blocks sets it. A blank value later selects the
        // success branch.
        String errorMessage = null;
        // Permissions are built and loaded before the try block, so the catch blocks below do not
        // turn a failure while loading them into an error message.
        ObjectPermissions permissions = createObjectPermissions(context, objectId, scopeLevel, objectType);

        try {
            // The selector gate runs before anything is saved. A refused selector produces a
            // localized MultiMessageException.
            if (!PermissionsSelectorTX.isAllowed(selector, context.getAccessControl())) {
                throw new MultiMessageException(new LocalizedMessage(decryptString(623, 29983)));
            } else if (objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET)
                    || objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE)) {
                // Equivalency-rule targets, both the plain kind and the kind that includes
                // inactive entries, also need a passing e-signature check. A failed check throws
                // AuthenticationRequiredException, which the first catch turns into a bundle
                // message.
                if (!checkESignature(context)) {
                    throw new AuthenticationRequiredException();
                }
            }

            // Every follow-up step in this block runs only if grantPermissions returns without
            // throwing, so no cache below is touched for a grant that threw.
            grantPermissions(context, objectId, scopeLevel, objectType, connection, permissions, templateId, targetType);
            // For catalogs the whole catalog cache is cleared, not just the entry for this id.
            if (objectType.equals(ObjectType.CATALOG)) {
                contextManager.getCatalogCache().clear();
            }
            if (objectType.equals(ObjectType.LEARNING_OBJECT)) {
                // For learning objects, stored permissions are synced by id first. Then the
                // catalog access and key caches are invalidated for the current session's
                // permissions.
                new ObjectPermissionDao(connection).syncPermissions(objectId, null);
                CatalogAccessCache.invalidate(userSession.getPermissions());
                KeyBuilder.invalidate(userSession.getPermissions());
            }
            if (objectType.equals(ObjectType.EXTERNAL_LINK)) {
                // External links are refreshed only for this one object id.
                contextManager.getExternalLinks().refresh(connection, objectId);
            }
            if (objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET)
                    || objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE)) {
                // For equivalency-rule targets the e-signature taken from the context is recorded
                // through CacheGuard before the learning path cache is dropped.
                CacheGuard guard =
                        new CacheGuard(contextManager, connection);
                guard.update(objectId, ESignature.fromContext(context));
                contextManager.getCacheManager().invalidate(CacheConfig.LEARNING_PATH);
            }
            if (objectType.equals(ObjectType.ADMIN_ORGS)) {
                // For admin orgs the permission index is refreshed at scope level 1 whatever
                // scopeLevel was requested. Then the users that UserQueryDao finds for this id are
                // reindexed.
                contextManager.getCacheManager().invalidate(CacheConfig.VISIBLE_ORG_ROOTS);
                refreshPermissionIndex(connection, contextManager, objectId, ObjectType.ADMIN_ORGS, 1);
                contextManager.getIndexer().reindex(IndexType.USER, connection, new UserQueryDao(connection).findUserIds(objectId),
                        true);
            }
            // The notifier is called for every type once the type-specific refreshes have run
            // without throwing.
            contextManager.getPermissionNotifier().permissionsChanged(objectType, scopeLevel, connection, objectId);
        } catch (final AuthenticationRequiredException e) {
            // Both authentication failures use the same bundle key, so a missing signature and an
            // expired one show the same text.
            errorMessage = context.getBundle().getString(decryptString(611, 13753));
        } catch (final AuthenticationExpiredException e) {
            errorMessage = context.getBundle().getString(decryptString(611, 13753));
        } catch (final MessageException e) {
            // Any other MessageException is formatted in the request's locale.
            errorMessage = e.formatMessage(context.getLocale(), "");
        }

        String urlBase = decryptString(625, 17697);
        // A non-blank returnUrl wins. Otherwise the default base from the line above is used.
        if (!Validate.isBlank(returnUrl)) {
            urlBase = returnUrl;
        }
            // The three pairs reuse the exact decryptString arguments used when scopeLevel,
            // secondaryId and selector were read, so the URL carries them under the same names
            // they came in with.
            UrlBuilder urlBuilder =
                    new UrlBuilder(urlBase, new NameValuePair(decryptString(622
                            , -12483), scopeLevel), new NameValuePair(decryptString
                            (626, 2386), secondaryId), new NameValuePair(decryptString(613
                            , -29840), selector));

        if (objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET)
                || objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE)) {
            // Equivalency-rule types get one extra parameter with an empty value.
            urlBuilder = urlBuilder.withParameter(new NameValuePair(decryptString(627, -7486), StringUtils.EMPTY));
        }

        // A null error and an empty error both count as success here.
        if (Validate.isBlank(errorMessage)) {
            final String bundleMessage = context.getBundle().getString(decryptString(612, 24727));

            // Appraisal templates get the return URL alongside the success message. Other types
            // get the message only.
            if (objectType.equals(ObjectType.APPRAISAL_TEMPLATE)) {

                context.setContent(
                        JsonValue.response(ControlFlags.SUCCESS,
                                new JsonField(decryptString(624, 11325), JsonValue.text(
                                        bundleMessage)), new JsonField(decryptString(615,
                                        -23761),
                                        JsonValue.text(urlBuilder.toString())))
                                .render());
                    // Returns only when the marker read at the start is non-null. With a null
                    // marker the following setContent calls run as well.
                    if (baseCopy != null) {
                        return;
                    }
            }

                context.setContent(JsonValue.response(ControlFlags.SUCCESS,
                        new JsonField(decryptString(624, 11325), JsonValue.text(bundleMessage))).render());
            if (baseCopy != null) {
                return;
            }
        }
                // The failure response puts the error text under a different field from the
                // success message and always includes the return URL.
                context.setContent(
                        JsonValue.response(ControlFlags.FAILURE, new JsonField(decryptString(618, -27189),
                                JsonValue.text(errorMessage)), new JsonField(decryptString(615
                                , -23761), JsonValue.text(urlBuilder.toString())))
                                .render());
    }

    public boolean checkESignature(TransactionContext context) {
        // Passes two request parameters, read without defaults, to ControlFlags.verify together
        // with the equivalency e-signature configuration. execute calls this only for the two
        // equivalency-rule target types.
        return new ControlFlags(context).verify(context.getStringParameter(decryptString(609, 6448))
                        , context.getStringParameter(decryptString(617, -2217)),
                ESignatureConfig.EQUIVALENCY);
    }

    private static void applyPermissions(TransactionContext context, String potentialLo, ObjectType objectType,
                                         ObjectPermissions permissions, String permissionTemplateId,
                                         ObjectType permissionTargetType)
            throws MessageException {
        String base = FlowMarker.get();
        // With a null context nothing here runs. grantPermissions still saves, so its callers get
        // no access checks and no rule application in that case.
        if (context != null) {
            // Order matters. The target and template access checks, then validateTemplate, each
            // throw before the pool is fetched or any rule runs, so a refused check leaves the
            // rules unapplied.
            applyTargetPermissions(context, potentialLo, objectType, permissionTemplateId, permissionTargetType);

            validateTemplate(context, permissions);

            // The pool is keyed by the assignment id, or by null when the optional is absent
            // (orNull).
            PermittedObjectPool permittedObjectPool = context.getContextManager().getPermittedObjectPool((String)
                            context.assignmentId().orNull(),
                    context.getConnection());

            // Iterates over the keys of the rules map. Each rule is given this object's id and
            // type just before apply receives the pool and the full permission set.
            for (final PermissionRule permissionChecker : permissions.getRules()
                    .keySet()) {
                permissionChecker.setObjectId(potentialLo);
                permissionChecker.setObjectType(objectType);
                permissionChecker.apply(permittedObjectPool, permissions);
                // When the marker is null, only the first rule in key order is applied.
                if (base == null) {
                    break;
                }
            }
        }
    }

    private static void validateTemplate(TransactionContext context,
                                         ObjectPermissions permissions) throws MessageException {
        // Only a non-blank targeting template id is checked. The session must have access to it as
        // a USER_TARGETING_TEMPLATE, otherwise the localized MultiMessageException stops
        // applyPermissions before any rule runs.
        if (!Validate.isBlank(permissions.getTargetingTemplateId())) {
            if (!context.getUserSession().getPermissions().hasAccess(context.getConnection(),
                    permissions.getTargetingTemplateId(),
                    ObjectType.USER_TARGETING_TEMPLATE)) {
                throw new MultiMessageException(
                        new LocalizedMessage(decryptString(610, -26484)));
            }
        }
    }

    private static void applyTargetPermissions(TransactionContext context, String targetId,
            ObjectType targetType, String templateId, ObjectType templateType)
            throws MessageException {
        // The type's permission type chooses the check. Null means no check at all, the same type
        // means a direct checkObjectAccess, and a different type first recurses with that type and
        // no template. For example, if type A maps to B and B maps to itself, the id is first
        // checked as B, and then as A with the template only when the marker is null.
        ObjectType effectiveType = targetType.getPermissionType();
        String baseMarker = FlowMarker.get();

        if (effectiveType != null) {
            if (effectiveType != targetType) {
                // The recursive call passes null for the template id and type, so that inner check
                // looks at targetId alone.
                applyTargetPermissions(context, targetId, effectiveType, null, null);
                // After the recursion, the original type and template are checked only when the
                // marker is null.
                if (baseMarker == null) {
                    checkObjectAccess(context, targetId, targetType, templateId, templateType);
                }
            } else {
                checkObjectAccess(context, targetId, targetType, templateId, templateType);
            }
        }
    }

    private static void checkObjectAccess(TransactionContext context, String targetId, ObjectType targetType,
                                          String templateId, ObjectType templateType)
            throws MessageException {
        // With a template id present, the target is first checked alone by recursing with null
        // template values. Both that check and the template check below must pass.
        if (!Validate.isBlank(templateId)) {
            // the target is checked as well as the object it is reached from
            checkObjectAccess(context, targetId, targetType, null, null);
        }
        String baseMarker = FlowMarker.get();
        String checkId;
        ObjectType resolvedType;
        // A blank template id selects the target id and type, except with a null marker, where the
        // template values are taken even though the id is blank. A non-blank template id always
        // selects the template id and its type.
        if (Validate.isBlank(templateId)) {
            checkId = targetId;
            resolvedType = targetType;
            if (baseMarker == null) {
                checkId = templateId;
                resolvedType = templateType;
            }
        } else {
            checkId = templateId;
            resolvedType = templateType;
        }
        boolean isAuthorized;
        // Without a flow marker every following check runs and the last one decides
        decided: {
            // With a non-null marker, full access decides at once. For example, a full-access user
            // passes without the catalog, key or permission checks.
            if (((AssignedUser) context.assignment().get()).hasFullAccess()) {
                isAuthorized = true;
                if (baseMarker != null) {
                    break decided;
                }
            }
            // Catalogs are decided by the session's catalog access rather than by the general
            // permission check.
            if (resolvedType == ObjectType.CATALOG) {
                isAuthorized = context.getUserSession().getCatalogAccess().canManage(context.getConnection(),
                        checkId);
                if (baseMarker != null) {
                    break decided;
                }
            }
            // Learning objects and their sessions are decided by KeyBuilder.canAccess on the
            // resolved id.
            if (resolvedType == ObjectType.LEARNING_OBJECT
                    || resolvedType == ObjectType.LO_SESSION) {
                isAuthorized = KeyBuilder.canAccess(context.getUserSession(),
                        context.getConnection(), checkId);
                if (baseMarker != null) {
                    break decided;
                }
            }
            // Every other type, and every type when the marker is null, ends with the session
            // permissions' canManage for the resolved id and type.
            isAuthorized = context.getUserSession().getPermissions().canManage(context.getConnection(),
                    checkId,
                    resolvedType);
        }

        // Every refusal raises the same localized message, whichever check produced it.
        if (!isAuthorized) {
            throw new MultiMessageException(
                    new LocalizedMessage(decryptString(621, -27124)));
        }
    }

    public static void grantPermissions(TransactionContext context, String objectId, int scope, ObjectType objectType,
                                        Connection conn, ObjectPermissions permissions,
                                        String permissionTemplateId, ObjectType permissionTargetType)
            throws SQLException, MessageException {
        // Steps run in order: apply (access checks and rules, which may throw before anything is
        // written), then save, then reindex by type.
        String baseMarker = FlowMarker.get();
        applyPermissions(context, objectId, objectType, permissions, permissionTemplateId, permissionTargetType);
        // The save runs even when context is null. In that case the indexing helpers below do
        // nothing, because each returns early without a context.
        PermissionChecker.save(conn, objectId, objectType, permissions);
        if (objectType == ObjectType.LEARNING_OBJECT) {
            indexLearningObject(context, conn, objectId);
            // After a learning-object reindex this returns when the marker is non-null. The
            // session branch below cannot match a learning object in either case.
            if (baseMarker != null) {
                return;
            }
        }
        if (objectType == ObjectType.LO_SESSION) {
            // Learning-object sessions are reindexed by the second component of their parsed key,
            // not by the raw id.
            indexLearningSession(context, conn, objectId);
        }
    }

    public static void refreshPermissionIndex(Connection connection, ContextManager applicationManager,
            String objectId, ObjectType objectType, int scopeLevel) {
        // The assignee lookup below takes a list, so the single id is wrapped in a one-element
        // list.
        List objectIds = Collections.singletonList(objectId);

        Map assigneeMap =
                new ObjectPermissionDao(connection)
                        .findAssignees(objectType, scopeLevel, objectIds);

        // An empty assignee map means there is nothing to sync, and PermissionSync is not created.
        if (!assigneeMap.isEmpty()) {
            try {
                // keySet and values come from the same map, so they iterate in matching order and
                // reach sync as parallel collections.
                ImmutableList objectIds2 = ImmutableList.copyOf(assigneeMap.keySet());
                Collection assigneeIds = assigneeMap.values();

                PermissionSync permissionSync = new PermissionSync(applicationManager.getDatabase(), connection);

                permissionSync.sync(objectType, scopeLevel, objectIds2, assigneeIds);

            } catch (Exception e) {
                // Throwables.propagate rethrows a RuntimeException or Error as is and wraps
                // anything else in a RuntimeException, so every sync failure leaves this method
                // unchecked.
                Throwables.propagate(e);
            }
        }
    }

    public static void indexLearningObject(TransactionContext context, Connection conn,
            String loId) {
        // Does nothing without a context. Otherwise the DAO finds the ids to reindex for the
        // learning object, and they are reindexed with the final flag set to true.
        if (context != null) {
            IdFormatter formatted = new LearningObjectDao(conn).findIds(loId);
            context.getContextManager().getIndexer().reindex(IndexType.LEARNING_OBJECT, conn, formatted, true);
        }
    }

    public static void indexLearningSession(TransactionContext context, Connection conn,
            String idArg) {
        // Does nothing without a context. The id is parsed with KeyBuilder.parse, and only its
        // second component is reindexed as a session entry.
        if (context != null) {
            context.getContextManager().getIndexer()
                    .reindexEntries(IndexType.LO_SESSION, conn,
                            IdFormatter.of(KeyBuilder.parse(idArg).second),
                            true);
        }
    }

    public static void grantPermissions(TransactionContext context, String objectId, int scope, ObjectType objectType,
            Connection connection, ObjectPermissions perms) throws SQLException, MessageException {
        // Passes a null template id and a null target type, so the template checks that a
        // non-blank template id would trigger are skipped.
        grantPermissions(context, objectId, scope, objectType, connection, perms, null, null);
    }

    public static ObjectPermissions createObjectPermissions(TransactionContext context,
            String objectId, int scope, ObjectType objectType) {
        ContextManager applicationManager =
                context.getContextManager();
        // Starts from the permission defaults in the application settings. load reads stored
        // values over the connection, and only then does populate take values from the request
        // context.
        ObjectPermissions permissions =
                new ObjectPermissions(objectId, objectType, scope, applicationManager.getSettings()
                        .getPermissionDefaults());
        permissions.load(context.getConnection());
        permissions.populate(context);
        return permissions;
    }

    /**
     * One entry per block, filled once by the static initializer below.
     */
    private static final String[] encodedStrings;
    /**
     * Lazily filled cache with the same length as encodedStrings. Each slot holds the resolved
     * form of one entry after its first lookup.
     */
    private static final String[] decodedStrings;

    private static String decryptString(int index, int variant) {
        int mask = 0x261;
        // Maps a call-site index onto a table slot. For example, 619 ^ 0x261 = 10 and 622 ^ 0x261
        // = 15. The call sites use 608 through 627, which map into slots 0 to 19 within the
        // 20-entry table.
        index = (index ^ mask) & 0xFFFF;
        // Each slot is computed at most once per successful lookup, and later calls return the
        // cached string.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The low byte of the entry's first character selects a substitute key from the
            // switch. A byte not listed there, which can only be 255, takes the default.
            int keyByte = (int) chars[0] & 0xFF;
            switch (keyByte) {
                case 0: keyByte = 77; break;
                case 1: keyByte = 79; break;
                case 2: keyByte = 176; break;
                case 3: keyByte = 23; break;
                case 4: keyByte = 213; break;
                case 5: keyByte = 136; break;
                case 6: keyByte = 119; break;
                case 7: keyByte = 80; break;
                case 8: keyByte = 10; break;
                case 9: keyByte = 228; break;
                case 10: keyByte = 41; break;
                case 11: keyByte = 112; break;
                case 12: keyByte = 67; break;
                case 13: keyByte = 29; break;
                case 14: keyByte = 188; break;
                case 15: keyByte = 48; break;
                case 16: keyByte = 27; break;
                case 17: keyByte = 168; break;
                case 18: keyByte = 246; break;
                case 19: keyByte = 179; break;
                case 20: keyByte = 97; break;
                case 21: keyByte = 185; break;
                case 22: keyByte = 9; break;
                case 23: keyByte = 35; break;
                case 24: keyByte = 0; break;
                case 25: keyByte = 17; break;
                case 26: keyByte = 113; break;
                case 27: keyByte = 127; break;
                case 28: keyByte = 101; break;
                case 29: keyByte = 118; break;
                case 30: keyByte = 74; break;
                case 31: keyByte = 45; break;
                case 32: keyByte = 184; break;
                case 33: keyByte = 219; break;
                case 34: keyByte = 46; break;
                case 35: keyByte = 169; break;
                case 36: keyByte = 100; break;
                case 37: keyByte = 218; break;
                case 38: keyByte = 247; break;
                case 39: keyByte = 235; break;
                case 40: keyByte = 32; break;
                case 41: keyByte = 104; break;
                case 42: keyByte = 145; break;
                case 43: keyByte = 107; break;
                case 44: keyByte = 222; break;
                case 45: keyByte = 150; break;
                case 46: keyByte = 131; break;
                case 47: keyByte = 255; break;
                case 48: keyByte = 102; break;
                case 49: keyByte = 52; break;
                case 50: keyByte = 84; break;
                case 51: keyByte = 71; break;
                case 52: keyByte = 212; break;
                case 53: keyByte = 224; break;
                case 54: keyByte = 95; break;
                case 55: keyByte = 242; break;
                case 56: keyByte = 70; break;
                case 57: keyByte = 22; break;
                case 58: keyByte = 173; break;
                case 59: keyByte = 49; break;
                case 60: keyByte = 126; break;
                case 61: keyByte = 16; break;
                case 62: keyByte = 232; break;
                case 63: keyByte = 206; break;
                case 64: keyByte = 167; break;
                case 65: keyByte = 163; break;
                case 66: keyByte = 11; break;
                case 67: keyByte = 197; break;
                case 68: keyByte = 85; break;
                case 69: keyByte = 172; break;
                case 70: keyByte = 157; break;
                case 71: keyByte = 26; break;
                case 72: keyByte = 89; break;
                case 73: keyByte = 72; break;
                case 74: keyByte = 44; break;
                case 75: keyByte = 170; break;
                case 76: keyByte = 3; break;
                case 77: keyByte = 14; break;
                case 78: keyByte = 253; break;
                case 79: keyByte = 205; break;
                case 80: keyByte = 134; break;
                case 81: keyByte = 93; break;
                case 82: keyByte = 143; break;
                case 83: keyByte = 202; break;
                case 84: keyByte = 209; break;
                case 85: keyByte = 135; break;
                case 86: keyByte = 81; break;
                case 87: keyByte = 236; break;
                case 88: keyByte = 88; break;
                case 89: keyByte = 186; break;
                case 90: keyByte = 161; break;
                case 91: keyByte = 189; break;
                case 92: keyByte = 15; break;
                case 93: keyByte = 227; break;
                case 94: keyByte = 216; break;
                case 95: keyByte = 182; break;
                case 96: keyByte = 130; break;
                case 97: keyByte = 200; break;
                case 98: keyByte = 164; break;
                case 99: keyByte = 110; break;
                case 100: keyByte = 249; break;
                case 101: keyByte = 165; break;
                case 102: keyByte = 137; break;
                case 103: keyByte = 160; break;
                case 104: keyByte = 244; break;
                case 105: keyByte = 211; break;
                case 106: keyByte = 252; break;
                case 107: keyByte = 214; break;
                case 108: keyByte = 25; break;
                case 109: keyByte = 233; break;
                case 110: keyByte = 61; break;
                case 111: keyByte = 166; break;
                case 112: keyByte = 58; break;
                case 113: keyByte = 8; break;
                case 114: keyByte = 64; break;
                case 115: keyByte = 183; break;
                case 116: keyByte = 98; break;
                case 117: keyByte = 248; break;
                case 118: keyByte = 158; break;
                case 119: keyByte = 210; break;
                case 120: keyByte = 240; break;
                case 121: keyByte = 250; break;
                case 122: keyByte = 132; break;
                case 123: keyByte = 60; break;
                case 124: keyByte = 54; break;
                case 125: keyByte = 147; break;
                case 126: keyByte = 193; break;
                case 127: keyByte = 111; break;
                case 128: keyByte = 7; break;
                case 129: keyByte = 237; break;
                case 130: keyByte = 103; break;
                case 131: keyByte = 230; break;
                case 132: keyByte = 59; break;
                case 133: keyByte = 13; break;
                case 134: keyByte = 141; break;
                case 135: keyByte = 146; break;
                case 136: keyByte = 148; break;
                case 137: keyByte = 199; break;
                case 138: keyByte = 207; break;
                case 139: keyByte = 171; break;
                case 140: keyByte = 231; break;
                case 141: keyByte = 223; break;
                case 142: keyByte = 90; break;
                case 143: keyByte = 129; break;
                case 144: keyByte = 21; break;
                case 145: keyByte = 87; break;
                case 146: keyByte = 225; break;
                case 147: keyByte = 125; break;
                case 148: keyByte = 63; break;
                case 149: keyByte = 140; break;
                case 150: keyByte = 123; break;
                case 151: keyByte = 56; break;
                case 152: keyByte = 68; break;
                case 153: keyByte = 238; break;
                case 154: keyByte = 226; break;
                case 155: keyByte = 128; break;
                case 156: keyByte = 196; break;
                case 157: keyByte = 73; break;
                case 158: keyByte = 217; break;
                case 159: keyByte = 19; break;
                case 160: keyByte = 251; break;
                case 161: keyByte = 76; break;
                case 162: keyByte = 55; break;
                case 163: keyByte = 34; break;
                case 164: keyByte = 42; break;
                case 165: keyByte = 37; break;
                case 166: keyByte = 2; break;
                case 167: keyByte = 75; break;
                case 168: keyByte = 31; break;
                case 169: keyByte = 36; break;
                case 170: keyByte = 180; break;
                case 171: keyByte = 105; break;
                case 172: keyByte = 51; break;
                case 173: keyByte = 198; break;
                case 174: keyByte = 4; break;
                case 175: keyByte = 241; break;
                case 176: keyByte = 43; break;
                case 177: keyByte = 1; break;
                case 178: keyByte = 28; break;
                case 179: keyByte = 220; break;
                case 180: keyByte = 117; break;
                case 181: keyByte = 12; break;
                case 182: keyByte = 191; break;
                case 183: keyByte = 24; break;
                case 184: keyByte = 234; break;
                case 185: keyByte = 152; break;
                case 186: keyByte = 122; break;
                case 187: keyByte = 47; break;
                case 188: keyByte = 139; break;
                case 189: keyByte = 155; break;
                case 190: keyByte = 174; break;
                case 191: keyByte = 50; break;
                case 192: keyByte = 181; break;
                case 193: keyByte = 109; break;
                case 194: keyByte = 86; break;
                case 195: keyByte = 144; break;
                case 196: keyByte = 30; break;
                case 197: keyByte = 133; break;
                case 198: keyByte = 124; break;
                case 199: keyByte = 201; break;
                case 200: keyByte = 154; break;
                case 201: keyByte = 243; break;
                case 202: keyByte = 221; break;
                case 203: keyByte = 39; break;
                case 204: keyByte = 94; break;
                case 205: keyByte = 116; break;
                case 206: keyByte = 156; break;
                case 207: keyByte = 115; break;
                case 208: keyByte = 20; break;
                case 209: keyByte = 149; break;
                case 210: keyByte = 78; break;
                case 211: keyByte = 204; break;
                case 212: keyByte = 175; break;
                case 213: keyByte = 92; break;
                case 214: keyByte = 215; break;
                case 215: keyByte = 229; break;
                case 216: keyByte = 153; break;
                case 217: keyByte = 208; break;
                case 218: keyByte = 194; break;
                case 219: keyByte = 82; break;
                case 220: keyByte = 254; break;
                case 221: keyByte = 91; break;
                case 222: keyByte = 38; break;
                case 223: keyByte = 151; break;
                case 224: keyByte = 159; break;
                case 225: keyByte = 187; break;
                case 226: keyByte = 57; break;
                case 227: keyByte = 120; break;
                case 228: keyByte = 40; break;
                case 229: keyByte = 66; break;
                case 230: keyByte = 239; break;
                case 231: keyByte = 138; break;
                case 232: keyByte = 65; break;
                case 233: keyByte = 5; break;
                case 234: keyByte = 108; break;
                case 235: keyByte = 33; break;
                case 236: keyByte = 195; break;
                case 237: keyByte = 142; break;
                case 238: keyByte = 6; break;
                case 239: keyByte = 62; break;
                case 240: keyByte = 53; break;
                case 241: keyByte = 83; break;
                case 242: keyByte = 177; break;
                case 243: keyByte = 114; break;
                case 244: keyByte = 203; break;
                case 245: keyByte = 106; break;
                case 246: keyByte = 245; break;
                case 247: keyByte = 178; break;
                case 248: keyByte = 190; break;
                case 249: keyByte = 96; break;
                case 250: keyByte = 192; break;
                case 251: keyByte = 99; break;
                case 252: keyByte = 18; break;
                case 253: keyByte = 69; break;
                case 254: keyByte = 162; break;
                default: keyByte = 121; break;
            }
            // The low byte of variant minus the substitute key, wrapped into 0..255. For example,
            // variant -6449 has low byte 207, so auxKey is 207 minus keyByte, plus 256 if that is
            // negative.
            int auxKey = ((variant) & 0xFF) - keyByte;
            if (auxKey < 0) auxKey += 256;

            // The second byte of variant minus the same key, also wrapped. For -6449: -6449 &
            // 0xFFFF = 59087, and 59087 >>> 8 = 230, so rotatingKey is 230 minus keyByte, wrapped.
            int rotatingKey = ((variant) & 0xFFFF) >>> 8;
            rotatingKey -= keyByte;
            if (rotatingKey < 0) rotatingKey += 256;

            // Even positions use auxKey and odd positions use rotatingKey, starting with the first
            // character itself. After each step that key is rebuilt from the character just
            // produced and an 8-bit rotation of the key, so each character depends on all earlier
            // characters of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ auxKey);
                    auxKey = ((chars[i] ^ ((auxKey >>> 3) | (auxKey << 5))) & 0xFF);
                } else {
                    chars[i] = (char) (chars[i] ^ rotatingKey);
                    rotatingKey = ((chars[i] ^ ((rotatingKey >>> 3) | (rotatingKey << 5))) & 0xFF);
                }
            }
            // The result is interned before it is cached.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    static {
        String temp = "";
        // Must match the number of blocks across both tables, because encoded is written by
        // position and the decode cache uses the same size.
        int numBlocks = 20;
        String[] encoded = new String[numBlocks];
        int index = 0;
        int tempLength = "".length();
        // The first block's length is 12, the value of the form-feed character. Later lengths are
        // read from the data.
        char blockLength = '\f';
        int offset = -1;
        // The key combined with each position's mask. The first table uses 65, and the second
        // table uses 230, set below.
        int key = 65;
        boolean secondTable = false;
        // Two packed tables of masked blocks; the char after each block gives the next block's length
        while (true) {
            offset++;
            char[] chars = temp.substring(offset, offset + blockLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask repeats every 7 positions within a block and is combined with the table
                // key by XOR.
                switch (i % 7) {
                    case 0:
                        mask = 0x0F;
                        break;
                    case 1:
                        mask = 0xB6;
                        break;
                    case 2:
                        mask = 0xF9;
                        break;
                    case 3:
                        mask = 0xF8;
                        break;
                    case 4:
                        mask = 0xF5;
                        break;
                    case 5:
                        mask = 0xF1;
                        break;
                    default:
                        mask = 0xAC;
                        break;
                }
                // Characters are changed in place in a copy taken from the table string, so the
                // table itself is untouched.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            encoded[index++] = new String(chars).intern();
            // Moves past the block. If data remains, the next character is the next block's
            // length, and the increment at the top of the loop skips over it.
            if ((offset += blockLength) < tempLength) {
                blockLength = temp.charAt(offset);
                continue;
            }
            // The loop ends only after the second table is exhausted.
            if (secondTable) {
                break;
            }
            // Resets the offset, length and key so the same loop reads the second table.
            temp = "";
            tempLength = "".length();
            blockLength = '\f';
            offset = -1;
            key = 230;
            secondTable = true;
        }
        // Both arrays are assigned only after all blocks are filled, and decodedStrings starts
        // with every slot null.
        encodedStrings = encoded;
        decodedStrings = new String[numBlocks];
    }
}
