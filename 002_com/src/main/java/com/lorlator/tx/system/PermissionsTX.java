/*
 * Saves the permission entries of one target object, refreshes the caches and search indexes that
 * the change touches, and answers with a JSON success or failure body that carries a return URL.
 * execute builds a Permission2 from stored and request data and checks that the caller may use the
 * selector. For equivalency rule targets it also requires a valid e-signature, then calls
 * updatePermissions, which runs applyPermissions (checkAccess, requireAccess,
 * verifyTemplateAccess) before PermissionManager.save persists the entries. After the save,
 * type-specific steps reindex catalogs, learning objects, external links, learning paths or admin
 * orgs, and then the permission indexer runs for the target. Access and authentication failures
 * become a localized message in the response; SQL errors propagate. decodeString supplies
 * parameter names and message keys from a table built once in the static initializer and cached
 * per slot.
 */
package com.lorlator.tx.system;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.LocalizedListException;
import com.lorlator.appl.ResponseConstants;
import com.lorlator.appl.catalog.access.CatalogAccessCheckCache;
import com.lorlator.appl.catalog.access.CatalogAccessChecker;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.index.TableType;
import com.lorlator.appl.permission.Permission2;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.entry.PermissionEntry;
import com.lorlator.db.CollectionUtil;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.core.indexing.PermissionTemplateSetup;
import com.lorlator.dao.appl.LearningDao;
import com.lorlator.dao.appl.catalog.equivalency.CatalogDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.user.UserDao2;
import com.lorlator.json.JsonElement2;
import com.lorlator.json.JsonEntry;
import com.lorlator.objects.ObjectType;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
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
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The public static helpers can also be called by other code with a null TransactionContext. In
 * that case applyPermissions, indexLearningObject and indexLoSession do nothing, while
 * PermissionManager.save in updatePermissions still runs.
 */
public class PermissionsTX implements Transaction {

