/*
 * Applies the sections of a parsed course document to an Enrollment, one public apply method per
 * area (catalogs, e-signatures, audiences, exams, certification, evaluation, enrollment policy,
 * content object, sessions, permissions, title, visibility, description, module attributes). The
 * updateExisting flag set at construction decides what an absent section means: when false the
 * item gets defaults, when true its current values stay. In most section methods a runtime failure
 * is rethrown through passThrough into an outer handler, which calls throwImportError to turn it
 * into a checked Exception carrying a section label, the enrollment id and the cause's message.
 * The content-object path copies or downloads a launch file, stores it in the repository under a
 * folder built from catalog names, imports a resource and attaches a launcher. All literal text
 * comes from a table decoded at class load and cached per slot by decode.
 */
package com.lorlator.custom.fresenius.courseimport;

import com.google.common.io.Files;
import com.lorlator.adapters.courseware.resource.ResourceLauncher;
import com.lorlator.adapters.courseware.resource.ResourceLauncherFactory;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.AttributeDefinition;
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
import com.lorlator.appl.repository.EntryKind;
import com.lorlator.appl.repository.EntryCreator;
import com.lorlator.appl.repository.RepositoryEntry;
import com.lorlator.appl.repository.EntryOwner;
import com.lorlator.core.Info;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.dynamicattributes.AttributeDao;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.catalog.policy.PolicyLookup;
import com.lorlator.dao.appl.certificate.CertificateDao;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.dao.appl.records.ReviewContext;
import com.lorlator.dao.appl.repository.Loader;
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

/*
 * Applies the sections of a parsed course document to a catalog item.
 */
class CourseDocumentImporter {
    
    /**
     * Step value given to a course by launchResource once a launcher has been attached.
     */
    public static final int defaultLaunchState = 5;
    
	/**
	 * Mode flag fixed at construction: when true the document is merged into an existing item and
	 * an absent section leaves current values alone; when false an absent section resets values to
	 * defaults, for example e-signature not required and exam not mandatory.
	 */
	private boolean updateExisting = false;
	private final CourseDao courseDao;
	private final Connection connection;
	private final ContextManager userContext;
	private final Course3 courseContext;
	private final CatalogHandle catalogHandler;
	/**
	 * Owner id used for permission grants, resource import requests and e-signature lookups; the
	 * enrollment policy uses courseContext.owner's id instead.
	 */
	private final String ownerId;
	/**
	 * Shared parser for the content object's revision date and for date-form session deadlines;
	 * assigned once in the static initializer with a fixed pattern.
	 */
	public static DateFormat dateFormat;
	
	
	/**
	 * Stores the collaborators and does no work itself; the stored connection serves most lookups,
	 * while applyContentObject is also handed its own connection for the revision and language
	 * services.
	 */
	public CourseDocumentImporter(
	        boolean update, 
	        Connection conn, 
	        CourseDao dao, 
	        Course3 context, 
	        CatalogHandle policy,
	        ContextManager user, 
	        String owner) {
		this.updateExisting = update;
		this.connection = conn;
		this.courseDao = dao;
		this.courseContext = context;
		this.catalogHandler = policy;
		this.userContext = user;
		this.ownerId = owner;
	}

	//applies the catalogs from the import structure, or from an existing structure
	public void applyCatalogs(final Enrollment current, final DocumentType document) throws Exception {
	    try {
	        // A null catalog section leaves catalogs as they are in both modes; in update mode
	        // existing catalogs are cleared first so the document's list replaces them, and in
	        // create mode the names are appended.
	        if(document.getCatalogs() == null) return;
	        try {
	            if(updateExisting)
	                current.clearCatalogs();
	        } catch (final RuntimeException ex) {
	            // passThrough returns the same exception, so this rethrow lands in the outer catch
	            // below, which converts it into this section's import error.
	            throw passThrough(ex);
	        }
	        final CatalogDao cDao = new CatalogDao(connection);
	        // Each name is looked up as a catalog code, and the entry's code is passed as both the
	        // second and third argument; a runtime failure on any name stops the loop with earlier
	        // catalogs already added.
	        for(final String catalogName : document.getCatalogs().getCatalog()) {
	            final CatalogEntry2 catalog= cDao.findByCode(catalogName);
	            current.addCatalog(catalog.getId(),   catalog.getCode(), catalog.getCode());
	        }
	    } catch (final RuntimeException ex) {
	        // throwImportError always throws, so a runtime failure never lets this method complete
	        // normally; checked exceptions raised inside skip this wrapping.
	        throwImportError(decode(-13854, -12540), current, ex);
	    }
	}

	public void applyBundleSetting(final Enrollment current, final DocumentType document) throws Exception {
	    try {
	        // The document is not consulted here; the locale always comes from
	        // Enrollment.localeFor on the stored connection.
	        current.setLocale(Enrollment.localeFor(connection));
	    } catch (final RuntimeException ex) {
	        throwImportError(decode(-13846, 25270), current, ex);
	    }
	}

	//applies the signature settings from the import structure, or from an existing structure
	public void applyESignatures(final Enrollment current, final DocumentType document) throws Exception {
	    try {
	        // Without an e-signature section, create mode turns the requirement off and update
	        // mode leaves both the flag and the existing settings untouched.
	        if(document.getESignatures() == null)  {
	            try {
	                if(!updateExisting)
	                    current.setRequireESignature(false);
	                return;
	            } catch (final RuntimeException ex) {
	                throw passThrough(ex);
	            }
	        }
	        // A fresh settings object is filled and assigned at the end, so what is assigned holds
	        // only the actions this document lists.
	        final ESignatureSettings settings = new ESignatureSettings();
	        // Each call adds one entry only when its action is present in the document; absent
	        // actions are skipped inside addESignature.
	        addESignature(settings, ESignatureConfig.WITHDRAW_COURSE, document.getESignatures().getCourseWithdrawal());

	        //catalog editor
	        addESignature(settings, ESignatureConfig.CATALOG_EDITOR, document.getESignatures().getCourseUpdateDelete());

	        //course launch
	        addESignature(settings, ESignatureConfig.COURSE_LAUNCH, document.getESignatures().getCourseLaunch());

	        //structured course importer
	        addESignature(settings, ESignatureConfig.STRUCTURED_COURSE_IMPORTER, document.getESignatures().getCourseImporter());

	        //course finish
	        addESignature(settings, ESignatureConfig.COURSE_FINISH, document.getESignatures().getCourseFinish());

	        //exam launch
	        addESignature(settings, ESignatureConfig.EXAM_LAUNCH, document.getESignatures().getExamLaunch());

	        //Transcript modification (wizard)
	        addESignature(settings, ESignatureConfig.TRANSCRIPT_WIZARD, document.getESignatures().getTranscriptModifiedWizard());

	        //Transcript modification (reviewer)
	        addESignature(settings, ESignatureConfig.TRANSCRIPT_MODIFICATION, document.getESignatures().getTranscriptModifiedReviewer());

	        //Transcript modification (catalog)
	        addESignature(settings, ESignatureConfig.CATALOG_EDITOR_TRANSCRIPT, document.getESignatures().getTranscriptModifiedCatalog());

	        //Transcript attendance details
	        addESignature(settings, ESignatureConfig.TRANSCRIPT_ATTENDANCE_DETAILS, document.getESignatures().getTranscriptAttendance());

	        try {
	            // Require follows the section rule: given, YES maps to true and anything else to
	            // false; absent, it becomes false on create and stays unchanged on update.
	            if(document.getESignatures().getRequire() != null)
	                current.setRequireESignature(toBoolean(document.getESignatures().getRequire()));
	            else
	                if(!updateExisting)
	                    current.setRequireESignature(false);
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }

	        // Settings are assigned only after the require flag; if any earlier step throws, the
	        // current settings are not replaced.
	        current.setESignatureSettings(settings);
	    } catch (final RuntimeException ex) {
	        throwImportError(decode(-13827, -2657), current, ex);
	    }
	}

