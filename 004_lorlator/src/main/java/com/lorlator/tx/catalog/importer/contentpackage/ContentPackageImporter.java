/*
 * Imports an uploaded course package, either from a web transaction through importPackage or from
 * a queued message through importPackageValidated. Failures become error views on the web route
 * and thrown exceptions on the message route. A web upload is first read as a Tin Can activity; if
 * that fails, it goes through PackageValidator and is wrapped in a CourseLaunch. One
 * unsupported-package reason sends it instead to importZipPackage, which looks inside the archive
 * and then either redirects to a batch page or builds a resource from an archive or Tin Can
 * manifest. The message route validates the attachment, falls back to importAiccPackage for that
 * same reason, and ends in processCoursePackage. Message, URL and parameter strings come from
 * decode, which reads a table that the static initializer unpacks once.
 */
package com.lorlator.tx.catalog.importer.contentpackage;

import com.google.common.collect.Iterables;
import com.lorlator.aicc.loader.AiccLoader;
import com.lorlator.appl.access.Permission;
import com.lorlator.appl.catalog.model.AttributeTypeMap;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.course.CourseRevision;
import com.lorlator.appl.course.importing.CourseImportRequest;
import com.lorlator.appl.course.importing.Importable;
import com.lorlator.appl.course.validation.CourseValidator;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.legacy.archive.ArchiveActivity;
import com.lorlator.appl.legacy.archive.ArchiveDiagnostics;
import com.lorlator.appl.tincan.archive.Diagnostics;
import com.lorlator.appl.tincan.archive.TinCanActivity;
import com.lorlator.appl.user.UserFinder;
import com.lorlator.appl.allocation.Module;
import com.lorlator.core.ContextManager;
import com.lorlator.course.launch.CourseLaunch;
import com.lorlator.dao.appl.course.CourseRevisionDao;
import com.lorlator.dao.content.LearningObjectContent;
import com.lorlator.error.CourseMode;
import com.lorlator.ims.packages.validation.PackageParseException;
import com.lorlator.ims.packages.validation.PackageRejectedException;
import com.lorlator.ims.packages.validation.PackageValidationException;
import com.lorlator.ims.packages.validation.PackageValidator;
import com.lorlator.ims.packages.validation.UnsupportedPackageException;
import com.lorlator.mekp.common.messages.ContentPackageMessage;
import com.lorlator.net.FileEntry;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.QueryUrl;
import com.lorlator.resource.ArchiveException;
import com.lorlator.packaging.PackageFile;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.importer.Importer;
import com.lorlator.tx.catalog.importer.batch.BatchImporter;
import com.lorlator.tx.system.ValueComparator;
import com.lorlator.txserver.TransactionContextImpl;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Indexing;
import com.lorlator.util.SessionState;
import com.lorlator.util.StringLimiter;
import com.lorlator.util.archive.ExtractionResult;
import com.lorlator.util.archive.ZipUtils;
import com.lorlator.util.file.ZipHandle;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.Loggers;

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
 * Holds only static routines; apart from locals, its only state is the string table and its
 * per-index cache.
 */
public final class ContentPackageImporter {

    /**
     * Always throws, so the class is never instantiated, not even through reflection; every member
     * is used statically.
     */
    private ContentPackageImporter() {
        throw new AssertionError();
    }

    public static final void importPackage(
            final TransactionContext context,
            final FileEntry source,
            final boolean usePagedFlow,
            final AttributeTypeMap tilePositions,
            final String browseMode,
            final boolean applFeedbackEnabled) {

        try {
            try {
                Loggers.get().debug(decode(-4087, -10926) + source.getName() + "");
                TinCanActivity tinCanActivity = null;
                // A null result means parsing threw SAXException, which sends the upload down the
                // validator branch below. A parse problem inside a readable activity arrives as
                // PackageParseException and is handled below. An IOException arrives wrapped in a
                // RuntimeException.
                tinCanActivity = readTinCanActivity(context, source, usePagedFlow, tilePositions, browseMode);

                Importable courseLaunch = null;
                if (tinCanActivity == null) {
                    // PackageValidator reports failure only by throwing, so reaching the next line
                    // means the file passed with the configured package and secondary formats. The
                    // caller's RO_OWASP_OVERRIDE grant is passed as the last argument.
                    PackageValidator.validate(source.getFile(),
                            context.getContextManager().getSettings().getPackageFormats().getValues(),
                            context.getContextManager().getSettings().getSecondaryFormats().getValues(),
                            context.getAccessControl().isGranted(Permission.RO_OWASP_OVERRIDE));
                    // Built with PackageValidator.PACKAGE_TYPE, the same way the message route and
                    // importZipPackage build their CourseLaunch.
                    courseLaunch = new CourseLaunch(source, PackageValidator.PACKAGE_TYPE);
                } else {
                    // The Tin Can branch skips validation and passes an empty Tin Can path,
                    // whereas importTinCanPackage passes the path that Diagnostics reports.
                    courseLaunch = createLegacyResource(context, tinCanActivity, "", source, tilePositions);
                }
                // The store happens before the id is remembered, so a failing store leaves
                // tilePositions untouched. In the Tin Can branch, createLegacyResource has already
                // recorded this same id once.
                Importer.store(context, courseLaunch);
                tilePositions.remember(context, courseLaunch.defaultTitleAndId().id);
            } catch (final PackageValidationException e) {
                Loggers.get().log(LogLevel.INFO, decode(-4080, -12962), e);
                // Iterables.transform maps each problem through ReportLimits lazily, so the
                // mapping runs only when the view iterates the list.
                context.setView(
                    new ValueComparator(
                        usePagedFlow,
                        Iterables.transform(e.problems, new ReportLimits()),
                        tilePositions));
            } catch (final PackageParseException e) {
                Loggers.get().log(LogLevel.INFO, decode(-4080, -12962), e);
                // The base message carries the parser's detail. When the exception has a cause,
                // the cause's message is used as a key into the context's resource bundle, and the
                // text found is added as a third argument.
                ErrorMessage importResultMessage = new ErrorMessage(
                        decode(-4086, -4423), e.detail);
                if (e.getCause() != null) {
                    importResultMessage = new ErrorMessage(
                            decode(-4095, 17864), e.detail, context.getBundle().getString(e.getCause().getMessage()));
                }
                context.setView(new ValueComparator(usePagedFlow, importResultMessage, tilePositions));
            } catch (final UnsupportedPackageException e) {
                // This reason sends the upload down the archive import path.
                if (e.reason.equals(decode(-4070, 923))) {
                    final Importable courseLaunch;
                    try {
                        // importZipPackage may write a redirect itself and still return a non-null
                        // Importable. A CourseMode it throws, from the course-file lookup or from
                        // the collected nested-archive errors, becomes a view here and ends the
                        // request without storing anything.
                        courseLaunch = importZipPackage(context, source, usePagedFlow, tilePositions, browseMode, applFeedbackEnabled);
                    } catch (final CourseMode ex) {
                        context.setView(ex.toView(context.getLocale(), applFeedbackEnabled));
                        return;
                    }
                    // Null comes back when the archive or Tin Can branch could not build a
                    // resource; those branches have already set their error view, so nothing is
                    // stored.
                    if (courseLaunch != null) {
                        Importer.store(context, courseLaunch);
                    }
                } else {
                    Loggers.get().log(LogLevel.INFO, decode(-4080, -12962), e);
                    // Any other unsupported reason is shown to the user as the argument of a fixed
                    // error message, and the exception is logged at INFO.
                    context.setView(new ValueComparator(usePagedFlow, new ErrorMessage(decode(-4082, 23482), e.reason), tilePositions));
                }
            } catch (final ArchiveException e) {
                // Each ArchiveException reason becomes a line under the general error header that
                // setErrorView adds.
                setErrorView(context, usePagedFlow, e.reasons, tilePositions);
            } catch (final CourseMode e) {
                context.setView(e.toView(context.getLocale(), applFeedbackEnabled));
            } catch (final RuntimeException e) {
                // Catch-all for unchecked failures, including the IOException that
                // readTinCanActivity wraps. The user sees one generic message, and the exception
                // is logged with its stack.
                Loggers.get().log(LogLevel.INFO, decode(-4080, -12962), e);
                context.setView(new ValueComparator(usePagedFlow,
                        new ErrorMessage(decode(-4071, -6277)), tilePositions));
            }
        } catch (final Throwable t) {
            // Whatever the handlers above do not catch leaves unchanged through rethrow, such as
            // an Error or an exception thrown while building a view.
            throw rethrow(t);
        }
    }