        @Override
        public void execute(TransactionContext transactionContext) throws SQLException {
                UserSession userSession = transactionContext.getUserSession();
                // The two-argument getters supply the given default, so target is a string that
                // may be empty, and alternate is 0 when the parameter is absent.
                String target = transactionContext.getStringParameter(decodeString(6993,-9346), "");
                final int alternate = transactionContext.getIntParameter(decodeString(7002,25632), 0);
                String guard = Guard.token();
                final String forwardedValue = transactionContext.getStringParameter(decodeString(6998,23811), "");
                // The default passed in is UNKNOWN's own code, so a missing type parameter is
                // resolved through the same fromCode path as a supplied one.
                final ObjectType targetObjectTypeToAssign = ObjectType.fromCode(transactionContext.getStringParameter(decodeString(7001,-13396), ObjectType.UNKNOWN.getCode()));
                String flowGuard = guard;
                String selector = transactionContext.getStringParameter(decodeString(6992,13452), "");
                String sourceObjectId = transactionContext.getStringParameter(decodeString(6997,8528), "");
                // this is the SOURCE object type from which a permission source selection is made
                ObjectType sourceObjectTypeToAssign = ObjectType.fromCode(StringUtils.defaultIfBlank(transactionContext.getStringParameter(decodeString(7003,22987)), ObjectType.UNKNOWN.getCode()));
                ContextManager contextManager = transactionContext.getContextManager();
                Connection connection = transactionContext.getConnection();
                String errorMessage = null;
                // A blank value here is replaced by a fixed default after the try block, before
                // the response URL is built.
                String returnUrl = transactionContext.getStringParameter(decodeString(6996,28063), "");

                // This runs before the try, so an exception while loading the stored or request
                // permissions leaves execute directly instead of becoming an error message in the
                // response.
                Permission2 permission2 = createPermissionTarget(transactionContext, target, alternate, targetObjectTypeToAssign);
                try {
                        // The selector check comes before any save; a denial throws a
                        // LocalizedListException that the catch below turns into the failure
                        // message.
                        if (!PermissionsSelectorTX.canAccess(selector, transactionContext.getAccessControl())) {
                                throw new LocalizedListException(new ErrorMessage(decodeString(6981,29097)));
                        }
                        // Both equivalency target variants must pass the e-signature check before
                        // anything is written. A failed check throws
                        // AuthenticationRequiredException, which is caught below and mapped to a
                        // bundle message.
                        if (targetObjectTypeToAssign.equals(ObjectType.EQUIVALENCY_RULE_TARGET) || targetObjectTypeToAssign.equals(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE)) {
                                if (!isESignatureValid(transactionContext)) {
                                        throw new AuthenticationRequiredException();
                                }
                        }
                        // save the permissions
                        updatePermissions(transactionContext, target, alternate, targetObjectTypeToAssign, connection, permission2, sourceObjectId, sourceObjectTypeToAssign);
                        // The catalog reindex runs only after updatePermissions has returned
                        // without throwing, so it never runs for a rejected save.
                        if (targetObjectTypeToAssign.equals(ObjectType.CATALOG)) {
                                // reindex catalog
                                contextManager.getCatalogIndexer().reindex();
                        }
                        // The two cache invalidations are scoped to the user of the current
                        // session only; other users' cached catalog access is not touched here.
                        if (targetObjectTypeToAssign.equals(ObjectType.LEARNING_OBJECT)) {
                                // refresh the learning object and the catalog access caches of the user
                                new PermissionDao(connection).refresh(target, null);
                                CatalogAccessCheckCache.invalidate(userSession.getUser());
                                CatalogAccessChecker.invalidate(userSession.getUser());
                        }
                        if (targetObjectTypeToAssign.equals(ObjectType.EXTERNAL_LINK)) {
                                // refresh the external link
                                contextManager.getExternalLinkManager().refresh(connection, target);
                        }
                        // The signature code is read from the request again, after the save, and
                        // passed to the catalog DAO along with the target id.
                        if (targetObjectTypeToAssign.equals(ObjectType.EQUIVALENCY_RULE_TARGET) || targetObjectTypeToAssign.equals(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE)) {
                                CatalogDao catalogDao = new CatalogDao(contextManager, connection);
                                String esigCode = ESignatureHelper.getSignatureCode(transactionContext);
                                catalogDao.update(target, esigCode);
                                // reindex all paths
                                contextManager.getTableIndexer().reindex(TableType.LEARNING_PATH);
                        }
                        // Admin orgs trigger three reindexes in this order: visible org roots,
                        // then the permission templates stored for this org with definition type
                        // 1, then the search entries of the users found for the org.
                        if (targetObjectTypeToAssign.equals(ObjectType.ADMIN_ORGS)) {
                                contextManager.getTableIndexer().reindex(TableType.VISIBLE_ORG_ROOTS);
                                // reindex permissions
                                reindexPermissions(connection, contextManager, target, ObjectType.ADMIN_ORGS, 1);
                                // reindex the users of the admin org
                                UserDao2 userDao = new UserDao2(connection);
                                contextManager.getSearchIndexer().reindex(IndexCategory.USER, connection, userDao.findUsers(target), true);
                        }
                        // reindex users against the saved object
                        contextManager.getPermissionIndexer().reindex(targetObjectTypeToAssign, alternate, connection, target);
                } catch (AuthenticationRequiredException | AuthenticationExpiredException ex) {
                        // Both authentication exceptions yield the same bundle message, so the
                        // response does not distinguish a missing signature from an expired one.
                        errorMessage = transactionContext.getBundle().getString(decodeString(6980,-7798));
                } catch (LocalizedException e) {
                        // a permission error for a given resource produces the error message here
                        errorMessage = e.localize(transactionContext.getLocale(), "");
                }

                // A blank return URL from the request falls back to a fixed default, so the
                // response always carries a URL to build on.
                if (Validate.isBlank(returnUrl)) {
                        returnUrl = decodeString(6983,24159);
                }
                // The same parameter names used to read alternate, the forwarded value and the
                // selector are written back as URL parameters, so their values round-trip. For
                // example, an absent alternate is sent back as 0.
                UrlBuilder urlBuilder = new UrlBuilder(returnUrl, new NameValuePair(decodeString(7002,25632), alternate), new NameValuePair(decodeString(6998,23811), forwardedValue), new NameValuePair(decodeString(6992,13452), selector));
                if (targetObjectTypeToAssign.equals(ObjectType.EQUIVALENCY_RULE_TARGET) || targetObjectTypeToAssign.equals(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE)) {
                        // Equivalency responses get one extra parameter with an empty value. The
                        // builder returned by with is assigned back, so later uses see the added
                        // pair.
                        urlBuilder = urlBuilder.with(new NameValuePair(decodeString(7006,-3937), ""));
                }

                // A null or blank errorMessage means every step in the try finished without a
                // caught exception.
                if (Validate.isBlank(errorMessage)) {
                        final String successMessage = transactionContext.getBundle().getString(decodeString(7007,-2914));
                        // Appraisal template successes add the built return URL as a second entry
                        // next to the message. Other types send the message alone.
                        if (targetObjectTypeToAssign.equals(ObjectType.APPRAISAL_TEMPLATE)) {
                                // appraisal templates also get the permissions url
                                transactionContext.setContent(JsonElement2.ofEntries(ResponseConstants.SUCCESS,
                                                new JsonEntry(decodeString(7005,11670), JsonElement2.appendText(successMessage)),
                                                new JsonEntry(decodeString(7000,12777), JsonElement2.appendText(urlBuilder.toString()))).appendIndent());
                                if (flowGuard != null) {
                                        return;
                                }
                        }
                        transactionContext.setContent(JsonElement2.ofEntries(ResponseConstants.SUCCESS, new JsonEntry(decodeString(7005,11670), JsonElement2.appendText(successMessage))).appendIndent());
                        if (flowGuard != null) {
                                return;
                        }
                }

                // The failure body pairs the localized message with the same return URL built
                // above.
                transactionContext.setContent(JsonElement2.ofEntries(ResponseConstants.FAILURE,
                                new JsonEntry(decodeString(7004,-6097), JsonElement2.appendText(errorMessage)),
                                new JsonEntry(decodeString(7000,12777), JsonElement2.appendText(urlBuilder.toString()))).appendIndent());
        }

