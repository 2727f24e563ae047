/*
 * Stores, loads and runs scheduled report deliveries. A Scheduler instance holds one schedule: its
 * report name, an options string kept in directory, the recipient user ids, and flags for
 * attaching, copying and encrypting. Static methods read and write the schedule row and its user
 * rows through QueryExecutor. They take their statement text and labels from a string table that
 * the static initializer builds and decode expands on demand. generateAndSend builds the report
 * through generateReport, may copy it to the export directory and run a post-process, then emails
 * each recipient. writeReport streams the same report to an HTTP response instead.
 */
package com.lorlator.newreports;

import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.approval.ApprovalWorkflow;
import com.lorlator.appl.keyfunctions.EmailMessage;
import com.lorlator.appl.keyfunctions.EmailSender;
import com.lorlator.appl.report.builder.ReportBuilder;
import com.lorlator.appl.report.builder.ReportDefinition;
import com.lorlator.appl.report.builder.ReportResult;
import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.User;
import com.lorlator.files.ReportFile;
import com.lorlator.core.ContextManager;
import com.lorlator.core.PublishContext;
import com.lorlator.core.UserSession;
import com.lorlator.core.indexing.ReportOptionsStore;
import com.lorlator.attachment.ReportAttachment;
import com.lorlator.database.BooleanResultType;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.graph.ParamType;
import com.lorlator.db.QueryParam;
import com.lorlator.db.ResultSetReader;
import com.lorlator.dao.report.record.ReportRecordDAO;
import com.lorlator.newreports.reportOptionsKey.BatchReportException;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.report.wizard.Generate;
import com.lorlator.tx.report.wizard.SetSummary;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.PgpFileCrypto;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.DetailView;
import com.lorlator.view.report.GeneratedReport;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;

/**
 * Instances come from one of three places: mapRow when a stored schedule is loaded, the
 * session-based constructors when a schedule is made from the report wizard, or save, which
 * changes a loaded instance before inserting it. The class is final, and most fields are final, so
 * only the delivery settings can change after construction.
 */
public final class Scheduler {
    /**
     * Raw string table filled by the static initializer. decode reads its entries only through an
     * index computed from an id.
     */
    private static final String[] strings;
    /**
     * Recipient user ids. A HashSet drops duplicate ids, and getUserIds hands out a copy so
     * callers cannot change this set.
     */
    private final Set<String> userIds;
    /**
     * For a loaded schedule this holds the key passed to load, because mapRow hands the key to the
     * constructor in this position. Session-built schedules set it to an empty string.
     */
    private final String ownerName;
    private boolean copyToTemp;
    private String subfolder;
    private String reportId;

    public String getSubfolder() {
        return this.subfolder;
    }

    public void setSubfolder(final String subfolder) {
        this.subfolder = subfolder;
    }