    /**
     * Message-driven counterpart of importPackage. It works from the message's first attachment
     * and reports failures by throwing instead of setting a view. The override permission is
     * checked for the user that UserFinder resolves from userTx, not through a transaction's
     * access control.
     */
    public static final void importPackageValidated(
            final ContextManager contextManager,
            final Connection connection,
            final SessionState sessionState,
            final SignatureContext signatureContext,
            final String userTx,
            final ContentPackageMessage pckg,
            final boolean isAdmin)
                throws Exception {

        // Only attachment 0 is read on this route; any further attachments are not looked at.
        final PackageFile source = pckg.getAttachment(0);

        CourseLaunch courseLaunch = null;
        try {
            PackageValidator.validate(
                    source.getContentFile(),
                    contextManager.getSettings().getPackageFormats().getValues(),
                    contextManager.getSettings().getSecondaryFormats().getValues(),
                    contextManager.getAccessControls().forUser(
                        UserFinder.find(contextManager, connection, userTx)).isGranted(Permission.RO_OWASP_OVERRIDE));
            courseLaunch = new CourseLaunch(source, PackageValidator.PACKAGE_TYPE);
            // processCoursePackage throws if no stored revision matches the course code, version
            // and bundle named by the message.
            processCoursePackage(contextManager, connection, sessionState, signatureContext, userTx, pckg, courseLaunch);
        } catch (final UnsupportedPackageException e) {
            // The same reason that importPackage routes to importZipPackage routes a message to
            // importAiccPackage here. Any other reason is logged and propagated to the caller with
            // its type intact.
            if (e.reason.equals(decode(-4070, 923))) {
                importAiccPackage(contextManager, connection, sessionState, signatureContext, userTx, pckg);
            } else {
                Loggers.get().log(LogLevel.INFO, decode(-4080, -12962), e);
                throw e;
            }
        }

    }

