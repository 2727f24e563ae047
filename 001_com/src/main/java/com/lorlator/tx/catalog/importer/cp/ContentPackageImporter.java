/*
 * Imports an uploaded course package, or the file attached to a content-package message, and
 * passes the result to the import dispatcher or to a course importer. For an upload,
 * importContentPackage first tries to read the file itself as a Tin Can manifest. If that fails,
 * it validates the file as a content package. When validation reports one specific unsupported
 * reason, it falls back to importZipPackage, which looks inside nested archives. That step then
 * redirects to a batch import page, builds a Tin Can style resource, or stops with an error view.
 * For messages, importMessageWithAuth validates the first attached file and falls back to
 * importMessage on the same reason, and both paths end in importResource. Upload failures become
 * views set on the TransactionContext; message failures are logged and rethrown. Message, URL and
 * parameter texts come from decodeString, which reads arrays the static initializer fills once.
 */
package com.lorlator.tx.catalog.importer.cp;

import com.google.common.collect.Iterables;
import com.lorlator.security.ActiveContentException;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.catalog.progress.ProgressCache;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.course.importing.CourseImporter;
import com.lorlator.appl.course.importing.Importable;
import com.lorlator.appl.course.packages.PackageScanner;
import com.lorlator.appl.course.CourseInfo;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.tincan.manifest.TinCanActivity;
import com.lorlator.appl.tincan.manifest.TinCanPackageReader;
import com.lorlator.appl.alttincan.manifest.AltTinCanActivity;
import com.lorlator.appl.alttincan.manifest.AltTinCanPackageReader;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.aicc.importer.AiccPackageLoader;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.course.CourseInfoLoader;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.ims.content.validation.InvalidItemsException;
import com.lorlator.ims.content.validation.NoPackageFoundException;
import com.lorlator.ims.content.validation.PackageFormatException;
import com.lorlator.ims.content.validation.PackageValidator;
import com.lorlator.ims.content.validation.UnsupportedPackageException;
import com.lorlator.mekp.common.messages.ContentPackageMessage;
import com.lorlator.module.aicc.AiccImportable;
import com.lorlator.net.UploadedFile;
import com.lorlator.net.UrlBuilder;
import com.lorlator.net.NameValuePair;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.importer.ImportDispatcher;
import com.lorlator.tx.catalog.importer.batch.BatchImportSession;
import com.lorlator.tx.system.ImportErrorView;
import com.lorlator.txserver.TransactionContextImpl;
import com.lorlator.util.ListHelper;
import com.lorlator.util.ListSplitter;
import com.lorlator.util.UserSettings;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.file.ArchiveReader;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.zip.FileResult;
import com.lorlator.util.zip.ZipUtil;
import com.lorlator.archive.ArchiveException;
import com.lorlator.archive.FileSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.xml.sax.SAXException;

/**
 * Holds only static entry points and shared helpers; callers never create an instance.
 */
public final class ContentPackageImporter {
	/**
	 * Throwing here means even a reflective call to this private constructor fails instead of
	 * producing an instance.
	 */
	private ContentPackageImporter() {
		throw new AssertionError();
	}