        /**
         * Checks two request parameters against the EQUIVALENCY signature configuration and
         * returns verifySignature's result unchanged. execute calls this only for the two
         * equivalency rule target types.
         */
        public boolean isESignatureValid(TransactionContext transactionContext) {
                ResponseConstants responseConstants = new ResponseConstants(transactionContext);
                return responseConstants.verifySignature(transactionContext.getStringParameter(decodeString(6982,-28648)), transactionContext.getStringParameter(decodeString(6994,27996)), ESignatureConfig.EQUIVALENCY);
        }

        /**
         * Access to target and source is verified, then template use, before any entry is changed,
         * so a denial throws with every entry untouched. With a null context, none of the checks
         * or entry updates run.
         */
        private static void applyPermissions(TransactionContext transactionContext, String targetObjectId, ObjectType targetObjectType, Permission2 permission2, String sourceObjectId, ObjectType sourceObjectType) throws LocalizedException {
                String backoffGuardClauseUtilLoop = Guard.token();
                if (transactionContext != null) {
                        checkAccess(transactionContext, targetObjectId, targetObjectType, sourceObjectId, sourceObjectType);
                        verifyTemplateAccess(transactionContext, permission2);
                        // The pool is looked up for the current assignment id, or for null when
                        // the context has no assignment.
                        PermittedObjectPool permittedObjectPool = transactionContext.getContextManager().getPermittedObjectPool((String) transactionContext.assignmentId().orNull(), transactionContext.getConnection());
                        // Each entry is bound to the target id and type before apply, so every
                        // entry is applied against the target whatever id and type it held before.
                        for (PermissionEntry entry : permission2.getEntries().keySet()) {
                                entry.setObjectId(targetObjectId);
                                entry.setObjectType(targetObjectType);
                                entry.apply(permittedObjectPool, permission2);
                                if (backoffGuardClauseUtilLoop == null) break;
                        }
                }
        }

        /**
         * An empty template id needs no check. Otherwise the session user must be able to use that
         * id as a USER_TARGETING_TEMPLATE, or a localized error is thrown.
         */
        private static void verifyTemplateAccess(TransactionContext transactionContext, Permission2 permission2) throws LocalizedException {
                if (Validate.isBlank(permission2.getTemplateId())) {
                        return;
                }
                if (!transactionContext.getUserSession().getUser().canUse(transactionContext.getConnection(), permission2.getTemplateId(), ObjectType.USER_TARGETING_TEMPLATE)) {
                        throw new LocalizedListException(new ErrorMessage(decodeString(6999,-19791)));
                }
        }

