/*
 * Resolves the display titles of course exams for one enrollment and language. When a transcript
 * exam entry exists, the title comes from the exam definition in the language recorded on that
 * entry; otherwise it comes from the language bundle resolver. applyExamTitles writes these titles
 * into a map of course exam records, and resolveTitle returns one title for a single exam id.
 * loadExamsForCourses builds the id-to-definition map that both can take, so definitions need not
 * be queried one exam at a time; a definition missing from that map is read from the database.
 */
package com.lorlator.appl.course;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.lorlator.appl.Course;
import com.lorlator.appl.assessment.ArticleSummary;
import com.lorlator.appl.assessment.ExamDefinition;
import com.lorlator.appl.assessment.ExamType;
import com.lorlator.appl.assessment.attempt.TranscriptExamEntry;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.certification.CertificateDefinitionDao;
import com.lorlator.dao.appl.course.CourseExam;
import com.lorlator.dao.binders.LocalizedTitle;
import com.lorlator.dao.transcript.TranscriptRecordDao;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.course.CourseView;

import java.sql.Connection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseExamTitleResolver {

    /**
     * Mutates the CourseExam values in place. A null map is a no-op; when examDefinitions is null,
     * definitions are loaded in one batch for the map's exam ids.
     */
    public void applyExamTitles(final ImmutableMap<String, CourseExam> enrollmentExamRecordMap, final String enrollmentId, final String languageId, final Map<String, ExamDefinition> examDefinitions, final Connection connection, final ContextManager contextManager) {

        if (enrollmentExamRecordMap == null) {
            return;
        }

        // Keys are iterated below and each value is fetched by its key; an immutable map holds no
        // null values, so every lookup finds a record.
        final ImmutableSet<String> registeredEnrollmentExamRecordIds = enrollmentExamRecordMap.keySet();
        Map<String, ExamDefinition> definitionMap = examDefinitions;

        if (definitionMap == null) {
            // The batch load uses each record's exam id, matching the lookups below.
            final Set<String> examIds = new LinkedHashSet<>();
            for (final CourseExam enrollmentExamRecord : enrollmentExamRecordMap.values()) {
                examIds.add(enrollmentExamRecord.getExamId());
            }
            definitionMap = loadExamsByIds(connection, examIds);
        }

        // Each record is resolved on its own; a record whose title cannot be found keeps its
        // existing primary title.
        for (final String registeredEnrollmentExamRecordId : registeredEnrollmentExamRecordIds) {

            final CourseExam enrollmentExamRecord = enrollmentExamRecordMap.get(registeredEnrollmentExamRecordId);
            final String restrictedBundleId = enrollmentExamRecord.getExamLanguageOption().getRestrictedBundleId();
            final ExamDefinition examDefinition = definitionMap.get(enrollmentExamRecord.getExamId());
            // One transcript lookup per record, keyed by exam id, enrollment id and the requested
            // language.
            final TranscriptExamEntry transcriptExamEntry = new TranscriptExamEntry(connection).find(
                    enrollmentExamRecord.getExamId(), enrollmentId, languageId);

            if (transcriptExamEntry != null) {
                // The title uses the language stored on the transcript entry, not the requested
                // languageId.
                final String title = lookupTitle(enrollmentExamRecord.getExamId(), transcriptExamEntry.getLanguageId(), connection, definitionMap);

                // A blank title leaves the record's title untouched.
                if (!Validate.isBlank(title)) {
                    enrollmentExamRecord.setExamPrimaryTitle(title);
                }
            } else {
                // Without a transcript entry, the bundle resolver receives the record's restricted
                // bundle id and language option along with the definition from the map.
                final Pair<String, LocalizedTitle> pair = LanguageBundleResolver.loadBundlePair(
                        restrictedBundleId, false, languageId, enrollmentId, examDefinition,
                        enrollmentExamRecord.getExamLanguageOption(), null, null, connection, contextManager, null);

                if (pair != null && pair.second != null) {
                    enrollmentExamRecord.setExamPrimaryTitle(pair.second.getText());
                }
            }
        }
    }

    /**
     * Returns null when examId is blank or no title is found. For every non-blank examId the
     * definition is read from the database here; the definitions map is consulted only inside
     * lookupTitle.
     */
    public String resolveTitle(final String examId, final String enrollmentId, final String languageId, Map<String, ExamDefinition> definitions, UserAccount actor, final Connection connection, final ContextManager contextManager) {
        String examTitle = null;

        if (!Validate.isBlank(examId)) {
            final ExamDefinition examDefinition = ExamDefinition.findById(connection, examId);
            final TranscriptExamEntry transcriptExamEntry = new TranscriptExamEntry(connection).find(examId, enrollmentId, languageId);

            if (transcriptExamEntry != null) {
                examTitle = lookupTitle(examId, transcriptExamEntry.getLanguageId(), connection, definitions);
            } else {
                // Without a recorded entry, the title comes from the language bundle.
                ArticleSummary articleSummary = ArticleSummary.DEFAULT;
                // The transcript record is looked up by languageId; a blank languageId skips the
                // lookup and leaves the record null.
                final TranscriptRecord transcriptEntry = !Validate.isBlank(languageId)
                        ? new TranscriptRecordDao(connection, contextManager.getSession()).findById(languageId).get()
                        : null;

                if (transcriptEntry != null) {
                    final Course course = transcriptEntry == null
                            ? null
                            : contextManager.getCourseRepository().findCourse(connection, transcriptEntry.getCourseId());

                    // Course evaluations take their article summary from the course, and
                    // certifications take it from the course's certificate definition; any other
                    // exam type keeps ArticleSummary.DEFAULT.
                    if (examDefinition.getType().equals(ExamType.COURSE_EVALUATION)) {
                        articleSummary = course.getEvaluationSummary();
                    }

                    if (examDefinition.getType().equals(ExamType.CERTIFICATION)) {
                        articleSummary = new CertificateDefinitionDao(connection).findById(course.getCertificationId()).getArticleSummary();
                    }
                }

                // The bundle resolver gets no restricted bundle id, the chosen article summary,
                // and the transcript record, which may be null.
                final Pair<String, LocalizedTitle> pair = LanguageBundleResolver.loadBundlePair(
                        null, false, languageId, enrollmentId, examDefinition,
                        articleSummary, null, (transcriptEntry != null) ? transcriptEntry : null, connection, contextManager, null);

                if (pair != null && pair.second != null) {
                    examTitle = pair.second.getText();
                }
            }
        }

        return examTitle;
    }

    /**
     * Runs a single batch query for all ids and indexes the results by exam id.
     */
    private Map<String, ExamDefinition> loadExamsByIds(final Connection connection, final Set<String> ids) {
        return indexByExamId(ExamDefinition.findByIds(connection, ids));
    }

    /**
     * Collects the distinct exam ids assigned across all course views and loads their definitions
     * in one query; for example, two courses that both assign exam X query X once. A null map, or
     * one with no assigned exams, skips the query and returns an empty mutable map.
     */
    public Map<String, ExamDefinition> loadExamsForCourses(final Connection connection, final Map<String, CourseView> enrollmentRecordMap) {
        final Set<String> examIds = new LinkedHashSet<>();

        if (enrollmentRecordMap != null) {
            for (final String enrollmentRecordId : enrollmentRecordMap.keySet()) {
                final CourseView enrollmentRecord = enrollmentRecordMap.get(enrollmentRecordId);
                final ImmutableMap<String, CourseExam> enrollmentExamRecordMap = enrollmentRecord.getCourseEntry().getAssignedTestMap();

                for (final String registeredExamRecordId : enrollmentExamRecordMap.keySet()) {
                    final CourseExam enrollmentExamRecord = enrollmentExamRecordMap.get(registeredExamRecordId);
                    examIds.add(enrollmentExamRecord.getExamId());
                }
            }
        }

        return !Validate.isEmpty(examIds) ? loadExamsByIds(connection, examIds) : Maps.newHashMap();
    }

    /**
     * Builds an id-to-definition map; a null or empty list gives an empty map.
     */
    private Map<String, ExamDefinition> indexByExamId(List<ExamDefinition> examDefinitions) {
        final Map<String, ExamDefinition> definitionMap = Maps.newHashMap();

        if (!Validate.isEmpty(examDefinitions)) {
            for (final ExamDefinition examDefinition : examDefinitions) {
                // If two definitions share an id, the later one in the list replaces the earlier.
                definitionMap.put(examDefinition.getId(), examDefinition);
            }
        }

        return definitionMap;
    }

    /**
     * Prefers the preloaded map when one is given, which saves a database query per exam.
     */
    private String lookupTitle(final String examId, final String languageId, final Connection connection, Map<String, ExamDefinition> examDefinitionMap) {
        ExamDefinition examDefinition = null;

        if (examDefinitionMap != null) {
            examDefinition = examDefinitionMap.get(examId);
        }

        // Falls back to the database when the definition is not in the map.
        if (examDefinition == null) {
            examDefinition = ExamDefinition.findById(connection, examId);
        }

        // Returns the definition's title text in the given language, which callers take from the
        // transcript entry.
        return examDefinition.getTitle(languageId).getText();
    }
}
