/*
 * Synchronises users' certification learning items in pages and returns a nested report of what
 * changed. buildReportExcluding first loads one LearningOutcome per competency link, each pairing
 * a code module and a test module with a tier. It then fetches award entries 1000 at a time and
 * runs five passes over each page in a fixed order: processRequirements,
 * processExcludedRequirements, processPendingRecords, processEnrollments and
 * processExpiringRecords. These passes fail, enroll, re-enroll or deactivate transcripts, and
 * record each step in instance lists that buildResult turns into SingleCondition and ListCondition
 * sections. Several loops read the CertificationUtils flags and stop after their first element
 * when the flag is set, so results depend on that shared state.
 */
package com.lorlator.api.assignment;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.lorlator.api.criteria.Expression;
import com.lorlator.api.criteria.ListCondition;
import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.appl.AppArea;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.LearningObjectData;
import com.lorlator.appl.audit.CertificationLog;
import com.lorlator.appl.cache.EntityRetriever;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.course.AssignmentType;
import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.CourseTranscriptManager;
import com.lorlator.appl.course.EnrollmentDates;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.course.TranscriptUpdate;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptIndex;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.porsche.award.Award;
import com.lorlator.custom.porsche.award.AwardEntry;
import com.lorlator.custom.porsche.award.CertificationConstants;
import com.lorlator.custom.porsche.award.CertificationFinder;
import com.lorlator.custom.porsche.award.CertificationMode;
import com.lorlator.custom.porsche.award.LearningOutcome;
import com.lorlator.custom.porsche.service.query.LearningItemIndex;
import com.lorlator.custom.porsche.service.query.RequirementQuery;
import com.lorlator.custom.porsche.tx.manager.model.Counters;
import com.lorlator.custom.porsche.tx.manager.model.token.CertificationTask;
import com.lorlator.custom.porsche.tx.manager.model.token.CertificationTaskBuilder;
import com.lorlator.custom.porsche.tx.manager.model.token.CertificationTaskFactory;
import com.lorlator.dao.appl.attribute.AttributeDao;
import com.lorlator.dao.competency.CompetencyDao;
import com.lorlator.dao.competency.CompetencyLearning;
import com.lorlator.dao.transcript.PersonTranscriptMapping;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.PagedQuery;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.net.NameValuePair;
import com.lorlator.service.model.OutcomeLink;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is responsible for syncing user learning items according to the certification
 * and recertification requirements.
 *
 */
public class CertificationProcessor {

  /**
   * Acting operator: passed as the operator to every transcript update and enrollment, and used
   * for the ESignature built in buildReportExcluding and in deactivateItems.
   */
  private final String operatorId;
  /**
   * Keyed by link id, kept in the order of the links; loadOutcomes clears and refills it.
   * processEnrollments takes the tier of the last value as the highest tier it will advance to, so
   * this ordering matters.
   */
  private final LinkedHashMap<String, LearningOutcome> outcomesById = Maps.newLinkedHashMap();

  /**
   * Resolved ResourceBundle texts, not keys; buildResult joins them into the first report section.
   */
  private final List<String> messages = Lists.newArrayList();
  /**
   * The outcome in a reenrollment pair may be null; applyRecertification stores null when it falls
   * back to the first tier, and buildResult shows a bundle text in its place.
   */
  private final List<Pair<UserAccount, LearningOutcome>>  reenrollments=Lists.newArrayList();
  /**
   * Filled by enrollUser on a successful recertification enrollment, and also after a
   * certification enrollment when the flag makes the cases fall through.
   */
  private final List<Pair<UserAccount, LearningOutcome>> deactivations = Lists.newArrayList();
  /**
   * Filled by enrollUser only for successful certification enrollments.
   */
  private final List<Pair<UserAccount, LearningOutcome>> enrollments = Lists.newArrayList();

  /**
   * Modules deactivated for each user by deactivateItems; buildResult shows them only under users
   * who also have a reenrollment entry.
   */
  private final Map<UserAccount, List<Enrollment>> pendingItemsByUser = Maps.newHashMap();

  /**
   * Created lazily by getRequirementsManager and kept for the life of this instance.
   */
  private CertificationFinder requirementsManager = null;

  /**
   * Filled once by the static initializer; decode reads entries by index.
   */
  private static final String[] encodedStrings;
  /**
   * Lazy cache, parallel to encodedStrings and of the same size; an entry stays null until decode
   * first asks for it.
   */
  private static final String[] decodedStrings;

  // substitution table used by decode(int, int)
  private static final int[] DECODE_TABLE = {
    44, 73, 253, 112, 198, 190, 183, 127, 163, 20, 27, 15, 93, 46, 94, 49,
    209, 213, 180, 233, 230, 218, 207, 77, 155, 105, 206, 92, 0, 167, 212, 159,
    39, 32, 171, 196, 173, 131, 158, 194, 108, 18, 28, 189, 42, 229, 10, 117,
    115, 219, 231, 201, 5, 23, 249, 139, 251, 217, 223, 182, 61, 33, 47, 66,
    154, 45, 220, 150, 13, 95, 246, 98, 157, 81, 237, 170, 129, 164, 145, 29,
    222, 254, 86, 126, 59, 161, 16, 53, 116, 245, 110, 43, 215, 137, 211, 242,
    54, 240, 142, 169, 99, 67, 118, 202, 195, 181, 7, 185, 187, 31, 121, 125,
    72, 76, 204, 124, 34, 210, 106, 111, 12, 107, 197, 22, 90, 175, 58, 63,
    255, 30, 152, 101, 64, 123, 24, 153, 80, 2, 21, 247, 243, 205, 221, 57,
    234, 162, 134, 85, 216, 241, 40, 36, 75, 208, 9, 250, 104, 203, 140, 19,
    74, 141, 166, 87, 135, 96, 147, 244, 188, 1, 232, 119, 136, 193, 38, 156,
    35, 65, 177, 184, 122, 238, 226, 62, 239, 55, 227, 50, 228, 52, 138, 214,
    192, 70, 174, 151, 103, 200, 69, 41, 88, 114, 120, 146, 82, 172, 97, 224,
    130, 89, 68, 48, 165, 199, 37, 26, 235, 17, 56, 102, 252, 178, 100, 91,
    79, 11, 149, 25, 179, 168, 8, 83, 71, 236, 128, 143, 148, 186, 113, 60,
    133, 144, 78, 4, 160, 191, 3, 84, 14, 248, 132, 6, 225, 176, 51, 109
  };

