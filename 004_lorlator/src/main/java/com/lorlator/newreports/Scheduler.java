/*
 * Stores, loads and runs scheduled reports. Static methods write, read and delete schedule rows
 * and recipient rows through QueryRunner. An instance holds one schedule's settings. run produces
 * the report with generateFile, may copy it under the configured report root and apply a stored
 * template, then sends each recipient a notification with an optional attachment; streamReport
 * writes the same report straight to an HTTP response instead. Statement texts and most messages
 * come from decodeString, which decodes entries of a table built in the static initializer on
 * first use and caches them.
 */
package com.lorlator.newreports;

import com.lorlator.A.jdbc.ConnectionSource;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.appl.display2.NotificationContext;
import com.lorlator.appl.display2.NotificationSender;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.report.row.ReportDefinition;
import com.lorlator.appl.report.row.ReportExporter;
import com.lorlator.appl.report.row.ReportRow;
import com.lorlator.appl.report.wizard.ReportWizardDAO;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.ReportSession;
import com.lorlator.core.UserSession;
import com.lorlator.core.maintenance.UserRecord;
import com.lorlator.dao.report.row.ReportRowDao;
import com.lorlator.graph.ParamType;
import com.lorlator.graph.ResultSetReader;
import com.lorlator.html.HtmlFactory;
import com.lorlator.mail.AttachmentBuilder;
import com.lorlator.newreports.reportOptionsKey.BatchReportException;
import com.lorlator.storage.CacheEntry;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.report.wizard.Generate;
import com.lorlator.tx.report.wizard.SetSummary;
import com.lorlator.util.BooleanText;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.PgpFileCrypto;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ElementFragment;
import com.lorlator.view.report.GenerateResult;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public final class Scheduler {

	/**
	 * Empty for schedules built from a session; for loaded schedules fromResultSet puts the report
	 * name that was looked up here, and insertSchedule writes it as the last column.
	 */
	private final String ownerName;
	private final String reportName;
	/**
	 * Also parsed as a report options string by requiresCopy; a blank value makes generateFile
	 * build the report from the stored wizard criteria instead.
	 */
	private final String outputFolder;
	/**
	 * User names; run loads each one as a User and sends it its own notification.
	 */
	private final Set<String> recipients = new HashSet<String>();
	private String emailTo;
	private String ftpPath;
	private String fileName;
	/**
	 * Taken from column 8 of the schedule row, or set through the setter.
	 */
	private String outputPathOverride;

	private boolean attachReport;
	/**
	 * For loaded schedules this is true only when the reportKey column was not SQL NULL.
	 */
	private final boolean useDefaults;
	private boolean sendAttachment;
	private String subFolder;
	/**
	 * Key of a ReportRow whose definition applyReportTemplate applies to the generated file; a
	 * blank key skips that step.
	 */
	private String reportKey;
	
	private final LoggerFactory logger = LoggerFactory.getLogger();

	/**
	 * Used by fromResultSet. Recipients start empty and are filled by addRecipient;
	 * sendAttachment, subFolder and reportKey keep their defaults until their setters run.
	 */
	public Scheduler(String userName, String reportName, String outputFolder,
			boolean attachReport, boolean useDefaults, String emailTo,
			String fileName) {
		this.ownerName = userName;
		this.reportName = reportName;
		this.outputFolder = outputFolder;
		this.attachReport = attachReport;
		this.useDefaults = useDefaults;
		this.emailTo = emailTo;
		this.fileName = fileName;
		this.outputPathOverride = null;
	}

	public Scheduler(UserSession user, String reportName, Set<String> recipients,
			boolean attachReport, String emailTo, String fileName,
			boolean sendAttachment, String subFolder, String reportKey) {
		// The session constructor sets everything except the three delivery fields assigned below.
		this(user, reportName, recipients, attachReport, emailTo,
				fileName);
		this.sendAttachment = sendAttachment;
		this.subFolder = subFolder;
		this.reportKey = reportKey;
	}
	
	public Scheduler(UserSession user, String reportName, Set<String> recipients,
			boolean attachReport, String emailTo, String fileName) {
		/*
		 * Without a report name, the report name and output folder come
		 * from the session's report options, otherwise the parameters are used
		 */
		this.fileName = fileName;
		// When options is null, even a blank reportName takes the else branch: reportName "" gives
		// reportName "", outputFolder "" and useDefaults true.
		ReportOptions options = user.getWorkspace().getReportOptions();
		String outputFolder;
		if (StringUtils.isBlank(reportName) && options != null) {
			this.reportName = options.getReportName();
			outputFolder = options.getOutputFolder();
			this.useDefaults = false;
		} else {

			this.reportName = reportName;
			outputFolder = "";
			this.useDefaults = true;
		}
		// Session-built schedules have no owner, so insertSchedule stores an empty owner name.
		this.ownerName = "";
		if (recipients != null) {
			this.recipients.addAll(recipients);
		}
		this.attachReport = attachReport;
		this.emailTo = emailTo;
		this.outputFolder = outputFolder;
		this.outputPathOverride = null;
	}

	public static void handleRequest(TransactionContext transContext) {
		// Only the presence of each parameter matters, not its value; if both are present, the
		// update branch wins.
		boolean update = transContext
				.getStringParameter(decodeString(21845, 6904)) != null;
		boolean summary = transContext.getStringParameter(decodeString(21827, -5047)) != null;

		UserSession user = transContext.getUserSession();

		if (update) {
			ReportOptions options = user.getWorkspace().getReportOptions();
			if (options != null) {
				// Options are updated in place from the UTF-8 decoded request parameters, so later
				// requests in the same workspace see the change.
				options.update(transContext.getUtf8ParameterMap());
			}
		} else if (summary) {
			ReportWizardDAO wizard = user.getWorkspace().getReportWizard();
			if (wizard != null) {
				try {
					// After the summary is applied, the criteria are reloaded so the wizard
					// matches what was stored. Any failure is logged at debug level and swallowed,
					// so the request goes on.
					SetSummary.apply(transContext,
							wizard, true);
					wizard.reloadCriteria(transContext.getConnection(),
							user.getUserId(), user.getLocale());
				} catch (Exception ex) {
					LoggerFactory.getLogger().debug(ex.toString());
				}
			}
		} 

	}

	private static void insertRecipients(Connection connection,
			Set<String> recipients, String reportName) {
		// One insert for each recipient, binding the report name and then the user name; an empty
		// set writes nothing, and a null set throws from the loop.
		for (String r : recipients) {
			QueryRunner
					.executeUpdate(decodeString(21841, -20677),
							connection,
							decodeString(21830, -29529),
							new StringParameter(reportName),
							new StringParameter(r));
		}
	}

	public static Scheduler load(Connection connection, String reportName) {
		// Builds the schedule from the first matching row, then adds one recipient for each row of
		// the second query through addRecipient.
		Scheduler schedule = queryScheduler(connection, reportName);
		// add recipients
		QueryRunner
		.queryEach(decodeString(21840, 8140), connection, decodeString(21844, -23144),
						rs -> addRecipient(schedule, rs), new StringParameter(
								reportName));

		return schedule;
	}

	private static Scheduler queryScheduler(Connection connection,
			String reportName) {
		return QueryRunner
				.queryFirst(decodeString(21842, 31243),
						connection,
						decodeString(21855, -20072),
						(rs) -> {
							return fromResultSet(reportName, rs);
						}, new StringParameter(reportName));
	}

	public static int save(Connection connection, String reportName,
						   Set<String> recipients, boolean attachReport,
						   String emailTo, String fileName,
						   boolean sendAttachment, String subFolder, String reportKey) {

		// Old records are removed and the new recipients inserted before load runs, so the loaded
		// schedule carries exactly these recipients; its other fields are then overwritten from
		// the arguments.
		deleteRecords(connection, new String[] { reportName });
		insertRecipients(connection, recipients, reportName);

		Scheduler schedule = Scheduler.load(connection, reportName);

		schedule.attachReport = attachReport;
		schedule.emailTo = emailTo;
		schedule.fileName = fileName;
		schedule.sendAttachment = sendAttachment;
		schedule.subFolder = subFolder;
		schedule.reportKey = reportKey;

		// The result is the update count of the single schedule insert; recipient inserts are not
		// counted.
		return schedule.insertSchedule(connection);

	}

	public static int deleteSchedules(Connection connection, String[] reportNames) {
		int rowcount = 0;
		// The counts from deleteRecords are dropped; the returned total sums only the per-name
		// deletes in the loop below.
		deleteRecords(connection, reportNames);

		UserRecord.deleteReports(connection, reportNames);

		String stmt = decodeString(21832, 11110);
		String op = decodeString(21835, 8882);

		for(String reportName: reportNames) {
			rowcount += QueryRunner.executeUpdate(op, connection,
					stmt, new StringParameter(reportName));
		}

		return rowcount;
	}

	/**
	 * One delete per name, binding only that name; an empty array deletes nothing and returns 0.
	 */
	private static int deleteRecords(Connection connection, String[] reportNames) {
		String stmt = decodeString(21853, -27132);
		String op = decodeString(21831, 27031);
		int rowcount = 0;
		for(String reportName: reportNames) {
			rowcount += QueryRunner.executeUpdate(op, connection,
					stmt, new StringParameter(reportName));
		}
		return rowcount;
	}

	
	
	public String insertReport(ReportSession session) {

		// Rows are keyed by the report name from the session's request, while this.reportName is
		// stored as a separate column; recipients are also inserted under the request's name,
		// which is returned.
		String reportName = session.request.getReport().getName();

		String stmt = decodeString(21847, -19005);

		QueryRunner
				.executeUpdate(decodeString(21826, -10619),
						session.connection,
						stmt,
						new StringParameter(reportName), 
						new StringParameter(this.reportName),
						new StringParameter(outputFolder),
						new StringParameter(com.lorlator.util.BooleanText.toText(attachReport)),
						new StringParameter(emailTo),
						new StringParameter(fileName),
						new StringParameter(com.lorlator.util.BooleanText.toText(sendAttachment)),
						new StringParameter(subFolder),
						new StringParameter(reportKey));
		insertRecipients(session.connection, recipients, reportName);

		return reportName;
	}

	private int insertSchedule(Connection connection) {

		String stmt = decodeString(21849, -28232);

		final String op = decodeString(21833, 3908);
		// The parameter order must match the positional placeholders of the decoded statement,
		// with the owner name last.
		return QueryRunner.executeUpdate(
				op, connection, stmt,
				new StringParameter(reportName),
				new StringParameter(outputFolder),
				new StringParameter(BooleanText.toText(attachReport)),
				new StringParameter(emailTo),
				new StringParameter(fileName),
				new StringParameter(BooleanText.toText(sendAttachment)),
				new StringParameter(subFolder),
				new StringParameter(reportKey),
				new StringParameter(ownerName));
	}

	/*
	 * Getters
	 */
	public String getOwnerName() {
		return ownerName;
	}

	public Set<String> getRecipients() {
		// Returns a copy, so callers cannot change the schedule's recipients.
		return new HashSet<String>(recipients);
	}

	public String getOutputFolder() {
		return outputFolder;
	}

	public String getReportName() {
		return reportName;
	}

	public void setOutputPathOverride(String outputPathOverride) {
		this.outputPathOverride = outputPathOverride;
	}
	
	public String getOutputPathOverride() {
		return outputPathOverride;
	}

	public void run(ContextManager context, Connection connection,
			User user) throws IOException, SQLException,
			ReportWizardException {

		// Admin mode together with one specific report name switches run from a single generation
		// to one generation per recipient.
		boolean isAdmin = context.getConfig().getSettings().isAdminMode();

		GenerateResult result = this.generateFile(context, connection, user,
				outputFolder);

		if (result == null) {
			throw new BatchReportException(decodeString(21843, 21031));
		}

		CacheEntry entry = result.getEntry();
		// The shared file is delivered once unless the per-recipient case applies. The delivered
		// name is fileName or, if that is blank, the generated base name, plus the generated
		// extension: fileName "sales" with output "r12.csv" gives "sales.csv", and a blank
		// fileName gives "r12.csv".
		if (!isAdmin || !decodeString(21834, 18886).equals(reportName)) {
			String outputFileName = entry.getFileName();
			deliverReport(context, connection, user, entry, StringUtils.defaultIfBlank(getFileName(), FilenameUtils.getBaseName(outputFileName)) + "." + FilenameUtils.getExtension(outputFileName));
		}

		for (String userName : recipients) {
			User recipient = User.load(context, connection,
					userName);
			MessageBundle bundle = LocaleMessages.getBundle(recipient.getLocale(), context);

			Set<String> userIds = new HashSet<>();
			userIds.add(recipient.getUserId());
			// Each recipient gets its own folder, built from outputFolder, a decoded separator
			// string and the user name. A blank outputFolder passes null, which sends generateFile
			// down the wizard path. Generation still runs as the sending user, not the recipient.
			if (isAdmin && decodeString(21834, 18886).equals(reportName)) {
				String folder = StringUtils.isBlank(outputFolder) ? null : outputFolder
						+ decodeString(21825, 25822) + userName;
				result = this.generateFile(context, connection, user, folder);

				if (result == null) {
					throw new BatchReportException(decodeString(21843, 21031));
				}
				entry = result.getEntry();
				String outputFileName = entry.getFileName();
				deliverReport(context, connection, user, entry, StringUtils.defaultIfBlank(getFileName(), FilenameUtils.getBaseName(outputFileName)) + "." + FilenameUtils.getExtension(outputFileName));
			}

			// Uses the latest result, so in the per-recipient case each message describes that
			// recipient's own file.
			String message = result.getMessage(bundle, context.getConfig().getBaseUrl(), isAdmin);

			NotificationContext mail = new NotificationContext(emailTo);
			mail.setSender(user.getUserId());
			mail.setRecipient(userName);
			mail.setOwner(ownerName);
			mail.setMessage(message);

			List atts;
			if (attachReport) {
				// The attachment holds the cached entry's contents, which generateFile may already
				// have encrypted, and is named by the raw fileName, unlike the delivered file.
				atts = Collections.singletonList(AttachmentBuilder.create(
						context.getCache().read(entry), this.getFileName()));
			} else {
				atts = Collections.emptyList();
			}
			mail.setFileName(fileName);

			// The access filter and the recipient list are both limited to this one user, so each
			// notification is sent separately.
			AccessFilter filter = AccessFilter.forUser(context, connection, userName);
			NotificationSender sender = new NotificationSender(mail);
			sender.send(connection, context, atts,
					context.getMailService(), context.getMailSettings(), filter, null,
					Collections.singletonList(userName));
		}

	}

	private void deliverReport(ContextManager context, Connection connection,
							   User user, CacheEntry entry, String fileName) throws IOException {
		// Nothing is delivered for inline formats. The template is applied after the copy and to
		// the cached file, so the copied file keeps the content from before the template.
		if (requiresCopy()) {
			copyReportFile(context, entry, fileName);

			if (context.getPermissions().forRole(user.getRoleId())
					.isGranted(MenuPermission.SFTP_LOCATION)) {
				applyReportTemplate(connection, entry.getFile());
			}
		}
	}

	private void copyReportFile(ContextManager context, CacheEntry entry, String fileName) throws IOException {
		// A blank report root disables copying without raising an error.
		String reportRoot = context.getConfig().getReportRoot();
		logger.info(decodeString(21829, -21051) + reportRoot);

		if (StringUtils.isNotBlank(reportRoot)) {
			StringBuilder sb = new StringBuilder();
			sb.append(reportRoot);
			// Separators are added only where missing: root "/data/reports", subFolder "acme" and
			// fileName "sales.csv" give "/data/reports/acme/sales.csv", and a blank subFolder
			// gives "/data/reports/sales.csv".
			if (!StringUtils.endsWith(reportRoot, File.separator)) {
				sb.append(File.separator);
			}
			if (StringUtils.isNotBlank(subFolder)) {
				sb.append(subFolder);
				if (!StringUtils.endsWith(subFolder, File.separator)) {
					sb.append(File.separator);
				}
			}
			sb.append(fileName);
			File reportFile = new File(sb.toString());
			// subFolder and fileName are joined as given, so a ".." part could point outside the
			// root; this check refuses such a path before any copy is made.
			if (!isWithin(new File(reportRoot), reportFile)) {
				throw new IOException("Report file path is outside the report root: " + reportFile.getPath());
			}
			logger.info(decodeString(21852, -14187) + reportFile.getPath());
			// Overwrites any existing file at the target; whether missing parent folders are
			// created is left to FileUtils.copyFile.
			FileUtils.copyFile(entry.getFile(), reportFile);
			logger.info(decodeString(21824, -11890) + reportFile.getPath());
		}
	}

	private static boolean isWithin(File base, File file) throws IOException {
		// Canonical paths resolve "..", "." and symbolic links before the comparison. Adding a
		// trailing separator keeps base "/data/reports" from matching "/data/reports2/x" as a
		// prefix.
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	private void applyReportTemplate(Connection connection, File reportFile) {
		if (StringUtils.isNotBlank(reportKey)) {
			ReportRowDao dao = new ReportRowDao(connection);
			ReportRow row = dao.findByKey(reportKey);

			// A key with no stored row is logged and skipped, so delivery still succeeds.
			if (row == null) {
				logger.warning(decodeString(21854, -23522) + reportKey);
				return;
			}

			ReportExporter exporter = new ReportExporter();
			ReportDefinition definition = exporter.createDefinition(row);
			try {
				// Export failures are logged and not rethrown, so the copy and the mail steps are
				// unaffected.
				exporter.apply(definition, reportFile, "");
			} catch (Exception e) {
				LoggerFactory.getLogger().error(decodeString(21851, -30909),
						e);
			}
		}
	}

	private GenerateResult generateFile(ContextManager context,
			Connection connection, User user, String outputFolder)
					throws IOException, SQLException,
					ReportWizardException {
		// The context receives the folder and owner; for a blank folder it is later given the
		// wizard's owner as well.
		SchedulerContext ctx = new SchedulerContext(context, connection,
				user, outputFolder, ownerName, reportName);
		String charset;
		ReportFormat format;

		ReportWizardDAO wizard = null;
		// A blank folder means no options string: charset, format and title come from the wizard's
		// stored criteria. Otherwise the context derives charset and format, the title is the
		// report name and a null wizard is passed to Generate.
		if (StringUtils.isBlank(outputFolder)) {
			wizard = new ReportWizardDAO(reportName, context);
			wizard.loadCriteria(connection, context, user.getUserId(),
					user.getLocale());
			charset = wizard.getCharset().name();
			format = wizard.getFormat();
			User ownerUser = User.load(context, connection,
					wizard.getOwner());
			ctx.setOwner(ownerUser);
		} else {
			charset = ctx.getCharset();
			format = ctx.getFormat();
		}

		HtmlFactory factory = new HtmlFactory(context, user.getTimeZone(context.getDefaultTimeZone()), LocaleMessages.getBundle(
				user.getLocale(), context), context.getConfig().getContextPath(), true);
		String title;
		if (wizard == null) {
			title = reportName;
		} else {
			title = wizard.getTitle();
		}

		// A null stream and true make Generate write to the cache, and the result carries the
		// cache entry that run later reads.
		GenerateResult result = (GenerateResult) Generate.generate(factory,
				context, format, ctx, title, wizard, charset, null,
				true, connection, this.getOwnerName());
		// When an attachment is wanted and the format is not inline, the generated file is
		// encrypted into a fresh temporary folder and copied back over the cached file, so every
		// later reader sees the encrypted version.
		if (sendAttachment && requiresCopy()) {
			File unencrypted = result.getEntry().getFile();
			File tempFile = new File(java.nio.file.Files.createTempDirectory(null).toFile(), result.getEntry().getFileName());
			try {
				boolean created = false;
				if (!tempFile.exists()) {
					created = tempFile.createNewFile();
				}

				// Encryption runs only if this call created the file; in a newly made temporary
				// folder the file should not exist yet.
				if(created) {
					PgpFileCrypto.encrypt(unencrypted, tempFile, context);
					FileUtils.copyFile(tempFile, unencrypted);
				}

			} catch (IOException e) {
				throw e;
			} finally {
				// The temporary folder is removed on success and on failure, so only the
				// overwritten cached file remains.
				if(tempFile.getParentFile().exists()) {
					FileUtils.forceDelete(tempFile.getParentFile());
				}
			}
		}


		return result;
	}
	
	public ElementFragment streamReport(ContextManager context,
			Connection connection, User user, HtmlFactory factory,
			HttpServletResponse response, OutputStream stream)
					throws IOException, SQLException,
					ReportWizardException {
		boolean isAdmin = context.getConfig().getSettings().isAdminMode();
		
		

		String folder;
		// Same per-user folder rule as run, but built from the user id, and a blank outputFolder
		// stays blank instead of turning into null.
		if (isAdmin && decodeString(21834, 18886).equals(reportName)) {
			folder = StringUtils.isBlank(outputFolder) ? outputFolder : outputFolder
					+ decodeString(21825, 25822) + user.getUserId();
		} else {
			folder = outputFolder;
		}
		SchedulerContext ctx = new SchedulerContext(context, connection,
				user, folder, ownerName, reportName);
		String charset;
		ReportFormat format;
		ReportWizardDAO wizard = null;
		if (StringUtils.isBlank(folder)) {
			wizard = new ReportWizardDAO(reportName, context);
			wizard.loadCriteria(connection, context, user.getUserId(),
					user.getLocale());
			charset = wizard.getCharset().name();
			format = wizard.getFormat();
			User ownerUser = User.load(context, connection,
					wizard.getOwner());
			ctx.setOwner(ownerUser);
		} else {
			charset = ctx.getCharset();
			format = ctx.getFormat();
		}
		
		// Response headers are prepared before generation starts writing the body to the stream;
		// this path does no encryption, copy or mail.
		format.prepareResponse(response, reportName);
		return Generate.generate(factory,
				context, format, ctx, reportName, wizard, charset, stream,
				false, connection, this.getOwnerName());
	}
	
	public static boolean hasSchedule(Connection connection, String reportName) {
		String stmt = decodeString(21828, -17121);
		String op = decodeString(21846, -23803);
		// The report name is the only bound parameter; the result is read as a boolean.
		return QueryRunner.queryValue(op, connection, stmt,
				ConnectionSource.BOOLEAN, new StringParameter(reportName));
	}
	
	public static int countSchedules(Connection connection, String reportName) {
		String stmt = decodeString(21850, -308);
		String op = decodeString(21848, 28530);
		// Returns the first row's value read as an integer.
		return QueryRunner.queryFirst(op, connection, stmt,
				ParamType.INTEGER, new StringParameter(reportName));
	}
	
	private boolean requiresCopy() {
		// outputFolder is treated as an options string; only the first FORMAT value counts. No
		// FORMAT entry or an empty array gives true, and only INLINE gives false.
		Map<?, ?> optionsMap = ReportOptions
				.parse(outputFolder);
		String[] options = (String[]) optionsMap.get(ReportOptionsKey.FORMAT.toString());

		if (options == null || options.length <= 0) {
			return true;
		} else {
			ReportFormat selected = ReportFormat.parse(options[0]);
			if (ReportFormat.INLINE == selected) {
				return false;
			}
		}
		return true;
	}

	
	public boolean isAttachReport() {
		return attachReport;
	}

	public boolean isUseDefaults() {
		return useDefaults;
	}

	public String getEmailTo() {
		return emailTo;
	}

	public String getFtpPath() {
		return ftpPath;
	}

	public void setEmailTo(String addresses) {
		emailTo = addresses;
	}

	public void setFtpPath(String path) {
		ftpPath = path;
	}

	public boolean isValid() {

		// Invalid only when there are recipients and email addresses at the same time; a schedule
		// with neither is valid.
		if (!Validate.isEmpty(recipients) && !StringUtils.isBlank(emailTo)) {
			return false;
		}

		return true;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isSendAttachment() {
		return sendAttachment;
	}

	public void setSendAttachment(boolean sendAttachment) {
		this.sendAttachment = sendAttachment;
	}

	public String getSubFolder() {
		return subFolder;
	}

	public void setSubFolder(String subFolder) {
		this.subFolder = subFolder;
	}

	public String getReportKey() {
		return reportKey;
	}

	public void setReportKey(String reportKey) {
		this.reportKey = reportKey;
	}


	private static Scheduler fromResultSet(String reportName, ResultSet rs) throws SQLException {
		// Columns are read by position in the order of the decoded select; changing that statement
		// means changing these indexes.
		String fetchedReportName = rs.getString(1);
		String outputFolder = rs.getString(2);
		boolean attachReport = com.lorlator.graph.ResultSetReader.getBoolean(rs, 3);

		rs.getString(4);    // value is not used

		String emailTo = rs.getString(5);
		String ftpPath = rs.getString(6);
		String fileName = rs.getString(7);
		String outputPathOverride = rs.getString(8);
		boolean sendAttachment = ResultSetReader.getBoolean(rs, 9);
		String subFolder = rs.getString(10);
		String reportKey = rs.getString(11);
		// wasNull reports on the last column read, column 11 (reportKey), so useDefaults follows
		// whether that key was NULL.
		boolean useDefaults = !rs.wasNull();

		// The reportName argument becomes the owner name, while the name fetched from column 1
		// becomes the schedule's report name.
		Scheduler schedule = new Scheduler(reportName, fetchedReportName,
				outputFolder, attachReport, useDefaults, emailTo,
				fileName);
		schedule.setFtpPath(ftpPath);
		schedule.setOutputPathOverride(outputPathOverride);
		schedule.setSendAttachment(sendAttachment);
		schedule.setSubFolder(subFolder);
		schedule.setReportKey(reportKey);
		return schedule;
	}

	/**
	 * Adds the first column of each recipient row; the null return value is not used by load.
	 */
	private static Object addRecipient(Scheduler scheduler, ResultSet rs) throws SQLException {
		String recipient = rs.getString(1);
		scheduler.recipients.add(recipient);
		return null;
	}

	/**
	 * Parallel arrays of 28 slots: decodedStrings caches each entry after its first decode.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	private static String decodeString(int id, int num) {
		int MAX = 0xffff;
		// The id is XORed with a fixed mask and cut to 16 bits to give the slot index, which must
		// fall within the 28 slots.
		id = (id ^ 0x5551) & MAX;
		if (decodedStrings[id] == null) {
			char[] chars = encodedStrings[id].toCharArray();
			int seed;
			// The low byte of the entry's first character selects a seed from this fixed table.
			switch (chars[0] & 0xff) {
				case 0: seed = 81; break;
				case 1: seed = 165; break;
				case 2: seed = 253; break;
				case 3: seed = 105; break;
				case 4: seed = 65; break;
				case 5: seed = 252; break;
				case 6: seed = 152; break;
				case 7: seed = 121; break;
				case 8: seed = 10; break;
				case 9: seed = 190; break;
				case 10: seed = 255; break;
				case 11: seed = 123; break;
				case 12: seed = 180; break;
				case 13: seed = 226; break;
				case 14: seed = 237; break;
				case 15: seed = 232; break;
				case 16: seed = 18; break;
				case 17: seed = 217; break;
				case 18: seed = 209; break;
				case 19: seed = 125; break;
				case 20: seed = 211; break;
				case 21: seed = 197; break;
				case 22: seed = 119; break;
				case 23: seed = 203; break;
				case 24: seed = 247; break;
				case 25: seed = 75; break;
				case 26: seed = 14; break;
				case 27: seed = 52; break;
				case 28: seed = 47; break;
				case 29: seed = 31; break;
				case 30: seed = 89; break;
				case 31: seed = 113; break;
				case 32: seed = 30; break;
				case 33: seed = 6; break;
				case 34: seed = 228; break;
				case 35: seed = 250; break;
				case 36: seed = 58; break;
				case 37: seed = 135; break;
				case 38: seed = 104; break;
				case 39: seed = 193; break;
				case 40: seed = 186; break;
				case 41: seed = 145; break;
				case 42: seed = 60; break;
				case 43: seed = 95; break;
				case 44: seed = 153; break;
				case 45: seed = 215; break;
				case 46: seed = 234; break;
				case 47: seed = 72; break;
				case 48: seed = 66; break;
				case 49: seed = 86; break;
				case 50: seed = 243; break;
				case 51: seed = 62; break;
				case 52: seed = 154; break;
				case 53: seed = 41; break;
				case 54: seed = 194; break;
				case 55: seed = 27; break;
				case 56: seed = 28; break;
				case 57: seed = 213; break;
				case 58: seed = 138; break;
				case 59: seed = 126; break;
				case 60: seed = 54; break;
				case 61: seed = 42; break;
				case 62: seed = 43; break;
				case 63: seed = 3; break;
				case 64: seed = 167; break;
				case 65: seed = 245; break;
				case 66: seed = 189; break;
				case 67: seed = 98; break;
				case 68: seed = 176; break;
				case 69: seed = 233; break;
				case 70: seed = 195; break;
				case 71: seed = 137; break;
				case 72: seed = 227; break;
				case 73: seed = 134; break;
				case 74: seed = 244; break;
				case 75: seed = 240; break;
				case 76: seed = 199; break;
				case 77: seed = 23; break;
				case 78: seed = 132; break;
				case 79: seed = 219; break;
				case 80: seed = 155; break;
				case 81: seed = 173; break;
				case 82: seed = 161; break;
				case 83: seed = 182; break;
				case 84: seed = 148; break;
				case 85: seed = 80; break;
				case 86: seed = 85; break;
				case 87: seed = 122; break;
				case 88: seed = 63; break;
				case 89: seed = 231; break;
				case 90: seed = 142; break;
				case 91: seed = 249; break;
				case 92: seed = 78; break;
				case 93: seed = 120; break;
				case 94: seed = 79; break;
				case 95: seed = 174; break;
				case 96: seed = 116; break;
				case 97: seed = 114; break;
				case 98: seed = 74; break;
				case 99: seed = 102; break;
				case 100: seed = 87; break;
				case 101: seed = 162; break;
				case 102: seed = 156; break;
				case 103: seed = 109; break;
				case 104: seed = 93; break;
				case 105: seed = 127; break;
				case 106: seed = 146; break;
				case 107: seed = 196; break;
				case 108: seed = 129; break;
				case 109: seed = 20; break;
				case 110: seed = 205; break;
				case 111: seed = 44; break;
				case 112: seed = 222; break;
				case 113: seed = 179; break;
				case 114: seed = 166; break;
				case 115: seed = 50; break;
				case 116: seed = 22; break;
				case 117: seed = 201; break;
				case 118: seed = 238; break;
				case 119: seed = 110; break;
				case 120: seed = 151; break;
				case 121: seed = 130; break;
				case 122: seed = 77; break;
				case 123: seed = 64; break;
				case 124: seed = 34; break;
				case 125: seed = 21; break;
				case 126: seed = 0; break;
				case 127: seed = 160; break;
				case 128: seed = 69; break;
				case 129: seed = 108; break;
				case 130: seed = 38; break;
				case 131: seed = 212; break;
				case 132: seed = 206; break;
				case 133: seed = 220; break;
				case 134: seed = 124; break;
				case 135: seed = 55; break;
				case 136: seed = 15; break;
				case 137: seed = 202; break;
				case 138: seed = 149; break;
				case 139: seed = 115; break;
				case 140: seed = 7; break;
				case 141: seed = 39; break;
				case 142: seed = 248; break;
				case 143: seed = 103; break;
				case 144: seed = 99; break;
				case 145: seed = 117; break;
				case 146: seed = 68; break;
				case 147: seed = 118; break;
				case 148: seed = 11; break;
				case 149: seed = 24; break;
				case 150: seed = 91; break;
				case 151: seed = 51; break;
				case 152: seed = 88; break;
				case 153: seed = 169; break;
				case 154: seed = 48; break;
				case 155: seed = 230; break;
				case 156: seed = 1; break;
				case 157: seed = 171; break;
				case 158: seed = 223; break;
				case 159: seed = 84; break;
				case 160: seed = 73; break;
				case 161: seed = 164; break;
				case 162: seed = 131; break;
				case 163: seed = 175; break;
				case 164: seed = 29; break;
				case 165: seed = 8; break;
				case 166: seed = 188; break;
				case 167: seed = 53; break;
				case 168: seed = 2; break;
				case 169: seed = 37; break;
				case 170: seed = 40; break;
				case 171: seed = 229; break;
				case 172: seed = 168; break;
				case 173: seed = 9; break;
				case 174: seed = 96; break;
				case 175: seed = 19; break;
				case 176: seed = 59; break;
				case 177: seed = 67; break;
				case 178: seed = 90; break;
				case 179: seed = 200; break;
				case 180: seed = 198; break;
				case 181: seed = 140; break;
				case 182: seed = 136; break;
				case 183: seed = 192; break;
				case 184: seed = 224; break;
				case 185: seed = 185; break;
				case 186: seed = 183; break;
				case 187: seed = 251; break;
				case 188: seed = 112; break;
				case 189: seed = 239; break;
				case 190: seed = 97; break;
				case 191: seed = 106; break;
				case 192: seed = 32; break;
				case 193: seed = 139; break;
				case 194: seed = 191; break;
				case 195: seed = 177; break;
				case 196: seed = 150; break;
				case 197: seed = 16; break;
				case 198: seed = 56; break;
				case 199: seed = 71; break;
				case 200: seed = 221; break;
				case 201: seed = 204; break;
				case 202: seed = 82; break;
				case 203: seed = 94; break;
				case 204: seed = 45; break;
				case 205: seed = 246; break;
				case 206: seed = 107; break;
				case 207: seed = 12; break;
				case 208: seed = 46; break;
				case 209: seed = 254; break;
				case 210: seed = 184; break;
				case 211: seed = 141; break;
				case 212: seed = 35; break;
				case 213: seed = 144; break;
				case 214: seed = 214; break;
				case 215: seed = 208; break;
				case 216: seed = 163; break;
				case 217: seed = 218; break;
				case 218: seed = 92; break;
				case 219: seed = 225; break;
				case 220: seed = 33; break;
				case 221: seed = 26; break;
				case 222: seed = 235; break;
				case 223: seed = 76; break;
				case 224: seed = 157; break;
				case 225: seed = 128; break;
				case 226: seed = 147; break;
				case 227: seed = 181; break;
				case 228: seed = 17; break;
				case 229: seed = 207; break;
				case 230: seed = 101; break;
				case 231: seed = 36; break;
				case 232: seed = 57; break;
				case 233: seed = 25; break;
				case 234: seed = 83; break;
				case 235: seed = 13; break;
				case 236: seed = 111; break;
				case 237: seed = 170; break;
				case 238: seed = 210; break;
				case 239: seed = 61; break;
				case 240: seed = 4; break;
				case 241: seed = 236; break;
				case 242: seed = 49; break;
				case 243: seed = 133; break;
				case 244: seed = 5; break;
				case 245: seed = 216; break;
				case 246: seed = 158; break;
				case 247: seed = 143; break;
				case 248: seed = 100; break;
				case 249: seed = 70; break;
				case 250: seed = 159; break;
				case 251: seed = 242; break;
				case 252: seed = 187; break;
				case 253: seed = 172; break;
				case 254: seed = 178; break;
				default: seed = 241;
			}
			// separate rolling keys for even and odd positions
			int evenKey = (num & 0xff) - seed;
			if (evenKey < 0) {
				evenKey = evenKey + 256;
			}
			int oddKey = ((num & MAX) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey = oddKey + 256;
			}
			// Even and odd positions each XOR the character with their own key. The key is then
			// rotated right by three bits within a byte and XORed with the decoded character, so
			// each character depends on all earlier ones at the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// The decoded text is interned and cached; later calls with the same id skip decoding.
			decodedStrings[id] = new String(chars).intern();
		}
		return decodedStrings[id];
	}
	static {
		// Fills the 28 encoded slots from two data strings in turn, each with its own first chunk
		// length and key.
		String[] strings = new String[28];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 22;
		int position = -1;
		int key = 200;
		boolean lastPart = false;
		while (true) {
			// each chunk is preceded by its length
			char[] chars = data.substring(++position, position + chunkLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0: mask = 138;
						break;
					case 1: mask = 229;
						break;
					case 2: mask = 42;
						break;
					case 3: mask = 105;
						break;
					case 4: mask = 90;
						break;
					case 5: mask = 128;
						break;
					default: mask = 167;
				}
				// Each character is XORed with the key combined with a mask that repeats every
				// seven positions.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			// While data remains, the character after the chunk gives the next chunk's length.
			// When the first string runs out, parsing moves to the second; when that one ends, the
			// loop stops.
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 16;
			position = -1;
			key = 172;
			lastPart = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[28];
	}

}
