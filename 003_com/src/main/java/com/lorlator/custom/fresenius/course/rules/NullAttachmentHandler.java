/*
 * Provides a course document importer that reuses CourseDocumentImporter's setup but turns seven
 * of its import steps into no-ops: e-signatures, exams, certification, evaluation, enrollment
 * policy, sessions and content objects. Steps it does not override, such as catalogs, locale,
 * audiences, show-in-catalog and description, keep the parent's behaviour. NullSessionHandler
 * overrides the same seven steps.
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

public class NullAttachmentHandler extends CourseDocumentImporter {

  /**
   * Adds no state of its own; every argument goes unchanged to the parent constructor.
   */
  public NullAttachmentHandler(boolean parse, Connection dbConnection, CourseDao batchCourseDao,
      Course3 cachedCourse, CatalogHandle courseCatalogHandle, ContextManager appContext, String username) {

    super(parse, dbConnection, batchCourseDao, cachedCourse, courseCatalogHandle, appContext, username);

  }

  /**
   * The throws clause only mirrors the parent signature; the empty body throws nothing.
   */
  @Override
  public void importESignatures(Enrollment enrollment, DocumentType document)
      throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException,
      NoSuchMethodException, InvocationTargetException {
  }

  @Override
  public void importExams(Enrollment enrollment, DocumentType document, ReviewContext reviewContext) {
  }

  @Override
  public void importCertification(Enrollment enrollment, DocumentType document) {
  }

  @Override
  public void importEvaluation(Enrollment enrollment, DocumentType document, ReviewContext reviewContext) {
  }

  @Override
  public void importEnrollmentPolicy(Enrollment enrollment, DocumentType document) {
  }

  @Override
  public void importSessions(Enrollment enrollment, DocumentType document) throws ParseException {
  }
  
  /**
   * NullDocumentHandler keeps content object import, but this handler drops it, along with the
   * attribute bag, request context and connection passed in.
   */
  @Override
  public void importContentObject(Enrollment enrollment, DocumentType document, Info attrBag, RequestContext requestContext, ContextManager appContext, Connection dbConnection) {
  }

}