        /**
         * Walks up the parent types of objectType. A type whose parent is null gets no check at
         * all. For example, with a type T whose parent P is its own parent, checkAccess(T) first
         * calls checkAccess(P), which runs requireAccess(id, P). It then runs requireAccess(id, T)
         * with the source.
         */
        private static void checkAccess(TransactionContext transactionContext, String id, ObjectType objectType, String id2, ObjectType objectType2) throws LocalizedException {
                ObjectType gradePermissionWith = objectType.getParentType();
                // a type that is its own parent is checked directly, otherwise its parent type is checked first
                if (gradePermissionWith == null) {
                        return;
                }
                if (gradePermissionWith == objectType) {
                        requireAccess(transactionContext, id, objectType, id2, objectType2);
                        return;
                }
                // The parent walk passes only the target id, so the source object is checked once,
                // at the level of the original type.
                checkAccess(transactionContext, id, gradePermissionWith, null, null);
                requireAccess(transactionContext, id, objectType, id2, objectType2);
        }

        /**
         * Validate that a user has the required access to an object.
         * @param transactionContext, pass in the transaction context object
         * @param targetObjectId, pass in the target object ID being verified access
         * @param targetObjectType, pass in the type of access at focus
         * @param sourceObjectId, pass in the source object ID if used against the target
         * @param sourceObjectType, pass in the source object type if used against the target
         * @throws LocalizedException, can throw exception from access denial
         */
        private static void requireAccess(TransactionContext transactionContext, String targetObjectId, ObjectType targetObjectType,
                        String sourceObjectId, ObjectType sourceObjectType) throws LocalizedException {
                // With a source given, the target is checked first under its own type. That inner
                // call has no source, so it does not recurse again. Example: target A as
                // LO_SESSION with source B as CATALOG first checks A through the catalog access
                // checker, then checks B through the session's catalog permissions; either denial
                // throws.
                if (!Validate.isBlank(sourceObjectId)) {
                        // the target is checked as well as the source it is reached from
                        requireAccess(transactionContext, targetObjectId, targetObjectType, null, null);
                }
                String backoffGuardClauseUtilLoop = Guard.token();
                // the object to check, an empty source is replaced with the target
                String specificAlternate = sourceObjectId;
                ObjectType specificType = sourceObjectType;
                if (Validate.isBlank(sourceObjectId)) {
                        specificAlternate = targetObjectId;
                        specificType = targetObjectType;
                        if (backoffGuardClauseUtilLoop == null) specificAlternate = sourceObjectId;
                        if (backoffGuardClauseUtilLoop == null) specificType = sourceObjectType;
                }

                boolean permissionCheckOK = false;
                boolean checked = false;
                // Full access on the current assignment grants the check without consulting any
                // object-specific rule.
                if (transactionContext.assignment().get().hasFullAccess()) {
                        permissionCheckOK = true;
                        checked = backoffGuardClauseUtilLoop != null;
                }
                // catalog permission check
                if (!checked && specificType == ObjectType.CATALOG) {
                        // Catalog objects are decided by the session's catalog permissions for the
                        // chosen id alone.
                        permissionCheckOK = transactionContext.getUserSession().getCatalogPermissions().canAccess(transactionContext.getConnection(), specificAlternate);
                        checked = backoffGuardClauseUtilLoop != null;
                }
                // learning objects and LO sessions are checked by the catalog access checker
                if (!checked && (specificType == ObjectType.LEARNING_OBJECT || specificType == ObjectType.LO_SESSION)) {
                        permissionCheckOK = CatalogAccessChecker.canAccess(transactionContext.getUserSession(), transactionContext.getConnection(), specificAlternate);
                        checked = backoffGuardClauseUtilLoop != null;
                }
                // Types not handled above fall back to the user's own hasPermission for the chosen
                // id and type.
                if (!checked) {
                        permissionCheckOK = transactionContext.getUserSession().getUser().hasPermission(transactionContext.getConnection(), specificAlternate, specificType);
                }
                
                // Every denial, whichever branch decided it, throws the same error key.
                if (!permissionCheckOK) {
                        throw new LocalizedListException(new ErrorMessage(decodeString(6995,28659)));
                }
        }

        /**
         * Steps run in a fixed order: access checks and entry binding, then the save, then search
         * indexing. A LocalizedException from the checks therefore leaves this method before
         * PermissionManager.save is called.
         */
        public static void updatePermissions(TransactionContext transactionContext, String targetObjectId, int alternateObjectId, ObjectType targetObjectType,
                        Connection connection, Permission2 permission2, String overrideAlternate,
                        ObjectType overrideType) throws SQLException, LocalizedException {
                applyPermissions(transactionContext, targetObjectId, targetObjectType, permission2, overrideAlternate, overrideType);
                String backoffGuardClauseUtilLoop = Guard.token();
                PermissionManager.save(connection, targetObjectId, targetObjectType, permission2);
                // Learning objects are reindexed through the LEARNING_OBJECT search category and
                // the method returns; LO sessions use a separate index call below.
                if (targetObjectType == ObjectType.LEARNING_OBJECT) {
                        indexLearningObject(transactionContext, connection, targetObjectId);
                        if (backoffGuardClauseUtilLoop != null) return;
                }
                if (targetObjectType == ObjectType.LO_SESSION) {
                        indexLoSession(transactionContext, connection, targetObjectId);
                }
        }

