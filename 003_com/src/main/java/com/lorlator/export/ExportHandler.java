package com.lorlator.export;

import com.lorlator.db.CourseSession;
import com.lorlator.aicc.importer.content.model.ExportableObject;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.cache.ContentResource;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.core.ImportAction;
import com.lorlator.core.CopyContext;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.util.CalendarFactory;

import java.io.IOException;
import java.sql.Connection;
import java.util.Locale;
import java.util.Map;

/**
 * The export of a content object and the mechanism for accessing that export.
 */
public interface ExportHandler
{
    /**
     * Determines if this is supported.
     *
     * @return true if supported; false otherwise
     */
    boolean isSupported();

    /**
     * Saves information about an export.
     *
     * @param pConnection the database connection
     * @param resource the export object
     * @param dimensionsContext the request context
     * @param fullPathClearTextName the full name of the object defined
     **/
    ExportRecord saveRecord(Connection pConnection,
                            final ContentResource resource,
                            final RequestContext dimensionsContext,
                            final ImportAction importAction,
                            final String fullPathClearTextName,
                            final ExportRecord existingExport,
                            ESignature2 eSignature2);

    /**
     * Loads information about an export.
     *
     * @param pConnection the database connection
     * @param resource the export object
     * @param dimensionsContext the request context
     * @param fullPathClearTextName the full name of the object defined
     **/
    ExportRecord loadRecord(Connection pConnection,
                            final ContentResource resource,
                            final RequestContext dimensionsContext,
                            final String fullPathClearTextName,
                            final ImportAction importAction,
                            ESignature2 eSignature2);

    void writeRecord(Scope scope, ExportRecord record) throws IOException;

    void writeText(Scope scope, String text) throws IOException;

    /**
     * Determines if the export is enabled.
     *
     * @return true if enabled; false otherwise
     */
    boolean isEnabled();

    /**
     * Sets the initialization information.
     *
     * @param pConnection the database connection
     * @param courseSession the course session
     * @param dimensionsLicenseName the license name
     */
    void initialize(Connection pConnection,
                    CourseSession courseSession,
                    String dimensionsLicenseName);

    /**
     * Renders the export of the associated content object.
     *
     * @param pAppContext the application context
     * @param pRetVal the return value
     * @param pPermissionChecker the permission checker
     * @param pSiteLocale the site locale
     * @param pCopyContext the copy context
     * @param displayTitle the display title
     * @param displayTitleCenter the display title center
     * @param restCSSPath the rest of the CSS path
     * @param useDefaultBorder the use default field border
     * @param exportableObjects   map of export objects
     * @param pCalendarFactory  calendar factory for time stamps
     * @param pTranscript the transcript
     * @param pUserRequestedDownload  if true this is a user requested download
     *
     * @return the return code
     */
    int render(ContextManager pAppContext,
               StringBuilder pRetVal,
               PermissionChecker pPermissionChecker,
               Locale pSiteLocale,
               CopyContext pCopyContext,
               String displayTitle,
               boolean displayTitleCenter,
               String restCSSPath,
               boolean useDefaultBorder,
               Map<String, ExportableObject> exportableObjects,
               CalendarFactory pCalendarFactory,
               Transcript pTranscript,
               boolean pUserRequestedDownload);


    boolean canExport(TransactionContext actionContext, CompositeEnrollment pCompositeEnrollment);

    boolean hasPermission(Connection pConnection, PermittedObjectPool pPermittedObjectPool);

	void appendContent(TransactionContext actionContext, CompositeEnrollment pCompositeEnrollment, StringBuilder builder);

	void appendContentWithTitle(TransactionContext actionContext, CompositeEnrollment pCompositeEnrollment, StringBuilder builder, String contentTitle);
}
