/*
 * Copies the sections of a parsed course document into a course object, one public import method
 * per section, each reading the document and calling setters on the Enrollment. All of them share
 * the isNewCourse flag, the connection, the owner config and the bundle id given to the
 * constructor, and most wrap any RuntimeException into a checked Exception through
 * throwImportError, labelled with a section name from the string table. The content-object path
 * stores the launch file in the repository under a catalog entry found by findCatalogKey, then
 * builds a revision or attempt and a launcher. Labels, keys and the date pattern all come from
 * decodeString.
 */
package com.lorlator.custom.fresenius.course.importer;

import com.google.common.io.Files;
import com.lorlator.adapters.courseware.resource.ResourceLauncher;
import com.lorlator.adapters.courseware.resource.ResourceLauncherFactory;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.course.Course3;
import com.lorlator.appl.assessment.Exam;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.access.CatalogHandle;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.course.CourseAttempt;
import com.lorlator.appl.course.completion.CompletionRequest;
import com.lorlator.appl.course.completion.ContentPathBuilder;
import com.lorlator.appl.course.completion.CourseQuery;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignatureSettings;
import com.lorlator.appl.language.LearningObjectLanguageService;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.repository.RepositoryEntry;
import com.lorlator.appl.repository.EntryKind;
import com.lorlator.appl.repository.EntryOwner;
import com.lorlator.appl.repository.EntryCreator;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.dao.appl.repository.Loader;
import com.lorlator.dao.appl.dynamicattributes.AttributeDao;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.catalog.policy.PolicyLookup;
import com.lorlator.dao.appl.certificate.CertificateDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.dao.appl.records.ReviewContext;
import com.lorlator.dao.binding.ContentRevision;
import com.lorlator.dao.binding.ContentRevisionDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.cache.ContentType2;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.catalog.importer.contentpackage.ImportException;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Validate;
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
 * Populates a course from the information in a course document.
 */
class CourseDocumentImporter {

	private static final boolean verboseLogging = false;
	/**
	 * Step value given to the composite enrollment by launchResource after its launcher is added.
	 */
	public static final int DEFAULT_LAUNCH_MODE = 5;
	private static final boolean strictMode = true;
	private static final boolean legacyMode = false;
	private static final boolean ignoreErrors = false;
	/**
	 * These keys are set once in the static block from string-table entries; the three status keys
	 * are the only values normalizeType compares e-signature statuses against.
	 */
	private static final String approvedKey;
	private static final String pendingKey;
	private static final String withdrawnKey;
	private static final String dateFormatPattern;
	private static final String defaultCatalogCode;
	
	/**
	 * Chooses between two behaviours in nearly every import method: when true, lists are cleared
	 * before the document's entries are added; when false, sections or flags missing from the
	 * document reset the course to defaults such as false or a default policy.
	 */
	private boolean isNewCourse = false;
	/**
	 * Supplies the session, current user, course cache, task queue and settings used by the
	 * revision and repository helpers.
	 */
	private final ContextManager userContext;
	private final Course3 courseConfig;
	/**
	 * Passed with the connection and owner id to applyEnrollmentPolicy.
	 */
	private final CatalogHandle catalogTarget;
	/**
	 * Shared parser for the content object's revision date and for session deadlines that are not
	 * whole numbers; its pattern comes from the string table.
	 */
	public static DateFormat DATE_FORMAT;
	
	/** Bundle id used for enrollments and permissions **/
	private final String bundleId;
	/**
	 * Every DAO and lookup in the class uses this connection, except inside importContentObject,
	 * which receives its own.
	 */
	private final Connection connection;
	/**
	 * Only passed on inside the CompletionRequest built for revisions and attempts.
	 */
	private final CourseDao enrollmentDao;
	
	/** Partly decoded string table, finished on demand by decodeString **/
	private static final String[] encodedStrings;
	/**
	 * Cache with the same 38 slots as encodedStrings; a slot stays null until decodeString first
	 * finishes that entry.
	 */
	private static final String[] decodedStrings;
	
	// Builds the string table and the constants that depend on it
	static {
		// The table holds 38 entries, matching decodedStrings and the range of indexes
		// decodeString computes.
		String[] strings = new String[38];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Length of the first chunk; later lengths are read from the data itself.
		int chunkLength = 9;
		int position = -1;
		// Per-block key, combined with the position-based mix value for every character of a
		// chunk.
		int key = 211;
		boolean secondBlock = false;
		// Each pass reads one chunk and stores it as the next table entry; the loop runs over two
		// data blocks in turn.
		while (true) {
			position++;
			// position was left on the length character by the previous pass, so the increment
			// moves it to the first character of the chunk.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mix;
				// The mix value repeats every seven characters, so index 0 and index 7 of a chunk
				// use the same value.
				switch (index % 7) {
					case 0: mix = 66; break;
					case 1: mix = 241; break;
					case 2: mix = 203; break;
					case 3: mix = 82; break;
					case 4: mix = 180; break;
					case 5: mix = 198; break;
					default: mix = 111; break;
				}
				// Each character is XORed with key ^ mix; for index 1 of the first block that is
				// 211 ^ 241.
				chars[index] = (char) (chars[index] ^ (key ^ mix));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			// After the chunk, position points at the character holding the next chunk's length,
			// if any data remains.
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// When the first block is used up the second is loaded, and ending the second block
			// ends the loop.
			if (secondBlock) {
				break;
			}
			// Second block setup: new data, first chunk length 10, key 200, and position -1 so the
			// next increment starts at 0.
			data = "";
			dataLength = "".length();
			chunkLength = 10;
			position = -1;
			key = 200;
			secondBlock = true;
		}
		// Entries are only partly finished here; decodeString applies its second stage on demand.
		encodedStrings = strings;
		decodedStrings = new String[38];
		// These lookups need encodedStrings and decodedStrings assigned above, so their order
		// after those two lines matters.
		defaultCatalogCode = decodeString(-27361, -26534);
		pendingKey = decodeString(-27355, -2568);
		withdrawnKey = decodeString(-27356, -11118);
		approvedKey = decodeString(-27354, 9382);
		dateFormatPattern = decodeString(-27336, 1695);
		// DATE_FORMAT is built with the JVM default time zone, since none is set on it.
		DATE_FORMAT = new SimpleDateFormat(decodeString(-27329, 10866));
	}
	
	/**
	 * targetVersion becomes the connection that every DAO in this class uses outside
	 * importContentObject.
	 */
	public CourseDocumentImporter(boolean isNewCourse, Connection targetVersion, CourseDao enrollmentDao,
			Course3 courseConfig, CatalogHandle catalogTarget, ContextManager userContext, String bundleId){
	
		this.isNewCourse = isNewCourse;
		this.connection = targetVersion;
		this.enrollmentDao = enrollmentDao;
		this.courseConfig = courseConfig;
		this.catalogTarget = catalogTarget;
		this.userContext= userContext;
		this.bundleId = bundleId;
	}
	
