/*
 * Imports uploaded content packages into the catalog and applies packaged course attempts for a
 * learner. importPackage first tries to read the upload as a Tin Can activity, then validates it
 * as an IMS package, and on one specific validation code falls back to importZipPackage. That
 * method scans the archive's nested entries and routes them to AICC batch import, a SCORM or Tin
 * Can manifest, or batch import of the nested packages. importMessage follows a similar
 * validate-then-fallback path for a message resource and ends in importAttempt, which records
 * completion against an attempt that already exists. Log and message strings come from decode,
 * which reads a table unpacked once in the static initializer.
 */
package com.lorlator.tx.catalog.importer.cp;

import com.google.common.collect.Iterables;
import com.lorlator.errors.ImportException;
import com.lorlator.appl.Permissions;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.callback.ResultCallback;
import com.lorlator.appl.content.Resource;
import com.lorlator.appl.content.RunTimeEnvironment;
import com.lorlator.appl.course.CourseAttempt;
import com.lorlator.appl.course.completion.ContentPathBuilder;
import com.lorlator.appl.course.completion.CourseCompletion;
import com.lorlator.appl.course.export.ExportUtils;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.scorm.manifest.ScormActivity;
import com.lorlator.appl.scorm.manifest.ScormManifest;
import com.lorlator.appl.tincan.manifest.TinCanActivity;
import com.lorlator.appl.tincan.manifest.TinCanManifest;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.course.CourseAttemptDao;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.mekp.common.messages.ContentPackageMessage;
import com.lorlator.net.FileSource;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.importer.CatalogImporter;
import com.lorlator.tx.catalog.importer.batch.BatchCatalogImporter;
import com.lorlator.tx.system.ErrorView;
import com.lorlator.txserver.TransactionContextImpl;
import com.lorlator.util.ChoiceItem;
import com.lorlator.util.Elements;
import com.lorlator.util.ListJoiner;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.SessionAccess;
import com.lorlator.util.files.ZipReader;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.zip.ArchiveResult;
import com.lorlator.util.zip.ZipUtils;
import com.lorlator.io.ArchiveException;
import com.lorlator.io.Resource2;
import com.lorlator.ims.packaging.validation.ImsCodeError;
import com.lorlator.ims.packaging.validation.ImsImporter;
import com.lorlator.ims.packaging.validation.ImsMissingError;
import com.lorlator.ims.packaging.validation.ImsMultiError;
import com.lorlator.ims.packaging.validation.ImsParseError;
import com.lorlator.content.launch.LaunchContent;
import com.lorlator.aicc.importer2.AiccImporter;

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

public final class ContentPackageImporter {
  /** Keys applied by character position when the string table is unpacked. */
  private static final int[] POSITION_KEYS = { 93, 151, 6, 23, 67, 6, 93 };

  /** Start keys for {@link #decode(int, int)}, selected by the first character of an entry. */
  private static final int[] FIRST_CHAR_KEYS = {
      151, 177, 37, 29, 96, 33, 77, 193, 161, 144, 14, 118, 23, 209, 197, 163,
      254, 115, 103, 97, 217, 231, 222, 94, 131, 203, 159, 112, 92, 10, 137, 82,
      226, 142, 253, 174, 225, 237, 73, 122, 90, 104, 170, 215, 200, 98, 6, 84,
      242, 64, 246, 72, 173, 54, 181, 128, 124, 60, 40, 167, 208, 76, 67, 191,
      146, 234, 93, 199, 182, 247, 15, 20, 4, 153, 160, 43, 101, 147, 41, 179,
      65, 141, 224, 127, 187, 12, 244, 11, 223, 148, 206, 24, 61, 154, 162, 145,
      235, 58, 46, 240, 212, 192, 175, 198, 164, 87, 113, 28, 63, 109, 69, 107,
      183, 239, 220, 74, 39, 130, 251, 123, 211, 5, 120, 32, 172, 135, 168, 165,
      0, 18, 3, 86, 38, 16, 85, 13, 44, 245, 81, 250, 218, 119, 35, 57,
      238, 8, 157, 178, 230, 52, 248, 171, 194, 133, 53, 70, 2, 30, 45, 100,
      88, 34, 80, 190, 186, 7, 95, 155, 99, 47, 71, 116, 55, 114, 83, 241,
      49, 255, 189, 201, 19, 202, 1, 139, 252, 22, 210, 166, 27, 132, 152, 31,
      91, 48, 79, 143, 21, 213, 111, 42, 121, 149, 216, 66, 219, 134, 51, 158,
      236, 68, 117, 138, 102, 207, 195, 176, 227, 105, 184, 221, 36, 249, 125, 136,
      126, 229, 196, 56, 110, 75, 9, 150, 214, 156, 205, 180, 228, 129, 89, 188,
      232, 233, 243, 17, 62, 108, 59, 169, 50, 185, 106, 26, 204, 25, 140, 78 };