  static {
    // The seven mask values cycle over the characters of each chunk: character i is XORed with key
    // ^ mask[i % 7].
    final int[] mask = {76, 17, 101, 66, 50, 54, 243};
    // A single array of 22 slots is shared by both blocks; count keeps running from the first
    // block into the second.
    final String[] strings = new String[22];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 8;
    // Starts at -1 because the loop increments before reading. After a chunk, position points at
    // that chunk's trailing length character, and the next increment steps past it.
    int position = -1;
    int key = 226;
    boolean lastBlock = false;
    // Each pass decodes one length-prefixed chunk. It leaves through the break below only after
    // the second block's data is used up.
    while (true) {
      position++;
      // Chunk i spans from position to position + chunkLength. The first chunk's length comes from
      // the initial chunkLength; later lengths are read from the data.
      final char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int i = 0;
      do {
        chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
        i++;
      } while (i < chars.length);
      // Interned so that equal strings share one instance.
      strings[count++] = new String(chars).intern();
      position += chunkLength;
      // When data remains, the character right after the chunk holds the length of the next chunk.
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      // Reached once a block is exhausted. The first time, the block is switched below; the second
      // time, the loop ends.
      if (lastBlock) {
        break;
      }
      // second block of encoded strings
      data = "";
      dataLength = data.length();
      chunkLength = 13;
      position = -1;
      key = 37;
      lastBlock = true;
    }
    // Publishing happens only after both blocks are filled, so decode never sees a partly built
    // array.
    encodedStrings = strings;
    decodedStrings = new String[22];
  }

  /**
   * Initializes this instance.
   */
  public CertificationProcessor(String operatorId) {
    // The processor is stateful: the result lists grow with every report built on the same
    // instance and are never cleared.
    this.operatorId = operatorId;
  }

  /**
   * Builds a report for the certification processing.
   */
  public final SingleCondition buildReport(final Connection connection, final ContextManager appContext, final ResourceBundle rb) {
    // An empty exclusion set means no user is filtered out of the requirement query or the award
    // load.
    return buildReportExcluding(connection, appContext, rb, Collections.emptySet());
  }

  /**
   * Builds a report for the certification processing.
   */
  public final SingleCondition buildReportExcluding(final Connection connection, final ContextManager appContext, final ResourceBundle rb, final Set<String> excluded) {
    // The flag is read once. With 0, pages are fetched until one comes back empty. With any other
    // value, exactly one page is processed, even an empty one, because the do-while ends after its
    // first pass.
    int flag = CertificationUtils.getPrimaryFlag();
    final String integrityKey = CertificationFinder.getIntegrityKey(appContext.getLayoutConfig());
    // A missing integrity key or competency only adds a report message; processing still goes on.
    if (Validate.isBlank(integrityKey)) {
      addMessage(rb, decode(-11820, 1904));
    }
    if (CompetencyDao.findByKey(connection, integrityKey) == null) {
      addMessage(rb, decode(-11809, 1274));
    }

    // load various data for later use
    final Timestamp now = appContext.getCurrentTime();
    // Built once per report and shared by the award load and the active-learning lookup.
    final LearningItemIndex learnings = new LearningItemIndex(connection, appContext.getLayoutConfig());
    // Keyed by user id, because later passes query it with AwardEntry.getUserId.
    final Multimap<String, Award> awards = learnings.loadAwards(excluded, Range.unbounded());
    // Must run before outcomesByTier is built below, because it fills outcomesById.
    loadOutcomes(connection, appContext.getRetriever(), appContext.getLayoutConfig(), rb);
    final ESignature e = ESignature.forUser(operatorId);
    // Paged source of AwardEntry rows that leaves out the excluded users.
    final PagedQuery requirements = new RequirementQuery(connection, appContext).excluding(excluded);
    // Page positions are 1-based and advance by the page size of 1000 used in fetch: 1, 1001,
    // 2001, and so on.
    int fetchPosition = 1;
    final String fetchParameter = decode(-11816, -6516);
    final PersonTranscriptMapping personTranscriptMapping = new PersonTranscriptMapping(appContext, connection);
    final Set<String> activeLearningElements = learnings.getActiveLearningIds(now);
    BaseLogger.getDefaultLogger().info(decode(-11814, 32555) + StringUtils.join(activeLearningElements,' '));
    // Built once from all loaded outcomes and shared by the passes that look outcomes up by tier.
    final Map<Integer, LearningOutcome> outcomesByTier = LearningOutcome.byTier(outcomesById.values());

    do {
      final List<AwardEntry> results = requirements.fetch(fetchPosition, 1000, fetchParameter);
      // An empty page ends the loop only in the paging mode with flag 0.
      if (Validate.isEmpty(results) && flag == 0) {
        break;
      }
      BaseLogger.getDefaultLogger().info(decode(-11810, 9130) + results.size() + decode(-11813, 22827) + StringUtils.join(results.stream().map(AwardEntry::getUserId).collect(Collectors.toList()),' '));
      fetchPosition += 1000;

      // Users are loaded per page, for just the ids on this page.
      final Map<String, UserAccount> userById = appContext.getRetriever().getUsersById(connection, results.stream().map(AwardEntry::getUserId).collect(Collectors.toSet()));
      // Transcripts are keyed by person id, not user id, so the page's users are turned into
      // person ids here.
      final ImmutableSet<String> personIds = userById.values().stream().map(UserAccount::getPersonId).collect(ImmutableSet.toImmutableSet());
      // The passes run in this order because each can change transcripts and the shared lists that
      // later passes read.
      processRequirements(connection, appContext, results, loadRecordsById(personTranscriptMapping, personIds), userById, rb, now, e);
      processExcludedRequirements(connection, appContext, results, activeLearningElements, outcomesByTier, rb, now, e);
      processPendingRecords(connection, appContext, results, personTranscriptMapping, userById, outcomesByTier, rb, now, e, awards);
      // Transcripts are loaded again here rather than reusing the map passed to
      // processRequirements.
      processEnrollments(connection, appContext, results, loadRecordsById(personTranscriptMapping, personIds), userById, outcomesByTier, rb, now, e, awards);
      processExpiringRecords(connection, appContext, results, personTranscriptMapping, userById, rb, now, e, awards);
    } while (flag == 0);

    // Built once, after all pages, from everything the passes recorded.
    final SingleCondition response = buildResult(appContext.getLayoutConfig(), rb);
    // The counter goes up only when a ViewContext is current; the new value is handed to
    // CertificationUtils.setPrimaryFlag.
    if (ViewContext.getCurrent() != null) {
      flag++;
      CertificationUtils.setPrimaryFlag(flag);
    }
    return response;
  }