    /**
     * Shared final step of both message routes. It resolves the target course's primary bundle and
     * builds a CourseImportRequest from the message's date and the revision settings. It then
     * confirms that a revision exists for the course code, version and bundle id, and only after
     * that hands the request to the Importable.
     */
    private static final void processCoursePackage(
            final ContextManager contextManager,
            final Connection connection,
            final SessionState sessionState,
            final SignatureContext signatureContext,
            final String userTx,
            final ContentPackageMessage pkg,
            final Importable courseLaunch)
                throws ContentPackageException {
        try {
            final String tcCodeToUse = pkg.getTcCode();
            final CourseRevision targetCourseRevision = pkg.getCourseRevision();
            // The course is looked up by the revision's own code. The message's tcCodeToUse is
            // only paired with that code in the AttributeValue given to the request.
            final String courseTcCode = targetCourseRevision.getTcCode();
            final int versionNumber = targetCourseRevision.getVersion();
            final String requestDate = pkg.getRequestDate();
            final String requestType = pkg.getRequestType();

            final LearningObjectContent bundle =
                    contextManager.getDaos().getCourseDao().findCourse(connection, courseTcCode).getPrimaryBundle();
            final CourseImportRequest request =
                    new CourseImportRequest(
                            contextManager,
                            connection,
                            sessionState,
                            contextManager.getSessionUser(),
                            userTx,
                            new AttributeValue(tcCodeToUse, courseTcCode),
                            false,
                            requestDate,
                            Collections.emptyList(),
                            Collections.emptySet(),
                            null,
                            null,
                            contextManager.getWorkflow(),
                            signatureContext,
                            targetCourseRevision.getRevisionSettings(),
                            bundle,
                            null);
            // The request carries the same version that the existence check below looks up, so the
            // import targets the revision just verified.
            request.version = versionNumber;

            final CourseRevisionDao revisionDao = new CourseRevisionDao(connection);
            final CourseRevision sourceCourseRevision = revisionDao.find(courseTcCode, versionNumber, bundle.getId());
            // A missing revision aborts the import before performImport runs. The
            // ContentPackageException text contains the course code and then the version number.
            if (sourceCourseRevision == null) {
                throw new ContentPackageException(
                    decode(-4096, -14336) + courseTcCode + decode(-4084, -1145) + versionNumber + "");
            }

            courseLaunch.performImport(request, requestType, targetCourseRevision);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Builds a view whose first entry is a fixed general error message, followed by each reason
     * mapped lazily through ReportLimits2. With no reasons, as on importZipPackage's IOException
     * path, only the header is shown.
     */
    private static final void setErrorView(
            final TransactionContext context,
            final boolean usePagedFlow,
            final Iterable<String> reasons,
            final AttributeTypeMap tilePositions) {
        context.setView(new ValueComparator(
            usePagedFlow,
            Indexing.prepend(
                new ErrorMessage(decode(-4067, 32174)),
                Iterables.transform(reasons, new ReportLimits2())),
            tilePositions));
    }

    /**
     * Handles an upload that the validator flagged with the archive reason by inspecting its
     * entries. The return value is what importPackage stores: a CourseLaunch for the whole upload
     * unless the archive or Tin Can branch replaces it. Branches that redirect write to the
     * response themselves and still return that default.
     */
    private static final Importable importZipPackage(
            final TransactionContext context,
            final FileEntry source,
            final boolean usePagedFlow,
            final AttributeTypeMap tilePositions,
            final String browseMode,
            final boolean applFeedbackEnabled)
                throws CourseMode {
        try {
            // Default result. It is returned from every redirecting branch and from the
            // IOException path unless a later branch has reassigned it.
            Importable legacyResource = new CourseLaunch(source, PackageValidator.PACKAGE_TYPE);

            // Collects the errors of nested archives whose course-file lookup threw CourseMode.
            // This way every nested entry is examined before any error is raised after the loop.
            final ExtractionResult extractionResult = new ExtractionResult();
            try {
                // The same file is opened twice: zipHandle feeds CourseValidator, and primaryZip
                // is used to list and read entries. Both are released in the finally block below.
                final ZipHandle zipHandle = ZipUtils.open(source.getFile());
                final ZipFile primaryZip = new ZipFile(source.getFile());
                try {
                    final Map<?, ?> courseFiles =
                            CourseValidator.findCourseFiles(
                                zipHandle,
                                context.getContextManager().getSettings().getPackageFormats().getValues(),
                                context.getContextManager().getSettings().getSecondaryFormats().getValues(),
                                context.getAccessControl().isGranted(Permission.RO_OWASP_OVERRIDE));
                    // Course files found directly in the upload mean it is treated as a batch. The
                    // source is stored for BatchImporter, and the browser is redirected with the
                    // default charset, the tile key, the browse mode and one request parameter
                    // passed through unchanged.
                    if (!courseFiles.isEmpty()) {
                        BatchImporter.storeSource(context, source);
                        context.getResponse().sendRedirect(
                            new QueryUrl(decode(-4065, 11201),
                                    new NameValuePair(decode(-4083, -794), Charset.defaultCharset().name()),
                                    new NameValuePair(decode(-4069, 25662), tilePositions.getKey()),
                                    new NameValuePair(decode(-4076, -29939), browseMode),
                                    new NameValuePair(decode(-4089, -19894), context.getStringParameter(decode(-4089, -19894)))).toString());
                        // The default CourseLaunch is returned after redirecting, and
                        // importPackage then stores it as well.
                        return legacyResource;
                    }

                    final List<FileEntry> packages = new ArrayList<FileEntry>();
                    // Course files found inside nested archives that failed validation. The
                    // TreeMap keeps them ordered by key, and putAll lets a later archive's value
                    // replace an earlier one under the same key.
                    final SortedMap<Object, Object> reclassifyErrors = new TreeMap<Object, Object>();
                    boolean xapiEncountered = false;
                    // Gathers the entries of every rejected nested archive into one file so they
                    // can be stored as a single batch source. The file is deleted only when
                    // nothing needs reclassifying.
                    final File primaryIntermediaryZip = File.createTempFile(decode(-4066, -28022), decode(-4093, -14759));
                    final ZipOutputStream primaryDestinationZip = new ZipOutputStream(new FileOutputStream(primaryIntermediaryZip));
                    for (final ZipEntry entry: ZipUtils.entries(primaryZip)) {
                        // An exact match on one entry name, seen anywhere in the loop, decides the
                        // final branch even when valid nested packages were also found.
                        if (entry.getName().equals(decode(-4075, -10302))) {
                            xapiEncountered = true;
                        }

                        // Only entries whose names end with the same suffix used for the temp
                        // files are handled as nested archives; all other entries are skipped.
                        if (StringLimiter.endsWith(entry.getName(), decode(-4093, -14759))) {
                            final File packageFile = File.createTempFile(decode(-4066, -28022), decode(-4093, -14759));
                            // The temp file is registered with the HTTP session before anything is
                            // written to it, so it is registered even if copying or validation
                            // then fails.
                            TransactionContextImpl.addTempFileToSession(context.getRequest().getSession(), packageFile);
                            InputStream in = primaryZip.getInputStream(entry);
                            try {
                                FileOutputStream out = new FileOutputStream(packageFile);
                                try {
                                    IOUtils.copy(in, out);
                                } finally {
                                    out.close();
                                }
                            } finally {
                                in.close();
                            }

                            Loggers.get().debug(decode(-4074, -24938) + entry.getName() + "");
                            // validatePackage turns the five known validation failures into false,
                            // so a single bad nested archive does not stop the loop.
                            final boolean validPackage = validatePackage(
                                packageFile,
                                context.getContextManager().getSettings().getPackageFormats().getValues(),
                                context.getContextManager().getSettings().getSecondaryFormats().getValues(),
                                context.getAccessControl().isGranted(Permission.RO_OWASP_OVERRIDE));
                            if (validPackage) {
                                // A valid archive keeps its temp file, because this FileEntry
                                // points at it when the batch is stored later.
                                packages.add(new FileEntry(entry.getName(), packageFile));
                            } else {
                                try {
                                    // A rejected archive is scanned for course files and its
                                    // entries are copied into the intermediary zip. All rejected
                                    // archives share one output stream, so a name that repeats
                                    // across them makes putNextEntry throw a ZipException, which
                                    // reaches the IOException handler below.
                                    reclassifyErrors.putAll(CourseValidator.findCourseFiles(
                                        ZipUtils.open(packageFile),
                                        context.getContextManager().getSettings().getPackageFormats().getValues(),
                                        context.getContextManager().getSettings().getSecondaryFormats().getValues(),
                                        context.getAccessControl().isGranted(Permission.RO_OWASP_OVERRIDE)));
                                    copyZipEntries(primaryDestinationZip, packageFile);
                                } catch (final CourseMode ex) {
                                    // A CourseMode from one nested archive is recorded instead of
                                    // thrown, so the remaining entries are still processed.
                                    extractionResult.getErrors().addAll(ex.getResult().getErrors());
                                } finally {
                                    // Only rejected archives are deleted here; their content has
                                    // either been copied into the intermediary zip or their errors
                                    // have been recorded.
                                    packageFile.delete();
                                }
                            }
                        }

                    }
                    try {
                        // The collected errors are checked before the intermediary zip is closed
                        // or used. Any CourseMode raised in this block is rethrown unchanged, and
                        // importPackage turns it into a view.
                        ZipUtils.throwIfErrors(extractionResult);
                        // Closing writes the zip's central directory, which the file needs before
                        // it can be read back as a batch source.
                        primaryDestinationZip.close();

                        // A non-empty map means at least one rejected nested archive held course
                        // files. The intermediary zip is stored under the original upload name,
                        // and the browser goes to the same target as the first redirect but
                        // without the passed-through parameter.
                        if (!reclassifyErrors.isEmpty()) {
                            final FileEntry batchZip = new FileEntry(source.getName(), primaryIntermediaryZip);
                            BatchImporter.storeSource(context, batchZip);
                            context.getResponse().sendRedirect(
                                new QueryUrl(decode(-4065, 11201),
                                    new NameValuePair(decode(-4083, -794), Charset.defaultCharset().name()),
                                    new NameValuePair(decode(-4069, 25662), tilePositions.getKey()),
                                    new NameValuePair(decode(-4076, -29939), browseMode)).toString());
                            return legacyResource;
                        }

                        // Nothing needs reclassifying, so the intermediary file is discarded
                        // before the final branch is chosen.
                        primaryIntermediaryZip.delete();
                    } catch (final CourseMode ex) {
                        throw ex;
                    }

                    // Branch order decides the outcome. The flagged entry name wins first.
                    // Otherwise, no valid nested archive means the upload itself is read with the
                    // Tin Can diagnostics. Otherwise the valid archives go to BatchImporter; for
                    // example, two valid nested archives with no flagged entry take that last
                    // branch.
                    if (xapiEncountered) {
                        legacyResource = importLegacyPackage(context, primaryZip, source, usePagedFlow, tilePositions);
                    } else if (packages.isEmpty()) {
                        legacyResource = importTinCanPackage(context, primaryZip, source, usePagedFlow, tilePositions);
                    } else {
                        BatchImporter.storeSource(context, source);
                        // Each entry keeps its name from inside the upload and points at the temp
                        // file extracted for it.
                        FileEntryList batchRequest = new FileEntryList(packages);
                        BatchImporter.storePackages(context, batchRequest);
                        // The batch branch redirects to a different target than the earlier
                        // redirects and carries only the tile key.
                        context.getResponse().sendRedirect(
                            new QueryUrl(decode(-4078, -12714),
                                new NameValuePair(decode(-4069, 25662), tilePositions.getKey())).toString());
                    }
                } finally {
                    // primaryZip is closed only after the chosen branch has finished reading it,
                    // because importLegacyPackage and importTinCanPackage read their manifest from
                    // it.
                    if (primaryZip != null) {
                        primaryZip.close();
                    }
                    if (zipHandle != null) {
                        zipHandle.release();
                    }
                }
            } catch (final IOException e) {
                // An IOException from extraction, copying, closing or redirecting is logged and
                // shown as the general error with no reasons. The method then returns whatever
                // legacyResource holds at that point.
                Loggers.get().log(LogLevel.INFO, decode(-4090, -18240), e);
                setErrorView(context, usePagedFlow, Collections.emptyList(), tilePositions);
            }

            return legacyResource;
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Builds an Importable from the upload's Tin Can manifest as located by Diagnostics, recording
     * the path that Diagnostics reports. Every handled failure sets an error view and returns
     * null, which importPackage treats as nothing to store. IOException is left to the caller.
     */
    private static Importable importTinCanPackage(
            final TransactionContext context,
            final ZipFile primaryZip,
            final FileEntry source,
            final boolean usePagedFlow,
            final AttributeTypeMap tilePositions)
                throws IOException {
        Importable courseLaunch = null;
        try {
            Diagnostics archiveDiagnostics = new Diagnostics(primaryZip);
            if (archiveDiagnostics.isValid()) {
                Loggers.get().debug(decode(-4072, 18004) + source.getName());
                courseLaunch = createLegacyResource(
                    context,
                    TinCanActivity.parse(archiveDiagnostics.getManifest()),
                    archiveDiagnostics.getPath(),
                    source,
                    tilePositions);
            } else {
                context.setView(
                    new ValueComparator(
                        usePagedFlow,
                        new ErrorMessage(decode(-4088, 4167)),
                        tilePositions));
            }
        } catch (final SAXException e) {
            // These handlers log at INFO without attaching the exception. The SAX case's detail
            // reuses the fixed message that readTinCanActivity puts on its rewrapped parse error.
            Loggers.get().log(LogLevel.INFO, decode(-4080, -12962));
            context.setView(
                new ValueComparator(
                    usePagedFlow,
                    new ErrorMessage(decode(-4081, 6683), decode(-4085, -18926)),
                    tilePositions));
        } catch (final PackageParseException e) {
            Loggers.get().log(LogLevel.INFO, decode(-4080, -12962));
            // Same message construction as in importPackage: the bundle lookup by the cause's
            // message adds a third argument only when a cause exists.
            ErrorMessage importResultMessage = new ErrorMessage(
                decode(-4081, 6683), e.detail);
            if (e.getCause() != null) {
                importResultMessage = new ErrorMessage(
                   decode(-4094, -21869),  e.detail, context.getBundle().getString(e.getCause().getMessage()));
            }
            context.setView(new ValueComparator(usePagedFlow, importResultMessage, tilePositions));
        } catch (final UnsupportedPackageException e) {
            Loggers.get().log(LogLevel.INFO, decode(-4080, -12962));
            context.setView(
                new ValueComparator(
                    usePagedFlow,
                    new ErrorMessage(decode(-4088, 4167)),
                    tilePositions));
        }
        return courseLaunch;
    }

    /**
     * Mirrors importTinCanPackage but reads the manifest through ArchiveDiagnostics and
     * ArchiveActivity. importZipPackage chooses it when the flagged entry name is present in the
     * upload.
     */
    private static Importable importLegacyPackage(
            final TransactionContext context,
            final ZipFile primaryZip,
            final FileEntry source,
            final boolean usePagedFlow,
            final AttributeTypeMap tilePositions)
                throws IOException {
        Importable courseLaunch = null;
        try {
            ArchiveDiagnostics archiveDiagnostics = new ArchiveDiagnostics(primaryZip);
            if (archiveDiagnostics.isValid()) {
                Loggers.get().debug(decode(-4068, -15882) + source.getName());
                courseLaunch = createLegacyResource(
                    context,
                    ArchiveActivity.parse(archiveDiagnostics.getManifest()),
                    archiveDiagnostics.getPath(),
                    source,
                    tilePositions);
            } else {
                context.setView(
                    new ValueComparator(
                        usePagedFlow,
                        new ErrorMessage(decode(-4088, 4167)),
                        tilePositions));
            }
        } catch (final SAXException e) {
            // For a SAX error, the detail reuses the same string that importZipPackage compares
            // entry names against.
            Loggers.get().log(LogLevel.INFO, decode(-4080, -12962));
            context.setView(
                new ValueComparator(
                    usePagedFlow,
                    new ErrorMessage(decode(-4081, 6683), decode(-4075, -10302)),
                    tilePositions));
        } catch (final PackageParseException e) {
            Loggers.get().log(LogLevel.INFO, decode(-4080, -12962));
            ErrorMessage importResultMessage = new ErrorMessage(
                decode(-4081, 6683), e.detail);
            if (e.getCause() != null) {
                importResultMessage = new ErrorMessage(
                   decode(-4094, -21869),  e.detail, context.getBundle().getString(e.getCause().getMessage()));
            }
            context.setView(new ValueComparator(usePagedFlow, importResultMessage, tilePositions));
        } catch (final UnsupportedPackageException e) {
            Loggers.get().log(LogLevel.INFO, decode(-4080, -12962));
            context.setView(
                new ValueComparator(
                    usePagedFlow,
                    new ErrorMessage(decode(-4088, 4167)),
                    tilePositions));
        }
        return courseLaunch;
    }

    /**
     * Tries to read the whole upload as a TinCanActivity. It returns null when parsing throws
     * SAXException, so importPackage falls back to validation. A parse problem is rethrown with a
     * fixed message and the original cause.
     */
    private static TinCanActivity readTinCanActivity(
            final TransactionContext context,
            final FileEntry source,
            final boolean usePagedFlow,
            final AttributeTypeMap tilePositions,
            final String browseMode)
                throws PackageParseException {
        TinCanActivity tinCanActivity = null;
        try {

            tinCanActivity = TinCanActivity.parse(new FileInputStream(source.getFile()));
        } catch (final PackageParseException e) {
            // Only the cause is carried over, so the new exception's detail is the fixed message,
            // and importPackage's bundle lookup uses that same cause.
            throw new PackageParseException(decode(-4085, -18926), e.getCause());
        } catch (final SAXException e) {
            // Not readable as a Tin Can activity; the caller then validates it as another package type.
        } catch (final IOException e) {
            // Wrapped so the throws clause stays narrow; importPackage's RuntimeException handler
            // then shows the generic error.
            throw new RuntimeException(e);
        }
        return tinCanActivity;
    }

    /**
     * Maps a parsed activity to a Resource with the XAPI runtime, its launch URL, id, title,
     * description, activity id, source file and Tin Can path. It converts the Resource with the
     * context's base URL and connection, and records the resulting id in tilePositions before
     * returning it.
     */
    private static Importable createLegacyResource(
            final TransactionContext context,
            final TinCanActivity tinCanActivity,
            final String tinCanPath,
            final FileEntry source,
            final AttributeTypeMap tilePositions) {
        final Resource vo = new Resource(
                tinCanActivity.getLaunchUrl(),
                RunTimeEnvironment.XAPI,
                null,
                Module.LEFT.toString());
        vo.setId(tinCanActivity.getId());
        vo.setTitle(tinCanActivity.getTitle());
        vo.setDescription(tinCanActivity.getDescription());
        // The parent code comes from the string table, so every resource built here gets the same
        // fixed parent.
        vo.setParentTxCode(decode(-4079, -11275));
        vo.setSourceFile(source);
        vo.setTincanActivityId(tinCanActivity.getActivityId());
        vo.setTincanPath(tinCanPath);
        final Importable courseLaunch = vo.asImportable(
                context.getAbsoluteBaseUrl(),
                context.getConnection());

        tilePositions.remember(context, courseLaunch.defaultTitleAndId().id);

        return courseLaunch;
    }

    /**
     * Same mapping for an ArchiveActivity. The two overloads differ only in the parameter type, so
     * a change to one has to be repeated in the other.
     */
    private static Importable createLegacyResource(
            final TransactionContext context,
            final ArchiveActivity tinCanActivity,
            final String tinCanPath,
            final FileEntry source,
            final AttributeTypeMap tilePositions) {
        final Resource vo = new Resource(
                tinCanActivity.getLaunchUrl(),
                RunTimeEnvironment.XAPI,
                null,
                Module.LEFT.toString());
        vo.setId(tinCanActivity.getId());
        vo.setTitle(tinCanActivity.getTitle());
        vo.setDescription(tinCanActivity.getDescription());
        vo.setParentTxCode(decode(-4079, -11275));
        vo.setSourceFile(source);
        vo.setTincanActivityId(tinCanActivity.getActivityId());
        vo.setTincanPath(tinCanPath);
        final Importable courseLaunch = vo.asImportable(
                context.getAbsoluteBaseUrl(),
                context.getConnection());

        tilePositions.remember(context, courseLaunch.defaultTitleAndId().id);

        return courseLaunch;
    }

    /**
     * Fallback for messages whose attachment the validator flagged with the archive reason. It
     * requires at least one course file inside the attachment and picks the object id from the
     * message's request type or a fixed default. It then imports through processCoursePackage with
     * a CourseLaunch whose source AiccLoader creates.
     */
    private static final void importAiccPackage(
            final ContextManager contextManager,
            final Connection connection,
            final SessionState sessionState,
            final SignatureContext signatureContext,
            final String userTx,
            final ContentPackageMessage pkg)
                throws IOException, PackageRejectedException, ContentPackageException {
        try {
            final PackageFile source = pkg.getAttachment(0);

            try {
                final ZipHandle zipHandle = ZipUtils.open(source.getContentFile());
                try {
                    final Map<?, ?> courseFiles =
                            CourseValidator.findCourseFiles(
                                zipHandle,
                                contextManager.getSettings().getPackageFormats().getValues(),
                                contextManager.getSettings().getSecondaryFormats().getValues(),
                                contextManager.getAccessControls().forUser(
                                    UserFinder.find(contextManager, connection, userTx)).isGranted(Permission.RO_OWASP_OVERRIDE));
                    // An attachment with no course files is rejected with PackageRejectedException
                    // instead of being imported.
                    if (courseFiles.isEmpty()) {
                        throw new PackageRejectedException(decode(-4077, 22374));
                    }
                    final String objectId;
                    if (pkg.getRequestType() != null) {
                        objectId = pkg.getRequestType();
                    } else {
                        objectId = decode(-4073, 18322);
                    }
                    // UserFinder.find runs again here to compute the permission flag for
                    // AiccLoader; it is the same lookup as for findCourseFiles above.
                    processCoursePackage(contextManager, connection, sessionState, signatureContext, userTx, pkg,
                        new CourseLaunch(
                            source,
                            objectId,
                            AiccLoader.createSource(
                                objectId,
                                contextManager.getSettings().getPackageFormats().getValues(),
                                contextManager.getSettings().getSecondaryFormats().getValues(),
                                contextManager.getAccessControls().forUser(
                                    UserFinder.find(contextManager, connection, userTx)).isGranted(Permission.RO_OWASP_OVERRIDE))));
                } finally {
                    // The handle is released even when processCoursePackage throws.
                    if (zipHandle != null) {
                        zipHandle.release();
                    }
                }
            } catch (final IOException e) {
                // IOExceptions are logged and rethrown. The outer catch then passes them, and
                // every other throwable, on with their type unchanged.
                Loggers.get().log(LogLevel.INFO, decode(-4090, -18240), e);
                throw e;
            }
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns true only when PackageValidator.validate returns normally. Each of the five listed
     * exception types yields false, and any other exception propagates to importZipPackage.
     */
    private static final boolean validatePackage(final File zippedPackage, final List<String> formats, final List<String> secondaryObjectFormats, final boolean isTxSuperAdmin) {
        try {
            PackageValidator.validate(
                zippedPackage,
                formats,
                secondaryObjectFormats,
                isTxSuperAdmin);
        } catch (final ArchiveException e) {
            return false;
        } catch (final PackageParseException e) {
            return false;
        } catch (final UnsupportedPackageException e) {
            return false;
        } catch (final PackageValidationException e) {
            return false;
        } catch (final CourseMode e) {
            return false;
        }

        return true;
    }

    /**
     * Copies every entry of the zip at source into dest under the same name. Each new ZipEntry is
     * built from the name alone, so timestamps, comments and the original compression settings are
     * not carried across and dest's defaults apply. Data passes through a 512-byte buffer.
     */
    private static void copyZipEntries(final ZipOutputStream dest, final File source) throws IOException {
        final ZipFile zipFile = new ZipFile(source);

        final byte[] buffer = new byte[512];
        for (final ZipEntry entry: ZipUtils.entries(zipFile)) {
            dest.putNextEntry(new ZipEntry(entry.getName()));
            InputStream in = zipFile.getInputStream(entry);
            while (0 < in.available()) {
                // Each write uses the byte count that the read just returned, so only the bytes
                // actually read are written.
                dest.write(buffer, 0, in.read(buffer));
            }
            in.close();
            dest.closeEntry();
        }
    }

    /**
     * Returns the string-table entry for an id. It transforms the entry on first use and caches
     * the interned result, so later calls return the same instance. The salt seeds two running
     * keys, and the entry's first char selects a key from the switch.
     */
    private static String decode(final int id, final int salt)
    {
        // The index is the low 16 bits of id XORed with 0xf01a. For example, id -4087 (0xfffff009)
        // gives 0x0013, index 19. The index must stay below 30, the length of strings and cache.
        final int index = (id ^ 0xfffff01a) & 0xffff;
        if (cache[index] == null)
        {
            final char[] chars = strings[index].toCharArray();
            final int key;
            // Only the low 8 bits of the first char matter here. Cases 0 to 254 each pick a key,
            // and the default covers 255.
            switch (chars[0] & 0xff)
            {
            case 0: key = 75; break;
            case 1: key = 73; break;
            case 2: key = 117; break;
            case 3: key = 142; break;
            case 4: key = 46; break;
            case 5: key = 119; break;
            case 6: key = 29; break;
            case 7: key = 88; break;
            case 8: key = 174; break;
            case 9: key = 20; break;
            case 10: key = 185; break;
            case 11: key = 143; break;
            case 12: key = 230; break;
            case 13: key = 158; break;
            case 14: key = 101; break;
            case 15: key = 19; break;
            case 16: key = 69; break;
            case 17: key = 2; break;
            case 18: key = 245; break;
            case 19: key = 207; break;
            case 20: key = 188; break;
            case 21: key = 133; break;
            case 22: key = 49; break;
            case 23: key = 56; break;
            case 24: key = 237; break;
            case 25: key = 132; break;
            case 26: key = 164; break;
            case 27: key = 254; break;
            case 28: key = 115; break;
            case 29: key = 74; break;
            case 30: key = 66; break;
            case 31: key = 121; break;
            case 32: key = 220; break;
            case 33: key = 184; break;
            case 34: key = 34; break;
            case 35: key = 38; break;
            case 36: key = 10; break;
            case 37: key = 213; break;
            case 38: key = 48; break;
            case 39: key = 250; break;
            case 40: key = 77; break;
            case 41: key = 179; break;
            case 42: key = 173; break;
            case 43: key = 76; break;
            case 44: key = 167; break;
            case 45: key = 86; break;
            case 46: key = 222; break;
            case 47: key = 214; break;
            case 48: key = 182; break;
            case 49: key = 78; break;
            case 50: key = 235; break;
            case 51: key = 186; break;
            case 52: key = 33; break;
            case 53: key = 229; break;
            case 54: key = 154; break;
            case 55: key = 65; break;
            case 56: key = 12; break;
            case 57: key = 178; break;
            case 58: key = 0; break;
            case 59: key = 28; break;
            case 60: key = 114; break;
            case 61: key = 170; break;
            case 62: key = 79; break;
            case 63: key = 209; break;
            case 64: key = 221; break;
            case 65: key = 22; break;
            case 66: key = 18; break;
            case 67: key = 203; break;
            case 68: key = 193; break;
            case 69: key = 138; break;
            case 70: key = 80; break;
            case 71: key = 141; break;
            case 72: key = 228; break;
            case 73: key = 82; break;
            case 74: key = 25; break;
            case 75: key = 41; break;
            case 76: key = 104; break;
            case 77: key = 68; break;
            case 78: key = 147; break;
            case 79: key = 5; break;
            case 80: key = 157; break;
            case 81: key = 216; break;
            case 82: key = 72; break;
            case 83: key = 95; break;
            case 84: key = 43; break;
            case 85: key = 17; break;
            case 86: key = 171; break;
            case 87: key = 13; break;
            case 88: key = 70; break;
            case 89: key = 103; break;
            case 90: key = 204; break;
            case 91: key = 240; break;
            case 92: key = 112; break;
            case 93: key = 251; break;
            case 94: key = 136; break;
            case 95: key = 39; break;
            case 96: key = 218; break;
            case 97: key = 233; break;
            case 98: key = 198; break;
            case 99: key = 131; break;
            case 100: key = 241; break;
            case 101: key = 187; break;
            case 102: key = 30; break;
            case 103: key = 60; break;
            case 104: key = 139; break;
            case 105: key = 243; break;
            case 106: key = 62; break;
            case 107: key = 197; break;
            case 108: key = 21; break;
            case 109: key = 249; break;
            case 110: key = 3; break;
            case 111: key = 152; break;
            case 112: key = 176; break;
            case 113: key = 146; break;
            case 114: key = 15; break;
            case 115: key = 120; break;
            case 116: key = 99; break;
            case 117: key = 244; break;
            case 118: key = 129; break;
            case 119: key = 212; break;
            case 120: key = 163; break;
            case 121: key = 252; break;
            case 122: key = 24; break;
            case 123: key = 94; break;
            case 124: key = 40; break;
            case 125: key = 54; break;
            case 126: key = 51; break;
            case 127: key = 160; break;
            case 128: key = 61; break;
            case 129: key = 255; break;
            case 130: key = 159; break;
            case 131: key = 206; break;
            case 132: key = 50; break;
            case 133: key = 208; break;
            case 134: key = 23; break;
            case 135: key = 87; break;
            case 136: key = 42; break;
            case 137: key = 1; break;
            case 138: key = 231; break;
            case 139: key = 111; break;
            case 140: key = 200; break;
            case 141: key = 109; break;
            case 142: key = 27; break;
            case 143: key = 89; break;
            case 144: key = 242; break;
            case 145: key = 191; break;
            case 146: key = 126; break;
            case 147: key = 156; break;
            case 148: key = 177; break;
            case 149: key = 134; break;
            case 150: key = 205; break;
            case 151: key = 59; break;
            case 152: key = 4; break;
            case 153: key = 92; break;
            case 154: key = 107; break;
            case 155: key = 211; break;
            case 156: key = 85; break;
            case 157: key = 83; break;
            case 158: key = 165; break;
            case 159: key = 105; break;
            case 160: key = 90; break;
            case 161: key = 9; break;
            case 162: key = 215; break;
            case 163: key = 7; break;
            case 164: key = 125; break;
            case 165: key = 118; break;
            case 166: key = 144; break;
            case 167: key = 37; break;
            case 168: key = 236; break;
            case 169: key = 135; break;
            case 170: key = 81; break;
            case 171: key = 127; break;
            case 172: key = 113; break;
            case 173: key = 67; break;
            case 174: key = 189; break;
            case 175: key = 183; break;
            case 176: key = 194; break;
            case 177: key = 124; break;
            case 178: key = 44; break;
            case 179: key = 192; break;
            case 180: key = 91; break;
            case 181: key = 190; break;
            case 182: key = 223; break;
            case 183: key = 238; break;
            case 184: key = 199; break;
            case 185: key = 35; break;
            case 186: key = 153; break;
            case 187: key = 202; break;
            case 188: key = 6; break;
            case 189: key = 32; break;
            case 190: key = 31; break;
            case 191: key = 246; break;
            case 192: key = 137; break;
            case 193: key = 84; break;
            case 194: key = 53; break;
            case 195: key = 106; break;
            case 196: key = 16; break;
            case 197: key = 145; break;
            case 198: key = 36; break;
            case 199: key = 26; break;
            case 200: key = 97; break;
            case 201: key = 155; break;
            case 202: key = 110; break;
            case 203: key = 98; break;
            case 204: key = 195; break;
            case 205: key = 226; break;
            case 206: key = 8; break;
            case 207: key = 248; break;
            case 208: key = 64; break;
            case 209: key = 122; break;
            case 210: key = 116; break;
            case 211: key = 232; break;
            case 212: key = 45; break;
            case 213: key = 57; break;
            case 214: key = 196; break;
            case 215: key = 100; break;
            case 216: key = 201; break;
            case 217: key = 52; break;
            case 218: key = 140; break;
            case 219: key = 63; break;
            case 220: key = 93; break;
            case 221: key = 47; break;
            case 222: key = 168; break;
            case 223: key = 11; break;
            case 224: key = 123; break;
            case 225: key = 234; break;
            case 226: key = 151; break;
            case 227: key = 128; break;
            case 228: key = 166; break;
            case 229: key = 219; break;
            case 230: key = 210; break;
            case 231: key = 58; break;
            case 232: key = 130; break;
            case 233: key = 148; break;
            case 234: key = 169; break;
            case 235: key = 172; break;
            case 236: key = 239; break;
            case 237: key = 96; break;
            case 238: key = 161; break;
            case 239: key = 150; break;
            case 240: key = 253; break;
            case 241: key = 247; break;
            case 242: key = 217; break;
            case 243: key = 225; break;
            case 244: key = 175; break;
            case 245: key = 227; break;
            case 246: key = 108; break;
            case 247: key = 224; break;
            case 248: key = 102; break;
            case 249: key = 71; break;
            case 250: key = 55; break;
            case 251: key = 180; break;
            case 252: key = 162; break;
            case 253: key = 149; break;
            case 254: key = 14; break;
            default: key = 181; break;
            }
            // The low byte of salt minus key gives the even-position key, and the second byte
            // minus key gives the odd one, each wrapped into 0..255. A low byte of 40 with a key
            // of 100 gives 40 - 100 + 256 = 196.
            int even = (salt & 0xff) - key;
            if (even < 0)
                even += 256;
            int odd = ((salt & 0xffff) >>> 8) - key;
            if (odd < 0)
                odd += 256;
            // Even and odd positions use separate running keys, starting at position 0, so the
            // char that picked the key is transformed too.
            for (int i = 0; i < chars.length; i++)
                if (i % 2 == 0)
                {
                    chars[i] = (char) (chars[i] ^ even);
                    // After each char, the key for that parity is rotated right by 3 within 8 bits
                    // and XORed with the char just produced. Each output char therefore depends on
                    // all earlier chars of the same parity; a key of 0x01 rotates to 0x20.
                    even = ((even >>> 3 | even << 5) ^ chars[i]) & 0xff;
                } else
                {
                    chars[i] = (char) (chars[i] ^ odd);
                    odd = ((odd >>> 3 | odd << 5) ^ chars[i]) & 0xff;
                }

            // Interning makes the cached value the canonical instance shared with equal string
            // literals.
            cache[index] = (new String(chars)).intern();
        }
        return cache[index];
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        // The cast to the type variable is erased, so t is thrown as it is. Callers infer T as
        // RuntimeException, and writing throw rethrow(t) lets the compiler treat the call as the
        // end of the path.
        throw (T)t;
    }

    /**
     * Input table filled once by the static initializer; decode reads one entry per index.
     */
    private static final String strings[];
    /**
     * Per-index results of decode, the same length as strings; a null slot means the entry has not
     * been computed yet.
     */
    private static final String cache[];
    // Unpacks the encoded string table read by decode(int, int).
    static
    {
        // Sized to hold every chunk from both segments; together they must not produce more than
        // 30 chunks.
        final String[] decoded = new String[30];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // A segment's first chunk has a preset length. Each later chunk is preceded by one char
        // holding its length, which the increment at the top of the loop steps past.
        int chunkLength = 15;
        int offset = -1;
        int seed = 199;
        boolean lastPart = false;
        while (true)
        {
            offset++;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                final int mask;
                // The mask cycles through seven values by position within the chunk and is XORed
                // with the segment's seed before being applied.
                switch (pos % 7)
                {
                case 0: mask = 9; break;
                case 1: mask = 204; break;
                case 2: mask = 19; break;
                case 3: mask = 103; break;
                case 4: mask = 236; break;
                case 5: mask = 221; break;
                default: mask = 119; break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // While the segment has more data, the next chunk's length is read from it. At the end
            // of a segment the loop either stops after the second segment or resets packed,
            // offset, length and seed to start it.
            if ((offset += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart)
                break;
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = 22;
            offset = -1;
            seed = 184;
        }

        // strings and cache are assigned only after all chunks are unpacked, so decode always sees
        // the full table.
        strings = decoded;
        cache = new String[30];
    }
}
