package com.lorlator.rusticiengine;

import RusticiSoftware.Core.api.client.v2.Models.RegistrationSchema;

import com.lorlator.aicc.model.data.scorm.AiccData;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.tincan.statement.TinCanFault;
import com.lorlator.core.ContextManager;
import com.lorlator.registry.CourseResult;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.importer.CatalogImport;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

public interface RusticiClient {
  public boolean isCourseAvailable(Course course);
  
  /**
   * Generates a catalog import definition for the given course.
   * @param catalogName
   * @param courseId
   * @param version
   * @return catalog import definition
   */
  public CatalogImport loadCatalog(String catalogName, String courseId, 
      String version);

  public URI buildLaunchUri(String registrationId, String registrationSchemaId,
          Course course, String lmsId, URI endpoint, String auth, 
          boolean noSession) throws URISyntaxException;
  
  public RegistrationSchema fetchRegistrationSchema(String schemaId, int userid)
          throws ApiResponseException;
  
  /**
   * Returns the registration URL for the given transaction context and
   * Rustici registration id.
   * @param tx
   * @param rusticiRegId
   * @return registration URL string
   * @throws ApiResponseException
   * @throws URISyntaxException
   */
  public String buildRegistrationUrl(TransactionContext tx, 
      String rusticiRegId) throws ApiResponseException, URISyntaxException;

  public AiccData findEnrollment(ContextManager appCtx, Connection conn, 
      String courseId) throws ParseException;

  public String buildCourseUrl(TransactionContext tx, String rusticiRegId)
          throws ApiResponseException, URISyntaxException;

  public void updateRecord(ContextManager appCtx, RegistrationRecord recordRequest);

  public TinCanFault getTinCanActivity();
  
  public String getToken();

    void saveResults(String rusticiRegId, List<CourseResult> courseResults, Connection ve, String lmsCustomerId, String lmsRegId);

    void saveResultsByKey(String rusticiRegId, Map<String, List<CourseResult>> courseResultMap);
}