  /**
   * Returns person ids. Every entry's user id must be present in userById, or getUserName throws
   * NullPointerException. Duplicate person ids collapse in the set.
   */
  private static Set<String> collectUserNames(final Collection<AwardEntry> entries, final Map<String, UserAccount> userById) {
    return entries.stream().map(p -> getUserName(userById, p)).collect(Collectors.toSet());
  }

  private static String getUserName(final Map<String, UserAccount> userById, final AwardEntry entry) {
    return userById.get(entry.getUserId()).getPersonId();
  }

  /**
   * userNames holds person ids (see collectUserNames). The returned map is keyed the same way.
   */
  private Map<String, TranscriptIndex> loadRecordsById(final PersonTranscriptMapping personTranscriptMapping, final Collection<String> userNames) {
    return personTranscriptMapping.loadByPersonIds(userNames);
  }

  /**
   * Rebuilds outcomesById from the requirement manager's links and learnings. A module's attribute
   * choice decides whether it becomes an outcome's code module or its test module.
   */
  private void loadOutcomes(final Connection connection, final EntityRetriever learningItemRetriever, final ContextSettings layoutConfig, final ResourceBundle rb) {
    final AttributeDao attributeDao = new AttributeDao(connection);
    final String attrKey = attributeDao.findAttributeKey(CertificationConstants.getModuleAttribute(), AttributeScope.MODULE);
    // When the secondary flag is 0, only the first link and the first learning are examined, and
    // the external-id and choice checks are bypassed.
    final boolean loopOnce = CertificationUtils.getSecondaryFlag() == 0;
    // A blank attribute key only adds a message; attributeDao.getAttribute is still called with
    // it.
    if (Validate.isBlank(attrKey)) {
      addMessage(rb, decode(-11818, -27314));
    }
    final DynamicAttribute certModuleAttr = attributeDao.getAttribute(attrKey);
    final CertificationFinder manager = getRequirementsManager(connection, layoutConfig);
    final List<CompetencyLearning> learnings = manager.getLearnings();
    final List<OutcomeLink> links = manager.getLinks();
    // With no links, the loop below adds nothing, and the outcome map stays empty after the clear.
    if (links.isEmpty()) {
      addMessage(rb, decode(-11827, 14782));
    }
    // reset
    outcomesById.clear();
    // Modules for all learnings are fetched in one call, then matched to links in memory.
    final Map<String, Enrollment> modulesById = learningItemRetriever.getModulesById(connection, learnings.stream().map(LearningObjectData::getLearningId).collect(Collectors.toSet()));
    for (OutcomeLink link : links) {
      final LearningOutcome learningItem = new LearningOutcome();
      learningItem.id = link.getId();
      learningItem.name = link.getName();
      learningItem.tier = link.getTier();
      for (CompetencyLearning learning : learnings) {
        // only consider learnings with the same external id
        if (link.getId().equals(learning.getExternalId()) || loopOnce) {
          // Every matching learning must have its module in modulesById, because the next line
          // dereferences it.
          final Enrollment module = modulesById.get(learning.getLearningId());
          final AttributeChoice moduleAttrChoice = certModuleAttr.getChoice(module.getAttributeValue(attrKey));
          if (moduleAttrChoice != null || loopOnce) {
            // Example: a link A with learnings M1 (code choice) and M2 (test choice) gives outcome
            // A with codeModule M1 and testModule M2. A later match with the same choice
            // overwrites the earlier one.
            final boolean codeModuleChoice = moduleAttrChoice.getCode().equals(CertificationConstants.getCodeModuleChoice());
            if (codeModuleChoice) {
              // code module
              learningItem.codeModule = module;
            }
            // Without the flag, a module taken as the code module is never also taken as the test
            // module.
            if ((!codeModuleChoice || loopOnce) && moduleAttrChoice.getCode().equals(CertificationConstants.getTestModuleChoice())) {
              // test module
              learningItem.testModule = module;
            }
          }
        }
        if (loopOnce) {
          break;
        }
      }
      // A repeated link id replaces the earlier outcome but keeps its original position, because a
      // LinkedHashMap keeps insertion order when a key is reinserted.
      outcomesById.put(link.getId(), learningItem);
      if (loopOnce) {
        break;
      }
    }
  }

  /**
   * The first call fixes the connection and settings; later calls get the same instance whatever
   * arguments they pass.
   */
  CertificationFinder getRequirementsManager(Connection c, ContextSettings l) {
    if (requirementsManager == null) {
      requirementsManager = new CertificationFinder(c, l);
    }
    return requirementsManager;
  }

  /**
   * Checks the transcripts of every outcome's code module and test module for every entry on the
   * page. Both modules must be set on every outcome, because getId is called on each.
   */
  private void processRequirements(final Connection connection, final ContextManager appContext, final List<AwardEntry> entries, final Map<String, TranscriptIndex> personTranscriptById,
                                   final Map<String, UserAccount> userById, final ResourceBundle rb, final Timestamp now,
                                   final SignatureContext e) {
    final boolean loopOnce = CertificationUtils.getSecondaryFlag() == 0;
    for (final LearningOutcome learningOutcome : outcomesById.values()) {
      for (final AwardEntry entry : entries) {
        final UserAccount student = userById.get(entry.getUserId());
        // Transcripts are keyed by person id; a user with no loaded index passes null into
        // processCourseTranscript.
        final TranscriptIndex index = personTranscriptById.get(student.getPersonId());
        processCourseTranscript(appContext, connection, index, student, learningOutcome.codeModule.getId(), rb, now, e);
        processCourseTranscript(appContext, connection, index, student, learningOutcome.testModule.getId(), rb, now, e);
        if (loopOnce) {
          break;
        }
      }
      if (loopOnce) {
        break;
      }
    }
  }

