package com.lorlator.tx.catalog.dynamicattributes;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.catalog.InvalidAttributeNumberEvent;
import com.lorlator.appl.catalog.InvalidAttributeValueEvent;
import com.lorlator.appl.catalog.AttributeEventList;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.catalog.dynamicattributes.DropDownAttributeValue;
import com.lorlator.appl.catalog.dynamicattributes.FileAttributeValue;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeGroup;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeOwner;
import com.lorlator.appl.catalog.dynamicattributes.OrganizationLimit;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeRecords;
import com.lorlator.appl.criteria.builder.CriteriaFactory;
import com.lorlator.appl.loader.DynamicAttributeLoader;
import com.lorlator.appl.permission.PermissionFlags;
import com.lorlator.appl.repository.RepositoryItem;
import com.lorlator.appl.search.criteria.DynamicAttributeCriteria;
import com.lorlator.appl.search.criteria.ReviewHelper;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.search.filters.UserAssignee;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.SessionAttributeDao;
import com.lorlator.dao.appl.condition.Condition;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attributes.AttributePermissions;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DynamicAttributeHelper {

    private final DynamicAttributeLoader attributeSetLoader;
    private final OrganizationLimit ownerType;
    // Shared marker; while it is set, the loops below stop after their first entry.
    private static String cachedValue;
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    // Unpacks the encoded string table.
    static {
        String[] strings = new String[8];
        int count = 0;
        setCachedValue(null);
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0004';
        int offset = -1;
        int seed = 32;
        boolean lastTable = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 166;
                        break;
                    case 1:
                        mask = 20;
                        break;
                    case 2:
                        mask = 236;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 141;
                        break;
                    case 5:
                        mask = 198;
                        break;
                    default:
                        mask = 147;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ mask));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else if (!lastTable) {
                packed = "";
                packedLength = packed.length();
                chunkLength = '\u0005';
                offset = -1;
                seed = 210;
                lastTable = true;
            } else {
                break;
            }
        }
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[8];
    }

    public DynamicAttributeHelper(DynamicAttributeLoader attributeSetLoader, OrganizationLimit ownerType) {
        this.attributeSetLoader = attributeSetLoader;
        this.ownerType = ownerType;
    }

    public DynamicAttributeGroup getAttributeSet(Connection connection, boolean isAdmin) {
        return attributeSetLoader.loadAttributeGroup(ownerType, connection, isAdmin);
    }

    public Map<DynamicAttribute, String> readAttributeValues(TransactionContext tx) {
        Map<DynamicAttribute, String> map = Maps.newHashMap();
        String flag = getCachedValue();
        DynamicAttributeGroup set =
                                            getAttributeSet(tx.getConnection(), false);
        for (DynamicAttribute ca : set.getAttributes()) {
            String paramKey = decodeString(30372, 23857) + ca.getAttributeId();
            String value = tx.getStringParameter(paramKey, "");
            if (AttributeSet.DATE == ca.getType()) {
                Date dateValue = tx.getTimestampParameter(paramKey);
                if (dateValue != null) {
                    value = String.valueOf(dateValue.getTime());
                }
            } else if (AttributeSet.FILE == ca.getType() && StringUtils.isNotBlank(value)) {
                value = tx.getStringParameter(decodeString(30368, -15716) + paramKey, "");
            }
            map.put(ca, value);
            if (flag != null) {
                break;
            }
        }
        return map;
    }

    public Map<String, DynamicAttribute2> buildAttributes(TransactionContext tx, DynamicAttributeOwner ontoError,
            AttributeEventList eventList) {
        String ao =
                                               tx.getStringParameter(decodeString(30370, -12564), decodeString(30369, 11838));
        String objectId =
                                                        tx.getStringParameter(decodeString(30371, 24524), "");
        Map<DynamicAttribute, String> values = readAttributeValues
                                                            (tx);
        return buildAttributesWithoutUpdate(tx.getContextManager(), tx.getConnection(), tx.assignmentOrNull(),
                ontoError, values, objectId, ao, eventList);
    }

    public Map<String, DynamicAttribute2> buildAttributesWithoutUpdate(ContextManager cm, Connection connection,
            UserAssignment userAssignment, DynamicAttributeOwner ontoError,
            Map<DynamicAttribute, String> attributeValues, String objectId, String ao, AttributeEventList eventList) {
        return buildAttributeMap(cm, connection, userAssignment, ontoError, attributeValues, false, objectId, ao,
                eventList);
    }

    public Map<String, DynamicAttribute2> buildAttributeMap(ContextManager cm, Connection connection,
            UserAssignment userAssignment, DynamicAttributeOwner ontoError,
            Map<DynamicAttribute, String> attributeValues, boolean isReport, String objectId, String ao,
            AttributeEventList eventList) {
        Map<String, DynamicAttribute2> dynamicAttributes = Maps.newHashMap();
        String flag = getCachedValue();
        Map<String, PermissionFlags> map = AttributePermissions.load(connection, cm, userAssignment,
                attributeValues.keySet(), ownerType);
        if (ownerType != OrganizationLimit.CERTIFICATE_AWARD) {
            ontoError.load(connection);
        }
        Map<String, String> dbSessionAttributes = new SessionAttributeDao(connection).loadAttributeValues(objectId,
                ao);
        for (Map.Entry<DynamicAttribute, String> entry : attributeValues.entrySet()) {
            DynamicAttribute ca = entry.getKey();
            String value = entry.getValue();
            try {
                PermissionFlags permissionFlags = map.get(ca.getAttributeId());
                boolean permitted = isReport ? permissionFlags.isViewable() : permissionFlags.isEditable();
                if (permitted) {
                    ca.checkType(value);
                    if (ca.getType() == AttributeSet.DROP_DOWN) {
                        dynamicAttributes.put(ca.getAttributeId(),
                                new DropDownAttributeValue(ca, value));
                        if (flag != null) {
                            dynamicAttributes.put(ca.getAttributeId(),
                                    new DynamicAttribute2(
                                            ca.getAttributeId(), value, ca.getType()));
                        }
                    } else {
                        dynamicAttributes.put(ca.getAttributeId(),
                                new DynamicAttribute2(
                                        ca.getAttributeId(), value, ca.getType()));
                    }
                }
                // Attributes the user may not set keep their stored value
                if (!permitted || flag != null) {
                    if (ownerType == OrganizationLimit.TRANSCRIPT) {
                        dynamicAttributes.put(ca.getAttributeId(),
                                new DynamicAttribute2(
                                        ca.getAttributeId(), ontoError.getAttribute(ca.getAttributeId()).getValue(),
                                        ca.getType()));
                    } else if (ownerType == OrganizationLimit.SESSION) {
                        dynamicAttributes.put(ca.getAttributeId(),
                                new DynamicAttribute2(
                                        ca.getAttributeId(), dbSessionAttributes.get(ca.getAttributeId()), ca.getType()));
                    }  else if (ownerType == OrganizationLimit.MODULE) {
                        dynamicAttributes.put(ca.getAttributeId(),
                                new DynamicAttribute2(
                                        ca.getAttributeId(), ontoError.getAttribute(ca.getAttributeId()).getValue(),
                                        ca.getType()));
                    } else if (ownerType == OrganizationLimit.ORGANIZATION) {
                        dynamicAttributes.put(ca.getAttributeId(),
                                new DynamicAttribute2(
                                        ca.getAttributeId(), ontoError.getAttribute(ca.getAttributeId()).getValue(),
                                        ca.getType()));
                    }
                }
            } catch (NumberFormatException ex) {
                if (ownerType == OrganizationLimit.ORGANIZATION || ownerType == OrganizationLimit.QUESTION
                        || ownerType == OrganizationLimit.CERTIFICATE_AWARD) {
                    dynamicAttributes.put(ca.getAttributeId(),
                            new DynamicAttribute2(
                                    ca.getAttributeId(), value, ca.getType()));
                    if (flag != null) {
                        dynamicAttributes.put(ca.getAttributeId(),
                                new DynamicAttribute2(
                                        ca.getAttributeId(), ontoError.getAttribute(ca.getAttributeId()).getValue(),
                                        ca.getType()));
                    }
                } else {
                    dynamicAttributes.put(ca.getAttributeId(),
                            new DynamicAttribute2(
                                    ca.getAttributeId(), ontoError.getAttribute(ca.getAttributeId()).getValue(),
                                    ca.getType()));
                }
                if (eventList != null) {
                    eventList.add(new InvalidAttributeNumberEvent(ca));
                }
            } catch (RuntimeException ex) {
                if (ownerType == OrganizationLimit.CERTIFICATE_AWARD) {
                    dynamicAttributes.put(ca.getAttributeId(),
                            new DynamicAttribute2(
                                    ca.getAttributeId(), value, ca.getType()));
                    if (flag != null) {
                        dynamicAttributes.put(ca.getAttributeId(),
                                new DynamicAttribute2(
                                        ca.getAttributeId(), ontoError.getAttribute(ca.getAttributeId()).getValue(),
                                        ca.getType()));
                    }
                } else {
                    dynamicAttributes.put(ca.getAttributeId(),
                            new DynamicAttribute2(
                                    ca.getAttributeId(), ontoError.getAttribute(ca.getAttributeId()).getValue(),
                                    ca.getType()));
                }
                if (eventList != null) {
                    eventList.add(new InvalidAttributeValueEvent(ca));
                }
            }
            if (flag != null) {
                break;
            }
        }
        if (ViewContext.getState() != null) {
            setCachedValue(decodeString(30373, -25929));
        }
        return dynamicAttributes;
    }

    public Map<String, String> buildAttributeStrings(TransactionContext tx, DynamicAttributeOwner ontoError,
            AttributeEventList eventList) {
        String ao =
                                               tx.getStringParameter(decodeString(30370, -12564), decodeString(30369, 11838));
        String objectId =
                                                        tx.getStringParameter(decodeString(30371, 24524), "");
        Map<DynamicAttribute, String> values = readAttributeValues
                                                            (tx);
        return buildAttributeStringsWithoutUpdate(tx.getContextManager(), tx.getConnection(), tx.assignmentOrNull(),
                ontoError, values, objectId, ao, eventList);
    }

    public Map<String, String> buildAttributeStringsWithoutUpdate(ContextManager cm, Connection connection,
            UserAssignment userAssignment, DynamicAttributeOwner ontoError,
            Map<DynamicAttribute, String> attributeValues, String objectId, String ao, AttributeEventList eventList) {
        return buildAttributeStringMap(cm, connection, userAssignment, ontoError, attributeValues, false, objectId,
                ao, eventList);
    }

    public Map<String, String> buildAttributeStringMap(ContextManager cm, Connection connection,
            UserAssignment userAssignment, DynamicAttributeOwner ontoError,
            Map<DynamicAttribute, String> attributeValues, boolean isReport, String objectId, String ao,
            AttributeEventList eventList) {
        Map<String, String> dynamicAttributeStrings = Maps.newHashMap();
        String flag = getCachedValue();
        Map<String, DynamicAttribute2> dynamicAttributes = buildAttributeMap(cm, connection, userAssignment,
                ontoError, attributeValues, isReport, objectId, ao, eventList);
        for (Map.Entry<String, DynamicAttribute2> entry : dynamicAttributes.entrySet()) {
            dynamicAttributeStrings.put(entry.getKey(), entry
                                                                                             .getValue().getValue());
            if (flag != null) {
                break;
            }
        }
        return dynamicAttributeStrings;
    }

    public ReviewHelper buildCriteria(TransactionContext tx, OrganizationLimit ownerType, ObjectType objectType,
            DynamicAttributeRecords records, Condition condition) {
        ReviewHelper sh = new ReviewHelper();
        String flag = getCachedValue();
        for (UserAssignee filter : CriteriaFactory.createCriteria(sh, tx.getContextManager(),
                                                        tx.getConnection(), tx.getUserSession().getLocale(), tx.getTitleAndIdFormat(), true,
                                                        decodeString(30375, -28253), ownerType, objectType, records, condition, tx.getPermittedObjectPool())) {
            filter.apply(tx);
            if (filter instanceof DynamicAttributeCriteria) {
                sh.addCriteriaData(
                                                                                                                 ((DynamicAttributeCriteria) filter).getCriteriaData());
            }
            if (flag != null) {
                ViewContext.setState(decodeString(30374, -8308));
                break;
            }
        }
        return sh;
    }

    public ReviewHelper buildCriteriaWithoutPool(TransactionContext tx, OrganizationLimit ownerType,
            ObjectType objectType, DynamicAttributeRecords records) {
        return buildCriteria(tx, ownerType, objectType, records, null);
    }

    public static void resolveFileAttributes(ImmutableMap<String, DynamicAttribute> typesById,
            Map<String, DynamicAttribute2> attributes, final Map<String, RepositoryItem> itemsByKey) {
        String flag = getCachedValue();
        for (final String key : attributes.keySet()) {
            if (typesById.get(key).getType() == AttributeSet.FILE) {
                DynamicAttribute2 attr = attributes.get(key);
                if (attr != null && StringUtils.isNotBlank(attr.getValue())) {
                    attributes.put(key, new FileAttributeValue(key, itemsByKey.get(attr
                                                                                     .getValue())));
                }
            }
            if (flag != null) {
                break;
            }
        }
    }

    public static void setCachedValue(String cachedValue) {
        DynamicAttributeHelper.cachedValue = cachedValue;
    }

    public static String getCachedValue() {
        return cachedValue;
    }

    // Decodes the string stored at the given slot and caches the result.
    private static String decodeString(int index, int key) {
        int slot = ((index ^ 0x76a0) & 0xffff);
        if (DECODED_STRINGS[slot] == null) {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            int mask;
            switch ((chars[0] & 0xff)) {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 62;
                    break;
                case 4:
                    mask = 232;
                    break;
                case 5:
                    mask = 93;
                    break;
                case 6:
                    mask = 136;
                    break;
                case 7:
                    mask = 66;
                    break;
                case 8:
                    mask = 210;
                    break;
                case 9:
                    mask = 243;
                    break;
                case 10:
                    mask = 110;
                    break;
                case 11:
                    mask = 182;
                    break;
                case 12:
                    mask = 253;
                    break;
                case 13:
                    mask = 252;
                    break;
                case 14:
                    mask = 39;
                    break;
                case 15:
                    mask = 95;
                    break;
                case 16:
                    mask = 84;
                    break;
                case 17:
                    mask = 47;
                    break;
                case 18:
                    mask = 254;
                    break;
                case 19:
                    mask = 149;
                    break;
                case 20:
                    mask = 77;
                    break;
                case 21:
                    mask = 166;
                    break;
                case 22:
                    mask = 42;
                    break;
                case 23:
                    mask = 69;
                    break;
                case 24:
                    mask = 189;
                    break;
                case 25:
                    mask = 55;
                    break;
                case 26:
                    mask = 83;
                    break;
                case 27:
                    mask = 231;
                    break;
                case 28:
                    mask = 91;
                    break;
                case 29:
                    mask = 80;
                    break;
                case 30:
                    mask = 236;
                    break;
                case 31:
                    mask = 165;
                    break;
                case 32:
                    mask = 105;
                    break;
                case 33:
                    mask = 173;
                    break;
                case 34:
                    mask = 132;
                    break;
                case 35:
                    mask = 50;
                    break;
                case 36:
                    mask = 128;
                    break;
                case 37:
                    mask = 46;
                    break;
                case 38:
                    mask = 146;
                    break;
                case 39:
                    mask = 225;
                    break;
                case 40:
                    mask = 222;
                    break;
                case 41:
                    mask = 175;
                    break;
                case 42:
                    mask = 195;
                    break;
                case 43:
                    mask = 117;
                    break;
                case 44:
                    mask = 75;
                    break;
                case 45:
                    mask = 171;
                    break;
                case 46:
                    mask = 119;
                    break;
                case 47:
                    mask = 164;
                    break;
                case 48:
                    mask = 4;
                    break;
                case 49:
                    mask = 52;
                    break;
                case 50:
                    mask = 152;
                    break;
                case 51:
                    mask = 148;
                    break;
                case 52:
                    mask = 90;
                    break;
                case 53:
                    mask = 211;
                    break;
                case 54:
                    mask = 140;
                    break;
                case 55:
                    mask = 107;
                    break;
                case 56:
                    mask = 141;
                    break;
                case 57:
                    mask = 86;
                    break;
                case 58:
                    mask = 76;
                    break;
                case 59:
                    mask = 229;
                    break;
                case 60:
                    mask = 97;
                    break;
                case 61:
                    mask = 58;
                    break;
                case 62:
                    mask = 183;
                    break;
                case 63:
                    mask = 206;
                    break;
                case 64:
                    mask = 27;
                    break;
                case 65:
                    mask = 125;
                    break;
                case 66:
                    mask = 147;
                    break;
                case 67:
                    mask = 249;
                    break;
                case 68:
                    mask = 138;
                    break;
                case 69:
                    mask = 223;
                    break;
                case 70:
                    mask = 41;
                    break;
                case 71:
                    mask = 202;
                    break;
                case 72:
                    mask = 51;
                    break;
                case 73:
                    mask = 220;
                    break;
                case 74:
                    mask = 13;
                    break;
                case 75:
                    mask = 187;
                    break;
                case 76:
                    mask = 9;
                    break;
                case 77:
                    mask = 242;
                    break;
                case 78:
                    mask = 145;
                    break;
                case 79:
                    mask = 207;
                    break;
                case 80:
                    mask = 48;
                    break;
                case 81:
                    mask = 111;
                    break;
                case 82:
                    mask = 213;
                    break;
                case 83:
                    mask = 16;
                    break;
                case 84:
                    mask = 32;
                    break;
                case 85:
                    mask = 134;
                    break;
                case 86:
                    mask = 68;
                    break;
                case 87:
                    mask = 70;
                    break;
                case 88:
                    mask = 204;
                    break;
                case 89:
                    mask = 65;
                    break;
                case 90:
                    mask = 215;
                    break;
                case 91:
                    mask = 38;
                    break;
                case 92:
                    mask = 67;
                    break;
                case 93:
                    mask = 157;
                    break;
                case 94:
                    mask = 244;
                    break;
                case 95:
                    mask = 154;
                    break;
                case 96:
                    mask = 100;
                    break;
                case 97:
                    mask = 199;
                    break;
                case 98:
                    mask = 179;
                    break;
                case 99:
                    mask = 25;
                    break;
                case 100:
                    mask = 169;
                    break;
                case 101:
                    mask = 20;
                    break;
                case 102:
                    mask = 151;
                    break;
                case 103:
                    mask = 247;
                    break;
                case 104:
                    mask = 214;
                    break;
                case 105:
                    mask = 193;
                    break;
                case 106:
                    mask = 11;
                    break;
                case 107:
                    mask = 192;
                    break;
                case 108:
                    mask = 29;
                    break;
                case 109:
                    mask = 170;
                    break;
                case 110:
                    mask = 8;
                    break;
                case 111:
                    mask = 63;
                    break;
                case 112:
                    mask = 228;
                    break;
                case 113:
                    mask = 79;
                    break;
                case 114:
                    mask = 178;
                    break;
                case 115:
                    mask = 176;
                    break;
                case 116:
                    mask = 191;
                    break;
                case 117:
                    mask = 144;
                    break;
                case 118:
                    mask = 116;
                    break;
                case 119:
                    mask = 185;
                    break;
                case 120:
                    mask = 40;
                    break;
                case 121:
                    mask = 23;
                    break;
                case 122:
                    mask = 22;
                    break;
                case 123:
                    mask = 36;
                    break;
                case 124:
                    mask = 15;
                    break;
                case 125:
                    mask = 190;
                    break;
                case 126:
                    mask = 221;
                    break;
                case 127:
                    mask = 122;
                    break;
                case 128:
                    mask = 96;
                    break;
                case 129:
                    mask = 241;
                    break;
                case 130:
                    mask = 238;
                    break;
                case 131:
                    mask = 14;
                    break;
                case 132:
                    mask = 198;
                    break;
                case 133:
                    mask = 17;
                    break;
                case 134:
                    mask = 2;
                    break;
                case 135:
                    mask = 82;
                    break;
                case 136:
                    mask = 60;
                    break;
                case 137:
                    mask = 133;
                    break;
                case 138:
                    mask = 226;
                    break;
                case 139:
                    mask = 7;
                    break;
                case 140:
                    mask = 135;
                    break;
                case 141:
                    mask = 61;
                    break;
                case 142:
                    mask = 240;
                    break;
                case 143:
                    mask = 98;
                    break;
                case 144:
                    mask = 74;
                    break;
                case 145:
                    mask = 102;
                    break;
                case 146:
                    mask = 59;
                    break;
                case 147:
                    mask = 208;
                    break;
                case 148:
                    mask = 92;
                    break;
                case 149:
                    mask = 124;
                    break;
                case 150:
                    mask = 201;
                    break;
                case 151:
                    mask = 162;
                    break;
                case 152:
                    mask = 251;
                    break;
                case 153:
                    mask = 196;
                    break;
                case 154:
                    mask = 246;
                    break;
                case 155:
                    mask = 172;
                    break;
                case 156:
                    mask = 255;
                    break;
                case 157:
                    mask = 155;
                    break;
                case 158:
                    mask = 49;
                    break;
                case 159:
                    mask = 18;
                    break;
                case 160:
                    mask = 233;
                    break;
                case 161:
                    mask = 123;
                    break;
                case 162:
                    mask = 94;
                    break;
                case 163:
                    mask = 184;
                    break;
                case 164:
                    mask = 85;
                    break;
                case 165:
                    mask = 130;
                    break;
                case 166:
                    mask = 24;
                    break;
                case 167:
                    mask = 168;
                    break;
                case 168:
                    mask = 159;
                    break;
                case 169:
                    mask = 104;
                    break;
                case 170:
                    mask = 45;
                    break;
                case 171:
                    mask = 137;
                    break;
                case 172:
                    mask = 26;
                    break;
                case 173:
                    mask = 5;
                    break;
                case 174:
                    mask = 197;
                    break;
                case 175:
                    mask = 53;
                    break;
                case 176:
                    mask = 108;
                    break;
                case 177:
                    mask = 44;
                    break;
                case 178:
                    mask = 109;
                    break;
                case 179:
                    mask = 81;
                    break;
                case 180:
                    mask = 126;
                    break;
                case 181:
                    mask = 248;
                    break;
                case 182:
                    mask = 106;
                    break;
                case 183:
                    mask = 160;
                    break;
                case 184:
                    mask = 99;
                    break;
                case 185:
                    mask = 89;
                    break;
                case 186:
                    mask = 180;
                    break;
                case 187:
                    mask = 237;
                    break;
                case 188:
                    mask = 56;
                    break;
                case 189:
                    mask = 158;
                    break;
                case 190:
                    mask = 161;
                    break;
                case 191:
                    mask = 78;
                    break;
                case 192:
                    mask = 0;
                    break;
                case 193:
                    mask = 43;
                    break;
                case 194:
                    mask = 12;
                    break;
                case 195:
                    mask = 120;
                    break;
                case 196:
                    mask = 37;
                    break;
                case 197:
                    mask = 1;
                    break;
                case 198:
                    mask = 54;
                    break;
                case 199:
                    mask = 209;
                    break;
                case 200:
                    mask = 230;
                    break;
                case 201:
                    mask = 127;
                    break;
                case 202:
                    mask = 21;
                    break;
                case 203:
                    mask = 153;
                    break;
                case 204:
                    mask = 113;
                    break;
                case 205:
                    mask = 6;
                    break;
                case 206:
                    mask = 218;
                    break;
                case 207:
                    mask = 250;
                    break;
                case 208:
                    mask = 186;
                    break;
                case 209:
                    mask = 150;
                    break;
                case 210:
                    mask = 163;
                    break;
                case 211:
                    mask = 3;
                    break;
                case 212:
                    mask = 143;
                    break;
                case 213:
                    mask = 34;
                    break;
                case 214:
                    mask = 72;
                    break;
                case 215:
                    mask = 28;
                    break;
                case 216:
                    mask = 177;
                    break;
                case 217:
                    mask = 224;
                    break;
                case 218:
                    mask = 217;
                    break;
                case 219:
                    mask = 245;
                    break;
                case 220:
                    mask = 33;
                    break;
                case 221:
                    mask = 194;
                    break;
                case 222:
                    mask = 216;
                    break;
                case 223:
                    mask = 19;
                    break;
                case 224:
                    mask = 87;
                    break;
                case 225:
                    mask = 212;
                    break;
                case 226:
                    mask = 73;
                    break;
                case 227:
                    mask = 181;
                    break;
                case 228:
                    mask = 35;
                    break;
                case 229:
                    mask = 219;
                    break;
                case 230:
                    mask = 103;
                    break;
                case 231:
                    mask = 205;
                    break;
                case 232:
                    mask = 129;
                    break;
                case 233:
                    mask = 188;
                    break;
                case 234:
                    mask = 235;
                    break;
                case 235:
                    mask = 121;
                    break;
                case 236:
                    mask = 57;
                    break;
                case 237:
                    mask = 174;
                    break;
                case 238:
                    mask = 167;
                    break;
                case 239:
                    mask = 101;
                    break;
                case 240:
                    mask = 156;
                    break;
                case 241:
                    mask = 139;
                    break;
                case 242:
                    mask = 88;
                    break;
                case 243:
                    mask = 239;
                    break;
                case 244:
                    mask = 142;
                    break;
                case 245:
                    mask = 118;
                    break;
                case 246:
                    mask = 112;
                    break;
                case 247:
                    mask = 30;
                    break;
                case 248:
                    mask = 203;
                    break;
                case 249:
                    mask = 64;
                    break;
                case 250:
                    mask = 114;
                    break;
                case 251:
                    mask = 200;
                    break;
                case 252:
                    mask = 234;
                    break;
                case 253:
                    mask = 71;
                    break;
                case 254:
                    mask = 227;
                    break;
                default:
                    mask = 131;
                    break;
            }
            int evenKey = (key & 0xff) - mask;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - mask;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if ((i % 2) == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            DECODED_STRINGS[slot] = new String(chars).intern();
        }
        return DECODED_STRINGS[slot];
    }
}
