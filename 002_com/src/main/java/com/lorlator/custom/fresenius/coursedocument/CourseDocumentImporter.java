package com.lorlator.custom.fresenius.coursedocument;

import com.google.common.io.Files;
import com.lorlator.adapters.courseware.resource.ResourceLauncher;
import com.lorlator.adapters.courseware.resource.ResourceLauncherFactory;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.assessment.ExamDefinition;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.access.CatalogHandle;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.course.Course3;
import com.lorlator.appl.course.CourseAttempt;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.completion.ContentPathBuilder;
import com.lorlator.appl.course.completion.CourseQuery;
import com.lorlator.appl.course.completion.CompletionRequest;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignatureSettings;
import com.lorlator.appl.language.LearningObjectLanguageService;
import com.lorlator.appl.repository.RepositoryEntry;
import com.lorlator.appl.repository.EntryCreator;
import com.lorlator.appl.repository.EntryOwner;
import com.lorlator.appl.repository.EntryKind;
import com.lorlator.core.ContentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.dao.appl.dynamicattributes.AttributeDao;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.catalog.policy.PolicyLookup;
import com.lorlator.dao.appl.certificate.CertificateDao;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.repository.Loader;
import com.lorlator.dao.appl.records.ReviewContext;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.binding.ContentRevision;
import com.lorlator.dao.binding.ContentRevisionDao;
import com.lorlator.cache.ContentType2;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.catalog.importer.contentpackage.ImportException;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.cache.factory.PersistentTask;
import com.lorlator.util.Validate;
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
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Imports a CourseDocument into a new course to create a new module or
 * a CourseDocument into an existing course to revise or update an existing module.
 *
 */
class CourseDocumentImporter
{
	/**
	 * Shared by every DAO, permission and import call in this class; applyContentObject also takes
	 * its own connection parameter, which only its final label and cache refresh uses.
	 */
	private final Connection connection;
	private final ContextManager context;
	private final Course3 courseInfo;
	private final CatalogHandle catalogParent;
	private final CourseDao courseDao;
	/**
	 * Passed to permission grants, e-signature lookups and CompletionRequest lists; it is held
	 * apart from course.getId() and is not read from the document.
	 */
	private final String courseId;
	/**
	 * True selects the clear-and-add behaviour for lists and leave-unchanged for absent sections;
	 * false makes absent e-signature, exam, evaluation and catalog-visibility settings fall back
	 * to false.
	 */
	private boolean newRecord = false;

	/**
	 * Stores the collaborators without checking them; every section method later dereferences
	 * courseInfo.owner, context or connection as it needs them.
	 */
	public CourseDocumentImporter(boolean isNew, Connection con, CourseDao dcItemDao, Course3 courseInfo, 
			CatalogHandle parentFolder, ContextManager context, String courseId)
	{
		this.newRecord = isNew;
		this.connection = con;
		this.courseDao = dcItemDao;
		this.courseInfo = courseInfo;
		this.catalogParent = parentFolder;
		this.context = context;
		this.courseId = courseId;
	}

	/**
	 * Each catalog code in the document is resolved through CatalogDao.findByCode, and its id and
	 * code are added to the course, with the code given both as the second and the third argument.
	 * An absent catalogs section leaves the course's catalogs unchanged in both modes. A
	 * RuntimeException in the loop stops it, and the catalogs already added stay on the course
	 * before failWith throws.
	 */
	public void setCatalogs(Enrollment course, DocumentType doc) throws Exception
	{
		try
		{
			if (doc.getCatalogs() == null)
			{
				return;
			}

			if (newRecord)
			{
				// Start with a clean slate
				course.clearCatalogs();
			}
			
			CatalogDao catalogDao = new CatalogDao(this.connection);
			for (String catid : doc.getCatalogs().getCatalog())
			{
				CatalogEntry2 cog = catalogDao.findByCode(catid);
				course.addCatalog(cog.getId(), cog.getCode(), cog.getCode());
			}
		}
		catch (RuntimeException t)
		{
			failWith(decodeString(-28278, -11154), course, t);
		}
	}

	/**
	 * Ignores the document entirely: the owner always comes from the courseInfo given at
	 * construction.
	 */
	public void applyOwner(Enrollment course, DocumentType doc) throws Exception
	{
		try
		{
			course.setOwnerId(this.courseInfo.owner.getOwnerId());
		}
		catch (RuntimeException t)
		{
			failWith(decodeString(-28267, 10769), course, t);
		}
	}

	/**
	 * Builds a fresh settings object holding only the actions the document lists. When the whole
	 * section is absent, an update switches the requirement off and a new record is left
	 * untouched.
	 */
	public void applyESignatures(Enrollment course, DocumentType doc) throws Exception
	{	
		try
		{
			if (doc.getESignatures() == null)
			{
				if (!newRecord)
				{
					course.setRequireESignature(false);
				}
				return;
			}
			
			// addESignature skips null actions, so a section that names only course launch yields
			// settings with a single entry.
			ESignatureSettings esigs = new ESignatureSettings();
			addESignature(esigs, ESignatureConfig.WITHDRAW_COURSE, doc.getESignatures().getCourseWithdrawal());
			addESignature(esigs, ESignatureConfig.CATALOG_EDITOR, doc.getESignatures().getCourseUpdateDelete());
			addESignature(esigs, ESignatureConfig.COURSE_LAUNCH, doc.getESignatures().getCourseLaunch());
			addESignature(esigs, ESignatureConfig.STRUCTURED_COURSE_IMPORTER, doc.getESignatures().getCourseImporter());
			addESignature(esigs, ESignatureConfig.COURSE_FINISH, doc.getESignatures().getCourseFinish());
			addESignature(esigs, ESignatureConfig.EXAM_LAUNCH, doc.getESignatures().getExamLaunch());
			addESignature(esigs, ESignatureConfig.TRANSCRIPT_WIZARD, doc.getESignatures().getTranscriptModifiedWizard());
			addESignature(esigs, ESignatureConfig.TRANSCRIPT_MODIFICATION, doc.getESignatures().getTranscriptModifiedReviewer());
			addESignature(esigs, ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT, doc.getESignatures().getTranscriptModifiedCatalog());
			addESignature(esigs, ESignatureConfig.TRANSCRIPT_ATTENDANCE_DETAILS, doc.getESignatures().getTranscriptAttendance());
	
			// An explicit Require value wins. If it is missing, an update turns the requirement
			// off while a new record keeps its current value.
			if (doc.getESignatures().getRequire() != null)
			{
				course.setRequireESignature(toBoolean(doc.getESignatures().getRequire()));
			}
			else if (!newRecord)
			{
				course.setRequireESignature(false);
			}
	
			course.setESignatureSettings(esigs);
		}
		catch (RuntimeException t)
		{
			failWith(decodeString(-28284, -3810), course, t);
		}
	}
	
