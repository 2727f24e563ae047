/*
 * Imports and launches a course organization for the request data carried in an AttributeTypeMap,
 * using the resource map, paths, ratio and tracking flag fixed at construction. Each public method
 * reloads the organization by the stored id and, when the request's launch interface is 14 or 15,
 * records it on the organization as the tracked launch interface. launchCourse runs these steps in
 * order: synchronize, build launch properties, save the launch, localize, then possibly delete the
 * redirect's content item.
 */
package com.lorlator.course.launch;

import com.lorlator.adapters.courseware.resource.ResourceLauncher;
import com.lorlator.aicc.io.course.model.AiccResource;
import com.lorlator.appl.content.ContentItemDao;
import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.course.request.AttributeTypeMap;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.LaunchProperties;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.content.LanguageRecord;
import com.lorlator.delivery.Launcher;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CourseLauncher 
{

	

	private final String organizationId;



	private final Map<String, AiccResource> resourceMap;



	private final List<String> paths;



	private final float ratio;



	private final boolean tracked;





	/**
	 * Stores the given references as they are; every field is final, so one instance serves
	 * repeated calls unchanged.
	 */
	public CourseLauncher(String organizationId, 

						  Map<String, AiccResource> resourceMap, 

						  List<String> paths, 

						  float ratio, 

						  boolean tracked) 
	{
		this.organizationId = organizationId;
		this.resourceMap = resourceMap;
		this.paths = paths;
		this.ratio = ratio;
		this.tracked = tracked;
	}





	public final void importCourse(AttributeTypeMap result) 
	{
		ContentOrganization organization = this.loadOrganization(result);
                
		// For example, an interface of 14 passes the filter and is applied, while 3 leaves the
		// Optional empty and the organization's own setting stays.
		if (result.getLaunchInterface().filter(CourseLauncher::isTerminalStatusCode).isPresent()) {
			organization.setTrackedLaunchInterface(result.getLaunchInterface().get());
		}
		organization.importAsOnlineModule
		(
			result.connection,	
			result.module,
			result.packagePath, 
			result.userId,
			result.course,
			result.getModuleTitle(),
			result.rootFolder,
			result.manifestFile,
			result.targetCatalog,
			result.course.courseId,
			this.resourceMap,
			this.paths,
			this.ratio,
			result.overwriteExisting,
			this.tracked,
			result.getImportOptions(),
			Locale.getDefault(),
			result.userContext
		);
	}





	/**
	 * A fresh load happens on every call, so launchCourse may load the organization twice when it
	 * has changed.
	 */
	private final ContentOrganization loadOrganization(AttributeTypeMap result) 
	{
		return ContentOrganization.load(result.connection, this.organizationId);
	}





	public final LaunchProperties getLaunchProperties(AttributeTypeMap result) 
	{
		ContentOrganization organization = this.loadOrganization(result);
		if (result.getLaunchInterface().filter(CourseLauncher::isTerminalStatus).isPresent()) {
			organization.setTrackedLaunchInterface(result.getLaunchInterface().get());
		}
		LaunchProperties launchProperties = organization.launchProperties();
		return launchProperties;
	}





	public final void launchCourse(AttributeTypeMap result) 
	{
		if (result.isOrganizationChanged()) {
			Course.synchronizeOrganization(result.userId, this.loadOrganization(result), result.connection, result.module.moduleId, result.userContext);
		}

		LanguageRecord languageRecord = result.session.getLanguageRecord();
		// The redirect id is read before any properties are built so the later comparison uses the
		// session's original redirect.
		String redirectId = languageRecord.getRedirect().itemId;
		LaunchProperties launchProperties = this.getLaunchProperties(result);
		ESignatureContext.attach(result.userContext, launchProperties);

		CourseDao courseDao = new CourseDao(result.connection);

		// The launch is saved before localize is called on the same properties object.
		courseDao.saveLaunch(result.userId, result.connection, result.module.moduleId, result.session.getAttemptNumber(), launchProperties);

		launchProperties.localize(result.connection, languageRecord.getLanguage(), languageRecord.getCountry(), launchProperties.launchUrl);

		// A non-tracked launch that points to another item drops the redirect's content item
		if (launchProperties.launchInterface != 14 && 
			launchProperties.launchInterface != 15 && 
			!redirectId.equals(launchProperties.contentItemId)) {

			ContentItemDao contentDao = new ContentItemDao(result.connection);

			Launcher launcher = languageRecord.getLauncher();

			// The content id comes from the launcher's own content item when it is a
			// ResourceLauncher; otherwise the redirect item is loaded by id.
			contentDao.delete(redirectId, (launcher instanceof ResourceLauncher ? ((ResourceLauncher) launcher).contentItem : contentDao.load(redirectId)).getContentId());
		}
	}





	/**
	 * Only present Optional values reach this test, so the Integer is never null when it is
	 * unboxed for the comparison.
	 */
	private static boolean isTerminalStatus(Integer code) 
	{
		return code == 14 || code == 15;
	}


	private static boolean isTerminalStatusCode(Integer code) {
		return (code == 14) || (code == 15);
	}

}