    public String getReportId() {
        return this.reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    /**
     * Holds the expanded form of each strings entry, filled lazily by decode at the same index. A
     * null slot means that entry has not been decoded yet.
     */
    private static final String[] stringCache;
    private final String reportName;
    /**
     * Despite its name, this is parsed by shouldCopy as a report options string. generateReport
     * and writeReport treat a blank value as a signal to load report details from a
     * ReportWizardDAO instead.
     */
    private final String directory;
    private boolean attachReport;
    /**
     * Set to true when a loaded row has a non-null report id, and to a fixed value per branch in
     * the session constructor.
     */
    private final boolean nameFromReport;
    private String address;
    private String folderName;
    private String fileName;
    /**
     * Never read by the delivery code here. It is only carried from the loaded row through
     * setOutputFile and getOutputFile.
     */
    private String outputFile;
    private final LoggerFactory.Log logger = LoggerFactory.getLogger();

    /**
     * Used by mapRow to build a loaded schedule. It leaves userIds empty so that load can fill it
     * afterwards through addUser.
     */
    public Scheduler(final String ownerName, final String reportName, final String directory, final boolean attachReport, final boolean nameFromReport, final String address, final String fileName) {
        this.userIds = new HashSet<String>();
        this.ownerName = ownerName;
        this.reportName = reportName;
        this.directory = directory;
        this.attachReport = attachReport;
        this.nameFromReport = nameFromReport;
        this.address = address;
        this.fileName = fileName;
        this.outputFile = null;
    }

    /**
     * Delegates to the six-argument session constructor and then sets the copy, subfolder and
     * report-id settings, which that constructor leaves at their defaults.
     */
    public Scheduler(final UserSession userSession, final String reportName, final Set<String> set, final boolean attachReport, final String address, final String fileName, final boolean copyToTemp, final String subfolder, final String reportId) {
        this(userSession, reportName, set, attachReport, address, fileName);
        this.copyToTemp = copyToTemp;
        this.subfolder = subfolder;
        this.reportId = reportId;
    }

    /**
     * Builds a schedule from the user's report wizard state. The schedule takes its name and
     * options from the wizard only when no report name is given and the wizard has options.
     */
    public Scheduler(final UserSession userSession, final String reportName, final Set<String> set, final boolean attachReport, final String address, final String reportFileName) {
        this.userIds = new HashSet<String>();
        final String fileName = reportFileName;
        this.fileName = fileName;
        final ReportOptions options = userSession.getReportWizardState().getReportOptions();
        // If reportName is blank but the wizard has no options, the else branch runs and stores
        // the blank name with an empty directory.
        if (StringUtils.isBlank(reportName) && options != null) {
            this.reportName = options.getReportName();
            this.directory = options.getDirectory();
            this.nameFromReport = ("".length() != 0);
        }
        else {
            this.reportName = reportName;
            this.directory = "";
            this.nameFromReport = (" ".length() != 0);
        }
        this.ownerName = "";
        // A null recipient set leaves userIds empty, so isMissingRecipients reports true for this
        // schedule.
        if (set != null) {
            this.userIds.addAll(set);
        }
        this.attachReport = attachReport;
        this.address = address;
        this.outputFile = null;
    }

    /**
     * Handles a request from the report wizard, based on which of two request parameters is
     * present. If the first is present, the request's UTF-8 parameter map is applied to the
     * wizard's report options. Otherwise, if the second is present, the summary is updated through
     * SetSummary and ownership is checked. If neither is present, nothing happens.
     */
    public static void handleRequest(final TransactionContext transactionContext) {
        int i;
        // The first parameter takes precedence: when both parameters are sent, only the options
        // update runs.
        if (transactionContext.getStringParameter(decode(14096, 27215)) != null) {
            i = (" ".length() != 0) ? 1 : 0;
        }
        else {
            i = ("".length() != 0) ? 1 : 0;
        }
        String summaryMarker;
        if (transactionContext.getStringParameter(decode(14091, 7994)) != null) {
            summaryMarker = "";
        }
        else {
            summaryMarker = null;
        }
        final String summary = summaryMarker;
        final UserSession userSession = transactionContext.getUserSession();
        if (i != 0) {
            final ReportOptions options = userSession.getReportWizardState().getReportOptions();
            // The session may have no options yet. In that case the parameters are silently
            // dropped.
            if (options != null) {
                options.setParameters(transactionContext.getUtf8ParameterMap());
            }
        }
        else if (summary != null) {
            final ReportWizardDAO dao = userSession.getReportWizardState().getReportWizardDAO();
            if (dao != null) {
                // Any failure in the summary update or the ownership check is logged at debug
                // level and swallowed, so the caller never sees it.
                try {
                    SetSummary.update(transactionContext, dao, (" ".length() != 0));
                    // The result of the ownership check is not used here. Only its side effects
                    // and any exception it raises matter.
                    ReportWizardDAO.isOwnedBy(transactionContext.getConnection(), dao.getReportId(), userSession.getUserId());
                }
                catch (Exception ex) {
                    LoggerFactory.getLogger().debug(ex.toString());
                }
            }
        }
    }

    /**
     * Writes one user row per id under the given schedule key. An empty set writes nothing.
     */
    private static void insertUsers(final Connection connection, final Set<String> set, final String key) {
        for (final String userId : set) {
            QueryExecutor.update(decode(14094, 14052), connection, decode(14093, 22141), new StringParam(key), new StringParam(userId));
        }
    }

    /**
     * Reads the schedule row, then adds every matching user row to its userIds through addUser.
     * Users must be added after loadOne, because the lambda needs the instance it returns.
     */
    public static Scheduler load(final Connection connection, final String key) {
        final Scheduler one = loadOne(connection, key);
        QueryExecutor.queryEach(decode(14086, 4952), connection, decode(14102, 7646), rs -> addUser(one, rs), new StringParam(key));
        return one;
    }

    private static Scheduler loadOne(final Connection connection, final String key) {
        // The query binds no parameters. The key is only handed to mapRow, which stores it on the
        // new instance.
        return QueryExecutor.querySingle(decode(14108, 1721), connection, decode(14087, 22620), rs -> mapRow(key, rs), new QueryParam[0]);
    }

    /**
     * Replaces a schedule's recipients and delivery settings, then inserts a row built from them,
     * returning that insert's update count. Users are deleted before they are inserted so the new
     * set replaces the old one rather than merging with it. The schedule is loaded only after the
     * insert, so its userIds already reflect the new set.
     */
    public static int save(final Connection connection, final String key, final Set<String> set, final boolean attachReport, final String address, final String fileName, final boolean copyToTemp, final String subfolder, final String reportId) {
        deleteUsers(connection, new String[] { key });
        insertUsers(connection, set, key);
        final Scheduler load = load(connection, key);
        // These assignments overwrite what load read from the database, so insert writes the
        // caller's values, while report name, directory and owner keep their stored values.
        load.attachReport = attachReport;
        load.address = address;
        load.fileName = fileName;
        load.copyToTemp = copyToTemp;
        load.subfolder = subfolder;
        load.reportId = reportId;
        return load.insert(connection);
    }

    /**
     * Deletes each key's user rows, its stored report options, and then its schedule row. The
     * returned count covers only the schedule rows: for two keys that each remove one schedule row
     * it is 2, however many user rows were deleted. An empty array deletes nothing and returns 0.
     */
    public static int deleteAll(final Connection connection, final String[] array) {
        final String sql = decode(14104, -9657);
        int rowCount = "".length();
        deleteUsers(connection, array);
        ReportOptionsStore.delete(connection, array);
        String[] keys;
        // Walks the array by index, adding each key's update count to rowCount.
        for (int length = (keys = array).length, i = "".length(); i < length; ++i) {
            rowCount += QueryExecutor.update(decode(14109, 6497), connection, sql, new StringParam(keys[i]));
        }
        return rowCount;
    }

    /**
     * Deletes the user rows for each key in turn and returns the total number of rows affected.
     * Callers in this class ignore that total.
     */
    private static int deleteUsers(final Connection connection, final String[] array) {
        final String sql = decode(14092, 32696);
        int rowCount = "".length();
        for (int length = array.length, i = "".length(); i < length; ++i) {
            rowCount += QueryExecutor.update(decode(14103, 22946), connection, sql, new StringParam(array[i]));
        }
        return rowCount;
    }

    /**
     * Publishes this schedule under a newly generated id. It inserts the schedule row with all
     * delivery settings, then a user row for each recipient under that id, and returns the id so
     * the caller can refer to the new schedule.
     */
    public String execute(final PublishContext publishContext) {
        final String c = publishContext.context.getIdGenerator().nextId();
        // Boolean settings are stored as flag strings through BooleanStrings.toFlag. The
        // parameters are bound in this order, and the order must match the statement from the
        // string table.
        QueryExecutor.update(decode(14110, -25378), publishContext.connection, decode(14101, 170), new StringParam(c), new StringParam(this.reportName), new StringParam(this.directory), new StringParam(BooleanStrings.toFlag(this.attachReport)), new StringParam(this.address), new StringParam(this.fileName), new StringParam(BooleanStrings.toFlag(this.copyToTemp)), new StringParam(this.subfolder), new StringParam(this.reportId));
        insertUsers(publishContext.connection, this.userIds, c);
        return c;
    }

    /**
     * Unlike execute, this binds no generated id. Instead it binds ownerName last, which for a
     * loaded schedule is the key given to load.
     */
    private int insert(final Connection connection) {
        return QueryExecutor.update(decode(14100, -24871), connection, decode(14095, 3006), new StringParam(this.reportName), new StringParam(this.directory), new StringParam(BooleanStrings.toFlag(this.attachReport)), new StringParam(this.address), new StringParam(this.fileName), new StringParam(BooleanStrings.toFlag(this.copyToTemp)), new StringParam(this.subfolder), new StringParam(this.reportId), new StringParam(this.ownerName));
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    /**
     * Returns a copy, so changing the returned set does not affect the recipients of this
     * schedule.
     */
    public Set<String> getUserIds() {
        return new HashSet<String>(this.userIds);
    }

    public String getDirectory() {
        return this.directory;
    }

    public String getReportName() {
        return this.reportName;
    }

    public void setOutputFile(final String outputFile) {
        this.outputFile = outputFile;
    }

    public String getOutputFile() {
        return this.outputFile;
    }

    /**
     * Builds the report and delivers it by email to every recipient, using user as the sender.
     * Normally one report is generated and copied once. When user-specific reports are enabled and
     * the report name matches a particular entry of the string table, the report is instead
     * regenerated and copied for each recipient, inside that user's subdirectory. Recipients are
     * loaded one by one, so an unknown user id or a failed send stops the remaining deliveries.
     */
    public void generateAndSend(final ContextManager contextManager, final Connection connection, final User user) throws IOException, SQLException, ReportWizardException {
        final boolean userSpecific = contextManager.getSettings().getFeatures().isUserSpecificReports();
        GeneratedReport generateReport = this.generateReport(contextManager, connection, user, this.directory);
        // generateReport may return null, and this is turned into a BatchReportException so that
        // nothing is sent for a schedule that produced no report.
        if (generateReport == null) {
            throw new BatchReportException(decode(14097, 23939));
        }
        ReportFile reportFile = generateReport.getReportFile();
        // This is the shared-copy case. It is the exact negation of the per-recipient condition
        // tested in the loop, so each generated file is stored exactly once.
        if (!userSpecific || !decode(14105, 18139).equals(this.reportName)) {
            final String name = reportFile.getName();
            // The copy name uses the configured file name if it is not blank, otherwise the
            // generated file's base name, with the extension appended directly. For a generated
            // file sales.csv and a blank file name, this gives sales followed by csv.
            this.storeCopy(contextManager, connection, user, reportFile, StringUtils.defaultIfBlank(this.getFileName(), FilenameUtils.getBaseName(name)) + "" + FilenameUtils.getExtension(name));
        }
        final Iterator<String> iterator = this.userIds.iterator();
        while (iterator.hasNext()) {
            final String userId = iterator.next();
            final User recipient = User.load(contextManager, connection, userId);
            // Each message is worded in the recipient's locale, not the sender's.
            final MessageBundle messages = LocaleMessages.getMessages(recipient.getLocale());
            final Set<String> hashSet = new HashSet<String>();
            hashSet.add(recipient.getUserId());
            if (userSpecific && decode(14105, 18139).equals(this.reportName)) {
                String directoryPath;
                // A blank directory passes a null path, so generateReport loads the report's own
                // details instead of options for a user folder.
                if (StringUtils.isBlank(this.directory)) {
                    directoryPath = null;
                }
                else {
                    directoryPath = String.valueOf(this.directory) + decode(14084, -1664) + userId;
                }
                // This replaces generateReport and reportFile, so the message and attachment built
                // below refer to this recipient's own file.
                generateReport = this.generateReport(contextManager, connection, user, directoryPath);
                if (generateReport == null) {
                    throw new BatchReportException(decode(14097, 23939));
                }
                reportFile = generateReport.getReportFile();
                final String name = reportFile.getName();
                this.storeCopy(contextManager, connection, user, reportFile, StringUtils.defaultIfBlank(this.getFileName(), FilenameUtils.getBaseName(name)) + "" + FilenameUtils.getExtension(name));
            }
            // The message is built from the server URL and the user-specific flag, so links can
            // point either at a shared report or at a per-user one.
            final String message = generateReport.buildMessage(messages, contextManager.getSettings().getServerUrl(), userSpecific);
            final EmailMessage emailMessage = new EmailMessage(this.address);
            emailMessage.setSender(user.getUserId());
            emailMessage.setRecipient(userId);
            emailMessage.setOwnerName(this.ownerName);
            emailMessage.setBody(message);
            List<ReportAttachment> singletonList;
            // The attachment is taken from the file store entry for the report file and named with
            // the configured file name. Without attachReport, the email carries no files.
            if (this.attachReport) {
                singletonList = Collections.singletonList(ReportAttachment.of(contextManager.getFileStore().getFile(reportFile), this.getFileName()));
            }
            else {
                singletonList = Collections.emptyList();
            }
            emailMessage.setFileName(this.fileName);
            // Each recipient's approval workflow is looked up separately and passed to the sender,
            // along with a one-element list holding that recipient's id.
            final ApprovalWorkflow workflow = ApprovalWorkflow.forUser(contextManager, connection, userId);
            new EmailSender(emailMessage).send(connection, contextManager, singletonList, contextManager.getDefaultSender(), contextManager.getDefaultSenderName(), workflow, null, Collections.singletonList(userId), new Object[0]);
        }
    }

    /**
     * Copies the report into the export directory, unless shouldCopy says the format is online.
     * Then, only for a user holding the SFTP_LOCATION permission, it runs the post-process on the
     * generated file.
     */
    private void storeCopy(final ContextManager contextManager, final Connection connection, final User user, final ReportFile reportFile, final String copyFileName) throws IOException {
        if (!this.shouldCopy()) {
            return;
        }
        this.copyToDirectory(contextManager, reportFile, copyFileName);
        if (contextManager.getPermissionManager().getPermissions(user.getUserId(), user.getRole()).isGranted(Permission.SFTP_LOCATION)) {
            this.runPostProcess(connection, reportFile.getFile());
        }
    }

    /**
     * Builds the target path from the export directory, an optional subfolder and the copy name,
     * adding a separator only where one is missing. For example, with export directory /exp,
     * subfolder a and copy name x.csv, the path is /exp/a/x.csv. A blank export directory disables
     * copying entirely.
     */
    private void copyToDirectory(final ContextManager contextManager, final ReportFile reportFile, final String copyFileName) throws IOException {
        final String exportDirectory = contextManager.getSettings().getExportDirectory();
        this.logger.info(String.valueOf(decode(14099, -1133)) + exportDirectory);
        if (StringUtils.isNotBlank(exportDirectory)) {
            final StringBuilder sb = new StringBuilder();
            sb.append(exportDirectory);
            if (!StringUtils.endsWith(exportDirectory, File.separator)) {
                sb.append(File.separator);
            }
            if (StringUtils.isNotBlank(this.subfolder)) {
                sb.append(this.subfolder);
                if (!StringUtils.endsWith(this.subfolder, File.separator)) {
                    sb.append(File.separator);
                }
            }
            sb.append(copyFileName);
            final File file = new File(sb.toString());
            // Both paths are made canonical before they are compared, so a subfolder or file name
            // that contains parent steps or symbolic links cannot place the copy outside the
            // export directory. When it would, an IOException is thrown before any file is
            // written.
            final File baseDirectory = new File(exportDirectory).getCanonicalFile();
            if (!file.getCanonicalFile().toPath().startsWith(baseDirectory.toPath())) {
                throw new IOException("Export path is outside the export directory: " + file.getPath());
            }
            this.logger.info(String.valueOf(decode(14098, 27889)) + file.getPath());
            // Commons IO copyFile creates any missing parent folders and overwrites an existing
            // file at the target.
            FileUtils.copyFile(reportFile.getFile(), file);
            this.logger.info(String.valueOf(decode(14111, 421)) + file.getPath());
        }
    }

    /**
     * Looks up the report definition stored under reportId, builds it, and delivers the result
     * against the given file. A blank reportId does nothing. A missing definition logs a warning
     * and returns.
     */
    private void runPostProcess(final Connection connection, final File file) {
        if (StringUtils.isNotBlank(this.reportId)) {
            final ReportDefinition definition = new ReportRecordDAO(connection).findById(this.reportId);
            if (definition == null) {
                this.logger.warning(String.valueOf(decode(14090, 25047)) + this.reportId);
                return;
            }
            final ReportBuilder reportBuilder = new ReportBuilder();
            final ReportResult result = reportBuilder.build(definition);
            // Only delivery failures are caught and logged, so the email step still runs. An
            // exception from build is not caught and reaches generateAndSend's caller.
            try {
                reportBuilder.deliver(result, file, "");
            }
            catch (Exception ex) {
                LoggerFactory.getLogger().logError(decode(14106, -11660), ex);
            }
        }
    }

    /**
     * Generates the report and returns the result. With a blank directoryPath, the charset, format
     * and catalog name come from a ReportWizardDAO loaded for this report, and the context's user
     * is switched to the report owner. Otherwise they come from the options in SchedulerContext,
     * and no DAO is used.
     */
    private GeneratedReport generateReport(final ContextManager contextManager, final Connection connection, final User user, final String directoryPath) throws IOException, SQLException, ReportWizardException {
        final SchedulerContext schedulerContext = new SchedulerContext(contextManager, connection, user, directoryPath, this.ownerName, this.reportName);
        ReportWizardDAO dao = null;
        String charset;
        ReportFormat format;
        if (StringUtils.isBlank(directoryPath)) {
            dao = new ReportWizardDAO(this.reportName, contextManager);
            dao.loadDetails(connection, contextManager, user.getUserId(), user.getLocale());
            charset = dao.getCharset().name();
            format = dao.getFormat();
            schedulerContext.setUser(User.load(contextManager, connection, dao.getOwner()));
        }
        else {
            charset = schedulerContext.getReportType();
            format = schedulerContext.getFormat();
            dao = null;
        }
        // Generate.generate is cast to GeneratedReport, so this method relies on it returning that
        // type when no output stream is supplied.
        final GeneratedReport report = (GeneratedReport) Generate.generate(new HtmlHelper(contextManager, contextManager.getLayout(), LocaleMessages.getMessages(user.getLocale()), "", (" ".length() != 0)), contextManager, format, schedulerContext, (dao == null) ? this.reportName : dao.getCatalogName(), dao, charset, null, (" ".length() != 0), connection, this.ownerName);
        // The file is encrypted only when copyToTemp is set and the format is not online.
        // Otherwise the generated file is returned untouched.
        if (!this.copyToTemp || !this.shouldCopy()) {
            return report;
        }
        // Run the report file through a temporary file and write the result back over it
        final File file = report.getReportFile().getFile();
        // A fresh temporary directory gives the temporary file a name that is unique to this run,
        // even though it reuses the report's file name.
        final File tempFile = new File(java.nio.file.Files.createTempDirectory(null).toFile(), report.getReportFile().getName());
        try {
            boolean created = false;
            if (!tempFile.exists()) {
                created = tempFile.createNewFile();
            }
            // If the temporary file already existed, created stays false and the report file is
            // left as generated.
            if (created) {
                // PgpFileCrypto writes the encrypted form to the temporary file, and copyFile then
                // overwrites the original with it. Callers such as storeCopy and the email
                // attachment therefore see the encrypted file.
                PgpFileCrypto.encryptFile(file, tempFile, contextManager);
                FileUtils.copyFile(tempFile, file);
            }
        }
        finally {
            // Deleting the whole temporary directory, not just the file, leaves nothing behind
            // even when encryption throws.
            if (tempFile.getParentFile().exists()) {
                FileUtils.forceDelete(tempFile.getParentFile());
            }
        }
        return report;
    }

    /**
     * Streams the report to an HTTP response, choosing the source the same way generateReport
     * does. For user-specific reports with the matching name and a non-blank directory, the path
     * is narrowed to this user's subdirectory. Headers are prepared through the format before any
     * content is written, and the resulting view is returned. Unlike generateReport, this never
     * encrypts the output and always passes the report name rather than the DAO's catalog name.
     */
    public DetailView writeReport(final ContextManager contextManager, final Connection connection, final User user, final HtmlHelper htmlHelper, final HttpServletResponse httpServletResponse, final OutputStream outputStream) throws IOException, SQLException, ReportWizardException {
        String directoryPath;
        if (contextManager.getSettings().getFeatures().isUserSpecificReports() && decode(14105, 18139).equals(this.reportName) && StringUtils.isNotBlank(this.directory)) {
            directoryPath = String.valueOf(this.directory) + decode(14084, -1664) + user.getUserId();
        }
        else {
            directoryPath = this.directory;
        }
        final SchedulerContext schedulerContext = new SchedulerContext(contextManager, connection, user, directoryPath, this.ownerName, this.reportName);
        ReportWizardDAO dao = null;
        String charset;
        ReportFormat format;
        if (StringUtils.isBlank(directoryPath)) {
            dao = new ReportWizardDAO(this.reportName, contextManager);
            dao.loadDetails(connection, contextManager, user.getUserId(), user.getLocale());
            charset = dao.getCharset().name();
            format = dao.getFormat();
            schedulerContext.setUser(User.load(contextManager, connection, dao.getOwner()));
        }
        else {
            charset = schedulerContext.getReportType();
            format = schedulerContext.getFormat();
            dao = null;
        }
        // Headers must be set before Generate writes to outputStream, because a response cannot
        // change them once content has been sent.
        format.prepareResponse(httpServletResponse, this.reportName);
        return Generate.generate(htmlHelper, contextManager, format, schedulerContext, this.reportName, dao, charset, outputStream, "".length() != 0, connection, this.ownerName);
    }

    public static boolean exists(final Connection connection, final String key) {
        // Asks for a single boolean about the given key, using a statement from the string table,
        // and unboxes the result.
        return QueryExecutor.queryValue(decode(14107, 25532), connection, decode(14088, -5757), BooleanResultType.INSTANCE, new StringParam(key)).booleanValue();
    }

    public static int count(final Connection connection, final String key) {
        // Reads one integer for the given key and unboxes it.
        return QueryExecutor.querySingle(decode(14085, -3029), connection, decode(14089, -20658), ParamType.INTEGER, new StringParam(key)).intValue();
    }

    /**
     * Parses the options string kept in directory and checks the first FORMAT value. The report is
     * copied unless that value parses to ONLINE. With no FORMAT entry or an empty value list, the
     * result is true.
     */
    private boolean shouldCopy() {
        final String[] array = ReportOptions.parse(this.directory).get(ReportOptionsKey.FORMAT.toString());
        return array == null || array.length <= 0 || ReportFormat.ONLINE != ReportFormat.parse(array[0]);
    }

    public boolean isAttachReport() {
        return this.attachReport;
    }

    public boolean isNameFromReport() {
        return this.nameFromReport;
    }

    public String getAddress() {
        return this.address;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setFolderName(final String folderName) {
        this.folderName = folderName;
    }

    /**
     * True when there is no one to deliver to or no address to send from. Either a missing id set
     * or a blank address is enough.
     */
    public boolean isMissingRecipients() {
        return Validate.isEmpty(this.userIds) || StringUtils.isBlank(this.address);
    }

    public String getFileName() {
        return this.fileName;
    }

    public boolean isCopyToTemp() {
        return this.copyToTemp;
    }

    public void setCopyToTemp(final boolean copyToTemp) {
        this.copyToTemp = copyToTemp;
    }

    /**
     * Maps one schedule row by column position, so the query's column order must match these
     * indices. The key becomes the owner name of the new Scheduler. The remaining columns are set
     * through setters after the constructor runs.
     */
    private static Scheduler mapRow(final String key, final ResultSet resultSet) throws SQLException {
        final String reportName = resultSet.getString(1);
        final String directory = resultSet.getString(2);
        final boolean attachReport = ResultSetReader.getBoolean(resultSet, 3);
        // The fourth column is read but its value is discarded.
        resultSet.getString(4);
        final String address = resultSet.getString(5);
        final String folderName = resultSet.getString(6);
        final String fileName = resultSet.getString(7);
        final String outputFile = resultSet.getString(8);
        final boolean copyToTemp = ResultSetReader.getBoolean(resultSet, 9);
        final String subfolder = resultSet.getString(10);
        final String reportId = resultSet.getString(11);
        // wasNull refers to the last column read, the report id in column 11, so this line must
        // stay directly after that read.
        final boolean nameFromReport = !resultSet.wasNull();
        final Scheduler scheduler = new Scheduler(key, reportName, directory, attachReport, nameFromReport, address, fileName);
        scheduler.setFolderName(folderName);
        scheduler.setOutputFile(outputFile);
        scheduler.setCopyToTemp(copyToTemp);
        scheduler.setSubfolder(subfolder);
        scheduler.setReportId(reportId);
        return scheduler;
    }

    /**
     * Callback for queryEach, run once per user row. It adds column 1 to the schedule's
     * recipients. The null return value carries no meaning.
     */
    private static Object addUser(final Scheduler scheduler, final ResultSet resultSet) throws SQLException {
        scheduler.userIds.add(resultSet.getString(1));
        return null;
    }

    // Unpacks the encoded string table; entries are decoded further on first use
    static {
        // The table has a fixed size of 28 entries.
        final String[] decoded = new String[28];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        // Each part of a source string is preceded by one char giving its length. partLength
        // starts as the length of the first part, and each later length is read from the char just
        // after the part before it.
        char partLength = '\u0010';
        int position = -1;
        int key = 229;
        boolean secondSource = false;
        while (true) {
            position++;
            final char[] chars = source.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The XOR mask cycles through seven values according to the char's position in the
                // part, and is combined with the current source's key. Position 7 reuses the mask
                // for position 0.
                switch (index % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 137;
                        break;
                    case 2:
                        mask = 190;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 175;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 139;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning means equal decoded entries share one String instance.
            decoded[count++] = new String(chars).intern();
            position += partLength;
            // Parts keep being read while the next length char lies inside the current source.
            // When it does not, the loop either moves to the second source with its own key and
            // starting length, or stops if the second source is finished.
            if (position < sourceLength) {
                partLength = source.charAt(position);
                continue;
            }
            if (secondSource) {
                break;
            }
            source = "";
            sourceLength = source.length();
            partLength = '\b';
            position = -1;
            key = 147;
            secondSource = true;
        }
        strings = decoded;
        // Sized to match strings, since decode uses the same index into both arrays.
        stringCache = new String[28];
    }

    // Decodes one entry of the string table and caches the result
    private static String decode(final int id, final int key) {
        // The id is XORed with a fixed value to give the table index. Only ids that map into the
        // 28 slots are valid, and any other id makes the array access throw.
        final int index = (id ^ 0x371e) & 0xffff;
        if (stringCache[index] == null) {
            final char[] chars = strings[index].toCharArray();
            int shift;
            // The low byte of the entry's first char picks a shift from a fixed table of 256
            // values. Values from 255 upward, via the low byte, fall to the default.
            switch (chars[0] & 0xff) {
                case 0: shift = 5; break;
                case 1: shift = 144; break;
                case 2: shift = 159; break;
                case 3: shift = 43; break;
                case 4: shift = 140; break;
                case 5: shift = 136; break;
                case 6: shift = 109; break;
                case 7: shift = 45; break;
                case 8: shift = 253; break;
                case 9: shift = 177; break;
                case 10: shift = 170; break;
                case 11: shift = 103; break;
                case 12: shift = 126; break;
                case 13: shift = 111; break;
                case 14: shift = 67; break;
                case 15: shift = 207; break;
                case 16: shift = 11; break;
                case 17: shift = 42; break;
                case 18: shift = 53; break;
                case 19: shift = 81; break;
                case 20: shift = 149; break;
                case 21: shift = 224; break;
                case 22: shift = 32; break;
                case 23: shift = 169; break;
                case 24: shift = 60; break;
                case 25: shift = 244; break;
                case 26: shift = 12; break;
                case 27: shift = 233; break;
                case 28: shift = 225; break;
                case 29: shift = 6; break;
                case 30: shift = 61; break;
                case 31: shift = 8; break;
                case 32: shift = 41; break;
                case 33: shift = 72; break;
                case 34: shift = 226; break;
                case 35: shift = 187; break;
                case 36: shift = 160; break;
                case 37: shift = 230; break;
                case 38: shift = 242; break;
                case 39: shift = 227; break;
                case 40: shift = 13; break;
                case 41: shift = 243; break;
                case 42: shift = 4; break;
                case 43: shift = 219; break;
                case 44: shift = 148; break;
                case 45: shift = 165; break;
                case 46: shift = 100; break;
                case 47: shift = 195; break;
                case 48: shift = 17; break;
                case 49: shift = 22; break;
                case 50: shift = 63; break;
                case 51: shift = 143; break;
                case 52: shift = 20; break;
                case 53: shift = 28; break;
                case 54: shift = 30; break;
                case 55: shift = 93; break;
                case 56: shift = 88; break;
                case 57: shift = 29; break;
                case 58: shift = 112; break;
                case 59: shift = 25; break;
                case 60: shift = 199; break;
                case 61: shift = 139; break;
                case 62: shift = 85; break;
                case 63: shift = 191; break;
                case 64: shift = 26; break;
                case 65: shift = 108; break;
                case 66: shift = 234; break;
                case 67: shift = 83; break;
                case 68: shift = 158; break;
                case 69: shift = 246; break;
                case 70: shift = 24; break;
                case 71: shift = 194; break;
                case 72: shift = 57; break;
                case 73: shift = 173; break;
                case 74: shift = 151; break;
                case 75: shift = 231; break;
                case 76: shift = 248; break;
                case 77: shift = 65; break;
                case 78: shift = 186; break;
                case 79: shift = 40; break;
                case 80: shift = 150; break;
                case 81: shift = 134; break;
                case 82: shift = 250; break;
                case 83: shift = 99; break;
                case 84: shift = 56; break;
                case 85: shift = 232; break;
                case 86: shift = 121; break;
                case 87: shift = 179; break;
                case 88: shift = 76; break;
                case 89: shift = 156; break;
                case 90: shift = 31; break;
                case 91: shift = 114; break;
                case 92: shift = 175; break;
                case 93: shift = 241; break;
                case 94: shift = 0; break;
                case 95: shift = 205; break;
                case 96: shift = 249; break;
                case 97: shift = 34; break;
                case 98: shift = 157; break;
                case 99: shift = 133; break;
                case 100: shift = 27; break;
                case 101: shift = 214; break;
                case 102: shift = 178; break;
                case 103: shift = 155; break;
                case 104: shift = 197; break;
                case 105: shift = 162; break;
                case 106: shift = 171; break;
                case 107: shift = 113; break;
                case 108: shift = 203; break;
                case 109: shift = 138; break;
                case 110: shift = 154; break;
                case 111: shift = 95; break;
                case 112: shift = 236; break;
                case 113: shift = 101; break;
                case 114: shift = 9; break;
                case 115: shift = 77; break;
                case 116: shift = 18; break;
                case 117: shift = 124; break;
                case 118: shift = 16; break;
                case 119: shift = 7; break;
                case 120: shift = 172; break;
                case 121: shift = 70; break;
                case 122: shift = 91; break;
                case 123: shift = 59; break;
                case 124: shift = 229; break;
                case 125: shift = 46; break;
                case 126: shift = 86; break;
                case 127: shift = 69; break;
                case 128: shift = 35; break;
                case 129: shift = 94; break;
                case 130: shift = 125; break;
                case 131: shift = 130; break;
                case 132: shift = 245; break;
                case 133: shift = 71; break;
                case 134: shift = 166; break;
                case 135: shift = 252; break;
                case 136: shift = 92; break;
                case 137: shift = 116; break;
                case 138: shift = 210; break;
                case 139: shift = 50; break;
                case 140: shift = 238; break;
                case 141: shift = 106; break;
                case 142: shift = 23; break;
                case 143: shift = 190; break;
                case 144: shift = 36; break;
                case 145: shift = 107; break;
                case 146: shift = 189; break;
                case 147: shift = 1; break;
                case 148: shift = 141; break;
                case 149: shift = 211; break;
                case 150: shift = 180; break;
                case 151: shift = 66; break;
                case 152: shift = 120; break;
                case 153: shift = 208; break;
                case 154: shift = 251; break;
                case 155: shift = 89; break;
                case 156: shift = 153; break;
                case 157: shift = 97; break;
                case 158: shift = 218; break;
                case 159: shift = 222; break;
                case 160: shift = 78; break;
                case 161: shift = 212; break;
                case 162: shift = 52; break;
                case 163: shift = 74; break;
                case 164: shift = 184; break;
                case 165: shift = 235; break;
                case 166: shift = 102; break;
                case 167: shift = 19; break;
                case 168: shift = 122; break;
                case 169: shift = 254; break;
                case 170: shift = 38; break;
                case 171: shift = 90; break;
                case 172: shift = 79; break;
                case 173: shift = 123; break;
                case 174: shift = 131; break;
                case 175: shift = 127; break;
                case 176: shift = 200; break;
                case 177: shift = 87; break;
                case 178: shift = 117; break;
                case 179: shift = 128; break;
                case 180: shift = 193; break;
                case 181: shift = 48; break;
                case 182: shift = 239; break;
                case 183: shift = 98; break;
                case 184: shift = 105; break;
                case 185: shift = 68; break;
                case 186: shift = 137; break;
                case 187: shift = 58; break;
                case 188: shift = 164; break;
                case 189: shift = 161; break;
                case 190: shift = 204; break;
                case 191: shift = 84; break;
                case 192: shift = 206; break;
                case 193: shift = 10; break;
                case 194: shift = 75; break;
                case 195: shift = 183; break;
                case 196: shift = 216; break;
                case 197: shift = 132; break;
                case 198: shift = 47; break;
                case 199: shift = 37; break;
                case 200: shift = 147; break;
                case 201: shift = 44; break;
                case 202: shift = 64; break;
                case 203: shift = 33; break;
                case 204: shift = 215; break;
                case 205: shift = 213; break;
                case 206: shift = 209; break;
                case 207: shift = 176; break;
                case 208: shift = 129; break;
                case 209: shift = 223; break;
                case 210: shift = 168; break;
                case 211: shift = 201; break;
                case 212: shift = 237; break;
                case 213: shift = 202; break;
                case 214: shift = 163; break;
                case 215: shift = 82; break;
                case 216: shift = 49; break;
                case 217: shift = 255; break;
                case 218: shift = 62; break;
                case 219: shift = 39; break;
                case 220: shift = 198; break;
                case 221: shift = 167; break;
                case 222: shift = 174; break;
                case 223: shift = 192; break;
                case 224: shift = 152; break;
                case 225: shift = 115; break;
                case 226: shift = 96; break;
                case 227: shift = 196; break;
                case 228: shift = 188; break;
                case 229: shift = 80; break;
                case 230: shift = 15; break;
                case 231: shift = 247; break;
                case 232: shift = 145; break;
                case 233: shift = 217; break;
                case 234: shift = 73; break;
                case 235: shift = 220; break;
                case 236: shift = 21; break;
                case 237: shift = 135; break;
                case 238: shift = 119; break;
                case 239: shift = 146; break;
                case 240: shift = 110; break;
                case 241: shift = 51; break;
                case 242: shift = 2; break;
                case 243: shift = 240; break;
                case 244: shift = 55; break;
                case 245: shift = 228; break;
                case 246: shift = 118; break;
                case 247: shift = 181; break;
                case 248: shift = 104; break;
                case 249: shift = 14; break;
                case 250: shift = 182; break;
                case 251: shift = 54; break;
                case 252: shift = 221; break;
                case 253: shift = 142; break;
                case 254: shift = 185; break;
                default: shift = 3; break;
            }
            // The key's low byte minus the shift, wrapped into the range 0 to 255, seeds the key
            // for even positions. For example, a low byte of 3 with a shift of 5 gives 254.
            // Masking with 0xffff first means a negative key also yields byte values.
            int evenKey = (key & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The key's second byte, minus the same shift and wrapped the same way, seeds the key
            // for odd positions.
            int oddKey = ((key & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each use their own running key. After each char is XORed,
            // that key is rotated right by three bits within eight bits and mixed with the new
            // char, so each output depends on every earlier char at the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                }
                else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Caching means each entry is decoded only once. Later calls with the same id return
            // the interned result even if they pass a different key.
            stringCache[index] = new String(chars).intern();
        }
        return stringCache[index];
    }
	
	/**
	 * Reports whether any schedule refers to the given report name, using QueryRunner with a
	 * statement and label from the string table.
	 */
	public static boolean hasSchedule(Connection connection, String reportName) {
		String stmt = decode(21828, -17121);
		String op = decode(21846, -23803);
		return QueryRunner.queryValue(op, connection, stmt,
				ConnectionSource.BOOLEAN, new StringParameter(reportName));
	}
}
