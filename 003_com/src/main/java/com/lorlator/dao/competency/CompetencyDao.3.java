package com.lorlator.dao.competency;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.cache.ContentCache;
import com.lorlator.appl.language.CompetencyLanguageManager;
import com.lorlator.appl.localization.LanguageCache;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.RequestContext;
import com.lorlator.db.LookupMode;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.ResultSetExtractors;
import com.lorlator.dao.binding.Competency;
import com.lorlator.reminder.mail.Assignment;
import com.lorlator.reminder.mail.BundleDetails;
import com.lorlator.reminder.mail.CourseRevisionCriterion;
import com.lorlator.reminder.mail.StatusFilter;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CompetencyDao {

    private final Connection connection;
    public static final String ORDER_BY;
    public static final SortOrder SORT_ORDER;
    private static final String BASE_SQL;
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    /**
     * @return the ids found for the given names; an empty list when no names are given
     */
    public static List<String> selectIds(final Connection connection, final String... filterNamesforRegex) {
        // A null or empty name array returns an empty list without running any query.
        if ((filterNamesforRegex == null) || (filterNamesforRegex.length == 0)) {
            return Collections.emptyList();
        }
        // Appends one copy of the segment per name. The last character of the result is then
        // dropped so that no separator trails the final copy. For 3 names the segment is repeated
        // 3 times, 1 character is removed, and ")" closes the list.
        final String regexSegment = StringUtils.repeat(
            decodeString(11207, 14000), 
            filterNamesforRegex.length
        );
        final String applSnippet = regexSegment.substring(0, regexSegment.length() - 1);
        final String sql = decodeString(11205, 17389)
            + applSnippet + ")"
        ;
        // The names are bound as parameters in array order, one for each repeated segment.
        return QueryRunner.queryForList(
            decodeString(11153, -11771), connection, sql, LookupMode.STRING, 
            ParamBuilder.of(filterNamesforRegex)
        );
    }
    
    /**
     * Builds one Column per loaded assignment, keyed by assignment id. If two assignments share an
     * id, the later one replaces the earlier. An id with no criteria gets a null criteria list.
     * names must be non-null because it is converted to an array.
     */
    public static Map<String, Column> loadByNames(final Connection conn, final Collection<String> names) {
        final List<Assignment> assignments = CompetencyDao.loadAssignments(conn, names);
        final Map<String, List<String>> assignedCriteria = new CriterionDao(conn).loadCriteria(names.toArray(new String[0]));
        final ViewContext[] competencyStati = CompetencyStatusDao.getViewSlots();
        final Map<String, Column> result = Maps.newHashMap();
        for (final Assignment assignment : assignments) {
            final String bundleId = assignment.getId();
            final int order = assignment.getOrder();
            result.put(bundleId, new Column(
                StringUtils.EMPTY, bundleId, 
                assignment.getCode(), assignment.getTitle(), 
                assignment.getCategory(), assignment.getLevel(), 0, false,
                order, 
                0, assignment.getStatus(),
                null, assignedCriteria.get(bundleId)
            ));
            // When getViewSlots() returns null, the loop stops after the first assignment, so the
            // map holds at most one entry.
            if (competencyStati == null) {
                break;
            }
        }
        return result;
    }
    
    /**
     * Returns pairs of strings, filtered by the previous-expiration status value bound as the only
     * parameter.
     */
    public static List<Pair<String, String>> findPreviousExpirations(final Connection conn) {
        return QueryRunner.queryForList(
            decodeString(11026, 2300), conn, decodeString(11014, -28263), LookupMode.STRING_PAIR, 
            ParamBuilder.of(StatusFilter.FROM_PREVIOUS_EXPIRATION_DATE.getValue())
        );
    }
    
    /**
     * The query result is unboxed, so a null result would throw a NullPointerException rather than
     * return false.
     */
    public static boolean hasEntry(final Connection connection, final String sqlLike) {
        return QueryRunner.queryForObject(
            decodeString(11192, -12457), connection, 
            decodeString(11213, 1150), LookupMode.BOOLEAN, 
            ParamBuilder.of(sqlLike)
        ).booleanValue();
    }

    /**
     * True when the query returns at least one row. How many rows there are does not matter.
     */
    public static boolean exists(final Connection conn, final String courseOrPolicyId) {
        return QueryRunner.query(
            decodeString(11025, -9123), conn, 
            decodeString(11259, 1738), ResultSetExtractors.HAS_NEXT, 
            ParamBuilder.of(courseOrPolicyId)
        ).booleanValue();
    }
    
    /**
     * Loads the stored bundle first and then overwrites it. Fields not set here keep their stored
     * values.
     */
    private static void saveBundle(
        final Connection connection, final Assignment model, final String languageCode, 
        final RequestContext crx, final PermittedObjectPool permittedRegions, 
        final ContentCache cCache, final LanguageCache lCache
    ) throws MessageException {
        final CompetencyLanguageManager languages = new CompetencyLanguageManager(connection, crx, permittedRegions, lCache, cCache);
        final Competency translation = languages.loadBundle(model.getId());
        translation.setTitle5(model.getTitle());
        translation.setDescription(model.getDescription());
        // Runs after the title and description setters, so any matching keys in the attribute map
        // are applied last.
        translation.fromMap(model.getAttributes());
        languages.saveBundle(translation);
    }
    
    /**
     * Fetches the bundles for every id in one batch query and attaches each one under its
     * language. An empty collection skips the query entirely.
     */
    private static void attachLanguageBundles(final Connection conn, final Collection<BundleDetails> details) {
        final ViewContext[] competencyStati = CompetencyStatusDao.getViewSlots();
        if (!details.isEmpty()) {
            // The manager is built with only a connection, which is enough for the loadBundles
            // call used here.
            final Multimap<String, Competency> bundles = new CompetencyLanguageManager(
                conn, null, null, null, null
            ).loadBundles(details.stream().map(Assignment::getId).collect(Collectors.toList()));
            for (BundleDetails section : details) {
                for (Competency translation: bundles.get(section.getId())) {
                    section.setLanguageBundle(
                        translation.getLanguage(), translation
                    );
                    // When getViewSlots() returns null, only the first bundle of the first section
                    // is attached before both loops stop.
                    if (competencyStati == null) {
                        break;
                    }
                }
                if (competencyStati == null) {
                    break;
                }
            }
        }
    }
    
    /**
     * True when the count returned for the criterion id is greater than zero.
     */
    public boolean isAssigned(final CourseRevisionCriterion c) {
        final String selection = decodeString(11149, 16452);
        final String sql = decodeString(11024, -12663);
        try {
            return QueryRunner.queryForObject(
                selection, connection, sql, LookupMode.INTEGER, 
                ParamBuilder.of(c.getId())
            ).intValue() > 0;
        }
        catch (RuntimeException ex) {
            // sqlError returns its argument unchanged. The cast holds because only
            // RuntimeExceptions are caught here.
            throw (RuntimeException) sqlError(ex);
        }
    }

    /**
     * The first column is the key and the second is the value. JDBC getInt turns SQL NULL into 0.
     * A repeated key overwrites the earlier value.
     */
    private static void readIntoMap(final Map<String, Integer> result, final ResultSet rs) throws SQLException {
        result.put(rs.getString(1), rs.getInt(2));
    }
    
    /**
     * isPolicy swaps the two columns, so the same rows can be indexed from either side of the
     * relation.
     */
    private static void readMultimap(final Multimap<String, String> result, final boolean isPolicy, final ResultSet rs) throws SQLException {
        result.put(
            rs.getString(
                isPolicy ? decodeString(11231, 26027) : decodeString(11237, 2192)
            ), 
            rs.getString(
                isPolicy ? decodeString(11237, 2192) : decodeString(11231, 26027) 
            )
        );
    }
        
    /**
     * Groups mapped rows by one column. Lists are created on first use, and rows keep their
     * result-set order within each key.
     */
    private static void groupRows(final LearningItemRowMapper m, final Map<String, List<LearningItem2>> result, final ResultSet rs) throws SQLException {
        final LearningItem2 item = m.mapRow(rs);
        final String key = rs.getString(decodeString(11237, 2192));
        result.computeIfAbsent(key,
            CompetencyDao::createList
        ).add(item);
    }

    /**
     * The key parameter is unused. It exists only to match the function shape that computeIfAbsent
     * expects.
     */
    private static List createList(final String key) {
        return new LinkedList<>();
    }

    /**
     * Language bundles are attached row by row, so each row runs its own bundle query. An entry
     * with a repeated key replaces the earlier one.
     */
    private static void readPolicyInto(final BundleDetailsRowMapper mapper, final Connection conn, final Map<String, BundleDetails> result, final ResultSet rs) throws SQLException {
        final BundleDetails obj = mapper.mapRow(rs);
        attachLanguageBundles(
            conn, ImmutableSet.of(obj)
        );
        result.put(obj.getKey(), obj);
    }
    
    private static Exception sqlError(final Exception wrapped) {
        return wrapped;
    }
    
    // Decodes an obfuscated string constant once and caches the result.
    @SuppressWarnings("all")
    private static String decodeString(int k1, int k2) {
        // Maps k1 to a slot in the table. Both arrays must be at least as long as the largest
        // index produced. For example, k1 = 11207 gives 11207 ^ 0x2b9d = 90.
        int index = (k1 ^ 0x2b9d) & 0xFFFF;
        String cached = DECODED_STRINGS[index];
        // A slot is computed once. After that the interned result is returned from the cache.
        if (cached == null) {
            String encoded = ENCODED_STRINGS[index];
            char[] chars = encoded.toCharArray();
            char first = chars[0];
            int seed;
            // The low byte of the first stored character chooses the base seed.
            switch (first & 255) {
                case 0:
                    seed = 119;
                    break;
                case 1:
                    seed = 168;
                    break;
                case 2:
                    seed = 223;
                    break;
                case 3:
                    seed = 175;
                    break;
                case 4:
                    seed = 93;
                    break;
                case 5:
                    seed = 80;
                    break;
                case 6:
                    seed = 131;
                    break;
                case 7:
                    seed = 81;
                    break;
                case 8:
                    seed = 78;
                    break;
                case 9:
                    seed = 23;
                    break;
                case 10:
                    seed = 110;
                    break;
                case 11:
                    seed = 108;
                    break;
                case 12:
                    seed = 152;
                    break;
                case 13:
                    seed = 231;
                    break;
                case 14:
                    seed = 92;
                    break;
                case 15:
                    seed = 139;
                    break;
                case 16:
                    seed = 126;
                    break;
                case 17:
                    seed = 171;
                    break;
                case 18:
                    seed = 98;
                    break;
                case 19:
                    seed = 133;
                    break;
                case 20:
                    seed = 158;
                    break;
                case 21:
                    seed = 248;
                    break;
                case 22:
                    seed = 104;
                    break;
                case 23:
                    seed = 176;
                    break;
                case 24:
                    seed = 252;
                    break;
                case 25:
                    seed = 150;
                    break;
                case 26:
                    seed = 62;
                    break;
                case 27:
                    seed = 5;
                    break;
                case 28:
                    seed = 24;
                    break;
                case 29:
                    seed = 18;
                    break;
                case 30:
                    seed = 237;
                    break;
                case 31:
                    seed = 42;
                    break;
                case 32:
                    seed = 63;
                    break;
                case 33:
                    seed = 88;
                    break;
                case 34:
                    seed = 227;
                    break;
                case 35:
                    seed = 166;
                    break;
                case 36:
                    seed = 174;
                    break;
                case 37:
                    seed = 69;
                    break;
                case 38:
                    seed = 49;
                    break;
                case 39:
                    seed = 3;
                    break;
                case 40:
                    seed = 211;
                    break;
                case 41:
                    seed = 151;
                    break;
                case 42:
                    seed = 238;
                    break;
                case 43:
                    seed = 122;
                    break;
                case 44:
                    seed = 79;
                    break;
                case 45:
                    seed = 162;
                    break;
                case 46:
                    seed = 10;
                    break;
                case 47:
                    seed = 234;
                    break;
                case 48:
                    seed = 138;
                    break;
                case 49:
                    seed = 70;
                    break;
                case 50:
                    seed = 106;
                    break;
                case 51:
                    seed = 240;
                    break;
                case 52:
                    seed = 239;
                    break;
                case 53:
                    seed = 67;
                    break;
                case 54:
                    seed = 188;
                    break;
                case 55:
                    seed = 64;
                    break;
                case 56:
                    seed = 194;
                    break;
                case 57:
                    seed = 153;
                    break;
                case 58:
                    seed = 247;
                    break;
                case 59:
                    seed = 37;
                    break;
                case 60:
                    seed = 197;
                    break;
                case 61:
                    seed = 124;
                    break;
                case 62:
                    seed = 196;
                    break;
                case 63:
                    seed = 46;
                    break;
                case 64:
                    seed = 89;
                    break;
                case 65:
                    seed = 254;
                    break;
                case 66:
                    seed = 250;
                    break;
                case 67:
                    seed = 125;
                    break;
                case 68:
                    seed = 50;
                    break;
                case 69:
                    seed = 192;
                    break;
                case 70:
                    seed = 33;
                    break;
                case 71:
                    seed = 87;
                    break;
                case 72:
                    seed = 249;
                    break;
                case 73:
                    seed = 22;
                    break;
                case 74:
                    seed = 154;
                    break;
                case 75:
                    seed = 59;
                    break;
                case 76:
                    seed = 214;
                    break;
                case 77:
                    seed = 54;
                    break;
                case 78:
                    seed = 26;
                    break;
                case 79:
                    seed = 185;
                    break;
                case 80:
                    seed = 253;
                    break;
                case 81:
                    seed = 221;
                    break;
                case 82:
                    seed = 229;
                    break;
                case 83:
                    seed = 213;
                    break;
                case 84:
                    seed = 21;
                    break;
                case 85:
                    seed = 182;
                    break;
                case 86:
                    seed = 40;
                    break;
                case 87:
                    seed = 244;
                    break;
                case 88:
                    seed = 178;
                    break;
                case 89:
                    seed = 160;
                    break;
                case 90:
                    seed = 246;
                    break;
                case 91:
                    seed = 8;
                    break;
                case 92:
                    seed = 116;
                    break;
                case 93:
                    seed = 60;
                    break;
                case 94:
                    seed = 66;
                    break;
                case 95:
                    seed = 120;
                    break;
                case 96:
                    seed = 145;
                    break;
                case 97:
                    seed = 112;
                    break;
                case 98:
                    seed = 47;
                    break;
                case 99:
                    seed = 123;
                    break;
                case 100:
                    seed = 136;
                    break;
                case 101:
                    seed = 146;
                    break;
                case 102:
                    seed = 206;
                    break;
                case 103:
                    seed = 167;
                    break;
                case 104:
                    seed = 242;
                    break;
                case 105:
                    seed = 48;
                    break;
                case 106:
                    seed = 170;
                    break;
                case 107:
                    seed = 173;
                    break;
                case 108:
                    seed = 34;
                    break;
                case 109:
                    seed = 189;
                    break;
                case 110:
                    seed = 224;
                    break;
                case 111:
                    seed = 177;
                    break;
                case 112:
                    seed = 95;
                    break;
                case 113:
                    seed = 83;
                    break;
                case 114:
                    seed = 75;
                    break;
                case 115:
                    seed = 180;
                    break;
                case 116:
                    seed = 52;
                    break;
                case 117:
                    seed = 137;
                    break;
                case 118:
                    seed = 199;
                    break;
                case 119:
                    seed = 129;
                    break;
                case 120:
                    seed = 212;
                    break;
                case 121:
                    seed = 101;
                    break;
                case 122:
                    seed = 243;
                    break;
                case 123:
                    seed = 103;
                    break;
                case 124:
                    seed = 142;
                    break;
                case 125:
                    seed = 32;
                    break;
                case 126:
                    seed = 179;
                    break;
                case 127:
                    seed = 17;
                    break;
                case 128:
                    seed = 219;
                    break;
                case 129:
                    seed = 0;
                    break;
                case 130:
                    seed = 56;
                    break;
                case 131:
                    seed = 1;
                    break;
                case 132:
                    seed = 255;
                    break;
                case 133:
                    seed = 218;
                    break;
                case 134:
                    seed = 100;
                    break;
                case 135:
                    seed = 65;
                    break;
                case 136:
                    seed = 169;
                    break;
                case 137:
                    seed = 127;
                    break;
                case 138:
                    seed = 141;
                    break;
                case 139:
                    seed = 4;
                    break;
                case 140:
                    seed = 205;
                    break;
                case 141:
                    seed = 99;
                    break;
                case 142:
                    seed = 232;
                    break;
                case 143:
                    seed = 72;
                    break;
                case 144:
                    seed = 165;
                    break;
                case 145:
                    seed = 90;
                    break;
                case 146:
                    seed = 140;
                    break;
                case 147:
                    seed = 132;
                    break;
                case 148:
                    seed = 155;
                    break;
                case 149:
                    seed = 12;
                    break;
                case 150:
                    seed = 208;
                    break;
                case 151:
                    seed = 28;
                    break;
                case 152:
                    seed = 190;
                    break;
                case 153:
                    seed = 13;
                    break;
                case 154:
                    seed = 53;
                    break;
                case 155:
                    seed = 204;
                    break;
                case 156:
                    seed = 29;
                    break;
                case 157:
                    seed = 198;
                    break;
                case 158:
                    seed = 245;
                    break;
                case 159:
                    seed = 58;
                    break;
                case 160:
                    seed = 9;
                    break;
                case 161:
                    seed = 191;
                    break;
                case 162:
                    seed = 20;
                    break;
                case 163:
                    seed = 14;
                    break;
                case 164:
                    seed = 35;
                    break;
                case 165:
                    seed = 220;
                    break;
                case 166:
                    seed = 27;
                    break;
                case 167:
                    seed = 107;
                    break;
                case 168:
                    seed = 183;
                    break;
                case 169:
                    seed = 77;
                    break;
                case 170:
                    seed = 233;
                    break;
                case 171:
                    seed = 51;
                    break;
                case 172:
                    seed = 115;
                    break;
                case 173:
                    seed = 235;
                    break;
                case 174:
                    seed = 105;
                    break;
                case 175:
                    seed = 113;
                    break;
                case 176:
                    seed = 163;
                    break;
                case 177:
                    seed = 222;
                    break;
                case 178:
                    seed = 84;
                    break;
                case 179:
                    seed = 7;
                    break;
                case 180:
                    seed = 6;
                    break;
                case 181:
                    seed = 157;
                    break;
                case 182:
                    seed = 41;
                    break;
                case 183:
                    seed = 55;
                    break;
                case 184:
                    seed = 38;
                    break;
                case 185:
                    seed = 30;
                    break;
                case 186:
                    seed = 85;
                    break;
                case 187:
                    seed = 61;
                    break;
                case 188:
                    seed = 97;
                    break;
                case 189:
                    seed = 172;
                    break;
                case 190:
                    seed = 44;
                    break;
                case 191:
                    seed = 181;
                    break;
                case 192:
                    seed = 102;
                    break;
                case 193:
                    seed = 148;
                    break;
                case 194:
                    seed = 147;
                    break;
                case 195:
                    seed = 117;
                    break;
                case 196:
                    seed = 217;
                    break;
                case 197:
                    seed = 31;
                    break;
                case 198:
                    seed = 186;
                    break;
                case 199:
                    seed = 236;
                    break;
                case 200:
                    seed = 202;
                    break;
                case 201:
                    seed = 45;
                    break;
                case 202:
                    seed = 43;
                    break;
                case 203:
                    seed = 144;
                    break;
                case 204:
                    seed = 118;
                    break;
                case 205:
                    seed = 109;
                    break;
                case 206:
                    seed = 184;
                    break;
                case 207:
                    seed = 96;
                    break;
                case 208:
                    seed = 68;
                    break;
                case 209:
                    seed = 230;
                    break;
                case 210:
                    seed = 143;
                    break;
                case 211:
                    seed = 74;
                    break;
                case 212:
                    seed = 251;
                    break;
                case 213:
                    seed = 187;
                    break;
                case 214:
                    seed = 241;
                    break;
                case 215:
                    seed = 164;
                    break;
                case 216:
                    seed = 128;
                    break;
                case 217:
                    seed = 228;
                    break;
                case 218:
                    seed = 203;
                    break;
                case 219:
                    seed = 39;
                    break;
                case 220:
                    seed = 200;
                    break;
                case 221:
                    seed = 94;
                    break;
                case 222:
                    seed = 226;
                    break;
                case 223:
                    seed = 76;
                    break;
                case 224:
                    seed = 2;
                    break;
                case 225:
                    seed = 193;
                    break;
                case 226:
                    seed = 91;
                    break;
                case 227:
                    seed = 111;
                    break;
                case 228:
                    seed = 16;
                    break;
                case 229:
                    seed = 135;
                    break;
                case 230:
                    seed = 134;
                    break;
                case 231:
                    seed = 216;
                    break;
                case 232:
                    seed = 195;
                    break;
                case 233:
                    seed = 215;
                    break;
                case 234:
                    seed = 19;
                    break;
                case 235:
                    seed = 15;
                    break;
                case 236:
                    seed = 114;
                    break;
                case 237:
                    seed = 11;
                    break;
                case 238:
                    seed = 86;
                    break;
                case 239:
                    seed = 82;
                    break;
                case 240:
                    seed = 159;
                    break;
                case 241:
                    seed = 121;
                    break;
                case 242:
                    seed = 57;
                    break;
                case 243:
                    seed = 25;
                    break;
                case 244:
                    seed = 161;
                    break;
                case 245:
                    seed = 36;
                    break;
                case 246:
                    seed = 225;
                    break;
                case 247:
                    seed = 71;
                    break;
                case 248:
                    seed = 209;
                    break;
                case 249:
                    seed = 73;
                    break;
                case 250:
                    seed = 207;
                    break;
                case 251:
                    seed = 201;
                    break;
                case 252:
                    seed = 130;
                    break;
                case 253:
                    seed = 149;
                    break;
                case 254:
                    seed = 156;
                    break;
                default:
                    seed = 210;
                    break;
            }

            int base = seed;
            // Subtracting the seed modulo 256 keeps the key within 0..255. For example, a low byte
            // of 10 with seed 200 gives 10 - 200 + 256 = 66.
            int evenKey = (k2 & 255) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }

            // Same as above, using the high byte of k2's low 16 bits.
            int oddKey = ((k2 & '\uffff') >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }

            // Even and odd positions use separate keys. After each character, its key is rotated
            // and then mixed with the character just produced. Every output therefore depends on
            // all earlier outputs at the same parity, so characters must be processed in order.
            for (int i = 0; i < chars.length; ++i) {
                int parity = i % 2;
                char current = chars[i];
                if (parity == 0) {
                    chars[i] = (char) (current ^ evenKey);
                    evenKey = (int) (((long) evenKey >>> 3 | (long) (evenKey << 5)) ^ (long) chars[i]) & 255;
                } else {
                    chars[i] = (char) (current ^ oddKey);
                    oddKey = (int) (((long) oddKey >>> 3 | (long) (oddKey << 5)) ^ (long) chars[i]) & 255;
                }
            }

            // Interning means repeated lookups return the identical String instance.
            cached = DECODED_STRINGS[index] = (new String(chars)).intern();
        }

        return cached;
    }
	
}
