package com.lorlator.tx.system;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.AccessDeniedException;
import com.lorlator.appl.ESignatureValidator;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.catalog.CatalogSecurity;
import com.lorlator.adapters.session.SessionAdapter;
import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.permission.Permission;
import com.lorlator.appl.permission.PermissionGrant;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.model.PermittedObject;
import com.lorlator.content.Bucket;
import com.lorlator.content.Content;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.maintenance.PermissionTemplateSync;
import com.lorlator.core.index.IndexType;
import com.lorlator.dao.appl.LearningObjectLookup;
import com.lorlator.dao.appl.catalog.equivalency.CatalogDao;
import com.lorlator.dao.appl.permission.PermissionDao;
import com.lorlator.dao.appl.user.UserDao2;
import com.lorlator.hierarchy.CollectionConverter;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.objects.ObjectType;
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
import com.lorlator.appl.MessageException;
import com.lorlator.appl.ValidationFailedException;
import com.lorlator.graph.ArticleQuery;

public class PermissionsTX implements Transaction {
    @Override
    public void execute(TransactionContext context) throws SQLException
    {
        UserSession userSession = context.getUserSession();

        String objectId = context.getStringParameter(decrypt(-11900, 1675), "");
        int version = context.getIntParameter(decrypt(-11896, 29097), 0);
        String objectTypeStr = context.getStringParameter(decrypt(-11901, -32320), "");
        ObjectType objectType = ObjectType.fromName(context.getStringParameter(decrypt(-11882, 13194), ObjectType.UNKNOWN.getName()));
        String targetId = context.getStringParameter(decrypt(-11881, 6865), "");
        String relatedObjectId = context.getStringParameter(decrypt(-11904, -7137), "");

        ObjectType originalObjectType = ObjectType.fromName(
                StringUtils.defaultIfBlank(context.getStringParameter(decrypt(-11890, 17245)), ObjectType.UNKNOWN.getName()));

        ContextManager contextManager = context.getContextManager();
        Connection con = context.getConnection();

        String redirectResult = context.getStringParameter(decrypt(-11894, -25151), "");

        String errorMessage = null;

        PermissionGrant permissionGrant = createPermission(context, objectId, version, objectType);

        try
        {
            if (!PermissionsSelectorTX.isAllowed(targetId, context.getAccessControl()))
            {
                throw new AccessDeniedException(new ErrorMessage(decrypt(-11898, -27959)));
            }

            if (objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET) || objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE))
            {
                if (!checkESignature(context))
                {
                    throw new AuthenticationRequiredException();
                }
            }

            updatePermissions(context, objectId, version, objectType, con, permissionGrant, relatedObjectId, originalObjectType);

            if (objectType.equals(ObjectType.CATALOG))
            {
                contextManager.getCatalogCache().clear();
            }

            if (objectType.equals(ObjectType.LEARNING_OBJECT))
            {
                // Reset the saved catalogs in the user's session.
                (new PermissionDao(con)).updateLearningObjects(Collections.singletonList(objectId), null);

                CatalogSecurity.LoSessionReset.reset(userSession.getAccessChecker());
                CatalogSecurity.CatalogPermissionChecker.reset(userSession.getAccessChecker());
            }

            if (objectType.equals(ObjectType.EXTERNAL_LINK))
            {
                contextManager.getExternalLinkManager().refresh(con, objectId);
            }

