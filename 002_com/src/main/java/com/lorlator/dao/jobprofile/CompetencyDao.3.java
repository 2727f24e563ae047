package com.lorlator.dao.jobprofile;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.config.AppConfig;
import com.lorlator.appl.context.AppContext;
import com.lorlator.appl.language.LanguageBundleService;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.query.QueryOptions;
import com.lorlator.s.compare.Approval;
import com.lorlator.s.compare.Competency;
import com.lorlator.s.compare.ExpirationFilter;
import com.lorlator.core.ContentContext;
import com.lorlator.dao.binders.CompetencyItem;
import com.lorlator.db.ArgumentTypes;
import com.lorlator.database.BooleanResultType;
import com.lorlator.database.ParamBuilder;
import com.lorlator.database.QueryExecutor;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers that run competency queries on a caller-supplied Connection. The caller owns the
 * connection and this class never closes it. Query text is produced by decodeString.
 */
public class CompetencyDao {
    private final Connection connection;

    public static final ColumnSet competencyColumns;
    public static final QueryOptions competencyOptions;

    public static final String competencyPrefix;

    public static List<String> selectStringsIn(Connection connection, final String... sids) {
        // A null or empty argument returns an immutable empty list without touching the
        // connection, so callers must not add to the result.
        if (sids == null || sids.length == 0) {
            return Collections.emptyList();
        }
        // Builds one placeholder chunk per sid, so the number of bind markers equals sids.length
        // and matches ParamBuilder.of(sids).
        final String params = StringUtils.repeat(decodeString(-15960, 18858), sids.length);
        // Drops the final character of the last repetition. An empty sids array would make this
        // substring(0, -1) and throw, which is why the early return above is required.
        final String inClause = params.substring(0, params.length() - 1);

        // The IN list is closed here with ")", so the decoded prefix must end with the opening of
        // the list.
        final String query = decodeString(-15905, 13047) + inClause + ")";
        return QueryExecutor.queryForList(decodeString(-15902, 18463), connection, query, ArgumentTypes.STRING, ParamBuilder.of(sids));
    }

    public static List<String> selectNamesIn(Connection connection, final String... sids) {
        // Same guard as in selectStringsIn. The substring below would fail on zero sids.
        if (sids == null || sids.length == 0) {
            return Collections.emptyList();
        }
        // One placeholder chunk per sid, trimmed below so the bind count equals the number of
        // sids.
        final String params = StringUtils.repeat(decodeString(-15960, 18858), sids.length);
        final String inClause = params.substring(0, params.length() - 1);

        final String query = decodeString(-15941, -25445) + inClause + ")";
        return QueryExecutor.queryForList(decodeString(-16088, 26671), connection, query, ArgumentTypes.STRING, ParamBuilder.of(sids));
    }

    /**
     * Builds one NavigationMode per competency record found for sids, keyed by competency id. Ids
     * with no record get no entry, and a duplicate id keeps the last record.
     */
    public static Map<String, NavigationMode> loadLanguageBundles(Connection connection, Collection<String> sids) {
        final ViewContext[] views = CompetencyStatusDao.getViews();

        final List<Competency> competencies = findCompetencyRecords(connection, sids);

        final LearnerDao learnerDao = new LearnerDao(connection);
        // The learner items are looked up by the same ids. A missing id passes null as the last
        // constructor argument.
        final Map map = learnerDao.loadItemsByIds(sids.toArray(new String[0]));
        final Map<String, NavigationMode> results = Maps.newHashMap();
        for (final Competency entry : competencies) {
            final String key = entry.getId();
            final int dsid = entry.getDsid();
            // The first argument is always the empty string, and the numeric and boolean slots are
            // fixed at 0/false apart from dsid.
            results.put(key, new NavigationMode("", key,
                    entry.getCode(),
                    entry.getName(),
                    entry.getType(),
                    entry.getStatus(),
                    0, false, dsid, 0,
                    entry.getCategory(),
                    null,
                    (List) map.get(key)
            ));
            if (views != null) {
                break;
            }
        }
        return results;
    }

    /**
     * Binds the FROM_PREVIOUS_EXPIRATION_DATE filter value as the single parameter and returns
     * string pairs in row order.
     */
    public static List<Pair<String, String>> findPreviousExpirationPairs(Connection connection) {
        return QueryExecutor.queryForList(decodeString(-16084, -16113), connection, decodeString(-15930, 16571), ArgumentTypes.STRING_PAIR, ParamBuilder.of(ExpirationFilter.FROM_PREVIOUS_EXPIRATION_DATE.getValue()));
    }

