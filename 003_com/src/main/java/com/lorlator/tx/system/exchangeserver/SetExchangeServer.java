/*
 * Validates and applies one create, update or delete request for an Exchange server account, then
 * shows a result view or redirects. execute reads request parameters from the TransactionContext,
 * collects every validation error into a list, and returns early through showResult if any exist.
 * Otherwise it builds or loads a BaseCredentials (password-based or OAuth2), re-checks name
 * uniqueness through isDuplicate, and calls ExchangeServerDao to insert, update or delete it. All
 * user-visible text and parameter keys come from decodeString, which reads the two static string
 * tables filled by the static initializer, so those tables must be built before any other member
 * runs.
 */
package com.lorlator.tx.system.exchangeserver;

import com.lorlator.adapters.password.CustomPasswordAlgorithm;
import com.lorlator.appl.exchange.AuthProvider;
import com.lorlator.appl.exchange.BaseCredentials;
import com.lorlator.appl.exchange.OAuth2Credentials;
import com.lorlator.appl.exchange.PasswordServerAccount;
import com.lorlator.dao.exchange.ExchangeServerDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.view.ViewContext;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import org.apache.commons.lang.math.NumberUtils;

/**
 * A Transaction whose execute is the single entry point; the static tables and the viewPages array
 * are shared by every instance.
 */
public class SetExchangeServer implements Transaction {
    /**
     * Public text constants, each assigned once at the end of the static initializer from
     * decodeString.
     */
    public static final String TEXT_A;

    public static final String TEXT_B;

    public static final String TEXT_C;

    public static final String TEXT_D;

    public static final String TEXT_E;

    /**
     * Shared array read at the start of isDuplicate and isExchangeVersion; the static initializer
     * sets it to a four-slot array before anything else runs, and setViewPages can replace it.
     */
    private static ViewContext[] viewPages;

    /**
     * Holds the 36 packed entries built by the static initializer; decodeString unpacks one slot
     * per call.
     */
    private static final String[] encodedStrings;

    /**
     * Cache parallel to encodedStrings: a non-null slot is returned directly, so each entry is
     * unpacked at most once.
     */
    private static final String[] decodedStrings;