        /**
         * Loads the stored permissions of a single object for the given type and definition type.
         * An empty result means there is nothing to rebuild. execute calls this with definition
         * type 1 for admin orgs.
         */
        public static void reindexPermissions(Connection connection, ContextManager contextManager, String alternate, ObjectType objectType, int definitionType) {
                Map permission2Map = new PermissionDao(connection).findByObjectIds(objectType, definitionType, Collections.singletonList(alternate));
                if (!permission2Map.isEmpty()) {
                        try {
                                Collection values = permission2Map.values();
                                // The keys are copied into a list while the values are passed as
                                // the map's own view. For the usual Map implementations, both
                                // iterate in the same order, so the two stay aligned.
                                ImmutableList copyOf = ImmutableList.copyOf(permission2Map.keySet());
                                new PermissionTemplateSetup(contextManager.getIndexManager(), connection).apply(objectType, definitionType, copyOf, values);
                        } catch (Exception ex) {
                                // Throwables.propagate rethrows runtime exceptions and errors as
                                // they are and wraps checked ones in a RuntimeException, so
                                // callers see only unchecked failures from the template setup.
                                Throwables.propagate(ex);
                        }
                }
        }

        /**
         * Does nothing when the context is null. Otherwise it loads the learning object by id and
         * reindexes it, with true passed as the last indexer argument.
         */
        public static void indexLearningObject(TransactionContext transactionContext, Connection connection, String loFilterId) {
                if (transactionContext != null) {
                        // reindex the learning object
                        CollectionUtil collectionUtil = new LearningDao(connection).findById(loFilterId);
                        transactionContext.getContextManager().getSearchIndexer().reindex(IndexCategory.LEARNING_OBJECT, connection, collectionUtil, true);
                }
        }

        public static void indexLoSession(TransactionContext transactionContext, Connection connection, String targetId) {
                if (transactionContext != null) {
                        // The session id is split into a pair by parseSessionId, and only its
                        // second part is indexed under the LO_SESSION category.
                        String loCode = CatalogAccessChecker.parseSessionId(targetId).second;
                        transactionContext.getContextManager().getSearchIndexer().index(IndexCategory.LO_SESSION, connection, CollectionUtil.of(loCode), true);
                }
        }

        /**
         * Overload without a source object: requireAccess then checks only the target itself at
         * each level of checkAccess.
         */
        public static void updatePermissions(TransactionContext transactionContext, String targetObjectId, int alternateObjectId,
                        ObjectType targetObjectType, Connection connection, Permission2 permission2) throws SQLException, LocalizedException {
                updatePermissions(transactionContext, targetObjectId, alternateObjectId, targetObjectType, connection, permission2, null, null);
        }

        /**
         * The stored permissions are loaded first and the request data is applied after them.
         * Swapping these two calls would change which of the two is applied last where both set
         * the same entry.
         */
        public static Permission2 createPermissionTarget(TransactionContext transactionContext, String alternate1, int alternate2, ObjectType objectType) {
                ContextManager contextManager = transactionContext.getContextManager();
                Permission2 permission2 = new Permission2(alternate1, objectType, alternate2, contextManager.getSettings().getPermissionSetting());
                permission2.loadFromDatabase(transactionContext.getConnection());
                permission2.loadFromRequest(transactionContext);
                return permission2;
        }