  /**
   * Unpacked table entries, indexed by the slot that decode derives from an id; assigned once by
   * the static initializer and only read afterwards.
   */
  private static final String[] ENCODED_STRINGS;
  /**
   * Cache parallel to ENCODED_STRINGS: a null slot means that entry has not been decoded yet, and
   * after the first decode of a slot later calls return the cached string.
   */
  private static final String[] DECODED_STRINGS;

  /*
   * Unpacks the two length-prefixed blocks of the string table; each block
   * uses its own seed.
   */
  static {
    // Room for exactly 30 entries; if the two blocks together produced more, strings[count++]
    // would go out of bounds.
    final String[] strings = new String[30];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // The first chunk's length is given here as a char constant; every later length is read from
    // the character that follows the previous chunk, so a block is laid out as chunk, length char,
    // chunk and so on.
    int chunkLength = '2';
    int offset = -1;
    int seed = 81;
    boolean lastBlock = false;
    while (true) {
      // Steps past the length character read on the previous pass; starting offset at -1 lets the
      // first pass begin at index 0.
      offset++;
      final char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;
      do {
        // Each character is XORed with the block seed combined with the POSITION_KEYS entry for
        // its position modulo 7, e.g. index 9 uses POSITION_KEYS[2].
        chars[index] = (char) (chars[index] ^ (seed ^ POSITION_KEYS[index % 7]));
        index++;
      } while (index < chars.length);
      // Entries are stored in the order they are read, so the second block's entries follow the
      // first block's in the table.
      strings[count++] = new String(chars).intern();
      offset += chunkLength;
      // More data remains in this block, so the character at offset gives the next chunk's length.
      if (offset < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }
      // Stops after the second block; after the first, the loop switches to the second block with
      // its own first length and seed.
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u0017';
      offset = -1;
      seed = 24;
      lastBlock = true;
    }
    // Only the raw table is set here; DECODED_STRINGS starts all null and is filled by decode on
    // demand.
    ENCODED_STRINGS = strings;
    DECODED_STRINGS = new String[30];
  }

  /**
   * The constructor throws, so the class cannot be instantiated, even through reflection.
   */
  private ContentPackageImporter() {
    throw new AssertionError();
  }