	/**
	 * Adds the catalog nodes listed in the document to the course.
	 */
	public void importCatalogs(Enrollment course, DocumentType courseDoc) throws Exception {
		
		try {
			// A document without a catalogs section leaves the course's catalogs untouched, even
			// for a new course.
			if (courseDoc.getCatalogs() == null) {
				return;
			}
			// Only new courses drop their current catalogs; for existing ones the document's
			// catalogs are added to those already present.
			if (isNewCourse) {
				course.clearCatalogs();
			}
			CatalogDao navigator = new CatalogDao(connection);
			for (String path : courseDoc.getCatalogs().getCatalog()) {
				// Each entry is looked up by its code; its code is passed as both second and third
				// argument of addCatalog.
				CatalogEntry2 assignedNode = navigator.findByCode(path);
				
				course.addCatalog(assignedNode.getId(), assignedNode.getCode(), assignedNode.getCode());
			}
		} catch (RuntimeException e) {
			throwImportError(decodeString(-27358, 22570), course, e);
		}
	}
	
	/**
	 * Sets the default owner on the course.
	 */
	public void importOwner(Enrollment course, DocumentType courseDoc) throws Exception {
		
		try {
			// The owner comes from the importer's configuration, not from the document.
			course.setOwnerId(courseConfig.owner.getOwnerId());
		} catch (RuntimeException e) {
			throwImportError(decodeString(-27344, 1067), course, e);
		}
	}
	
	/**
	 * Builds the e-signature settings of the course from the document.
	 */
	public void importESignatures(Enrollment course, DocumentType courseDoc) throws Exception {
		
		try {
			// Without an e-signatures section an existing course stops requiring signatures and a
			// new one is left as it is.
			if (courseDoc.getESignatures() == null) {
				if(isNewCourse == false) {
					course.setRequireESignature(false);
				}
				return;
			}
			// A fresh settings object holds only the actions present in the document;
			// setESignatureSettings then installs it in place of whatever the course had.
			ESignatureSettings settings = new ESignatureSettings();
			
			addESignature(settings, ESignatureConfig.WITHDRAW_COURSE, courseDoc.getESignatures().getCourseWithdrawal());
			addESignature(settings, ESignatureConfig.CATALOG_EDITOR, courseDoc.getESignatures().getCourseUpdateDelete());
			addESignature(settings, ESignatureConfig.COURSE_LAUNCH, courseDoc.getESignatures().getCourseLaunch());
			addESignature(settings, ESignatureConfig.STRUCTURED_COURSE_IMPORTER, courseDoc.getESignatures().getCourseImporter());
			addESignature(settings, ESignatureConfig.COURSE_FINISH, courseDoc.getESignatures().getCourseFinish());
			addESignature(settings, ESignatureConfig.EXAM_LAUNCH, courseDoc.getESignatures().getExamLaunch());
			addESignature(settings, ESignatureConfig.TRANSCRIPT_WIZARD, courseDoc.getESignatures().getTranscriptModifiedWizard());
			addESignature(settings, ESignatureConfig.TRANSCRIPT_MODIFICATION, courseDoc.getESignatures().getTranscriptModifiedReviewer());
			addESignature(settings, ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT, courseDoc.getESignatures().getTranscriptModifiedCatalog());
			addESignature(settings, ESignatureConfig.TRANSCRIPT_ATTENDANCE_DETAILS, courseDoc.getESignatures().getTranscriptAttendance());

			
			// A present require flag is applied for both new and existing courses; toBoolean makes
			// anything but YES false.
			if (courseDoc.getESignatures().getRequire() != null) {
				course.setRequireESignature(toBoolean(courseDoc.getESignatures().getRequire()));
			} else {
				if(isNewCourse == false) {
					course.setRequireESignature(false);
				}
			}
			
			course.setESignatureSettings(settings);
			
		} catch (RuntimeException e) {
			throwImportError(decodeString(-27353, 27119), course, e);
		}
	}
	
	private void throwImportError(String section, Enrollment course, Throwable e) throws Exception {
		// Builds the message from a table template with the section label, the course id and the
		// cause's message; only that message is carried over, not the cause itself.
		throw new Exception(String.format(
				decodeString(-27360, 11308),
				section, course.getCourseId(), e.getMessage()));
	}

	private void addESignature(ESignatureSettings settings, ESignatureConfig config, CourseAction action) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		
		// Actions missing from the document add no entry for their config.
		if(action == null) {
			return;
		}
		