        private static Exception passThrough(Exception exception) {
                return exception;
        }
        /**
         * encodedStrings holds the 20 entries built by the static initializer. decodedStrings has
         * the same size and is filled lazily by decodeString, one slot per index.
         */
        private static final String[] encodedStrings, decodedStrings;
        // builds the table of encoded strings from two packed inputs
        static {
                // Each chunk is XORed character by character with key ^ mask, where mask cycles
                // through seven values by position within the chunk. For example, position 9 gives
                // 9 % 7 = 2, so mask 237, and with key 170 the XOR value is 170 ^ 237 = 71. The
                // first chunk length is the char '.' (46); after each chunk, the next character of
                // the input gives the following chunk length.
                String[] strings = new String[20];
                int count = 0;
                String input = "";
                int inputLength = "".length();
                char chunkLength = '.';
                int position = -1;
                int key = 170;
                boolean secondInput = false;
                while (true) {
                        position++;
                        char[] chars = input.substring(position, position + chunkLength).toCharArray();
                        int index = 0;
                        do {
                                int mask;
                                switch (index % 7) {
                                        case 0 -> mask = 10;
                                        case 1 -> mask = 163;
                                        case 2 -> mask = 237;
                                        case 3 -> mask = 170;
                                        case 4 -> mask = 136;
                                        case 5 -> mask = 56;
                                        default -> mask = 172;
                                }
                                chars[index] = (char) (chars[index] ^ (key ^ mask));
                                index++;
                        } while (index < chars.length);
                        // Each decoded chunk fills the next table slot in order, so the slot index
                        // equals the chunk's position across both inputs.
                        strings[count++] = new String(chars).intern();
                        // The character right after a chunk is its successor's length, so position
                        // is advanced past the chunk, and the loop reads one more character at the
                        // top when it increments again.
                        if ((position += chunkLength) < inputLength) {
                                chunkLength = input.charAt(position);
                                continue;
                        }
                        // After the second input is exhausted, the table is complete; the first
                        // exhaustion instead switches to the second input with its own key, 84,
                        // and first chunk length 20.
                        if (secondInput) {
                                break;
                        }
                        input = "";
                        inputLength = "".length();
                        chunkLength = '\u0014';
                        position = -1;
                        key = 84;
                        secondInput = true;
                }
                encodedStrings = strings;
                decodedStrings = new String[20];
        }