	/**
	 * Always throws: the message template is filled with the section label, the enrollment id and
	 * the cause's message text; the cause object itself is not attached.
	 */
	private void throwImportError(final String section, final Enrollment current, final Throwable t) throws Exception {
	    throw new Exception(String.format(decode(-13853, 31004), section, current.getId(), t.getMessage()));
	}

	/**
	 * The reflection exceptions declared here are checked, so if they occur they bypass the
	 * RuntimeException handler in applyESignatures and reach the caller unwrapped.
	 */
	private void addESignature(
		final ESignatureSettings settings, 
		final ESignatureConfig cfg, 
		final CourseAction action)
		throws NoSuchFieldException, SecurityException, IllegalArgumentException, 
		IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// A missing action means no entry for that config key.
		if(action == null) return;
		// The entry key is the config constant's name and the status passes through
		// normalizeTypeName, so a null status fails there with a NullPointerException.
		settings.putEntry(cfg.name(), normalizeTypeName(action.getStatus()), action.getMeaningText());
	}

	public void applyAudiences(final Enrollment current, final DocumentType document) throws Exception {
	    try {
	        // Same pattern as catalogs: a null section changes nothing, and update mode empties
	        // the audience list before the document's audiences are appended in document order.
	        if(document.getAudiences() == null) return;
	        try {
	            if(updateExisting)
	                current.getAudienceList().clear();
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }
	        for(final String audience : document.getAudiences().getAudience())
	            current.getAudienceList().add(audience);
	    } catch (final RuntimeException ex) {
	        throwImportError(decode(-13838, 11457), current, ex);
	    }
	}

	public void applyExams(final Enrollment current, final DocumentType document, final ReviewContext matcher) throws Exception {
	    try {
	        // Without an exam section, create mode marks the exam not mandatory and update mode
	        // keeps both the flag and the existing exams.
	        if(document.getExams() == null) {
	            try {
	                if(!updateExisting)
	                    current.setExamMandatory(false);
	                return;
	            } catch (final RuntimeException ex) {
	                throw passThrough(ex);
	            }
	        }
	        try {
	            // In update mode the exam options are replaced by an empty map before the listed
	            // exams are added, so the document defines the full set.
	            if(updateExisting)
	                current.setExamOptions(new HashMap<>());
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }

	        try {
	            // Mandatory absent: false on create, unchanged on update; present: YES gives true,
	            // NO gives false.
	            if(document.getExams().getMandatory() == null) {
	                if(!updateExisting)
	                    current.setExamMandatory(false);
	            } else
	                current.setExamMandatory(toBoolean(document.getExams().getMandatory()));
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }

	        // Each id is loaded and added with its id turned into a string plus its title; a
	        // runtime failure on any id stops the loop and reports the whole section, leaving
	        // earlier exams added.
	        for(final String examId : document.getExams().getExamId()) {
	            Exam ass = null;
	            ass = Exam.load(connection, examId);
	            current.addExam(String.valueOf(ass.getId()), ass.getTitle());
	        }
	    } catch (final RuntimeException ex) {
	        throwImportError(decode(-13847, 31746), current, ex);
	    }
	}

	public void applyCertification(final Enrollment current, final DocumentType document) throws Exception {
	    try {
	        // An absent certification keeps the current one; otherwise the first result of the
	        // lookup is used, and an empty result throws IndexOutOfBoundsException, reported under
	        // this section's label.
	        if(document.getCertification() == null) return;
	        current.setCertification(
	                CertificateDao.find(
	                        connection, 
	                        document.getCertification()).get(0));
	    } catch (final RuntimeException ex) {
	        throwImportError(decode(-13855, -14722), current, ex);
	    }
	}
    
	public void applyEvaluation(final Enrollment current, final DocumentType document, final ReviewContext matcher) throws Exception {
	    try {
	        // Without an evaluation section, create mode marks it not mandatory and update mode
	        // leaves it unchanged.
	        if(document.getEvaluation() == null) {
	            try {
	                if(!updateExisting)
	                    current.setEvaluationMandatory(false);
	                return;
	            } catch (final RuntimeException ex) {
	                throw passThrough(ex);
	            }
	        }

	        try {
	            if(document.getEvaluation().getMandatory() == null) {
	                if(!updateExisting)
	                    current.setEvaluationMandatory(false);
	            } else
	                current.setEvaluationMandatory(toBoolean(document.getEvaluation().getMandatory()));
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }

	        // Forms are looked up by the evaluation name with an empty second argument; only the
	        // first id returned is used.
	        final List<String> formids =
	                matcher.findByName(document.getEvaluation().getName(), "");
	        // The name is set before the id is read from the list, so when the lookup returns
	        // nothing the name has already changed while the id has not, and the section error
	        // follows.
	        current.setEvaluationName(document.getEvaluation().getName());
	        current.setEvaluationId(formids.get(0));
	    } catch (final RuntimeException ex) {
	        throwImportError(decode(-13852, -22698), current, ex);
	    }
	}

	//enrollment policy
	public void applyEnrollmentPolicy(final Enrollment current, final DocumentType document) throws Exception {
	    try {
	        String policyId = null;
	        try {
	            // Absent policy: update mode keeps the current policy, create mode applies a fixed
	            // default policy id.
	            if(document.getEnrollmentPolicy() == null) {
	                if(updateExisting) return;
	                policyId = decode(-13833, -15942);
	                current.applyEnrollmentPolicy(
	                        catalogHandler, 
	                        connection, 
	                        policyId, courseContext.owner.getOwnerId());
	                return;
	            }
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }
	        // A named policy is resolved to its code by name, then applied with
	        // courseContext.owner's id rather than this importer's ownerId field.
	        policyId = new PolicyLookup(connection).findCodeByName(document.getEnrollmentPolicy());
	        current.applyEnrollmentPolicy(
	                catalogHandler, 
	                connection, 
	                policyId, 
	                courseContext.owner.getOwnerId());
	    } catch (final RuntimeException ex) {
	        throwImportError(decode(-13831, 12031), current, ex);
	    }
	}

	//downloads the content object and stores it in the repository

	private String downloadContentObject(
		final Info settings, 
		final ContentObjectType obj, 
		final RequestContext dataSource,
		final String catId)
		throws Exception {
		// get if it's a file first
		final URL url = new URL(obj.getLaunch());
		// The base name and extension come from the launch URL's path through commons-io, and the
		// repository path name starts as the requesting user's id.
		final File file = FileUtils.toFile(url);
		String fileName = "";
		String pathName = "";
		String fileExt = "";
		File tempFile;
		// A launch ending in guide.pdf gives base name guide and extension pdf, since
		// FilenameUtils.getExtension leaves out the dot.
		fileName = FilenameUtils.getBaseName(file.getName());
		fileExt = FilenameUtils.getExtension(file.toString());
		pathName = dataSource.getUser().getId();
		// The temp file is the staging copy for both local and remote sources; its suffix is the
		// bare extension.
		tempFile = File.createTempFile(decode(-13829, 27209), "" + fileExt);
		// Three sources: an existing local file is copied, a URL whose protocol isRemoteUrl
		// accepts is fetched with an HTTP GET, and any other protocol throws with a message naming
		// the protocol and the launch value.
		if (!isLocalFile(url)) {
			// download the file to our temp location and copy from there
			if (isRemoteUrl(url)) {
				URI uri = new URI(obj.getLaunch());
				final HttpGet httpGet = new HttpGet(uri);
				final HttpClient httpclient = new DefaultHttpClient();
				final HttpResponse response = httpclient.execute(httpGet);
				// Only status 200 is accepted; any other final status throws with the launch value
				// appended to the message.
				final int responseCode = response.getStatusLine().getStatusCode();
				try {
					if ((responseCode != 200)) {
						throw new Exception(decode(-13848, 5933) + obj.getLaunch());                       
					}
				} catch (final Exception ex) {
					throw passThrough(ex);
				}
				final InputStream istream = response.getEntity().getContent();
				try {
					// The response body is written into the staging file, and the stream is closed
					// after the copy.
					FileUtils.copyInputStreamToFile(istream, tempFile);
					istream.close();
				} catch (final Exception ex) {
					throw passThrough(ex);
				}
			}

			else {
				try {
					throw new Exception(decode(-13832, 5360) + url.getProtocol() + decode(-13837, -27499)
							+ obj.getLaunch());
				} catch (final Exception ex) {
					throw passThrough(ex);
				}
			}
		} else {
			try {
				// A failed local copy is replaced by a new exception naming the launch value; the
				// original cause is not kept.
				Files.copy(file, tempFile);
			} catch (Exception einner) {
				throw new Exception(decode(-13834, 4905) + obj.getLaunch());
			}
		}

		// Now copy the file from temporary directory to our repository
		try {
			// The staged file becomes a repository entry under catId, named from base name plus
			// extension, with the user, session and current-user ids, the content object's
			// revision id and the current time.
			EntryOwner.createEntry(connection, decode(-13874, -14386), pathName, fileName + "" + fileExt, catId,
							EntryKind.file, "", tempFile, pathName + "" + fileExt,
							false, new Timestamp(new java.util.Date().getTime()),
							dataSource.getUser().getId(),
							userContext.getSession().getSessionId(),
							obj.getRevId(),
							userContext.getCurrentUser().getId());
			// The returned path is the user id followed directly by the extension: user u7 and
			// extension pdf give u7pdf, which applyContentObject then resolves to a launch path.
			return (pathName + "" + fileExt);
		} catch (final Throwable t) {
                    // Any failure while storing, even an Error, becomes an Exception naming the
                    // launch value with the original attached as cause.
                    throw new Exception(decode(-13873, -25310) + obj.getLaunch(), t);
		}
	}
    
	/**
	 * True only when the protocol equals one fixed name, ignoring case, and the URL maps to a file
	 * that exists; otherwise false.
	 */
	private final boolean isLocalFile(final URL url) {
	    try {
	        try {
	            if(decode(-13843, 18344).equalsIgnoreCase(url.getProtocol()) == false)
	                return false;
	            // the URL must also resolve to an existing file
	            if(FileUtils.toFile(url).exists() == false)
	                return false;
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }
	        return true;
	    } catch (final RuntimeException ex) {
	        throw passThrough(ex);
	    }
	}
	/**
	 * True when the protocol equals either of two fixed names, ignoring case; otherwise false.
	 */
	private final boolean isRemoteUrl(final URL url) {
	    try {
	        try {
	            if(decode(-13856, -10520).equalsIgnoreCase(url.getProtocol()) == false
	                    && decode(-13835, 27261).equalsIgnoreCase(url.getProtocol()) == false) {
	                return false;
	            }
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }
	        return true;
	    } catch (final RuntimeException ex) {
	        throw passThrough(ex);
	    }
	}

	/**
	 * Walks each catalog name piece by piece: a piece found by name becomes the current parent,
	 * while a missing piece is created under the previous parent (none for the first piece) and
	 * the newest entry owned by the user becomes the new parent. Requires a non-null catalog
	 * section.
	 */
	private String resolveCatalogId(final DocumentType document, final RequestContext dataSource) {
	    String catId = decode(-13874, -14386);
	    RepositoryEntry parentItem = null;
	    for(final String catName : document.getCatalogs().getCatalog()) {
	        // The pieces come from String.split with an empty pattern; each piece is looked up
	        // and, if missing, created as one level.
	        final String[] catdiv = catName.split("");
	        String issueId = null;
	        for(int the = 0; the < catdiv.length; the++) {
	            final Collection<RepositoryEntry> items = Loader.findByName(connection, catdiv[the]);
	            if((Object)items == null || items.isEmpty()) {
	                final String pathName = catdiv[the];
	                final String ownerId2 = dataSource.getUser().getId();
	                EntryCreator.create(connection, catId, ownerId2, pathName, issueId, "");
	                // Relies on the entry just created being the one findLatestByOwner returns for
	                // this user.
	                parentItem = Loader.findLatestByOwner(connection, ownerId2);
	                issueId = parentItem.entryId;
	                continue;
	            }
	            // When several entries share the name, the first one the collection yields is
	            // taken.
	            parentItem = items.iterator().next();
	            issueId = parentItem.entryId;
	        }
	    }
	    // Returns the entry of the last piece of the last catalog name; with no names or pieces
	    // parentItem is still null and this line throws NullPointerException.
	    return parentItem.entryId;
	}
    
	public void applyContentObject(final Enrollment current, final DocumentType document, final Info settings, 
		final RequestContext dataSource, final ContextManager requestContext, final Connection conn) throws Exception {
	    try {
	        // Order matters: the catalog folder is resolved first, the file is stored under it,
	        // its path is resolved to a launch path, the revision date is parsed, and only then
	        // are resources imported and launchers attached.
	        if(document.getContentObject() == null) return;
	        final String catId = resolveCatalogId(document, dataSource);
	        final String pathName = downloadContentObject(settings, document.getContentObject(), dataSource, catId);

	        CompositeEnrollment course;
	        // The cast requires a CompositeEnrollment; any other type throws ClassCastException,
	        // caught below like every other failure in this method.
	        course = (CompositeEnrollment) current;
	        final String launchPath = ContentType2.REPOSITORY.resolvePath(settings, pathName, true);
	        java.util.Date newDate = null;
	        java.sql.Timestamp revDate =
	                null;
	        try {
	            // A revision date the shared format cannot parse becomes an Exception naming the
	            // bad value; after a successful parse revDate is never null.
	            final java.util.Date parsed = dateFormat.parse(document.getContentObject().getRevDate());
	            newDate = new java.util.Date(parsed.getTime());
	            revDate = new java.sql.Timestamp(newDate.getTime());
	        } catch (final Throwable ex) {
	            throw new Exception(String.format(
	                    decode(-13875, -1355), document.getContentObject().getRevDate()));
	        }
	        // Three cases: a new item with revision id 0 gets an imported attempt stamped with
	        // revDate plus a launcher; with createRevision absent only a launcher is attached;
	        // otherwise a revision is imported only when createRevision is YES, and a launcher is
	        // attached either way.
	        if(!updateExisting && document.getContentObject().getRevId() == 0) {
	            importResourceWithTimestamp(current, launchPath, revDate);
	            launchResource(current, launchPath, course);
	        } else if(document.getContentObject().getCreateRevision() == null) {
	            launchResource(current, launchPath, course);
	        } else {
	            if(toBoolean(document.getContentObject().getCreateRevision()))
	                importResource(current,
	                        launchPath,
	                        document.getContentObject().getRevId(),revDate);
	            launchResource(current, launchPath, course);
	        }
	        // After the launcher work, the revision for the course id is read and set as
	        // prerequisites on the learning object loaded by the enrollment id, and bundle details
	        // are copied from the course id.
	        final String userId = current.getCourseId();
	        final ContentRevisionDao tableUtils = new ContentRevisionDao(requestContext, conn);
	        final ContentRevision itemFields;
	        itemFields = tableUtils.findRevision(userId);
	        final LearningObjectLanguageService languageBundleService = new LearningObjectLanguageService(conn, requestContext, requestContext.getRequestContext().getSession());
	        final LearningObject lot = languageBundleService.loadById(current.getId());                    
	        lot.setPrerequisites(itemFields);
	        languageBundleService.copyBundleDetails(userId, lot, current,false);
	        // Both the enrollment id and the course id are removed from the course context once
	        // the bundle copy is done.
	        requestContext.getCourseContext().remove(requestContext, current.getId());
	        requestContext.getCourseContext().remove(requestContext, userId);
	    } catch (final Throwable t) {
	        // Catches Throwable, so checked exceptions and Errors from any step above are also
	        // wrapped with this section's label.
	        throwImportError(decode(-13840, 17424), current, t);
	    }
	}

	/**
	 * Builds a generic resource pointing at the launch path, wraps it for import and requests a
	 * new revision with the given number and timestamp; each task returned is submitted to the
	 * user context's task queue on the same connection.
	 */
	private void importResource(final Enrollment object, final String objectType, 
		final int revision, final Timestamp rev) throws ImportException {
		final Resource resourceContent = new Resource(null, null, null, null);
		resourceContent.setHref(objectType);

		// forces always generic server side launch
		resourceContent.setRunTimeEnvironment(RunTimeEnvironment.GENERIC); 
		final ContextManager store = userContext;
		final Connection conObj = connection;
		final ContentPathBuilder importable = resourceContent.asImportable(null, conObj);
		// The request carries the enrollment's title, id, type, version, catalog ids and primary
		// bundle, the owner as the single owner entry, the owner's course e-signature and a fixed
		// course query.
		final CompletionRequest context = new CompletionRequest(
		        store, 
		        conObj, 
		        userContext.getCourseContext(), 
		        courseDao, 
		        ownerId, 
		        new ChoiceItem(object.getTitle(), object.getId()), 
		        object.getType(), 
		        object.getVersion(), 
		        Arrays.asList(object.getCatalogIds()), 
		        Arrays.asList(ownerId),
		        null, null, userContext.getSettings(),
		        ESignature.forCourse(ownerId), 
		        CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS,
		        object.getPrimaryBundle(),
		        null);

		// Each item is cast to PersistentTask; an item of another type throws ClassCastException.
		for (final Object item : importable.importRevision(context, revision, rev).tasks) {
	            store.getTaskQueue().submit(conObj, (PersistentTask) item);
		    }
	}

	/**
	 * Reached only for a new item with revision id 0: imports into attempt 0 of the enrollment for
	 * its user, then stamps that attempt with the revision time.
	 */
	private void importResourceWithTimestamp(final Enrollment object, final String objectType, final Timestamp rev)
		throws ImportException {
		
		    final Resource resourceContent = new Resource(null, null, null, null);
		    resourceContent.setHref(objectType);
	
		    // forces always generic server side launch
		    resourceContent.setRunTimeEnvironment(RunTimeEnvironment.GENERIC); 
		    final ContextManager store = userContext;
		    final Connection conObj = connection;
		    final ContentPathBuilder importable = resourceContent.asImportable(null, conObj);
		    final CourseAttemptDao loader = new CourseAttemptDao(conObj);
		    // Attempt number 0 is requested for the enrollment id and its user id.
		    final CourseAttempt course = loader.findAttempt(object.getId(), 0, object.getUserId());
	
		    final CompletionRequest context = new CompletionRequest(
		            store, 
		            conObj, 
		            userContext.getCourseContext(), 
		            courseDao, 
		            ownerId, 
		            new ChoiceItem(object.getTitle(), object.getId()), 
		            object.getType(), 
		            object.getVersion(), 
		            Arrays.asList(object.getCatalogIds()), 
		            Arrays.asList(ownerId),
		            null, null, 
		            userContext.getSettings(),
		            ESignature.forCourse(ownerId), 
		            CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS,
		            object.getPrimaryBundle(),
		            null);
	
		    importable.importAttempt(context, null, course);
	
		    // Start and end time both become the revision timestamp and are written twice, once
		    // through the DAO and once through the user context; a null timestamp skips both
		    // writes.
		    if(rev != null) {
			    course.setStartTime(rev);
			    course.setEndTime(rev);
	                    loader.updateAttempt(
	                            course.getCourseId(), 
	                            course.getAttemptNumber(), 
	                            rev, 
	                            CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS, 
	                            ESignature.forCourse(ownerId), 
	                            course.getFlags());
	                    loader.updateAttemptForContext(
	                            store, 
	                            course.getCourseId(), 
	                            course.getAttemptNumber(), 
	                            rev, 
	                            CourseQuery.NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS, 
	                            ESignature.forCourse(ownerId), 
	                            course.getFlags());
	            }
		
	}

	/**
	 * Points the course at the launch path, creates a launcher for the enrollment and course ids,
	 * forces the generic runtime and an update of its content item, attaches it, and sets the step
	 * to defaultLaunchState, which is 5.
	 */
	private void launchResource(final Enrollment current, final String objectType, final CompositeEnrollment course) {
	    ResourceLauncher cwItem = null;
	    ResourceLauncherFactory factory = new ResourceLauncherFactory();
	    course.setContentPath(objectType);
	    cwItem = (ResourceLauncher) factory.create(connection, current.getId(),
	            course.getCourseId());
	    cwItem.contentItem.contentObject.setHref(objectType);
	    cwItem.contentItem.contentObject.setRunTimeEnvironment(RunTimeEnvironment.GENERIC);
	    cwItem.contentItem.setForceUpdate(true);
	    course.addLauncher(cwItem);
	    course.setStep(defaultLaunchState);
	}

	public void applySessions(final Enrollment current, final DocumentType document) throws Exception {
	    try {
	        CourseSession action = null;
	        // An absent session section changes nothing in either mode.
	        if(document.getSessions() == null) return;
	        final CompositeEnrollment course = (CompositeEnrollment) current;

	        for(final SessionType session : document.getSessions().getSession()) {
	            // In update mode each document session is checked against the course's sessions
	            // with SessionMatcher; CollectionUtils.find returns the first match or null, a
	            // match is reactivated and overwritten, and no match goes to applySession. Create
	            // mode always goes to applySession.
	            if(updateExisting) {
	                action =
	                        CollectionUtils.find(course.getSessions(),
	                                new SessionMatcher(this, session));
	                if(action == null)
	                    applySession(current, session, course);
	                else {
	                    action.setActive(true);
	                    applySessionSettings(action, session, current);
	                }
	            } else {
	                applySession(current, session, course);
	            }
	        }
	    } catch (final RuntimeException ex) {
	        // Only runtime failures get this label; a date parse failure inside
	        // applySessionSettings is a checked exception and reaches the caller unwrapped.
	        throwImportError(decode(-13836, -31232), current, ex);
	    }
	}

	public void applyPermissionTemplate(final Enrollment current, final DocumentType document) throws Exception {
	    try {
	        try {
	            // No template: update mode keeps permissions, create mode revokes all
	            // learning-object permissions and grants them to ownerId. A template replaces
	            // learning-object permissions and is then applied again for third-party transcript
	            // viewing, which is not revoked first.
	            if(document.getPermissionTemplate() == null) {
	                if(updateExisting) return;

	                // Permission matrix
	                PermissionChecker.revokeAll(connection, 
	                        current.getId(), ObjectType.LEARNING_OBJECT);
	                PermissionChecker.grant(connection, 
	                        current.getId(), 
	                        ObjectType.LEARNING_OBJECT, ownerId);
	            } else {
	                PermissionChecker.revokeAll(connection, 
	                        current.getId(), ObjectType.LEARNING_OBJECT);
	                PermissionChecker.applyTemplate(connection, 
	                        document.getPermissionTemplate(), 
	                        current.getId(), ownerId, 
	                        ObjectType.LEARNING_OBJECT);
	                // Permission for allowing third parties to view transcript matrix
	                PermissionChecker.applyTemplate(connection, 
	                        document.getPermissionTemplate(), 
	                        current.getId(), ownerId, 
	                        ObjectType.THIRD_PARTY_TRANSCRIPT_VIEWING_PERMISSION);
	            }
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }
	    } catch (final RuntimeException ex) {
	        throwImportError(decode(-13850, -5489), current, ex);
	    }
	}

	public void applyTitle(final Enrollment current, final DocumentType document) {
	    try {
	        String title = "";
	        try {
	            // Update mode with no title keeps the current title; create mode with no title
	            // uses a fixed default.
	            if(updateExisting && document.getTitle() == null) return;
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }
	        if(updateExisting)
	            title = document.getTitle();
	        else
	            title = (document.getTitle() == null) ? decode(-13826, -28761) : document.getTitle();
	        current.setTitle(title);
	    } catch (final RuntimeException ex) {
	        // Unlike the sectioned methods, runtime failures here are rethrown unchanged, without
	        // a section label.
	        throw passThrough(ex);
	    }
	}

	// showInCatalog
	public void applyShowInCatalog(final Enrollment current, final DocumentType document) {
	    try {
	        // A null result from parseShowInCatalog means keep the current value, which only
	        // happens in update mode.
	        final Boolean val = parseShowInCatalog(document);
	        try {
	            if(val != null)
	                current.setShowInCatalog(val);
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }
	    } catch (final RuntimeException ex) {
	        throw passThrough(ex);
	    }
	}

	/**
	 * Absent value: null in update mode, false in create mode; present: YES gives true, anything
	 * else false.
	 */
	private Boolean parseShowInCatalog(final DocumentType document) {
	    try {
	        try {
	            if(document.getShowInCatalog() == null)
	                if(updateExisting)
	                    return null;
	                else
	                    return false;

	            return toBoolean(document.getShowInCatalog());
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }
	    } catch (final RuntimeException ex) {
	        throw passThrough(ex);
	    }
	}

	public void applyDescription(final Enrollment current, final DocumentType document) {
	    try {
	        try {
	            // An absent description keeps the current one in both modes.
	            if(document.getDescription() == null)
	                return;
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }
	        current.setDescription(document.getDescription());
	    } catch (final RuntimeException ex) {
	        throw passThrough(ex);
	    }
	}
	
	public final void applyModuleAttributes(final Enrollment current, final DocumentType document) throws Exception {
		try {
			// Absent attributes change nothing; otherwise the module attribute definition is
			// loaded once, each code is resolved through it, and the value is converted by the
			// attribute's type before being stored.
			if(document.getModuleAttributes() == null)
				return;
			final AttributeDao factory = new AttributeDao(connection);
			final AttributeDefinition attrDefinition = factory.loadDefinition(AttributeScope.MODULE);
			final Map<String, String> moduleAttributes = current.getModuleValues();
			try {
			// Update mode empties the module values before storing, so the document supplies the
			// full set; this catch only covers NumberFormatException.
			if(updateExisting)
				current.getModuleValues().clear();
			} catch (final NumberFormatException ex) {
				throw passThrough(ex);
			}
			for(final ModuleAttributeType attr : document.getModuleAttributes().getModuleAttribute()) {
				// If resolution yields null, def.getType() throws NullPointerException, which is
				// reported under this section's label.
				final DynamicAttribute def = 
						attrDefinition.getAttribute(attrDefinition.resolveCode(attr.getCode()));
				String tempVal = "";
				// A type matched by no case below keeps the empty string.
				switch(def.getType()) {
				case CHECKBOX: {
					tempVal = normalizeText(attr.getValue());
					break;
				}
				case DROP_DOWN: {
					// Drop-down values are stored as the matching choice's label, not the code
					// given in the document.
					tempVal = findChoiceValue(def, attr.getValue());
					break;
				}
				case FREE_TEXT: {
					tempVal = attr.getValue();
					break;
				}
				// Numeric values are stored as given once BigDecimal accepts them, so 12.5 passes
				// and 12,5 fails; the failure is a checked Exception and is not wrapped with the
				// section label.
				case NUMERIC: {
					tempVal = attr.getValue();
					try {
						new BigDecimal(attr.getValue());
					} catch (final NumberFormatException ex) {
						throw new Exception(String.format(
								decode(-13880, -3593), 
								attr.getCode(), current.getId()));
					}
				}
				}
				// Stored under the resolved code rather than the raw code from the document.
				moduleAttributes.put(attrDefinition.resolveCode(attr.getCode()), tempVal);
			}
		} catch (final RuntimeException ex) {
			throwImportError(decode(-13842, 17780), current, ex);
		}
	}

	/**
	 * A new enrollment gets a fresh session with a generated id, the session code, ACTIVE status,
	 * the default time zone and the created flag, linked to the course before settings are applied
	 * and it is added.
	 */
	private void applySession(final Enrollment current, final SessionType session, final CompositeEnrollment course)
		throws Exception {
		CourseSession action = null;
		if(current.getState().isNew()) {
			action =
					new CourseSession(userContext.getRequestContext().getIdGenerator().nextId(), current.getId(),
							session.getCode(), com.lorlator.appl.allocation.EnrollmentStatus.ACTIVE, 0);
			action.setTimeZone(TimeZone.getDefault());
			action.setCreated(true);
			action.setCourse(course);
			applySessionSettings(action, session, current);
			course.addSession(action);
		} else {

			// When the enrollment is not new, the first existing session is reused and overwritten
			// even if it did not match; with no sessions get(0) throws IndexOutOfBoundsException.
			action = course.getSessions().get(0);
			action.setActive(true);
			applySessionSettings(action, session, current);
		}
	}
    
	private void applySessionSettings(final CourseSession action, final SessionType session, final Enrollment current) throws Exception {
	    try {
	        try {
	            // Title and code are always overwritten; a deadline equal to a fixed keyword,
	            // ignoring case, clears both the date and the day count and stops here, and a null
	            // deadline throws NullPointerException.
	            action.setTitle(session.getTitle());
	            action.setSessionCode(session.getCode());
	            if(session.getDeadline().equalsIgnoreCase(decode(-13849, 28118))) {
	                action.setDeadline((Timestamp) null);
	                action.setDeadlineDays(0);
	                return;
	            }
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }
	        Integer timeVal = 0;
	        boolean isNumber = true;
	        try {
	            // A whole number is a relative deadline in days: 30 sets 30 days and leaves the
	            // stored date as it was.
	            timeVal = Integer.parseInt(session.getDeadline());
	            action.setDeadlineDays(timeVal);
	        } catch (final RuntimeException ex) {
	            isNumber = false;
	        }
	        // Anything else must parse with the shared date format; a ParseException is checked
	        // and propagates unwrapped.
	        if(!isNumber) {
	            java.sql.Timestamp stamp = null;
	            final java.util.Date parsed = dateFormat.parse(session.getDeadline());
	            final java.util.Date newDate = new java.util.Date(parsed.getTime());
	            try {
	                stamp = new Timestamp(newDate.getTime());
	                action.setDeadline(stamp);
	            } catch (final RuntimeException ex) {
	                throw passThrough(ex);
	            }
	            // Only date deadlines on recurring enrollments switch on notification.
	            if(current.getState().isRecurring())
	                action.setNotify(true);
	        }
	    } catch (final RuntimeException ex) {
	        throw passThrough(ex);
	    }
	}
    
	/**
	 * Maps an e-signature status name: three recognised names each give an empty string, and any
	 * other name gives ESignatureSettings.INHERITED_KEY; a null name throws NullPointerException
	 * at hashCode.
	 */
	public static String normalizeTypeName(final String name) {
	    try {
	        final String status = name;
	        int match = -1;
	        final String key = status;
	        // The hash narrows to one candidate and equals confirms it, so an unrelated string
	        // sharing a hash still falls through to the inherited key.
	        switch(key.hashCode()) {
	        case 1946980603: {
	            if(key.equals(decode(-13825, -23836))) match = 0;
	            break;
	        }
	        case -1298848381: {
	            if(key.equals(decode(-13830, 23779))) match = 1;
	            break;
	        }
	        case 1671308008: {
	            if(key.equals(decode(-13879, -29251))) match = 2;
	            break;
	        }
	        }
	        switch(match) {
	        case 0: {
	            return "";
	        }
	        case 1: {
	            return "";
	        }
	        case 2: {
	            return "";
	        }
	        }
	        return ESignatureSettings.INHERITED_KEY;
	    } catch (final RuntimeException ex) {
	        throw passThrough(ex);
	    }
	}

	private final String normalizeText(final String input) {
	    try {
	        String label = "";
	        try {
	            if(!Validate.isBlank(input))
	                return label;
	            if(input.trim().equalsIgnoreCase(""))
	                return label;
	            if(input.trim().equalsIgnoreCase(decode(-13839, -8278)))
	                return label;
	            if(input.trim().equalsIgnoreCase(""))
	                return label;
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }
	        return label;
	    } catch (final RuntimeException ex) {
	        throw passThrough(ex);
	    }
	}

	/**
	 * Returns the label of the first choice whose trimmed code equals the trimmed input ignoring
	 * case; no match gives an empty string, and a null input throws NullPointerException once a
	 * choice is tested.
	 */
	private final String findChoiceValue(final DynamicAttribute attr, final String code) {
	    try {
	        String label = "";
	        Iterable<AttributeChoice> choices = null;
	        choices = attr.getChoices();
	        for(final AttributeChoice choice : choices) {
	            if(choice.getCode().trim().equalsIgnoreCase(code.trim())) {
	                label = choice.getLabel();
	                break;
	            }
	        }
	        return label;
	    } catch (final RuntimeException ex) {
	        throw passThrough(ex);
	    }
	}

	/**
	 * Only YES maps to true; NO and null both map to false, so callers check for null first
	 * wherever null should mean keep the current value.
	 */
	public static Boolean toBoolean(final YesOrNoType c) {
	    try {
	        try {
	            if(YesOrNoType.YES == c) return true;
	        } catch (final RuntimeException ex) {
	            throw passThrough(ex);
	        }
	        return false;
	    } catch (final RuntimeException ex) {
	        throw passThrough(ex);
	    }
	}

	/**
	 * Raw table filled once by the static initializer: 38 slots, indexed as computed in decode.
	 */
	private static final String[] encodedStrings;
	/**
	 * Lazily filled cache parallel to encodedStrings; a slot stays null until decode first reads
	 * it.
	 */
	private static final String[] decodedStrings;

	static {
		// builds the encoded string table from two blobs of length-prefixed chunks
		final String[] table = new String[38];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		// The first chunk of each pass has a preset length, 7 and then the character value of '2'
		// which is 50, and every later length is the character that follows the previous chunk.
		int chunkLength = 7;
		int position = -1;
		int key = 225;
		boolean lastBlob = false;
		while (true) {
			// The pre-increment skips the length character, which is why position starts at -1.
			position++;
			final char[] chunk = blob.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				// Each character is XORed with the pass key combined with chunkMask for its
				// position modulo 7, so the masks repeat every seven characters.
				chunk[index] = (char) (chunk[index] ^ (key ^ chunkMask(index % 7)));
				index++;
			} while (index < chunk.length);
			// Entries land in the table in chunk order, first pass then second; the total must
			// stay within 38.
			table[count++] = new String(chunk).intern();
			// When the end of the chunk is still inside the blob, the character there gives the
			// next chunk length; otherwise the pass ends.
			if ((position += chunkLength) < blobLength) {
				chunkLength = blob.charAt(position);
				continue;
			}
			// After the second pass the loop stops; after the first it switches to the second blob
			// with key 102.
			if (lastBlob)
				break;
			blob = "";
			blobLength = "".length();
			chunkLength = '2';
			position = -1;
			key = 102;
			lastBlob = true;
		}
		encodedStrings = table;
		decodedStrings = new String[38];
		// The date format is built only after both tables are assigned, because decode reads them.
		dateFormat = new SimpleDateFormat(decode(-13841, 32727));
	}

    private static final boolean strictMode = false;

    private static final boolean lenientMode = true;

    private static final boolean legacyMode = false;

    private static final boolean verboseLogging = false;

    /**
     * Fields below are initialized after the static block in source order, so decode already has
     * its tables; moving them above the block would call decode on unassigned arrays.
     * typeKeyThird, typeKeySecond and typeKeyLast use the same arguments as the three names
     * normalizeTypeName recognises.
     */
    private static final String typeKeyThird = 
            decode(-13825, -23836);

    private static final String typeKeyFirst = 
            decode(-13851, 12104);

    private static final String typeKeySecond = 
            decode(-13830, 23779);
    
	private static final String typeKeyLast = 
			decode(-13879, -29251);

	private static final String typeKeyExtra = 
			decode(-13876, 22832);

	// returns the exception unchanged so that it can be rethrown
	private static <T extends Throwable> T passThrough(final T ex) {
		// Returning the argument unchanged lets callers write throw passThrough(ex) without
		// altering its type or stack trace.
		return ex;
	}

	// decodes one entry of the encoded string table and caches the result
	private static String decode(final int id, final int seedKey) {
		// The id is XORed with a fixed mask and cut to 16 bits, so decode(-13854, ...) reads slot
		// 14; seedKey only matters on the first call for a slot, since later calls return the
		// cached string.
		final int index = (id ^ 0xffffc9ec) & 0xffff;
		if (decodedStrings[index] == null) {
			final char[] chars = encodedStrings[index].toCharArray();
			// The seed is chosen from the low byte of the first stored character.
			final int seed = seedFor(chars[0] & 0xff);
			// Two running keys start from the two low bytes of seedKey minus the seed, wrapped
			// into 0..255.
			int evenKey = (seedKey & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seedKey & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even positions use evenKey and odd positions oddKey; after each character its key is
			// rotated right by three bits within a byte and XORed with the decoded character, so
			// each output depends on all earlier ones of the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// The result is interned and stored, so each slot is decoded at most once per class
			// load unless two first calls overlap.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

	/**
	 * Mask for positions 0 to 6 of a seven-character cycle; position 6 uses the default.
	 */
	private static int chunkMask(final int position) {
		switch (position) {
		case 0: return 57;
		case 1: return 202;
		case 2: return 248;
		case 3: return 119;
		case 4: return 100;
		case 5: return 32;
		default: return 6;
		}
	}

	/**
	 * Maps a byte value from 0 to 255 to the seed decode subtracts; 255 uses the default.
	 */
	private static int seedFor(final int value) {
		switch (value) {
		case 0: return 57;
		case 1: return 72;
		case 2: return 233;
		case 3: return 103;
		case 4: return 108;
		case 5: return 41;
		case 6: return 9;
		case 7: return 53;
		case 8: return 54;
		case 9: return 8;
		case 10: return 202;
		case 11: return 221;
		case 12: return 232;
		case 13: return 229;
		case 14: return 92;
		case 15: return 88;
		case 16: return 128;
		case 17: return 35;
		case 18: return 231;
		case 19: return 147;
		case 20: return 40;
		case 21: return 13;
		case 22: return 98;
		case 23: return 7;
		case 24: return 121;
		case 25: return 42;
		case 26: return 186;
		case 27: return 39;
		case 28: return 91;
		case 29: return 178;
		case 30: return 181;
		case 31: return 3;
		case 32: return 76;
		case 33: return 73;
		case 34: return 4;
		case 35: return 193;
		case 36: return 161;
		case 37: return 16;
		case 38: return 142;
		case 39: return 151;
		case 40: return 74;
		case 41: return 189;
		case 42: return 255;
		case 43: return 203;
		case 44: return 33;
		case 45: return 241;
		case 46: return 130;
		case 47: return 228;
		case 48: return 129;
		case 49: return 187;
		case 50: return 55;
		case 51: return 2;
		case 52: return 0;
		case 53: return 90;
		case 54: return 246;
		case 55: return 45;
		case 56: return 136;
		case 57: return 21;
		case 58: return 47;
		case 59: return 214;
		case 60: return 163;
		case 61: return 135;
		case 62: return 52;
		case 63: return 133;
		case 64: return 17;
		case 65: return 210;
		case 66: return 152;
		case 67: return 220;
		case 68: return 85;
		case 69: return 236;
		case 70: return 48;
		case 71: return 145;
		case 72: return 165;
		case 73: return 123;
		case 74: return 102;
		case 75: return 215;
		case 76: return 206;
		case 77: return 192;
		case 78: return 122;
		case 79: return 200;
		case 80: return 174;
		case 81: return 173;
		case 82: return 14;
		case 83: return 104;
		case 84: return 61;
		case 85: return 29;
		case 86: return 252;
		case 87: return 224;
		case 88: return 15;
		case 89: return 18;
		case 90: return 69;
		case 91: return 28;
		case 92: return 62;
		case 93: return 216;
		case 94: return 168;
		case 95: return 182;
		case 96: return 184;
		case 97: return 150;
		case 98: return 5;
		case 99: return 120;
		case 100: return 49;
		case 101: return 172;
		case 102: return 247;
		case 103: return 36;
		case 104: return 80;
		case 105: return 106;
		case 106: return 250;
		case 107: return 50;
		case 108: return 110;
		case 109: return 171;
		case 110: return 58;
		case 111: return 82;
		case 112: return 160;
		case 113: return 235;
		case 114: return 240;
		case 115: return 24;
		case 116: return 140;
		case 117: return 83;
		case 118: return 59;
		case 119: return 101;
		case 120: return 125;
		case 121: return 143;
		case 122: return 115;
		case 123: return 170;
		case 124: return 94;
		case 125: return 38;
		case 126: return 175;
		case 127: return 66;
		case 128: return 12;
		case 129: return 243;
		case 130: return 44;
		case 131: return 124;
		case 132: return 116;
		case 133: return 27;
		case 134: return 126;
		case 135: return 248;
		case 136: return 137;
		case 137: return 179;
		case 138: return 141;
		case 139: return 111;
		case 140: return 211;
		case 141: return 1;
		case 142: return 191;
		case 143: return 159;
		case 144: return 63;
		case 145: return 43;
		case 146: return 199;
		case 147: return 60;
		case 148: return 105;
		case 149: return 239;
		case 150: return 180;
		case 151: return 162;
		case 152: return 11;
		case 153: return 65;
		case 154: return 100;
		case 155: return 158;
		case 156: return 207;
		case 157: return 139;
		case 158: return 149;
		case 159: return 190;
		case 160: return 205;
		case 161: return 225;
		case 162: return 238;
		case 163: return 230;
		case 164: return 153;
		case 165: return 112;
		case 166: return 71;
		case 167: return 32;
		case 168: return 146;
		case 169: return 169;
		case 170: return 79;
		case 171: return 154;
		case 172: return 198;
		case 173: return 25;
		case 174: return 96;
		case 175: return 217;
		case 176: return 226;
		case 177: return 119;
		case 178: return 144;
		case 179: return 64;
		case 180: return 23;
		case 181: return 37;
		case 182: return 176;
		case 183: return 204;
		case 184: return 242;
		case 185: return 157;
		case 186: return 253;
		case 187: return 20;
		case 188: return 188;
		case 189: return 31;
		case 190: return 51;
		case 191: return 22;
		case 192: return 195;
		case 193: return 155;
		case 194: return 148;
		case 195: return 77;
		case 196: return 227;
		case 197: return 118;
		case 198: return 131;
		case 199: return 244;
		case 200: return 107;
		case 201: return 81;
		case 202: return 93;
		case 203: return 114;
		case 204: return 167;
		case 205: return 70;
		case 206: return 194;
		case 207: return 89;
		case 208: return 197;
		case 209: return 99;
		case 210: return 219;
		case 211: return 218;
		case 212: return 109;
		case 213: return 166;
		case 214: return 68;
		case 215: return 127;
		case 216: return 117;
		case 217: return 237;
		case 218: return 26;
		case 219: return 30;
		case 220: return 196;
		case 221: return 67;
		case 222: return 208;
		case 223: return 209;
		case 224: return 75;
		case 225: return 56;
		case 226: return 164;
		case 227: return 19;
		case 228: return 97;
		case 229: return 34;
		case 230: return 201;
		case 231: return 222;
		case 232: return 177;
		case 233: return 87;
		case 234: return 213;
		case 235: return 185;
		case 236: return 132;
		case 237: return 113;
		case 238: return 183;
		case 239: return 6;
		case 240: return 254;
		case 241: return 46;
		case 242: return 86;
		case 243: return 212;
		case 244: return 245;
		case 245: return 251;
		case 246: return 134;
		case 247: return 10;
		case 248: return 249;
		case 249: return 234;
		case 250: return 223;
		case 251: return 156;
		case 252: return 84;
		case 253: return 78;
		case 254: return 138;
		default: return 95;
		}
	}

}
