package com.lorlator.tx.system.exchangeserver;

import com.lorlator.adapters.password.CustomPasswordAlgorithm;
import com.lorlator.appl.exchange.DatabaseExchangeConfig;
import com.lorlator.appl.exchange.ExchangeConfig;
import com.lorlator.appl.exchange.ExchangeType;
import com.lorlator.appl.exchange.OAuthExchangeServer;
import com.lorlator.dao.exchange.ExchangeServerDao;
import com.lorlator.system.context.UserContext;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;

public class SetExchangeServer implements Transaction {

    public static final String duplicateNameMessage;

    public static final String blankNameKey;
    public static final String invalidEmailKey;
    public static final String updatedKey;
    public static final String duplicateNameKey;

    private static int[] keys;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Builds the encoded string table and resolves the public constants
    static {
        String[] strings = new String[36];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        int segmentLength = '\u0007';
        setKeys(null);
        int key = 113;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            // each character is masked with the block key and a position-dependent value
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 210;
                        break;
                    case 1:
                        mask = 214;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            segmentLength = '\f';
            position = -1;
            key = 61;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[36];
        blankNameKey = decode(-20448, -15434);
        duplicateNameMessage = decode(-20469, 14404);
        invalidEmailKey = decode(-20417, 634);
        duplicateNameKey = decode(-20433, -13746);
        updatedKey = decode(-20447, -7651);
    }