            if (objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET) || objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE))
            {
                new CatalogDao(contextManager, con).updateRules(objectId, ESignatureHelper.fromContext(context));
                contextManager.getPoolManager().reset(CacheConfig.LEARNING_PATH);
            }

            if (objectType.equals(ObjectType.ADMIN_ORGS))
            {
                contextManager.getPoolManager().reset(CacheConfig.VISIBLE_ORG_ROOTS);
                reindexAssignments(con, contextManager, objectId, ObjectType.ADMIN_ORGS, 1);

                // Reindex the users of the changed admin org
                contextManager.getIndexer().reindex(IndexType.USER, con, new UserDao2(con).findUserIds(objectId), true);
            }

            contextManager.getPermissionChangeHandler().onPermissionsChanged(objectType, version, con, objectId);
        }
        catch (AuthenticationRequiredException | AuthenticationExpiredException e)
        {
            errorMessage = context.getBundle().getString(decrypt(-11883, 23356));
        }
        catch (LocalizedException le)
        {
            errorMessage = le.localize(context.getLocale(), "");
        }

        redirectResult = Validate.isBlank(redirectResult) ? decrypt(-11899, -19526) : redirectResult;

        UrlBuilder redirectUrl = new UrlBuilder(redirectResult,
                new NameValuePair(decrypt(-11896, 29097), version),
                new NameValuePair(decrypt(-11901, -32320), objectTypeStr),
                new NameValuePair(decrypt(-11881, 6865), targetId));

        if (objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET) || objectType.equals(ObjectType.EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE))
        {
            redirectUrl = redirectUrl.with(new NameValuePair(decrypt(-11892, 17749), ""));
        }

        if (Validate.isBlank(errorMessage))
        {
            String successMessage = context.getBundle().getString(decrypt(-11884, 6093));
            if (objectType.equals(ObjectType.APPRAISAL_TEMPLATE))
            {
                context.setContent(
                        Content.build(ESignatureValidator.SUCCESS,
                                new Bucket(decrypt(-11897, 1258), Content.text(successMessage)),
                                new Bucket(decrypt(-11893, -29670), Content.text(redirectUrl.toString()))).render());
            }
            else
            {
                context.setContent(
                        Content.build(ESignatureValidator.SUCCESS,
                                new Bucket(decrypt(-11897, 1258), Content.text(successMessage))).render());
            }
            return;
        }

        context.setContent(
                Content.build(ESignatureValidator.ERROR,
                        new Bucket(decrypt(-11891, -7503), Content.text(errorMessage)),
                        new Bucket(decrypt(-11893, -29670), Content.text(redirectUrl.toString()))).render());
    }

    public boolean checkESignature(TransactionContext context)
    {
        String userName = context.getStringParameter(decrypt(-11903, 30732));
        String password = context.getStringParameter(decrypt(-11889, -30606));

        SessionAdapter validator = new SessionAdapter(context.getContextManager(), context.getConnection());
        return validator.validate(context.assignment().orNull(), userName, password);
    }

    private static void applyPermissions(TransactionContext context,
                                         String objectId,
                                         ObjectType objectType,
                                         PermissionGrant permissionGrant,
                                         String relatedObjectId,
                                         ObjectType originalObjectType) throws LocalizedException
    {
        if (context != null)
        {
            verifyPermissions(context, objectId, objectType, relatedObjectId, originalObjectType);

            checkUserTargeting(context, permissionGrant);

            PermittedObjectPool permittedObjectPool = context.getContextManager().getPermittedObjectPool(context.assignmentId().orNull(), context.getConnection());
            for (PermittedObject permittedObject : permissionGrant.getPermittedObjects().keySet())
            {
                permittedObject.setObjectId(objectId);
                permittedObject.setObjectType(objectType);
                permittedObject.apply(permittedObjectPool, permissionGrant);
            }
        }
    }

    private static void checkUserTargeting(TransactionContext context, PermissionGrant permissionGrant) throws LocalizedException
    {
        if (Validate.isBlank(permissionGrant.getTargetingTemplateId())) return;

        if (!context.getUserSession().getAccessChecker().canUse(context.getConnection(), permissionGrant.getTargetingTemplateId(), ObjectType.USER_TARGETING_TEMPLATE))
        {
            throw new AccessDeniedException(new ErrorMessage(decrypt(-11895, 27289)));
        }
    }

    private static void verifyPermissions(TransactionContext context,
                                          String objectId,
                                          ObjectType objectType,
                                          String relatedObjectId,
                                          ObjectType originalObjectType) throws LocalizedException
    {
        ObjectType parentObjectType = objectType.getParent();

        if (parentObjectType == null)
        {
            return;
        }

        // Walk up to the root type; only the root is checked for access
        if (parentObjectType == objectType)
        {
            checkAccess(context, objectId, objectType, relatedObjectId, originalObjectType);
        }
        else
        {
            verifyPermissions(context, objectId, parentObjectType, null, null);
        }
    }

    private static void checkAccess(TransactionContext context,
                                    String objectId,
                                    ObjectType objectType,
                                    String relatedObjectId,
                                    ObjectType originalObjectType)
            throws LocalizedException
    {
        if (!Validate.isBlank(relatedObjectId))
        {
            // the object is checked as well as the related object it is reached from
            checkAccess(context, objectId, objectType, null, null);
        }

        String checkObjectId;
        ObjectType checkObjectType;

        if (Validate.isBlank(relatedObjectId))
        {
            checkObjectId = objectId;
            checkObjectType = objectType;
        }
        else
        {
            checkObjectId = relatedObjectId;
            checkObjectType = originalObjectType;
        }

        boolean hasAccess = false;
        if (context.assignment().get().hasFullAccess())
        {
            hasAccess = true;
        }
        else
        {
            if (checkObjectType == ObjectType.CATALOG)
            {
                hasAccess = context.getUserSession().getAccessChecker().canManage(context.getConnection(), checkObjectId, ObjectType.CATALOG);
            }
            else if (checkObjectType == ObjectType.LEARNING_OBJECT || checkObjectType == ObjectType.LO_SESSION)
            {
                hasAccess = CatalogSecurity.CatalogPermissionChecker.canManage(context.getUserSession(), context.getConnection(), checkObjectId);
            }
            else
            {
                hasAccess = context.getUserSession().getAccessChecker().canManage(context.getConnection(), checkObjectId, checkObjectType);
            }
        }

        if (!hasAccess)
        {
            throw new AccessDeniedException(new ErrorMessage(decrypt(-11902, -7526)));
        }
    }

    public static void updatePermissions(TransactionContext context,
                                         String objectId,
                                         int version,
                                         ObjectType objectType,
                                         Connection connection,
                                         PermissionGrant permissionGrant,
                                         String originalObjectId,
                                         ObjectType originalObjectType) throws SQLException, LocalizedException
    {
        applyPermissions(context, objectId, objectType, permissionGrant, originalObjectId, originalObjectType);

        PermissionChecker.apply(connection, objectId, objectType, permissionGrant);

        if (objectType == ObjectType.LEARNING_OBJECT)
        {
            reindexLearningObject(context, connection, objectId);
        }
        else if (objectType == ObjectType.LO_SESSION)
        {
            reindexLoSession(context, connection, objectId);
        }
    }

    public static void reindexAssignments(Connection connection,
                                          ContextManager contextManager,
                                          String objectId,
                                          ObjectType objectType,
                                          int version)
    {
        List<String> objectIds = Collections.singletonList(objectId);
        Map<String, Permission> objectIds2assignmentIds =
                new PermissionDao(connection).findPermissions(objectType, version, objectIds);

        if (!objectIds2assignmentIds.isEmpty())
        {
            try
            {
                ImmutableList<String> assignmentIds = ImmutableList.copyOf(objectIds2assignmentIds.keySet());
                Collection<Permission> assignmentPermissions = objectIds2assignmentIds.values();

                new PermissionTemplateSync(contextManager.getContentContext(), connection).applyPermissions(objectType, version, assignmentIds, assignmentPermissions);
            }
            catch (Exception e)
            {
                Throwables.propagate(e);
            }
        }
    }

    public static void reindexLearningObject(TransactionContext context, Connection connection, String objectId)
    {
        if (context != null)
        {
            LearningObjectLookup learningObjectLookup = new LearningObjectLookup(connection);
            CollectionConverter collectionConverter = learningObjectLookup.lookup(objectId);
            context.getContextManager().getIndexer().reindex(IndexType.LEARNING_OBJECT, connection, collectionConverter, true);
        }
    }

    public static void reindexLoSession(TransactionContext context, Connection connection, String objectId)
    {
        if (context != null)
        {
            context.getContextManager().getIndexer().reindex(IndexType.LO_SESSION, connection,
                    CollectionConverter.of(CatalogSecurity.CatalogPermissionChecker.parseSessionId(objectId).second), true);
        }
    }

    public static void updatePermissionsDefault(TransactionContext context,
                                                String objectId,
                                                int version,
                                                ObjectType objectType,
                                                Connection connection,
                                                PermissionGrant permissionGrant) throws SQLException, LocalizedException
    {
        ObjectType originalObjectType = null;
        String originalObjectId = null;

        updatePermissions(context, objectId, version, objectType, connection, permissionGrant, originalObjectId, originalObjectType);
    }

    public static PermissionGrant createPermission(TransactionContext context,
                                                   String objectId,
                                                   int version,
                                                   ObjectType objectType)
    {
        ContextManager contextManager = context.getContextManager();

        PermissionGrant permissionGrant = new PermissionGrant(objectId, objectType, version, contextManager.getConfiguration().getPermissionOptions());
        permissionGrant.load(context.getConnection());
        permissionGrant.readFrom(context);

        return permissionGrant;
    }

    private static String decrypt(int index, int key) {
        int slot = (index ^ 0xffffd185) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
                case 0: seed = 228; break;
                case 1: seed = 54; break;
                case 2: seed = 213; break;
                case 3: seed = 199; break;
                case 4: seed = 196; break;
                case 5: seed = 92; break;
                case 6: seed = 120; break;
                case 7: seed = 117; break;
                case 8: seed = 26; break;
                case 9: seed = 102; break;
                case 10: seed = 82; break;
                case 11: seed = 198; break;
                case 12: seed = 141; break;
                case 13: seed = 229; break;
                case 14: seed = 248; break;
                case 15: seed = 40; break;
                case 16: seed = 182; break;
                case 17: seed = 75; break;
                case 18: seed = 206; break;
                case 19: seed = 121; break;
                case 20: seed = 154; break;
                case 21: seed = 78; break;
                case 22: seed = 157; break;
                case 23: seed = 238; break;
                case 24: seed = 232; break;
                case 25: seed = 94; break;
                case 26: seed = 27; break;
                case 27: seed = 49; break;
                case 28: seed = 4; break;
                case 29: seed = 14; break;
                case 30: seed = 95; break;
                case 31: seed = 171; break;
                case 32: seed = 15; break;
                case 33: seed = 97; break;
                case 34: seed = 130; break;
                case 35: seed = 202; break;
                case 36: seed = 53; break;
                case 37: seed = 71; break;
                case 38: seed = 63; break;
                case 39: seed = 87; break;
                case 40: seed = 195; break;
                case 41: seed = 175; break;
                case 42: seed = 147; break;
                case 43: seed = 161; break;
                case 44: seed = 12; break;
                case 45: seed = 128; break;
                case 46: seed = 165; break;
                case 47: seed = 99; break;
                case 48: seed = 223; break;
                case 49: seed = 217; break;
                case 50: seed = 44; break;
                case 51: seed = 234; break;
                case 52: seed = 89; break;
                case 53: seed = 146; break;
                case 54: seed = 114; break;
                case 55: seed = 247; break;
                case 56: seed = 18; break;
                case 57: seed = 174; break;
                case 58: seed = 106; break;
                case 59: seed = 194; break;
                case 60: seed = 56; break;
                case 61: seed = 209; break;
                case 62: seed = 104; break;
                case 63: seed = 135; break;
                case 64: seed = 112; break;
                case 65: seed = 156; break;
                case 66: seed = 83; break;
                case 67: seed = 240; break;
                case 68: seed = 149; break;
                case 69: seed = 132; break;
                case 70: seed = 98; break;
                case 71: seed = 164; break;
                case 72: seed = 69; break;
                case 73: seed = 136; break;
                case 74: seed = 118; break;
                case 75: seed = 60; break;
                case 76: seed = 231; break;
                case 77: seed = 219; break;
                case 78: seed = 192; break;
                case 79: seed = 52; break;
                case 80: seed = 45; break;
                case 81: seed = 152; break;
                case 82: seed = 167; break;
                case 83: seed = 177; break;
                case 84: seed = 33; break;
                case 85: seed = 239; break;
                case 86: seed = 72; break;
                case 87: seed = 184; break;
                case 88: seed = 126; break;
                case 89: seed = 13; break;
                case 90: seed = 153; break;
                case 91: seed = 253; break;
                case 92: seed = 158; break;
                case 93: seed = 236; break;
                case 94: seed = 111; break;
                case 95: seed = 133; break;
                case 96: seed = 201; break;
                case 97: seed = 88; break;
                case 98: seed = 218; break;
                case 99: seed = 252; break;
                case 100: seed = 191; break;
                case 101: seed = 119; break;
                case 102: seed = 67; break;
                case 103: seed = 143; break;
                case 104: seed = 203; break;
                case 105: seed = 31; break;
                case 106: seed = 139; break;
                case 107: seed = 35; break;
                case 108: seed = 103; break;
                case 109: seed = 107; break;
                case 110: seed = 84; break;
                case 111: seed = 58; break;
                case 112: seed = 166; break;
                case 113: seed = 255; break;
                case 114: seed = 159; break;
                case 115: seed = 251; break;
                case 116: seed = 116; break;
                case 117: seed = 140; break;
                case 118: seed = 243; break;
                case 119: seed = 23; break;
                case 120: seed = 76; break;
                case 121: seed = 36; break;
                case 122: seed = 125; break;
                case 123: seed = 42; break;
                case 124: seed = 226; break;
                case 125: seed = 79; break;
                case 126: seed = 186; break;
                case 127: seed = 50; break;
                case 128: seed = 221; break;
                case 129: seed = 230; break;
                case 130: seed = 25; break;
                case 131: seed = 168; break;
                case 132: seed = 62; break;
                case 133: seed = 80; break;
                case 134: seed = 180; break;
                case 135: seed = 178; break;
                case 136: seed = 8; break;
                case 137: seed = 105; break;
                case 138: seed = 215; break;
                case 139: seed = 254; break;
                case 140: seed = 245; break;
                case 141: seed = 66; break;
                case 142: seed = 188; break;
                case 143: seed = 144; break;
                case 144: seed = 148; break;
                case 145: seed = 37; break;
                case 146: seed = 46; break;
                case 147: seed = 150; break;
                case 148: seed = 16; break;
                case 149: seed = 108; break;
                case 150: seed = 145; break;
                case 151: seed = 68; break;
                case 152: seed = 115; break;
                case 153: seed = 113; break;
                case 154: seed = 210; break;
                case 155: seed = 122; break;
                case 156: seed = 7; break;
                case 157: seed = 134; break;
                case 158: seed = 160; break;
                case 159: seed = 39; break;
                case 160: seed = 47; break;
                case 161: seed = 163; break;
                case 162: seed = 61; break;
                case 163: seed = 57; break;
                case 164: seed = 2; break;
                case 165: seed = 214; break;
                case 166: seed = 24; break;
                case 167: seed = 20; break;
                case 168: seed = 204; break;
                case 169: seed = 181; break;
                case 170: seed = 216; break;
                case 171: seed = 190; break;
                case 172: seed = 28; break;
                case 173: seed = 73; break;
                case 174: seed = 185; break;
                case 175: seed = 162; break;
                case 176: seed = 250; break;
                case 177: seed = 176; break;
                case 178: seed = 155; break;
                case 179: seed = 220; break;
                case 180: seed = 30; break;
                case 181: seed = 124; break;
                case 182: seed = 131; break;
                case 183: seed = 96; break;
                case 184: seed = 244; break;
                case 185: seed = 90; break;
                case 186: seed = 187; break;
                case 187: seed = 38; break;
                case 188: seed = 101; break;
                case 189: seed = 86; break;
                case 190: seed = 77; break;
                case 191: seed = 183; break;
                case 192: seed = 93; break;
                case 193: seed = 81; break;
                case 194: seed = 249; break;
                case 195: seed = 189; break;
                case 196: seed = 235; break;
                case 197: seed = 197; break;
                case 198: seed = 193; break;
                case 199: seed = 51; break;
                case 200: seed = 22; break;
                case 201: seed = 59; break;
                case 202: seed = 207; break;
                case 203: seed = 85; break;
                case 204: seed = 127; break;
                case 205: seed = 212; break;
                case 206: seed = 10; break;
                case 207: seed = 43; break;
                case 208: seed = 225; break;
                case 209: seed = 34; break;
                case 210: seed = 224; break;
                case 211: seed = 169; break;
                case 212: seed = 5; break;
                case 213: seed = 91; break;
                case 214: seed = 172; break;
                case 215: seed = 173; break;
                case 216: seed = 170; break;
                case 217: seed = 70; break;
                case 218: seed = 32; break;
                case 219: seed = 65; break;
                case 220: seed = 208; break;
                case 221: seed = 6; break;
                case 222: seed = 237; break;
                case 223: seed = 233; break;
                case 224: seed = 142; break;
                case 225: seed = 3; break;
                case 226: seed = 222; break;
                case 227: seed = 9; break;
                case 228: seed = 241; break;
                case 229: seed = 19; break;
                case 230: seed = 129; break;
                case 231: seed = 123; break;
                case 232: seed = 205; break;
                case 233: seed = 100; break;
                case 234: seed = 200; break;
                case 235: seed = 246; break;
                case 236: seed = 242; break;
                case 237: seed = 41; break;
                case 238: seed = 48; break;
                case 239: seed = 151; break;
                case 240: seed = 110; break;
                case 241: seed = 109; break;
                case 242: seed = 211; break;
                case 243: seed = 137; break;
                case 244: seed = 21; break;
                case 245: seed = 138; break;
                case 246: seed = 11; break;
                case 247: seed = 17; break;
                case 248: seed = 1; break;
                case 249: seed = 74; break;
                case 250: seed = 227; break;
                case 251: seed = 29; break;
                case 252: seed = 0; break;
                case 253: seed = 55; break;
                case 254: seed = 179; break;
                default: seed = 64; break;
            }
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        String[] strings = new String[20];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000e';
        int position = -1;
        nextChunk:
        while (true) {
            int chunkKey = 132;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0: mask = 226; break;
                        case 1: mask = 112; break;
                        case 2: mask = 60; break;
                        case 3: mask = 2; break;
                        case 4: mask = 78; break;
                        case 5: mask = 25; break;
                        default: mask = 98; break;
                    }
                    chars[j] = (char) (chars[j] ^ (chunkKey ^ mask));
                    j++;
                } while (j < chars.length);
                String decoded = new String(chars).intern();
                switch (stage) {
                    case 0:
                        strings[count++] = decoded;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        encodedStrings = strings;
                        decodedStrings = new String[20];
                        break nextChunk;
                    default:
                        strings[count++] = decoded;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue nextChunk;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\u000b';
                        position = -1;
                        break;
                }
                chunkKey = 7;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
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
     * @throws MessageException if validation fails (in {@link #applyPermissionObjects(TransactionContext, String, ObjectType, PermissionGrant, String, ObjectType)})
     */
    public static void applyPermissionsDefault(final TransactionContext context,
            final String parameterId, final int typeId,
            final ObjectType objectType, final Connection conn,
            final PermissionGrant permission) throws SQLException, MessageException {
        applyPermissions(context, parameterId, typeId, objectType, conn, permission,
                null, null);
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
     * @param ruleId optional ID checked instead of parameterId
     * @param ruleObjectType the ObjectType of ruleId
     * @throws MessageException if a permission or user targeting check fails
     */
    private static void applyPermissionObjects(final TransactionContext context,
            final String parameterId, final ObjectType objectType, final PermissionGrant permission,
            final String ruleId, final ObjectType ruleObjectType) throws MessageException {
        if (context != null) {
            applyPermissionRule(context, parameterId, objectType, ruleId, ruleObjectType);
            verifyUserTargeting(context, permission);

            final PermittedObjectPool pool =
                    context.getContextManager()
                        .getPermittedObjectPool(context.assignmentId().orNull(),
                                context.getConnection());
            for (final PermittedObject pobj : permission.getPermittedObjects().keySet()) {
                pobj.setObjectId(parameterId);
                pobj.setObjectType(objectType);
                pobj.apply(pool, permission);
            }
        }
   }

   private static void verifyUserTargeting(final TransactionContext context,
           final PermissionGrant permission) throws MessageException {
        if (Validate.isBlank(permission.getTargetingTemplateId())
                 || context
                    .getUserSession()
                    .getAccessChecker()
                    .canUse(context.getConnection(),
                         permission.getTargetingTemplateId(), ObjectType.USER_TARGETING_TEMPLATE)) {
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
     * @param ruleId optional ID checked instead of parameterId
     * @param ruleObjectType the ObjectType of ruleId
     * @throws MessageException if checkPermission fails
     */
    private static void applyPermissionRule(final TransactionContext context, final String parameterId,
            final ObjectType objectType, final String ruleId, final ObjectType ruleObjectType)
                    throws MessageException {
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
     * @param ruleId optional ID checked instead of parameterId
     * @param ruleObjectType the ObjectType of ruleId
     * @throws MessageException if validation fails
     */
    private static void checkPermission(final TransactionContext context, final String parameterId,
            final ObjectType objectType, final String ruleId, final ObjectType ruleObjectType)
                    throws MessageException {

        String actualRuleId = ruleId;
        ObjectType actualRuleObjectType = ruleObjectType;
        if (Validate.isBlank(actualRuleId)) {
            actualRuleId = parameterId;
            actualRuleObjectType = objectType;
        }
        boolean canEditPermission = false;
        if (context.assignment()
                .get().isAdministrator()) {
            canEditPermission = true;
        } else if (actualRuleObjectType == ObjectType.CATALOG) {
            canEditPermission = context.getUserSession()
                    .getAccessChecker().canManage(context.getConnection(), actualRuleId, ObjectType.CATALOG);
        } else if (actualRuleObjectType == ObjectType.LEARNING_OBJECT
                 || actualRuleObjectType == ObjectType.LO_SESSION) {
            canEditPermission = CatalogSecurity.CatalogPermissionChecker.canManage(context.getUserSession(),
                    context.getConnection(), actualRuleId);
        } else {
            canEditPermission = context.getUserSession()
                    .getAccessChecker().canManage(context.getConnection(), actualRuleId, actualRuleObjectType);
        }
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
     * @param ruleId optional ID checked instead of parameterId
     * @param ruleObjectType the ObjectType of ruleId
     * @throws SQLException on database errors
     * @throws MessageException if validation fails (in {@link #applyPermissionObjects(TransactionContext, String, ObjectType, PermissionGrant, String, ObjectType)})
     */
    public static void applyPermissions(final TransactionContext context,
                                  final String parameterId,
                                  final int typeId,
                                  final ObjectType objectType,
                                  final Connection conn,
                                  final PermissionGrant permission,
                                  final String ruleId,
                                  final ObjectType ruleObjectType) throws SQLException, MessageException {
        applyPermissionObjects(context, parameterId, objectType, permission, ruleId, ruleObjectType);
        PermissionChecker.apply(conn, parameterId, objectType, permission);

        if (objectType == ObjectType.LEARNING_OBJECT) {
           indexLearningObject(context, conn, parameterId);
        } else if (objectType == ObjectType.LO_SESSION) {
              indexLoSession(context, conn, parameterId);
        }
    }

    public static void indexLearningObject(TransactionContext context, Connection conn, String parameterId) throws SQLException {
        if (context != null) {
            ArticleQuery query = ArticleQuery.fromIds(new LearningObjectLookup(conn).lookup(parameterId));

            context.getContextManager()
                    .getIndexer()
                    .reindex(IndexType.LEARNING_OBJECT, conn, query, true);
        }
    }

    public static void indexLoSession(TransactionContext context, Connection conn, String parameterId) throws SQLException {
        if (context != null) {
            context
                    .getContextManager()
                    .getIndexer()
                    .reindex(IndexType.LO_SESSION, conn,
                            ArticleQuery.fromIds(Collections.singletonList(CatalogSecurity.CatalogPermissionChecker.parseSessionId(parameterId).second)), true);
        }
    }
private static String decryptString(int v, int i) {
	int p = (v ^ 0xffffd5dd) & 0xffff;
	String s = decodedStrings[p];
	if (s == null) {
		final char[] ca = encodedStrings[p].toCharArray();
		int k = 112;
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
		int j = (i & 0xff) - k;
		if (j < 0) {
			j += 256;
		}
		int z = ((i & 0xffff)>>>8) - k;
		if (z < 0) {
			z += 256;
		}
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
		decodedStrings[p] = s = new String(ca).intern();
	}
	return s;
}
}
