/*
 * Provides a course document importer that skips most per-enrollment document data by overriding
 * eleven CourseDocumentImporter import steps with empty bodies. These cover catalogs, locale,
 * e-signatures, audiences, exams, certification, evaluation, enrollment policy, sessions, catalog
 * visibility and description. It does not override importContentObject, so the parent's code still
 * handles content objects. Construction passes every argument straight to the parent, and the
 * class keeps no fields of its own.
 */
package com.lorlator.custom.fresenius.course.rules;

import com.lorlator.appl.Enrollment;
import com.lorlator.appl.course.Course3;
import com.lorlator.appl.catalog.access.CatalogHandle;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.records.ReviewContext;
import com.netdimensions.custom.fr.course.DocumentType;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.text.ParseException;

public class NullDocumentHandler extends CourseDocumentImporter {
  
  public NullDocumentHandler(boolean parse, Connection dbConnection, CourseDao batchCourseDao, Course3 cachedCourse,
      CatalogHandle courseCatalogHandle, ContextManager appContext, String username) {

    super(parse, dbConnection, batchCourseDao, cachedCourse, courseCatalogHandle, appContext, username);

  }
  
  /**
   * The catalog and locale steps return at once without touching the enrollment or document, so
   * null arguments cause no failure here.
   */
  @Override
  public void importCatalogs(final Enrollment enrollment, final DocumentType document) {
	  // uninterested
  }
  
  @Override
  public void importLocale(final Enrollment enrollment, final DocumentType document) {
	  // uninterested
  }

  /**
   * The declared exceptions are kept only to match the parent; the empty body raises none.
   */
  @Override
  public void importESignatures(final Enrollment enrollment, final DocumentType document)
      throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException,
      NoSuchMethodException, InvocationTargetException {
    // uninterested
  }

  @Override
  public void importAudiences(final Enrollment enrollment, final DocumentType document) {
	  // uninterested
  }

  /**
   * The review context is accepted only to match the parent signature, and no exam data is
   * processed.
   */
  @Override
  public void importExams(final Enrollment enrollment, final DocumentType document,
      ReviewContext reviewContext) {
    // uninterested
  }

  @Override
  public void importCertification(final Enrollment enrollment, final DocumentType document) {
	  // uninterested
  }

  @Override
  public void importEvaluation(final Enrollment enrollment, final DocumentType document,
      final ReviewContext reviewContext) {
	  // uninterested
  }

  @Override
  public void importEnrollmentPolicy(final Enrollment enrollment, final DocumentType document) {
	  // uninterested
  }

  /**
   * Since ParseException is never thrown here, callers' handling of it is never triggered for this
   * handler.
   */
  @Override
  public void importSessions(final Enrollment enrollment, final DocumentType document) throws ParseException {
	  // uninterested
  }
  
  /**
   * The catalog visibility flag and the description text from the document are both left as they
   * are, because neither step does anything.
   */
  @Override
  public void importShowInCatalog(final Enrollment enrollment, final DocumentType document) {
    // uninterested
  }
  
  @Override
  public void importDescription(final Enrollment enrollment, final DocumentType document) {
    // uninterested
  }
 
}