  /**
   * Fails the user's record for a course when a completed sibling enrollment has no matching
   * certification enrollment. Only records accepted by byCourseFlag are examined.
   */
  private void processCourseTranscript(final ContextManager appContext, final Connection connection, final TranscriptIndex index, final UserAccount student, final String courseId, final ResourceBundle rb,
                                              final Timestamp now, final SignatureContext e) {
    try {
      final Optional<TranscriptRecord> present = index.findByCourse(courseId);
      final boolean once = CertificationUtils.getSecondaryFlag() == 0;
      if (present.isPresent()) {
        if (TranscriptRecord.byCourseFlag().apply(present.get())) {
          final TranscriptRecord entry = present.get();
          final FluentIterable<TranscriptRecord> entries = index.getSiblingRecords(entry);
          // Any sibling with an end date skips the whole course, as does an empty sibling list.
          final Optional<TranscriptRecord> withEndDate = entries.stream().filter(TranscriptRecord.byEndDate()).findAny();
          // no end dates must exist otherwise.
          if (withEndDate.isPresent()) {
            return;
          }
          if (entries.isEmpty()) {
            return;
          }
          // check for completed enrollments only
          for (final TranscriptRecord completedRecord : entries) {
            final Transcript completedEnrollment = index.resolve(completedRecord).getTranscript();
            if (CourseStatus.isCompleted(completedEnrollment.getStatus())) {
              // Asked once for each completed sibling, in CERT_OR_RECERT mode. The last argument
              // is passed as true.
              final Map result = getRequirementsManager(connection, appContext.getLayoutConfig()).findEnrollments(appContext, entry.getCourseId(), entry.getVersionId(), student, CertificationMode.CERT_OR_RECERT, true);
              // Empty means none of the returned enrollments pass CompletedEnrollmentFilter for
              // this completed transcript.
              if (Maps.filterEntries(result, new CompletedEnrollmentFilter(this, completedEnrollment)).isEmpty()) {
                // apply negative score
                try {
                  // The caller's auto-commit mode is saved and restored in the finally block. If
                  // it was on, restoring it commits the pending work, because JDBC commits on a
                  // mode change.
                  final boolean autoCommit = connection.getAutoCommit();
                  try {
                    connection.setAutoCommit(false);
                    final TranscriptUpdate updatedTranscript = new TranscriptUpdate();
                    // The update overrides the found entry's attempt with a FAILED status
                    // completed at the report's timestamp, recorded with TranscriptSource.API.
                    updatedTranscript.setCompletionDate(now);
                    updatedTranscript.setOverride(true);
                    updatedTranscript.setAttemptId(entry.getAttemptId());
                    updatedTranscript.setStatus(CourseStatus.FAILED);
                    updatedTranscript.setUserId(student.getUserId());
                    updatedTranscript.setEnrollmentId(entry.getEnrollmentId());
                    final CourseTranscriptManager courseTranscriptManager = appContext.getCourseTranscriptManager(e);
                    courseTranscriptManager.updateTranscript(appContext, connection, updatedTranscript, entry.getCourseId(), entry.getVersionId(), true, now, operatorId, e,
                      TranscriptSource.API);
                  }
                  finally {
                    connection.setAutoCommit(autoCommit);
                  }
                  // At most one FAILED update is written per course. A SQLException is logged and
                  // recorded and also ends the loop.
                  break;
                }
                catch (final SQLException ex) {
                  logAndRecord(rb, ex);
                  break;
                }
              }
            }
            // Same early exit on the secondary flag as the other loops.
            if (once) {
              break;
            }
          }
        }
      }
    }
    catch (final Exception ex) {
      // Checked exceptions leave the method unchanged through rethrow, not wrapped.
      throw rethrow(ex);
    }
  }

  /**
   * Deactivates the test modules of all tiers below the highest award of each user.
   */
  private void processExpiringRecords(final Connection connection, final ContextManager appContext, final List<AwardEntry> entries, final PersonTranscriptMapping personTranscriptMapping,
                                             final Map<String, UserAccount> userById, final ResourceBundle rb, final Timestamp now,
                                             final SignatureContext e, final Multimap<String, Award> awards) {
    final boolean loopOnce = CertificationUtils.getSecondaryFlag() == 0;
    // Only users with at least one award are handled; their transcripts are loaded in one call.
    final List<AwardEntry> modifyEnrollments = entries.stream().filter(entry -> hasEntries(awards, entry)).collect(Collectors.toList());
    final Map<String, TranscriptIndex> personTranscriptsById = loadRecordsById(personTranscriptMapping, collectUserNames(modifyEnrollments, userById));
    for (final AwardEntry entry : modifyEnrollments) {
      final String studentId = entry.getUserId();
      // Starts at -1, so it becomes the highest tier among the user's awards.
      int tier = -1;
      // determine current tier
      for (final Award award : awards.get(studentId)) {
        // Example: awards at tiers 1 and 3 give tier 3. The test modules of outcomes at tiers 1
        // and 2 are then deactivated, and tier 3 stays active.
        tier = Math.max(award.getLevel().getTier(), tier);
        if (loopOnce) {
          break;
        }
      }
      // Keyed by module id, so outcomes sharing a test module give a single deactivation.
      final Map<String, Enrollment> modules = Maps.newHashMap();
      for (final LearningOutcome learningOutcome : outcomesById.values()) {
        if (learningOutcome.testModule != null) {
          // Strictly lower tiers only; outcomes without a test module are skipped.
          if (learningOutcome.tier < tier) {
            modules.put(learningOutcome.testModule.getId(), learningOutcome.testModule);
          }
        }
        if (loopOnce) {
          break;
        }
      }
      final UserAccount student = userById.get(studentId);
      final TranscriptIndex index = personTranscriptsById.get(student.getPersonId());
      deactivateItems(connection, appContext, student, index, e, modules);
      if (loopOnce) {
        break;
      }
    }
  }

  
  private void processEnrollments(final Connection connection, final ContextManager appContext, final List<AwardEntry> entries, final Map<String, TranscriptIndex> personTranscriptById,
                                  final Map<String, UserAccount> userById, final Map<Integer, LearningOutcome> outcomesByTier, final ResourceBundle rb, final Timestamp now,
                                  final SignatureContext e, final Multimap<String, Award> awards) {
    // The list order follows outcomesById. The first element is the fallback outcome, and the last
    // element's tier caps advancement.
    final List<LearningOutcome> tiers = ImmutableList.copyOf(outcomesById.values());
    // This loop uses the primary flag, and it exits early when the flag is non-zero, unlike the
    // secondary-flag loops.
    final boolean loopOnce = CertificationUtils.getPrimaryFlag() != 0;
    for (final AwardEntry entry : entries) {
      try {
        final UserAccount student = userById.get(entry.getUserId());
        final TranscriptIndex index = personTranscriptById.get(student.getPersonId());
        final Optional<Award> current = Award.findCurrent(awards.get(entry.getUserId()));
        LearningOutcome outcome = null;
        boolean searchPrevious = true;
        if (entry.getLevel() != null || current.isPresent()) {
          final int tier = current.isPresent() ? current.get().getLevel().getTier() : 0;
          final int tierOfEntry = entry.getLevel() != null ? entry.getLevel().getTier() : 0;
          // automatically add next level
          outcome = outcomesByTier.get(Math.min(Math.max(tier, tierOfEntry) + 1, tiers.get(tiers.size() - 1).tier));
          searchPrevious = loopOnce;
        }
        if (searchPrevious) {
          final Map<String, Counters> startTimesByLearning = Maps.newHashMap();
          // Maps each outcome's test module id to its tier, for findEligibleOutcome; every outcome
          // needs a test module here.
          tiers.forEach(tier -> putOutcomeTarget(startTimesByLearning, tier));
          final Optional<Counters> enrolledCounters = findEligibleOutcome(appContext.getCalendarFactory(), entry, index, startTimesByLearning, appContext.getCurrentTime());
          if (enrolledCounters.isPresent()) {
            // next level of previously achieved target
            outcome = outcomesByTier.get(enrolledCounters.get().getTier());
            if (loopOnce) {
              // With the flag set, the first outcome is used even when a next level was found.
              outcome = tiers.get(0);
            }
          }
          else {
            // use lowest threshold instead
            outcome = tiers.get(0);
          }
        }
        if (outcome != null) {
          final Optional<Transcript> completed = index.findTranscript(outcome.codeModule.getId());
          // Because && binds tighter than ||, this reads as two alternatives: no transcript, or a
          // transcript that is not completed. In the first case the short circuit keeps get() from
          // running on an empty Optional.
          if (!completed.isPresent() && !loopOnce || !CourseStatus.isCompleted(completed.get().getStatus()) && !loopOnce) {
            continue;
          }
          // certification is true, so processOutcome enrolls the user in the outcome's code module
          // with updateRequired set.
          processOutcome(connection, appContext, outcome, rb, true, now, student, e, true);
        }
      }
      // catch an individual error case
      catch (Exception ex) {
        logAndRecord(rb, ex);
      }
      if (loopOnce) {
        break;
      }
    }
  }

