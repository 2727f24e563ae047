/*
 * Sets exam display titles. It prefers the language of an existing submission and otherwise falls
 * back to the bundle chosen by LanguageBundleResolver. updateExamTitles writes titles back onto
 * each CourseExam in a map, while resolveExamTitle returns the title for a single exam id. Both
 * use lookupExamTitle, which reads the exam from a caller's map when it is there and loads it from
 * the connection otherwise. loadExamMapForCourses gathers the assigned exam ids across courses, so
 * callers can build that map once and pass it in.
 */
package com.lorlator.appl.course;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.language.LanguageBundleResolver;
import com.lorlator.appl.quiz.BundleSelectionPolicy;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.quiz.submission.SubmissionDao;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.certification.CertificateDao;
import com.lorlator.dao.appl.course.CourseExam;
import com.lorlator.dao.binding.Test2;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.appl.user.User;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.course.CourseViewModel;

import java.sql.Connection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Updates exam titles for course exams based on language preferences and bundle selection
 */
public class ExamTitleUpdater {
	
	/**
	 * Updates exam titles on loaded course exams with language-specific titles
	 */
	public void updateExamTitles(ImmutableMap<String, CourseExam> examsMap, 
								 String customerId, 
								 String programCode,
								 Map<String, Exam> examLookupMap,
								 Connection conn, 
								 ContextManager appContext) {
		// A null map does nothing, and no exams are loaded.
		if (examsMap == null) {
			return;
		}
		
		ImmutableSet<String> examKeys = examsMap.keySet();
		// A caller-supplied lookup map avoids a second bulk load; otherwise every exam in the map
		// is loaded in one call, by its exam id.
		Set<String> examIds = new LinkedHashSet<String>();
		// The LinkedHashSet collapses exams shared by several keys, so each id is requested once,
		// in the map's iteration order.
		for (CourseExam courseExam : examsMap.values()) {
			examIds.add(courseExam.getExamId());
		}
		Map<String, Exam> exams = examLookupMap != null ? examLookupMap : loadExamMapByIds(conn, examIds);

		// Each exam is checked on its own, with one SubmissionDao query per key.
		for (String key : examKeys) {
			CourseExam exam = examsMap.get(key);
			String restrictedBundleId = exam.getExamLanguageOption().getRestrictedBundleId();
			// examEntry is null when the id is absent from the map in use, and it is passed to the
			// resolver as is.
			Exam examEntry = exams.get(exam.getExamId());
			
			// A submission found for this exam, customer and program fixes the title language.
			// Here programCode is the third lookup argument, where resolveExamTitle passes a
			// transcript id instead.
			SubmissionDao lockedCourseExam = new SubmissionDao(conn).find(
												        exam.getExamId(),
														customerId,
														programCode);

			String examTitle = null;
			if (lockedCourseExam != null) {
				examTitle = lookupExamTitle(exam.getExamId(), 
											lockedCourseExam.getLanguage(), 
											conn, 
											exams);
				// A blank title keeps the exam's existing primary title instead of overwriting it.
				if (!Validate.isBlank(examTitle)) {
					exam.setExamPrimaryTitle(examTitle);
				}
			} else {
				// With no submission, the exam's restricted bundle id and its own language option
				// drive the bundle choice.
				Pair enrollment = LanguageBundleResolver.resolveLanguageBundle(restrictedBundleId,
																			false,
																			programCode, 
																			customerId, 
																			examEntry, 
																			exam.getExamLanguageOption(), 
																			null, 
																			null, 
																			conn, 
																			appContext, 
																			null); 
				// The pair's second element is cast to Test2 for its title. A null pair or a null
				// second element leaves the title untouched.
				if (enrollment != null && enrollment.second != null) {
					exam.setExamPrimaryTitle(((Test2) enrollment.second).getTitle8());
				}
			}
		}
	}
	