    @Override
    @SneakyThrows
    public final void execute(TransactionContext context) {
        boolean isEnabled;
        try {
            // Any exception from the config chain is rethrown unchanged, because wrapException
            // returns its argument.
            isEnabled = context.getContextManager().getSystemConfig().getExchangeConfig().isEnabled();
        } catch (Exception e) {
            throw wrapException(e);
        }
        // A disabled Exchange configuration stops the request before any parameter is read or any
        // DAO is created.
        if (!isEnabled) {
            throw new IllegalStateException(decodeString(5486, -7371));
        }

        // The DAO shares the request's connection, so every read and write below runs on that one
        // connection.
        ExchangeServerDao serverDao = new ExchangeServerDao(context.getConnection());
        // Default message key for the result view; the save branches below may replace it.
        String messageKey = decodeString(5462, 3107);
        String serverId = context.getStringParameter(decodeString(5470, 14939));
        String providerName = context.getStringParameter(decodeString(5487, 2749));
        String providerId = context.getStringParameter(decodeString(5457, -4961));
        String providerStatus = context.getStringParameter(decodeString(5441, -6038));
        String providerInfo = context.getStringParameter(decodeString(5447, 10915));
        String providerLabel = context.getStringParameter(decodeString(5453, -1276));
        String providerCaption = context.getStringParameter(decodeString(5446, -7915));
        // The two Y/N flags pick the path: subscriberFlag inserts a new account, enterpriseFlag
        // deletes serverId, and neither updates serverId.
        boolean subscriberFlag = context.getYnParameter(decodeString(5442, 14222));
        boolean enterpriseFlag = context.getYnParameter(decodeString(5456, 23004));
        // True only when providerId equals the OAuth2 enum constant's name exactly, case included,
        // unlike isExchangeVersion which ignores case.
        boolean enterpriseEnabled = AuthProvider.ExchangeOnline_OAuth2.name().equals(providerId);
        String actorLabel = context.getStringParameter(decodeString(5466, -19489));
        String accessDetail = context.getStringParameter(decodeString(5440, 19225));
        String accessToken = context.getStringParameter(decodeString(5450, -12995));
        List<String> validationErrors = new ArrayList<>();

        try {
            // The delete path validates nothing except that the server is not in use.
            if (enterpriseFlag) {
                if (serverDao.isInUse(serverId)) {
                    validationErrors.add(decodeString(5463, -17198));
                }
            } else {
                if (Validate.isBlank(providerName)) {
                    validationErrors.add(decodeString(5455, -17158));
                } else if (isDuplicate(serverDao.listServers((String) null),
                        PasswordServerAccount.builder().id(serverId).name(providerName).build())) {
                    validationErrors.add(decodeString(5443, -20277));
                }
                // A blank value and a malformed email add the same message, so the user sees one
                // error either way.
                if (Validate.isBlank(providerStatus)) {
                    validationErrors.add(decodeString(5484, -18539));
                } else if (!Validate.isEmail(providerStatus)) {
                    validationErrors.add(decodeString(5484, -18539));
                }
                // providerId must be non-blank and, unless it selects OAuth2, must name an
                // ExchangeVersion constant; a blank value adds the error even in the OAuth2 case.
                if (Validate.isBlank(providerId) || (!enterpriseEnabled && !isExchangeVersion(providerId))) {
                    validationErrors.add(decodeString(5460, 24849));
                }
                // OAuth2 accounts need three token-related values and skip the password and
                // caption checks; password accounts need the reverse.
                if (enterpriseEnabled) {
                    if (Validate.isBlank(actorLabel)) {
                        validationErrors.add(decodeString(5469, 16439));
                    }
                    if (Validate.isBlank(accessDetail)) {
                        validationErrors.add(decodeString(5471, -17060));
                    }
                    if (Validate.isBlank(accessToken)) {
                        validationErrors.add(decodeString(5452, 3495));
                    }
                } else {
                    // The two entries must both be present and equal, for example a password typed
                    // twice.
                    if (Validate.isBlank(providerInfo) || Validate.isBlank(providerLabel)) {
                        validationErrors.add(decodeString(5464, 16559));
                    } else if (!providerInfo.equals(providerLabel)) {
                        validationErrors.add(decodeString(5465, 3593));
                    }
                    if (Validate.isBlank(providerCaption)) {
                        validationErrors.add(decodeString(5485, -8915));
                    } else if (!providerCaption.toLowerCase().contains(decodeString(5467, 27967))) {
                        validationErrors.add(decodeString(5461, 12487));
                    }
                }
            }
        } catch (Exception e) {
            throw wrapException(e);
        }

        // Errors are gathered first so the view can list every problem at once; nothing is written
        // to the DAO when any exist.
        if (!validationErrors.isEmpty()) {
            showResult(context, messageKey, validationErrors);
            return;
        }

        BaseCredentials resolvedAccount = null;
        // Insert path: the account always gets a fresh id from the IdGenerator, never serverId.
        if (subscriberFlag) {
            if (enterpriseEnabled) {
                resolvedAccount = OAuth2Credentials.builder().id(context.getIDManager().getIdGenerator().nextId()).name(providerName)
                        .email(providerStatus).accessDetail(accessDetail).actorLabel(actorLabel).accessToken(accessToken).build();
            } else {
                // The password is stored in its encrypted form from CustomPasswordAlgorithm, never
                // as typed.
                resolvedAccount = PasswordServerAccount.builder().id(context.getIDManager().getIdGenerator().nextId()).name(providerName)
                        .type(providerId).email(providerStatus).password(CustomPasswordAlgorithm.encrypt(providerInfo))
                        .caption(providerCaption).build();
            }
        } else if (enterpriseFlag) {
            // Delete path loads the stored account so deleteServer receives the full object rather
            // than just the id.
            resolvedAccount = serverDao.getServer(serverId);
        } else {
            BaseCredentials existingAccount = serverDao.getServer(serverId);
            // Compares the stored type with the requested providerId to see whether the provider
            // kind changes.
            boolean providerChange = !existingAccount.getType().equals(providerId);
            if (providerChange && (existingAccount.getType().equals(AuthProvider.ExchangeOnline_OAuth2.name()) || enterpriseEnabled)) {
                // Switching to or from OAuth2 rebuilds the account under its existing id
                if (enterpriseEnabled) {
                    resolvedAccount = OAuth2Credentials.builder().id(existingAccount.getId()).name(providerName).email(providerStatus)
                            .accessDetail(accessDetail).actorLabel(actorLabel).accessToken(accessToken).build();
                } else {
                    resolvedAccount = PasswordServerAccount.builder().id(existingAccount.getId()).name(providerName).type(providerId)
                            .email(providerStatus).password(CustomPasswordAlgorithm.encrypt(providerInfo)).caption(providerCaption)
                            .build();
                }
                // A freshly built object lacks audit fields, so the creator and creation time are
                // copied from the stored account.
                resolvedAccount.setCreatedBy(existingAccount.getCreatedBy());
                resolvedAccount.setCreatedOn(existingAccount.getCreatedOn());
            } else {
                // Here enterpriseEnabled implies the stored type already equals the OAuth2 name
                // (providerChange is false), so the cast matches the stored object.
                if (enterpriseEnabled) {
                    // tenantId takes accessDetail and clientId takes actorLabel, matching the
                    // builder fields used when the account is created.
                    OAuth2Credentials typedAccount = (OAuth2Credentials) existingAccount;
                    typedAccount.setTenantId(accessDetail);
                    typedAccount.setAccessToken(accessToken);
                    typedAccount.setClientId(actorLabel);
                    resolvedAccount = typedAccount;
                } else {
                    // Reached for password accounts whose provider is unchanged or changes between
                    // two non-OAuth2 types, so the stored object is a PasswordServerAccount.
                    PasswordServerAccount updatedAccount = (PasswordServerAccount) existingAccount;
                    String existingSecret = updatedAccount.getPassword();
                    // A numeric value of zero keeps the stored password
                    if (NumberUtils.isNumber(providerInfo) && Integer.parseInt(providerInfo) == 0) {
                        updatedAccount.setPassword(existingSecret);
                    } else {
                        updatedAccount.setPassword(CustomPasswordAlgorithm.encrypt(providerInfo));
                    }
                    updatedAccount.setCaption(providerCaption);
                    resolvedAccount = updatedAccount;
                }
                // Applied after either in-place branch so name, type and email always reflect the
                // request.
                resolvedAccount.setName(providerName);
                resolvedAccount.setType(providerId);
                resolvedAccount.setEmail(providerStatus);
            }
        }

        try {
            // Deletion bypasses the duplicate check and reports its own message on success.
            if (enterpriseFlag) {
                serverDao.deleteServer(resolvedAccount);
                messageKey = decodeString(5458, -22896);
            } else if (isDuplicate(serverDao.listServers((String) null), resolvedAccount)) {
                // Same key as the validation-time duplicate message, and the same string held in
                // TEXT_C.
                messageKey = decodeString(5443, -20277);
            } else {
                // The current user's id is passed to the DAO on both insert and update.
                if (subscriberFlag) {
                    serverDao.insertServer(resolvedAccount, context.getUserSession().getUserId());
                } else {
                    serverDao.updateServer(resolvedAccount, context.getUserSession().getUserId());
                }
                // Success redirects to another transaction URL and returns, so no result view is
                // set.
                context.setRedirectUrl(context.getTransactionUrl(decodeString(5449, -19757)));
                return;
            }
        } catch (Exception e) {
            // Any failure is logged with the exception text and turned into a generic message key
            // instead of propagating.
            BaseLogger.getDefaultLogger().error(decodeString(5459, 24487) + e.toString());
            messageKey = decodeString(5451, 8961);
        }
        // Reached after a delete, a duplicate name or a failure; the error list is empty on all
        // three paths.
        showResult(context, messageKey, validationErrors);
    }