	/**
	 * The outcome is either a dispatched Importable or a view set on context; nothing is returned
	 * or thrown. Validation uses the caller's OWASP override right. In this method
	 * allowActiveContentExceptions is read only by ActiveContentException.toView and passed on to
	 * importZipPackage.
	 */
	public static final void importContentPackage(final TransactionContext context, final UploadedFile fileSource, final boolean embeddable, final ProgressCache progress, final String importerPath, final boolean allowActiveContentExceptions) {
		try {
			final Importable importable;
			AbstractLogger.getLogger().debug(decodeString(5574, 30851) + fileSource.getName() + "");
			// A non-null activity means the upload itself parsed as a Tin Can manifest. Null means
			// it did not parse as such XML. A format problem throws PackageFormatException into
			// the handler below instead.
			TinCanActivity activity = loadTinCanManifest(context, fileSource, embeddable, progress, importerPath);
			if (activity == null) { // No Tin Can manifest, so validate it as a content package
				// The validator reports failure by throwing one of the exceptions caught below, so
				// reaching the next line means the archive passed with the configured server and
				// client namespace lists.
				PackageValidator.validate(fileSource.getFile(), context.getContextManager().getSystemSettings().getServerNamespaces().getValues(), context.getContextManager().getSystemSettings().getClientNamespaces().getValues(), context.getAccessControl().hasRight(AccessRight.RO_OWASP_OVERRIDE));
				importable = new AiccImportable(fileSource, PackageValidator.PROVIDER);
			} else { // Valid activity from the Tin Can manifest
				// The empty string becomes the resource's Tin Can path, because the manifest is
				// the upload itself rather than an entry inside an archive.
				importable = createTinCanResource(context, activity, "", fileSource, progress);
			} // else
			// Progress gets the title only after dispatch returns; on the Tin Can branch
			// createTinCanResource has already reported the same title once.
			ImportDispatcher.dispatch(context, importable);
			progress.update(context, importable.defaultTitleAndId().title);
		} catch (InvalidItemsException ex) {
			AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5572, 29604), ex);
			// Each invalid item is mapped through ItemCodeFunction, so the error view lists item
			// codes rather than exception objects.
			context.setView(new ImportErrorView(embeddable, Iterables.transform(ex.items, new ItemCodeFunction()), progress));
		} catch (PackageFormatException ex) {
			AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5572, 29604), ex);
			// When the exception has a cause, the cause's message is used as a key into the
			// context's bundle. The localized text then becomes the third part of a different
			// error message.
			ErrorMessage coursewareContent = new ErrorMessage(decodeString(5585, -3546), ex.detail);
			if(ex.getCause() != null)
				coursewareContent = new ErrorMessage(decodeString(5581, 6634), ex.detail, context.getBundle().getString(ex.getCause().getMessage()));
			context.setView(new ImportErrorView(embeddable, coursewareContent, progress));
		} catch (UnsupportedPackageException ex) {
			// Only this one reason sends the upload down the nested-archive path; any other reason
			// ends in an error view that carries ex.reason.
			if (ex.reason.equals(decodeString(5590, -14589))) {
				final Importable importable;
				try {
					// importZipPackage may already have sent a redirect or set an error view. It
					// returns null only when importTinCanZip or importAltZip set an error view.
					importable = importZipPackage(context, fileSource, embeddable, progress, importerPath, allowActiveContentExceptions);
				} catch (ActiveContentException ex2) {
					context.setView(ex2.toView(context.getLocale(), allowActiveContentExceptions));
					// Returning here skips dispatch, so the active content view built from ex2 is
					// what the user sees.
					return;
				} // catch
				// A null importable means the chosen Tin Can reader already set its own error
				// view, so nothing is dispatched.
				if (importable != null) {
					ImportDispatcher.dispatch(context, importable);
				} // if
			} else {
				AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5572, 29604), ex);
				context.setView(new ImportErrorView(embeddable, new ErrorMessage(decodeString(5592, -8487), ex.reason), progress));
			} // else
		} catch (ArchiveException ex) {
			// Archive errors are listed by showErrors beneath one fixed leading message.
			showErrors(context, embeddable, ex.errors, progress);
		} catch (ActiveContentException ex2) {
			context.setView(ex2.toView(context.getLocale(), allowActiveContentExceptions));
		} catch (RuntimeException ex) {
			AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5572, 29604), ex);
			context.setView(new ImportErrorView(embeddable, new ErrorMessage(decodeString(5593, -26614)), progress));
		} // catch
	} // importContentPackage()

	/**
	 * Message-driven counterpart of importContentPackage, with no view: failures propagate to the
	 * caller. Only the first file of the message is read. The OWASP override right comes from the
	 * user loaded for payloadUniqueId, not from a request.
	 */
	public static final void importMessageWithAuth(final ContextManager contextManager, final Connection dbConnection, final UserSettings userSettings, final SignatureInfo signatureInfo, final String payloadUniqueId, final ContentPackageMessage message, final boolean allowActiveContentExceptions) throws Exception {
		final FileSource source = message.getFile(0);
		try {
			PackageValidator.validate(source.getFile(), contextManager.getSystemSettings().getServerNamespaces().getValues(), contextManager.getSystemSettings().getClientNamespaces().getValues(), contextManager.getAccessControlManager().forUser(UserAssignment.load(contextManager, dbConnection, payloadUniqueId)).hasRight(AccessRight.RO_OWASP_OVERRIDE));
			// On success the package is imported with the validator's provider; importResource can
			// still throw ContentImportException when course metadata is missing.
			importResource(contextManager, dbConnection, userSettings, signatureInfo, payloadUniqueId, message, new AiccImportable(source, PackageValidator.PROVIDER));
		} catch (UnsupportedPackageException ex) {
			// The same single reason as in importContentPackage switches to scanning the archive
			// via importMessage. Any other reason is logged and rethrown unchanged.
			if (ex.reason.equals(decodeString(5590, -14589)))
				importMessage(contextManager, dbConnection, userSettings, signatureInfo, payloadUniqueId, message);
			else {
				AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5572, 29604), ex);
				throw ex;
			}
		}

	} // importMessageWithAuth()

	/**
	 * Builds a CourseImporter for the course named in the message and lets the importable write
	 * into it. The learning object loaded for objectId is dereferenced at once, so it must exist,
	 * and its primary bundle supplies the language used for the metadata lookup.
	 */
	private static final void importResource(final ContextManager contextManager, final Connection dbConnection, final UserSettings userSettings, final SignatureInfo signatureInfo, final String payloadUniqueId,
			final ContentPackageMessage message, final Importable importable) throws ContentImportException {
		final String payloadUniqueName = message.getPayloadUniqueName();
		final CourseInfo courseInfo = message.getCourseInfo();
		final String objectId = courseInfo.getObjectId();
		final int objectVersion = courseInfo.getVersion();
		final String lessonId = message.getLessonId();
		final String entryPoint = message.getEntryPoint();

		LearningObject primaryTranslation = contextManager.getDaoFactory().getLearningObjectDao().load(dbConnection, objectId).getPrimaryBundle();
		final CourseImporter courseImporter = new CourseImporter(contextManager, dbConnection, userSettings, contextManager.getCourseSettings(), payloadUniqueId, new TitleAndId(payloadUniqueName, objectId), false, lessonId, Collections.emptyList(), Collections.emptySet(), null, null, contextManager.getEventPublisher(), signatureInfo, courseInfo.getCourseType(), primaryTranslation, null);
		// The constructor takes no version, so it is set on the field here, before importInto
		// runs.
		courseImporter.objectVersion = objectVersion;
		// metaData serves only as an existence check for this object, version and primary
		// language; importInto receives the message's own courseInfo. For example, object A at
		// version 3 with no row in that language raises an exception naming A and 3.
		CourseInfo metaData = new CourseInfoLoader(dbConnection).load(objectId, objectVersion, primaryTranslation.getLanguage());

		if (metaData == null)
			throw new ContentImportException(decodeString(5570, 14947) + objectId + decodeString(5577, -14528) + objectVersion + "");

		importable.importInto(courseImporter, entryPoint, courseInfo);
	} // importResource()

	/**
	 * Each entry of errors is mapped through Restriction and placed after one fixed leading
	 * ErrorMessage, so an empty list still yields a view with that single message.
	 */
	private static void showErrors(final TransactionContext context, final boolean embeddable, final Iterable<String> errors, final ProgressCache progress) {
		context.setView(new ImportErrorView(embeddable, ListHelper.prepend(new ErrorMessage(decodeString(5599, -9740)), Iterables.transform(errors, new Restriction())), progress));
	} // showErrors

	/**
	 * Handles an archive that the validator rejected with the fallback reason. If PackageScanner
	 * finds packages at the top level, the user is redirected to a batch import page with the
	 * original upload. Otherwise every nested archive is examined and the method chooses a merged
	 * batch import, a Tin Can reader or a sparse package list. The AiccImportable created first is
	 * returned unchanged on redirect and IOException paths. Only the Tin Can branches replace it,
	 * possibly with null.
	 */
	private static Importable importZipPackage(final TransactionContext context, final UploadedFile fileSource, final boolean embeddable, final ProgressCache progress, final String importerPath, final boolean allowActiveContentExceptions) {
		Importable zipImportable = new AiccImportable(fileSource, PackageValidator.PROVIDER);
		final FileResult failedEntries = new FileResult();

		try {
			// Two handles on the same file: the reader feeds PackageScanner, and the ZipFile lists
			// entries and streams nested archives. Both are closed in the finally below.
			final ArchiveReader reader = ZipUtil.openArchive(fileSource.getFile());
			final ZipFile innerFileSource = new ZipFile(fileSource.getFile());
			try {
				// No package at the top level: look inside the nested archives
				if (PackageScanner.scan(reader, context.getContextManager().getSystemSettings().getServerNamespaces().getValues(), context.getContextManager().getSystemSettings().getClientNamespaces().getValues(), context.getAccessControl().hasRight(AccessRight.RO_OWASP_OVERRIDE)).isEmpty()) {
					// sparsePackages keeps nested archives that validate by themselves, each as
					// its own temp file. newContentPackages gathers packages found by scanning
					// nested archives that did not validate. Its TreeMap sorts by key, and a later
					// scan with an equal key replaces the earlier value.
					final List<UploadedFile> sparsePackages = new ArrayList<>();
					final SortedMap<String, String> newContentPackages = new TreeMap<>();
					// dbTemp receives, through zos, the entries of every nested archive that
					// failed validation, forming the merged archive handed to the batch import.
					final File dbTemp = File.createTempFile(decodeString(5579, 6149), decodeString(5589, 14873));
					final ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dbTemp));
					// Set when any entry's name equals one fixed text. It selects importAltZip
					// over importTinCanZip below, but only when no nested scan found packages.
					boolean foundMsTinCan = false;
					for (ZipEntry nested : ZipUtil.entries(innerFileSource)) {
						if (nested.getName().equals(decodeString(5588, -28860)))
							foundMsTinCan = true;
						// Only entries whose names end with the same suffix given to the temp
						// files are treated as nested archives; every other entry is skipped here.
						if (ListSplitter.endsWith(nested.getName(), decodeString(5589, 14873))) {
							// a separate temp file per nested package, since dbTemp collects the merged entries
							final File currentCourseExtracted = File.createTempFile(decodeString(5579, 6149), decodeString(5589, 14873));
							// The temp file is registered with the request's session before
							// anything is written. Files kept in sparsePackages are not deleted in
							// this method; the others are deleted in the finally further down.
							TransactionContextImpl.addTempFileToSession(context.getRequest().getSession(), currentCourseExtracted);
							final InputStream currentCourseInputStream = innerFileSource.getInputStream(nested);
							// The nested try blocks close the output file before the input stream,
							// and each close runs even if the copy throws.
							try {
								final FileOutputStream fileOutputStream = new FileOutputStream(currentCourseExtracted);
								try {
									IOUtils.copy(currentCourseInputStream, fileOutputStream);
								} finally {
									fileOutputStream.close();
								} // finally
							} finally {
								currentCourseInputStream.close();
							} // finally

							AbstractLogger.getLogger().debug(decodeString(5591, 16669) + nested.getName() + "");
							// A nested archive that passes validation on its own is queued as a
							// sparse package under its entry name and is neither scanned nor
							// merged.
							if (isValidPackage(currentCourseExtracted, context.getContextManager().getSystemSettings().getServerNamespaces().getValues(), context.getContextManager().getSystemSettings().getClientNamespaces().getValues(), context.getAccessControl().hasRight(AccessRight.RO_OWASP_OVERRIDE)))
								sparsePackages.add(new UploadedFile(nested.getName(), currentCourseExtracted));
							else {
								try {
									// Scanning and copying happen only for nested archives that
									// failed validation. An ActiveContentException from either
									// call adds its failures to failedEntries, and the loop moves
									// on to the next entry.
									newContentPackages.putAll(PackageScanner.scan(ZipUtil.openArchive(currentCourseExtracted), context.getContextManager().getSystemSettings().getServerNamespaces().getValues(), context.getContextManager().getSystemSettings().getClientNamespaces().getValues(), context.getAccessControl().hasRight(AccessRight.RO_OWASP_OVERRIDE)));
									// All nested archives are copied into one stream under their
									// own entry names. If two of them hold an entry with the same
									// name, ZipOutputStream throws a ZipException, which reaches
									// the IOException handler below.
									copyZipEntries(zos, currentCourseExtracted);
								} catch (ActiveContentException ex2) {
									failedEntries.getFailures().addAll(ex2.getResult().getFailures());
								} // catch
								finally {
									// The extracted file is deleted whether or not scanning
									// succeeded, because any entries it contributed now live in
									// dbTemp.
									currentCourseExtracted.delete();
								} // finally
							} // else
						}
					} // for
					// Failures collected from every nested archive are reported together after the
					// loop rather than at the first bad archive.
					ZipUtil.throwIfFailed(failedEntries);
					zos.close();

					// Packages found inside nested archives take precedence over both Tin Can
					// checks and the sparse list.
					if (!newContentPackages.isEmpty()) {
						BatchImportSession.setSourceFile(context, new UploadedFile(fileSource.getName(), dbTemp));
						// The merged dbTemp, not the upload, becomes the batch source. The
						// redirect carries the platform default charset name, the progress id and
						// importerPath.
						context.getResponse().sendRedirect(new UrlBuilder(decodeString(5594, -12034), new NameValuePair(decodeString(5576, 22939), Charset.defaultCharset().name()), new NameValuePair(decodeString(5571, 2022), progress.getId()), new NameValuePair(decodeString(5575, 23640), importerPath)).toString());
					} else {
						// With no merged packages dbTemp is discarded. The remaining choice runs
						// in this order: the fixed entry name selects importAltZip, no sparse
						// packages selects importTinCanZip, and otherwise the sparse list is
						// stored.
						dbTemp.delete();
						if (foundMsTinCan)
							zipImportable = importAltZip(context, innerFileSource, fileSource, embeddable, progress);
						else if (sparsePackages.isEmpty())
							zipImportable = importTinCanZip(context, innerFileSource, fileSource, embeddable, progress);
						else {
							// The original upload stays the batch source, and the sparse list is
							// stored alongside it in the session before the redirect, which
							// carries only the progress id.
							BatchImportSession.setSourceFile(context, fileSource);
							BatchImportSession.setSparsePackages(context, new SparsePackageList(sparsePackages));
							context.getResponse().sendRedirect(new UrlBuilder(decodeString(5598, 12803), new NameValuePair(decodeString(5571, 2022), progress.getId())).toString());
						} // else
					} // else
				} else {
					BatchImportSession.setSourceFile(context, fileSource);
					// Same target and parameters as the merged case, plus one extra parameter
					// copied from the request parameter of the same name.
					context.getResponse().sendRedirect(new UrlBuilder(decodeString(5594, -12034), new NameValuePair(decodeString(5576, 22939), Charset.defaultCharset().name()), new NameValuePair(decodeString(5571, 2022), progress.getId()), new NameValuePair(decodeString(5575, 23640), importerPath), new NameValuePair(decodeString(5595, 11027), context.getStringParameter(decodeString(5595, 11027)))).toString());
				} // if
			} finally {
				if (innerFileSource != null)
					innerFileSource.close();
				if (reader != null)
					reader.close();
			} // finally
		} catch (IOException ex) {
			// IOException covers opening the archive, extracting and copying entries, duplicate
			// merged entries and sendRedirect. In each case the user sees only showErrors' leading
			// message.
			AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5597, 24911), ex);
			showErrors(context, embeddable, Collections.<String>emptyList(), progress);
		} // catch
		return zipImportable;
	} // importZipPackage()

	/**
	 * Returns an xAPI resource built from the manifest that TinCanPackageReader finds in the
	 * archive, or null after setting an error view. A missing manifest and an
	 * UnsupportedPackageException produce the same message. The declared IOException propagates to
	 * importZipPackage's handler.
	 */
	private static Importable importTinCanZip(final TransactionContext context, final ZipFile innerFileSource, final UploadedFile fileSource, final boolean embeddable, final ProgressCache progress) throws IOException {
		Importable importable = null;
		try {
			TinCanPackageReader loader = new TinCanPackageReader(innerFileSource);
			if (loader.hasManifest()) {
				AbstractLogger.getLogger().debug(decodeString(5573, 28700) + fileSource.getName());
				importable = createTinCanResource(context, TinCanActivity.parse(loader.getManifestStream()), loader.getTincanPath(), fileSource, progress);
			}
			else {
				context.setView(new ImportErrorView(embeddable, new ErrorMessage(decodeString(5586,31438)), progress));
			}
		} catch (org.xml.sax.SAXException ex) {
			AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5572, 29604));
			// The second part is the same fixed detail that loadTinCanManifest attaches when it
			// rethrows PackageFormatException.
			context.setView(new ImportErrorView(embeddable, new ErrorMessage(decodeString(5580, 7335), decodeString(5584, -26966)), progress));
		} catch (PackageFormatException ex) {
			AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5572, 29604));
			// As in importContentPackage, a cause's message is looked up in the context's bundle,
			// but this method uses different message texts for the two cases.
			ErrorMessage coursewareContent = new ErrorMessage(decodeString(5580, 7335), ex.detail);
			if(ex.getCause() != null)
				coursewareContent = new ErrorMessage(decodeString(5578, -27275), ex.detail, context.getBundle().getString(ex.getCause().getMessage()));
			context.setView(new ImportErrorView(embeddable, coursewareContent, progress));
		} catch (UnsupportedPackageException ex) {
			AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5572, 29604));
			context.setView(new ImportErrorView(embeddable, new ErrorMessage(decodeString(5586, 31438)), progress));
		} // catch
		return importable;
	}

	/**
	 * Follows importTinCanZip step for step with AltTinCanPackageReader and AltTinCanActivity. Its
	 * parse-failure detail is the text that importZipPackage compares against entry names, not the
	 * Tin Can detail.
	 */
	private static Importable importAltZip(final TransactionContext context, final ZipFile innerFileSource, final UploadedFile fileSource, final boolean embeddable, final ProgressCache progress) throws IOException {
		Importable importable = null;
		try {
			AltTinCanPackageReader loader = new AltTinCanPackageReader(innerFileSource);
			if (loader.hasManifest()) {
				AbstractLogger.getLogger().debug(decodeString(5583, -13455) + fileSource.getName());
				importable = createAltResource(context, AltTinCanActivity.parse(loader.getManifestStream()), loader.getTincanPath(), fileSource, progress);
			}
			else {
				context.setView(new ImportErrorView(embeddable, new ErrorMessage(decodeString(5586,31438)), progress));
			}
		} catch (org.xml.sax.SAXException ex) {
			AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5572, 29604));
			context.setView(new ImportErrorView(embeddable, new ErrorMessage(decodeString(5580, 7335), decodeString(5588, -28860)), progress));
		} catch (PackageFormatException ex) {
			AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5572, 29604));
			ErrorMessage coursewareContent = new ErrorMessage(decodeString(5580, 7335), ex.detail);
			if(ex.getCause() != null)
				coursewareContent = new ErrorMessage(decodeString(5578, -27275), ex.detail, context.getBundle().getString(ex.getCause().getMessage()));
			context.setView(new ImportErrorView(embeddable, coursewareContent, progress));
		} catch (UnsupportedPackageException ex) {
			AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5572, 29604));
			context.setView(new ImportErrorView(embeddable, new ErrorMessage(decodeString(5586, 31438)), progress));
		} // catch
		return importable;
	}

	/**
	 * Tries to parse the whole uploaded file as a Tin Can manifest. A SAXException yields null, so
	 * the caller goes on to validate the file as a package. The stream is read directly from the
	 * uploaded file, not from an archive entry.
	 */
	private static TinCanActivity loadTinCanManifest(final TransactionContext context, final UploadedFile fileSource, boolean embeddable, final ProgressCache progress, String importerPath) throws PackageFormatException {
		TinCanActivity activity = null;
		// Early Tin Can detection
		try {
			activity = TinCanActivity.parse(new FileInputStream(fileSource.getFile()));
		} catch (PackageFormatException ex) {
			// The rethrown exception keeps the original cause but replaces the detail with a fixed
			// text, so the caller's handler shows that text and looks up the cause's message.
			throw new PackageFormatException(decodeString(5584, -26966), ex.getCause());
		} catch (SAXException ex) {
			// Pass to next step to try to import
		} catch (IOException ex) {
			// Wrapping a read failure in RuntimeException lets importContentPackage's catch-all
			// turn it into its generic error view.
			throw new RuntimeException(ex);
		} // catch
		return activity;
	}

	/**
	 * Builds a Resource from the manifest's launch URL under the XAPI run-time and the resource
	 * view page, copying id, title, description and activity id. The parameter named activityId is
	 * stored as the Tin Can path, not as the activity id. The resulting Importable's default title
	 * is reported to progress before it is returned.
	 */
	private static Importable createTinCanResource(final TransactionContext context, final TinCanActivity activity, String activityId, final UploadedFile fileSource, final ProgressCache progress) {
		final Resource msTinCanObj = new Resource(activity.getLaunchUrl(), RunTimeEnvironment.XAPI, null, NavPage.RESOURCE_VIEW.toString());
		msTinCanObj.setId(activity.getId());
		msTinCanObj.setTitle(activity.getTitle());
		msTinCanObj.setDescription(activity.getDescription());
		// Both Tin Can flavours use this same fixed parent transaction code.
		msTinCanObj.setParentTxCode(decodeString(5587, 25227));
		msTinCanObj.setSourceFile(fileSource);
		msTinCanObj.setTincanActivityId(activity.getActivityId());
		msTinCanObj.setTincanPath(activityId);

		// The Importable is tied to the context's absolute base URL and its database connection.
		final Importable importable = msTinCanObj.asImportable(context.getAbsoluteBaseUrl(), context.getConnection());
		progress.update(context, importable.defaultTitleAndId().title);
		return importable;
	}

	/**
	 * Mirrors createTinCanResource field by field for AltTinCanActivity, so both flavours import
	 * as XAPI resources with the same view page and parent code.
	 */
	private static Importable createAltResource(final TransactionContext context, final AltTinCanActivity activity, String activityId, final UploadedFile fileSource, final ProgressCache progress) {
		final Resource msTinCanObj = new Resource(activity.getLaunchUrl(), RunTimeEnvironment.XAPI, null, NavPage.RESOURCE_VIEW.toString());
		msTinCanObj.setId(activity.getId());
		msTinCanObj.setTitle(activity.getTitle());
		msTinCanObj.setDescription(activity.getDescription());
		msTinCanObj.setParentTxCode(decodeString(5587, 25227));
		msTinCanObj.setSourceFile(fileSource);
		msTinCanObj.setTincanActivityId(activity.getActivityId());
		msTinCanObj.setTincanPath(activityId);

		final Importable importable = msTinCanObj.asImportable(context.getAbsoluteBaseUrl(), context.getConnection());
		progress.update(context, importable.defaultTitleAndId().title);
		return importable;
	}

	/**
	 * Message-path fallback that scans the first attached file for packages and throws instead of
	 * setting views. The scan result is checked only for emptiness. The user is loaded from
	 * payloadUniqueId once for the scan and twice more for the provider's OWASP right.
	 */
	private static final void importMessage(final ContextManager contextManager, final Connection dbConnection, final UserSettings userSettings, final SignatureInfo signatureInfo, final String payloadUniqueId, final ContentPackageMessage message) throws IOException, NoPackageFoundException, ContentImportException {
		final FileSource source = message.getFile(0);

		try {
			final ArchiveReader reader = ZipUtil.openArchive(source.getFile());
			try {
				final Map<?, ?> packages = PackageScanner.scan(reader, contextManager.getSystemSettings().getServerNamespaces().getValues(), contextManager.getSystemSettings().getClientNamespaces().getValues(),
						contextManager.getAccessControlManager().forUser(UserAssignment.load(contextManager, dbConnection, payloadUniqueId)).hasRight(AccessRight.RO_OWASP_OVERRIDE));
				if (packages.isEmpty())
					throw new NoPackageFoundException(decodeString(5596, -6164));
				// A null entry point selects one fixed provider name. The same text is both stored
				// on the AiccImportable and given to AiccPackageLoader.createProvider.
				final String provider = message.getEntryPoint() != null ? message.getEntryPoint() : decodeString(5582, -27574);
				importResource(contextManager, dbConnection, userSettings, signatureInfo, payloadUniqueId, message, new AiccImportable(source, provider, AiccPackageLoader.createProvider(provider, contextManager.getSystemSettings().getServerNamespaces().getValues(), contextManager.getSystemSettings().getClientNamespaces().getValues(), contextManager.getAccessControlManager().forUser(UserAssignment.load(contextManager, dbConnection, payloadUniqueId)).hasRight(AccessRight.RO_OWASP_OVERRIDE))));
			} finally {
				// The reader is closed even when importResource throws.
				if (reader != null)
					reader.close();
			} // finally
		} catch (IOException ex) {
			// Unlike the upload path, the failure is logged and rethrown to the caller.
			AbstractLogger.getLogger().log(LogLevel.INFO, decodeString(5597, 24911), ex);
			throw ex;
		} // catch
	} // importMessage()

	/**
	 * Checks if a package passes validation, without importing it or showing anything to the user.
	 *
	 * @param file
	 *            the package file to open
	 * @param serverNamespaces
	 *            the server namespace list
	 * @param clientNamespaces
	 *            the client namespace list
	 * @param allowActiveContentExceptions
	 *            whether active content is allowed
	 * @return whether the package passed validation
	 */
	private static final boolean isValidPackage(final File file, final List<String> serverNamespaces, final List<String> clientNamespaces, final boolean allowActiveContentExceptions) {
		// Each of the five validator exceptions maps to false; any other exception propagates.
		// Callers pass the OWASP override right as the last argument.
		try {
			PackageValidator.validate(file, serverNamespaces, clientNamespaces, allowActiveContentExceptions);
			return true;
		} catch (ArchiveException ex) {
			return false;
		} catch (PackageFormatException ex) {
			return false;
		} catch (UnsupportedPackageException ex) {
			return false;
		} catch (InvalidItemsException ex) {
			return false;
		} catch (ActiveContentException ex) {
			return false;
		} // catch
	} // isValidPackage()

	/**
	 * Copies every entry of the archive given as dbTemp into zos under its original name.
	 * importZipPackage passes the extracted nested archive here, not the merged output. This
	 * method opens and closes its own ZipFile and leaves zos open for further entries.
	 */
	private static void copyZipEntries(final ZipOutputStream zos, final File dbTemp) throws IOException {

		final ZipFile existingContentZip = new ZipFile(dbTemp);
		final byte buffer[] = new byte[512];
		try {
			for (ZipEntry entry : ZipUtil.entries(existingContentZip)) {
				// A fresh ZipEntry carrying only the name makes ZipOutputStream compute size and
				// CRC itself instead of reusing the source entry's values.
				zos.putNextEntry(new ZipEntry(entry.getName()));
				InputStream zipIn = existingContentZip.getInputStream(entry);
				while(0 < zipIn.available()) {
					int amount = zipIn.read(buffer);
					zos.write(buffer, 0, amount);
				} // while
				zipIn.close();
				// closeEntry finishes the current entry so the next putNextEntry starts cleanly.
				zos.closeEntry();
			} // for
		} finally {
			existingContentZip.close();
		} // finally
	}

	/**
	 * Returns the string stored at index (id ^ 5598) & 65535. It computes that string on first use
	 * from encodedStrings and keeps it in decodedStrings. The key supplies two 8-bit starting
	 * values, and both are shifted by a seed chosen from the first character.
	 */
	private static String decodeString(int id, int key) {
		// Ids 5570 through 5599 map one-to-one onto indexes 0 to 29; for example 5599 gives 1 and
		// 5570 gives 28.
		int index = (id ^ 5598) & 65535;
		// Each index is computed once, so later calls with the same id return the stored string
		// whatever key they pass.
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int seed;
			// The low byte of the first character selects the seed; cases cover 0 to 254, and only
			// 255 reaches the default.
			switch (chars[0] & 255) {
			case 0:
				seed = 253;
				break;
			case 1:
				seed = 126;
				break;
			case 2:
				seed = 52;
				break;
			case 3:
				seed = 101;
				break;
			case 4:
				seed = 157;
				break;
			case 5:
				seed = 108;
				break;
			case 6:
				seed = 141;
				break;
			case 7:
				seed = 230;
				break;
			case 8:
				seed = 216;
				break;
			case 9:
				seed = 34;
				break;
			case 10:
				seed = 163;
				break;
			case 11:
				seed = 195;
				break;
			case 12:
				seed = 97;
				break;
			case 13:
				seed = 136;
				break;
			case 14:
				seed = 146;
				break;
			case 15:
				seed = 205;
				break;
			case 16:
				seed = 206;
				break;
			case 17:
				seed = 139;
				break;
			case 18:
				seed = 87;
				break;
			case 19:
				seed = 91;
				break;
			case 20:
				seed = 14;
				break;
			case 21:
				seed = 16;
				break;
			case 22:
				seed = 17;
				break;
			case 23:
				seed = 203;
				break;
			case 24:
				seed = 9;
				break;
			case 25:
				seed = 2;
				break;
			case 26:
				seed = 175;
				break;
			case 27:
				seed = 48;
				break;
			case 28:
				seed = 182;
				break;
			case 29:
				seed = 43;
				break;
			case 30:
				seed = 225;
				break;
			case 31:
				seed = 55;
				break;
			case 32:
				seed = 171;
				break;
			case 33:
				seed = 142;
				break;
			case 34:
				seed = 96;
				break;
			case 35:
				seed = 164;
				break;
			case 36:
				seed = 28;
				break;
			case 37:
				seed = 218;
				break;
			case 38:
				seed = 251;
				break;
			case 39:
				seed = 183;
				break;
			case 40:
				seed = 236;
				break;
			case 41:
				seed = 169;
				break;
			case 42:
				seed = 155;
				break;
			case 43:
				seed = 149;
				break;
			case 44:
				seed = 71;
				break;
			case 45:
				seed = 13;
				break;
			case 46:
				seed = 181;
				break;
			case 47:
				seed = 24;
				break;
			case 48:
				seed = 95;
				break;
			case 49:
				seed = 98;
				break;
			case 50:
				seed = 168;
				break;
			case 51:
				seed = 156;
				break;
			case 52:
				seed = 120;
				break;
			case 53:
				seed = 64;
				break;
			case 54:
				seed = 242;
				break;
			case 55:
				seed = 137;
				break;
			case 56:
				seed = 150;
				break;
			case 57:
				seed = 38;
				break;
			case 58:
				seed = 26;
				break;
			case 59:
				seed = 250;
				break;
			case 60:
				seed = 204;
				break;
			case 61:
				seed = 127;
				break;
			case 62:
				seed = 15;
				break;
			case 63:
				seed = 116;
				break;
			case 64:
				seed = 235;
				break;
			case 65:
				seed = 237;
				break;
			case 66:
				seed = 56;
				break;
			case 67:
				seed = 18;
				break;
			case 68:
				seed = 165;
				break;
			case 69:
				seed = 134;
				break;
			case 70:
				seed = 119;
				break;
			case 71:
				seed = 202;
				break;
			case 72:
				seed = 135;
				break;
			case 73:
				seed = 11;
				break;
			case 74:
				seed = 133;
				break;
			case 75:
				seed = 19;
				break;
			case 76:
				seed = 189;
				break;
			case 77:
				seed = 42;
				break;
			case 78:
				seed = 219;
				break;
			case 79:
				seed = 153;
				break;
			case 80:
				seed = 37;
				break;
			case 81:
				seed = 93;
				break;
			case 82:
				seed = 162;
				break;
			case 83:
				seed = 254;
				break;
			case 84:
				seed = 78;
				break;
			case 85:
				seed = 61;
				break;
			case 86:
				seed = 103;
				break;
			case 87:
				seed = 102;
				break;
			case 88:
				seed = 240;
				break;
			case 89:
				seed = 198;
				break;
			case 90:
				seed = 81;
				break;
			case 91:
				seed = 208;
				break;
			case 92:
				seed = 201;
				break;
			case 93:
				seed = 94;
				break;
			case 94:
				seed = 222;
				break;
			case 95:
				seed = 84;
				break;
			case 96:
				seed = 4;
				break;
			case 97:
				seed = 6;
				break;
			case 98:
				seed = 70;
				break;
			case 99:
				seed = 147;
				break;
			case 100:
				seed = 68;
				break;
			case 101:
				seed = 154;
				break;
			case 102:
				seed = 176;
				break;
			case 103:
				seed = 85;
				break;
			case 104:
				seed = 241;
				break;
			case 105:
				seed = 148;
				break;
			case 106:
				seed = 144;
				break;
			case 107:
				seed = 211;
				break;
			case 108:
				seed = 140;
				break;
			case 109:
				seed = 54;
				break;
			case 110:
				seed = 215;
				break;
			case 111:
				seed = 247;
				break;
			case 112:
				seed = 67;
				break;
			case 113:
				seed = 25;
				break;
			case 114:
				seed = 229;
				break;
			case 115:
				seed = 233;
				break;
			case 116:
				seed = 22;
				break;
			case 117:
				seed = 92;
				break;
			case 118:
				seed = 62;
				break;
			case 119:
				seed = 220;
				break;
			case 120:
				seed = 82;
				break;
			case 121:
				seed = 50;
				break;
			case 122:
				seed = 179;
				break;
			case 123:
				seed = 210;
				break;
			case 124:
				seed = 143;
				break;
			case 125:
				seed = 77;
				break;
			case 126:
				seed = 173;
				break;
			case 127:
				seed = 66;
				break;
			case 128:
				seed = 217;
				break;
			case 129:
				seed = 0;
				break;
			case 130:
				seed = 89;
				break;
			case 131:
				seed = 238;
				break;
			case 132:
				seed = 207;
				break;
			case 133:
				seed = 167;
				break;
			case 134:
				seed = 174;
				break;
			case 135:
				seed = 152;
				break;
			case 136:
				seed = 57;
				break;
			case 137:
				seed = 23;
				break;
			case 138:
				seed = 193;
				break;
			case 139:
				seed = 245;
				break;
			case 140:
				seed = 29;
				break;
			case 141:
				seed = 111;
				break;
			case 142:
				seed = 51;
				break;
			case 143:
				seed = 27;
				break;
			case 144:
				seed = 41;
				break;
			case 145:
				seed = 109;
				break;
			case 146:
				seed = 1;
				break;
			case 147:
				seed = 128;
				break;
			case 148:
				seed = 255;
				break;
			case 149:
				seed = 31;
				break;
			case 150:
				seed = 130;
				break;
			case 151:
				seed = 178;
				break;
			case 152:
				seed = 158;
				break;
			case 153:
				seed = 118;
				break;
			case 154:
				seed = 60;
				break;
			case 155:
				seed = 20;
				break;
			case 156:
				seed = 122;
				break;
			case 157:
				seed = 113;
				break;
			case 158:
				seed = 243;
				break;
			case 159:
				seed = 160;
				break;
			case 160:
				seed = 194;
				break;
			case 161:
				seed = 232;
				break;
			case 162:
				seed = 63;
				break;
			case 163:
				seed = 44;
				break;
			case 164:
				seed = 172;
				break;
			case 165:
				seed = 234;
				break;
			case 166:
				seed = 114;
				break;
			case 167:
				seed = 86;
				break;
			case 168:
				seed = 76;
				break;
			case 169:
				seed = 36;
				break;
			case 170:
				seed = 209;
				break;
			case 171:
				seed = 159;
				break;
			case 172:
				seed = 58;
				break;
			case 173:
				seed = 227;
				break;
			case 174:
				seed = 12;
				break;
			case 175:
				seed = 200;
				break;
			case 176:
				seed = 30;
				break;
			case 177:
				seed = 53;
				break;
			case 178:
				seed = 212;
				break;
			case 179:
				seed = 124;
				break;
			case 180:
				seed = 249;
				break;
			case 181:
				seed = 213;
				break;
			case 182:
				seed = 100;
				break;
			case 183:
				seed = 190;
				break;
			case 184:
				seed = 21;
				break;
			case 185:
				seed = 239;
				break;
			case 186:
				seed = 248;
				break;
			case 187:
				seed = 110;
				break;
			case 188:
				seed = 121;
				break;
			case 189:
				seed = 79;
				break;
			case 190:
				seed = 191;
				break;
			case 191:
				seed = 3;
				break;
			case 192:
				seed = 192;
				break;
			case 193:
				seed = 246;
				break;
			case 194:
				seed = 45;
				break;
			case 195:
				seed = 5;
				break;
			case 196:
				seed = 226;
				break;
			case 197:
				seed = 106;
				break;
			case 198:
				seed = 39;
				break;
			case 199:
				seed = 33;
				break;
			case 200:
				seed = 252;
				break;
			case 201:
				seed = 151;
				break;
			case 202:
				seed = 196;
				break;
			case 203:
				seed = 123;
				break;
			case 204:
				seed = 69;
				break;
			case 205:
				seed = 73;
				break;
			case 206:
				seed = 131;
				break;
			case 207:
				seed = 186;
				break;
			case 208:
				seed = 8;
				break;
			case 209:
				seed = 231;
				break;
			case 210:
				seed = 75;
				break;
			case 211:
				seed = 145;
				break;
			case 212:
				seed = 32;
				break;
			case 213:
				seed = 46;
				break;
			case 214:
				seed = 185;
				break;
			case 215:
				seed = 65;
				break;
			case 216:
				seed = 40;
				break;
			case 217:
				seed = 112;
				break;
			case 218:
				seed = 184;
				break;
			case 219:
				seed = 49;
				break;
			case 220:
				seed = 221;
				break;
			case 221:
				seed = 187;
				break;
			case 222:
				seed = 132;
				break;
			case 223:
				seed = 80;
				break;
			case 224:
				seed = 105;
				break;
			case 225:
				seed = 161;
				break;
			case 226:
				seed = 214;
				break;
			case 227:
				seed = 74;
				break;
			case 228:
				seed = 180;
				break;
			case 229:
				seed = 90;
				break;
			case 230:
				seed = 125;
				break;
			case 231:
				seed = 117;
				break;
			case 232:
				seed = 166;
				break;
			case 233:
				seed = 47;
				break;
			case 234:
				seed = 107;
				break;
			case 235:
				seed = 59;
				break;
			case 236:
				seed = 104;
				break;
			case 237:
				seed = 115;
				break;
			case 238:
				seed = 138;
				break;
			case 239:
				seed = 7;
				break;
			case 240:
				seed = 10;
				break;
			case 241:
				seed = 88;
				break;
			case 242:
				seed = 99;
				break;
			case 243:
				seed = 129;
				break;
			case 244:
				seed = 83;
				break;
			case 245:
				seed = 199;
				break;
			case 246:
				seed = 35;
				break;
			case 247:
				seed = 223;
				break;
			case 248:
				seed = 72;
				break;
			case 249:
				seed = 170;
				break;
			case 250:
				seed = 188;
				break;
			case 251:
				seed = 177;
				break;
			case 252:
				seed = 197;
				break;
			case 253:
				seed = 224;
				break;
			case 254:
				seed = 228;
				break;
			default:
				seed = 244;
				break;
			}
			int offset = seed;
			// The key's low byte minus the seed, wrapped into 0 to 255. For example, key 30851 has
			// low byte 131; with seed 150 this gives 131 - 150 = -19, plus 256 = 237.
			int evenKey = (key & 255) - offset;
			if (evenKey < 0)
				evenKey += 256;
			// Bits 8 to 15 of the key, wrapped the same way. Key 30851 has high byte 120; a
			// negative key such as -3546 becomes 61990 after masking, giving high byte 242 and low
			// byte 38.
			int oddKey = ((key & 65535) >>> 8) - offset;
			if (oddKey < 0)
				oddKey += 256;
			for (int i = 0; i < chars.length; i++) {
				// Even positions use evenKey and odd positions use oddKey, so the two byte streams
				// evolve independently.
				if (i % 2 == 0) {
					chars[i] ^= evenKey;
					// The key is rotated right by 3 within 8 bits, then XORed with the character
					// just produced. For example, 237 rotates to 189 before that XOR.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 255;
				} else {
					chars[i] ^= oddKey;
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 255;
				}
			}
			// Interning lets every later caller share one instance of the finished string.
			decodedStrings[index] = (new String(chars)).intern();
		}
		return decodedStrings[index];
	}

	/**
	 * The 30 strings built by the static initializer, in the order their chunks occur, so a
	 * chunk's position is its index.
	 */
	private static final String[] encodedStrings;
	/**
	 * Same length as encodedStrings; each slot stays null until decodeString first fills it.
	 */
	private static final String[] decodedStrings;
	static {
		// Splits two packed literals into chunks, XORs each chunk with a position-based mask and
		// stores the results in order. The array's fixed length of 30 bounds the number of chunks.
		String[] strings = new String[30];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first literal starts with a 15-character chunk and uses seed 191.
		int chunkLength = 15;
		int seed = 191;
		boolean secondPart = false;
		// Each pass increments pos first, so starting at -1 begins at index 0, and later passes
		// step over the length character in front of each chunk. For example, a first chunk covers
		// 0 to 14, index 15 holds the next length, and the next chunk starts at 16.
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				// The mask repeats every 7 characters. With seed 191, position 0 uses 191 ^ 36 =
				// 155, position 1 uses 191 ^ 76 = 243, and position 7 uses 155 again.
				switch (k % 7) {
				case 0:
					mask = 36;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 9;
					break;
				case 3:
					mask = 30;
					break;
				case 4:
					mask = 64;
					break;
				case 5:
					mask = 96;
					break;
				default:
					mask = 17;
					break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
				k++;
			} while (k < chars.length);
			// count advances once per chunk, which fixes the index at which decodeString later
			// finds each string.
			strings[count++] = new String(chars).intern();
			pos += chunkLength;
			// Any character left over is the length of the next chunk in the same literal.
			if (pos < packedLength) {
				// each following chunk is prefixed by its length
				chunkLength = packed.charAt(pos);
				continue;
			}
			// The loop ends only after the second literal is used up.
			if (secondPart)
				break;
			// the second packed string starts with a 9 char chunk and uses another seed
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			// The second literal starts with a 9-character chunk and uses seed 122, with pos reset
			// so its scan also starts at index 0.
			chunkLength = 9;
			seed = 122;
			pos = -1;
		}
		encodedStrings = strings;
		// The cache starts empty and matches the size of encodedStrings, so every index
		// decodeString accepts has a slot.
		decodedStrings = new String[30];
	}

} // ContentPackageImporter