    @Override
    public final void execute(TransactionContext context) {
        try {
            // Pre-checks
            try {
                if (!UserContext.getInstance().getExchangeSettings().isExchangeEnabled()) {
                    throw new IllegalStateException(decode(-20445, 17167));
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }
            final ExchangeServerDao exchangeServerDAO;
            try {
                exchangeServerDAO = new ExchangeServerDao(context.getConnection());
            } catch (Exception exception) {
                throw wrapException(exception);
            }
            String viewFile = decode(-20470, 15372);
            final String id = context.getStringParameter(decode(-20424, -30969));
            final String name = context.getStringParameter(decode(-20427, 27001));
            final String type = context.getStringParameter(decode(-20440, 27640));
            final String email = context.getStringParameter(decode(-20426, 18991));
            final String password = context.getStringParameter(decode(-20428, 10318));
            final String verifyPassword = context.getStringParameter(decode(-20435, 20260));
            final String url = context.getStringParameter(decode(-20438, 12513));
            final boolean isDefault = context.getYnParameter(decode(-20442, -22552));
            final boolean newRecord = context.getYnParameter(decode(-20420, -31917));
            final boolean isOAuth2 = ExchangeType.ExchangeOnline_OAuth2.name().equals(type);
            final String tenantId = context.getStringParameter(decode(-20423, -5313));
            final String clientId = context.getStringParameter(decode(-20472, 15096));
            final String clientSecret = context.getStringParameter(decode(-20446, -759));

            List<String> errors = new ArrayList<>();

            if (newRecord) {
                if (exchangeServerDAO.existsByName(id))
                    errors.add(duplicateNameMessage);
            } else {
                // validate name
                if (StringUtils.isBlank(name))
                    errors.add(decode(-20441, -11422));
                else {
                    List<ExchangeConfig> existingConfigs = exchangeServerDAO.findAll((String) null);
                    ExchangeConfig exConfig = DatabaseExchangeConfig.builder().id(id).name(name).build();
                    if (hasConflict(existingConfigs, exConfig))
                        errors.add(decode(-20419, -28832));
                }

                // validate email
                if (StringUtils.isBlank(email))
                    errors.add(decode(-20431, 11586));
                else if (!Validate.isEmail(email))
                    errors.add(decode(-20431, 11586));

                // validate type
                if (StringUtils.isBlank(type))
                    errors.add(decode(-20437, -24269));
                else {
                    if (!isOAuth2 && !isExchangeVersion(type))
                        errors.add(decode(-20437, -24269));
                }

                if (isOAuth2) {
                    // validate tenant id
                    if (StringUtils.isBlank(tenantId))
                        errors.add(decode(-20436, -13459));

                    // validate client id
                    if (StringUtils.isBlank(clientId))
                        errors.add(decode(-20432, -12279));

                    // validate client secret
                    if (StringUtils.isBlank(clientSecret))
                        errors.add(decode(-20443, -4973));
                } else {
                    // validate password
                    if (StringUtils.isBlank(password) || StringUtils.isBlank(verifyPassword))
                        errors.add(decode(-20429, -4672));
                    else if (!password.equals(verifyPassword))
                        errors.add(decode(-20422, -249));

                    // validate URL
                    if (StringUtils.isBlank(url))
                        errors.add(decode(-20418, -15738));
                    else if (!url.toLowerCase().contains(decode(-20444, 14471)))
                        errors.add(decode(-20430, -32537));
                }
            }

            // Persisting
            if (errors.isEmpty()) {
                ExchangeConfig config;
                if (isDefault) {
                    if (isOAuth2) {
                        config = OAuthExchangeServer.builder().id(context.getIDManager().getCurrentUser().getId())
                                .name(name).email(email).clientId(clientId).tenantId(tenantId)
                                .clientSecret(clientSecret).build();
                    } else {
                        config = DatabaseExchangeConfig.builder().id(context.getIDManager().getCurrentUser().getId())
                                .name(name).type(type).email(email).password(CustomPasswordAlgorithm.encryptOldFormat(password))
                                .url(url).build();
                    }
                } else if (newRecord) {
                    config = exchangeServerDAO.findById(id);
                } else {
                    ExchangeConfig existing = exchangeServerDAO.findById(id);
                    if (existing.getType().equals(type)
                            || (!existing.getType().equals(ExchangeType.ExchangeOnline_OAuth2.name()) && !isOAuth2)) {
                        if (isOAuth2) {
                            OAuthExchangeServer oAuthConfig = (OAuthExchangeServer) existing;
                            // update OAuth fields
                            oAuthConfig.setClientId(clientId);
                            oAuthConfig.setClientSecret(clientSecret);
                            oAuthConfig.setTenantId(tenantId);
                            config = oAuthConfig;
                        } else {
                            DatabaseExchangeConfig dbConfig = (DatabaseExchangeConfig) existing;
                            String oldPassword = dbConfig.getPassword();
                            // a numeric zero keeps the stored password
                            if (NumberUtils.isNumber(password) && Integer.parseInt(password) == 0)
                                dbConfig.setPassword(oldPassword);
                            else
                                dbConfig.setPassword(CustomPasswordAlgorithm.encryptOldFormat(password));
                            dbConfig.setUrl(url);
                            config = dbConfig;
                        }
                        // update common fields
                        config.setName(name);
                        config.setType(type);
                        config.setEmail(email);
                    } else {
                        if (isOAuth2) {
                            config = OAuthExchangeServer.builder().id(existing.getId()).name(name).email(email)
                                    .clientId(clientId).tenantId(tenantId).clientSecret(clientSecret).build();
                        } else {
                            config = DatabaseExchangeConfig.builder().id(existing.getId()).name(name).type(type).email(email)
                                    .password(CustomPasswordAlgorithm.encryptOldFormat(password)).url(url).build();
                        }
                        config.setUserId(existing.getUserId());
                        config.setTimestamp(existing.getTimestamp());
                    }
                }
                try {
                    if (newRecord) {
                        exchangeServerDAO.insert(config);
                        viewFile = decode(-20447, -7651);
                    } else {
                        List<ExchangeConfig> existingConfigs = exchangeServerDAO.findAll((String) null);
                        if (hasConflict(existingConfigs, config)) {
                            viewFile = decode(-20419, -28832);
                        } else {
                            if (isDefault) {
                                exchangeServerDAO.insert(config, context.getUserSession().getUser());
                            } else {
                                exchangeServerDAO.update(config, context.getUserSession().getUser());
                            }
                            context.setRedirectUrl(context.getTransactionUrl(decode(-20425, 24277)));
                            return;
                        }
                    }
                } catch (Exception exception) {
                    LoggerFactory.getLogger().error(decode(-20421, -25369) + exception);
                    viewFile = decode(-20471, -25195);
                }
            }
            showView(context, viewFile, errors);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    void showView(TransactionContext context, String viewIdentifier, List<String> errors) {
        context.setView(new ExchangeServerView(this, errors, context, viewIdentifier));
    }

    public boolean hasConflict(List<ExchangeConfig> existingConfigs, ExchangeConfig newConfig) {
        if (newConfig == null || newConfig.getName() == null)
            return true;
        for (ExchangeConfig config : existingConfigs) {
            if (config.getName().equalsIgnoreCase(newConfig.getName()) && !config.getId().equals(newConfig.getId()))
                return true;
        }
        return false;
    }

    public boolean isExchangeVersion(String type) {
        ExchangeVersion[] versions = ExchangeVersion.values();
        for (ExchangeVersion ev : versions) {
            if (ev.name().equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    public static void setKeys(int[] v) { keys = v; }
    public static int[] getKeys() { return keys; }

    private static Exception wrapException(Exception exception) {
        return exception;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decode(int id, int seed) {
        int index = (id ^ 0xffffb028) & 0xffff;
        if (SetExchangeServer.decodedStrings[index] == null) {
            char[] chars = SetExchangeServer.encodedStrings[index].toCharArray();
            int base;
            switch (chars[0] & 0xff) {
                case 0:
                    base = 210;
                    break;
                case 1:
                    base = 177;
                    break;
                case 2:
                    base = 63;
                    break;
                case 3:
                    base = 46;
                    break;
                case 4:
                    base = 21;
                    break;
                case 5:
                    base = 203;
                    break;
                case 6:
                    base = 156;
                    break;
                case 7:
                    base = 201;
                    break;
                case 8:
                    base = 185;
                    break;
                case 9:
                    base = 245;
                    break;
                case 10:
                    base = 84;
                    break;
                case 11:
                    base = 229;
                    break;
                case 12:
                    base = 28;
                    break;
                case 13:
                    base = 81;
                    break;
                case 14:
                    base = 192;
                    break;
                case 15:
                    base = 74;
                    break;
                case 16:
                    base = 209;
                    break;
                case 17:
                    base = 4;
                    break;
                case 18:
                    base = 106;
                    break;
                case 19:
                    base = 226;
                    break;
                case 20:
                    base = 15;
                    break;
                case 21:
                    base = 33;
                    break;
                case 22:
                    base = 168;
                    break;
                case 23:
                    base = 208;
                    break;
                case 24:
                    base = 73;
                    break;
                case 25:
                    base = 67;
                    break;
                case 26:
                    base = 127;
                    break;
                case 27:
                    base = 233;
                    break;
                case 28:
                    base = 162;
                    break;
                case 29:
                    base = 205;
                    break;
                case 30:
                    base = 234;
                    break;
                case 31:
                    base = 117;
                    break;
                case 32:
                    base = 36;
                    break;
                case 33:
                    base = 129;
                    break;
                case 34:
                    base = 166;
                    break;
                case 35:
                    base = 155;
                    break;
                case 36:
                    base = 122;
                    break;
                case 37:
                    base = 58;
                    break;
                case 38:
                    base = 228;
                    break;
                case 39:
                    base = 197;
                    break;
                case 40:
                    base = 22;
                    break;
                case 41:
                    base = 105;
                    break;
                case 42:
                    base = 137;
                    break;
                case 43:
                    base = 175;
                    break;
                case 44:
                    base = 190;
                    break;
                case 45:
                    base = 114;
                    break;
                case 46:
                    base = 6;
                    break;
                case 47:
                    base = 142;
                    break;
                case 48:
                    base = 196;
                    break;
                case 49:
                    base = 206;
                    break;
                case 50:
                    base = 12;
                    break;
                case 51:
                    base = 103;
                    break;
                case 52:
                    base = 134;
                    break;
                case 53:
                    base = 79;
                    break;
                case 54:
                    base = 230;
                    break;
                case 55:
                    base = 35;
                    break;
                case 56:
                    base = 91;
                    break;
                case 57:
                    base = 194;
                    break;
                case 58:
                    base = 237;
                    break;
                case 59:
                    base = 157;
                    break;
                case 60:
                    base = 115;
                    break;
                case 61:
                    base = 45;
                    break;
                case 62:
                    base = 138;
                    break;
                case 63:
                    base = 181;
                    break;
                case 64:
                    base = 159;
                    break;
                case 65:
                    base = 220;
                    break;
                case 66:
                    base = 135;
                    break;
                case 67:
                    base = 227;
                    break;
                case 68:
                    base = 62;
                    break;
                case 69:
                    base = 70;
                    break;
                case 70:
                    base = 113;
                    break;
                case 71:
                    base = 131;
                    break;
                case 72:
                    base = 217;
                    break;
                case 73:
                    base = 99;
                    break;
                case 74:
                    base = 110;
                    break;
                case 75:
                    base = 96;
                    break;
                case 76:
                    base = 215;
                    break;
                case 77:
                    base = 109;
                    break;
                case 78:
                    base = 182;
                    break;
                case 79:
                    base = 169;
                    break;
                case 80:
                    base = 52;
                    break;
                case 81:
                    base = 89;
                    break;
                case 82:
                    base = 34;
                    break;
                case 83:
                    base = 13;
                    break;
                case 84:
                    base = 186;
                    break;
                case 85:
                    base = 102;
                    break;
                case 86:
                    base = 88;
                    break;
                case 87:
                    base = 39;
                    break;
                case 88:
                    base = 16;
                    break;
                case 89:
                    base = 139;
                    break;
                case 90:
                    base = 57;
                    break;
                case 91:
                    base = 247;
                    break;
                case 92:
                    base = 82;
                    break;
                case 93:
                    base = 126;
                    break;
                case 94:
                    base = 132;
                    break;
                case 95:
                    base = 20;
                    break;
                case 96:
                    base = 246;
                    break;
                case 97:
                    base = 78;
                    break;
                case 98:
                    base = 167;
                    break;
                case 99:
                    base = 98;
                    break;
                case 100:
                    base = 200;
                    break;
                case 101:
                    base = 189;
                    break;
                case 102:
                    base = 184;
                    break;
                case 103:
                    base = 221;
                    break;
                case 104:
                    base = 18;
                    break;
                case 105:
                    base = 172;
                    break;
                case 106:
                    base = 0;
                    break;
                case 107:
                    base = 239;
                    break;
                case 108:
                    base = 193;
                    break;
                case 109:
                    base = 26;
                    break;
                case 110:
                    base = 85;
                    break;
                case 111:
                    base = 80;
                    break;
                case 112:
                    base = 87;
                    break;
                case 113:
                    base = 204;
                    break;
                case 114:
                    base = 224;
                    break;
                case 115:
                    base = 95;
                    break;
                case 116:
                    base = 173;
                    break;
                case 117:
                    base = 125;
                    break;
                case 118:
                    base = 29;
                    break;
                case 119:
                    base = 252;
                    break;
                case 120:
                    base = 90;
                    break;
                case 121:
                    base = 183;
                    break;
                case 122:
                    base = 240;
                    break;
                case 123:
                    base = 107;
                    break;
                case 124:
                    base = 86;
                    break;
                case 125:
                    base = 54;
                    break;
                case 126:
                    base = 253;
                    break;
                case 127:
                    base = 158;
                    break;
                case 128:
                    base = 38;
                    break;
                case 129:
                    base = 160;
                    break;
                case 130:
                    base = 243;
                    break;
                case 131:
                    base = 198;
                    break;
                case 132:
                    base = 83;
                    break;
                case 133:
                    base = 93;
                    break;
                case 134:
                    base = 25;
                    break;
                case 135:
                    base = 222;
                    break;
                case 136:
                    base = 163;
                    break;
                case 137:
                    base = 37;
                    break;
                case 138:
                    base = 128;
                    break;
                case 139:
                    base = 148;
                    break;
                case 140:
                    base = 23;
                    break;
                case 141:
                    base = 55;
                    break;
                case 142:
                    base = 170;
                    break;
                case 143:
                    base = 213;
                    break;
                case 144:
                    base = 31;
                    break;
                case 145:
                    base = 5;
                    break;
                case 146:
                    base = 144;
                    break;
                case 147:
                    base = 238;
                    break;
                case 148:
                    base = 51;
                    break;
                case 149:
                    base = 19;
                    break;
                case 150:
                    base = 136;
                    break;
                case 151:
                    base = 140;
                    break;
                case 152:
                    base = 164;
                    break;
                case 153:
                    base = 108;
                    break;
                case 154:
                    base = 27;
                    break;
                case 155:
                    base = 232;
                    break;
                case 156:
                    base = 9;
                    break;
                case 157:
                    base = 216;
                    break;
                case 158:
                    base = 188;
                    break;
                case 159:
                    base = 10;
                    break;
                case 160:
                    base = 1;
                    break;
                case 161:
                    base = 30;
                    break;
                case 162:
                    base = 47;
                    break;
                case 163:
                    base = 255;
                    break;
                case 164:
                    base = 248;
                    break;
                case 165:
                    base = 218;
                    break;
                case 166:
                    base = 65;
                    break;
                case 167:
                    base = 76;
                    break;
                case 168:
                    base = 71;
                    break;
                case 169:
                    base = 150;
                    break;
                case 170:
                    base = 145;
                    break;
                case 171:
                    base = 249;
                    break;
                case 172:
                    base = 171;
                    break;
                case 173:
                    base = 120;
                    break;
                case 174:
                    base = 211;
                    break;
                case 175:
                    base = 123;
                    break;
                case 176:
                    base = 24;
                    break;
                case 177:
                    base = 154;
                    break;
                case 178:
                    base = 152;
                    break;
                case 179:
                    base = 244;
                    break;
                case 180:
                    base = 250;
                    break;
                case 181:
                    base = 97;
                    break;
                case 182:
                    base = 191;
                    break;
                case 183:
                    base = 133;
                    break;
                case 184:
                    base = 141;
                    break;
                case 185:
                    base = 176;
                    break;
                case 186:
                    base = 32;
                    break;
                case 187:
                    base = 101;
                    break;
                case 188:
                    base = 235;
                    break;
                case 189:
                    base = 2;
                    break;
                case 190:
                    base = 223;
                    break;
                case 191:
                    base = 207;
                    break;
                case 192:
                    base = 66;
                    break;
                case 193:
                    base = 49;
                    break;
                case 194:
                    base = 17;
                    break;
                case 195:
                    base = 53;
                    break;
                case 196:
                    base = 14;
                    break;
                case 197:
                    base = 69;
                    break;
                case 198:
                    base = 60;
                    break;
                case 199:
                    base = 153;
                    break;
                case 200:
                    base = 199;
                    break;
                case 201:
                    base = 121;
                    break;
                case 202:
                    base = 212;
                    break;
                case 203:
                    base = 147;
                    break;
                case 204:
                    base = 59;
                    break;
                case 205:
                    base = 219;
                    break;
                case 206:
                    base = 40;
                    break;
                case 207:
                    base = 225;
                    break;
                case 208:
                    base = 68;
                    break;
                case 209:
                    base = 130;
                    break;
                case 210:
                    base = 149;
                    break;
                case 211:
                    base = 50;
                    break;
                case 212:
                    base = 64;
                    break;
                case 213:
                    base = 143;
                    break;
                case 214:
                    base = 44;
                    break;
                case 215:
                    base = 165;
                    break;
                case 216:
                    base = 3;
                    break;
                case 217:
                    base = 195;
                    break;
                case 218:
                    base = 146;
                    break;
                case 219:
                    base = 180;
                    break;
                case 220:
                    base = 254;
                    break;
                case 221:
                    base = 242;
                    break;
                case 222:
                    base = 104;
                    break;
                case 223:
                    base = 8;
                    break;
                case 224:
                    base = 7;
                    break;
                case 225:
                    base = 94;
                    break;
                case 226:
                    base = 42;
                    break;
                case 227:
                    base = 116;
                    break;
                case 228:
                    base = 77;
                    break;
                case 229:
                    base = 241;
                    break;
                case 230:
                    base = 231;
                    break;
                case 231:
                    base = 75;
                    break;
                case 232:
                    base = 100;
                    break;
                case 233:
                    base = 41;
                    break;
                case 234:
                    base = 56;
                    break;
                case 235:
                    base = 151;
                    break;
                case 236:
                    base = 236;
                    break;
                case 237:
                    base = 179;
                    break;
                case 238:
                    base = 202;
                    break;
                case 239:
                    base = 214;
                    break;
                case 240:
                    base = 43;
                    break;
                case 241:
                    base = 187;
                    break;
                case 242:
                    base = 174;
                    break;
                case 243:
                    base = 118;
                    break;
                case 244:
                    base = 251;
                    break;
                case 245:
                    base = 161;
                    break;
                case 246:
                    base = 92;
                    break;
                case 247:
                    base = 48;
                    break;
                case 248:
                    base = 124;
                    break;
                case 249:
                    base = 111;
                    break;
                case 250:
                    base = 112;
                    break;
                case 251:
                    base = 61;
                    break;
                case 252:
                    base = 178;
                    break;
                case 253:
                    base = 11;
                    break;
                case 254:
                    base = 72;
                    break;
                default:
                    base = 119;
                    break;
            }
            // the low byte of the seed keys even positions, the high byte odd positions
            int evenKey = (seed & 0xff) - base;
            if (evenKey < 0)
                evenKey += 256;
            int oddKey = ((seed & 0xffff) >>> 8) - base;
            if (oddKey < 0)
                oddKey += 256;
            for (int position = 0; position < chars.length; position++) {
                if (position % 2 == 0) {
                    chars[position] = ((char)(chars[position] ^ evenKey));
                    int decoded = chars[position];
                    evenKey = ((decoded ^ (evenKey >>> 3 | evenKey << 5)) & 0xff);
                } else {
                    chars[position] = ((char)(chars[position] ^ oddKey));
                    int decoded = chars[position];
                    oddKey = ((decoded ^ (oddKey >>> 3 | oddKey << 5)) & 0xff);
                }
            }
            SetExchangeServer.decodedStrings[index] = new String(chars).intern();
        }
        return SetExchangeServer.decodedStrings[index];
    }
}