    /**
     * Builds a ResultView from this transaction, the error list, the context and the message key,
     * and sets it as the page view.
     */
    void showResult(final TransactionContext context, final String messageKey, List<String> validationErrors) {
        ResultView view = new ResultView(this, validationErrors, context, messageKey);
        context.setView(view);
    }

    // True when another server already uses the same name, ignoring case
    @SneakyThrows
    public boolean isDuplicate(List<BaseCredentials> credentialsList, BaseCredentials newCredentials) {
        // Snapshot of the shared array, taken once before the scan.
        ViewContext[] viewPageList = getViewPages();
        try {
            // A null account is treated as a duplicate, so it is never saved.
            if (newCredentials == null) {
                return true;
            }
        } catch (IllegalStateException e) {
            throw wrapException(e);
        }
        try {
            // A null name also counts as a duplicate, which blocks saving a nameless account.
            if (newCredentials.getName() == null) {
                return true;
            }
        } catch (IllegalStateException e) {
            throw wrapException(e);
        }
        // Linear scan; an empty list returns false. For example, candidate "Main" with id 9
        // matches stored "main" with id 7 and returns true, but with id 7 it matches only itself
        // and returns false.
        for (final BaseCredentials credentials : credentialsList) {
            try {
                // Both names are lowercased before comparing, and equal ids are skipped so an
                // account never clashes with itself.
                if (credentials.getName().toLowerCase().equals(newCredentials.getName().toLowerCase())
                        && !credentials.getId().equals(newCredentials.getId())) {
                    return true;
                }
            } catch (IllegalStateException e) {
                throw wrapException(e);
            }
            if (viewPageList == null) {
                break;
            }
        }
        return false;
    }