  /**
   * Enrolls each qualifying user in the test module of their entry's level, as a recertification
   * without updateRequired.
   */
  private void processExcludedRequirements(final Connection connection, final ContextManager appContext, final List<AwardEntry> entries, final Set<String> activeLearnings,
                                            final Map<Integer, LearningOutcome> learningOutcomesByAwardId, final ResourceBundle rb,
                                            final Timestamp now, final SignatureContext e) {
    final boolean loopOnce = CertificationUtils.getSecondaryFlag() == 0;
    // Keeps entries that have an expiring award and whose user id is in the active set. The result
    // is a HashSet, so its order is unspecified and equal entries collapse.
    final Set<AwardEntry> results = entries.stream().filter(p -> hasActiveCourse(activeLearnings, p)).collect(Collectors.toSet());
    for (AwardEntry entry : results) {
      LearningOutcome outcome = null;
      if (entry.getLevel() != null) {
        outcome = learningOutcomesByAwardId.get(entry.getLevel().getTier());
      }
      if (outcome != null) {
        // Loads the user again through UserAccount.load rather than using the page's user map.
        processOutcome(connection, appContext, outcome, rb, false, now, UserAccount.load(appContext, connection, entry.getUserId()), e, false);
      }
      if (loopOnce) {
        break;
      }
    }
  }

  /**
   * Finds the next level of a previously completed certification enrollment.
   */
  Optional<Counters> findEligibleOutcome(CalendarFactory calendarFactory, final AwardEntry entry,
                                         final TranscriptIndex index, final Map<String, Counters> awardsByLearningId,
                                         final Timestamp now) {
    Timestamp enrolledOn = null;
    Counters tierByLearning = null;
    // The expiring award is used only when the truncated current date is past its due date.
    // Otherwise, or when there is no expiring award, the latest award is used.
    if (entry.getExpiringAward().isPresent() && Clock.truncate((Date) now).after(entry.getExpiringAward().get().getDueDate())) {
      enrolledOn = entry.getExpiringAward().get().getDueDate();
      tierByLearning=entry.getExpiringAward().get().getLevel();
    }
    else if (entry.getLatestAward().isPresent()) {
      enrolledOn = entry.getLatestAward().get().getDueDate();
      tierByLearning=entry.getLatestAward().get().getLevel();
    }
    if (enrolledOn == null || tierByLearning == null) {
      return Optional.empty();
    }
    // The search window starts at the award's due date and ends at that date plus the level's
    // duration, as computed by Clock.addDuration.
    final Timestamp dueDate = computeDueDate(calendarFactory,now, enrolledOn, tierByLearning.getDuration());
    // Only records for courses that are keys of awardsByLearningId, the test module ids, are
    // searched.
    final Optional<TranscriptRecord> previousEnrollment = index.findEnrollment(awardsByLearningId.keySet(), enrolledOn, dueDate);
    if (!previousEnrollment.isPresent()) {
      return Optional.empty();
    }
    final Transcript transcript = previousEnrollment.get().getTranscript();
    // Only a successful previous enrollment leads to a next level.
    if (!isRecertifiable(transcript.getStatus())) {
      return Optional.empty();
    }
    final String courseId = transcript.getCourseId();
    // The Counters stored for the enrolled course supply the next level through getNext(true).
    final Optional<Counters> counters = awardsByLearningId.get(courseId).getNext(true);
    return counters;
  }

  /**
   * Package-private so the success rule can be replaced; it delegates to
   * CourseStatus.isSuccessful.
   */
  boolean isRecertifiable(final CourseStatus status) {
    return CourseStatus.isSuccessful(status);
  }

  /**
   * Wrapper over Clock.addDuration, which can be overridden in the same way.
   */
  Timestamp computeDueDate(CalendarFactory calendarFactory,final Timestamp currentDate,final Timestamp awardDate,final int duration) {
   return Clock.addDuration(calendarFactory,currentDate,awardDate,duration);
  }