		// The entry key is the enum constant's name; a null status makes normalizeType throw
		// NullPointerException, which importESignatures reports as an import error.
		settings.putEntry(config.name(), normalizeType(action.getStatus()), action.getMeaningText());
	}
	
	/**
	 * Adds the audiences listed in the document to the course.
	 */
	public void importAudiences(Enrollment course, DocumentType courseDoc) throws Exception {
		
		try {
			if (courseDoc.getAudiences() == null) {
				return;
			}
			// Existing courses keep their audiences and get the document's codes appended, so
			// whether a repeated code is stored twice depends on the list the course returns.
			if (isNewCourse) {
				course.getAudienceList().clear();
			}
			for(String code : courseDoc.getAudiences().getAudience()) {
				course.getAudienceList().add(code);
			}
		} catch (RuntimeException e) {
			throwImportError(decodeString(-27363, 28736), course, e);
		}
	}
	
	/**
	 * Sets the exams of the course and whether they are mandatory.
	 */
	public void importExams(Enrollment course, DocumentType courseDoc, ReviewContext sequenceCounter) throws Exception {
		
		try {
			// Without an exams section an existing course's exams stop being mandatory; the exams
			// already attached are left as they are.
			if (courseDoc.getExams() == null) {
				if(isNewCourse == false) {
					course.setExamMandatory(false);
				}
				return;
			}

			// New courses start from an empty exam options map before the document's exams are
			// added.
			if (isNewCourse) {
				course.setExamOptions(new HashMap<>());
			}
			
			// Without a mandatory flag, the exams are not mandatory unless the flag is set
			if (courseDoc.getExams().getMandatory() == null) {
				if(isNewCourse == false) {
					course.setExamMandatory(false);
				}
			} else {
				// An explicit flag wins for both new and existing courses; only YES makes the
				// exams mandatory.
				course.setExamMandatory(toBoolean(courseDoc.getExams().getMandatory()));
			}
			
			for(String examId : courseDoc.getExams().getExamId()) {
			
				String examCode = null;
				
				// Each id is loaded separately and the exam is attached by its version and code.
				Exam exam = Exam.load(connection, examId);
				course.addExam(exam.getVersion(), exam.getCode());
				
			}
		} catch (RuntimeException e) {
			throwImportError(decodeString(-27359, -25679), course, e);
		}
	}
	
	/**
	 * Sets the certification of the course.
	 */
	public void importCertification(Enrollment course, DocumentType courseDoc) throws Exception {
		
		try {
			if (courseDoc.getCertification() == null) {
				return;
			}
			
			// The first certificate found for the document's value is used; when none is found,
			// get(0) throws and the section fails as an import error.
			course.setCertification(CertificateDao.find(connection, courseDoc.getCertification()).get(0));
		} catch (RuntimeException e) {
			throwImportError(decodeString(-27337, 26632), course, e);
		}
	}
	
	/**
	 * Sets the evaluation of the course and whether it is mandatory.
	 */
	public void importEvaluation(Enrollment course, DocumentType courseDoc, ReviewContext sequenceCounter) throws Exception {
		
		try {
			if (courseDoc.getEvaluation() == null) {
				if(isNewCourse == false) {
					course.setEvaluationMandatory(false);
				}
				return;
			}
			
			if (courseDoc.getEvaluation().getMandatory() == null) {
				if(isNewCourse == false) {
					course.setEvaluationMandatory(false);
				}
			} else {
				course.setEvaluationMandatory(toBoolean(courseDoc.getEvaluation().getMandatory()));
			}
			
			// The evaluation is looked up by name, and the first code returned becomes its id; no
			// match makes get(0) throw, which is reported as an import error.
			List<String> codes = sequenceCounter.findByName(courseDoc.getEvaluation().getName(), (""));
			
			course.setEvaluationName(courseDoc.getEvaluation().getName());
			course.setEvaluationId(codes.get(0));
		
		} catch (RuntimeException e) {
			throwImportError(decodeString(-27367, 6841), course, e);
		}
	}
	
	/**
	 * Resolves the enrollment policy to its identifier and updates the course object
	 */
	public void importEnrollmentPolicy(Enrollment course, DocumentType courseDoc) throws Exception {
		
		try {
			String policyId = null;
			
			// New courses without a policy keep whatever policy they have; existing ones are given
			// a default policy id from the string table.
			if (courseDoc.getEnrollmentPolicy() == null) {
				if (isNewCourse) {
					return;
				} else {
					policyId = decodeString(-27331, 23433);
					course.applyEnrollmentPolicy(catalogTarget, connection, policyId, courseConfig.owner.getOwnerId());
					return;
				}
			} else {
				// The document names the policy, and PolicyLookup turns that name into the code
				// applied below.
				policyId = new PolicyLookup(connection).findCodeByName(courseDoc.getEnrollmentPolicy());
			}
			course.applyEnrollmentPolicy(catalogTarget,connection, policyId, courseConfig.owner.getOwnerId());
		} catch (RuntimeException e) {
			throwImportError(decodeString(-27350, 32284), course, e);
		}
	}
	
	/**
	 * Copies or downloads the content object into the repository and returns its code.
	 */
	private String downloadContentObject(
		Info causer,
		ContentObjectType content,
		AssessmentContext context,
		String queuedPolicy
		) throws Exception {
		
		// The launch value must parse as a URL; a malformed value throws MalformedURLException
		// straight to importContentObject.
		URL remoteUrl = new URL(content.getLaunch());
		
		// commons-io returns a File only for file URLs, and the base name and extension below are
		// both taken from it.
		File ref = FileUtils.toFile(remoteUrl);
		
		String baseName = FilenameUtils.getBaseName(ref.getName());
		String extension = FilenameUtils.getExtension(ref.toString());
		// The creating user's id serves as the prefix of the repository code and as the entry's
		// folder argument.
		String codePrefix = context.getUser().getId();
		
		// The content is first staged in a temp file whose suffix is the source's extension,
		// whatever the source.
		File propertyObjectContentTempFile = File.createTempFile(decodeString(-27333, -20112), "" + extension);
		
		// If it's not a local file, it must be remote, otherwise its unsupported
		if(isLocalFile(remoteUrl)){
			try {
				// Any copy failure is replaced by an exception naming the launch value, without
				// the original cause.
				Files.copy(ref, propertyObjectContentTempFile );
			} catch (Exception e) {
				throw new Exception(decodeString(-27335, -26256) + content.getLaunch());
			}
		} else if(isRemoteUrl(remoteUrl)) {
			
			URI remoteFile = new URI(content.getLaunch());
			
			// A new client is made for each download and the request goes to the launch value as
			// given.
			HttpGet get = new HttpGet(remoteFile);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(get);
			
			// Only status 200 is accepted; a redirect or any other status fails the import with
			// the launch value in the message.
			int responseCode = response.getStatusLine().getStatusCode();
			
			// standard success code 200
			if (responseCode != 200) {
				throw new Exception(decodeString(-27332, 27275) + content.getLaunch());				
			} else {
				// download it to the local file
				InputStream downloadInput = response.getEntity().getContent();
				// The stream is closed only after a successful copy; copyInputStreamToFile writes
				// the whole body into the temp file.
				FileUtils.copyInputStreamToFile(downloadInput, propertyObjectContentTempFile);
				downloadInput.close();
			}

		} else {
			// Any protocol other than the local and the two remote ones fails with a message
			// holding the protocol and the launch value.
			throw new Exception(decodeString(-27349, -28965)
				+ remoteUrl.getProtocol()
				+ decodeString(-27362, -3151) + content.getLaunch());
		}
		
		try {
			// Code of the stored content object
			String code = codePrefix + "" + extension;
			// Store the file in the repository
			EntryOwner.createEntry(
				connection, 
				decodeString(-27346, 30495), 
				codePrefix, 
				baseName + "" + extension,
				queuedPolicy,
				EntryKind.file,
				"", 
				propertyObjectContentTempFile,
				code,
				false,
				new Timestamp(new Date().getTime()),
				context.getUser().getId(),
				userContext.getSession().getSessionId(),
				content.getRevId(),
				userContext.getCurrentUser().getId()
			);
			// The returned code is the user id followed by the extension, so two imports by the
			// same user with the same extension produce the same code.
			return code;
		} catch (Throwable e) {
			// Unlike the download errors above, failures while storing the entry keep their cause.
			throw new Exception(decodeString(-27352, 6005) + content.getLaunch(), e);
		}
	}
	
	private final boolean isLocalFile(URL remoteURL) {
		// Protocols are compared ignoring case, so a protocol written in upper case is accepted
		// too.
		if(decodeString(-27347, 4681).equalsIgnoreCase(remoteURL.getProtocol()) == false) {
			return false;
		}
		
		File propertyObjectContentTempFile = FileUtils.toFile(remoteURL);
		// The file must exist now; a file URL to a missing path is not treated as local.
		if(propertyObjectContentTempFile.exists() == false) {
			return false;
		}
		
		return true;
	}
	
	private final boolean isRemoteUrl(URL remoteURL) {
		// A URL is remote when its protocol matches either of the two table entries, ignoring
		// case.
		if(decodeString(-27330, -19552).equalsIgnoreCase(remoteURL.getProtocol()) == false && 
				decodeString(-27348, 29823).equalsIgnoreCase(remoteURL.getProtocol()) == false) {
				
				return false;
		}
		
		return true;
	}
	
	/**
	 * Finds the repository entry for each part of the catalog paths, creating missing ones,
	 * and returns the key of the last one
	 */
	private String findCatalogKey(DocumentType content, AssessmentContext context) {

		// Holds the most recently found or created entry across all catalogs, so the key returned
		// belongs to the last part of the last catalog.
		RepositoryEntry entry = null;
		// getCatalogs() is read without a null check, so a content object without catalogs fails
		// here and is reported by importContentObject.
		for(String catalog : content.getCatalogs().getCatalog()) {
			
			// Each catalog is split into parts that are resolved in order, each one below the
			// previous.
			String[] catalogCodes = catalog.split("");
			
			// Parent code for the next part, reset to null for every catalog, so each catalog's
			// first part is created without a parent.
			String nodeCode = null;
			
			for(int i =0; i< catalogCodes.length ; i++) {
				
				// Parts are matched by name only, so a part whose name matches any existing entry
				// reuses it wherever that entry sits.
				Collection<RepositoryEntry> cognates = Loader.findByName(connection, catalogCodes[i]);
				
				// A missing part is created under the previous part's code and then reloaded as
				// the owner's latest entry to learn its id.
				if(cognates == null || cognates.isEmpty()) {
					String folderName = catalogCodes[i];
					String owner = context.getUser().getId();
					
					// No entry exists yet, so create one below the previous part
					EntryCreator.create(connection, decodeString(-27346, 30495), owner, folderName, nodeCode, "");
					// This relies on the entry just created being the latest one for that owner.
					entry = Loader.findLatestByOwner(connection, owner);
					nodeCode = entry.entryId;
				} else {
				
					// When several entries share the name, the first one the collection yields is
					// used.
					entry = cognates.iterator().next();
					nodeCode = entry.entryId;
					
				}
				
			}
			
		}
		// With no catalogs or no parts, entry stays null and this line throws.
		return entry.entryId;
		
	}
	
	/**
	 * Stores the content object, attaches it to the course as a revision or attempt plus a
	 * launcher, then reloads the course's language content and clears its cache entries. Inside
	 * this method userContext and connection mean the parameters, while the helpers it calls use
	 * the fields set in the constructor. Every failure, checked or not, becomes an import error
	 * for this section.
	 */
	public void importContentObject(
		Enrollment course,
		DocumentType courseDoc,
		Info causer,
		AssessmentContext context,
		ContextManager userContext,
		Connection connection
	) throws Exception {
		
		try {
			// A document without a content object leaves the course's content as it is.
			if (courseDoc.getContentObject() == null) {
				return;
			}
			
			// Locate a catalog entry for the content, creating one if none exists
			String queuedPolicy = findCatalogKey(courseDoc, context);
			
			// Download the file and commit it to the catalog entry
			String assignedObjectCode = downloadContentObject(causer,  courseDoc.getContentObject(), context, queuedPolicy);
			
			// The course must be a composite enrollment; any other type throws ClassCastException,
			// reported as an import error.
			CompositeEnrollment asgnmt = (CompositeEnrollment) course;
			
			// The repository code is turned into the path used as href and content path by the
			// helpers below.
			String kuckKey = ContentType2.REPOSITORY.resolvePath(causer, assignedObjectCode, true);
			
			Timestamp revTimeStamp = null;
			
			// In case the date returned as a string does not parse
			try {
				// A missing or unparsable revision date stops the import before any revision or
				// launcher is made.
				Date d = DATE_FORMAT.parse(courseDoc.getContentObject().getRevDate());
				revTimeStamp = new Timestamp(d.getTime());
				
			} catch (Throwable e) {
				// The outer catch wraps this again, so the final message holds the section label
				// and this one's text.
				throw new Exception(String.format(decodeString(-27357, 3443), courseDoc.getContentObject().getRevDate()));
			}
			// A new course, or an existing one with a non-zero revision id, takes the
			// content-revision branch; an existing course with revision id 0 records an attempt
			// instead.
			if(isNewCourse || courseDoc.getContentObject().getRevId() != 0) {
				// With no create-revision flag, or with flag NO, only the launcher is set; YES
				// first creates a revision using the document's revision id and date.
				if(courseDoc.getContentObject().getCreateRevision() == null) {
					launchResource(course, kuckKey, asgnmt);
				} else {
					if(toBoolean(courseDoc.getContentObject().getCreateRevision())) {
						
						createContentRevision(course, kuckKey, courseDoc.getContentObject().getRevId(), revTimeStamp );
						launchResource(course, kuckKey, asgnmt);
						
					} else {
						launchResource(course, kuckKey, asgnmt);
					}
				}
				
			} else {
				// For example an existing course with revId 0 gets attempt 0 dated at the revision
				// date, followed by a new launcher.
				createResourceRevision(course, kuckKey, revTimeStamp);
				launchResource(course, kuckKey, asgnmt );
			}
			
			// Reload content since it was saved
			String lang = course.getCourseId();
						
			// The revision record and the learning object are both read by the course id, through
			// the connection and context passed to this method.
			ContentRevisionDao query = new ContentRevisionDao(userContext, connection);
			
			ContentRevision languageRecord = query.findRevision(lang);
			LearningObject content;
			LearningObjectLanguageService service = new LearningObjectLanguageService(connection, userContext, userContext.getRequestContext().getSession());
			
			content = service.loadById(course.getCourseId());
			// The reloaded revision record is attached to the learning object before bundle
			// details are copied from the course onto it.
			content.setPrerequisites(languageRecord);
			
			service.copyBundleDetails(lang, content, course, false);
			// Both removals use the course id, so the cached course is evicted and later reads
			// reload what was saved.
			userContext.getCourseContext().remove(userContext, course.getCourseId());
			userContext.getCourseContext().remove(userContext, lang);
		} catch (Throwable e) {
			throwImportError(decodeString(-27338, -4469), course, e);
		}
	}

	/**
	 * Creates a content revision numbered _do for the resource at kuckKey and queues the tasks the
	 * import returns.
	 */
	private void createContentRevision(
		Enrollment course, String kuckKey,int _do, Timestamp revDate
		) throws ImportException {
		
		// A bare resource carrying only the href and a generic runtime environment is enough to
		// make it importable.
		Resource delegate = new Resource(null, null, null, null);
		delegate.setHref(kuckKey);
		delegate.setRunTimeEnvironment(RunTimeEnvironment.GENERIC);
		
		ContextManager rtoConfig = this.userContext;
		Connection authn = this.connection;

		ContentPathBuilder o = delegate.asImportable(null, authn);
		
		// The request is built from the course as it stands, so catalogs imported earlier by
		// importCatalogs appear in its catalog ids; the bundle id is given as the only bundle.
		for(Object _shun : o.importRevision(new CompletionRequest(rtoConfig, authn, 
				this.userContext.getCourseContext(), this.enrollmentDao, this.bundleId,
				new ChoiceItem(course.getTitle(), course.getCourseId()), course.getType(),
				course.getVersion(), Arrays.asList(course.getCatalogIds()), Arrays.asList(new String[] { this.bundleId }) ,
				null, null, this.userContext.getSettings(), 
				ESignature.forCourse(this.bundleId), CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS,
				course.getPrimaryBundle(), null), _do, revDate).tasks ) {
			// Each returned task is cast to PersistentTask and submitted on the context's queue
			// with this connection; any other task type throws ClassCastException.
			rtoConfig.getTaskQueue().submit(authn, (PersistentTask) _shun);
		}
		
	}

	/**
	 * Records an import of the resource at kuckKey as attempt 0 of the course for the course's
	 * user and dates it to revDate.
	 */
	private void createResourceRevision(Enrollment course, String kuckKey, Timestamp revDate) throws ImportException {
				
		Resource delegate = new Resource(null, null, null, null);
		delegate.setHref(kuckKey);
		delegate.setRunTimeEnvironment(RunTimeEnvironment.GENERIC);
		
		ContextManager rtoConfig = this.userContext;
		Connection authn = this.connection;

		ContentPathBuilder o = delegate.asImportable(null, authn);
		
		CourseAttemptDao _dao = new CourseAttemptDao(authn);
		// Attempt 0 is looked up for the course and its user; importAttempt then receives it along
		// with a request built like the one in createContentRevision.
		CourseAttempt rev = _dao.findAttempt(course.getCourseId(), 0 , course.getUserId());
			
		CompletionRequest context = 
			new CompletionRequest(rtoConfig, authn, 
				this.userContext.getCourseContext(), this.enrollmentDao, this.bundleId,
				new ChoiceItem(course.getTitle(), course.getCourseId()), course.getType(),
				course.getVersion(), Arrays.asList(course.getCatalogIds()), Arrays.asList(new String[] { this.bundleId }) ,
				null, null, this.userContext.getSettings(), 
				ESignature.forCourse(this.bundleId), CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS,
				course.getPrimaryBundle(), null);
		o.importAttempt(context, null, rev);

		
		// From importContentObject revDate is always set, because a failed parse throws before
		// this call.
		if(revDate != null) {
			rev.setStartTime(revDate);
			rev.setEndTime(revDate);
			
			// The same dates and flags are written twice, once through the DAO and once through
			// the user context.
			_dao.updateAttempt(rev.getCourseId(), rev.getAttemptNumber(), revDate, CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS, ESignature.forCourse(this.bundleId), rev.getFlags());
			_dao.updateAttemptForContext(rtoConfig, rev.getCourseId(), rev.getAttemptNumber(), revDate, CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS, ESignature.forCourse(this.bundleId), rev.getFlags());
			
		}
		
	}

	/**
	 * Points the composite enrollment at kuckKey and gives it a launcher for that content; every
	 * branch of importContentObject calls this exactly once.
	 */
	private void launchResource(Enrollment course, String kuckKey, CompositeEnrollment asgnmt) {
		
		asgnmt.setContentPath(kuckKey);
		
		ResourceLauncherFactory rlf = new ResourceLauncherFactory();
		// asgnmt is the same object as course cast to CompositeEnrollment, so both ids passed to
		// the factory are the same.
		ResourceLauncher r = (ResourceLauncher) rlf.create(connection, course.getCourseId(), asgnmt.getCourseId());
	
		r.contentItem.contentObject.setHref(kuckKey);
		r.contentItem.contentObject.setRunTimeEnvironment(RunTimeEnvironment.GENERIC);
		// Force-update makes the launcher's content item refresh even when the href is unchanged.
		r.contentItem.setForceUpdate(true);
		asgnmt.addLauncher(r);
		
		// Done after the launcher is added, so the step is set on the enrollment that now holds
		// it.
		asgnmt.setStep(DEFAULT_LAUNCH_MODE);
	}
	
	
	/**
	 * Adds or updates the sessions listed in the document
	 */
	public void importSessions(Enrollment course, DocumentType courseDoc) throws Exception {
		
		try {
			// A document without sessions leaves the course's sessions untouched.
			if (courseDoc.getSessions() == null) {
				return;
			}
			
			// Sessions live on the composite enrollment, so a course of any other type fails here
			// with ClassCastException.
			CompositeEnrollment asgnmt = (CompositeEnrollment) course;
			
			for(SessionType session : courseDoc.getSessions().getSession()) {
					
				if (isNewCourse) {
					// CollectionUtils.find returns the first session the matcher accepts, or null
					// when none does.
					@SuppressWarnings("unchecked")
					CourseSession item = CollectionUtils.find(
						asgnmt.getSessions(),
						new SessionMatcher(this, session)
					);

					// An unmatched session is added; a matched one is reactivated and overwritten
					// from the document.
					if (item == null) {
						addSession(course, session, asgnmt);
					} else {
						item.setActive(true);
						updateSession(item, session, course);
					}
				} else {
					// When isNewCourse is false no matching is done and each session goes through
					// addSession.
					addSession(course, session, asgnmt);
				}
			}
		} catch (RuntimeException e) {
			throwImportError(decodeString(-27340, -5624), course, e);
		}
	}
	
	/**
	 * Rebuilds the course's permissions, from the document's template or from the bundle default.
	 * Both paths first revoke every LEARNING_OBJECT permission on the course, so permissions
	 * granted before are not kept.
	 */
	public void importPermissions(Enrollment course, DocumentType courseDoc) throws Exception {
		
		try {
			// Without a template, a course is given the default permissions unless the flag is set
			boolean keepDefault = false;
			
			if (courseDoc.getPermissionTemplate() == null) {
				if (isNewCourse){
					return;
				} else {
					keepDefault = true;
				}
			}
			
			if(keepDefault) {
				// Existing course without a template: after the revoke, only the bundle is granted
				// access.
				PermissionChecker.revokeAll(
					connection, 
					course.getCourseId(),
					ObjectType.LEARNING_OBJECT
				);
				PermissionChecker.grant(
					connection, 
					course.getCourseId(),
					ObjectType.LEARNING_OBJECT,
					bundleId
				);
			} else {
				// The revoke covers learning-object permissions only; transcript viewing
				// permissions are not revoked before the template is applied to them.
				PermissionChecker.revokeAll(
					connection, 
					course.getCourseId(),
					ObjectType.LEARNING_OBJECT
				);
				
				// Apply the designated permission to the course from the template
				PermissionChecker.applyTemplate(
					connection,
					courseDoc.getPermissionTemplate(),
					course.getCourseId(),
					bundleId,
					ObjectType.LEARNING_OBJECT
				);
				
				// The same template is applied a second time for third-party transcript viewing on
				// the course.
				PermissionChecker.applyTemplate(
						connection,
						courseDoc.getPermissionTemplate(),
						course.getCourseId(),
						bundleId,
						ObjectType.THIRD_PARTY_TRANSCRIPT_VIEWING_PERMISSION
				);
			}
		} catch (RuntimeException e) {
			throwImportError(decodeString(-27364, 13574), course, e);
		}
	}
	
	/**
	 * Sets the title from the document. When the flag is set a missing title leaves the course
	 * unchanged, otherwise a missing title is replaced by a default one.
	 */
	public void importTitle(Enrollment course, DocumentType courseDoc) {
		
			// Not wrapped in try/catch, so a failing setter propagates as is instead of as an
			// import error.
			if (isNewCourse) {
				if (courseDoc.getTitle() != null) {
					course.setTitle(courseDoc.getTitle());
				}
				return;
			}
			if (courseDoc.getTitle() == null) {
				// The default title comes from the string table.
				course.setTitle(decodeString(-27341, 20926));
			} else {
				course.setTitle(courseDoc.getTitle());
			}
	}
	
	/**
	 * Sets whether the course is shown in the catalog, if that can be determined.
	 */
	public void importShowInCatalog(Enrollment course, DocumentType courseDoc) {

		// A null result means the flag stays as it is; only new courses reach that case.
		Boolean showInCatalog = parseShowInCatalog(courseDoc);
		if (showInCatalog != null) {
			course.setShowInCatalog(showInCatalog);
		}
	}
	
	/**
	 * Gives one of three results: the document's flag when present, false for an existing course
	 * without one, null for a new course without one.
	 */
	private Boolean parseShowInCatalog(DocumentType courseDoc) {
		Boolean showInCatalog = null;
		
		if (courseDoc.getShowInCatalog() != null) {
			// toBoolean maps YES to true and everything else, NO included, to false.
			showInCatalog = toBoolean(courseDoc.getShowInCatalog());
		} else if (!isNewCourse) {
				showInCatalog = false;
		}
		
		return showInCatalog;
	}
	
	/**
	 * Sets the description if the document has one.
	 */
	public void importDescription(Enrollment course, DocumentType courseDoc) {
		
		// A missing description is skipped for new and existing courses alike, unlike title or
		// catalog visibility.
		if (courseDoc.getDescription() == null) {
			return;
		}
		course.setDescription(courseDoc.getDescription());
	}
	
	/**
	 * Copies the module attributes of the document into the course, converting each value
	 * according to the type of its attribute.
	 */
	@SuppressWarnings("unchecked")
	public final void importModuleAttributes(Enrollment course, DocumentType courseDoc) throws Exception {
		
		try {
			// Without a module attributes section the course keeps its current values.
			if(courseDoc.getModuleAttributes() == null) {
				return;
			}
			
			AttributeDao dao = new AttributeDao(connection);
			// The module-scope definition resolves document codes and tells the type of each
			// attribute.
			AttributeDefinition attributeSet = dao.loadDefinition(AttributeScope.MODULE);
			
			Map<String, String> moduleAttributes = course.getModuleValues();
			
			BigDecimal monetaryValue;
			String assignedValue;
			DynamicAttribute dynamicAttribute;
			
			// New courses lose all their module values before the document's are added; existing
			// ones keep values for codes the document does not list.
			if (isNewCourse) {
				 course.getModuleValues().clear();
			}
			
			for(ModuleAttributeType moduleAttribute : courseDoc.getModuleAttributes().getModuleAttribute()) {
				
				// The document's code is resolved to the definition's code, which is also the key
				// used when the value is stored.
				String code = attributeSet.resolveCode(moduleAttribute.getCode());
				dynamicAttribute = attributeSet.getAttribute(code);
				
				assignedValue = "";
				
				// Each attribute type decides how the raw document value becomes the stored
				// string; types without a case store the initial value.
				switch(dynamicAttribute.getType()) {
				
					case CHECKBOX:
						
						assignedValue = normalizeValue(moduleAttribute.getValue());
						break;
					
					case DROP_DOWN:
						
						// A drop-down stores the label of the choice whose value matches, not the
						// value itself.
						assignedValue = findChoiceLabel(dynamicAttribute, moduleAttribute.getValue());
						break;
					
					case FREE_TEXT:
						
						assignedValue = moduleAttribute.getValue();
						break;
					
					case NUMERIC:
						
						try {
							// BigDecimal is used only to check the text; the original string is
							// stored, so "12.50" is kept as "12.50" and not reformatted.
							monetaryValue = new BigDecimal(moduleAttribute.getValue());
							assignedValue = moduleAttribute.getValue();
						} catch(NumberFormatException e) {
							// This checked exception is not a RuntimeException, so it escapes
							// without being wrapped by throwImportError.
							throw new Exception(String.format(decodeString(-27345, -6172),
								moduleAttribute.getCode(), course.getCourseId()));
						}
				
						break;
					default:
						// Other types get an empty value
						break;
				}
				
				// Values are keyed by resolved code, so when the document lists the same attribute
				// twice the later value replaces the earlier.
				moduleAttributes.put(attributeSet.resolveCode(moduleAttribute.getCode()), assignedValue);
			}
		} catch (RuntimeException e) {
			throwImportError(decodeString(-27368, 18122), course, e);
		}
	}
	
	/**
	 * For a course whose state is new, creates a session with a fresh id and fills it from the
	 * document. Otherwise the course's first existing session is reactivated and overwritten, so
	 * every document session updates that same session, and a course with no sessions fails at
	 * get(0).
	 */
	private void addSession(Enrollment course, SessionType session, CompositeEnrollment asgnmt) throws Exception {
		
		CourseSession asmnt = null;
		
		// This checks the course's own state, which is separate from the isNewCourse flag given to
		// the constructor.
		if (course.getState().isNew()) {
			// Creates a new session
			asmnt = new CourseSession(
				this.userContext.getRequestContext().getIdGenerator().nextId(),
				course.getCourseId(),
				session.getCode(),
				com.lorlator.appl.allocation.EnrollmentStatus.ACTIVE,
				0
			);
			// New sessions take the server's default time zone, since the document supplies none.
			asmnt.setTimeZone(TimeZone.getDefault());
			
			asmnt.setCreated(true);
			
			asmnt.setCourse(asgnmt);
			
			// Update the session details
			updateSession(asmnt, session, course);
			
			
			asgnmt.addSession(asmnt);
		} else {
			// Only index 0 is used whatever code the document gives.
			asmnt = asgnmt.getSessions().get(0);
			
			asmnt.setActive(true);
			updateSession(asmnt, session, course);
		}
	}
	
	/**
	 * Copies title, code and deadline from the document session into the course session. The
	 * deadline is either a table keyword that clears it, a whole number stored as a day count, or
	 * a date parsed with DATE_FORMAT.
	 */
	private void updateSession(CourseSession cour, SessionType sess, Enrollment course) throws Exception {
		
		cour.setTitle(sess.getTitle());
		cour.setSessionCode(sess.getCode());
		
		// A null deadline throws NullPointerException here, since it is read without a check.
		if (sess.getDeadline().equalsIgnoreCase(decodeString(-27334, 9701))) {
			cour.setDeadline((Timestamp)null);
			cour.setDeadlineDays(0);
		} else {
			
			// A numeric deadline is stored as a period, anything else is parsed as a date
			Integer monthsRelative = 0;
			boolean isInteger = true;
			try {
				// For example "30" sets deadline days to 30 and leaves any existing deadline date
				// unchanged.
				monthsRelative = Integer.valueOf(Integer.parseInt(sess.getDeadline()));
				cour.setDeadlineDays(monthsRelative.intValue());
			} catch(RuntimeException e) {
				isInteger = false;
			}
			if(!isInteger) {
				// A ParseException from here is checked, so it passes through importSessions'
				// RuntimeException catch unwrapped.
				Date d = DATE_FORMAT.parse(sess.getDeadline());
				cour.setDeadline(new Timestamp(d.getTime()));
				// Notification is turned on only when the deadline is a date and the course state
				// is recurring.
				if (course.getState().isRecurring()) {
					
					cour.setNotify(true);
				}
			}
		}
	}
	
	/**
	 * Compares the status exactly and case-sensitively with the three keys from the string table;
	 * each key maps to a fixed literal, and every other status maps to the inherited key. A null
	 * status throws NullPointerException.
	 */
	public static String normalizeType(String eSignature) {
		
		String dbValue = null;
		
		if (eSignature.equals(withdrawnKey)) {
			dbValue = "";
		} else if (eSignature.equals(pendingKey)) {
			dbValue = "";
		} else if (eSignature.equals(approvedKey)) {
			dbValue = "";
		} else {
			dbValue = ESignatureSettings.INHERITED_KEY;
		}
		
		return dbValue;
	}
	
	private final String normalizeValue(String attribute) {
		
		String formatValue = null;
		
		if(!Validate.isBlank(attribute) || attribute.trim().equalsIgnoreCase("")) {
			formatValue = "";
		} else if(attribute.trim().equalsIgnoreCase(decodeString(-27343, -9451))) {
			formatValue = "";
		} else if(attribute.trim().equalsIgnoreCase("")) {
			formatValue = "";
		} else {
			formatValue = "";
		}
		
		return formatValue;
	}
	
	/**
	 * Returns the label of the first choice whose value equals attributeVal after trimming both
	 * and ignoring case, so " gold " matches a choice value of "GOLD".
	 */
	private final String findChoiceLabel(DynamicAttribute dynamicAttribute, String attributeVal) {
		
		String label = "";
		for(AttributeChoice choice : dynamicAttribute.getChoices()) {
			if(choice.getValue().trim().equalsIgnoreCase(attributeVal.trim())) {
				return choice.getLabel();
			}
		}
		// With no matching choice the initial label is returned, so an unknown drop-down value is
		// stored as that label.
		return label;
	}

	/**
	 * Only YES gives true; NO and null both give false, so the result is never null.
	 */
	public static Boolean toBoolean(YesOrNoType type) {
		
		return type == YesOrNoType.YES;
	}
	
	/**
	 * Decodes an entry of the string table.
	 */
	private static String decodeString(int id, int key) {
		// Turns the caller's id into a table slot: id -27361 XOR 0xffff953d keeps 34 in its low 16
		// bits, so it reads entry 34.
		int index = (id ^ 0xffff953d) & 0xffff;
		// Each entry is finished once and cached, so later calls return the same interned string.
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int seed;
			// The low byte of the entry's first character picks the seed, and byte 255 takes the
			// default.
			switch (chars[0] & 0xff) {
				case 0: seed = 28; break;
				case 1: seed = 167; break;
				case 2: seed = 52; break;
				case 3: seed = 1; break;
				case 4: seed = 227; break;
				case 5: seed = 100; break;
				case 6: seed = 183; break;
				case 7: seed = 77; break;
				case 8: seed = 230; break;
				case 9: seed = 178; break;
				case 10: seed = 84; break;
				case 11: seed = 138; break;
				case 12: seed = 61; break;
				case 13: seed = 164; break;
				case 14: seed = 226; break;
				case 15: seed = 94; break;
				case 16: seed = 40; break;
				case 17: seed = 39; break;
				case 18: seed = 249; break;
				case 19: seed = 127; break;
				case 20: seed = 235; break;
				case 21: seed = 82; break;
				case 22: seed = 187; break;
				case 23: seed = 211; break;
				case 24: seed = 120; break;
				case 25: seed = 228; break;
				case 26: seed = 134; break;
				case 27: seed = 220; break;
				case 28: seed = 252; break;
				case 29: seed = 78; break;
				case 30: seed = 46; break;
				case 31: seed = 188; break;
				case 32: seed = 73; break;
				case 33: seed = 208; break;
				case 34: seed = 133; break;
				case 35: seed = 182; break;
				case 36: seed = 66; break;
				case 37: seed = 156; break;
				case 38: seed = 121; break;
				case 39: seed = 20; break;
				case 40: seed = 0; break;
				case 41: seed = 97; break;
				case 42: seed = 174; break;
				case 43: seed = 126; break;
				case 44: seed = 109; break;
				case 45: seed = 93; break;
				case 46: seed = 154; break;
				case 47: seed = 54; break;
				case 48: seed = 186; break;
				case 49: seed = 148; break;
				case 50: seed = 170; break;
				case 51: seed = 96; break;
				case 52: seed = 47; break;
				case 53: seed = 214; break;
				case 54: seed = 232; break;
				case 55: seed = 105; break;
				case 56: seed = 69; break;
				case 57: seed = 18; break;
				case 58: seed = 34; break;
				case 59: seed = 245; break;
				case 60: seed = 83; break;
				case 61: seed = 216; break;
				case 62: seed = 204; break;
				case 63: seed = 131; break;
				case 64: seed = 76; break;
				case 65: seed = 200; break;
				case 66: seed = 223; break;
				case 67: seed = 149; break;
				case 68: seed = 236; break;
				case 69: seed = 101; break;
				case 70: seed = 36; break;
				case 71: seed = 247; break;
				case 72: seed = 129; break;
				case 73: seed = 27; break;
				case 74: seed = 110; break;
				case 75: seed = 157; break;
				case 76: seed = 253; break;
				case 77: seed = 248; break;
				case 78: seed = 202; break;
				case 79: seed = 191; break;
				case 80: seed = 74; break;
				case 81: seed = 246; break;
				case 82: seed = 181; break;
				case 83: seed = 49; break;
				case 84: seed = 124; break;
				case 85: seed = 65; break;
				case 86: seed = 88; break;
				case 87: seed = 255; break;
				case 88: seed = 239; break;
				case 89: seed = 139; break;
				case 90: seed = 240; break;
				case 91: seed = 233; break;
				case 92: seed = 107; break;
				case 93: seed = 30; break;
				case 94: seed = 241; break;
				case 95: seed = 150; break;
				case 96: seed = 92; break;
				case 97: seed = 11; break;
				case 98: seed = 4; break;
				case 99: seed = 58; break;
				case 100: seed = 206; break;
				case 101: seed = 112; break;
				case 102: seed = 146; break;
				case 103: seed = 207; break;
				case 104: seed = 222; break;
				case 105: seed = 176; break;
				case 106: seed = 217; break;
				case 107: seed = 125; break;
				case 108: seed = 42; break;
				case 109: seed = 243; break;
				case 110: seed = 128; break;
				case 111: seed = 115; break;
				case 112: seed = 37; break;
				case 113: seed = 177; break;
				case 114: seed = 106; break;
				case 115: seed = 158; break;
				case 116: seed = 118; break;
				case 117: seed = 70; break;
				case 118: seed = 195; break;
				case 119: seed = 7; break;
				case 120: seed = 144; break;
				case 121: seed = 219; break;
				case 122: seed = 91; break;
				case 123: seed = 224; break;
				case 124: seed = 132; break;
				case 125: seed = 57; break;
				case 126: seed = 60; break;
				case 127: seed = 185; break;
				case 128: seed = 189; break;
				case 129: seed = 8; break;
				case 130: seed = 50; break;
				case 131: seed = 194; break;
				case 132: seed = 79; break;
				case 133: seed = 168; break;
				case 134: seed = 55; break;
				case 135: seed = 31; break;
				case 136: seed = 151; break;
				case 137: seed = 90; break;
				case 138: seed = 198; break;
				case 139: seed = 192; break;
				case 140: seed = 254; break;
				case 141: seed = 103; break;
				case 142: seed = 22; break;
				case 143: seed = 238; break;
				case 144: seed = 161; break;
				case 145: seed = 99; break;
				case 146: seed = 209; break;
				case 147: seed = 141; break;
				case 148: seed = 229; break;
				case 149: seed = 199; break;
				case 150: seed = 205; break;
				case 151: seed = 2; break;
				case 152: seed = 171; break;
				case 153: seed = 175; break;
				case 154: seed = 190; break;
				case 155: seed = 53; break;
				case 156: seed = 35; break;
				case 157: seed = 152; break;
				case 158: seed = 62; break;
				case 159: seed = 113; break;
				case 160: seed = 9; break;
				case 161: seed = 169; break;
				case 162: seed = 119; break;
				case 163: seed = 197; break;
				case 164: seed = 63; break;
				case 165: seed = 244; break;
				case 166: seed = 59; break;
				case 167: seed = 86; break;
				case 168: seed = 12; break;
				case 169: seed = 95; break;
				case 170: seed = 162; break;
				case 171: seed = 16; break;
				case 172: seed = 140; break;
				case 173: seed = 250; break;
				case 174: seed = 17; break;
				case 175: seed = 44; break;
				case 176: seed = 21; break;
				case 177: seed = 32; break;
				case 178: seed = 201; break;
				case 179: seed = 147; break;
				case 180: seed = 75; break;
				case 181: seed = 123; break;
				case 182: seed = 71; break;
				case 183: seed = 145; break;
				case 184: seed = 26; break;
				case 185: seed = 136; break;
				case 186: seed = 45; break;
				case 187: seed = 41; break;
				case 188: seed = 122; break;
				case 189: seed = 212; break;
				case 190: seed = 234; break;
				case 191: seed = 237; break;
				case 192: seed = 215; break;
				case 193: seed = 203; break;
				case 194: seed = 33; break;
				case 195: seed = 80; break;
				case 196: seed = 14; break;
				case 197: seed = 64; break;
				case 198: seed = 102; break;
				case 199: seed = 87; break;
				case 200: seed = 56; break;
				case 201: seed = 72; break;
				case 202: seed = 85; break;
				case 203: seed = 142; break;
				case 204: seed = 67; break;
				case 205: seed = 163; break;
				case 206: seed = 130; break;
				case 207: seed = 5; break;
				case 208: seed = 172; break;
				case 209: seed = 29; break;
				case 210: seed = 43; break;
				case 211: seed = 213; break;
				case 212: seed = 68; break;
				case 213: seed = 24; break;
				case 214: seed = 159; break;
				case 215: seed = 48; break;
				case 216: seed = 19; break;
				case 217: seed = 251; break;
				case 218: seed = 81; break;
				case 219: seed = 166; break;
				case 220: seed = 114; break;
				case 221: seed = 155; break;
				case 222: seed = 98; break;
				case 223: seed = 221; break;
				case 224: seed = 135; break;
				case 225: seed = 165; break;
				case 226: seed = 137; break;
				case 227: seed = 160; break;
				case 228: seed = 10; break;
				case 229: seed = 242; break;
				case 230: seed = 51; break;
				case 231: seed = 23; break;
				case 232: seed = 3; break;
				case 233: seed = 231; break;
				case 234: seed = 13; break;
				case 235: seed = 196; break;
				case 236: seed = 153; break;
				case 237: seed = 89; break;
				case 238: seed = 25; break;
				case 239: seed = 143; break;
				case 240: seed = 173; break;
				case 241: seed = 111; break;
				case 242: seed = 15; break;
				case 243: seed = 6; break;
				case 244: seed = 225; break;
				case 245: seed = 116; break;
				case 246: seed = 38; break;
				case 247: seed = 218; break;
				case 248: seed = 180; break;
				case 249: seed = 210; break;
				case 250: seed = 108; break;
				case 251: seed = 184; break;
				case 252: seed = 193; break;
				case 253: seed = 117; break;
				case 254: seed = 179; break;
				default: seed = 104; break;
			}
			// The low byte of key, minus the seed and wrapped into 0 to 255, starts the key for
			// even positions; key 1695 has low byte 159, and with a seed of 200 that gives 159 -
			// 200 + 256 = 215.
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// The key's second byte starts the key for odd positions; key 1695 has second byte 6,
			// and key -26534 masks to 39002, with second byte 152 and low byte 90.
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate running keys, so each sequence depends only on
			// characters of its own parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// The next key is the current one rotated right by three bits, XORed with the
					// character just produced and masked back to one byte.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Storing the interned result makes later lookups of the same id skip the work above.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
}