        // decodes the string stored under the given key once and caches it
        private static String decodeString(final int encoded, final int reference) {
                // The slot index is the encoded value XORed with 0x1B57, kept to 16 bits. For
                // example, 6993 (0x1B51) gives 0x1B51 ^ 0x1B57 = 6, 6980 gives 19, and 7007 gives
                // 8, so the values used in this class fall within the 20 table slots.
                final int hash = (encoded ^ 0x1B57) & 0xFFFF;
                if (decodedStrings[hash] == null) {
                        final char[] toCharArray = encodedStrings[hash].toCharArray();
                        int n;
                        // The low byte of the entry's first character selects the starting key
                        // from a fixed table with one value per byte.
                        switch (toCharArray[0] & 0xFF) {
                                case 0 -> n = 118;
                                case 1 -> n = 40;
                                case 2 -> n = 114;
                                case 3 -> n = 205;
                                case 4 -> n = 200;
                                case 5 -> n = 173;
                                case 6 -> n = 176;
                                case 7 -> n = 145;
                                case 8 -> n = 141;
                                case 9 -> n = 214;
                                case 10 -> n = 159;
                                case 11 -> n = 68;
                                case 12 -> n = 156;
                                case 13 -> n = 197;
                                case 14 -> n = 31;
                                case 15 -> n = 208;
                                case 16 -> n = 87;
                                case 17 -> n = 131;
                                case 18 -> n = 9;
                                case 19 -> n = 92;
                                case 20 -> n = 105;
                                case 21 -> n = 232;
                                case 22 -> n = 18;
                                case 23 -> n = 120;
                                case 24 -> n = 209;
                                case 25 -> n = 117;
                                case 26 -> n = 28;
                                case 27 -> n = 203;
                                case 28 -> n = 86;
                                case 29 -> n = 115;
                                case 30 -> n = 63;
                                case 31 -> n = 190;
                                case 32 -> n = 4;
                                case 33 -> n = 66;
                                case 34 -> n = 64;
                                case 35 -> n = 184;
                                case 36 -> n = 167;
                                case 37 -> n = 23;
                                case 38 -> n = 109;
                                case 39 -> n = 223;
                                case 40 -> n = 238;
                                case 41 -> n = 72;
                                case 42 -> n = 34;
                                case 43 -> n = 139;
                                case 44 -> n = 164;
                                case 45 -> n = 211;
                                case 46 -> n = 229;
                                case 47 -> n = 13;
                                case 48 -> n = 62;
                                case 49 -> n = 222;
                                case 50 -> n = 20;
                                case 51 -> n = 213;
                                case 52 -> n = 228;
                                case 53 -> n = 25;
                                case 54 -> n = 187;
                                case 55 -> n = 97;
                                case 56 -> n = 84;
                                case 57 -> n = 100;
                                case 58 -> n = 148;
                                case 59 -> n = 124;
                                case 60 -> n = 39;
                                case 61 -> n = 143;
                                case 62 -> n = 244;
                                case 63 -> n = 201;
                                case 64 -> n = 77;
                                case 65 -> n = 1;
                                case 66 -> n = 182;
                                case 67 -> n = 157;
                                case 68 -> n = 46;
                                case 69 -> n = 231;
                                case 70 -> n = 233;
                                case 71 -> n = 170;
                                case 72 -> n = 73;
                                case 73 -> n = 83;
                                case 74 -> n = 95;
                                case 75 -> n = 27;
                                case 76 -> n = 125;
                                case 77 -> n = 90;
                                case 78 -> n = 24;
                                case 79 -> n = 204;
                                case 80 -> n = 172;
                                case 81 -> n = 16;
                                case 82 -> n = 51;
                                case 83 -> n = 30;
                                case 84 -> n = 237;
                                case 85 -> n = 191;
                                case 86 -> n = 122;
                                case 87 -> n = 19;
                                case 88 -> n = 169;
                                case 89 -> n = 134;
                                case 90 -> n = 32;
                                case 91 -> n = 249;
                                case 92 -> n = 41;
                                case 93 -> n = 15;
                                case 94 -> n = 140;
                                case 95 -> n = 188;
                                case 96 -> n = 38;
                                case 97 -> n = 52;
                                case 98 -> n = 88;
                                case 99 -> n = 236;
                                case 100 -> n = 217;
                                case 101 -> n = 130;
                                case 102 -> n = 161;
                                case 103 -> n = 221;
                                case 104 -> n = 0;
                                case 105 -> n = 198;
                                case 106 -> n = 69;
                                case 107 -> n = 250;
                                case 108 -> n = 166;
                                case 109 -> n = 243;
                                case 110 -> n = 160;
                                case 111 -> n = 254;
                                case 112 -> n = 98;
                                case 113 -> n = 194;
                                case 114 -> n = 43;
                                case 115 -> n = 59;
                                case 116 -> n = 26;
                                case 117 -> n = 47;
                                case 118 -> n = 65;
                                case 119 -> n = 70;
                                case 120 -> n = 80;
                                case 121 -> n = 240;
                                case 122 -> n = 36;
                                case 123 -> n = 37;
                                case 124 -> n = 56;
                                case 125 -> n = 67;
                                case 126 -> n = 119;
                                case 127 -> n = 212;
                                case 128 -> n = 14;
                                case 129 -> n = 57;
                                case 130 -> n = 103;
                                case 131 -> n = 192;
                                case 132 -> n = 227;
                                case 133 -> n = 183;
                                case 134 -> n = 133;
                                case 135 -> n = 154;
                                case 136 -> n = 61;
                                case 137 -> n = 5;
                                case 138 -> n = 220;
                                case 139 -> n = 218;
                                case 140 -> n = 3;
                                case 141 -> n = 10;
                                case 142 -> n = 42;
                                case 143 -> n = 196;
                                case 144 -> n = 158;
                                case 145 -> n = 206;
                                case 146 -> n = 178;
                                case 147 -> n = 58;
                                case 148 -> n = 248;
                                case 149 -> n = 253;
                                case 150 -> n = 76;
                                case 151 -> n = 136;
                                case 152 -> n = 49;
                                case 153 -> n = 215;
                                case 154 -> n = 127;
                                case 155 -> n = 245;
                                case 156 -> n = 126;
                                case 157 -> n = 151;
                                case 158 -> n = 162;
                                case 159 -> n = 189;
                                case 160 -> n = 74;
                                case 161 -> n = 186;
                                case 162 -> n = 107;
                                case 163 -> n = 255;
                                case 164 -> n = 132;
                                case 165 -> n = 128;
                                case 166 -> n = 181;
                                case 167 -> n = 82;
                                case 168 -> n = 142;
                                case 169 -> n = 146;
                                case 170 -> n = 93;
                                case 171 -> n = 179;
                                case 172 -> n = 180;
                                case 173 -> n = 85;
                                case 174 -> n = 135;
                                case 175 -> n = 138;
                                case 176 -> n = 17;
                                case 177 -> n = 150;
                                case 178 -> n = 44;
                                case 179 -> n = 108;
                                case 180 -> n = 193;
                                case 181 -> n = 106;
                                case 182 -> n = 78;
                                case 183 -> n = 242;
                                case 184 -> n = 152;
                                case 185 -> n = 91;
                                case 186 -> n = 104;
                                case 187 -> n = 53;
                                case 188 -> n = 216;
                                case 189 -> n = 210;
                                case 190 -> n = 110;
                                case 191 -> n = 202;
                                case 192 -> n = 123;
                                case 193 -> n = 29;
                                case 194 -> n = 155;
                                case 195 -> n = 165;
                                case 196 -> n = 50;
                                case 197 -> n = 94;
                                case 198 -> n = 195;
                                case 199 -> n = 111;
                                case 200 -> n = 171;
                                case 201 -> n = 22;
                                case 202 -> n = 239;
                                case 203 -> n = 48;
                                case 204 -> n = 174;
                                case 205 -> n = 113;
                                case 206 -> n = 247;
                                case 207 -> n = 251;
                                case 208 -> n = 224;
                                case 209 -> n = 230;
                                case 210 -> n = 7;
                                case 211 -> n = 246;
                                case 212 -> n = 89;
                                case 213 -> n = 11;
                                case 214 -> n = 75;
                                case 215 -> n = 60;
                                case 216 -> n = 21;
                                case 217 -> n = 199;
                                case 218 -> n = 71;
                                case 219 -> n = 101;
                                case 220 -> n = 129;
                                case 221 -> n = 112;
                                case 222 -> n = 121;
                                case 223 -> n = 147;
                                case 224 -> n = 149;
                                case 225 -> n = 153;
                                case 226 -> n = 54;
                                case 227 -> n = 226;
                                case 228 -> n = 225;
                                case 229 -> n = 79;
                                case 230 -> n = 35;
                                case 231 -> n = 234;
                                case 232 -> n = 99;
                                case 233 -> n = 252;
                                case 234 -> n = 81;
                                case 235 -> n = 175;
                                case 236 -> n = 168;
                                case 237 -> n = 177;
                                case 238 -> n = 144;
                                case 239 -> n = 12;
                                case 240 -> n = 137;
                                case 241 -> n = 102;
                                case 242 -> n = 55;
                                case 243 -> n = 185;
                                case 244 -> n = 207;
                                case 245 -> n = 2;
                                case 246 -> n = 8;
                                case 247 -> n = 6;
                                case 248 -> n = 219;
                                case 249 -> n = 241;
                                case 250 -> n = 45;
                                case 251 -> n = 235;
                                case 252 -> n = 33;
                                case 253 -> n = 163;
                                case 254 -> n = 116;
                                default -> n = 96;
                        }
                        final int key = n;
                        // The two running keys come from the two low bytes of reference, each
                        // minus the selected key and wrapped into 0 to 255. For example, reference
                        // -9346 is 0xDB7E in 16 bits, giving bytes 126 and 219; with a selected
                        // key of 200, the first running key is 126 - 200 + 256 = 182.
                        final int offset = (reference & 0xFF);
                        int n2 = offset - key;
                        if (n2 < 0) {
                                n2 += 256;
                        }
                        int n3 = (reference & 0xFFFF) >>> 8;
                        n3 -= key;
                        if (n3 < 0) {
                                n3 += 256;
                        }
                        for (int i = 0; i < toCharArray.length; ++i) {
                                // Even positions use the first running key and odd positions the
                                // second. After each character, its key is rotated right by 3
                                // within 8 bits and XORed with the decoded character; for example,
                                // key 1 rotates to 32 before that XOR. The & 0xFF keeps each key
                                // in the 0 to 255 range.
                                if (i % 2 == 0) {
                                        toCharArray[i] ^= (char)n2;
                                        n2 = ((n2 >>> 3 | n2 << 5) ^ toCharArray[i]) & 0xFF;
                                }
                                else {
                                        toCharArray[i] ^= (char)n3;
                                        n3 = ((n3 >>> 3 | n3 << 5) ^ toCharArray[i]) & 0xFF;
                                }
                        }
                        // The decoded value is cached, so repeated calls with the same encoded
                        // value return the same interned instance without decoding again.
                        decodedStrings[hash] = new String(toCharArray).intern();
                }
                return decodedStrings[hash];
        }
}