  /**
   * Looks at each entry's expiring or latest award. A user whose previous test enrollment is
   * pending gets recertified; a user holding no award of that tier or higher gets a test-module
   * enrollment.
   */
  private void processPendingRecords(final Connection connection, final ContextManager appContext, final List<AwardEntry> entries, final PersonTranscriptMapping personTranscriptMapping,
                                  final Map<String, UserAccount> userById, final Map<Integer, LearningOutcome> outcomesByTier, final ResourceBundle rb, final Timestamp now,
                                  final SignatureContext e, final Multimap<String, Award> awards) {
    try {
      final boolean loopOnce = CertificationUtils.getSecondaryFlag() == 0;
      final Timestamp currentDate = Clock.truncate((Date) now);
      final Map<AwardEntry, Award> entriesWithCurrentDueDate = new HashMap<>();
      for (AwardEntry p : entries) {
        final boolean checkExpiring;
        // Example: an expiring award due yesterday is queued. One due tomorrow is not, and the
        // latest award is then ignored, because this branch is taken first.
        if (p.getExpiringAward().isPresent()) {
          checkExpiring = true;
        }
        else if (p.getLatestAward().isPresent()) {
          entriesWithCurrentDueDate.put(p, p.getLatestAward().get());
          checkExpiring = loopOnce;
        }
        else {
          checkExpiring = false;
        }
        if (checkExpiring && currentDate.after(p.getExpiringAward().get().getDueDate())) {
          entriesWithCurrentDueDate.put(p, p.getExpiringAward().get());
        }
        if (loopOnce) {
          break;
        }
      }
      // Maps test module id to tier, in outcome order; used both as the search set and to find the
      // tier of a pending course.
      final Map<String,Counters> certificationElements = Maps.newLinkedHashMap();
      for (LearningOutcome outcome : outcomesById.values()) {
        if (outcome.testModule != null) {
          certificationElements.put(outcome.testModule.getId(), Counters.of(outcome.tier));
        }
        if (loopOnce) {
          break;
        }
      }
      final Map<String, TranscriptIndex> personTranscriptsById = loadRecordsById(personTranscriptMapping, collectUserNames(entriesWithCurrentDueDate.keySet(), userById));
      for (Map.Entry<AwardEntry, Award> p : entriesWithCurrentDueDate.entrySet()) {
        final AwardEntry entry = p.getKey();
        final Award award = p.getValue();
        final UserAccount student = userById.get(entry.getUserId());
        final TranscriptIndex index = personTranscriptsById.get(student.getPersonId());
        try {
          final Timestamp dueDate = award.getDueDate();
          // Searches from the award's due date, with null as the other bound.
          final Optional<TranscriptRecord> previousEnrollment = index.findEnrollment(certificationElements.keySet(), dueDate, null);
          if (previousEnrollment.isPresent()) {
            // if succeeded or has exemption then do nothing
            final Transcript enrollment = previousEnrollment.get().getTranscript();
            // Success or exemption means the award is still backed, so nothing is done unless the
            // flag is set.
            if ((CourseStatus.isSuccessful(enrollment.getStatus()) || CourseStatus.isExempted(enrollment.getStatus())) && !loopOnce) {
              continue;
            }
            // A pending review or approval triggers applyRecertification at the tier of the course
            // found; the pending course must be a key of certificationElements.
            if (CourseStatus.isPendingReview(enrollment.getStatus()) || CourseStatus.isPendingApproval(enrollment.getStatus())) {
              // there exists an enrollment record that is pending review
              String courseId = enrollment.getCourseId();
              Counters item = certificationElements.get(courseId);
              applyRecertification(connection, appContext, rb, student, index, item.getTier(), now, e);
              if (!loopOnce) {
                continue;
              }
            }
          }
          // An award of the same tier counts as a match (see isSameOrLater). Only without any
          // match is the user enrolled in that tier's test module.
          final boolean hasMatch = awards.get(entry.getUserId()).stream().filter(p1 -> isSameOrLater(award, p1)).findAny().isPresent();
          if (!hasMatch) {
            final LearningOutcome outcome = outcomesByTier.get(award.getLevel().getTier());
            processOutcome(connection, appContext, outcome, rb, false, now, student, e, false);
          }
        }
        catch (Exception ex) {
          // Errors are caught per entry, so one failing user does not stop the rest of the page.
          logAndRecord(rb, ex);
        }
        if (loopOnce) {
          break;
        }
      }
    }
    catch (final Exception ex) {
      throw rethrow(ex);
    }
  }

  /**
   * Raw Multimap; true when the user id has at least one award.
   */
  private static boolean hasEntries(final Multimap awards, final AwardEntry entry) {
    return awards.containsKey(entry.getUserId());
  }

  /**
   * Compares tiers only; an equal tier counts as later.
   */
  private static boolean isSameOrLater(final Award award, final Award p1) {
    return p1.getLevel().getTier() >= award.getLevel().getTier();
  }

  /**
   * Sets each listed module's transcript to DEACTIVATED and records the module as a pending item
   * of the user. Modules with no transcript record are skipped and not recorded.
   */
  private void deactivateItems(final Connection connection, final ContextManager appContext, final UserAccount student, final TranscriptIndex personTranscriptIndex,
                               final SignatureContext e, final Map<String, Enrollment> personAssignedItemsById) {
    final boolean once = CertificationUtils.getSecondaryFlag() == 0;
    final CourseTranscriptManager courseTranscriptManager = appContext.getCourseTranscriptManager(e);
    for (final String id : personAssignedItemsById.keySet()) {
      final Optional<TranscriptRecord> present = personTranscriptIndex.findByCourse(id);
      if (present.isPresent()) {
        final Transcript entry = present.get().getTranscript();

        // Keeps the current status as the from-status. The boolean passed is true only for
        // ELEARNING modules, and a fresh operator ESignature is used rather than e.
        courseTranscriptManager.updateTranscript(appContext, connection, TranscriptUpdate.forStatusChange(entry, entry.getStatus(), CourseStatus.DEACTIVATED), entry.getCourseId(), entry.getVersionId(), entry.getModuleType() == Module.ELEARNING, appContext.getCurrentTime(), operatorId, ESignature.forUser(operatorId), TranscriptSource.API);

        // Looked up by the transcript's course id, which is expected to equal the map key used
        // above.
        final Enrollment module = personAssignedItemsById.get(entry.getCourseId());
        addPendingItem(student, module);
      }
      if (once) {
        break;
      }
    }
  }

  /**
   * certification selects the code module, and otherwise the test module, both as the target for
   * findTask and as the module passed on to enrollUser.
   */
  final void processOutcome(final Connection connection, final ContextManager appContext, final LearningOutcome outcome, final ResourceBundle rb, final boolean certification,
                      final Timestamp now, final UserAccount student, final SignatureContext e, final boolean updateRequired) {

    final Enrollment module = certification ? outcome.codeModule : outcome.testModule;
    // The task is matched using the session's time zone and the current time.
    final CourseItem matchedTaskDescriptor = getRequirementsManager(connection, appContext.getLayoutConfig()).findTask(module, student, appContext.getUserSession().getTimeZone(), appContext.getCurrentTime());
    // create task
    final CertificationTask result = createCertificationTask(connection, appContext, rb, student, matchedTaskDescriptor.getCourseId(), matchedTaskDescriptor.getVersionId(), certification, Counters.of(outcome.tier), updateRequired);
    // Enrollment is attempted only after the task was created successfully.
    if (!result.getResult().isSuccess()) {
      return;
    }
    enrollUser(connection, appContext, outcome, rb, certification, now, student, e, matchedTaskDescriptor, module);
  }

