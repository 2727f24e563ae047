package com.lorlator.dao.jobprofile;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.appl.assessment.copy.TaskStatus;
import com.lorlator.appl.user.search.User2;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.SqlUtil;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.db.ArgumentTypes;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.db.CollectionUtil;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;
import com.lorlator.db.SelectQuery;
import com.lorlator.db.SqlBuilder;
import com.lorlator.format.TitleFormat;
import com.lorlator.s.compare.RenderableItem;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CompetencyStatusDao {

    private static final String LEARNING_QUERY;
    private static final String COMPETENCY_QUERY;

    private static final RowMapper<RenderableItem> competencyListCache;
    private static final RowMapper<RenderableItem> lookupCache;

    private Connection connection;

    private static RowProcessor newRowProcessor(ImmutableSetMultimap.Builder<String, String> builder) {
        return new AssignmentBuilder(builder);
    }

    public void applyUserGroups(SqlBuilder query, Map<String, User2> fullNameMap,
                                       boolean needCompetencyGroups, String progressMetric, String logicGates) {
        ImmutableSetMultimap.Builder groupBuilder = ImmutableSetMultimap.builder();
        ViewContext[] views = getViews();

        new SelectQuery().select(decodeString(26860, -554))
                .from(decodeString(26874, 1160))
                .where(decodeString(26821, -27593))
                .keyColumn(decodeString(26828, -14482))
                .filter(needCompetencyGroups, progressMetric, logicGates)
                .execute(connection, newRowProcessor(groupBuilder), query);

        Multimap<String, String> groupMap = groupBuilder.build();

        for (String fullName : groupMap.keySet()) {
            User2 user = fullNameMap.get(fullName);
            if (user != null) {
                user.setGroups(ImmutableSet.copyOf(groupMap.get(user.getId())));
            }
            if (views != null) {
                break;
            }
        }
    }

    public Pair<Integer, List<RenderableItem>> searchUsers(String filter, String keyValue, int pageSize, int startIndex, TaskStatus taskStatus,
                                                           boolean sortFlag, TitleFormat titleFormat, boolean secondaryFlag, String firstSortKey, String secondSortKey, String thirdSortKey, String fourthSortKey) {
        List queryArgs = Lists.newArrayList();
        queryArgs.add(new StringParam(keyValue));

        CollectionUtil competencyCollectionUtil = new CollectionUtil<RenderableItem>(
                decodeString(26784, -5540),
                decodeString(26757, 6135),
                decodeString(26782, 17380),
                decodeString(26728, 1474) + (!Validate.isBlank(filter) ? decodeString(26742, 7818) + filter + ")" : ""),
                connection,
                lookupCache,
                queryArgs
        );

        return competencyCollectionUtil.fetchPage(competencyCollectionUtil.prepare(startIndex, pageSize), pageSize,
                taskStatus.buildOrderClause(secondaryFlag, sortFlag, firstSortKey, secondSortKey, thirdSortKey, fourthSortKey)
                        + (sortFlag ? decodeString(26804, 1529) : decodeString(26878, -21416)));
    }

    public void markExpired(String competencyId, Collection<String> learningId, Timestamp date, String actor) {
        QueryParam dateParam = QueryParam.of(date);
        ViewContext[] views = getViews();
        for (List<String> chunk : Iterables.partition(new HashSet<>(learningId), 1000)) {
            BooleanQuery2.update().table((CharSequence) decodeString(26812, 17755))
                    .set(decodeString(26692, -32478), new QueryParam[]{dateParam})
                    .with(decodeString(26798, 6795), actor)
                    .with(decodeString(26794, -21827), competencyId)
                    .where(BooleanQuery2.in(decodeString(26848, 9922), chunk))
                    .build()
                    .execute(decodeString(26867, -13404), connection);
            if (views != null) {
                break;
            }
        }
    }

    public void markRemoved(Collection<String> learningId, String competencyId, Timestamp dataEnd, String actor) {
        ViewContext[] views = getViews();
        QueryParam dateParam = QueryParam.of(dataEnd);
        for (List<String> chunk : Iterables.partition(new HashSet<>(learningId), 1000)) {
            BooleanQuery2.update().table((CharSequence) decodeString(26812, 17755))
                    .set(decodeString(26692, -32478), new QueryParam[]{dateParam})
                    .with(decodeString(26798, 6795), actor)
                    .with(decodeString(26727, -6514), competencyId)
                    .where(BooleanQuery2.in(decodeString(26828, -14482), chunk))
                    .build()
                    .execute(decodeString(26771, 538), connection);
            if (views != null) {
                break;
            }
        }
    }

    public static List<String> queryByIds(Connection connection, List<String> ids) {
        ViewContext[] views = getViews();
        List results = Lists.newArrayList();
        if (Validate.isEmpty(ids)) {
            return results;
        }
        String selectPrefix = decodeString(26842, -24833);

        for (List<String> chunk : Lists.partition(ids, 1000)) {
            results.addAll(QueryExecutor.queryList(decodeString(26793, -5733), connection,
                    selectPrefix + SqlUtil.inClause(decodeString(26828, -14482), validIds(chunk)),
                    ArgumentTypes.STRING));
            if (views != null) {
                break;
            }
        }

        return results;
    }

    public static Set<String> validIds(Collection<String> learningRecordId) {
        return learningRecordId.stream().filter(Validate::isValidId).collect(Collectors.toSet());
    }

    private static String extractKey(LearningRow merged) {
        return merged.key;
    }

    private static boolean isDeleted(LearningRow merged) {
        return merged.date == null;
    }

    private static LearningRow mapRow(ResultSet rs) throws SQLException {
        return new LearningRow(
                rs.getString(decodeString(26855, -24637)),
                rs.getString(decodeString(26813, -30699)),
                rs.getString(decodeString(26689, 17273)),
                rs.getTimestamp(decodeString(26741, 16415)),
                rs.getInt(decodeString(26871, 5108)),
                rs.getInt(decodeString(26776, 32526))
        );
    }

    static RowMapper getUserCache() {
        return competencyListCache;
    }

    static QueryParam buildRecord(ContextManager context, Connection connection, String learner, String task, Timestamp date) {
        return buildRecordRow(context, connection, learner, task, date);
    }

    private static ViewContext[] sentinelArray;
    public static void setViews(ViewContext[] views) {
        CompetencyStatusDao.sentinelArray = views;
    }
    public static ViewContext[] getViews() {
        return sentinelArray;
    }
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Decodes an obfuscated string constant once and caches the interned result.
    private static String decodeString(int id, int key) {
        int index = (id ^ 0x68e6) & 0xffff;

        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();

            int seed;
            switch (chars[0] & 0xff) {
                case 0:
                    seed = 182;
                    break;
                case 1:
                    seed = 147;
                    break;
                case 2:
                    seed = 39;
                    break;
                case 3:
                    seed = 76;
                    break;
                case 4:
                    seed = 111;
                    break;
                case 5:
                    seed = 132;
                    break;
                case 6:
                    seed = 181;
                    break;
                case 7:
                    seed = 164;
                    break;
                case 8:
                    seed = 46;
                    break;
                case 9:
                    seed = 95;
                    break;
                case 10:
                    seed = 242;
                    break;
                case 11:
                    seed = 140;
                    break;
                case 12:
                    seed = 254;
                    break;
                case 13:
                    seed = 214;
                    break;
                case 14:
                    seed = 188;
                    break;
                case 15:
                    seed = 14;
                    break;
                case 16:
                    seed = 180;
                    break;
                case 17:
                    seed = 192;
                    break;
                case 18:
                    seed = 29;
                    break;
                case 19:
                    seed = 227;
                    break;
                case 20:
                    seed = 8;
                    break;
                case 21:
                    seed = 145;
                    break;
                case 22:
                    seed = 77;
                    break;
                case 23:
                    seed = 31;
                    break;
                case 24:
                    seed = 151;
                    break;
                case 25:
                    seed = 171;
                    break;
                case 26:
                    seed = 170;
                    break;
                case 27:
                    seed = 240;
                    break;
                case 28:
                    seed = 159;
                    break;
                case 29:
                    seed = 219;
                    break;
                case 30:
                    seed = 199;
                    break;
                case 31:
                    seed = 105;
                    break;
                case 32:
                    seed = 3;
                    break;
                case 33:
                    seed = 38;
                    break;
                case 34:
                    seed = 150;
                    break;
                case 35:
                    seed = 161;
                    break;
                case 36:
                    seed = 253;
                    break;
                case 37:
                    seed = 222;
                    break;
                case 38:
                    seed = 32;
                    break;
                case 39:
                    seed = 128;
                    break;
                case 40:
                    seed = 103;
                    break;
                case 41:
                    seed = 86;
                    break;
                case 42:
                    seed = 16;
                    break;
                case 43:
                    seed = 255;
                    break;
                case 44:
                    seed = 218;
                    break;
                case 45:
                    seed = 223;
                    break;
                case 46:
                    seed = 15;
                    break;
                case 47:
                    seed = 21;
                    break;
                case 48:
                    seed = 178;
                    break;
                case 49:
                    seed = 160;
                    break;
                case 50:
                    seed = 5;
                    break;
                case 51:
                    seed = 207;
                    break;
                case 52:
                    seed = 36;
                    break;
                case 53:
                    seed = 138;
                    break;
                case 54:
                    seed = 57;
                    break;
                case 55:
                    seed = 26;
                    break;
                case 56:
                    seed = 7;
                    break;
                case 57:
                    seed = 54;
                    break;
                case 58:
                    seed = 112;
                    break;
                case 59:
                    seed = 213;
                    break;
                case 60:
                    seed = 107;
                    break;
                case 61:
                    seed = 72;
                    break;
                case 62:
                    seed = 234;
                    break;
                case 63:
                    seed = 157;
                    break;
                case 64:
                    seed = 233;
                    break;
                case 65:
                    seed = 115;
                    break;
                case 66:
                    seed = 87;
                    break;
                case 67:
                    seed = 191;
                    break;
                case 68:
                    seed = 44;
                    break;
                case 69:
                    seed = 162;
                    break;
                case 70:
                    seed = 33;
                    break;
                case 71:
                    seed = 52;
                    break;
                case 72:
                    seed = 85;
                    break;
                case 73:
                    seed = 20;
                    break;
                case 74:
                    seed = 109;
                    break;
                case 75:
                    seed = 131;
                    break;
                case 76:
                    seed = 89;
                    break;
                case 77:
                    seed = 217;
                    break;
                case 78:
                    seed = 61;
                    break;
                case 79:
                    seed = 179;
                    break;
                case 80:
                    seed = 97;
                    break;
                case 81:
                    seed = 137;
                    break;
                case 82:
                    seed = 193;
                    break;
                case 83:
                    seed = 53;
                    break;
                case 84:
                    seed = 146;
                    break;
                case 85:
                    seed = 51;
                    break;
                case 86:
                    seed = 208;
                    break;
                case 87:
                    seed = 141;
                    break;
                case 88:
                    seed = 248;
                    break;
                case 89:
                    seed = 231;
                    break;
                case 90:
                    seed = 194;
                    break;
                case 91:
                    seed = 201;
                    break;
                case 92:
                    seed = 216;
                    break;
                case 93:
                    seed = 142;
                    break;
                case 94:
                    seed = 30;
                    break;
                case 95:
                    seed = 220;
                    break;
                case 96:
                    seed = 187;
                    break;
                case 97:
                    seed = 156;
                    break;
                case 98:
                    seed = 34;
                    break;
                case 99:
                    seed = 64;
                    break;
                case 100:
                    seed = 93;
                    break;
                case 101:
                    seed = 81;
                    break;
                case 102:
                    seed = 66;
                    break;
                case 103:
                    seed = 224;
                    break;
                case 104:
                    seed = 133;
                    break;
                case 105:
                    seed = 197;
                    break;
                case 106:
                    seed = 69;
                    break;
                case 107:
                    seed = 198;
                    break;
                case 108:
                    seed = 122;
                    break;
                case 109:
                    seed = 195;
                    break;
                case 110:
                    seed = 102;
                    break;
                case 111:
                    seed = 50;
                    break;
                case 112:
                    seed = 73;
                    break;
                case 113:
                    seed = 205;
                    break;
                case 114:
                    seed = 100;
                    break;
                case 115:
                    seed = 106;
                    break;
                case 116:
                    seed = 200;
                    break;
                case 117:
                    seed = 183;
                    break;
                case 118:
                    seed = 56;
                    break;
                case 119:
                    seed = 11;
                    break;
                case 120:
                    seed = 163;
                    break;
                case 121:
                    seed = 175;
                    break;
                case 122:
                    seed = 79;
                    break;
                case 123:
                    seed = 209;
                    break;
                case 124:
                    seed = 82;
                    break;
                case 125:
                    seed = 6;
                    break;
                case 126:
                    seed = 94;
                    break;
                case 127:
                    seed = 108;
                    break;
                case 128:
                    seed = 206;
                    break;
                case 129:
                    seed = 41;
                    break;
                case 130:
                    seed = 232;
                    break;
                case 131:
                    seed = 185;
                    break;
                case 132:
                    seed = 237;
                    break;
                case 133:
                    seed = 25;
                    break;
                case 134:
                    seed = 136;
                    break;
                case 135:
                    seed = 225;
                    break;
                case 136:
                    seed = 153;
                    break;
                case 137:
                    seed = 59;
                    break;
                case 138:
                    seed = 229;
                    break;
                case 139:
                    seed = 104;
                    break;
                case 140:
                    seed = 40;
                    break;
                case 141:
                    seed = 110;
                    break;
                case 142:
                    seed = 2;
                    break;
                case 143:
                    seed = 149;
                    break;
                case 144:
                    seed = 143;
                    break;
                case 145:
                    seed = 166;
                    break;
                case 146:
                    seed = 71;
                    break;
                case 147:
                    seed = 63;
                    break;
                case 148:
                    seed = 91;
                    break;
                case 149:
                    seed = 155;
                    break;
                case 150:
                    seed = 118;
                    break;
                case 151:
                    seed = 239;
                    break;
                case 152:
                    seed = 215;
                    break;
                case 153:
                    seed = 75;
                    break;
                case 154:
                    seed = 18;
                    break;
                case 155:
                    seed = 204;
                    break;
                case 156:
                    seed = 48;
                    break;
                case 157:
                    seed = 98;
                    break;
                case 158:
                    seed = 125;
                    break;
                case 159:
                    seed = 177;
                    break;
                case 160:
                    seed = 238;
                    break;
                case 161:
                    seed = 154;
                    break;
                case 162:
                    seed = 184;
                    break;
                case 163:
                    seed = 67;
                    break;
                case 164:
                    seed = 119;
                    break;
                case 165:
                    seed = 68;
                    break;
                case 166:
                    seed = 45;
                    break;
                case 167:
                    seed = 210;
                    break;
                case 168:
                    seed = 244;
                    break;
                case 169:
                    seed = 60;
                    break;
                case 170:
                    seed = 202;
                    break;
                case 171:
                    seed = 28;
                    break;
                case 172:
                    seed = 129;
                    break;
                case 173:
                    seed = 121;
                    break;
                case 174:
                    seed = 49;
                    break;
                case 175:
                    seed = 117;
                    break;
                case 176:
                    seed = 19;
                    break;
                case 177:
                    seed = 246;
                    break;
                case 178:
                    seed = 124;
                    break;
                case 179:
                    seed = 252;
                    break;
                case 180:
                    seed = 212;
                    break;
                case 181:
                    seed = 78;
                    break;
                case 182:
                    seed = 167;
                    break;
                case 183:
                    seed = 228;
                    break;
                case 184:
                    seed = 169;
                    break;
                case 185:
                    seed = 168;
                    break;
                case 186:
                    seed = 203;
                    break;
                case 187:
                    seed = 9;
                    break;
                case 188:
                    seed = 243;
                    break;
                case 189:
                    seed = 4;
                    break;
                case 190:
                    seed = 135;
                    break;
                case 191:
                    seed = 116;
                    break;
                case 192:
                    seed = 120;
                    break;
                case 193:
                    seed = 172;
                    break;
                case 194:
                    seed = 27;
                    break;
                case 195:
                    seed = 235;
                    break;
                case 196:
                    seed = 55;
                    break;
                case 197:
                    seed = 186;
                    break;
                case 198:
                    seed = 245;
                    break;
                case 199:
                    seed = 65;
                    break;
                case 200:
                    seed = 114;
                    break;
                case 201:
                    seed = 165;
                    break;
                case 202:
                    seed = 249;
                    break;
                case 203:
                    seed = 158;
                    break;
                case 204:
                    seed = 83;
                    break;
                case 205:
                    seed = 152;
                    break;
                case 206:
                    seed = 10;
                    break;
                case 207:
                    seed = 22;
                    break;
                case 208:
                    seed = 134;
                    break;
                case 209:
                    seed = 58;
                    break;
                case 210:
                    seed = 230;
                    break;
                case 211:
                    seed = 211;
                    break;
                case 212:
                    seed = 113;
                    break;
                case 213:
                    seed = 47;
                    break;
                case 214:
                    seed = 148;
                    break;
                case 215:
                    seed = 90;
                    break;
                case 216:
                    seed = 62;
                    break;
                case 217:
                    seed = 13;
                    break;
                case 218:
                    seed = 189;
                    break;
                case 219:
                    seed = 43;
                    break;
                case 220:
                    seed = 250;
                    break;
                case 221:
                    seed = 123;
                    break;
                case 222:
                    seed = 24;
                    break;
                case 223:
                    seed = 42;
                    break;
                case 224:
                    seed = 174;
                    break;
                case 225:
                    seed = 101;
                    break;
                case 226:
                    seed = 226;
                    break;
                case 227:
                    seed = 190;
                    break;
                case 228:
                    seed = 127;
                    break;
                case 229:
                    seed = 221;
                    break;
                case 230:
                    seed = 12;
                    break;
                case 231:
                    seed = 1;
                    break;
                case 232:
                    seed = 251;
                    break;
                case 233:
                    seed = 99;
                    break;
                case 234:
                    seed = 139;
                    break;
                case 235:
                    seed = 23;
                    break;
                case 236:
                    seed = 130;
                    break;
                case 237:
                    seed = 0;
                    break;
                case 238:
                    seed = 173;
                    break;
                case 239:
                    seed = 144;
                    break;
                case 240:
                    seed = 88;
                    break;
                case 241:
                    seed = 92;
                    break;
                case 242:
                    seed = 80;
                    break;
                case 243:
                    seed = 17;
                    break;
                case 244:
                    seed = 126;
                    break;
                case 245:
                    seed = 247;
                    break;
                case 246:
                    seed = 74;
                    break;
                case 247:
                    seed = 70;
                    break;
                case 248:
                    seed = 176;
                    break;
                case 249:
                    seed = 35;
                    break;
                case 250:
                    seed = 96;
                    break;
                case 251:
                    seed = 241;
                    break;
                case 252:
                    seed = 196;
                    break;
                case 253:
                    seed = 37;
                    break;
                case 254:
                    seed = 84;
                    break;
                default:
                    seed = 236;
                    break;
            }

            int offset = seed;
            int evenKey = (key & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 0x100;
            }

            int oddKey = ((key & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 0x100;
            }

            for (int i = 0; i < chars.length; i++) {
                index = i % 2;

                if (index == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }

            decodedStrings[(id ^ 0x68e6) & 0xffff] = new String(chars).intern();
        }

        return decodedStrings[(id ^ 0x68e6) & 0xffff];
    }
}