    @SneakyThrows
    public boolean isExchangeVersion(final String rawValue) {
        ViewContext[] viewPageList = getViewPages();
        ExchangeVersion[] versions = ExchangeVersion.values();
        ExchangeVersion[] versionArray = versions;
        int versionCount = versionArray.length;
        // Walks the enum constants in declaration order and stops at the first match.
        for (int versionIndex = 0; versionIndex < versionCount; versionIndex++) {
            ExchangeVersion version = versionArray[versionIndex];
            try {
                if (version.name().equalsIgnoreCase(rawValue)) {
                    return true;
                }
            } catch (IllegalStateException e) {
                throw wrapException(e);
            }
            if (viewPageList == null) {
                break;
            }
        }
        return false;
    }

    /**
     * Replaces the shared array that isDuplicate and isExchangeVersion read; the change is visible
     * to every instance.
     */
    public static void setViewPages(ViewContext[] pages) {
        viewPages = pages;
    }

    public static ViewContext[] getViewPages() {
        return viewPages;
    }

    /**
     * Returns its argument unchanged, so each throw site rethrows the original exception, checked
     * ones included under SneakyThrows.
     */
    private static Exception wrapException(final Exception exception) {
        return exception;
    }

    /**
     * Unpacks one string-table entry, selected by encodedIndex and keyed by secretKey, and caches
     * the result.
     */
    private static String decodeString(final int encodedIndex, final int secretKey) {
        // XOR with 0x154f maps each call-site index to a table slot; for example 5443 ^ 0x154f
        // gives 12, and every index used in this class falls within the 36 slots.
        int index = (encodedIndex ^ 0x154f) & 0xFFFF;

        // A cached slot skips all work below, so repeated calls with the same index return the
        // same instance.
        if (decodedStrings[index] != null) {
            return decodedStrings[index];
        }

        // Works on a copy of the packed entry, so encodedStrings itself is never changed.
        char[] charBuffer = encodedStrings[index].toCharArray();

        int keyA;
        // The low byte of the entry's first char selects keyA from a fixed one-to-one 256-way
        // lookup; only the value 255 reaches the default.
        switch (((charBuffer[0] & 0xFF))) {
        case 0:
            keyA = 218;
            break;
        case 1:
            keyA = 233;
            break;
        case 2:
            keyA = 1;
            break;
        case 3:
            keyA = 136;
            break;
        case 4:
            keyA = 116;
            break;
        case 5:
            keyA = 131;
            break;
        case 6:
            keyA = 39;
            break;
        case 7:
            keyA = 242;
            break;
        case 8:
            keyA = 151;
            break;
        case 9:
            keyA = 198;
            break;
        case 10:
            keyA = 165;
            break;
        case 11:
            keyA = 241;
            break;
        case 12:
            keyA = 93;
            break;
        case 13:
            keyA = 36;
            break;
        case 14:
            keyA = 227;
            break;
        case 15:
            keyA = 246;
            break;
        case 16:
            keyA = 6;
            break;
        case 17:
            keyA = 182;
            break;
        case 18:
            keyA = 181;
            break;
        case 19:
            keyA = 96;
            break;
        case 20:
            keyA = 61;
            break;
        case 21:
            keyA = 156;
            break;
        case 22:
            keyA = 221;
            break;
        case 23:
            keyA = 211;
            break;
        case 24:
            keyA = 34;
            break;
        case 25:
            keyA = 63;
            break;
        case 26:
            keyA = 191;
            break;
        case 27:
            keyA = 152;
            break;
        case 28:
            keyA = 135;
            break;
        case 29:
            keyA = 49;
            break;
        case 30:
            keyA = 26;
            break;
        case 31:
            keyA = 185;
            break;
        case 32:
            keyA = 109;
            break;
        case 33:
            keyA = 31;
            break;
        case 34:
            keyA = 195;
            break;
        case 35:
            keyA = 216;
            break;
        case 36:
            keyA = 87;
            break;
        case 37:
            keyA = 153;
            break;
        case 38:
            keyA = 212;
            break;
        case 39:
            keyA = 122;
            break;
        case 40:
            keyA = 222;
            break;
        case 41:
            keyA = 38;
            break;
        case 42:
            keyA = 197;
            break;
        case 43:
            keyA = 250;
            break;
        case 44:
            keyA = 118;
            break;
        case 45:
            keyA = 114;
            break;
        case 46:
            keyA = 144;
            break;
        case 47:
            keyA = 179;
            break;
        case 48:
            keyA = 207;
            break;
        case 49:
            keyA = 217;
            break;
        case 50:
            keyA = 177;
            break;
        case 51:
            keyA = 89;
            break;
        case 52:
            keyA = 57;
            break;
        case 53:
            keyA = 245;
            break;
        case 54:
            keyA = 101;
            break;
        case 55:
            keyA = 60;
            break;
        case 56:
            keyA = 209;
            break;
        case 57:
            keyA = 254;
            break;
        case 58:
            keyA = 41;
            break;
        case 59:
            keyA = 33;
            break;
        case 60:
            keyA = 32;
            break;
        case 61:
            keyA = 21;
            break;
        case 62:
            keyA = 141;
            break;
        case 63:
            keyA = 103;
            break;
        case 64:
            keyA = 28;
            break;
        case 65:
            keyA = 186;
            break;
        case 66:
            keyA = 82;
            break;
        case 67:
            keyA = 201;
            break;
        case 68:
            keyA = 107;
            break;
        case 69:
            keyA = 137;
            break;
        case 70:
            keyA = 231;
            break;
        case 71:
            keyA = 200;
            break;
        case 72:
            keyA = 5;
            break;
        case 73:
            keyA = 91;
            break;
        case 74:
            keyA = 128;
            break;
        case 75:
            keyA = 154;
            break;
        case 76:
            keyA = 126;
            break;
        case 77:
            keyA = 23;
            break;
        case 78:
            keyA = 166;
            break;
        case 79:
            keyA = 146;
            break;
        case 80:
            keyA = 127;
            break;
        case 81:
            keyA = 172;
            break;
        case 82:
            keyA = 123;
            break;
        case 83:
            keyA = 129;
            break;
        case 84:
            keyA = 180;
            break;
        case 85:
            keyA = 100;
            break;
        case 86:
            keyA = 124;
            break;
        case 87:
            keyA = 215;
            break;
        case 88:
            keyA = 85;
            break;
        case 89:
            keyA = 161;
            break;
        case 90:
            keyA = 148;
            break;
        case 91:
            keyA = 81;
            break;
        case 92:
            keyA = 46;
            break;
        case 93:
            keyA = 78;
            break;
        case 94:
            keyA = 240;
            break;
        case 95:
            keyA = 228;
            break;
        case 96:
            keyA = 178;
            break;
        case 97:
            keyA = 2;
            break;
        case 98:
            keyA = 210;
            break;
        case 99:
            keyA = 9;
            break;
        case 100:
            keyA = 11;
            break;
        case 101:
            keyA = 108;
            break;
        case 102:
            keyA = 52;
            break;
        case 103:
            keyA = 44;
            break;
        case 104:
            keyA = 134;
            break;
        case 105:
            keyA = 120;
            break;
        case 106:
            keyA = 16;
            break;
        case 107:
            keyA = 204;
            break;
        case 108:
            keyA = 213;
            break;
        case 109:
            keyA = 55;
            break;
        case 110:
            keyA = 95;
            break;
        case 111:
            keyA = 249;
            break;
        case 112:
            keyA = 205;
            break;
        case 113:
            keyA = 224;
            break;
        case 114:
            keyA = 113;
            break;
        case 115:
            keyA = 0;
            break;
        case 116:
            keyA = 70;
            break;
        case 117:
            keyA = 40;
            break;
        case 118:
            keyA = 220;
            break;
        case 119:
            keyA = 104;
            break;
        case 120:
            keyA = 71;
            break;
        case 121:
            keyA = 237;
            break;
        case 122:
            keyA = 37;
            break;
        case 123:
            keyA = 232;
            break;
        case 124:
            keyA = 27;
            break;
        case 125:
            keyA = 22;
            break;
        case 126:
            keyA = 69;
            break;
        case 127:
            keyA = 19;
            break;
        case 128:
            keyA = 80;
            break;
        case 129:
            keyA = 187;
            break;
        case 130:
            keyA = 64;
            break;
        case 131:
            keyA = 84;
            break;
        case 132:
            keyA = 223;
            break;
        case 133:
            keyA = 58;
            break;
        case 134:
            keyA = 167;
            break;
        case 135:
            keyA = 138;
            break;
        case 136:
            keyA = 75;
            break;
        case 137:
            keyA = 99;
            break;
        case 138:
            keyA = 155;
            break;
        case 139:
            keyA = 130;
            break;
        case 140:
            keyA = 74;
            break;
        case 141:
            keyA = 162;
            break;
        case 142:
            keyA = 206;
            break;
        case 143:
            keyA = 98;
            break;
        case 144:
            keyA = 253;
            break;
        case 145:
            keyA = 244;
            break;
        case 146:
            keyA = 176;
            break;
        case 147:
            keyA = 59;
            break;
        case 148:
            keyA = 119;
            break;
        case 149:
            keyA = 248;
            break;
        case 150:
            keyA = 62;
            break;
        case 151:
            keyA = 142;
            break;
        case 152:
            keyA = 194;
            break;
        case 153:
            keyA = 45;
            break;
        case 154:
            keyA = 234;
            break;
        case 155:
            keyA = 145;
            break;
        case 156:
            keyA = 24;
            break;
        case 157:
            keyA = 173;
            break;
        case 158:
            keyA = 115;
            break;
        case 159:
            keyA = 35;
            break;
        case 160:
            keyA = 160;
            break;
        case 161:
            keyA = 15;
            break;
        case 162:
            keyA = 72;
            break;
        case 163:
            keyA = 65;
            break;
        case 164:
            keyA = 125;
            break;
        case 165:
            keyA = 143;
            break;
        case 166:
            keyA = 86;
            break;
        case 167:
            keyA = 158;
            break;
        case 168:
            keyA = 140;
            break;
        case 169:
            keyA = 105;
            break;
        case 170:
            keyA = 14;
            break;
        case 171:
            keyA = 17;
            break;
        case 172:
            keyA = 189;
            break;
        case 173:
            keyA = 159;
            break;
        case 174:
            keyA = 25;
            break;
        case 175:
            keyA = 30;
            break;
        case 176:
            keyA = 168;
            break;
        case 177:
            keyA = 29;
            break;
        case 178:
            keyA = 190;
            break;
        case 179:
            keyA = 7;
            break;
        case 180:
            keyA = 236;
            break;
        case 181:
            keyA = 133;
            break;
        case 182:
            keyA = 139;
            break;
        case 183:
            keyA = 239;
            break;
        case 184:
            keyA = 252;
            break;
        case 185:
            keyA = 238;
            break;
        case 186:
            keyA = 4;
            break;
        case 187:
            keyA = 193;
            break;
        case 188:
            keyA = 73;
            break;
        case 189:
            keyA = 76;
            break;
        case 190:
            keyA = 42;
            break;
        case 191:
            keyA = 3;
            break;
        case 192:
            keyA = 94;
            break;
        case 193:
            keyA = 110;
            break;
        case 194:
            keyA = 164;
            break;
        case 195:
            keyA = 150;
            break;
        case 196:
            keyA = 230;
            break;
        case 197:
            keyA = 8;
            break;
        case 198:
            keyA = 251;
            break;
        case 199:
            keyA = 199;
            break;
        case 200:
            keyA = 147;
            break;
        case 201:
            keyA = 235;
            break;
        case 202:
            keyA = 83;
            break;
        case 203:
            keyA = 50;
            break;
        case 204:
            keyA = 77;
            break;
        case 205:
            keyA = 202;
            break;
        case 206:
            keyA = 92;
            break;
        case 207:
            keyA = 112;
            break;
        case 208:
            keyA = 183;
            break;
        case 209:
            keyA = 219;
            break;
        case 210:
            keyA = 226;
            break;
        case 211:
            keyA = 196;
            break;
        case 212:
            keyA = 43;
            break;
        case 213:
            keyA = 170;
            break;
        case 214:
            keyA = 56;
            break;
        case 215:
            keyA = 79;
            break;
        case 216:
            keyA = 54;
            break;
        case 217:
            keyA = 88;
            break;
        case 218:
            keyA = 12;
            break;
        case 219:
            keyA = 175;
            break;
        case 220:
            keyA = 163;
            break;
        case 221:
            keyA = 121;
            break;
        case 222:
            keyA = 20;
            break;
        case 223:
            keyA = 229;
            break;
        case 224:
            keyA = 53;
            break;
        case 225:
            keyA = 102;
            break;
        case 226:
            keyA = 243;
            break;
        case 227:
            keyA = 47;
            break;
        case 228:
            keyA = 192;
            break;
        case 229:
            keyA = 225;
            break;
        case 230:
            keyA = 174;
            break;
        case 231:
            keyA = 203;
            break;
        case 232:
            keyA = 188;
            break;
        case 233:
            keyA = 169;
            break;
        case 234:
            keyA = 66;
            break;
        case 235:
            keyA = 97;
            break;
        case 236:
            keyA = 214;
            break;
        case 237:
            keyA = 90;
            break;
        case 238:
            keyA = 10;
            break;
        case 239:
            keyA = 68;
            break;
        case 240:
            keyA = 255;
            break;
        case 241:
            keyA = 184;
            break;
        case 242:
            keyA = 13;
            break;
        case 243:
            keyA = 106;
            break;
        case 244:
            keyA = 132;
            break;
        case 245:
            keyA = 247;
            break;
        case 246:
            keyA = 48;
            break;
        case 247:
            keyA = 67;
            break;
        case 248:
            keyA = 149;
            break;
        case 249:
            keyA = 111;
            break;
        case 250:
            keyA = 18;
            break;
        case 251:
            keyA = 208;
            break;
        case 252:
            keyA = 117;
            break;
        case 253:
            keyA = 171;
            break;
        case 254:
            keyA = 51;
            break;
        default:
            keyA = 157;
            break;
        }

        int keyB = keyA;
        // keyC is the low byte of secretKey minus keyA, wrapped into 0..255; for example, with
        // keyA 218 and a low byte of 10, 10 - 218 = -208 becomes 48.
        int keyC = (secretKey & 0xFF) - keyB;
        if (keyC < 0)
            keyC += 256;

        // keyD is the second byte of secretKey minus keyA, wrapped the same way.
        int keyD = ((secretKey & 0xFFFF) >>> 8) - keyB;
        if (keyD < 0)
            keyD += 256;

        // Even positions are unmasked with keyC and odd positions with keyD, so the two halves of
        // the string use independent running keys.
        for (int ind = 0; ind < charBuffer.length; ind++) {
            if (ind % 2 == 0) {
                charBuffer[ind] ^= keyC;
                // The key is rotated right by three bits within a byte, then XORed with the char
                // just unmasked, so each char's key depends on all earlier chars of the same
                // parity.
                keyC = (((keyC >>> (int) 3) | (keyC << 5)) ^ charBuffer[ind]) & 0xFF;
            } else {
                charBuffer[ind] ^= keyD;
                keyD = (((keyD >>> 3) | (keyD << 5)) ^ charBuffer[ind]) & 0xFF;
            }
        }

        // The result is interned and stored in the cache slot before returning.
        String cachedValue = new String(charBuffer).intern();
        decodedStrings[index] = cachedValue;
        return cachedValue;
    }