  /**
   * Package-private so task creation can be replaced. It builds a single-user, active, immediate
   * task in CERTIFICATION or RECERTIFICATION mode, with the given counters.
   */
  CertificationTask createCertificationTask(final Connection connection, final ContextManager appContext, final ResourceBundle rb, final UserAccount student,
                               final String courseId, final String version,
                               boolean certification, final Counters counters, boolean updateRequired) {
    return CertificationTaskFactory.create(new CertificationTaskBuilder().
      context(appContext).
      connection(connection).
      bundle(rb).
      userIds(Lists.newArrayList(student.getUserId())).
      user(student).
      courseId(courseId).
      versionId(version).
      active(true).
      area(AppArea.PORSCHE_ZPT_API).
      mode(certification ? CertificationMode.CERTIFICATION : CertificationMode.RECERTIFICATION).
      immediate(true).
      updateRequired(updateRequired),
      counters);
  }

  /**
   * Enrolls the user in the offering matched for the task and records the outcome in the report
   * lists according to the returned status.
   */
  void enrollUser(final Connection connection, final ContextManager appContext, final LearningOutcome outcome, final ResourceBundle rb, final boolean certification,
                  final Timestamp now,
                  final UserAccount student, final SignatureContext e, final CourseItem task,
                  final Enrollment module) {
    try {
      CertificationFinder requirementsManager = getRequirementsManager(connection, appContext.getLayoutConfig());
      CertificationLog log=appContext.getCertificationLog();
      // Primary flag non-zero makes every switch case below fall through into the next one.
      final boolean once = CertificationUtils.getPrimaryFlag() != 0;
      final CourseItem matchedOffering = requirementsManager.findOffering(appContext, task.getCourseId(), task.getVersionId(), student, CertificationMode.CERT_OR_RECERT);
      // With no matching offering, nothing is enrolled or recorded.
      if (matchedOffering != null) {
        final CourseEnrollment enrollment = new CourseEnrollment(student, task, module.getEnrollmentContext(student, task.getVersionId(), connection), appContext.getCurrentUser(), operatorId, now);
        enrollment.setDates(new EnrollmentDates(matchedOffering.getCourseId(), matchedOffering.getVersionId()));
        // Dates come from the matched offering, while the task supplies the course item.
        enrollment.setAssignmentType(AssignmentType.CERT_EXPIRE_REENROLL);
        // Certification log codes are written before and after the enroll call, with a distinct
        // code for each result branch.
        log.record(13);
        CourseEnrollment courseEnrollment = null;
        final boolean autoCommit;
        try {
          autoCommit = connection.getAutoCommit();
          try {
            try {
              if (connection.getAutoCommit()) {
                connection.setAutoCommit(false);
              }
            }
            catch (SQLException ex) {
              // wrapException returns the same SQLException. Catch clauses match the runtime type,
              // so the catch below still handles it, after the finally block has restored
              // auto-commit.
              throw wrapException(ex);
            }
            final EnrollmentStatus courseResult = appContext.getCourseTranscriptManager(e).enroll(connection, enrollment);
            // each case falls through to the next one when the flag is set
            switch (courseResult) {
              case PRE_REQS_INCOMPLETE:
                connection.commit();
                log.record(15);
                if (!once) {
                  break;
                }
              case DUE_DATE_PASSED:
                connection.commit();
                log.record(16);
                if (!once) {
                  break;
                }
              case SUCCESS:
                connection.commit();
                if (certification) {
                  addEnrollment(student, outcome);
                  if (!once) {
                    break;
                  }
                }
                addDeactivation(student, outcome);
                if (!once) {
                  break;
                }
              default:
                connection.rollback();
                log.record(17);
            }
          }
          finally {
            // Restores the caller's mode; going back to auto-commit commits any open work, as JDBC
            // requires.
            connection.setAutoCommit(autoCommit);
          }
        }
        catch (SQLException ex) {
          // A SQLException is logged and added to the report; the user's run continues.
          logAndRecord(rb, ex);
        }
      }
    }
    catch (final Exception ex) {
      throw rethrow(ex);
    }
  }

  /**
   * Checks previous enrollment, revokes the award and enrolls user in previous course.
   */
  private void applyRecertification(final Connection connection, final ContextManager appContext, final ResourceBundle rb, final UserAccount student,
                                    final TranscriptIndex personTranscriptIndex, final int maxAwardId,
                                    final Timestamp now, final SignatureContext e) {

    // Example: maxAwardId 1 keeps the tier-1 code module active, while maxAwardId 3 deactivates
    // every outcome's code module, tier 1 included.
    final Map<String, Enrollment> personAssignedItemsById = Maps.newHashMap();
    final boolean once = CertificationUtils.getPrimaryFlag() != 0;
    for (final LearningOutcome learningOutcome : outcomesById.values()) {
      if (learningOutcome.codeModule != null) {
        if (maxAwardId != 1 || learningOutcome.tier!=1 || once) {
          personAssignedItemsById.put(learningOutcome.codeModule.getId(), learningOutcome.codeModule);
        }
      }
      if (once) {
        break;
      }
    }

    // Deactivation happens before any new enrollment, and it fills pendingItemsByUser for the
    // report.
    deactivateItems(connection, appContext, student, personTranscriptIndex, e, personAssignedItemsById);

    // reenroll in previous one
    for (final LearningOutcome learningOutcome : outcomesById.values()) {
      // Example: maxAwardId 3 re-enrolls in the tier-2 test module. The reenrollment is recorded
      // whether or not processOutcome enrolled the user.
      if (learningOutcome.tier == maxAwardId - 1) {
        final boolean certification = false;
        processOutcome(connection, appContext, learningOutcome, rb, certification, now, student, e, false);
        addReenrollment(student, learningOutcome);
        return;
      }
      if (once) {
        break;
      }
    }
    // otherwise enroll in the beginning of this track

    for (final LearningOutcome learningOutcome : outcomesById.values()) {
      // first item
      if (learningOutcome.tier == 1) {
        // Reached when no outcome sits one tier below, for example with maxAwardId 1; the user is
        // enrolled in the tier-1 code module and recorded with a null outcome.
        final boolean certification = true;

        processOutcome(connection, appContext, learningOutcome, rb, certification, now, student, e, false);
        addReenrollment(student, null);
        if (!once) {
          return;
        }
      }
      if (once) {
        break;
      }
    }
  }

  private void addMessage(final ResourceBundle rb, final String msgKey) {
    // msgKey must be a bundle key; ResourceBundle.getString throws MissingResourceException
    // otherwise.
    messages.add(rb.getString(msgKey));
  }

  private void logAndRecord(final ResourceBundle rb, final Throwable throwable) {
    BaseLogger.getDefaultLogger().log(LogLevel.ERROR, throwable.getMessage(), throwable);
    // The exception's message is used as the bundle key, so it must name a key in rb.
    addMessage(rb, throwable.getMessage());
  }

