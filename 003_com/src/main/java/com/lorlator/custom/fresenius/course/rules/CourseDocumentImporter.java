package com.lorlator.custom.fresenius.course.rules;

import com.google.common.io.Files;
import com.lorlator.adapters.courseware.resource.ResourceLauncher;
import com.lorlator.adapters.courseware.resource.ResourceLauncherFactory;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.access.CatalogHandle;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.Course3;
import com.lorlator.appl.course.CourseAttempt;
import com.lorlator.appl.course.completion.CompletionRequest;
import com.lorlator.appl.course.completion.ContentPathBuilder;
import com.lorlator.appl.course.completion.CourseQuery;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.ESignatureSettings;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.language.LearningObjectLanguageService;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.repository.EntryCreator;
import com.lorlator.appl.repository.EntryKind;
import com.lorlator.appl.repository.EntryOwner;
import com.lorlator.appl.repository.RepositoryEntry;
import com.lorlator.core.Info;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.catalog.lookup.CatalogLookup;
import com.lorlator.dao.appl.certificate.CertificateDao;
import com.lorlator.dao.appl.dynamicattributes.AttributeDao;
import com.lorlator.dao.appl.repository.Loader;
import com.lorlator.dao.appl.records.ReviewContext;
import com.lorlator.dao.binding.ContentRevision;
import com.lorlator.dao.binding.ContentRevisionDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.objects.ObjectType;
import com.lorlator.cache.ContentType2;
import com.lorlator.tx.catalog.importer.contentpackage.ImportException;
import com.lorlator.util.Validate;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.cache.factory.PersistentTask;
import com.netdimensions.custom.fr.course.ContentObjectType;
import com.netdimensions.custom.fr.course.CourseAction;
import com.netdimensions.custom.fr.course.DocumentType;
import com.netdimensions.custom.fr.course.ModuleAttributeType;
import com.netdimensions.custom.fr.course.SessionType;
import com.netdimensions.custom.fr.course.YesOrNoType;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Handles the logic of applying XSD elements to Course Objects.
 */
@SuppressWarnings("nls")
class CourseDocumentImporter
{
	private static final boolean DRY_RUN = false;

	public static final int DEFAULT_PRIORITY = 5;

	private static final boolean ALLOW_OVERWRITE = true;

	private static final boolean SKIP_VALIDATION = false;

	private static final boolean STRICT_MODE = false;

	private static final String STATUS_CODE;

	private static final String PROPERTY_GROUP;

	private static final String PROPERTY_NAME;

	private static final String ORDER_KEY;

	private static final String KEY_PREFIX;

	private boolean updateMode = false;

	private final ContextManager userContext;

	private final Course3 courseRecord;

	private final CatalogHandle catalogHandle;

	public static DateFormat DATE_FORMAT;

	private final Connection connection;

	private final CourseDao courseDao;

	private final String courseId;

	private static final String[] STRING_TABLE;

	private static final String[] DECODED_TABLE;

