/*
 * Provides a course document importer that keeps the parent's handling of catalogs, locale,
 * audiences, catalog visibility and description. It turns seven other import steps into empty
 * overrides: e-signatures, exams, certification, evaluation, content objects, enrollment policy
 * and sessions. It holds no state and forwards all constructor arguments to
 * CourseDocumentImporter. Each override returns immediately without touching its arguments, so
 * calling them in any order or with null inputs does nothing.
 */
package com.lorlator.custom.fresenius.course.rules;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.Course3;
import com.lorlator.appl.catalog.access.CatalogHandle;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.records.ReviewContext;
import com.netdimensions.custom.fr.course.DocumentType;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.text.ParseException;

public class NullSessionHandler extends CourseDocumentImporter {
  
  public NullSessionHandler(boolean parse, Connection dbConnection, CourseDao batchCourseDao, Course3 cachedCourse,
      CatalogHandle courseCatalogHandle, ContextManager appContext, String username) {

    super(parse, dbConnection, batchCourseDao, cachedCourse, courseCatalogHandle, appContext, username);

  }

  /**
   * The signature keeps the parent's checked exceptions so that callers compile unchanged; nothing
   * is thrown here.
   */
  @Override
  public void importESignatures(final Enrollment enrollment, final DocumentType document)
      throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException,
      NoSuchMethodException, InvocationTargetException {
    // uninterested
  }

  @Override
  public void importExams(final Enrollment enrollment, final DocumentType document, ReviewContext reviewContext) {
    // uninterested
  }

  @Override
  public void importCertification(final Enrollment enrollment, final DocumentType document) {
    // uninterested
  }

  @Override
  public void importEvaluation(final Enrollment enrollment, final DocumentType document, final ReviewContext reviewContext) {
	// uninterested
  }
  
  /**
   * Content objects are dropped here, unlike in NullDocumentHandler, even though a request context
   * and connection are supplied.
   */
  @Override
  public void importContentObject(Enrollment enrollment, DocumentType document, Info attrBag, RequestContext requestContext, ContextManager appContext, Connection dbConnection) {
    // uninterested
  }

  @Override
  public void importEnrollmentPolicy(final Enrollment enrollment, final DocumentType document) {
	// uninterested
  }

  @Override
  public void importSessions(final Enrollment enrollment, final DocumentType document) throws ParseException {
	// uninterested
  }
  
}