    public static boolean exists(Connection connection, String sid) {
        // queryForFirst result is unboxed with booleanValue, so a null result would throw
        // NullPointerException here.
        return QueryExecutor.queryForFirst(decodeString(-15898, 17794), connection, decodeString(-15934, 27147), ArgumentTypes.BOOLEAN, ParamBuilder.of(sid)).booleanValue();
    }

    public static boolean hasReferences(Connection connection, String sid) {
        // Unboxed like exists, so a null value from the executor would throw NullPointerException.
        return QueryExecutor.queryForValue(decodeString(-16068, 25840), connection, decodeString(-15880, -10528), BooleanResultType.INSTANCE, ParamBuilder.of(sid)).booleanValue();
    }

    /**
     * Loads the stored bundle for the competency id, copies name, description and notes from the
     * competency, and saves it back. All other bundle fields keep their stored values.
     */
    private static void saveLanguageBundle(Connection connection, Competency competency, String locale, ContentContext contentContext, PermittedObjectPool permittedObjectPool,
                                           AppContext appContext, AppConfig appConfig) throws LocalizedException {
        LanguageBundleService languageBundleService = new LanguageBundleService(connection, contentContext, permittedObjectPool, appConfig, appContext);
        // loadBundle is called before any field is set, so the item must already exist for this
        // id.
        CompetencyItem item = languageBundleService.loadBundle(competency.getId());
        item.setName(competency.getName());
        item.setDescription(competency.getDescription());
        item.setNotes(competency.getNotes());
        languageBundleService.saveBundle(item);
    }

    /**
     * Loads the language bundles for all given approvals in one loadBundles call and attaches each
     * one under its locale. An empty collection makes no query.
     */
    private static void attachLanguageBundles(Connection connection, Collection<Approval> competencies) {
        final ViewContext[] views = CompetencyStatusDao.getViews();
        if (!competencies.isEmpty()) {
            // The contexts are passed as null here. Only loadBundles is used on this instance.
            final LanguageBundleService languageBundleService = new LanguageBundleService(connection, null, null, null, null);
            final List<String> sids = competencies.stream().map(Competency::getId).collect(Collectors.toList());
            final Multimap<String, CompetencyItem> bundles = languageBundleService.loadBundles(sids);
            for (Iterator<Approval> iter = competencies.iterator(); iter.hasNext(); ) {
                final Approval comp = iter.next();
                // A Guava Multimap returns an empty collection for an id without bundles, so such
                // an approval is left unchanged.
                final Collection<CompetencyItem> languageBundles = bundles.get(comp.getId());
                for (final CompetencyItem id : languageBundles) {
                    // Attaching under the bundle's locale means a second bundle with the same
                    // locale for one id is applied after the first.
                    comp.setLanguageBundle(id.getLocale(), id);
                    if (views != null) {
                        break;
                    }
                }
                if (views != null) {
                    break;
                }
            }
        }
    }

    private static void readIntoMap(final Map<String, Integer> map, final ResultSet rs) throws SQLException {
        // Reads by column position: column 1 is the key and column 2 the int value. A SQL NULL in
        // column 2 becomes 0 through getInt, and a repeated key overwrites the earlier value.
        map.put(rs.getString(1), rs.getInt(2));
    }

    /**
     * swap reverses which of the two named columns becomes the key and which the value, so one row
     * reader serves both directions of the mapping.
     */
    private static void readMultimapRow(Multimap<String, String> map, boolean swap, ResultSet rs) throws SQLException {
        map.put(
                rs.getString(swap ? decodeString(-15953, -19765) : decodeString(-15877, -16200)),
                rs.getString(swap ? decodeString(-15877, -16200) : decodeString(-15953, -19765))
        );
    }

    /**
     * Groups mapped rows by the same key column used in readMultimapRow. Rows keep their
     * result-set order within each group.
     */
    private static void readGroupedRow(CompetencyEntryMapper m, Map<String, List<CompetencyEntry>> groupingMap, ResultSet rs) throws SQLException {
        CompetencyEntry ld = m.mapRow(rs);
        String key = rs.getString(decodeString(-15877, -16200));
        // Creates the list only on the first row for a key. The list is then fetched again so the
        // add goes to the stored list.
        groupingMap.computeIfAbsent(key, CompetencyDao::newLinkedList);
        groupingMap.get(key).add(ld);
    }