  /**
   * Imports an uploaded package and reports the outcome through callback.onImported or an error
   * view set on context; the catch clauses below leave no checked exception to escape. local and
   * callback go into the ErrorView objects built here, and returnId is forwarded as the course id
   * used in the redirects built by importZipPackage.
   */
  public static final void importPackage(final TransactionContext context, final FileSource source, final boolean local, final ResultCallback callback,
      final String returnId, final boolean isObjectLevelPermissionEnabled) {
    try {
      BaseLogger.getDefaultLogger().debug(decode(27014, 27628) + source.getName() + "");
      // A null result means the file did not parse as Tin Can XML, so it is treated as an IMS
      // package; a parse error inside Tin Can content is thrown instead and handled below.
      TinCanActivity tincanActivity = readTinCanActivity(context, source, local, callback, returnId);
      ContentPathBuilder content;
      if (tincanActivity == null) {
        // Validation uses the configured include and exclude lists and whether the user holds
        // RO_OWASP_OVERRIDE; failures arrive as the Ims exceptions caught below.
        ImsImporter.validate(source.getFile(), context.getContextManager().getSettings().getIncludes().toList(),
            context.getContextManager().getSettings().getExcludes().toList(), context.getAccessControl().hasPermission(Permissions.RO_OWASP_OVERRIDE));
        content = new LaunchContent(source, ImsImporter.DEFAULT_OPTIONS);
      } else {
        content = buildTinCanContent(context, tincanActivity, "", source, callback);
      }
      // Both branches meet here, and the content's default id is then reported to callback.
      CatalogImporter.importContent(context, content);
      callback.onImported(context, content.defaultTitleAndId().id);
    } catch (ImsMultiError multi) {
      BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27029, 23153), multi);
      // Each validation error is mapped by ImsErrorMapper into one entry of the error view.
      context.setView(new ErrorView(local, Iterables.transform(multi.errors, new ImsErrorMapper()), callback));
    } catch (ImsParseError err) {
      BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27029, 23153), err);
      LocalizedMessage body = new LocalizedMessage(decode(27021, -5013), err.message);
      // When a cause is present, its message is looked up as a key in the context's resource
      // bundle and added through a second message form.
      if (err.getCause() != null)
        body = new LocalizedMessage(decode(27036, -23490),
            err.message, context.getBundle().getString(err.getCause().getMessage()));
      context.setView(new ErrorView(local, body, callback));
    } catch (ImsCodeError err) {
      // One specific error code selects the archive fallback; any other code is logged and shown
      // with the code as the message argument.
      if (err.code.equals(decode(27033, 3300))) {
        ContentPathBuilder zipContent;
        try {
          zipContent = importZipPackage(context, source, local, callback, returnId,
              isObjectLevelPermissionEnabled);
        } catch (ImportException e) {
          context.setView(e.toView(context.getLocale(),
              isObjectLevelPermissionEnabled));
          return;
        }
        // A null result comes from the manifest paths after they have set an error view, and in
        // that case nothing is imported here.
        if (zipContent != null)
          CatalogImporter.importContent(context, zipContent);
      } else {
        BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27029, 23153), err);
        context.setView(new ErrorView(local, new LocalizedMessage(decode(27020, -21860), err.code), callback));
      }
    } catch (ArchiveException err) {
      // Archive problems carry their own message list, which showErrors shows under a common
      // heading.
      showErrors(context, local, err.messages, callback);
    } catch (ImportException err) {
      context.setView(err.toView(context.getLocale(),
          isObjectLevelPermissionEnabled));
    } catch (RuntimeException err) {
      BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27029, 23153), err);
      context.setView(new ErrorView(local, new LocalizedMessage(decode(27018, 10287)), callback));
    }
  }

  /**
   * Message counterpart of importPackage: validates the first resource of message and records the
   * attempt, but lets failures propagate to the caller instead of building views. The permission
   * check is made for the user named by userId, loaded through db.
   */
  public static final void importMessage(final ContextManager context, final Connection db, final SessionAccess session,
      final ESignature2 esignature, final String userId, final ContentPackageMessage message, final boolean isObjectLevelPermissionEnabled)
      throws Exception {
    Resource2 source = message.getResource(0);
    try {
      ImsImporter.validate(source.getFile(), context.getSettings().getIncludes().toList(), context.getSettings().getExcludes().toList(),
          context.getSecurity().forUser(User.forUser(context, db, userId)).hasPermission(Permissions.RO_OWASP_OVERRIDE));
      importAttempt(context, db, session, esignature, userId, message, new LaunchContent(source, ImsImporter.DEFAULT_OPTIONS));
    } catch (ImsCodeError err) {
      // Same fallback code as in importPackage, here leading to AICC attempt import.
      if (err.code.equals(decode(27033, 3300))) {
        importAiccPackage(context, db, session, esignature, userId, message);
      } else {
        BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27029, 23153), err);
        throw err;
      }
    }
  }

  /**
   * Applies a packaged attempt's results to the attempt already stored for the message's course
   * key and attempt number. The CourseCompletion is built with empty collections and nulls for the
   * options this path does not supply, and path.apply does the recording with the message's launch
   * path and attempt.
   */
  private static final void importAttempt(final ContextManager context, final Connection db, final SessionAccess session, final ESignature2 esignature,
      final String userId, final ContentPackageMessage message, final ContentPathBuilder path) throws AttemptException {
    final String learnerName = message.getLearnerName();
    final CourseAttempt attempt = message.getAttempt();
    final String courseKey = attempt.getCourseKey();
    final int attemptNumber = attempt.getAttemptNumber();
    final String attemptId = message.getAttemptId();
    final String affidavitPath = message.getLaunchPath();
    // The primary bundle is needed both by CourseCompletion and by the key-based attempt lookup
    // below.
    final LearningObject primaryBundle = context.getCatalog().getService().findByKey(db, courseKey).getPrimaryBundle();
    final CourseCompletion importer = new CourseCompletion(context, db, session, context.getConfig(), userId, new ChoiceItem(learnerName, courseKey),
        false, attemptId, Collections.emptyList(), Collections.emptySet(), null, null, context.getDefaults(), esignature,
        attempt.getOptions(), primaryBundle, null);
    importer.attemptNumber = attemptNumber;
    CourseAttempt created = new CourseAttemptDao(db).findAttempt(courseKey, attemptNumber, primaryBundle.getKey());
    // An attempt missing from storage is rejected before anything is applied, so this path never
    // creates attempts; the message names the course key and attempt number.
    if (created == null) {
      throw new AttemptException(
          decode(27031, 22085) + courseKey + decode(27009, -10620)
              + attemptNumber + "");
    }
    path.apply(importer, affidavitPath, attempt);
  }

  /**
   * Builds one error view from a fixed heading followed by each error string mapped through
   * ArchiveErrorMapper. With an empty list, as from the IOException path of importZipPackage, only
   * the heading is shown.
   */
  private static final void showErrors(final TransactionContext context, final boolean local, final Iterable<String> errors,
      final ResultCallback callback) {
    context.setView(new ErrorView(local, Elements.combine(new LocalizedMessage(decode(27026, 9365)), Iterables.transform(errors, new ArchiveErrorMapper())),
        callback));
  }

  /**
   * Handles archives that failed IMS validation with the fallback code. It checks, in this order,
   * for AICC objects in the archive itself, AICC objects inside nested archives, a SCORM marker
   * entry, a Tin Can manifest when no nested valid package was found, and last, batch import of
   * the nested packages. Redirect paths return the LaunchContent made at the start, while manifest
   * paths return what the manifest import built, which is null after an error view.
   */
  private static ContentPathBuilder importZipPackage(final TransactionContext context, final FileSource source, final boolean local,
      final ResultCallback callback, final String courseId, final boolean isObjectLevelPermissionEnabled) {
    ContentPathBuilder content = new LaunchContent(source, ImsImporter.DEFAULT_OPTIONS);
    try {

      ArchiveResult result = new ArchiveResult();

      // Two readers of the same file stay open, reader for the AICC scan and zf for entry
      // iteration, and both are closed in the finally block.
      final ZipReader reader = ZipUtils.openReader(source.getFile());
      final ZipFile zf = new ZipFile(source.getFile());
      try {
        // Top-level AICC objects take precedence: the whole upload goes to batch import and the
        // browser is redirected with the default charset name, the callback target, the course id
        // and one request parameter copied through.
        if (!ExportUtils.loadAiccObjects(reader, context.getContextManager().getSettings().getIncludes().toList(),
            context.getContextManager().getSettings().getExcludes().toList(), context.getAccessControl().hasPermission(Permissions.RO_OWASP_OVERRIDE))
                .isEmpty()) {
          BatchCatalogImporter.importBatch(context, source);
          context.getResponse().sendRedirect(new UrlBuilder(decode(27027, -3758), new NameValuePair(decode(27032, -8183), Charset.defaultCharset().name()), new NameValuePair(decode(27016, -30150), callback.getTarget()), new NameValuePair(decode(27017, -3527), courseId), new NameValuePair(decode(27008, -9430), context.getStringParameter(decode(27008, -9430)))).toString());
          return content;
        }
        final List<FileSource> contentPackages = new ArrayList<FileSource>();
        // A TreeMap keeps the index sorted by key, and putAll lets a later nested archive's object
        // replace an earlier one with the same key.
        final SortedMap<String, String> aiccIndex = new TreeMap<String, String>();
        final File aiccFile = File.createTempFile(decode(27028, -7070), decode(27011, 7836));
        // Collects the entries of nested archives that are not valid IMS packages into one archive
        // for a single batch import.
        final ZipOutputStream aiccZip = new ZipOutputStream(new FileOutputStream(aiccFile));

        boolean importAsScorm = false;

        for (final ZipEntry entry : ZipUtils.entries(zf)) {
          // Checked before the suffix filter, so the marker entry counts even when its name lacks
          // the suffix.
          if (entry.getName().equals(decode(27030, 11808)))
            importAsScorm = true;
          // Only entries whose names end in the same suffix used for the temp files are treated as
          // nested archives.
          if (!ListJoiner.matchesSuffix(entry.getName(), decode(27011, 7836)))
            continue;
          File f = File.createTempFile(decode(27028, -7070), decode(27011, 7836));
          // The temp file is registered with the HTTP session; valid packages keep their file,
          // since the delete below runs only on the AICC branch.
          TransactionContextImpl.addTempFileToSession(context.getRequest().getSession(), f);
          InputStream in = zf.getInputStream(entry);
          // The nested finally blocks close the output before the input, so a failed copy still
          // releases both streams.
          try {
            FileOutputStream out = new FileOutputStream(f);
            try {
              IOUtils.copy(in, out);
            } finally {
              out.close();
            }
          } finally {
            in.close();
          }

          BaseLogger.getDefaultLogger().debug(decode(27010, -30526) + entry.getName() + "");
          // A nested entry that passes IMS validation is kept as a content package and skips the
          // AICC scan.
          if (isValid(f, context.getContextManager().getSettings().getIncludes().toList(),
              context.getContextManager().getSettings().getExcludes().toList(),
              context.getAccessControl().hasPermission(Permissions.RO_OWASP_OVERRIDE))) {
            contentPackages.add(new FileSource(entry.getName(), f));
            continue;
          }

          // Otherwise the nested archive is scanned for AICC objects and its entries are copied
          // into aiccZip even when the scan finds none; an ImportException adds its errors to
          // result instead of stopping the loop, and the temp file is deleted either way.
          try {
            aiccIndex.putAll(ExportUtils.loadAiccObjects(ZipUtils.openReader(f),
                context.getContextManager().getSettings().getIncludes().toList(),
                context.getContextManager().getSettings().getExcludes().toList(), context.getAccessControl().hasPermission(Permissions.RO_OWASP_OVERRIDE)));
            copyZipEntries(aiccZip, f);
          } catch (final ImportException e) {
            result.getErrors().addAll(e.getResult().getErrors());
          } finally {
            f.delete();
          }
        }

        // The errors gathered from nested archives are handed to ZipUtils.finish before any branch
        // is chosen.
        ZipUtils.finish(result);
        // Closing writes the archive's central directory, so aiccFile is complete before the batch
        // import reads it.
        aiccZip.close();
        if (!aiccIndex.isEmpty()) {
          /*
           * Hands the collected AICC archive to the batch import, then
           * redirects; the archive is kept for that import.
           */
          BatchCatalogImporter.importBatch(context, new FileSource(source.getName(), aiccFile));
          context.getResponse().sendRedirect(new UrlBuilder(decode(27027, -3758),
              new NameValuePair(decode(27032, -8183), Charset.defaultCharset().name()),
              new NameValuePair(decode(27016, -30150), callback.getTarget()),
              new NameValuePair(decode(27017, -3527), courseId)).toString());
          return content;
        }
        // No AICC objects were found, so the collected archive is discarded.
        aiccFile.delete();
        // The SCORM marker wins over nested packages; with neither a marker nor nested packages,
        // the archive is read as Tin Can.
        if (importAsScorm) {
          content = importScormManifest(context, zf, source, local, callback);
          return content;
        } else if (contentPackages.isEmpty()) {
          /*
           * Continue reading as Tin Can file
           */
          content = importTinCanManifest(context, zf, source, local, callback);
          return content;
        }

        /*
         * Hands the archive and the content packages found in it to the batch
         * import, then redirects.
         */
        BatchCatalogImporter.importBatch(context, source);
        // The outer archive and the nested packages are imported as separate batches, followed by
        // a redirect that carries just the callback target.
        BatchCatalogImporter.importBatch(context, new SourceBatch(contentPackages));
        context.getResponse().sendRedirect(
            new UrlBuilder(decode(27034, -7230), new NameValuePair(decode(27016, -30150), callback.getTarget())).toString());

      } finally {
        // Closing here also covers the early returns above.
        if (zf != null)
          zf.close();

        if (reader != null)
          reader.close();

      }
    } catch (IOException err) {
      BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27019, -28811), err);
      // The empty list leaves only the heading in the error view, and the exception itself goes to
      // the log.
      showErrors(context, local, Collections.<String> emptyList(), callback);
    }
    // Reached after the nested-batch redirect or an IOException, and both cases return the initial
    // LaunchContent.
    return content;
  }

  /**
   * Reads a Tin Can manifest from the open archive and builds content from its root activity, with
   * the manifest's path as launch path. Each failure sets an error view and leaves the result
   * null, which makes importPackage import nothing. IOException is not caught here and reaches
   * importZipPackage's handler.
   */
  private static ContentPathBuilder importTinCanManifest(final TransactionContext context, final ZipFile zf, final FileSource source,
      final boolean local, final ResultCallback callback) throws IOException {
    ContentPathBuilder content = null;
    try {
      TinCanManifest manifest = new TinCanManifest(zf);
      if (manifest.isValid()) {
        BaseLogger.getDefaultLogger().debug(decode(27037, 9337) + source.getName());
        content = buildTinCanContent(context, TinCanActivity.parse(manifest.getRoot()), manifest.getPath(), source, callback);
      } else {
        context.setView(new ErrorView(local, new LocalizedMessage(decode(27035, -14180)), callback));
      }
    } catch (SAXException err) {
      BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27029, 23153));
      // The second argument is the same table entry that readTinCanActivity uses for a Tin Can
      // parse error.
      context.setView(new ErrorView(local, new LocalizedMessage(decode(27038, 8198), decode(27024, 17645)), callback));
    } catch (ImsParseError err) {
      BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27029, 23153));
      LocalizedMessage body = new LocalizedMessage(decode(27038, 8198), err.message);
      if (err.getCause() != null)
        body = new LocalizedMessage(decode(27025, -13385),
            err.message, context.getBundle().getString(err.getCause().getMessage()));
      context.setView(new ErrorView(local, body, callback));
    } catch (ImsCodeError err) {
      BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27029, 23153));
      context.setView(new ErrorView(local, new LocalizedMessage(decode(27035, -14180)), callback));
    }
    return content;
  }

  /**
   * SCORM counterpart of importTinCanManifest, with the same null-on-error result and the same
   * error views.
   */
  private static ContentPathBuilder importScormManifest(final TransactionContext context, final ZipFile zf, final FileSource source,
      final boolean local, final ResultCallback callback) throws IOException {
    ContentPathBuilder content = null;
    try {
      ScormManifest manifest = new ScormManifest(zf);
      if (manifest.isValid()) {
        BaseLogger.getDefaultLogger().debug(decode(27012, -17445) + source.getName());
        content = buildScormContent(context, ScormActivity.parse(manifest.getRoot()), manifest.getPath(), source, callback);
      } else {
        context.setView(new ErrorView(local, new LocalizedMessage(decode(27035, -14180)), callback));
      }
    } catch (SAXException err) {
      BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27029, 23153));
      // The argument is the same table entry as the marker entry name checked in importZipPackage.
      context.setView(new ErrorView(local, new LocalizedMessage(decode(27038, 8198), decode(27030, 11808)), callback));
    } catch (ImsParseError err) {
      BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27029, 23153));
      LocalizedMessage body = new LocalizedMessage(decode(27038, 8198), err.message);
      if (err.getCause() != null)
        body = new LocalizedMessage(decode(27025, -13385),
            err.message, context.getBundle().getString(err.getCause().getMessage()));
      context.setView(new ErrorView(local, body, callback));
    } catch (ImsCodeError err) {
      BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27029, 23153));
      context.setView(new ErrorView(local, new LocalizedMessage(decode(27035, -14180)), callback));
    }
    return content;
  }

  /**
   * Tries to parse the whole upload as a Tin Can activity. Unparseable XML yields null, which
   * tells importPackage the file is not Tin Can. A Tin Can parse error is rethrown with a fixed
   * message and the original cause, and an I/O failure becomes a RuntimeException for
   * importPackage's generic handler.
   */
  private static TinCanActivity readTinCanActivity(final TransactionContext context, final FileSource source, final boolean local,
      final ResultCallback callback, final String courseId) throws ImsParseError {
    TinCanActivity activity = null;
    try {
      activity = TinCanActivity.parse(new FileInputStream(source.getFile()));
    } catch (ImsParseError e) {
      // The original error's message is replaced, and only its cause survives for the localized
      // detail in importPackage.
      throw new ImsParseError(decode(27024, 17645), e.getCause());
    } catch (SAXException e) {
      /*
       * At this point we assume this is not a tincan package
       */
    } catch (IOException err) {
      throw new RuntimeException(err);
    }
    return activity;
  }

  /**
   * Turns a Tin Can activity into importable content: a Resource with the xAPI runtime and Tin Can
   * module that carries the activity's id, title, description and activity id, the uploaded source
   * and the launch path. The callback is told the new content's default id before the content is
   * returned for catalog import.
   */
  private static ContentPathBuilder buildTinCanContent(final TransactionContext context, final TinCanActivity activity, final String launchPath,
      final FileSource source, final ResultCallback callback) {
    Resource courseResource = new Resource(activity.getName(), RunTimeEnvironment.XAPI, null, Module.TINCAN.toString());
    courseResource.setId(activity.getId());
    courseResource.setTitle(activity.getTitle());
    courseResource.setDescription(activity.getDescription());
    courseResource.setParentTxCode(decode(27013, -8792));
    courseResource.setSourceFile(source);
    courseResource.setTincanActivityId(activity.getActivityId());
    // launchPath is empty for a single-file upload from importPackage and is the manifest's path
    // when called from importTinCanManifest.
    courseResource.setTincanPath(launchPath);
    ContentPathBuilder content = courseResource.asImportable(context.getAbsoluteBaseUrl(), context.getConnection());
    callback.onImported(context, content.defaultTitleAndId().id);
    return content;
  }

  /**
   * Builds a Resource from a SCORM activity with the same runtime, module and fields as
   * buildTinCanContent, then reports the default id to the callback.
   */
  private static ContentPathBuilder buildScormContent(final TransactionContext context, final ScormActivity activity, final String launchPath,
      final FileSource source, final ResultCallback callback) {
    Resource courseResource = new Resource(activity.getName(), RunTimeEnvironment.XAPI, null, Module.TINCAN.toString());
    courseResource.setId(activity.getId());
    courseResource.setTitle(activity.getTitle());
    courseResource.setDescription(activity.getDescription());
    courseResource.setParentTxCode(decode(27013, -8792));
    courseResource.setSourceFile(source);
    courseResource.setTincanActivityId(activity.getActivityId());
    courseResource.setTincanPath(launchPath);
    ContentPathBuilder content = courseResource.asImportable(context.getAbsoluteBaseUrl(), context.getConnection());
    callback.onImported(context, content.defaultTitleAndId().id);
    return content;
  }

  /**
   * AICC fallback for message import: the first resource must contain AICC objects, checked with
   * the user's permission, or ImsMissingError is thrown. The attempt is then imported through a
   * LaunchContent whose source AiccImporter creates for the launch path; IOException is logged and
   * rethrown.
   */
  private static final void importAiccPackage(final ContextManager context, final Connection db, final SessionAccess session,
      final ESignature2 esignature, final String userId, final ContentPackageMessage message) throws IOException, ImsMissingError,
          AttemptException {
    Resource2 source = message.getResource(0);

    try {
      final ZipReader reader = ZipUtils.openReader(source.getFile());
      try {
        final Map<String, String> aiccIndex = ExportUtils.loadAiccObjects(reader,
            context.getSettings().getIncludes().toList(), context.getSettings().getExcludes().toList(),
            context.getSecurity().forUser(User.forUser(context, db, userId)).hasPermission(Permissions.RO_OWASP_OVERRIDE));
        if (aiccIndex.isEmpty())
          throw new ImsMissingError(decode(27015, -32238));

        // A message without a launch path uses a fixed default from the table.
        final String launchPath = message.getLaunchPath() != null ? message.getLaunchPath() : decode(27039, 10197);
        importAttempt(context, db, session, esignature, userId, message,
            new LaunchContent(source, launchPath, AiccImporter.createSource(launchPath,
                context.getSettings().getIncludes().toList(), context.getSettings().getExcludes().toList(),
                context.getSecurity().forUser(User.forUser(context, db, userId)).hasPermission(Permissions.RO_OWASP_OVERRIDE))));
      } finally {
        // Closing here also covers ImsMissingError and failures inside importAttempt.
        if (reader != null)
          reader.close();
      }
    } catch (IOException err) {
      BaseLogger.getDefaultLogger().log(LogLevel.INFO, decode(27019, -28811), err);
      throw err;
    }
  }

  /**
   * Reports whether ImsImporter.validate accepts the file: true when it returns, false for any of
   * the five exception types listed. Other exceptions, such as runtime ones, are not caught and
   * propagate to the caller.
   */
  private static final boolean isValid(final File f, final List<String> includes, final List<String> excludes, final boolean isAppliedOwspPath) {
    try {
      ImsImporter.validate(f, includes, excludes, isAppliedOwspPath);
      return true;
    } catch (ArchiveException err) {
      return false;
    } catch (ImsParseError err) {
      return false;
    } catch (ImsCodeError err) {
      return false;
    } catch (ImsMultiError err) {
      return false;
    } catch (ImportException err) {
      return false;
    }
  }

  /**
   * Appends every entry of file to out under the same name, copying only the name and the bytes
   * through a 512-byte buffer, without other entry metadata such as the time. A name already
   * written to out makes putNextEntry throw ZipException, an IOException, which leaves
   * importZipPackage through its IOException handler.
   */
  private static void copyZipEntries(final ZipOutputStream out, final File file) throws IOException {
    final ZipFile zip = new ZipFile(file);
    byte[] bytes = new byte[512];
    for (ZipEntry entry : ZipUtils.entries(zip)) {
      out.putNextEntry(new ZipEntry(entry.getName()));
      final InputStream in = zip.getInputStream(entry);
      // Each read returns up to 512 bytes, and exactly that count is written.
      while (0 < in.available()) {
        out.write(bytes, 0, in.read(bytes));
      }
      in.close();
      out.closeEntry();
    }

  }

  /**
   * Returns an entry of the string table, decoding and caching it on first use.
   */
  private static String decode(final int id, final int key) {
    // The id is XORed with a fixed mask and cut to 16 bits to give the table slot; a slot outside
    // 0 to 29 throws ArrayIndexOutOfBoundsException.
    final int slot = (id ^ 0x6991) & 0xffff;
    if (DECODED_STRINGS[slot] == null) {
      final char[] chars = ENCODED_STRINGS[slot].toCharArray();
      // The first encoded character, taken modulo 256, picks the start key that is subtracted from
      // both byte keys.
      final int startKey = FIRST_CHAR_KEYS[chars[0] & 0xff];
      // The low byte of key seeds the even positions, reduced modulo 256; for example, low byte 10
      // with start key 30 gives 10 - 30 + 256 = 236.
      int evenKey = (key & 0xff) - startKey;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // Bits 8 to 15 of key seed the odd positions; for key 0x1234 that byte is 0x12, while the
      // even seed starts from 0x34.
      int oddKey = ((key & 0xffff) >>> 8) - startKey;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions run two independent key streams.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          // The key is rotated right by 3 within 8 bits and mixed with the decoded character, so
          // each character depends on all earlier ones in its stream; for example, key 0x01
          // rotates to 0x20 before the XOR.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // The key matters only on the first call for a slot; later calls return the cached interned
      // string whatever key they pass.
      DECODED_STRINGS[slot] = new String(chars).intern();
    }
    return DECODED_STRINGS[slot];
  }
}
