package com.lorlator.dao.competency;

import com.google.common.base.Functions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.lorlator.appl.language.JobProfileLanguageManager;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.signer.SignerDetails;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.SetFormatter;
import com.lorlator.dao.order.BundleQuery;
import com.lorlator.dao.order.JobProfileBundle;
import com.lorlator.jdbc.ParamBuilder;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.hierarchy.SqlBuilder;
import com.lorlator.model.profile.JobProfile;
import com.lorlator.model.profile.ProfileField;
import com.lorlator.objecttype.ObjectType;
import com.lorlator.search.JobProfileQuery;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobProfileDao {
    private final Connection connection;

    private static final String baseQuery;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Key byte for each possible value of the first character of an encoded string.
    private static final int[] DECODE_KEYS = {
            86, 225, 11, 50, 80, 125, 26, 152, 41, 138,
            114, 51, 230, 61, 179, 127, 147, 46, 16, 48,
            58, 49, 93, 133, 166, 96, 30, 177, 178, 212,
            213, 136, 57, 227, 239, 151, 66, 5, 35, 189,
            160, 47, 90, 243, 53, 12, 181, 191, 79, 3,
            196, 218, 252, 42, 25, 221, 145, 198, 137, 194,
            56, 97, 64, 249, 228, 164, 247, 28, 171, 224,
            135, 159, 209, 71, 88, 74, 120, 52, 115, 122,
            77, 89, 186, 173, 13, 83, 103, 31, 141, 155,
            182, 208, 44, 129, 95, 6, 123, 82, 204, 202,
            200, 18, 73, 131, 168, 9, 130, 124, 188, 162,
            54, 94, 237, 190, 254, 38, 100, 192, 67, 21,
            2, 69, 165, 210, 234, 172, 70, 10, 33, 105,
            217, 222, 250, 29, 216, 245, 23, 170, 63, 81,
            139, 150, 231, 102, 207, 156, 55, 183, 242, 107,
            84, 113, 248, 20, 109, 19, 201, 229, 167, 34,
            132, 233, 117, 104, 193, 108, 199, 176, 128, 220,
            1, 205, 92, 45, 22, 219, 206, 253, 215, 235,
            246, 8, 144, 15, 142, 91, 76, 149, 180, 161,
            98, 146, 75, 153, 226, 241, 240, 118, 134, 214,
            185, 62, 174, 27, 85, 43, 169, 65, 0, 238,
            14, 197, 244, 72, 112, 232, 111, 184, 106, 158,
            68, 251, 163, 255, 78, 195, 99, 110, 223, 87,
            4, 17, 236, 7, 119, 37, 36, 154, 32, 60,
            121, 116, 187, 101, 39, 40, 143, 148, 175, 126,
            140, 203, 157, 24, 59, 211
    };

    public static final List<String> queryJobProfileNames(Connection connection, String value) {
        StringBuilder sql = new StringBuilder();
        sql.append(decodeString(-1703, 27299));
        sql.append(decodeString(-1611, -14748));
        sql.append(decodeString(-1603, 8277));
        return QueryExecutor.queryStrings(decodeString(-1551, -28214), connection, sql.toString(), LookupMode.CLOSE_MARKER, Argument.of(value));
    }

    public static final JobProfileQuery findProfileById(int catalogId, String name, PermittedObjectPool permittedObjectPool) {
        return findProfileById(catalogId, name, null, permittedObjectPool);
    }

    public static final JobProfileQuery findProfileById(int catalogId, String name, SystemLanguage systemLanguage, PermittedObjectPool permittedObjectPool) {
        String[] flowGuard = CompetencyDao.getStrings();
        try {
            // -1 and the decoded constant both mean "all catalogs". A non-numeric constant would
            // throw a NumberFormatException, which the catch below rethrows unchanged.
            boolean allCatalogs = catalogId == -1 || catalogId == Integer.parseInt(decodeString(-1543, -22438));
            List catalogIds = Lists.newArrayList();
            if (allCatalogs) {
                catalogIds.addAll(permittedObjectPool.getPermittedIds(ObjectType.JOB_PROFILE_CATALOG));
            }
            // When CompetencyDao.getStrings() returns null, the explicit catalogId is also checked
            // even for the all-catalogs case. Otherwise only the permitted catalog list is used.
            if (!allCatalogs || flowGuard == null) {
                if (permittedObjectPool.isPermitted(ObjectType.JOB_PROFILE_CATALOG, String.valueOf(catalogId))) {
                    catalogIds.add(String.valueOf(catalogId));
                }
            }
            // A null return means the caller may see no catalog at all, either because none is
            // permitted or because catalogId itself is not permitted.
            if (catalogIds.isEmpty()) {
                return null;
            }
            return new JobProfileRef(name, catalogIds, systemLanguage);
        } catch (IllegalArgumentException e) {
            throw propagate(e);
        }
    }

    public List<String> listNames() {
        // The result of this call is discarded. It only fills the cache slot that the next line
        // reads again.
        decodeString(-1595, 16036);
        return QueryExecutor.queryList(decodeString(-1570, 14124), this.connection, decodeString(-1595, 16036), LookupMode.CLOSE_MARKER);
    }

    public List<String> listJobProfiles(SystemLanguage systemLanguage, PermittedObjectPool permittedObjectPool) {
        SqlBuilder sqlBuilder = new SqlBuilder(decodeString(-1568, -27013));
        String permissionFilter = permittedObjectPool.getPermissionFilter(ObjectType.JOB_PROFILE);
        try {
            // The permission filter is appended only when it is non-blank, so an empty filter
            // leaves the query unrestricted by permission.
            if (!Validate.isBlank(permissionFilter)) {
                sqlBuilder.append((CharSequence) decodeString(-1548, -20353)).append((CharSequence) permissionFilter).append((CharSequence) decodeString(-1610, 25327));
            }
            sqlBuilder.appendClause(new BundleQuery(this.connection).languageJoin(decodeString(-1587, 30541), systemLanguage));
            return sqlBuilder.build(decodeString(-1606, -29266)).list(this.connection, LookupMode.CLOSE_MARKER);
        } catch (IllegalArgumentException e) {
            throw propagate(e);
        }
    }

    public static void attachLanguageBundles(Connection connection, Collection<JobProfile> collection) {
        String[] flowGuard = CompetencyDao.getStrings();
        // An empty collection skips the bundle load entirely, so no query runs.
        if (!collection.isEmpty()) {
            Multimap bundles = new JobProfileLanguageManager(connection, null, null, null, null)
                    .loadBundles(ImmutableSet.copyOf(Iterables.transform(collection, JobProfile.ID_FUNCTION)));
            for (JobProfile jobProfile : collection) {
                for (JobProfileBundle bundle : (Collection<JobProfileBundle>) bundles.get(jobProfile.getId())) {
                    jobProfile.setLanguageBundle(bundle.getLanguage(), bundle);
                    // With a null guard only the first bundle of the first profile is attached
                    // before returning, so the result depends on what getStrings() returns.
                    if (flowGuard == null) {
                        break;
                    }
                }
                if (flowGuard == null) {
                    return;
                }
            }
        }
    }

    public static void attachDisplayNames(Connection connection, Collection<JobProfile> collection) {
        String[] flowGuard = CompetencyDao.getStrings();
        List<String> keys = new ArrayList<>();
        // A set is used so that fields shared by several profiles are resolved with a single key
        // each.
        Set<ProfileField> fields = new HashSet<>();
        if (!collection.isEmpty()) {
            for (JobProfile jobProfile : collection) {
                fields.add(jobProfile.getFirstField());
                fields.add(jobProfile.getSecondField());
                fields.add(jobProfile.getThirdField());
                fields.add(jobProfile.getFourthField());
                fields.add(jobProfile.getFifthField());
                fields.add(jobProfile.getSixthField());
                // With a null guard only the first profile's six fields are collected, and only
                // one key is looked up.
                if (flowGuard == null) {
                    break;
                }
            }
            for (ProfileField field : fields) {
                keys.add(field.getKey());
                if (flowGuard == null) {
                    break;
                }
            }
            Map<String, String> names = SignerDetails.loadNames(connection, keys);
            Iterator<ProfileField> it = fields.iterator();
            // The loop ends when the iterator is exhausted, or after one field when the guard is
            // null.
            do {
                if (!it.hasNext()) {
                    return;
                }
                ProfileField field = it.next();
                // A key missing from the loaded names sets the field name to null.
                field.setName(names.get(field.getKey()));
            } while (flowGuard != null);
        }
    }

    private static String buildInClause(String value, Collection<Integer> collection) {
        // The ids are converted with toString before being handed to SetFormatter, so the IN list
        // holds their decimal form.
        return SetFormatter.inClause(value, Collections2.transform(collection, Functions.toStringFunction()));
    }

    public static final List<Pair<String, String>> loadDefaultPairs(Connection connection, ContextManager contextManager, String value) {
        // The statement runs before the pair is built. The returned list always holds exactly one
        // fixed pair, whatever the statement does.
        QueryExecutor.execute(decodeString(-1640, 8011), connection, decodeString(-1619, -14230), new StringParam(value));
        LinkedList linkedList = new LinkedList();
        linkedList.add(new Pair(decodeString(-1717, 8186), decodeString(-1701, -24506)));
        return linkedList;
    }

    public static List<String> queryNames(Connection connection, String value) {
        return QueryExecutor.queryStrings(decodeString(-1591, 2227), connection, decodeString(-1563, -31903), LookupMode.CLOSE_MARKER, ParamBuilder.of(value));
    }

    static String formatInClause(String paramName, Collection ids) {
        return buildInClause(paramName, ids);
    }

    /**
     * Returns the same exception so that callers can write "throw propagate(e)" and keep the
     * original stack trace.
     */
    private static IllegalArgumentException propagate(IllegalArgumentException illegalArgumentException) {
        return illegalArgumentException;
    }

    // Decodes an encoded string constant once and caches the interned result.
    private static String decodeString(int id, int key) {
        // The id is XORed with a fixed value and masked to 16 bits to pick the slot, so callers
        // must pass ids that map inside the encodedStrings range, or an
        // ArrayIndexOutOfBoundsException follows.
        int index = (id ^ (-1577)) & 65535;
        String decoded = decodedStrings[index];
        if (decoded == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The low byte of the first encoded character picks the salt, so DECODE_KEYS must hold
            // 256 entries to cover every possible value.
            int salt = DECODE_KEYS[chars[0] & 255];
            // The low byte of key seeds the even positions and the next byte seeds the odd
            // positions. Subtracting the salt can go below zero, so 256 is added back to keep each
            // seed in 0..255. For example, a key byte of 10 with a salt of 86 gives -76, which
            // wraps to 180.
            int evenKey = (key & 255) - salt;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 65535) >>> 8) - salt;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    // Each key is rotated right by three bits and mixed with the decoded
                    // character. Every character therefore depends on all earlier ones at the same
                    // parity, so the chars must be processed in order from position 0.
                    evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ chars[pos]) & 255;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ chars[pos]) & 255;
                }
            }
            // Interning means repeated lookups share one instance. The cache slot is filled
            // without locking, but two threads racing here would only store equal strings.
            decoded = new String(chars).intern();
            decodedStrings[index] = decoded;
        }
        return decodedStrings[index];
    }
}