    /**
     * The key argument is ignored. The parameter exists only to match computeIfAbsent's Function
     * shape.
     */
    private static List newLinkedList(String k) {
        return new LinkedList<>();
    }

    /**
     * Maps one row, attaches its language bundles, and stores it under its key, replacing any
     * earlier row with the same key.
     */
    private static void readBundleRow(ApprovalMapper on, Connection connection, Map<String, Approval> map, ResultSet rs) throws SQLException {
        Approval rd = on.mapRow(rs);
        // The bundle lookup runs once per row, so a result of n rows issues n separate bundle
        // loads.
        attachLanguageBundles(connection, ImmutableSet.of(rd));
        map.put(rd.getKey(), rd);
    }

    /**
     * Returns the exception unchanged, without wrapping or logging.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Decodes the encoded string at the index derived from id, caching the result.
    private static String decodeString(int id, int seed) {
        // The low 16 bits of id XOR 0xc1ad give the array slot. For example, id -15960 is
        // 0xFFFFC1A8, and 0xFFFFC1A8 ^ 0xFFFFC1AD = 0x5, so it reads slot 5. Every call site's id
        // must map inside encodedStrings.
        int index = (id ^ 0xffffc1ad) & '\uffff';
        // A null slot means the string has not yet been decoded, so decodedStrings must start with
        // the same length as encodedStrings.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            final int decodingKey;
            // The first encoded character picks the table key, and that same character is then
            // decoded in the loop like the others. The table gives 255 explicit cases, and every
            // other value of the low byte falls to the default.
            switch (chars[0] & 255) {
                case 0:
                    decodingKey = 73;
                    break;
                case 1:
                    decodingKey = 226;
                    break;
                case 2:
                    decodingKey = 212;
                    break;
                case 3:
                    decodingKey = 195;
                    break;
                case 4:
                    decodingKey = 111;
                    break;
                case 5:
                    decodingKey = 139;
                    break;
                case 6:
                    decodingKey = 184;
                    break;
                case 7:
                    decodingKey = 103;
                    break;
                case 8:
                    decodingKey = 12;
                    break;
                case 9:
                    decodingKey = 176;
                    break;
                case 10:
                    decodingKey = 54;
                    break;
                case 11:
                    decodingKey = 159;
                    break;
                case 12:
                    decodingKey = 152;
                    break;
                case 13:
                    decodingKey = 194;
                    break;
                case 14:
                    decodingKey = 83;
                    break;
                case 15:
                    decodingKey = 107;
                    break;
                case 16:
                    decodingKey = 4;
                    break;
                case 17:
                    decodingKey = 78;
                    break;
                case 18:
                    decodingKey = 239;
                    break;
                case 19:
                    decodingKey = 255;
                    break;
                case 20:
                    decodingKey = 153;
                    break;
                case 21:
                    decodingKey = 102;
                    break;
                case 22:
                    decodingKey = 48;
                    break;
                case 23:
                    decodingKey = 243;
                    break;
                case 24:
                    decodingKey = 19;
                    break;
                case 25:
                    decodingKey = 131;
                    break;
                case 26:
                    decodingKey = 31;
                    break;
                case 27:
                    decodingKey = 98;
                    break;
                case 28:
                    decodingKey = 14;
                    break;
                case 29:
                    decodingKey = 9;
                    break;
                case 30:
                    decodingKey = 187;
                    break;
                case 31:
                    decodingKey = 1;
                    break;
                case 32:
                    decodingKey = 112;
                    break;
                case 33:
                    decodingKey = 29;
                    break;
                case 34:
                    decodingKey = 57;
                    break;
                case 35:
                    decodingKey = 196;
                    break;
                case 36:
                    decodingKey = 5;
                    break;
                case 37:
                    decodingKey = 86;
                    break;
                case 38:
                    decodingKey = 186;
                    break;
                case 39:
                    decodingKey = 248;
                    break;
                case 40:
                    decodingKey = 190;
                    break;
                case 41:
                    decodingKey = 128;
                    break;
                case 42:
                    decodingKey = 69;
                    break;
                case 43:
                    decodingKey = 84;
                    break;
                case 44:
                    decodingKey = 34;
                    break;
                case 45:
                    decodingKey = 158;
                    break;
                case 46:
                    decodingKey = 66;
                    break;
                case 47:
                    decodingKey = 143;
                    break;
                case 48:
                    decodingKey = 228;
                    break;
                case 49:
                    decodingKey = 122;
                    break;
                case 50:
                    decodingKey = 43;
                    break;
                case 51:
                    decodingKey = 235;
                    break;
                case 52:
                    decodingKey = 130;
                    break;
                case 53:
                    decodingKey = 204;
                    break;
                case 54:
                    decodingKey = 251;
                    break;
                case 55:
                    decodingKey = 64;
                    break;
                case 56:
                    decodingKey = 175;
                    break;
                case 57:
                    decodingKey = 52;
                    break;
                case 58:
                    decodingKey = 150;
                    break;
                case 59:
                    decodingKey = 230;
                    break;
                case 60:
                    decodingKey = 118;
                    break;
                case 61:
                    decodingKey = 205;
                    break;
                case 62:
                    decodingKey = 36;
                    break;
                case 63:
                    decodingKey = 101;
                    break;
                case 64:
                    decodingKey = 218;
                    break;
                case 65:
                    decodingKey = 247;
                    break;
                case 66:
                    decodingKey = 207;
                    break;
                case 67:
                    decodingKey = 193;
                    break;
                case 68:
                    decodingKey = 90;
                    break;
                case 69:
                    decodingKey = 147;
                    break;
                case 70:
                    decodingKey = 74;
                    break;
                case 71:
                    decodingKey = 97;
                    break;
                case 72:
                    decodingKey = 6;
                    break;
                case 73:
                    decodingKey = 77;
                    break;
                case 74:
                    decodingKey = 237;
                    break;
                case 75:
                    decodingKey = 197;
                    break;
                case 76:
                    decodingKey = 18;
                    break;
                case 77:
                    decodingKey = 25;
                    break;
                case 78:
                    decodingKey = 62;
                    break;
                case 79:
                    decodingKey = 149;
                    break;
                case 80:
                    decodingKey = 28;
                    break;
                case 81:
                    decodingKey = 144;
                    break;
                case 82:
                    decodingKey = 135;
                    break;
                case 83:
                    decodingKey = 166;
                    break;
                case 84:
                    decodingKey = 113;
                    break;
                case 85:
                    decodingKey = 129;
                    break;
                case 86:
                    decodingKey = 68;
                    break;
                case 87:
                    decodingKey = 219;
                    break;
                case 88:
                    decodingKey = 225;
                    break;
                case 89:
                    decodingKey = 65;
                    break;
                case 90:
                    decodingKey = 134;
                    break;
                case 91:
                    decodingKey = 125;
                    break;
                case 92:
                    decodingKey = 46;
                    break;
                case 93:
                    decodingKey = 163;
                    break;
                case 94:
                    decodingKey = 11;
                    break;
                case 95:
                    decodingKey = 233;
                    break;
                case 96:
                    decodingKey = 249;
                    break;
                case 97:
                    decodingKey = 241;
                    break;
                case 98:
                    decodingKey = 95;
                    break;
                case 99:
                    decodingKey = 45;
                    break;
                case 100:
                    decodingKey = 71;
                    break;
                case 101:
                    decodingKey = 42;
                    break;
                case 102:
                    decodingKey = 21;
                    break;
                case 103:
                    decodingKey = 124;
                    break;
                case 104:
                    decodingKey = 58;
                    break;
                case 105:
                    decodingKey = 138;
                    break;
                case 106:
                    decodingKey = 250;
                    break;
                case 107:
                    decodingKey = 79;
                    break;
                case 108:
                    decodingKey = 59;
                    break;
                case 109:
                    decodingKey = 252;
                    break;
                case 110:
                    decodingKey = 8;
                    break;
                case 111:
                    decodingKey = 136;
                    break;
                case 112:
                    decodingKey = 88;
                    break;
                case 113:
                    decodingKey = 198;
                    break;
                case 114:
                    decodingKey = 50;
                    break;
                case 115:
                    decodingKey = 32;
                    break;
                case 116:
                    decodingKey = 167;
                    break;
                case 117:
                    decodingKey = 145;
                    break;
                case 118:
                    decodingKey = 17;
                    break;
                case 119:
                    decodingKey = 100;
                    break;
                case 120:
                    decodingKey = 188;
                    break;
                case 121:
                    decodingKey = 81;
                    break;
                case 122:
                    decodingKey = 157;
                    break;
                case 123:
                    decodingKey = 253;
                    break;
                case 124:
                    decodingKey = 211;
                    break;
                case 125:
                    decodingKey = 137;
                    break;
                case 126:
                    decodingKey = 51;
                    break;
                case 127:
                    decodingKey = 246;
                    break;
                case 128:
                    decodingKey = 85;
                    break;
                case 129:
                    decodingKey = 203;
                    break;
                case 130:
                    decodingKey = 53;
                    break;
                case 131:
                    decodingKey = 47;
                    break;
                case 132:
                    decodingKey = 208;
                    break;
                case 133:
                    decodingKey = 180;
                    break;
                case 134:
                    decodingKey = 133;
                    break;
                case 135:
                    decodingKey = 206;
                    break;
                case 136:
                    decodingKey = 216;
                    break;
                case 137:
                    decodingKey = 41;
                    break;
                case 138:
                    decodingKey = 183;
                    break;
                case 139:
                    decodingKey = 60;
                    break;
                case 140:
                    decodingKey = 232;
                    break;
                case 141:
                    decodingKey = 114;
                    break;
                case 142:
                    decodingKey = 245;
                    break;
                case 143:
                    decodingKey = 99;
                    break;
                case 144:
                    decodingKey = 2;
                    break;
                case 145:
                    decodingKey = 141;
                    break;
                case 146:
                    decodingKey = 221;
                    break;
                case 147:
                    decodingKey = 35;
                    break;
                case 148:
                    decodingKey = 126;
                    break;
                case 149:
                    decodingKey = 94;
                    break;
                case 150:
                    decodingKey = 179;
                    break;
                case 151:
                    decodingKey = 109;
                    break;
                case 152:
                    decodingKey = 106;
                    break;
                case 153:
                    decodingKey = 75;
                    break;
                case 154:
                    decodingKey = 146;
                    break;
                case 155:
                    decodingKey = 213;
                    break;
                case 156:
                    decodingKey = 16;
                    break;
                case 157:
                    decodingKey = 61;
                    break;
                case 158:
                    decodingKey = 104;
                    break;
                case 159:
                    decodingKey = 174;
                    break;
                case 160:
                    decodingKey = 191;
                    break;
                case 161:
                    decodingKey = 115;
                    break;
                case 162:
                    decodingKey = 82;
                    break;
                case 163:
                    decodingKey = 171;
                    break;
                case 164:
                    decodingKey = 229;
                    break;
                case 165:
                    decodingKey = 231;
                    break;
                case 166:
                    decodingKey = 140;
                    break;
                case 167:
                    decodingKey = 142;
                    break;
                case 168:
                    decodingKey = 67;
                    break;
                case 169:
                    decodingKey = 177;
                    break;
                case 170:
                    decodingKey = 151;
                    break;
                case 171:
                    decodingKey = 55;
                    break;
                case 172:
                    decodingKey = 127;
                    break;
                case 173:
                    decodingKey = 160;
                    break;
                case 174:
                    decodingKey = 10;
                    break;
                case 175:
                    decodingKey = 39;
                    break;
                case 176:
                    decodingKey = 234;
                    break;
                case 177:
                    decodingKey = 0;
                    break;
                case 178:
                    decodingKey = 105;
                    break;
                case 179:
                    decodingKey = 224;
                    break;
                case 180:
                    decodingKey = 222;
                    break;
                case 181:
                    decodingKey = 182;
                    break;
                case 182:
                    decodingKey = 76;
                    break;
                case 183:
                    decodingKey = 132;
                    break;
                case 184:
                    decodingKey = 161;
                    break;
                case 185:
                    decodingKey = 108;
                    break;
                case 186:
                    decodingKey = 164;
                    break;
                case 187:
                    decodingKey = 23;
                    break;
                case 188:
                    decodingKey = 169;
                    break;
                case 189:
                    decodingKey = 220;
                    break;
                case 190:
                    decodingKey = 238;
                    break;
                case 191:
                    decodingKey = 80;
                    break;
                case 192:
                    decodingKey = 40;
                    break;
                case 193:
                    decodingKey = 22;
                    break;
                case 194:
                    decodingKey = 70;
                    break;
                case 195:
                    decodingKey = 155;
                    break;
                case 196:
                    decodingKey = 210;
                    break;
                case 197:
                    decodingKey = 200;
                    break;
                case 198:
                    decodingKey = 240;
                    break;
                case 199:
                    decodingKey = 202;
                    break;
                case 200:
                    decodingKey = 7;
                    break;
                case 201:
                    decodingKey = 87;
                    break;
                case 202:
                    decodingKey = 117;
                    break;
                case 203:
                    decodingKey = 172;
                    break;
                case 204:
                    decodingKey = 120;
                    break;
                case 205:
                    decodingKey = 254;
                    break;
                case 206:
                    decodingKey = 91;
                    break;
                case 207:
                    decodingKey = 217;
                    break;
                case 208:
                    decodingKey = 192;
                    break;
                case 209:
                    decodingKey = 170;
                    break;
                case 210:
                    decodingKey = 27;
                    break;
                case 211:
                    decodingKey = 121;
                    break;
                case 212:
                    decodingKey = 15;
                    break;
                case 213:
                    decodingKey = 162;
                    break;
                case 214:
                    decodingKey = 154;
                    break;
                case 215:
                    decodingKey = 214;
                    break;
                case 216:
                    decodingKey = 148;
                    break;
                case 217:
                    decodingKey = 244;
                    break;
                case 218:
                    decodingKey = 89;
                    break;
                case 219:
                    decodingKey = 223;
                    break;
                case 220:
                    decodingKey = 227;
                    break;
                case 221:
                    decodingKey = 63;
                    break;
                case 222:
                    decodingKey = 199;
                    break;
                case 223:
                    decodingKey = 123;
                    break;
                case 224:
                    decodingKey = 92;
                    break;
                case 225:
                    decodingKey = 13;
                    break;
                case 226:
                    decodingKey = 178;
                    break;
                case 227:
                    decodingKey = 209;
                    break;
                case 228:
                    decodingKey = 33;
                    break;
                case 229:
                    decodingKey = 49;
                    break;
                case 230:
                    decodingKey = 173;
                    break;
                case 231:
                    decodingKey = 156;
                    break;
                case 232:
                    decodingKey = 37;
                    break;
                case 233:
                    decodingKey = 215;
                    break;
                case 234:
                    decodingKey = 236;
                    break;
                case 235:
                    decodingKey = 3;
                    break;
                case 236:
                    decodingKey = 189;
                    break;
                case 237:
                    decodingKey = 110;
                    break;
                case 238:
                    decodingKey = 44;
                    break;
                case 239:
                    decodingKey = 56;
                    break;
                case 240:
                    decodingKey = 93;
                    break;
                case 241:
                    decodingKey = 20;
                    break;
                case 242:
                    decodingKey = 185;
                    break;
                case 243:
                    decodingKey = 116;
                    break;
                case 244:
                    decodingKey = 26;
                    break;
                case 245:
                    decodingKey = 165;
                    break;
                case 246:
                    decodingKey = 242;
                    break;
                case 247:
                    decodingKey = 38;
                    break;
                case 248:
                    decodingKey = 168;
                    break;
                case 249:
                    decodingKey = 181;
                    break;
                case 250:
                    decodingKey = 201;
                    break;
                case 251:
                    decodingKey = 72;
                    break;
                case 252:
                    decodingKey = 24;
                    break;
                case 253:
                    decodingKey = 30;
                    break;
                case 254:
                    decodingKey = 96;
                    break;
                default:
                    decodingKey = 119;
            }
            int key = decodingKey;
            // The low byte of seed minus the table key, wrapped into 0..255. For example, seed
            // 0x1234 with key 0x40 gives 0x34 - 0x40 = -12, which becomes 244.
            int evenKey = (seed & 255) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The high byte of the low 16 bits of seed minus the same table key, wrapped the same
            // way. For seed 0x1234 with key 0x40 this is 0x12 - 0x40 = -46, which becomes 210.
            int oddKey = ((seed & '\uffff') >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions are decoded with two separate running keys. Each key is
            // rotated right by 3 within 8 bits and then mixed with the character just decoded.
            // Every character therefore depends on all earlier characters of the same parity, so a
            // string can only be decoded in full, from index 0.
            for (int i = 0; i < chars.length; ++i) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 255;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 255;
                }
            }
            // The result is cached per slot, so each string is decoded at most once while no other
            // thread writes the same slot. Two threads racing on an empty slot both compute the
            // same characters and store equal interned strings.
            decodedStrings[index] = (new String(chars)).intern();
        }
        return decodedStrings[index];
    }

}
