/*
 * Resolves the display title of course exams from their content bundles. A bundle recorded by
 * ExamBundles for the exam, course and term comes first, and lookupTitle reads that bundle's title
 * from a supplied Exam map or from a fresh load. Without such a record,
 * BundleSelector.resolveBundlePair chooses a bundle, and the title comes from the TestContent in
 * the second slot of the returned pair. setPrimaryTitles writes titles onto CourseExam objects in
 * place, while resolveTitle returns a single title. loadExamsForCourses builds an Exam map that
 * callers can pass back in to avoid loading exams again.
 */
package com.lorlator.appl.course;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.lorlator.appl.Course;
import com.lorlator.appl.assessment.Category;
import com.lorlator.appl.assessment.Exam;
import com.lorlator.appl.assessment.GradeType;
import com.lorlator.appl.assessment.permissions.ExamBundles;
import com.lorlator.appl.language.BundleSelector;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.certification.CertificationDao;
import com.lorlator.dao.appl.course.CourseExam;
import com.lorlator.dao.content.TestContent;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.course.CourseView;

import java.sql.Connection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseExamTitles
{
    // -------------------------------------------------------------------------
    public void setPrimaryTitles(ImmutableMap<String, CourseExam> exams, String courseId, String termId, Map<String, Exam> exams2, Connection cnx,
	    ContextManager ctx)
    {
	if (exams == null)
	{
	    return;
	}

	ImmutableSet<String> keys;
	
	Map<String, Exam> examdata;

	keys = exams.keySet();

	// The LinkedHashSet drops repeated exam ids, so an exam shared by several entries is requested
	// once.
	Set<String> examIds = new LinkedHashSet<String>();
	for (CourseExam ce : exams.values())
	{
	    examIds.add(ce.getExamId());
	}
	// A map supplied by the caller is used as given; exams are loaded from the database only when
	// that map is null.
	examdata = exams2 != null ? exams2 : loadExamsById(cnx, examIds);

	for (String k : keys)
	{
	    CourseExam ce = exams.get(k);
	    String restrictedBundleId = ce.getExamLanguageOption().getRestrictedBundleId();
	    Exam exam = examdata.get(ce.getExamId());

	    ExamBundles eb = new ExamBundles(cnx).find(ce.getExamId(), courseId, termId);
	    Pair<?, TestContent> bp = null;
	    
	    if (eb != null)
	    {
		String title = lookupTitle(ce.getExamId(), eb.getBundleId(), cnx, examdata);
		// A blank bundle title leaves whatever primary title the CourseExam already had.
		if (!Validate.isBlank(title))
		{
		    ce.setExamPrimaryTitle(title);
		}
	    }
	    else
	    {
		// The restricted bundle id and language option of this CourseExam steer the selection; the
		// title is set only when both the pair and its content come back non-null.
		bp = BundleSelector.resolveBundlePair(restrictedBundleId, false, termId, courseId, exam, ce.getExamLanguageOption(), null, null, cnx, ctx, null);
		if (bp != null && bp.second != null)
		{
		    ce.setExamPrimaryTitle(bp.second.getTitle());
		}
	    }
	}
    }
    
    // -------------------------------------------------------------------------
    public String resolveTitle(String examId, String courseId, String termId, Map<String, Exam> data, User u,
	    Connection cnx, ContextManager ctx)
    {
	String title = null;
	
	// A blank exam id returns null before any database access.
	if (Validate.isBlank(examId))
	{
	    return title;
	}

	Category el = Category.DEFAULT;

	Exam exam = Exam.load(cnx, examId);

	ExamBundles eb = new ExamBundles(cnx).find(examId, courseId, termId);

	Pair<?, TestContent> bp = null;
	
	if (eb != null)
	{
	    title = lookupTitle(examId, eb.getBundleId(), cnx, data);
	}
	else
	{
	    TranscriptEntry3 te = null;
	    // The category stays DEFAULT when there is no term id, when no transcript entry is found,
	    // or when the exam is neither a course evaluation nor a certification.
	    if (!Validate.isBlank(termId))
	    {
		ApprovalDao enl = new ApprovalDao(cnx, ctx.getDaoContext());
		te = (TranscriptEntry3) enl.findEntry(termId).get();

		if (te != null)
		{
		    Course crs = te == null ? null : ctx.getCourseManager().getCourse(cnx, te.getCourseId());

		    if (exam.getType().equals(GradeType.COURSE_EVALUATION))
		    {
			el = crs.getCategory();
		    }
		
		    if (exam.getType().equals(GradeType.CERTIFICATION))
		    {
		    	CertificationDao cd;
			cd = new CertificationDao(cnx);
			el = cd.load(crs.getCertificationId()).getCategory();
		    }
		}
	    }

	    // The chosen category and any transcript entry found above guide bundle selection; the
	    // result stays null when no content is resolved.
	    bp = BundleSelector.resolveBundlePair(null, false, termId, courseId, exam, el, null, te != null ? te : null,
		    cnx, ctx, null);
	    if (bp != null && bp.second != null)
	    {
		title = bp.second.getTitle();
	    }
	}
	
	return title;
    }

    private Map<String, Exam> loadExamsById(Connection cnx, Set<String> keys)
    {
	return indexExamsById(Exam.loadAll(cnx, keys));
    }

    // -------------------------------------------------------------------------
    public Map<String, Exam> loadExamsForCourses(Connection cnx, Map<String, CourseView> csrm)
    {
	Set<String> keys = new LinkedHashSet<String>();
	Map<String, Exam> results = null;
	CourseExam ce = null;

	if (csrm != null)
	{
	    for (String cid : csrm.keySet())
	    {
		ImmutableMap<String, CourseExam> csx = csrm.get(cid).getCourse().getAssignedTestMap();
		for (String k : csx.keySet())
		{
		    ce = csx.get(k);
		    keys.add(ce.getExamId());
		}
	    }
	}

	// When no ids were gathered, including when csrm is null, the load is skipped and an empty map
	// is returned, so the result is never null.
	if (!Validate.isEmpty(keys))
	{
	    results = loadExamsById(cnx, keys);
	}
	else
	{
	    results = Maps.newHashMap();
	}

	return results;
    }

    // -------------------------------------------------------------------------
    private Map<String, Exam> indexExamsById(List<Exam> data)
    {
	Map<String, Exam> results = Maps.newHashMap();
	
	if (!Validate.isEmpty(data))
	{
	    for (Exam m : data)
	    {
		// Entries are keyed by getVersion(); a later exam with the same value replaces an earlier
		// one.
		results.put(m.getVersion(), m);
	    }
	}

	return results;
    }

    // -------------------------------------------------------------------------
    private String lookupTitle(String examId, String restrictedBundleId, Connection cn, Map<String, Exam> data)
    {
	Exam exam = null;

	if (data != null)
	{
	    exam = data.get(examId);
	}

	// Falls back to loading the exam directly when no map was given or the map has no entry under
	// examId.
	if (exam == null)
	{
	    exam = Exam.load(cn, examId);
	}

	return exam.getBundle(restrictedBundleId).getTitle();
    }
}
