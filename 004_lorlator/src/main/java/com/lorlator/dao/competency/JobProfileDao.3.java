package com.lorlator.dao.competency;

import com.google.common.base.Functions;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.lorlator.appl.course.CourseSql;
import com.lorlator.appl.language.BackupBundle;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.display2.ReferenceResolver;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.SqlHelper;
import com.lorlator.dao.content.JobProfileContent;
import com.lorlator.dao.language.LanguageJoinDao;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.enrollment.Enrollment;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.SqlBuilder;
import com.lorlator.graph.SqlParameter;
import com.lorlator.model.profile.JobProfile;
import com.lorlator.model.profile.ProfileScope;
import com.lorlator.model.profile.ResolvableName;
import com.lorlator.type.ObjectType;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class JobProfileDao {
  private final Connection connection;
  private static final String BASE_QUERY;

  private static Map<String, Collection<String>> findRelatedIds(Connection connection, String key, Collection<String> ids) {
    // Returning early avoids building a placeholder list for zero ids.
    if (ids.isEmpty())
      return Collections.emptyMap();
    Multimap multimap = HashMultimap.create();
    String sql = decodeString(-7249, -5310) + SqlHelper.placeholders(decodeString(-7331, 11071), ids.size())
        + decodeString(-7412, 8239) + decodeString(-7417, -15555) + decodeString(-7308, 31305)
        + CourseSql.filterClause() + decodeString(-7395, 7200);
    // The id values bind first, then the key and the two scope codes. This order must match the
    // placeholders in sql.
    ParameterBuilder params = new ParameterBuilder(ParameterBuilder.ofCollection(ids));
    params.add(key, ProfileScope.ANY.code(), ProfileScope.EFFECTIVE.code());
    QueryRunner.handle(decodeString(-7292, 29689), connection, sql, new MultimapRowHandler(multimap), params.build());
    // Ids with no matching rows are absent from the map, not mapped to empty collections.
    return multimap.asMap();
  }

  public static final List<String> listByKey(Connection con, String key) {
    StringBuilder builder;
    (builder = new StringBuilder()
        .append(decodeString(-7297, 17821)))
        .append(decodeString(-7424, -27295));
    builder.append(decodeString(-7243, -4906));
    return QueryRunner.query(decodeString(-7415, 6743), con, builder.toString(), ParamType.STRING, SqlParameter.of(key));
  }

  public static final Enrollment createEntry(int personId, String jobId, PermittedObjectPool permit) {
    return createLocalizedEntry(personId, jobId, null, permit);
  }

  public static final Enrollment createLocalizedEntry(int personId, String jobId, SystemLanguage language, PermittedObjectPool permit) {
    // A null language gives a null language id.
    return new JobProfileEnrollment(personId, jobId, (String) Optional.ofNullable(language).map(SystemLanguage::getId).orElse(null));
  }

  public List<String> findAll() {
    String sql = decodeString(-7242, 18290);
    return QueryRunner.execute(decodeString(-7327, -20271), this.connection, sql, ParamType.STRING);
  }

  public List<String> findForLanguage(SystemLanguage language, PermittedObjectPool permit) {
    SqlBuilder builder = new SqlBuilder(decodeString(-7295, 13107));
    String condition = permit.getPermissionClause(ObjectType.JOB_PROFILE);
    // A blank permission clause adds no filter, so every row is eligible.
    if (!Validate.isBlank(condition))
      builder.append((CharSequence) decodeString(-7340, 16068)).append((CharSequence) condition)
          .append((CharSequence) decodeString(-7302, -14922));
    builder.add(new LanguageJoinDao(this.connection).languageJoin(decodeString(-7346, 40), language));
    return builder.end(decodeString(-7264, -8570))
        .list(this.connection, ParamType.STRING);
  }

  public static void loadLanguageBundles(Connection connection, Collection<JobProfile> data) {
    // a zero state stops both loops after their first entry
    boolean stopEarly = ApplicationDao.state() == 0;
    boolean empty = data.isEmpty();
    if (!empty) {
      BackupBundle bundleCollector = new BackupBundle(connection, null, null,
          null, null);
      Multimap results = bundleCollector
          .loadByIds(ImmutableSet.copyOf((Iterable) Iterables.transform(data, JobProfile.GET_ID)));
      Iterator<JobProfile> profiles = data.iterator();

      do {
        if (!profiles.hasNext())
          break;
        JobProfile profile = profiles.next();
        // A Multimap returns an empty collection for ids with no bundle, so such profiles are left
        // unchanged.
        Iterator bundles = ((Collection) results.get(profile.getId())).iterator();

        do {
          if (!bundles.hasNext())
            break;
          JobProfileContent result = (JobProfileContent) bundles.next();
          // If several bundles share a language id, the last one set for that language wins.
          profile.setLanguageBundle(result.getLanguageId(), result);
        } while (!stopEarly);
      } while (!stopEarly);
    }
  }

  public static void resolveNames(Connection connection, Collection<JobProfile> programs) {
    // a zero state stops each loop after its first entry
    boolean stopEarly = ApplicationDao.state() == 0;
    // A set is used so that a reference shared by several profiles is resolved once, though each
    // name object still receives the text.
    Set<ResolvableName> names = new HashSet<>();
    List<String> ids = new ArrayList<>();
    if (!programs.isEmpty()) {
      Iterator iterator = programs.iterator();

      do {
        if (!iterator.hasNext())
          break;
        JobProfile profile = (JobProfile) iterator.next();
        names.add(profile.firstReference());
        names.add(profile.secondReference());
        names.add(profile.thirdReference());
        names.add(profile.fourthReference());
        names.add(profile.fifthReference());
        names.add(profile.sixthReference());
      } while (!stopEarly);

      iterator = names.iterator();

      do {
        if (!iterator.hasNext())
          break;
        ResolvableName name = (ResolvableName) iterator.next();
        ids.add(name.getId());
      } while (!stopEarly);

      Map<String, String> resolved = ReferenceResolver.resolve(connection, ids);
      Iterator nameIterator = names.iterator();

      do {
        if (!nameIterator.hasNext())
          break;
        ResolvableName name = (ResolvableName) nameIterator.next();
        // Names whose id is missing from the resolved map are set to null.
        name.setName((String) resolved.get(name.getId()));
      } while (!stopEarly);
    }
  }

  private static String joinIds(String column, Collection<Integer> ids) {
    return SqlHelper.joinValues(column, Collections2.transform(ids, Functions.toStringFunction()));
  }

  public static final List<Pair<String, String>> applyUpdate(Connection connection, RequestContext context, String source) {
    QueryRunner.update(decodeString(-7262, 15244), connection, decodeString(-7323, 7399), new StringParameter(source));
    List<Pair<String, String>> result = new LinkedList<>();
    // The returned list always holds exactly one fixed pair, whatever the update changed.
    result.add(new Pair<>(decodeString(-7393, -7064), decodeString(-7256, -25008)));
    return result;
  }

  public static List<String> findBySource(Connection connection, String source) {
    return QueryRunner.query(decodeString(-7374, -24139), connection,
        decodeString(-7321, -2410), ParamType.STRING,
        ParameterBuilder.ofString(source));
  }

  static String joinIdValues(String column, Collection ids) {
    return joinIds(column, ids);
  }

  private static IllegalArgumentException rethrown(IllegalArgumentException e) {
    // Hands back the same exception unchanged, so callers can write throw rethrown(e).
    return e;
  }

  private static final String[] encodedStrings;

  private static final String[] decodedStrings;

  // Decodes one entry of encodedStrings on first use and caches it in decodedStrings.
  private static String decodeString(int index, int key) {
    // Keeps only the low 16 bits, so the slot is always 0 to 65535; it must still fall inside both
    // string arrays.
    index = ((index ^ 0xFFFFE327) & 0xFFFF);
    // Each slot is decoded once and then served from decodedStrings on later calls.
    if (decodedStrings[index] == null) {

      char[] cstr = encodedStrings[index].toCharArray();
      final int[] cryptseeds = { 71, 177, 100, 18, 88, 86, 241, 231, 165, 64,
        183, 42, 94, 150, 193, 110, 23, 43, 113, 59,
        101, 46, 255, 124, 137, 226, 212, 135, 52, 146,
        235, 179, 161, 173, 118, 178, 14, 83, 91, 80,
        153, 143, 2, 12, 209, 144, 136, 250, 65, 243,
        108, 66, 140, 13, 51, 236, 230, 148, 24, 75,
        158, 27, 200, 89, 37, 207, 73, 32, 129, 211,
        197, 196, 225, 63, 229, 141, 160, 21, 252, 25,
        187, 15, 204, 87, 10, 245, 234, 55, 202, 182,
        8, 123, 162, 47, 157, 195, 7, 93, 67, 184,
        133, 106, 228, 251, 34, 50, 190, 44, 248, 68,
        134, 6, 203, 74, 206, 188, 152, 205, 246, 99,
        219, 217, 82, 181, 53, 138, 249, 119, 232, 237,
        167, 166, 81, 26, 116, 121, 35, 120, 189, 105,
        77, 130, 185, 213, 78, 199, 114, 41, 61, 127,
        233, 122, 227, 242, 186, 3, 60, 39, 164, 128,
        194, 45, 142, 198, 151, 155, 54, 92, 17, 169,
        36, 253, 0, 30, 62, 9, 247, 90, 126, 49,
        224, 145, 239, 19, 107, 192, 58, 147, 132, 163,
        238, 191, 131, 222, 20, 96, 97, 79, 16, 85,
        216, 117, 70, 168, 76, 170, 11, 38, 240, 139,
        22, 214, 4, 221, 215, 159, 220, 33, 72, 104,
        218, 125, 95, 102, 201, 69, 103, 208, 98, 244,
        174, 48, 223, 84, 29, 109, 28, 180, 171, 1,
        172, 156, 56, 176, 115, 57, 154, 5, 210, 40,
        175, 112, 111, 31, 149, 254 };
      // The low byte of the first encoded char picks the seed from the 256-entry table; that first
      // char is then decoded like all the others.
      final int seed = cryptseeds[cstr[0] & 0xff];
      // The key's low byte drives even positions and its second byte drives odd positions. Each
      // has the seed subtracted and is wrapped into 0..255, e.g. byte 10 with seed 71 gives -61 +
      // 256 = 195.
      final int evenStart = (key & 0xff) - seed;
      int evenKey = evenStart < 0 ? (evenStart + 256) : evenStart;
      final int oddStart = ((key & 0xffff) >>> 8) - seed;
      int oddKey = oddStart < 0 ? (oddStart + 256) : oddStart;
      int i, parity;
      i = 0;
      while (i < cstr.length) {
        parity = i % 2;
        if (parity == 0) {
          cstr[i] = (char) (cstr[i] ^ evenKey);
          // Rotates the 8-bit key right by 3 and mixes in the char just decoded. Each char
          // therefore depends on every earlier char of the same parity, so decoding must start at
          // index 0 and go in order.
          evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ cstr[i]) & 0xFF;
        } else {
          cstr[i] = (char) (cstr[i] ^ oddKey);
          oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ cstr[i]) & 0xFF;
        }
        i++;
      }

      // Interning makes repeated lookups of the same text return one shared instance.
      decodedStrings[index] = new String(cstr).intern();
    }
    return decodedStrings[index];
  }
}