	/**
	 * Always throws. Only the message of t is placed in the formatted text, and t itself is not
	 * attached as the cause.
	 */
	private void failWith(String where, Enrollment course, Throwable t) throws Exception
	{
		throw new Exception(String.format(decodeString(-28244, 16690), where, course.getId(), t.getMessage()));
	}
	
	/**
	 * The enum constant's name is the key. The status goes through normalizeValue and the meaning
	 * text is stored unchanged.
	 */
	private void addESignature(ESignatureSettings esigs, ESignatureConfig configName, CourseAction action)
			throws NoSuchFieldException, SecurityException, IllegalArgumentException,
			IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		if(action == null)
		{
			return;
		}
		// A null status makes normalizeValue throw NullPointerException, which applyESignatures
		// turns into a failWith exception.
		esigs.putEntry(configName.name(), normalizeValue(action.getStatus()), action.getMeaningText());
	}

	/**
	 * Adds the specified audiences to a course. A new record starts from an empty list.
	 */
	public void setAudiences(Enrollment course, DocumentType doc) throws Exception
	{
		try
		{
			if (doc.getAudiences() == null)
			{
				return;
			}

			if(newRecord)
			{
				course.getAudienceList().clear(); // start with a clean slate
			}

			// Entries are appended without checking for duplicates, so on an update an audience
			// already in the list is added a second time.
			for (String audience : doc.getAudiences().getAudience())
			{
				course.getAudienceList().add(audience);
			}
		}
		catch (RuntimeException t)
		{
			failWith(decodeString(-28262, 5774), course, t);
		}
	}

	public void applyExams(Enrollment course, DocumentType doc, ReviewContext as) throws Exception
	{
		try
		{
			if (doc.getExams() == null)
			{
				if (!newRecord)
				{
					course.setExamMandatory(false);
				}
				return;
			}

			// A new record gets an empty options map before its exams are added; on an update, the
			// existing options are kept and the document's exams are added to them.
			if(newRecord)
			{
				course.setExamOptions(new HashMap<String, String>());
			}
			// Same rule as the e-signature requirement: an explicit value wins, and a missing
			// value on an update sets the flag to false.
			if (doc.getExams().getMandatory() != null)
			{
				course.setExamMandatory(toBoolean(doc.getExams().getMandatory()));
			}
			else if (!newRecord)
			{
				course.setExamMandatory(false);
			}
			// Each exam id is loaded with ExamDefinition.load, and the loaded id and title are
			// recorded, not the raw string from the document.
			for (String examName : doc.getExams().getExamId())
			{
				ExamDefinition exDef = ExamDefinition.load(this.connection, examName);
				course.addExam(exDef.getId(), exDef.getTitle());
			}
		}
		catch (RuntimeException t)
		{
			failWith(decodeString(-28261, 22833), course, t);
		}
	}

	/**
	 * An absent certification leaves the current one in place in both modes.
	 */
	public void setCertification(Enrollment course, DocumentType doc) throws Exception
	{
		try
		{
			if (doc.getCertification() == null)
			{
				return;
			}

			// Only the first match is used; an empty result raises IndexOutOfBoundsException,
			// which becomes a failWith exception.
			course.setCertification(CertificateDao.find(this.connection, doc.getCertification()).get(0));
		}
		catch (RuntimeException t)
		{
			failWith(decodeString(-28263, -10229), course, t);
		}
	}

	/**
	 * Looks up the evaluation by its name and stores both that name and the first id returned. A
	 * missing mandatory flag follows the same rules as exams.
	 */
	public void applyEvaluation(Enrollment course, DocumentType doc, ReviewContext as) throws Exception
	{
		try
		{
			if (doc.getEvaluation() == null)
			{
				if (!newRecord)
				{
					course.setEvaluationMandatory(false);
				}
				return;
			}

			if (doc.getEvaluation().getMandatory() != null)
			{
				course.setEvaluationMandatory(toBoolean(doc.getEvaluation().getMandatory()));
			}
			else if (!newRecord)
			{
				course.setEvaluationMandatory(false);
			}

			// The lookup passes an empty second argument, and the first value in the list is taken
			// as the evaluation id; an empty list ends in failWith.
			List<String> values = as.findByName(doc.getEvaluation().getName(), "");
			course.setEvaluationName(doc.getEvaluation().getName());
			course.setEvaluationId(values.get(0));
		}
		catch (RuntimeException t)
		{
			failWith(decodeString(-28277, 5749), course, t);
		}
	}

	/**
	 * A named policy is mapped to its code through PolicyLookup. With no policy in the document, a
	 * new record returns early, while an update applies a fixed default code from the pool. Either
	 * way the code is applied with the parent folder and the owner id taken from courseInfo.
	 */
	public void applyEnrollmentPolicy(Enrollment course, DocumentType doc) throws Exception
	{
		try
		{
			String defaultPolicy;
			if (doc.getEnrollmentPolicy() == null)
			{
				if (newRecord)
				{
					return;
				}
				defaultPolicy = decodeString(-28281, -451);
			}
			else
			{
				PolicyLookup policyDao = new PolicyLookup(this.connection);
				defaultPolicy = policyDao.findCodeByName(doc.getEnrollmentPolicy());
			}
			course.applyEnrollmentPolicy(this.catalogParent, this.connection, defaultPolicy, this.courseInfo.owner.getOwnerId());
		}
		catch (RuntimeException t)
		{
			failWith(decodeString(-28287, -810), course, t);
		}
	}


	/*
	 * Copies the launch file (a local file or one fetched over HTTP) into the repository
	 * and returns its unique id.
	 */
	private String resolveLaunchFile(Info info, ContentObjectType content, ContentContext cc, String repositoryId) throws Exception
	{
		String uniqueId;

		// The launch value must parse as a URL; a MalformedURLException is a checked exception and
		// propagates to applyContentObject, which catches Throwable.
		URL localFile = new URL(content.getLaunch());
		File filetoContent = FileUtils.toFile(localFile);
		String name = FilenameUtils.getBaseName(filetoContent.getName());
		String extension = FilenameUtils.getExtension(filetoContent.toString());
		String parent = cc.getUser().getId();
		uniqueId = parent + "" + extension;

		// Temporary target that receives the downloaded or copied bytes before it is registered in
		// the repository; its suffix is the launch file's extension.
		File originalFile = File.createTempFile(decodeString(-28260, 966), "" + extension);

		// Three cases: a file URL whose file exists is copied; a URL with either protocol accepted
		// by isHttpUrl is downloaded; anything else, including a file URL pointing at a missing
		// file, throws with the protocol named.
		if (!isLocalFile(localFile))
		{
			if (isHttpUrl(localFile))
			{
				URI uri = new URI(content.getLaunch());
				HttpGet httpGet = new HttpGet(uri);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet);

				int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 counts as failure, so the launch is never read from an
				// error page.
				if (statusCode != HttpStatus.SC_OK)
				{
					throw new Exception(decodeString(-28279, 31406) + content.getLaunch());
				}

				HttpEntity entity = response.getEntity();
				InputStream in = entity.getContent();

				// The whole response body is written into the temp file, and the stream is closed
				// after the copy completes.
				FileUtils.copyInputStreamToFile(in, originalFile);
				in.close();
			}
			else
			{
				throw new Exception(decodeString(-28266, -2767) + localFile.getProtocol() + decodeString(-28288, 15206) + content.getLaunch());
			}
		}

		else
		{
			try
			{
				Files.copy(filetoContent, originalFile);
			}
			catch (Exception e)
			{
				// The original copy exception is dropped; only the launch value goes into the new
				// message.
				throw new Exception(decodeString(-28270, 15110) + content.getLaunch());
			}
		}

		try
		{
			// Registers the temp file as a file entry under repositoryId, owned by the current
			// user, stamped with the current time and tagged with the document's revision id and
			// the session id.
			EntryOwner.createEntry(this.connection, decodeString(-28243, 2431), parent,
					name + "" + extension, repositoryId, EntryKind.file, "", originalFile, uniqueId, false,
					new Timestamp((new Date()).getTime()), cc.getUser().getId(),
					context.getSession().getSessionId(), content.getRevId(), context.getCurrentUser().getId());
		}
		catch (Throwable t)
		{
			// Any Throwable from the repository call is wrapped, with the cause kept this time.
			throw new Exception(decodeString(-28283, -1454) + content.getLaunch(), t);
		}

		return uniqueId;
	}

	/**
	 * True only when the protocol matches case-insensitively and the file exists on disk, so a
	 * file URL for a missing file falls through to the unsupported-protocol error.
	 */
	private final boolean isLocalFile(URL launch)
	{
		return decodeString(-28241, -4476).equalsIgnoreCase(launch.getProtocol()) &&
			FileUtils.toFile(launch).exists();
	}

	/**
	 * Accepts either of two protocol names, compared case-insensitively.
	 */
	private final boolean isHttpUrl(URL url)
	{
		return decodeString(-28285, 4449).equalsIgnoreCase(url.getProtocol()) ||
			decodeString(-28280, -26316).equalsIgnoreCase(url.getProtocol());
	}

	/**
	 * Walks every catalog path in the document component by component. A component already present
	 * in the repository is reused, and a missing one is created under the previous component.
	 * Returns the entry id reached last, from the last path. Catalogs must be present and must
	 * yield at least one component, or repInfo stays null and the return dereferences it.
	 */
	private String findCatalogId(DocumentType doc,  ContentContext cc)
	{
		RepositoryEntry repInfo = null;

		for (String fpath : doc.getCatalogs().getCatalog())
		{
			String parentid = null;
			for (String pathComponent: fpath.split(""))
			{
				Collection<RepositoryEntry> result = Loader.findByName(this.connection, pathComponent);
				if (result == null || result.isEmpty())
				{
					String name = pathComponent;
					String parent1 = cc.getUser().getId();
					EntryCreator.create(this.connection, decodeString(-28243, 2431), parent1, name, parentid, "");
					// Takes the owner's latest entry as the one just created, so this depends on
					// no other entry for that user being created in between.
					repInfo = Loader.findLatestByOwner(this.connection, parent1);
				}
				else
				{
					repInfo = result.iterator().next();
				}
				// Chains the parent so the next component is created beneath this one; parentid is
				// reset at the start of each path.
				parentid = repInfo.entryId;
			}
		}
		return repInfo.entryId;
	}

	/**
	 * Uploads the content object to the repository and attaches it to the course as its
	 * launch resource.
	 */
	public void applyContentObject(Enrollment course, DocumentType doc, Info info, ContentContext cc, ContextManager context, Connection connection) throws Exception
	{
		try
		{
			if (doc.getContentObject() == null)
			{
				return;
			}

			// The catalogs section is required here: findCatalogId iterates it without a null
			// check, so a document without catalogs ends in failWith.
			String parentid = findCatalogId(doc, cc);
			String revId = resolveLaunchFile(info, doc.getContentObject(), cc, parentid);

			// The course must be a CompositeEnrollment; any other type raises ClassCastException,
			// which the Throwable catch turns into failWith.
			CompositeEnrollment cr = (CompositeEnrollment)course;

			// The navigation URL is derived from the id returned by resolveLaunchFile, so the
			// upload must finish before this line.
			String navUrl = ContentType2.REPOSITORY.resolvePath(info, revId, true);
			Timestamp revDate;
			Date result = null;

			try
			{
				// The revision date is parsed with the shared static dateFormat; a malformed or
				// null value ends in the format-specific message below.
				result = dateFormat.parse(doc.getContentObject().getRevDate());
				revDate = new Timestamp(result.getTime());
			}
			catch (Throwable t)
			{
				throw new Exception(String.format(decodeString(-28268, -6813), doc.getContentObject().getRevDate()));
			}

			// Decision table: a new record or a non-zero revision id always launches, and it first
			// imports a new revision only when createRevision is present and YES. An update with
			// revision id 0 imports into the current offering and then launches. Example: an
			// update with revId 0 runs importCourseResource and then launchResource, while a new
			// record with createRevision NO only launches.
			if(newRecord || doc.getContentObject().getRevId() != 0)
			{
				if (doc.getContentObject().getCreateRevision() == null)
				{
					launchResource(course, navUrl, cr);
				}
				else
				{
					if (toBoolean(doc.getContentObject().getCreateRevision()))
					{
						importResource(course, navUrl, doc.getContentObject().getRevId(), revDate);
					}
					launchResource(course, navUrl, cr);
				}
			}
			else
			{
				importCourseResource(course, navUrl, revDate);
				launchResource(course, navUrl, cr);
			}

			// Refresh the course labels, the cached course and the search index.
			String lang = course.getCourseId();
			// Uses the method's context and connection parameters, which shadow the fields of the
			// same names; the import helpers above use the fields.
			ContentRevisionDao udao = new ContentRevisionDao(context, connection);
			ContentRevision parms = udao.findRevision(lang);
			LearningObjectLanguageService bundler = new LearningObjectLanguageService(connection, context, context.getRequestContext().getSession());
			LearningObject label = bundler.loadById(course.getId());
			label.setPrerequisites(parms);
			bundler.copyBundleDetails(lang, label, course, false);
			// Removing both cache entries makes the next read reload the course, including the
			// labels just copied.
			context.getCourseContext().remove(context, course.getId());
			context.getCourseContext().remove(context, lang);
		}
		catch (Throwable t)
		{
			failWith(decodeString(-28258, -27912), course, t);
		}
	}


	/**
	 * Wraps navUrl in a generic resource and imports it as revision revId dated revDate. Each task
	 * the import returns is submitted to the task queue on the same connection; a task that is not
	 * a PersistentTask raises ClassCastException.
	 */
	private void importResource(Enrollment course, String navUrl, int revId, Timestamp revDate) throws ImportException
	{
		Resource res = new Resource(null, null, null, null);
		res.setHref(navUrl);
		res.setRunTimeEnvironment(RunTimeEnvironment.GENERIC);
		ContextManager context = this.context;
		Connection connection = this.connection;

		// The CompletionRequest carries the course's title and id, type, version, catalog ids and
		// this importer's courseId, with a fixed completion query and the e-signature settings for
		// courseId.
		for (Object j : res.asImportable(null, connection)
				.importRevision(new CompletionRequest(
						context,
						connection,
						this.context.getCourseContext(),
						this.courseDao,
						this.courseId,
						new ChoiceItem(course.getTitle(), course.getId()),
						course.getType(),
						course.getVersion(),
						Arrays.asList(course.getCatalogIds()),
						Arrays.asList(this.courseId),
						null,
						null,
						this.context.getSettings(),
						ESignature.forCourse(this.courseId),
						CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS,
						course.getPrimaryBundle(),
						null
					), revId, revDate).tasks)
		{
			context.getTaskQueue().submit(connection, (PersistentTask) j);
		}
	}

	/**
	 * Imports the resource into the course's current offering and, when a revision date
	 * is given, applies that date to the offering.
	 */
	private void importCourseResource(Enrollment course, String navUrl, Timestamp customRevDate)
			throws ImportException
	{
		Resource res = new Resource(null, null, null, null);
		res.setHref(navUrl);
		res.setRunTimeEnvironment(RunTimeEnvironment.GENERIC);
		ContextManager context = this.context;
		Connection connection = this.connection;
		// Same generic resource as importResource, but it is imported into an existing attempt
		// instead of creating a revision.
		ContentPathBuilder cm = res.asImportable(null, connection);

		CourseAttemptDao chelper = new CourseAttemptDao(this.connection);
		// Loads attempt number 0 for the course's user; that attempt is the offering the resource
		// is imported into.
		CourseAttempt offering = chelper.findAttempt(course.getId(), 0, course.getUserId());
		CompletionRequest cml = new CompletionRequest(context, connection,
				context.getCourseContext(), this.courseDao, this.courseId,
				new ChoiceItem(course.getTitle(), course.getId()),
				course.getType(), course.getVersion(), Arrays.asList(course.getCatalogIds()), Arrays.asList(new String[] { this.courseId }),
				null, null, context.getSettings(),
				ESignature.forCourse(this.courseId), CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS, course.getPrimaryBundle(), null);

		cm.importAttempt(cml, null, offering);
		// From applyContentObject the date is always set, because a failed parse throws before
		// this method is called.
		if(customRevDate != null)
		{
			// Start and end are both set to the same revision date. The two update calls then
			// persist it with identical arguments, the second through the request context.
			offering.setStartTime(customRevDate);
			offering.setEndTime(customRevDate);
			chelper.updateAttempt(offering.getCourseId(), offering.getAttemptNumber(), customRevDate, CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS,
					ESignature.forCourse(this.courseId), offering.getFlags());
			chelper.updateAttemptForContext(context, offering.getCourseId(), offering.getAttemptNumber(), customRevDate, CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS,
					ESignature.forCourse(this.courseId), offering.getFlags());
		}
	}

	/**
	 * Points the course at navUrl and builds a launcher whose content object uses the same href, a
	 * generic run-time environment and a forced update. It then adds the launcher and sets the
	 * step to DEFAULT_LIMIT. It runs after any import, so the launcher sees the final URL.
	 */
	private void launchResource(Enrollment course, String navUrl, CompositeEnrollment cr)
	{
		cr.setContentPath(navUrl);

		//Fix the path
		ResourceLauncherFactory RLFactoryIntance = new ResourceLauncherFactory();

		ResourceLauncher deliveryModel = (ResourceLauncher)RLFactoryIntance.create(this.connection, course.getId(), cr.getCourseId());

		deliveryModel.contentItem.contentObject.setHref(navUrl);
		deliveryModel.contentItem.contentObject.setRunTimeEnvironment(RunTimeEnvironment.GENERIC);
		deliveryModel.contentItem.setForceUpdate(true);

		cr.addLauncher(deliveryModel);

		cr.setStep(DEFAULT_LIMIT);

	}

	/**
	 * Public constant passed to setStep in launchResource.
	 */
	public static final int DEFAULT_LIMIT = 5;

	/**
	 * Absent sessions leave the course's sessions unchanged in both modes. For a new record each
	 * document session is first matched against the existing sessions; a match is reactivated and
	 * updated in place, and createSession is called only when nothing matches. On an update every
	 * document session goes to createSession.
	 */
	public void applySessions(Enrollment course, DocumentType doc) throws Exception
	{
		try
		{
			if (doc.getSessions() == null)
			{
				return;
			}

			CompositeEnrollment cr = (CompositeEnrollment)course;
			for (SessionType session : doc.getSessions().getSession())
			{
				if(newRecord)
				{
					CourseSession match =
							CollectionUtils.find(cr.getSessions(), new SessionMatcher(this, session));

					if (match == null)
					{
						createSession(course, session, cr);
					}
					else
					{
						match.setActive(true);
						updateSession(match, session, course);
					}
				}
				else
				{
					createSession(course, session, cr);
				}
			}
		}
		catch (RuntimeException t)
		{
			failWith(decodeString(-28272, -946), course, t);
		}
	}

	/**
	 * Three cases: no template on a new record does nothing; no template on an update revokes
	 * every permission and grants to courseId only; a template revokes every permission and then
	 * applies the template twice, once for learning-object permissions and once for
	 * transcript-viewing permissions. The revoke runs first, so nothing from the old set survives.
	 */
	public void applyPermissions(Enrollment course, DocumentType doc) throws Exception
	{
		try
		{
			if ((doc.getPermissionTemplate() == null) && newRecord)
			{
				return;
			}
			if ((doc.getPermissionTemplate() == null) && !newRecord)
			{
				com.lorlator.appl.permission.PermissionChecker.revokeAll(this.connection, course.getId(), ObjectType.LEARNING_OBJECT);
				com.lorlator.appl.permission.PermissionChecker.grant(this.connection, course.getId(), ObjectType.LEARNING_OBJECT, this.courseId);
			}
			else
			{
				com.lorlator.appl.permission.PermissionChecker.revokeAll(this.connection, course.getId(), ObjectType.LEARNING_OBJECT);
				com.lorlator.appl.permission.PermissionChecker.applyTemplate(this.connection, doc.getPermissionTemplate(), course.getId(), this.courseId,
						ObjectType.LEARNING_OBJECT);
				com.lorlator.appl.permission.PermissionChecker.applyTemplate(this.connection, doc.getPermissionTemplate(), course.getId(), this.courseId,
						ObjectType.THIRD_PARTY_TRANSCRIPT_VIEWING_PERMISSION);
			}
		}
		catch (RuntimeException t)
		{
			failWith(decodeString(-28282, 8795), course, t);
		}
	}

	/**
	 * Not wrapped in failWith, so any exception from the setters reaches the caller unchanged.
	 */
	public void setTitle(Enrollment course, DocumentType doc)
	{
		if (newRecord)
		{
			// Without a title in the doc the current title is left untouched.
			if (doc.getTitle() != null)
			{
				course.setTitle(doc.getTitle());
			}
		}
		else if (doc.getTitle() == null)
		{
			// The title is mandatory here - if it is empty we need to use something instead
			course.setTitle(decodeString(-28274, -30590));
		}
		else
		{
			course.setTitle(doc.getTitle());
		}
	}

	/**
	 * A null result from parseShowInCatalog means leave the flag as it is.
	 */
	public void setShowInCatalog(Enrollment course, DocumentType doc)
	{
		Boolean catalogFlag = parseShowInCatalog(doc);
		if (catalogFlag != null)
		{
			course.setShowInCatalog(catalogFlag);
		}
	}

	/**
	 * Tri-state: an explicit YES or NO gives true or false, a missing value gives false on an
	 * update and null on a new record.
	 */
	private Boolean parseShowInCatalog(DocumentType doc)
	{
		if (doc.getShowInCatalog() != null)
		{
			return toBoolean(doc.getShowInCatalog());
		}
		else if (!newRecord)
		{
			return false;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Only a null description is skipped; an empty string in the document is stored as given.
	 */
	public void setDescription(Enrollment course, DocumentType doc)
	{
		if (doc.getDescription() == null)
		{
			return;
		}

		course.setDescription(doc.getDescription());
	}


	/**
	 * Imports module attributes into the current course.
	 */
	public final void applyModuleAttributes(Enrollment course, DocumentType doc) throws Exception
	{
		try
		{
			if (doc.getModuleAttributes() == null)
			{
				return;
			}
			// Loads the module-scope attribute definitions used to resolve each document code to
			// its internal code.
			AttributeDao dao = new AttributeDao(this.connection);
			AttributeDefinition mods = dao.loadDefinition(AttributeScope.MODULE);
			// mids is the same map that is cleared below, so on a new record the document's values
			// replace the old ones; on an update they are merged into them.
			Map mids = course.getModuleValues();
			if (newRecord)
			{
				course.getModuleValues().clear();
			}
			for (ModuleAttributeType modAtr : doc.getModuleAttributes().getModuleAttribute())
			{
				// A code that resolves to no attribute makes attr null, and the switch throws
				// NullPointerException, which becomes failWith.
				DynamicAttribute attr = mods.getAttribute(mods.resolveCode(modAtr.getCode()));
				String value = "";
				// Drop-down values are stored as the label of the matching choice, checkbox values
				// go through emptyIfBlank, free text is kept raw, and numeric values are checked
				// with BigDecimal and then stored raw. Any other attribute type stores an empty
				// string.
				switch (attr.getType())
				{
					case DROP_DOWN:
						value = findChoiceLabel(attr, modAtr.getValue());
						break;
					case CHECKBOX:
						value = emptyIfBlank(modAtr.getValue());
						break;
					case FREE_TEXT:
						value = modAtr.getValue();
						break;
					case NUMERIC:
						try
						{
							new BigDecimal(modAtr.getValue());
						}
						catch (NumberFormatException ex)
						{
							// This checked Exception is not a RuntimeException, so it skips the
							// failWith wrapping and reaches the caller directly.
							throw new Exception(
									String.format(decodeString(-28271, -16873),
											modAtr.getCode(), course.getId()));
						}
						value = modAtr.getValue();
						break;
				}
				// Keyed by the resolved code, so a later document attribute with the same code
				// replaces an earlier one.
				mids.put(mods.resolveCode(modAtr.getCode()), value);
			}
		}
		catch (RuntimeException t)
		{
			failWith(decodeString(-28286, -18688), course, t);

		}
	}

	/**
	 * For a course whose state is new, builds an active session with a fresh id, the default time
	 * zone and the created flag, links it to the course and adds it. For an existing course the
	 * first existing session is reactivated and updated instead, so at least one session must
	 * already exist.
	 */
	private void createSession(Enrollment course, SessionType session, CompositeEnrollment cr)
			throws Exception
	{
		CourseSession match = null;
		if(course.getState().isNew())
		{
			match = new CourseSession(this.context.getRequestContext().getIdGenerator().nextId(), course.getId(),
					session.getCode(), com.lorlator.appl.allocation.EnrollmentStatus.ACTIVE, 0);
			match.setTimeZone(TimeZone.getDefault());
			match.setCreated(true);
			match.setCourse(cr);
			updateSession(match, session, course);
			cr.addSession(match);
		}
		else
		{
			match = cr.getSessions().get(0);
			match.setActive(true);
			updateSession(match, session, course);
		}
	}

	/**
	 * Copies the title and code, then reads the deadline in one of three forms: a fixed keyword,
	 * compared case-insensitively, clears both deadline fields; an integer sets relative days;
	 * anything else is parsed as an absolute date. Example: "30" sets deadlineDays to 30 and
	 * leaves the absolute deadline alone. A null deadline throws NullPointerException, and an
	 * unparsable date throws ParseException.
	 */
	private void updateSession(CourseSession cr, SessionType session, Enrollment course) throws Exception
	{
		cr.setTitle(session.getTitle());
		cr.setSessionCode(session.getCode());

		String deadline = session.getDeadline();
		if(deadline.equalsIgnoreCase(decodeString(-28264, -24114)))
		{
			cr.setDeadline((Timestamp) null);
			cr.setDeadlineDays(0);
		}
		else
		{
			Integer relativeTime = 0;
			boolean daysRelative = true;
			try
			{
				relativeTime = Integer.parseInt(session.getDeadline());
				cr.setDeadlineDays(relativeTime);
			}
			catch (RuntimeException e)
			{
				daysRelative = false;
			}
			if (!daysRelative)
			{
				Date dueDate = dateFormat.parse(session.getDeadline());
				cr.setDeadline(new Timestamp(dueDate.getTime()));
				// Notification is switched on only for an absolute deadline on a recurring course.
				if(course.getState().isRecurring())
				{
					cr.setNotify(true);
				}
			}
		}

	}


	/**
	 * Three specific status codes map to an empty value and anything else maps to INHERITED_KEY; a
	 * null code throws NullPointerException on the first equals.
	 */
	public static String normalizeValue(String code)
	{
		if (code.equals(decodeString(-28257, -16908)))
		{
			return "";
		}
		if (code.equals(decodeString(-28248, 9991)))
		{
			return "";
		}
		if (code.equals(decodeString(-28242, -12205)))
		{
			return "";
		}
		return ESignatureSettings.INHERITED_KEY;
	}

	private final String emptyIfBlank(String value)
	{
		if (!Validate.isBlank(value) || value.trim().equalsIgnoreCase(""))
		{
			return "";
		}
		if (value.trim().equalsIgnoreCase(decodeString(-28265, -31600)))
		{
			return "";
		}
		if (value.trim().equalsIgnoreCase(""))
		{
			return "";
		}
		return "";
	}

	/**
	 * Compares each choice code with the key, trimmed and ignoring case, and returns the first
	 * matching label, or an empty string when none matches. A null key throws NullPointerException
	 * once there is at least one choice.
	 */
	private final String findChoiceLabel(DynamicAttribute type, String key)
	{
		String lab = "";
		for (AttributeChoice atr : type.getChoices())
		{
			if (atr.getCode().trim().equalsIgnoreCase(key.trim()))
			{
				lab = atr.getLabel();
				break;
			}
		}
		return lab;
	}

	/**
	 * Only YES gives true; NO and null both give false, because the comparison uses == and never
	 * dereferences the argument.
	 */
	public static Boolean toBoolean(YesOrNoType action)
	{
		if ((YesOrNoType.YES == action))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private static final boolean skipValidation=false;
	private static final boolean ignoreErrors = true;
	private static final boolean forceRefresh = false;
	private static final boolean strictValidation=false;

	private static final String NORMALIZE_CODE;
	private static final String PRESET_TEXT;
	private static final String PRESET_LABEL;
	private static final String PRESET_NOTE;
	private static final String PRESET_MESSAGE;

	/**
	 * Public and mutable, and shared by the content revision-date parse and the session deadlines;
	 * its pattern comes from the pool.
	 */
	public static DateFormat dateFormat;

	/**
	 * Holds the 38 masked entries built by the static initializer; stringCache, of the same size,
	 * holds each entry once decodeString has unmasked it.
	 */
	private static final String[] stringPool;
	private static final String[] stringCache;

	static
	{
		// The pool is stored as length-prefixed chunks in two blocks, each masked with its own key.
		String[] pool = new String[38];
		// The loop unmasks one chunk of chunkLength characters and then reads the character after
		// it as the next chunk's length. When the first block runs out, the second block starts
		// with its own starting length and key, and the loop stops after that block.
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 4;
		int pos = -1;
		int blockKey = 6;
		boolean lastBlock = false;
		while (true)
		{
			pos++;
			char[] chunk = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0: mask = 92; break;
					case 1: mask = 170; break;
					case 2: mask = 35; break;
					case 3: mask = 84; break;
					case 4: mask = 136; break;
					case 5: mask = 112; break;
					default: mask = 163; break;
				}
				// The mask repeats every 7 characters and is combined with the block key; for
				// example, index 8 uses mask 170, and with block key 6 that gives 6 ^ 170 = 172.
				chunk[index] = (char) (chunk[index] ^ (blockKey ^ mask));
				index++;
			}
			while (index < chunk.length);
			pool[count++] = new String(chunk).intern();
			pos += chunkLength;
			if (pos < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 6;
			pos = -1;
			blockKey = 182;
			lastBlock = true;
		}
		// The arrays must be assigned before the decodeString calls below, because decodeString
		// reads both of them; moving those calls above this line would hit null arrays.
		stringPool = pool;
		stringCache = new String[38];
		NORMALIZE_CODE = decodeString(-28242, -12205);
		PRESET_LABEL = decodeString(-28259, -8378);
		PRESET_TEXT = decodeString(-28247, 23123);
		PRESET_NOTE = decodeString(-28275, -19760);
		PRESET_MESSAGE = decodeString(-28276, 7948);
		dateFormat = new SimpleDateFormat(decodeString(-28273, 25389));
	}

	/**
	 * Maps the code to a pool index, unmasks that entry on its first request and caches the
	 * interned result. Because the cache is keyed only by index, the seed matters only on that
	 * first call; later calls return the cached string whatever seed they pass.
	 */
	private static String decodeString(int code, int seed)
	{
		// XOR with the constant and keep the low 16 bits; the result must fall within the pool's
		// 38 entries or the array access throws.
		int index = (code ^ 0xffff918d) & 0xFFFF;

		if (stringCache[ index ] == null)
		{
			char[] chars = stringPool[ index ].toCharArray();
			int key;

			// The starting key is chosen by the low byte of the entry's first character; the
			// default branch covers the remaining byte value 255.
			switch (chars[ 0 ] & 0xFF)
			{
				case 0: key = 176; break;
				case 1: key = 104; break;
				case 2: key = 145; break;
				case 3: key = 34; break;
				case 4: key = 254; break;
				case 5: key = 1; break;
				case 6: key = 35; break;
				case 7: key = 16; break;
				case 8: key = 230; break;
				case 9: key = 115; break;
				case 10: key = 105; break;
				case 11: key = 232; break;
				case 12: key = 21; break;
				case 13: key = 56; break;
				case 14: key = 247; break;
				case 15: key = 72; break;
				case 16: key = 152; break;
				case 17: key = 15; break;
				case 18: key = 118; break;
				case 19: key = 66; break;
				case 20: key = 122; break;
				case 21: key = 73; break;
				case 22: key = 243; break;
				case 23: key = 128; break;
				case 24: key = 5; break;
				case 25: key = 123; break;
				case 26: key = 228; break;
				case 27: key = 80; break;
				case 28: key = 100; break;
				case 29: key = 29; break;
				case 30: key = 85; break;
				case 31: key = 96; break;
				case 32: key = 92; break;
				case 33: key = 216; break;
				case 34: key = 124; break;
				case 35: key = 163; break;
				case 36: key = 183; break;
				case 37: key = 251; break;
				case 38: key = 211; break;
				case 39: key = 38; break;
				case 40: key = 213; break;
				case 41: key = 219; break;
				case 42: key = 212; break;
				case 43: key = 99; break;
				case 44: key = 88; break;
				case 45: key = 196; break;
				case 46: key = 9; break;
				case 47: key = 185; break;
				case 48: key = 4; break;
				case 49: key = 26; break;
				case 50: key = 255; break;
				case 51: key = 170; break;
				case 52: key = 45; break;
				case 53: key = 131; break;
				case 54: key = 155; break;
				case 55: key = 233; break;
				case 56: key = 179; break;
				case 57: key = 244; break;
				case 58: key = 63; break;
				case 59: key = 125; break;
				case 60: key = 7; break;
				case 61: key = 148; break;
				case 62: key = 237; break;
				case 63: key = 253; break;
				case 64: key = 23; break;
				case 65: key = 74; break;
				case 66: key = 201; break;
				case 67: key = 234; break;
				case 68: key = 10; break;
				case 69: key = 43; break;
				case 70: key = 71; break;
				case 71: key = 41; break;
				case 72: key = 87; break;
				case 73: key = 249; break;
				case 74: key = 8; break;
				case 75: key = 98; break;
				case 76: key = 225; break;
				case 77: key = 210; break;
				case 78: key = 59; break;
				case 79: key = 119; break;
				case 80: key = 235; break;
				case 81: key = 18; break;
				case 82: key = 162; break;
				case 83: key = 44; break;
				case 84: key = 31; break;
				case 85: key = 111; break;
				case 86: key = 83; break;
				case 87: key = 77; break;
				case 88: key = 218; break;
				case 89: key = 54; break;
				case 90: key = 6; break;
				case 91: key = 184; break;
				case 92: key = 2; break;
				case 93: key = 159; break;
				case 94: key = 160; break;
				case 95: key = 227; break;
				case 96: key = 200; break;
				case 97: key = 127; break;
				case 98: key = 226; break;
				case 99: key = 144; break;
				case 100: key = 36; break;
				case 101: key = 55; break;
				case 102: key = 202; break;
				case 103: key = 221; break;
				case 104: key = 224; break;
				case 105: key = 169; break;
				case 106: key = 142; break;
				case 107: key = 3; break;
				case 108: key = 53; break;
				case 109: key = 191; break;
				case 110: key = 39; break;
				case 111: key = 140; break;
				case 112: key = 177; break;
				case 113: key = 223; break;
				case 114: key = 240; break;
				case 115: key = 164; break;
				case 116: key = 136; break;
				case 117: key = 246; break;
				case 118: key = 116; break;
				case 119: key = 120; break;
				case 120: key = 189; break;
				case 121: key = 198; break;
				case 122: key = 129; break;
				case 123: key = 84; break;
				case 124: key = 81; break;
				case 125: key = 182; break;
				case 126: key = 32; break;
				case 127: key = 19; break;
				case 128: key = 76; break;
				case 129: key = 42; break;
				case 130: key = 91; break;
				case 131: key = 236; break;
				case 132: key = 190; break;
				case 133: key = 175; break;
				case 134: key = 17; break;
				case 135: key = 151; break;
				case 136: key = 106; break;
				case 137: key = 65; break;
				case 138: key = 158; break;
				case 139: key = 25; break;
				case 140: key = 172; break;
				case 141: key = 168; break;
				case 142: key = 20; break;
				case 143: key = 206; break;
				case 144: key = 79; break;
				case 145: key = 13; break;
				case 146: key = 107; break;
				case 147: key = 126; break;
				case 148: key = 207; break;
				case 149: key = 166; break;
				case 150: key = 37; break;
				case 151: key = 238; break;
				case 152: key = 58; break;
				case 153: key = 215; break;
				case 154: key = 24; break;
				case 155: key = 11; break;
				case 156: key = 69; break;
				case 157: key = 48; break;
				case 158: key = 193; break;
				case 159: key = 154; break;
				case 160: key = 108; break;
				case 161: key = 204; break;
				case 162: key = 180; break;
				case 163: key = 97; break;
				case 164: key = 153; break;
				case 165: key = 40; break;
				case 166: key = 248; break;
				case 167: key = 86; break;
				case 168: key = 194; break;
				case 169: key = 95; break;
				case 170: key = 117; break;
				case 171: key = 0; break;
				case 172: key = 242; break;
				case 173: key = 187; break;
				case 174: key = 150; break;
				case 175: key = 49; break;
				case 176: key = 217; break;
				case 177: key = 173; break;
				case 178: key = 241; break;
				case 179: key = 110; break;
				case 180: key = 208; break;
				case 181: key = 130; break;
				case 182: key = 28; break;
				case 183: key = 82; break;
				case 184: key = 52; break;
				case 185: key = 165; break;
				case 186: key = 157; break;
				case 187: key = 199; break;
				case 188: key = 195; break;
				case 189: key = 33; break;
				case 190: key = 156; break;
				case 191: key = 161; break;
				case 192: key = 47; break;
				case 193: key = 143; break;
				case 194: key = 114; break;
				case 195: key = 68; break;
				case 196: key = 30; break;
				case 197: key = 214; break;
				case 198: key = 174; break;
				case 199: key = 137; break;
				case 200: key = 14; break;
				case 201: key = 60; break;
				case 202: key = 102; break;
				case 203: key = 149; break;
				case 204: key = 64; break;
				case 205: key = 78; break;
				case 206: key = 113; break;
				case 207: key = 222; break;
				case 208: key = 250; break;
				case 209: key = 167; break;
				case 210: key = 57; break;
				case 211: key = 245; break;
				case 212: key = 67; break;
				case 213: key = 50; break;
				case 214: key = 22; break;
				case 215: key = 94; break;
				case 216: key = 141; break;
				case 217: key = 133; break;
				case 218: key = 103; break;
				case 219: key = 147; break;
				case 220: key = 209; break;
				case 221: key = 205; break;
				case 222: key = 134; break;
				case 223: key = 27; break;
				case 224: key = 121; break;
				case 225: key = 252; break;
				case 226: key = 178; break;
				case 227: key = 197; break;
				case 228: key = 220; break;
				case 229: key = 132; break;
				case 230: key = 139; break;
				case 231: key = 46; break;
				case 232: key = 109; break;
				case 233: key = 62; break;
				case 234: key = 93; break;
				case 235: key = 75; break;
				case 236: key = 135; break;
				case 237: key = 112; break;
				case 238: key = 89; break;
				case 239: key = 12; break;
				case 240: key = 171; break;
				case 241: key = 192; break;
				case 242: key = 90; break;
				case 243: key = 51; break;
				case 244: key = 70; break;
				case 245: key = 231; break;
				case 246: key = 181; break;
				case 247: key = 203; break;
				case 248: key = 229; break;
				case 249: key = 188; break;
				case 250: key = 138; break;
				case 251: key = 61; break;
				case 252: key = 101; break;
				case 253: key = 146; break;
				case 254: key = 186; break;
				default: key = 239; break;
			}

			// The low byte of the seed minus the key, wrapped into 0 to 255; for example, a low
			// byte of 10 with key 104 gives -94, which becomes 162.
			int evenKey = (seed & 0xFF) - key;
			if (evenKey < 0)
			{
				evenKey += 256;
			}

			// Same derivation from the seed's second byte, used for the odd positions.
			int oddKey = ((seed & 0xFFFF) >>> 8) - key;
			if (oddKey < 0)
			{
				oddKey += 256;
			}

			// Even and odd positions use separate keys. After each character its key is rotated
			// right by 3 within 8 bits and mixed with the decoded character, so for example 162
			// rotates to 84. Each key depends on every earlier character in its chain, so decoding
			// must run from the start.
			for (int pos = 0; pos < chars.length; ++pos)
			{
				if (pos % 2 == 0)
				{
					chars[ pos ] = (char) (chars[ pos ] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[ pos ]) & 0xFF;
				}
				else
				{
					chars[ pos ] = (char) (chars[ pos ] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[ pos ]) & 0xFF;
				}
			}

			// Interned, so repeated lookups of the same index return the same String instance.
			stringCache[ index ] = (new String(chars)).intern();
		}

		return stringCache[ index ];
	}
}