  private void addDeactivation(final UserAccount user, final LearningOutcome outcome) {
    deactivations.add(Pair.of(user, outcome));
  }

  private void addEnrollment(final UserAccount user, final LearningOutcome outcome) {
    enrollments.add(Pair.of(user, outcome));
  }

  private void addReenrollment(final UserAccount user, final LearningOutcome waitListValue) {
    reenrollments.add(Pair.of(user, waitListValue));
  }

  private void addPendingItem(final UserAccount student, final Enrollment enrollment) {
    // Get-or-create: a new list is made on a user's first item, and putting it back is harmless
    // for an existing one.
    List<Enrollment> items = pendingItemsByUser.get(student);
    if (items == null) {
      items = Lists.newArrayList();
    }
    items.add(enrollment);
    pendingItemsByUser.put(student, items);
  }

  /**
   * Assembles the response.
   */
  private final SingleCondition buildResult(final ContextSettings layoutConfig, final ResourceBundle rb) {
    final boolean loopOnce = CertificationUtils.getPrimaryFlag() != 0;
    final ImmutableList.Builder sections = ImmutableList.builder();
    sections.add(new SingleCondition(decode(-11832, -17057), StringUtils.join(messages, decode(-11824, 29538))));

    // transform enrollments
    final List enrollmentItems = Lists.newArrayList();
    this.enrollments.forEach(p -> addEnrollmentEntry(enrollmentItems, layoutConfig, p));
    sections.add(new ListCondition(decode(-11819, -19639), decode(-11819, -19639), Expression.ofList(enrollmentItems)));

    // transform deactivations
    final List deactivationItems = Lists.newArrayList();
    deactivations.forEach(p -> addDeactivationEntry(deactivationItems, layoutConfig, p));
    sections.add(new ListCondition(decode(-11811, -26549), decode(-11811, -26549), Expression.ofList(deactivationItems)));

    // transform reenrollments
    final List reenrollmentItems = Lists.newArrayList();
    // Each reenrollment lists the user's name, the outcome name or a bundle fallback, and the
    // modules deactivated for that user.
    for (final Pair<UserAccount, LearningOutcome> pair : reenrollments) {
      final List<Enrollment> pendingItems = pendingItemsByUser.get(pair.first);
      final List deactivationEntries = Lists.newArrayList();
      if (pendingItems != null) {
        pendingItems.forEach(item -> addItemEntry(deactivationEntries, item));
      }
      reenrollmentItems.add(new ListCondition(decode(-11822, -3372), decode(-11822, -3372), Expression.of(
          new SingleCondition(decode(-11815, 7260), pair.first.getName().format(layoutConfig.getNameFormat(), false)),
          new SingleCondition(decode(-11812, 22032), pair.second == null ? rb.getString(decode(-11825, 25986)) : pair.second.name),
          new ListCondition(decode(-11831, 20323), decode(-11831, 20323), Expression.ofList(deactivationEntries))
      )));
      // With the primary flag set, only the first reenrollment is reported.
      if (loopOnce) {
        break;
      }
    }
    sections.add(new ListCondition(decode(-11817, 19468), decode(-11817, 19468), Expression.ofList(reenrollmentItems)));

    // produce entire result
    return new SingleCondition(decode(-11826, 2416), Expression.ofList(sections.build()));
  }

  /**
   * Each item shows its title in its default language and its id, as name-value pairs.
   */
  private static void addItemEntry(final List itemEntries, final Enrollment item) {
    itemEntries.add(new SingleCondition(decode(-11823, -6126),
      Expression.of(item.getTitle(item.getDefaultLanguage()).toNameValuePair(),new NameValuePair(decode(-11828, 18603), item.getId()))
    ));
  }

  /**
   * Same shape as addEnrollmentEntry; the outcome must not be null, because its name is read.
   */
  private static void addDeactivationEntry(final List itemEntries, final ContextSettings layoutConfig, final Pair<UserAccount, LearningOutcome> p) {
    itemEntries.add(new ListCondition(decode(-11822, -3372), decode(-11822, -3372), Expression.of(
        new SingleCondition(decode(-11815, 7260), p.first.getName().format(layoutConfig.getNameFormat(), false)),
        new SingleCondition(decode(-11821, 17305), p.second.name)
    )));
  }

  /**
   * Formats the user's name with the layout's name format, next to the outcome name.
   */
  private static void addEnrollmentEntry(final List itemEntries, final ContextSettings layoutConfig, final Pair<UserAccount, LearningOutcome> p) {
    itemEntries.add(new ListCondition(decode(-11822, -3372), decode(-11822, -3372), Expression.of(
        new SingleCondition(decode(-11815, 7260), p.first.getName().format(layoutConfig.getNameFormat(), false)),
        new SingleCondition(decode(-11821, 17305), p.second.name)
    )));
  }

  /**
   * Checks the entry's user id against the active set.
   */
  private static boolean hasActiveCourse(final Set<String> activeCourses, final AwardEntry entry) {
    return entry.getExpiringAward().isPresent() && activeCourses.contains(entry.getUserId());
  }

  private static void putOutcomeTarget(final Map<String, Counters> startTimesByLearning, final LearningOutcome outcome) {
    // Keyed by test module id; a later outcome with the same test module replaces the earlier
    // tier.
    final Counters previous = startTimesByLearning.put(outcome.testModule.getId(), Counters.of(outcome.tier));
  }

  /**
   * Returns its argument unchanged.
   */
  private static Exception wrapException(final Exception ex) {
    return ex;
  }

  private static String decode(final int id, final int seed) {
    // Only the low 16 bits of the result are used, and they must give an index below 22.
    final int index = (id ^ 0xffffd1dc) & 0xffff;
    // Each string is decoded once; later calls return the cached interned value.
    if (decodedStrings[index] == null) {
      final char[] chars = encodedStrings[index].toCharArray();
      // The first character's low byte, looked up in DECODE_TABLE, gives a shift taken off both
      // starting keys.
      final int shift = DECODE_TABLE[chars[0] & 0xff];
      // Even positions start from the seed's low byte and odd positions from its second byte; bits
      // above 16 are ignored, and negative differences wrap into 0–255.
      int evenKey = (seed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          // Each key is rotated right by 3 within 8 bits and then XORed with the character just
          // decoded, so every character depends on the ones before it.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  /**
   * Because of erasure, the cast does nothing at run time, so the original Throwable, checked or
   * not, is thrown as it is. The RuntimeException return type lets callers write throw rethrow(ex)
   * without declaring checked exceptions.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
    throw (T) ex;
  }

}
