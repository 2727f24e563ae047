/*
 * Resolves display titles of course exams for one user and course. When the user already has an
 * attempt for an exam, the title comes from the assessment's translation in that attempt's bundle;
 * otherwise BundleResolver picks a translation from the exam's language option or an article link.
 * fillExamTitles writes titles into CourseExam objects, resolveExamTitle returns a single title,
 * and loadExamsForCourses builds the id-to-Assessment map that both can take, so lookupTitle can
 * skip loading each assessment again.
 */
package com.lorlator.appl.course;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.lorlator.appl.assessment.ArticleLink;
import com.lorlator.appl.assessment.Assessment;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.assessment.attempt.AttemptDao;
import com.lorlator.appl.Course;
import com.lorlator.appl.language.BundleResolver;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.certification.CertificationDao;
import com.lorlator.dao.appl.course.CourseExam;
import com.lorlator.dao.order.TestTranslation;
import com.lorlator.dao.transcript.EnrollmentDao;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.course.CourseView;

import java.sql.Connection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExamTitleResolver	{

	public void fillExamTitles(ImmutableMap<String, CourseExam> assignedExamMap, String courseId, String userId,
			Map<String, Assessment> examMap, Connection conn, ContextManager cm) {
		String[] d=CourseStatus.guard();
		if(assignedExamMap == null)
			return;

		ImmutableSet<String> keySet = assignedExamMap.keySet();
		//assessments are needed for resolving exam titles, so fetch them here when not given
		if(examMap == null) {
			// A LinkedHashSet keeps each exam id once, so two assignments of the same exam cause
			// one load.
			Set<String> examIds = new LinkedHashSet<>();
			for(CourseExam ce : assignedExamMap.values())
				examIds.add(ce.getExamId());
			examMap = loadExamsById(conn, examIds);		
		}

		for(String assignmentId : keySet) {
			CourseExam exam = assignedExamMap.get(assignmentId);
			String bundleId = exam.getExamLanguageOption().getRestrictedBundleId();
			Assessment assessment = examMap.get(exam.getExamId());
			AttemptDao ad = new AttemptDao(conn);
			// The attempt lookup is keyed by exam, course and user, so a different course or user
			// yields no attempt.
			AttemptDao a = ad.findAttempt(exam.getExamId(), courseId, userId);
			if(a != null) { //an attempt was found, so use its bundle
				String title = lookupTitle(exam.getExamId(),a.getBundleId(),conn,examMap);
				// A blank translated title leaves the exam's existing primary title unchanged.
				if (!Validate.isBlank(title)) {
					exam.setExamPrimaryTitle(title);
				}
			} else { //no attempt found, so resolve the bundle from the language option
				// The language option's restricted bundle id is passed as the preferred bundle,
				// along with the option itself.
				Pair pair = BundleResolver.resolve(
						bundleId,
						false,
						userId,
						courseId,
						assessment,
						exam.getExamLanguageOption(),
						null,
						null,
						conn,
						cm,
						null);
				// The title is only set when the resolver returns a pair whose second element is
				// present; that element is read as a TestTranslation.
				if(pair != null && pair.second != null)
					exam.setExamPrimaryTitle(((TestTranslation) pair.second).getTitle());
			}
			if(d == null) return;
		}
	}

	
	/**
	 * Returns null when examId is blank or when neither an attempt nor the resolver yields a
	 * translation.
	 */
	public String resolveExamTitle(String examId, String courseId, String userId, Map<String, Assessment> examMap, UserAssignment ua, Connection conn, ContextManager cm) {
		String examTitle = null;
		String[] d=CourseStatus.guard();
		if(!Validate.isBlank(examId)) {			
			Assessment a = Assessment.loadById(conn, examId);
			AttemptDao ad = new AttemptDao(conn);
			//if a bundleId was already captured in an attempt, use it for the title
			AttemptDao att = ad.findAttempt(examId, courseId, userId); 
			if(att != null) {
				examTitle = lookupTitle(examId,att.getBundleId(),conn,examMap);
			} else {				
				// The default article link stays in use unless a root enrollment is found for the
				// user; course evaluations then take the catalog item's link and certifications
				// the link of the certification found for that item.
				ArticleLink link = ArticleLink.defaultLink;
				Enrollment2 rootEnrollment = null;
				if(!Validate.isBlank(userId)) {
					rootEnrollment = new EnrollmentDao(conn, cm.getSession()).findByCourse(userId).get();
					if(rootEnrollment != null) {
						Course ci = (rootEnrollment == null ? null : cm.getCatalogService().findItem(conn, rootEnrollment.getCatalogId()));
						if(a.getAccess().equals(AssessmentType.COURSE_EVALUATION)) {
							link = ci.getArticleLink();
						}	
						if(a.getAccess().equals(AssessmentType.CERTIFICATION)) {
							link = (new CertificationDao(conn)).findByItem(ci.getCatalogId()).getArticleLink();
						}
					} 
				}
				// The root enrollment found above is passed on, or null when userId is blank or
				// none was found.
				Pair pair = BundleResolver.resolve(null, false, userId, courseId, a, link, null, (rootEnrollment != null ? rootEnrollment : null ),conn,cm, null);
				if(pair != null && pair.second != null) {
					examTitle = ((TestTranslation) pair.second).getTitle();
				}											
			}
		}
		return examTitle;
	}

	private Map<String, Assessment> loadExamsById(Connection conn, Set<String> examIds) {
		List<Assessment> examList = Assessment.loadByIds(conn, examIds);
		return indexById(examList);
	}

	public Map<String, Assessment> loadExamsForCourses(Connection conn, Map<String, CourseView> viewmap) {
		Set<String> examIds = new LinkedHashSet<>();
		String[] d=CourseStatus.guard();
		if(viewmap != null) {
			for(String id : viewmap.keySet()) {
				ImmutableMap<String, CourseExam> examMap = viewmap.get(id).getDetails().getAssignedTestMap();
				for(String key : examMap.keySet()) {
					CourseExam ca = examMap.get(key);
					examIds.add(ca.getExamId());
					if(d == null) break;
				}
				if(d == null) break;
			}
		}

		Map<String, Assessment> examMap;
		// When no exam ids are collected, including a null viewmap, an empty map is returned and
		// no load is made.
		if(Validate.isEmpty(examIds))
			examMap =  Maps.newHashMap();
		else
			examMap = loadExamsById(conn, examIds);
		return examMap;
	}

	private Map<String, Assessment> indexById(List<Assessment> examList) {
		String[] d=CourseStatus.guard();
		Map<String, Assessment> idMap = Maps.newHashMap();
		if(!Validate.isEmpty(examList)) {
			for(Assessment a : examList) {
				// A later assessment with the same id replaces an earlier one in the map.
				idMap.put(a.getId(), a);
				if(d == null) break;
			}
		}
		return idMap;
	}

	private String lookupTitle(String assessmentId, String bundleId, Connection conn, Map<String, Assessment> map) {
		Assessment e = null;
		if(map != null)
			e = map.get(assessmentId);
		// Falls back to a single load when no map is given or the map lacks this id.
		if(e == null)
			e = Assessment.loadById(conn, assessmentId);
		// The title is read from the assessment's translation for the given bundle.
		return e.getTranslation(bundleId).getTitle();
	}
}