	static
	{
		// builds the table of encoded strings in two passes over chunked data
		String[] strings = new String[38];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0005';
		int position = -1;
		int key = 124;
		boolean secondPass = false;
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 20;
						break;
					case 1:
						mask = 188;
						break;
					case 2:
						mask = 29;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 38;
						break;
					case 5:
						mask = 111;
						break;
					default:
						mask = 26;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPass)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			key = 6;
			secondPass = true;
		}
		STRING_TABLE = strings;
		DECODED_TABLE = new String[38];
		ORDER_KEY = decode(-24025, 25266);
		PROPERTY_GROUP = decode(-24018, -13300);
		PROPERTY_NAME = decode(-24019, -8493);
		KEY_PREFIX = decode(-24008, -24036);
		STATUS_CODE = decode(-24021, -4105);
		DATE_FORMAT = new SimpleDateFormat(decode(-24011, 3121));
	}

	/**
	 * Creates a new CourseDocumentImport for applying changes to the given course and enrollments.
	 */
	public CourseDocumentImporter(boolean updateMode, Connection connection, CourseDao courseDao, Course3 course,
			CatalogHandle catalogHandle, ContextManager context, String courseId)
	{
		this.updateMode = updateMode;
		this.connection = connection;
		this.courseDao = courseDao;
		this.courseRecord = course;
		this.catalogHandle = catalogHandle;
		this.userContext = context;
		this.courseId = courseId;
	}

	/**
	 * Adds the catalogs of the course element to the enrollment. In update mode the existing catalogs are cleared first.
	 * 
	 * @param enrollment
	 * @param courseElement
	 * @throws Exception
	 * 
	 */
	public void importCatalogs(Enrollment enrollment, DocumentType courseElement) throws Exception
	{
		try
		{
			if (courseElement.getCatalogs() == null)
				return;

			if (updateMode)
				enrollment.clearCatalogs();

			CatalogDao dao = new CatalogDao(connection);
			for (String catalogCode : courseElement.getCatalogs().getCatalog())
			{
				CatalogEntry2 catalog = dao.findByCode(catalogCode);
				enrollment.addCatalog(catalog.getId(), catalog.getCode(), catalog.getCode());
			}
		}
		catch (RuntimeException exc)
		{
			throwImportError(decode(-24009, 23249), enrollment, exc);
		}
	}

	/**
	 * Sets the locale of the enrollment.
	 * 
	 */
	public void importLocale(Enrollment enrollment, DocumentType courseElement) throws Exception
	{
		try
		{
			enrollment.setLocale(Enrollment.localeFor(this.connection));
		}
		catch (RuntimeException exc)
		{
			throwImportError(decode(-24023, 17557), enrollment, exc);
		}
	}

	/**
	 * Applies all eSignatures to the course or enrollment. <br/>
	 * <b>Note:</b> Setting {@link DocumentType#getESignatures()} to <code>null</code> will not set any eSignatures in either new or
	 * update mode.
	 * 
	 */
	public void importESignatures(Enrollment enrollment, DocumentType courseElement) throws Exception
	{
		try
		{
			// handle null or empty
			if (courseElement.getESignatures() == null)
			{
				if (!updateMode)
				{
					enrollment.setRequireESignature(false);
				}
				return;
			}

			// collect the eSignature settings
			ESignatureSettings settings = new ESignatureSettings();

			applySignature(settings, ESignatureConfig.WITHDRAW_COURSE, courseElement.getESignatures().getCourseWithdrawal());
			applySignature(settings, ESignatureConfig.CATALOG_EDITOR, courseElement.getESignatures().getCourseUpdateDelete());
			applySignature(settings, ESignatureConfig.COURSE_LAUNCH, courseElement.getESignatures().getCourseLaunch());
			applySignature(settings, ESignatureConfig.STRUCTURED_COURSE_IMPORTER, courseElement.getESignatures().getCourseImporter());
			applySignature(settings, ESignatureConfig.COURSE_FINISH, courseElement.getESignatures().getCourseFinish());
			applySignature(settings, ESignatureConfig.EXAM_LAUNCH, courseElement.getESignatures().getExamLaunch());
			applySignature(settings, ESignatureConfig.TRANSCRIPT_WIZARD, courseElement.getESignatures().getTranscriptModifiedWizard());
			applySignature(settings, ESignatureConfig.TRANSCRIPT_MODIFICATION, courseElement.getESignatures().getTranscriptModifiedReviewer());
			applySignature(settings, ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT, courseElement.getESignatures().getTranscriptModifiedCatalog());
			applySignature(settings, ESignatureConfig.TRANSCRIPT_ATTENDANCE_DETAILS, courseElement.getESignatures().getTranscriptAttendance());

			// handle require
			if (courseElement.getESignatures().getRequire() != null)
			{
				enrollment.setRequireESignature(normalizeBoolean(courseElement.getESignatures().getRequire()));
			}
			else if (!updateMode)
			{
				enrollment.setRequireESignature(false);
			}

			// once settings have been applied, apply them in one single shot
			enrollment.setESignatureSettings(settings);

		}
		catch (RuntimeException exc)
		{
			throwImportError(decode(-24013, 5173), enrollment, exc);
		}
	}

	/**
	 * Convenience method to wrap an exception in a generic exception for batch processing routines.
	 * 
	 * @param importLocation
	 * @param enrollment
	 * @param exc
	 * @throws Exception
	 */
	private void throwImportError(String importLocation, Enrollment enrollment, Throwable exc) throws Exception
	{
		throw new Exception(String.format(decode(-24022, 29482), importLocation, enrollment.getId(), exc.getMessage()));
	}

	/**
	 * Convenience method for applying an eSignature setting. Null signatures are ignored.
	 * 
	 * @param settings
	 * @param config
	 * @param signature
	 */
	private void applySignature(ESignatureSettings settings, ESignatureConfig config, CourseAction signature) throws NoSuchFieldException,
			SecurityException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		if (signature == null)
			return;

		settings.putEntry(config.name(), normalizeCode(signature.getStatus()), signature.getMeaningText());
	}

	/**
	 * Imports audiences to the given enrollment. If a null audience element is passed in, nothing is done.
	 * 
	 * @param enrollment
	 * @param courseElement
	 * @throws Exception
	 */
	public void importAudiences(Enrollment enrollment, DocumentType courseElement) throws Exception
	{
		try
		{
			if (courseElement.getAudiences() == null)
				return;

			if (updateMode)
				enrollment.getAudienceList().clear();

			for (String audienceString : courseElement.getAudiences().getAudience())
			{
				enrollment.getAudienceList().add(audienceString);
			}
		}
		catch (RuntimeException exc)
		{
			throwImportError(decode(-24032, 7775), enrollment, exc);
		}
	}

	/**
	 * Associates this course with the given list of exams. <br/>
	 * <b>Note:</b> If {@link DocumentType#getExams()} is <code>null</code>, the exam is marked as not mandatory in new mode and
	 * nothing else is done.
	 * 
	 */
	public void importExams(Enrollment enrollment, DocumentType courseElement, ReviewContext reviewContext) throws Exception
	{
		try
		{
			if (courseElement.getExams() == null)
			{
				if (!updateMode)
				{
					enrollment.setExamMandatory(false);
				}
				return;
			}

			if (updateMode)
				enrollment.setExamOptions(new HashMap<>());

			// Exam mandatory information for a course
			if (courseElement.getExams().getMandatory() != null)
				enrollment.setExamMandatory(normalizeBoolean(courseElement.getExams().getMandatory()));
			else if (!updateMode)
				enrollment.setExamMandatory(false);

			for (String code : courseElement.getExams().getExamId())
			{
				Exam exam = Exam.load(this.connection, code);
				enrollment.addExam(String.valueOf(exam.getId()), exam.getTitle());
			}
		}
		catch (RuntimeException exc)
		{
			throwImportError(decode(-24061, -21899), enrollment, exc);
		}
	}

	/**
	 * Sets the certification of the enrollment. If no certification is given, nothing is done.
	 * 
	 */
	public void importCertification(Enrollment enrollment, DocumentType courseElement) throws Exception
	{
		try
		{
			if (courseElement.getCertification() == null)
				return;

			List<Integer> certificateIds = CertificateDao.find(this.connection, courseElement.getCertification());
			Integer certificateId = null;
			certificateId = certificateIds.get(0);
			enrollment.setCertification(certificateId);
		}
		catch (RuntimeException exc)
		{
			throwImportError(decode(-24060, -29240), enrollment, exc);
		}
	}

	public void importEvaluation(Enrollment enrollment, DocumentType courseElement, ReviewContext reviewContext) throws Exception
	{
		try
		{
			if (courseElement.getEvaluation() == null)
			{
				if (!updateMode)
				{
					enrollment.setEvaluationMandatory(false);
				}
				return;
			}

			if (courseElement.getEvaluation().getMandatory() != null)
				enrollment.setEvaluationMandatory(normalizeBoolean(courseElement.getEvaluation().getMandatory()));
			else if (!updateMode)
				enrollment.setEvaluationMandatory(false);

			List<String> evaluation = reviewContext.findByName(courseElement.getEvaluation().getName(), "");

			enrollment.setEvaluationName(courseElement.getEvaluation().getName());
			enrollment.setEvaluationId(evaluation.get(0));
		}
		catch (RuntimeException exc)
		{
			throwImportError(decode(-24027, -10387), enrollment, exc);
		}
	}

	/**
	 * Applies the enrollment policy to the given enrollment.
	 * 
	 */
	public void importEnrollmentPolicy(Enrollment courseEnroll, DocumentType courseElement) throws Exception
	{
		try
		{
			if (courseElement.getEnrollmentPolicy() == null && updateMode)
				return;

			String policy = decode(-24064, -6403);

			if (courseElement.getEnrollmentPolicy() != null)
			{
				com.lorlator.dao.appl.catalog.policy.PolicyLookup lookup = new com.lorlator.dao.appl.catalog.policy.PolicyLookup(connection);
				policy = lookup.findCodeByName(courseElement.getEnrollmentPolicy());
			}

			courseEnroll.applyEnrollmentPolicy(catalogHandle, connection, policy, courseRecord.owner.getOwnerId());

		}
		catch (RuntimeException exc)
		{
			throwImportError(decode(-24014, -24312), courseEnroll, exc);
		}
	}

	private String downloadContentObject(Info info, ContentObjectType contentObjectType, RequestContext context, String parentId)
			throws Exception
	{
		// download file
		URL launchUrl = new URL(contentObjectType.getLaunch());
		File contentObject = FileUtils.toFile(launchUrl);
		String name = FilenameUtils.getBaseName(contentObject.getName());
		String extension = FilenameUtils.getExtension(contentObject.toString());
		String folderName = context.getUser().getId();

		// create the temp file
		File fileToSend = File.createTempFile(decode(-24012, -27246), "" + extension);
		if (isLocalFile(launchUrl))
		{
			try
			{
				Files.copy(contentObject, fileToSend);
			}
			catch (Exception e)
			{
				throw new Exception(decode(-24001, -19021) + contentObjectType.getLaunch());
			}
		}
		else if (isRemoteUrl(launchUrl))
		{
			URI uri = new URI(contentObjectType.getLaunch());
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(uri);
			HttpResponse response;
			response = client.execute(request);
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode != 200)
			{
				throw new Exception(decode(-24010, -16401) + contentObjectType.getLaunch());
			}

			InputStream is = response.getEntity().getContent();
			FileUtils.copyInputStreamToFile(is, fileToSend);
			is.close();
		}
		else
		{
			throw new Exception(decode(-24017, 23275) + launchUrl.getProtocol() + decode(-24006, -3940) + contentObjectType.getLaunch());
		}

		try
		{
			String resourceKey = folderName + "" + extension;

			EntryOwner.createEntry(connection, decode(-24063, 24343), folderName, name + "" + extension, parentId,
					EntryKind.file, "", fileToSend, resourceKey, false, new Timestamp(new Date().getTime()),
					context.getUser().getId(), userContext.getSession().getSessionId(), contentObjectType.getRevId(),
					userContext.getCurrentUser().getId());

			return resourceKey;
		}
		catch (Throwable e)
		{
			throw new Exception(decode(-24020, 25300) + contentObjectType.getLaunch(), e);
		}
	}

	private final boolean isLocalFile(URL launchUrl)
	{
		if (!decode(-24015, -20742).equalsIgnoreCase(launchUrl.getProtocol()))
			return false;

		File contentObject = FileUtils.toFile(launchUrl);
		if (!contentObject.exists())
			return false;

		return true;
	}

	private final boolean isRemoteUrl(URL launchUrl)
	{
		if (!decode(-24007, 14471).equalsIgnoreCase(launchUrl.getProtocol())
				&& !decode(-24031, 14893).equalsIgnoreCase(launchUrl.getProtocol()))
			return false;

		return true;
	}

	/**
	 * Resolves the repository folders named by the catalogs of the course element, creating missing ones, and returns the id of the
	 * last resolved folder.
	 */
	private String resolveCatalogId(DocumentType courseElement, RequestContext requestContext)
	{
		RepositoryEntry entry = null;

		for (String catalog : courseElement.getCatalogs().getCatalog())
		{
			String[] separatedCatalog = catalog.split("");
			String parentId = null;

			for (int i = 0; i < separatedCatalog.length; i++)
			{
				Collection<RepositoryEntry> lMatchEntries = Loader.findByName(connection, separatedCatalog[i]);

				if (lMatchEntries == null || lMatchEntries.isEmpty())
				{
					String folderName = separatedCatalog[i];
					String folderOwner = requestContext.getUser().getId();

					// @formatter:off
					EntryCreator.create(connection,
											decode(-24063, 24343),
											folderOwner,
											folderName,
											parentId,
											"");
					// @formatter:on

					entry = Loader.findLatestByOwner(this.connection, folderOwner);

					parentId = entry.entryId;
				}
				else
				{
					entry = lMatchEntries.iterator().next();
					parentId = entry.entryId;
				}
			}
		}

		return entry.entryId;
	}

	/**
	 * Imports the given {@link DocumentType#getContentObject()} element to the enrollment.
	 */
	public void importContentObject(Enrollment courseEnroll, DocumentType courseElement, Info info, RequestContext requestContext,
			ContextManager appContext, Connection connection) throws Exception
	{
		try
		{
			if (courseElement.getContentObject() == null)
				return;

			// define the parent
			String parentId = resolveCatalogId(courseElement, requestContext);

			// upload
			String resourceKey = downloadContentObject(info, courseElement.getContentObject(), requestContext, parentId);

			// migrate
			CompositeEnrollment courseEnrollment = (CompositeEnrollment) courseEnroll;
			String contentPath = ContentType2.REPOSITORY.resolvePath(info, resourceKey, true);

			Timestamp revisionDate;
			try
			{
				Date parsedDate = DATE_FORMAT.parse(courseElement.getContentObject().getRevDate());

				revisionDate = new Timestamp(parsedDate.getTime());
			}
			catch (Throwable exception)
			{
				throw new Exception(String.format(decode(-24003, 23758), courseElement.getContentObject().getRevDate()));
			}

			if (updateMode
					|| (!updateMode && courseElement.getContentObject().getRevId() != 0))
			{
				if (courseElement.getContentObject().getCreateRevision() == null)
				{
					enrollWithRevisionLaunch(courseEnroll, contentPath, courseEnrollment);
				}
				else
				{
					if (normalizeBoolean(courseElement.getContentObject().getCreateRevision()))
					{
						enrollWithRevision(courseEnroll, contentPath, courseElement.getContentObject().getRevId(), revisionDate);
					}

					enrollWithRevisionLaunch(courseEnroll, contentPath, courseEnrollment);
				}
			}
			else
			{
				enrollWithTimestamp(courseEnroll, contentPath, revisionDate);
				enrollWithRevisionLaunch(courseEnroll, contentPath, courseEnrollment);
			}

			// set prerequisites
			String contentId = courseEnroll.getCourseId();
			ContentRevisionDao contentRevisionDao = new ContentRevisionDao(appContext, connection);
			ContentRevision prerequisitesRevision = contentRevisionDao.findRevision(contentId);
			LearningObjectLanguageService los = new LearningObjectLanguageService(connection, appContext, appContext.getRequestContext().getSession());
			LearningObject learningObject = los.loadById(courseEnroll.getId());

			learningObject.setPrerequisites(prerequisitesRevision);

			los.copyBundleDetails(contentId, learningObject, courseEnroll, false);
			appContext.getCourseContext().remove(appContext, courseEnroll.getId());
			appContext.getCourseContext().remove(appContext, contentId);
		}
		catch (Throwable exc)
		{
			throwImportError(decode(-24026, -17710), courseEnroll, exc);
		}
	}

	/**
	 * Attempts to link the course to the revision identifier by resolving the resource with the revision key.
	 */
	private void enrollWithRevision(Enrollment courseEnroll, String contentPath, int revisionId, Timestamp revisionDate)
			throws ImportException
	{
		Resource resource = new Resource(null, null, null, null);
		resource.setHref(contentPath);
		resource.setRunTimeEnvironment(RunTimeEnvironment.GENERIC);
		ContextManager userContext = this.userContext;
		Connection connection = this.connection;
		ContentPathBuilder launcher = resource.asImportable(null, connection);

		CompletionRequest request = new CompletionRequest(userContext, connection,
				this.userContext.getCourseContext(), this.courseDao, this.courseId,
				new ChoiceItem(courseEnroll.getTitle(), courseEnroll.getId()), courseEnroll.getType(),
				courseEnroll.getVersion(), Arrays.asList(courseEnroll.getCatalogIds()), Arrays.asList(this.courseId),
				null, null, this.userContext.getSettings(), ESignature.forCourse(this.courseId),
				CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS, courseEnroll.getPrimaryBundle(), null);

		for (Object task : launcher.importRevision(request, revisionId, revisionDate).tasks)
			userContext.getTaskQueue().submit(connection, (PersistentTask) task);
	}

	/**
	 * Attempts to link the course to the revision item in the attempts table by resolving the resource with the revision key.
	 */
	private void enrollWithTimestamp(Enrollment courseEnroll, String contentPath, Timestamp timestamp) throws ImportException
	{
		Resource resource = new Resource(null, null, null, null);
		resource.setHref(contentPath);
		resource.setRunTimeEnvironment(RunTimeEnvironment.GENERIC);
		ContextManager userContext = this.userContext;
		Connection connection = this.connection;
		ContentPathBuilder launcher = resource.asImportable(null, connection);

		CourseAttemptDao courseAttemptDao = new CourseAttemptDao(connection);
		CourseAttempt courseAttempt = null;
		courseAttempt = courseAttemptDao.findAttempt(courseEnroll.getId(), 0, courseEnroll.getUserId());
		CompletionRequest request = new CompletionRequest(userContext, connection,
				this.userContext.getCourseContext(), this.courseDao, this.courseId,
				new ChoiceItem(courseEnroll.getTitle(), courseEnroll.getId()), courseEnroll.getType(), courseEnroll.getVersion(),
				Arrays.asList(courseEnroll.getCatalogIds()), Arrays.asList(this.courseId), null, null,
				this.userContext.getSettings(), ESignature.forCourse(this.courseId),
				CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS, courseEnroll.getPrimaryBundle(), null);

		launcher.importAttempt(request, null, courseAttempt);
		if (timestamp != null)
		{
			courseAttempt.setStartTime(timestamp);
			courseAttempt.setEndTime(timestamp);

			courseAttemptDao.updateAttempt(
					courseAttempt.getCourseId(),
					courseAttempt.getAttemptNumber(),
					timestamp,
					CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS,
					ESignature.forCourse(courseId),
					courseAttempt.getFlags());

			courseAttemptDao.updateAttemptForContext(
					userContext,
					courseAttempt.getCourseId(),
					courseAttempt.getAttemptNumber(),
					timestamp,
					CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS,
					ESignature.forCourse(courseId),
					courseAttempt.getFlags());

		}
	}

	/**
	 * Points the enrollment and its launcher at the given content path.
	 */
	private void enrollWithRevisionLaunch(Enrollment enrollment, String contentPath, CompositeEnrollment courseEnrollment)
	{
		courseEnrollment.setContentPath(contentPath);

		ResourceLauncher launcher = (ResourceLauncher) new ResourceLauncherFactory().create(connection, enrollment.getId(),
				courseEnrollment.getCourseId());

		launcher.contentItem.contentObject.setHref(contentPath);
		launcher.contentItem.contentObject.setRunTimeEnvironment(RunTimeEnvironment.GENERIC);
		launcher.contentItem.setForceUpdate(true);
		courseEnrollment.addLauncher(launcher);
		courseEnrollment.setStep(DEFAULT_PRIORITY);
	}

	/**
	 * Adds or updates sessions to the given enrollment.
	 * 
	 * @throws Exception
	 * 
	 */
	public void importSessions(Enrollment courseEnroll, DocumentType courseElement) throws Exception
	{
		try
		{
			if (courseElement.getSessions() == null)
				return;

			CompositeEnrollment courseEnrollment = (CompositeEnrollment) courseEnroll;
			for (SessionType sessionElement : courseElement.getSessions().getSession())
			{
				if (updateMode)
				{
					CourseSession session = CollectionUtils.find(courseEnrollment.getSessions(), new SessionTypePredicate(
							this, sessionElement));
					if (session == null)
					{
						createSession(courseEnroll, sessionElement, courseEnrollment);
					}
					else
					{
						session.setActive(true);
						updateSession(session, sessionElement, courseEnroll);
					}
				}
				else
				{
					createSession(courseEnroll, sessionElement, courseEnrollment);
				}
			}
		}
		catch (RuntimeException exc)
		{
			throwImportError(decode(-24030, 811), courseEnroll, exc);
		}
	}

	/**
	 * Imports the permissions template to the given enrollment.
	 * 
	 */
	public void importPermissions(Enrollment courseEnroll, DocumentType courseElement) throws Exception
	{
		try
		{
			if (courseElement.getPermissionTemplate() == null && updateMode)
				return;

			boolean setDefaults = false;

			if (courseElement.getPermissionTemplate() == null)
			{
				setDefaults = true;
			}

			if (setDefaults)
			{
				PermissionChecker.revokeAll(this.connection, courseEnroll.getId(), ObjectType.LEARNING_OBJECT);
				PermissionChecker.grant(this.connection, courseEnroll.getId(), ObjectType.LEARNING_OBJECT, courseId);
			}
			else
			{
				PermissionChecker.revokeAll(this.connection, courseEnroll.getId(), ObjectType.LEARNING_OBJECT);
				PermissionChecker.applyTemplate(this.connection, courseElement.getPermissionTemplate(), courseEnroll.getId(), courseId,
						ObjectType.LEARNING_OBJECT);
				PermissionChecker.applyTemplate(this.connection, courseElement.getPermissionTemplate(), courseEnroll.getId(), courseId,
						ObjectType.THIRD_PARTY_TRANSCRIPT_VIEWING_PERMISSION);
			}
		}
		catch (RuntimeException exc)
		{
			throwImportError(decode(-24028, -22085), courseEnroll, exc);
		}
	}

	/**
	 * Imports the title to the given enrollment. In update mode a missing title leaves the current title unchanged; otherwise a
	 * missing title is replaced by a default title.
	 * 
	 */
	public void importTitle(Enrollment courseEnroll, DocumentType courseElement)
	{

		if (updateMode)
		{
			if (courseElement.getTitle() != null)
				courseEnroll.setTitle(courseElement.getTitle());
		}
		else
		{
			// fall back to the default title
			String title = (courseElement.getTitle() == null) ? decode(-24004, 25437) : courseElement.getTitle();
			courseEnroll.setTitle(title);
		}
	}

	/**
	 * Imports the show in catalog property to the given enrollment. If the value is null or not set, nothing will be done.
	 * 
	 */
	public void importShowInCatalog(Enrollment courseEnroll, DocumentType courseElement)
	{
		Boolean showInCatalog = this.resolveShowInCatalog(courseElement);
		if (showInCatalog != null)
			courseEnroll.setShowInCatalog(showInCatalog);
	}

	/**
	 * Resolves the show in catalog property for the given course element.
	 * 
	 * @param courseElement
	 * @return The value of the element, normalized to true or false. If null, returned, the show in catalog property should not be
	 *         modified.
	 */
	private Boolean resolveShowInCatalog(DocumentType courseElement)
	{
		if (courseElement.getShowInCatalog() != null)
			return normalizeBoolean(courseElement.getShowInCatalog());

		return !updateMode ? Boolean.FALSE : null;
	}

	/**
	 * Imports the description to the given enrollment. If the description is null, no action is taken.
	 * 
	 */
	public void importDescription(Enrollment courseEnroll, DocumentType courseElement)
	{
		if (courseElement.getDescription() == null)
			return;

		courseEnroll.setDescription(courseElement.getDescription());
	}

	/**
	 * Applies module attributes to the multipart enrollment. If they are set to null, nothing is done. In update mode the existing
	 * values are cleared first.
	 * 
	 */
	public final void importModuleAttributes(Enrollment courseEnroll, DocumentType courseElement) throws Exception
	{
		try
		{
			if (courseElement.getModuleAttributes() == null)
				return;

			AttributeDefinition def = new AttributeDao(this.connection).loadDefinition(AttributeScope.MODULE);
			Map<String, String> properties = courseEnroll.getModuleValues();

			if (updateMode)
				courseEnroll.getModuleValues().clear();

			for (ModuleAttributeType modAttribute : courseElement.getModuleAttributes().getModuleAttribute())
			{
				String value = "";
				DynamicAttribute dattribute = def.getAttribute(def.resolveCode(modAttribute.getCode()));

				switch (dattribute.getType())
				{
					case CHECKBOX:
						value = normalizeValue(modAttribute.getValue());
						break;
					case DROP_DOWN:
						value = findChoiceValue(dattribute, modAttribute.getValue());
						break;
					case FREE_TEXT:
						value = modAttribute.getValue();
						break;
					case NUMERIC:
						try
						{
							new BigDecimal(modAttribute.getValue());
							value = modAttribute.getValue();
						}
						catch (NumberFormatException exc)
						{
							throw new Exception(String.format(decode(-24062, 19741), modAttribute.getCode(), courseEnroll.getId()));
						}
						break;
					default:
						value = "";
						break;
				}

				properties.put(def.resolveCode(modAttribute.getCode()), value);
			}
		}
		catch (RuntimeException exc)
		{
			throwImportError(decode(-24024, 30346), courseEnroll, exc);
		}
	}

	/**
	 * Creates a new session for the given enrollment. If the enrollment is new, a new session is created and added to the course
	 * enrollment; otherwise the first existing session is reactivated and updated.
	 * 
	 * @throws Exception
	 * 
	 */
	private void createSession(Enrollment courseEnroll, SessionType sessionElement, CompositeEnrollment courseEnrollment)
			throws Exception
	{
		CourseSession session = null;
		if (courseEnroll.getState().isNew())
		{
			session = new CourseSession(this.userContext.getRequestContext().getIdGenerator().nextId(), courseEnroll.getId(),
					sessionElement.getCode(), com.lorlator.appl.allocation.EnrollmentStatus.ACTIVE, 0);
			session.setTimeZone(TimeZone.getDefault());
			session.setCreated(true);
			session.setCourse(courseEnrollment);

			updateSession(session, sessionElement, courseEnroll);

			courseEnrollment.addSession(session);
		}
		else
		{
			session = courseEnrollment.getSessions().get(0);
			session.setActive(true);
			updateSession(session, sessionElement, courseEnroll);
		}

	}

	/**
	 * Updates the given session or enrollment with the session xml attributes.
	 * 
	 * @param session The session of the given enrollment. If this is a single enrollment, the the session is the actual enrollment
	 *            object.
	 * @param sessionElement The XML session configuration
	 */
	private void updateSession(CourseSession session, SessionType sessionElement, Enrollment courseEnroll) throws Exception
	{
		session.setTitle(sessionElement.getTitle());
		session.setSessionCode(sessionElement.getCode());
		if (sessionElement.getDeadline().equalsIgnoreCase(decode(-24005, -29238)))
		{
			session.setDeadline((Timestamp) null);
			session.setDeadlineDays(0);
		}
		else
		{
			Integer deadlineDays = 0;
			boolean hasError = false;
			try
			{
				// a numeric deadline is a number of days
				session.setDeadlineDays(Integer.valueOf(Integer.parseInt(sessionElement.getDeadline())));
			}
			catch (RuntimeException exc)
			{
				hasError = true;
			}

			if (!hasError)
			{
				return;
			}

			// otherwise the deadline is an absolute date
			Date deadline = DATE_FORMAT.parse(sessionElement.getDeadline());

			session.setDeadline(new Timestamp(deadline.getTime()));

			if (courseEnroll.getState().isRecurring())
				session.setNotify(true);

		}
	}

	/**
	 * Maps an eSignature status code to the value stored in the eSignature settings.
	 */
	public static String normalizeCode(String code)
	{
		if (code.equals(decode(-24002, -22458)))
			return "";
		if (code.equals(decode(-24016, -25701)))
			return "";
		if (code.equals(decode(-24021, -4105)))
			return "";
		return ESignatureSettings.INHERITED_KEY;
	}

	private final String normalizeValue(String modAttribute)
	{
		String value = "";
		if (!Validate.isBlank(modAttribute) || modAttribute.trim().equalsIgnoreCase("")
				|| modAttribute.trim().equalsIgnoreCase(decode(-24059, 3707)) || modAttribute.trim().equalsIgnoreCase(""))
		{
			value = "";
		}
		return value;
	}

	private final String findChoiceValue(DynamicAttribute aattribute, String modAttribute)
	{
		String value = "";
		for (AttributeChoice choice : aattribute.getChoices())
		{
			if (choice.getLabel().trim().equalsIgnoreCase(modAttribute.trim()))
			{
				value = choice.getValue();
				break;
			}
		}
		return value;
	}

	/**
	 * Convenience method for normalizing yes-or-no types.
	 * 
	 * @param yesOrNo
	 * @return <code>true</code> only for {@link YesOrNoType#YES}
	 */
	public static Boolean normalizeBoolean(YesOrNoType yesOrNo)
	{
		return YesOrNoType.YES == yesOrNo;
	}

	/**
	 * Decodes and caches an entry of the encoded string table.
	 */
	private static String decode(int id, int seed)
	{
		int index = (id ^ 0xffffa221) & 0xffff;
		if (DECODED_TABLE[index] == null)
		{
			char[] chars = STRING_TABLE[index].toCharArray();
			int shift;
			switch (chars[0] & 0xff)
			{
				case 0:
					shift = 149;
					break;
				case 1:
					shift = 111;
					break;
				case 2:
					shift = 46;
					break;
				case 3:
					shift = 132;
					break;
				case 4:
					shift = 154;
					break;
				case 5:
					shift = 241;
					break;
				case 6:
					shift = 98;
					break;
				case 7:
					shift = 113;
					break;
				case 8:
					shift = 33;
					break;
				case 9:
					shift = 196;
					break;
				case 10:
					shift = 29;
					break;
				case 11:
					shift = 166;
					break;
				case 12:
					shift = 217;
					break;
				case 13:
					shift = 145;
					break;
				case 14:
					shift = 136;
					break;
				case 15:
					shift = 32;
					break;
				case 16:
					shift = 225;
					break;
				case 17:
					shift = 72;
					break;
				case 18:
					shift = 101;
					break;
				case 19:
					shift = 59;
					break;
				case 20:
					shift = 153;
					break;
				case 21:
					shift = 174;
					break;
				case 22:
					shift = 115;
					break;
				case 23:
					shift = 182;
					break;
				case 24:
					shift = 168;
					break;
				case 25:
					shift = 73;
					break;
				case 26:
					shift = 240;
					break;
				case 27:
					shift = 91;
					break;
				case 28:
					shift = 179;
					break;
				case 29:
					shift = 188;
					break;
				case 30:
					shift = 88;
					break;
				case 31:
					shift = 34;
					break;
				case 32:
					shift = 181;
					break;
				case 33:
					shift = 121;
					break;
				case 34:
					shift = 13;
					break;
				case 35:
					shift = 93;
					break;
				case 36:
					shift = 123;
					break;
				case 37:
					shift = 0;
					break;
				case 38:
					shift = 244;
					break;
				case 39:
					shift = 79;
					break;
				case 40:
					shift = 238;
					break;
				case 41:
					shift = 36;
					break;
				case 42:
					shift = 14;
					break;
				case 43:
					shift = 19;
					break;
				case 44:
					shift = 162;
					break;
				case 45:
					shift = 48;
					break;
				case 46:
					shift = 169;
					break;
				case 47:
					shift = 248;
					break;
				case 48:
					shift = 50;
					break;
				case 49:
					shift = 39;
					break;
				case 50:
					shift = 12;
					break;
				case 51:
					shift = 167;
					break;
				case 52:
					shift = 102;
					break;
				case 53:
					shift = 104;
					break;
				case 54:
					shift = 120;
					break;
				case 55:
					shift = 223;
					break;
				case 56:
					shift = 122;
					break;
				case 57:
					shift = 83;
					break;
				case 58:
					shift = 233;
					break;
				case 59:
					shift = 172;
					break;
				case 60:
					shift = 218;
					break;
				case 61:
					shift = 35;
					break;
				case 62:
					shift = 255;
					break;
				case 63:
					shift = 77;
					break;
				case 64:
					shift = 21;
					break;
				case 65:
					shift = 242;
					break;
				case 66:
					shift = 231;
					break;
				case 67:
					shift = 137;
					break;
				case 68:
					shift = 215;
					break;
				case 69:
					shift = 45;
					break;
				case 70:
					shift = 234;
					break;
				case 71:
					shift = 103;
					break;
				case 72:
					shift = 63;
					break;
				case 73:
					shift = 219;
					break;
				case 74:
					shift = 156;
					break;
				case 75:
					shift = 190;
					break;
				case 76:
					shift = 67;
					break;
				case 77:
					shift = 42;
					break;
				case 78:
					shift = 128;
					break;
				case 79:
					shift = 199;
					break;
				case 80:
					shift = 157;
					break;
				case 81:
					shift = 99;
					break;
				case 82:
					shift = 220;
					break;
				case 83:
					shift = 147;
					break;
				case 84:
					shift = 222;
					break;
				case 85:
					shift = 246;
					break;
				case 86:
					shift = 90;
					break;
				case 87:
					shift = 62;
					break;
				case 88:
					shift = 23;
					break;
				case 89:
					shift = 84;
					break;
				case 90:
					shift = 100;
					break;
				case 91:
					shift = 213;
					break;
				case 92:
					shift = 40;
					break;
				case 93:
					shift = 186;
					break;
				case 94:
					shift = 252;
					break;
				case 95:
					shift = 28;
					break;
				case 96:
					shift = 74;
					break;
				case 97:
					shift = 11;
					break;
				case 98:
					shift = 69;
					break;
				case 99:
					shift = 210;
					break;
				case 100:
					shift = 124;
					break;
				case 101:
					shift = 108;
					break;
				case 102:
					shift = 171;
					break;
				case 103:
					shift = 229;
					break;
				case 104:
					shift = 87;
					break;
				case 105:
					shift = 129;
					break;
				case 106:
					shift = 94;
					break;
				case 107:
					shift = 95;
					break;
				case 108:
					shift = 206;
					break;
				case 109:
					shift = 57;
					break;
				case 110:
					shift = 198;
					break;
				case 111:
					shift = 227;
					break;
				case 112:
					shift = 134;
					break;
				case 113:
					shift = 138;
					break;
				case 114:
					shift = 160;
					break;
				case 115:
					shift = 20;
					break;
				case 116:
					shift = 85;
					break;
				case 117:
					shift = 251;
					break;
				case 118:
					shift = 253;
					break;
				case 119:
					shift = 80;
					break;
				case 120:
					shift = 4;
					break;
				case 121:
					shift = 49;
					break;
				case 122:
					shift = 22;
					break;
				case 123:
					shift = 3;
					break;
				case 124:
					shift = 165;
					break;
				case 125:
					shift = 245;
					break;
				case 126:
					shift = 175;
					break;
				case 127:
					shift = 226;
					break;
				case 128:
					shift = 1;
					break;
				case 129:
					shift = 8;
					break;
				case 130:
					shift = 130;
					break;
				case 131:
					shift = 24;
					break;
				case 132:
					shift = 82;
					break;
				case 133:
					shift = 183;
					break;
				case 134:
					shift = 114;
					break;
				case 135:
					shift = 232;
					break;
				case 136:
					shift = 109;
					break;
				case 137:
					shift = 254;
					break;
				case 138:
					shift = 148;
					break;
				case 139:
					shift = 107;
					break;
				case 140:
					shift = 146;
					break;
				case 141:
					shift = 203;
					break;
				case 142:
					shift = 52;
					break;
				case 143:
					shift = 47;
					break;
				case 144:
					shift = 140;
					break;
				case 145:
					shift = 18;
					break;
				case 146:
					shift = 236;
					break;
				case 147:
					shift = 202;
					break;
				case 148:
					shift = 75;
					break;
				case 149:
					shift = 53;
					break;
				case 150:
					shift = 25;
					break;
				case 151:
					shift = 142;
					break;
				case 152:
					shift = 150;
					break;
				case 153:
					shift = 201;
					break;
				case 154:
					shift = 249;
					break;
				case 155:
					shift = 60;
					break;
				case 156:
					shift = 155;
					break;
				case 157:
					shift = 68;
					break;
				case 158:
					shift = 212;
					break;
				case 159:
					shift = 17;
					break;
				case 160:
					shift = 193;
					break;
				case 161:
					shift = 38;
					break;
				case 162:
					shift = 2;
					break;
				case 163:
					shift = 161;
					break;
				case 164:
					shift = 27;
					break;
				case 165:
					shift = 76;
					break;
				case 166:
					shift = 158;
					break;
				case 167:
					shift = 173;
					break;
				case 168:
					shift = 204;
					break;
				case 169:
					shift = 41;
					break;
				case 170:
					shift = 125;
					break;
				case 171:
					shift = 235;
					break;
				case 172:
					shift = 56;
					break;
				case 173:
					shift = 239;
					break;
				case 174:
					shift = 214;
					break;
				case 175:
					shift = 58;
					break;
				case 176:
					shift = 133;
					break;
				case 177:
					shift = 126;
					break;
				case 178:
					shift = 151;
					break;
				case 179:
					shift = 61;
					break;
				case 180:
					shift = 127;
					break;
				case 181:
					shift = 170;
					break;
				case 182:
					shift = 228;
					break;
				case 183:
					shift = 192;
					break;
				case 184:
					shift = 211;
					break;
				case 185:
					shift = 205;
					break;
				case 186:
					shift = 31;
					break;
				case 187:
					shift = 207;
					break;
				case 188:
					shift = 106;
					break;
				case 189:
					shift = 221;
					break;
				case 190:
					shift = 197;
					break;
				case 191:
					shift = 159;
					break;
				case 192:
					shift = 37;
					break;
				case 193:
					shift = 65;
					break;
				case 194:
					shift = 55;
					break;
				case 195:
					shift = 191;
					break;
				case 196:
					shift = 164;
					break;
				case 197:
					shift = 117;
					break;
				case 198:
					shift = 86;
					break;
				case 199:
					shift = 78;
					break;
				case 200:
					shift = 96;
					break;
				case 201:
					shift = 92;
					break;
				case 202:
					shift = 185;
					break;
				case 203:
					shift = 187;
					break;
				case 204:
					shift = 64;
					break;
				case 205:
					shift = 209;
					break;
				case 206:
					shift = 178;
					break;
				case 207:
					shift = 216;
					break;
				case 208:
					shift = 176;
					break;
				case 209:
					shift = 237;
					break;
				case 210:
					shift = 16;
					break;
				case 211:
					shift = 141;
					break;
				case 212:
					shift = 51;
					break;
				case 213:
					shift = 5;
					break;
				case 214:
					shift = 71;
					break;
				case 215:
					shift = 112;
					break;
				case 216:
					shift = 230;
					break;
				case 217:
					shift = 250;
					break;
				case 218:
					shift = 152;
					break;
				case 219:
					shift = 43;
					break;
				case 220:
					shift = 54;
					break;
				case 221:
					shift = 7;
					break;
				case 222:
					shift = 119;
					break;
				case 223:
					shift = 224;
					break;
				case 224:
					shift = 116;
					break;
				case 225:
					shift = 135;
					break;
				case 226:
					shift = 139;
					break;
				case 227:
					shift = 26;
					break;
				case 228:
					shift = 110;
					break;
				case 229:
					shift = 143;
					break;
				case 230:
					shift = 118;
					break;
				case 231:
					shift = 184;
					break;
				case 232:
					shift = 163;
					break;
				case 233:
					shift = 208;
					break;
				case 234:
					shift = 70;
					break;
				case 235:
					shift = 195;
					break;
				case 236:
					shift = 105;
					break;
				case 237:
					shift = 131;
					break;
				case 238:
					shift = 177;
					break;
				case 239:
					shift = 15;
					break;
				case 240:
					shift = 200;
					break;
				case 241:
					shift = 9;
					break;
				case 242:
					shift = 243;
					break;
				case 243:
					shift = 189;
					break;
				case 244:
					shift = 194;
					break;
				case 245:
					shift = 66;
					break;
				case 246:
					shift = 44;
					break;
				case 247:
					shift = 180;
					break;
				case 248:
					shift = 81;
					break;
				case 249:
					shift = 30;
					break;
				case 250:
					shift = 144;
					break;
				case 251:
					shift = 97;
					break;
				case 252:
					shift = 10;
					break;
				case 253:
					shift = 247;
					break;
				case 254:
					shift = 89;
					break;
				default:
					shift = 6;
					break;
			}
			int evenKey = (seed & 0xff) - shift;
			if (evenKey < 0)
			{
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - shift;
			if (oddKey < 0)
			{
				oddKey += 256;
			}
			for (int i = 0; i < chars.length; i++)
			{
				char original = chars[i];
				if (i % 2 == 0)
				{
					chars[i] = (char) (original ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				}
				else
				{
					chars[i] = (char) (original ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			DECODED_TABLE[index] = new String(chars).intern();
		}
		return DECODED_TABLE[index];
	}
}