    static {
        // Filled in order by the loop below; its 36 slots match decodedStrings and the range of
        // slots reached by decodeString.
        String[] decoded = new String[36];
        ViewContext[] prelimViewPage = new ViewContext[4];
        int count = 0;

        // Sets viewPages before any other member can run, so the shared array is non-null once
        // class setup finishes.
        setViewPages(prelimViewPage);

        String data = "";
        int dataLength = data.length();
        // The first chunk length is fixed; offset starts at -1 because each pass pre-increments
        // past the length char.
        int chunkLength = 25;
        int offset = -1;

        // Decodes the string table chunk by chunk; after the first chunk each length is read from the data
        decoding:
        while (true) {
            // Packed entries in the first source use key 118; the second source uses 93.
            int key = 118;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int position = 0;
                do {
                    int mask;
                    // The mask cycles through seven fixed values by position, and each char is
                    // XORed with key ^ mask.
                    switch (position % 7) {
                    case 0:
                        mask = 134;
                        break;
                    case 1:
                        mask = 131;
                        break;
                    case 2:
                        mask = 40;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 175;
                        break;
                    default:
                        mask = 3;
                        break;
                    }
                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                    position++;
                } while (position < chars.length);

                // stage -1 marks entries from the first source and stage 0 those from the second.
                String value = new String(chars).intern();
                if (stage == 0) {
                    decoded[count++] = value;
                    // offset now points at the next entry's length char, which gives the length of
                    // the next chunk.
                    offset += chunkLength;
                    if (offset >= dataLength) {
                        // Exhausting the second source ends the whole decoding loop.
                        break decoding;
                    }
                    chunkLength = data.charAt(offset);
                } else {
                    decoded[count++] = value;
                    offset += chunkLength;
                    if (offset < dataLength) {
                        chunkLength = data.charAt(offset);
                        // Returns to the outer loop, which resets key to 118 and reads the next
                        // first-source entry.
                        continue decoding;
                    }
                    // With the first source used up, switches to the second source with a fixed
                    // first chunk length of 26 and key 93.
                    data = "";
                    dataLength = "".length();
                    chunkLength = 26;
                    offset = -1;
                }
                key = 93;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }

        // Both tables must be in place before the decodeString calls below, because decodeString
        // reads both.
        encodedStrings = decoded;
        decodedStrings = new String[36];
        TEXT_B = decodeString(5454, -22842);
        TEXT_D = decodeString(5444, -3848);
        TEXT_A = decodeString(5468, 14348);
        // Uses the same key pair as the duplicate-name message in execute, so both resolve to the
        // same cached string.
        TEXT_C = decodeString(5443, -20277);
        TEXT_E = decodeString(5448, 7930);
    }

}