	/**
	 * Resolves the display title for an exam based on bundle selection
	 */
	public String resolveExamTitle(String examId, 
									 String customerId, 
									 String transcriptId, 
									 Map<String, Exam> examLookupMap,
									 User user,
									 Connection conn, 
									 ContextManager appContext) {
		
		// The title stays null when examId is blank or when no title is resolved.
		String examTitle = null;
		
		if (!Validate.isBlank(examId)) {
			// The exam is always loaded from the connection here; examLookupMap is only consulted
			// inside lookupExamTitle.
			Exam exam = Exam.load(conn, examId);
			
			SubmissionDao lockedCourseExam = new SubmissionDao(conn).find(examId, 
														customerId, 
														transcriptId);
			
			if (lockedCourseExam != null) {
				examTitle = lookupExamTitle(examId, 
											lockedCourseExam.getLanguage(), 
											conn, 
											examLookupMap);
			} else {
				// Resolve language bundle for display title
				BundleSelectionPolicy languageOption = BundleSelectionPolicy.DEFAULT;
				// Without a transcript id or transcript, the DEFAULT policy is kept. With one, the
				// enrollment for the transcript's program code supplies the policy.
				Transcript transcript = null;
				
				if (!Validate.isBlank(transcriptId)) {
					transcript = (Transcript) new TranscriptDao(conn, appContext.getDaoContext())
																				.findById(transcriptId).get();
					if (transcript != null) {
						Enrollment program = transcript == null ? null 
								: appContext.getEnrollmentService().find(conn, transcript.getProgramCode());
						
						// Course evaluations take the enrollment's policy, certifications take the
						// linked certificate's policy, and all other exam types keep DEFAULT.
						if (exam.getType().equals(ExamType.COURSE_EVALUATION)) {
							languageOption = program.getBundleSelectionPolicy();
						} else if (exam.getType().equals(ExamType.CERTIFICATION)) {
							languageOption = new CertificateDao(conn).find(program.getCertificationId())
									.getBundleSelectionPolicy();
						}
					}
				}
				
				// Unlike updateExamTitles, no restricted bundle id is passed. The transcript id
				// and the possibly null transcript are passed instead.
				Pair enrollment = LanguageBundleResolver.resolveLanguageBundle(null,
																			false,
																			transcriptId,
																			customerId,
																			exam, 
																			languageOption, 
																			null, 
																			transcript != null ? (Transcript) transcript : null, 
																			conn, 
																			appContext, 
																			null);
				
				if (enrollment != null && enrollment.second != null) {
					examTitle = ((Test2) enrollment.second).getTitle8();
				}
			}
		}
		
		return examTitle;
	}
	
	/**
	 * Helper method to load exams by IDs
	 */
	private Map<String, Exam> loadExamMapByIds(Connection conn, 
												Set<String> examIds) {
		// The ids are loaded in one Exam.loadAll call, and the result is then keyed by exam id.
		List<Exam> exams = Exam.loadAll(conn, examIds);
		return indexExamsByKey(exams);
	}
	
	/**
	 * Loads all exams associated with the given courses
	 */
	public Map<String, Exam> loadExamMapForCourses(Connection conn, Map<String, CourseViewModel> coursesByCode) {
		Set<String> examIds = new LinkedHashSet<String>();
		
		if (coursesByCode != null) {
			for (String courseCode : coursesByCode.keySet()) {
				CourseViewModel courseEntry = coursesByCode.get(courseCode);
				// Every course contributes its assigned exam ids, and ids shared across courses
				// collapse in the set.
				ImmutableMap<String, CourseExam> courseExams = courseEntry.getCourse().getAssignedTestMap();
				
				for (String examKey : courseExams.keySet()) {
					CourseExam exam = courseExams.get(examKey);
					examIds.add(exam.getExamId());
				}
			}
		}
		
		// A null course map or no exam ids skips the load and returns an empty mutable HashMap.
		return !Validate.isEmpty(examIds) ? loadExamMapByIds(conn, examIds) : Maps.newHashMap();
	}
	
	/**
	 * Indexes exams by their ID
	 */
	private Map<String, Exam> indexExamsByKey(List<Exam> exams) {
		Map<String, Exam> examMap = Maps.newHashMap();
		
		// A null or empty list gives an empty map. If an id repeats, the last exam listed wins.
		if (!Validate.isEmpty(exams)) {
			for (Exam exam : exams) {
				examMap.put(exam.getId(), exam);
			}
		}
		
		return examMap;
	}
	
	/**
	 * Looks up the title of a specific exam in the given language
	 */
	private String lookupExamTitle(String examId, 
									 String language, 
									 Connection conn, 
									 Map<String, Exam> examLookupMap) {
		Exam exam = null;
		if (examLookupMap != null) {
			// The caller's map is tried first; a null map or a miss falls back to loading that one
			// exam by id.
			exam = examLookupMap.get(examId);
		}
		if (exam == null) {
			exam = Exam.load(conn, examId);
		}
		
		// The title comes from the exam's variant for the given language.
		return exam.forLanguage(language).getTitle8();
	}
}
