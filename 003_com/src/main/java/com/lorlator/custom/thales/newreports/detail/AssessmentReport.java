/*
 * Produces an assessment detail report. `generate` builds one SQL query from the request's filter
 * options, binds its placeholders and streams each result row to the `OutputFormatter` as a
 * 38-cell row. `writeDetails` then fans each row out into one output row per matching assessment
 * role. Calls must run in this order: `initializeLabels`, then `fillReport`, then the query and
 * row writing, because the label fields and the four option maps feed both the SQL parameters and
 * `fillRanges`. Every SQL fragment, message key and resource key comes from `decodeString`, which
 * reads a static table of encoded strings and keeps each result in a lazy cache.
 */
package com.lorlator.custom.thales.newreports.detail;

import com.lorlator.text.TextEscaper;
import com.lorlator.localization.LocalizedBoolean;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.rules.model.UserNameEntry;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.item.mapping.ItemMapping;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.data.ReportData;
import com.lorlator.appl.organization.OrganizationCache;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.appl.catalog.assessment.AssessmentModule;
import com.lorlator.appl.catalog.assessment.AssessmentRole;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.thales.newreports.options.CustomOptionsKey;
import com.lorlator.dao.appraisal.assessment.AssessmentRoleDAO;
import com.lorlator.dao.appraisal.assessment.AssessmentTypeDAO;
import com.lorlator.tx.catalog.assessment.AppraiserType;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanUtil;
import com.lorlator.util.Messages;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Generator for one report run; the row writers rely on the option maps that `fillReport` loads
 * first, and they write output through the shared formatter.
 */
public class AssessmentReport
	extends BaseReportGenerator {

	/**
	 * Output sink for the title, criteria and data rows; `generate` closes it in its finally
	 * block, so an instance serves one run.
	 */
	private final OutputFormatter formatter;

	/**
	 * Option lists for the attribute named by `modifiedLabel`, filled by `fillReport` and handed
	 * to `fillRanges` for cells 27–28; the three fields after it do the same for the other three
	 * labels.
	 */
	private Map<String, List<String>> attrOptions1;
	private Map<String, List<String>> attrOptions2;
	private Map<String, List<String>> attrOptions3;
	private Map<String, List<String>> attrOptions4;

	// --- Report Generation ---

	public AssessmentReport(OutputFormatter formatter) {

		this.formatter = formatter;

	}

	/**
	 * Runs the whole report: it reads the filters, writes the header, binds the query parameters,
	 * streams the rows and then closes the statement and formatter.
	 */
	@Override
	public void generate(ReportContext context)
			throws SQLException, ReportWizardException {

		// Must come first, because `fillReport` and the parameter binding below both read the
		// label fields it sets.
		super.initializeLabels(context);

		Connection conn = context.getConnection();
		HttpServletRequest request = context.getRequest();
		String sessionKey = getSessionKey();

		CalendarFactory cf = context.getCalendarFactory();

		// Loads `attrOptions1` to `attrOptions4` before any row is written, since `writeRows`
		// passes them to `fillRanges`.
		fillReport(conn);

		Timestamp startDate = EKPDate.getTimestamp(ReportOptionsKey.g.toString(), request, cf);
		Timestamp endDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.h.toString(), request, cf);

		// `orgCodes` and `itemCodes` only narrow the SQL, while `userCodes` reaches `writeRows` as
		// its `itemCodes` argument and filters assessment roles by item id.
		Set<String> orgCodes = ReportOptionsKey.c_2.getValues(context);
		Set<String> userCodes = Utility.getRequestValues(ReportOptionsKey.o.toString(), request);
		Set<String> itemCodes = Utility.getRequestValues(ReportOptionsKey.m.toString(), request);

		// This value is passed to `buildQuery` in its `instructorEmail` position, and
		// `instructorCode` below goes to `writeRows` as its `instructorEmail`.
		String appraiserEmail = Utility.getRequestValue(CustomOptionsKey.INTERVIEW_DATE.toString(), request);
		String instructorCode = ReportOptionsKey.i_2.getValue(context);
		Set<String> itemStatuses = ReportOptionsKey.d_2.getValues(context);
		String orderBy = Utility.getRequestValue(ReportOptionsKey.aE.toString(), request);

		// The 38 localized headers set the row width: `headers.length` becomes `colCount`, and
		// `writeRows` fills cells 0 to 37 in this same order.
		String[] headers = new String[]{ Messages.getMessage(decodeString(14609, 29908), context.getLocale()),
				Messages.getMessage(decodeString(14709, 14237), context.getLocale()),
				Messages.getMessage(decodeString(14612, -17715), context.getLocale()),
				Messages.getMessage(decodeString(14654, -24277), context.getLocale()),
				Messages.getMessage(decodeString(14629, -26125), context.getLocale()),
				Messages.getMessage(decodeString(14606, -9126), context.getLocale()),
				Messages.getMessage(decodeString(14691, 12147), context.getLocale()),
				Messages.getMessage(decodeString(14653, 21578), context.getLocale()),
				Messages.getMessage(decodeString(14593, -20782), context.getLocale()),
				Messages.getMessage(decodeString(14647, 28958), context.getLocale()),
				Messages.getMessage(decodeString(14622, -19686), context.getLocale()),
				Messages.getMessage(decodeString(14604, -28556), context.getLocale()),
				Messages.getMessage(decodeString(14710, -19871), context.getLocale()),
				Messages.getMessage(decodeString(14698, 31403), context.getLocale()),
				Messages.getMessage(decodeString(14635, 32282), context.getLocale()),
				Messages.getMessage(decodeString(14682, 29365), context.getLocale()),
				Messages.getMessage(decodeString(14705, -2610), context.getLocale()),
				Messages.getMessage(decodeString(14681, -3171), context.getLocale()),
				Messages.getMessage(decodeString(14702, -16660), context.getLocale()),
				Messages.getMessage(decodeString(14626, -21620), context.getLocale()),
				Messages.getMessage(decodeString(14632, -15067), context.getLocale()),
				Messages.getMessage(decodeString(14688, 2134), context.getLocale()),
				Messages.getMessage(decodeString(14628, -15171), context.getLocale()),
				Messages.getMessage(decodeString(14603, 29221), context.getLocale()),
				Messages.getMessage(decodeString(14623, -8236), context.getLocale()),
				Messages.getMessage(decodeString(14615, 28479), context.getLocale()),
				Messages.getMessage(decodeString(14714, -21474), context.getLocale()),
				Messages.getMessage(decodeString(14713, 4928), context.getLocale()),
				Messages.getMessage(decodeString(14639, 14749), context.getLocale()),
				Messages.getMessage(decodeString(14715, -5220), context.getLocale()),
				Messages.getMessage(decodeString(14596, -3931), context.getLocale()),
				Messages.getMessage(decodeString(14610, 31296), context.getLocale()),
				Messages.getMessage(decodeString(14704, -8681), context.getLocale()),
				Messages.getMessage(decodeString(14692, 20402), context.getLocale()),
				Messages.getMessage(decodeString(14594, -28635), context.getLocale()),
				Messages.getMessage(decodeString(14693, -17588), context.getLocale()),
				Messages.getMessage(decodeString(14648, -22165), context.getLocale()),
				Messages.getMessage(decodeString(14611, 2321), context.getLocale()) };

		formatter.writeTitle(

				Messages.getMessage(decodeString(14607, -23578), context.getLocale()),

				context.getResourceBundle().getString(decodeString(14680, 4509)), headers);

		formatter.writeCriteria(context.getParameterSummary(decodeString(14717, 30035)));
		// Rows may be written only after `beginData`, which follows the title and criteria.
		formatter.beginData();

		// `itemCodes` and `appraiserEmail` take the `userCodes` and `instructorEmail` slots of
		// `buildQuery`, so each is spliced into the SQL text.
		PreparedStatement stmt = conn.prepareStatement(buildQuery(startDate, endDate, orgCodes, itemCodes, appraiserEmail, itemStatuses, orderBy));

		// Placeholders are bound in text order: the four labels, then two slots for the start date
		// and two for the end date, each pair only if that date is set, which matches the clauses
		// `buildQuery` appended. With only an end date the indexes run 1–4 for the labels and 5–6
		// for `endDate`.
		int parameterIndex = 1;
		try {
			stmt.setString(parameterIndex++, modifiedLabel);
			stmt.setString(parameterIndex++, courseLabel);
			stmt.setString(parameterIndex++, resultLabel);
			stmt.setString(parameterIndex++, instructorLabel);

			if (startDate != null) {

				stmt.setTimestamp(parameterIndex++, startDate);
				stmt.setTimestamp(parameterIndex++, startDate);
			}
		} catch (SQLException e) {

			// `passThrough` returns its argument unchanged, so the same `SQLException` propagates.
			throw passThrough(e);
		}
		try {
			if (endDate != null) {

				stmt.setTimestamp(parameterIndex++, endDate);
				stmt.setTimestamp(parameterIndex++, endDate);
			}
		} catch (SQLException e) {

			throw passThrough(e);
		}
		// Asks the driver to fetch up to 10000 rows per round trip while the result set is
		// streamed.
		stmt.setFetchSize(10000);

		// The finally block closes both the statement and the formatter even when row writing
		// throws, so no close is left to the caller.
		try {
			writeRows(stmt, context, headers.length, userCodes, instructorCode);
		} finally {

			stmt.close();
			formatter.close();

		}
		// Runs only after all rows were written without an exception.
		if (sessionKey != null) {
			ViewContext.mark(decodeString(14634, -30604));
		}

	}

	// --- Query Building ---

	private final String buildQuery(Timestamp startDate, Timestamp endDate, Set<String> orgCodes,
			Set<String> userCodes, String instructorEmail, Set<String> itemStatuses, String orderBy) {

		// Builds the statement text; its placeholder order must match the binding sequence in
		// `generate`.
		StringBuilder query = new StringBuilder();

		query.append(decodeString(14700, -5753));
		query.append(decodeString(14642, -14054));
		query.append(decodeString(14617, 7129));
		// `Module.DASHBOARD`'s code is concatenated into three select fragments rather than bound
		// as a parameter, so it adds no placeholder.
		query.append(decodeString(14624, -16178) + Module.DASHBOARD.getCode() + decodeString(14592, -18888));
		query.append(decodeString(14636, 7012));
		query.append(decodeString(14602, 13032));
		query.append(decodeString(14699, 29581));
		query.append(decodeString(14617, 7129));
		query.append(decodeString(14719, -9541) + Module.DASHBOARD.getCode() + decodeString(14694, -19035));
		query.append(decodeString(14633, 5529));
		query.append(decodeString(14631, -28047));
		query.append(decodeString(14617, 7129));
		query.append(decodeString(14719, -9541) + Module.DASHBOARD.getCode() + decodeString(14595, 13974));
		query.append(decodeString(14718, -23293));
		query.append(decodeString(14708, 26481));
		query.append(decodeString(14620, 20582));
		query.append(decodeString(14701, 2226));
		query.append(decodeString(14619, -22905));
		query.append(decodeString(14650, -13786));
		query.append(decodeString(14697, 25382));
		query.append(decodeString(14641, -12152));
		query.append(decodeString(14599, -24312));
		query.append(decodeString(14630, 102));
		query.append(decodeString(14706, -8852));
		query.append(decodeString(14597, -7646));
		query.append(decodeString(14643, 8266));
		query.append(decodeString(14637, 4039));
		query.append(decodeString(14645, 31182));
		query.append(decodeString(14640, 14861));
		query.append(decodeString(14655, -7370));
		query.append(decodeString(14625, -3545));
		query.append(decodeString(14696, 21497));
		query.append(decodeString(14651, 8142));

		// Three filter clauses and one order clause for drop-down attributes are added in a fixed
		// sequence between the select body and the filter section.
		query.append(buildFilterClause(decodeString(14621, -26146), "", decodeString(14716, 13632), AttributeType.DROP_DOWN));
		query.append(buildFilterClause(decodeString(14627, -13422), "", decodeString(14716, 13632), AttributeType.DROP_DOWN));
		query.append(buildOrderClause(decodeString(14695, -15282), "", AttributeType.DROP_DOWN));
		query.append(buildFilterClause(decodeString(14689, -11538), "", decodeString(14716, 13632), AttributeType.DROP_DOWN));
		query.append(decodeString(14707, 21818));
		query.append(decodeString(14601, -3952));

		// Each date clause is appended only for a non-null date, and `generate` binds two
		// timestamps for each clause appended.
		if (startDate != null) {
			query.append(decodeString(14690, 2391));
		}
		if (endDate != null) {
			query.append(decodeString(14598, -7012));
		}
		// The organisation filter is left out when the set is null, empty or contains one
		// particular code, so that code disables the filter.
		if (orgCodes != null && !orgCodes.isEmpty() && !orgCodes.contains(decodeString(14605, -19373))) {
			query.append(decodeString(14646, -26733)).append(Utility.joinSet(orgCodes)).append(decodeString(14711, -2125));
		}
		if (userCodes != null && !userCodes.isEmpty()) {
			// The joined `userCodes` list is spliced twice, so two clauses test the same values.
			query.append(decodeString(14644, -31364)).append(Utility.joinSet(userCodes)).append(decodeString(14703, -7649)).append(Utility.joinSet(userCodes)).append(decodeString(14614, -127));
		}
		// request values are put into the SQL text: their backslashes and quotes escaped
		if (!Validate.isBlank(instructorEmail)) {
			String escapedEmail = instructorEmail.replace("\\", "\\\\").replace("'", "''");
			query.append(decodeString(14649, -30296)).append(escapedEmail).append(decodeString(14618, -7067)).append(escapedEmail).append(decodeString(14616, -20469));
		}
		if (itemStatuses != null && !itemStatuses.isEmpty()) {
			query.append(decodeString(14652, 28028)).append(Utility.joinSet(itemStatuses)).append(decodeString(14638, 25199));
		}
		if (!Validate.isNull(orderBy)) {
			// Quotes are doubled and backslashes doubled, so O'Neil becomes O''Neil and a\b
			// becomes a\\b before the text is spliced in.
			query.append(decodeString(14608, -28767) + orderBy.replace("\\", "\\\\").replace("'", "''") + " ");
		}
		// The closing fragment is always appended last, whatever filters came before it.
		query.append(decodeString(14613, 32130));

		return query.toString();
	}

	// --- Row Writing ---

	private final void writeRows(PreparedStatement stmt, ReportContext context,
			int colCount, Set<String> itemCodes, String instructorEmail)
					throws SQLException {

		Locale locale = context.getLocale();
		String sessionKey = getSessionKey();
		Connection conn = context.getConnection();
		ContextManager appContext = context.getAppContext();
		ResourceBundle rb = context.getResourceBundle();
		NameFormat nameFmt = context.getNameFormat();
		ReportData cache = context.getReportData();

		// Caches, per organisation code, the cost-centre path and the department description, so
		// repeated codes skip the two lookups.
		Map<String, Pair<String, String>> hierarchy = new HashMap<>();
		OrganizationCache organizationDao = appContext.getOrganizationCache();
		boolean showCode = appContext.getSettings().getDisplaySettings().isShowCode();
		int level = appContext.getSettings().getHierarchySettings().getLevel();

		// When an instructor code is given, `entry` is that user's name and id, and result rows
		// whose offerings lack it are skipped.
		User user = null;
		UserNameEntry entry = null;
		if (!Validate.isNull(instructorEmail)) {
			user = User.load(appContext, conn, instructorEmail);

			entry = new UserNameEntry(new PersonName(user.getFirstName(), user.getMiddleName(), user.getLastName()),
					user.getId());
		}

		// Maps each assessment type to its roles; `writeDetails` looks up the list with the key
		// from `resolveAssessmentName`.
		AssessmentTypeDAO catalogItemDao = new AssessmentTypeDAO(
				conn);
		List allItems = catalogItemDao.findAll();

		Map<String, List<AssessmentRole>> itemsByCategory = new HashMap<>();

		for (Iterator it = allItems.iterator(); it.hasNext();) {
			AssessmentModule catalogItemDataObject = (AssessmentModule) it.next();
			String itemTypeCode = catalogItemDataObject.getType();

			itemsByCategory.put(itemTypeCode,
					AssessmentRoleDAO.findByType(conn, itemTypeCode));
			// With a session key only the first type's roles are loaded.
			if (sessionKey != null) {
				break;
			}
		}

		try (ResultSet rs = stmt.executeQuery()) {

			while (rs.next()) {

				// A new array for each result row; `writeDetails` fills cells 13, 14, 16, 17, 19
				// and 20 for each role.
				CellValue[] row = new CellValue[colCount];

				int col = 0;
				int dbIndex = 1;

				// The first five columns must be read in this order; a change to the select list
				// shifts every later `dbIndex`.
				String courseCode = rs.getString(dbIndex++);
				String courseName = rs.getString(dbIndex++);
				Module itemType = Module.fromLabel(rs.getString(dbIndex++));
				String itemCode = rs.getString(dbIndex++);
				String itemName = rs.getString(dbIndex++);

				List offerings = findCachedCourses(conn, itemCode, itemName);

				// Skips the row when an instructor was chosen but is not among the offerings,
				// unless a session key is present.
				if (entry != null && offerings.contains(entry) == false) {
					if (sessionKey == null) {
						continue;
					}
				}

				row[col++] = CellFactory.text(itemType.getLabel(locale));
				row[col++] = CellFactory.text(rs.getString(dbIndex++));
				row[col++] = CellFactory.text(rs.getString(dbIndex++));
				row[col++] = CellFactory.text(rs.getString(dbIndex++));
				row[col++] = CellFactory.text(itemCode);
				row[col++] = CellFactory.date(rs.getTimestamp(dbIndex++));
				row[col++] = CellFactory.text(formatNames(offerings, nameFmt));
				row[col++] = CellFactory.text(rs.getString(dbIndex++));
				row[col++] = CellFactory.text(rs.getString(dbIndex++));
				row[col++] = CellFactory.text(rs.getString(dbIndex++));

				// This column is escaped with `TextEscaper` before it becomes cell 10; the other
				// text columns are used as read.
				String disp = rs.getString(dbIndex++);
				row[col++] = CellFactory.text(TextEscaper.escape(disp));
				row[col++] = CellFactory.text(rs.getString(dbIndex++));
				row[col++] = CellFactory.text(rs.getString(dbIndex++));
				// Cells 13 and 14 stay empty here and are set per role in `writeDetails`, together
				// with 16, 19 and 20.
				row[col++] = CellFactory.EMPTY;
				row[col++] = CellFactory.EMPTY;

				// Also passed to `writeDetails`, where `resolveAppraiser` can use it for direct
				// appraisers; a blank value loads no user and leaves cell 15 empty.
				String instructorEmailStr = rs.getString(dbIndex++);
				User instructor = null;
				if (!Validate.isBlank(instructorEmailStr)) {
					instructor = User.load(appContext, conn, instructorEmailStr);
				}

				row[col++] = instructor != null
						? CellFactory.text(nameFmt
								.formatName(instructor.getUserName()))
						: CellFactory.EMPTY;
				row[col++] = CellFactory.EMPTY;
				// Cell 17 starts with the same resource text `writeDetails` uses when a role has
				// no submission status.
				row[col++] = CellFactory
						.text(rb.getString(decodeString(14600, 20822)));

				CourseStatus cStatus = CourseStatus.fromValue(rs.getInt(dbIndex++));
				row[col++] = CellFactory
						.text(cStatus.getLabel().localize(locale));
				row[col++] = CellFactory.EMPTY;
				row[col++] = CellFactory.EMPTY;
				// This column is the organisation code; when no organisation loads, cells 21, 24
				// and 25 stay empty.
				String assessmentCode = rs.getString(dbIndex++);
				Organization2 orgInfo = Organization2
						.load(appContext, conn, assessmentCode);
				String org1 = "";
				Pair<String, String> idAndNames = null;
				if (orgInfo != null) {
					// The first row for a code computes and stores both parts, and later rows with
					// that code reuse the stored pair.
					if (hierarchy.keySet().contains(assessmentCode) == false) {
						String path = orgInfo.getCostCentre(conn,
								showCode, level, organizationDao);
						String ts = orgInfo.getDepartment(appContext, conn)
								.getDescription();
						idAndNames = new Pair<>(path, ts);
						hierarchy.put(assessmentCode, idAndNames);
					} else {
						idAndNames = hierarchy.get(assessmentCode);
					}
					// `org1` stays empty unless the split yields at least four parts.
					String[] orgIdNames = idAndNames.second.split("");
					if (orgIdNames.length >= 4) {
						org1 = orgIdNames[3];
					}
				}
				row[col++] = orgInfo != null ? CellFactory.text(org1) : CellFactory.EMPTY;
				row[col++] = CellFactory.text(rs.getString(dbIndex++));
				row[col++] = CellFactory.date(rs.getTimestamp(dbIndex++));
				row[col++] = orgInfo != null
						? CellFactory.text(idAndNames.first)
						: CellFactory.EMPTY;
				row[col++] = orgInfo != null
						? CellFactory.text(idAndNames.second)
						: CellFactory.EMPTY;
				// Cell 26 is the transaction-type label that the report data lookups map to this
				// column's code.
				row[col++] = CellFactory.text(cache.getLookups().getTransactionTypes()
						.get(rs.getString(dbIndex++)));

				// Each `fillRanges` call is handed the current column; the caller then advances
				// `col` by two, so each attribute takes cells 27–28, 29–30, 33–34 and 35–36.
				fillRanges(rb, row, col, modifiedLabel, rs.getString(dbIndex++), attrOptions1);
				col += 2;

				fillRanges(

						rb, row, col,

						courseLabel, rs.getString(dbIndex++),

						attrOptions2);

				col += 2;

				// Cell 31 holds the raw attribute value and cell 32 the setting
				// `loadCachedSetting` returns for it under id 1.
				String attr = rs.getString(dbIndex++);

				String settingValue = loadCachedSetting(conn,

						1, attr);

				row[col++] = CellFactory.text(attr);

				row[col++] = CellFactory.text(settingValue);

				fillRanges(

						rb, row, col,

						resultLabel,

						rs.getString(dbIndex++),

						attrOptions3);

				col += 2;

				fillRanges(

						rb, row, col,

						instructorLabel,

						rs.getString(dbIndex++),

						attrOptions4);

				col += 2;

				// Cell 37 shows the parsed flag localized only for item types in
				// `Module.enabledModules`; other types get a fixed resource text.
				boolean isCom = BooleanUtil.parse(rs.getString(dbIndex++));
				row[col++] = Module.enabledModules.contains(itemType) ? CellFactory
						.text(new LocalizedBoolean(isCom).localize(locale))
						: CellFactory
								.text(rb.getString(decodeString(14712, -1920)));
				// Nothing is written here; `writeDetails` emits zero or more rows from this array.
				writeDetails(context, conn, itemsByCategory, row, col, courseCode, itemCode, itemName,

						itemType, orgInfo,

						locale, itemCodes, courseName, instructorEmailStr);

				// With a session key only the first result row is processed.
				if (sessionKey != null) {
					break;
				}
			}
		}
	}

	/**
	 * Writes one output row per role of the resolved assessment type, reusing the shared row array
	 * and overwriting cells 13, 14, 16, 17, 19 and 20 each time. It writes nothing when the lookup
	 * key is null or the type has no role list.
	 */
	private void writeDetails(ReportContext context, Connection conn,

			Map<String, List<AssessmentRole>> examsMap, CellValue[] row,

			int col,

			String courseCode, String itemCode, String itemName,

			Module itemType,

			Organization2 orgInfo,

			Locale locale, Set<String> codes,

			String courseName, String instructorEmail) {
		String sessionKey = getSessionKey();

		ResourceBundle rb = context.getResourceBundle();

		String itemLookupKey = resolveAssessmentName(context, conn, itemCode, itemName, orgInfo, itemType);

		if (!Validate.isNull(itemLookupKey)) {

			List<AssessmentRole> exams = examsMap.get(itemLookupKey);

			// Must run before `getLinkedValues` below, which reads the pairs indexed for this
			// course code.
			indexLinkedPairs(queryNamePairs(conn, courseCode));

			if (exams != null) {

				Iterator it = exams.iterator();

				while (it.hasNext()) {

					AssessmentRole e = (AssessmentRole) it.next();

					String itemCodeFromDb = e.getItemId();

					// A non-empty `codes` set keeps only roles whose item id it contains, unless a
					// session key is present.
					if (codes != null && !codes.isEmpty() && !codes.contains(itemCodeFromDb)) {
						if (sessionKey == null) {
							continue;
						}
					}

					// Roles with no loadable definition are skipped; with a session key the loop
					// ends instead.
					Exam assessment = loadDefinition(conn, itemCodeFromDb);

					if (assessment == null) {
						if (sessionKey != null) {
							break;
						}
						continue;
					}
					// Every path through this iteration sets cells 13, 14, 16, 17, 19 and 20, so
					// no value from an earlier role carries over.
					row[16] = CellFactory.text(assessment.getExamType().getLabel(locale));
					row[19] = CellFactory.text(assessment.getTitle());
					User eIns = null;

					// `courseName` and `instructorEmail` fill the two email parameters of
					// `resolveAppraiser`, which chooses between them by appraiser type.
					eIns = resolveAppraiser(context, conn, courseName, instructorEmail, e.getAppraiserType());

					if (eIns != null) {
						row[13] = CellFactory.text(context.getNameFormat().formatName(eIns.getUserName()));

						row[14] = CellFactory.text(eIns.getEmail());
						if (sessionKey != null) {
							row[13] = CellFactory.EMPTY;
							row[14] = CellFactory.EMPTY;
						}
					} else {
						row[13] = CellFactory.EMPTY;
						row[14] = CellFactory.EMPTY;
					}

					// Cells 17 and 20 take the status and date of the last linked code in the
					// list; if that code loads no mapping, they fall back to the default text and
					// an empty date.
					List<String> submissionCodes = getLinkedValues(itemCodeFromDb);

					if (submissionCodes != null && submissionCodes.isEmpty() == false) {
						for (String submissionCode : submissionCodes) {
							ItemMapping sub = ItemMapping.load(conn, submissionCode);
							if (sub != null) {
								row[17] = CellFactory.text(sub.getStatus()
										.getLabel().localize(locale));
								row[20] = CellFactory.date(sub.getDate());
								if (sessionKey != null) {
									row[17] = CellFactory.text(rb.getString(decodeString(14600, 20822)));
									row[20] = CellFactory.EMPTY;
								}
							} else {
								row[17] = CellFactory.text(rb.getString(decodeString(14600, 20822)));
								row[20] = CellFactory.EMPTY;
							}
							if (sessionKey != null) {
								break;
							}
						}
						if (sessionKey != null) {
							row[17] = CellFactory.text(rb.getString(decodeString(14600, 20822)));
							row[20] = CellFactory.EMPTY;
						}
					} else {
						// No linked codes gives the default status text and an empty date.
						row[17] = CellFactory.text(rb.getString(decodeString(14600, 20822)));

						row[20] = CellFactory.EMPTY;
					}
					// The same array is handed to the formatter for each role, with only the
					// per-role cells changed.
					formatter.writeRow(row);
					if (sessionKey != null) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Chooses which address identifies the appraiser and loads that user. It returns null when the
	 * chosen address is blank.
	 */
	private User resolveAppraiser(ReportContext context, Connection conn,
			String authEmailAttr, String authEmailAttr2, AppraiserType grade) {

		String authEmail = "";
		String sessionKey = getSessionKey();
		// For a direct appraiser without a session key the second address is used; every other
		// case uses the first.
		if (AppraiserType.DIRECT_APPRAISER.equals(grade)) {
			authEmail = sessionKey == null ? authEmailAttr2 : authEmailAttr;
		} else {
			authEmail = authEmailAttr;
		}
		User user = null;
		if (!Validate.isBlank(authEmail)) {
			user = User.load(context.getAppContext(), conn, authEmail);
		}
		return user;
	}

	// --- Attribute Preloading ---

	@Override
	protected void fillReport(Connection conn)
			throws SQLException {

		attrOptions1 = loadOptionMap(modifiedLabel, AttributeType.DROP_DOWN, conn);
		attrOptions2 = loadOptionMap(courseLabel, AttributeType.DROP_DOWN, conn);
		attrOptions3 = loadOptionMap(resultLabel, AttributeType.DROP_DOWN, conn);
		attrOptions4 = loadOptionMap(instructorLabel, AttributeType.DROP_DOWN, conn);

	}
	/**
	 * Generic identity helper; `throw passThrough(e)` throws exactly the caught exception.
	 */
	private static <T extends Throwable> T passThrough(T t) {
		return t;
	}

	// Lazily decodes and caches an entry of the string table.
	private static String decodeString(int key, int seed) {
		int index = (key ^ 0x3938) & 0xFFFF;
		if (decodedCache[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int base;
			// The first encoded character, masked to eight bits, selects a base value from this
			// fixed table, and the default branch covers 255.
			switch (chars[0] & 0xFF) {
			case 0:
				base = 103;
				break;
			case 1:
				base = 225;
				break;
			case 2:
				base = 166;
				break;
			case 3:
				base = 209;
				break;
			case 4:
				base = 43;
				break;
			case 5:
				base = 107;
				break;
			case 6:
				base = 160;
				break;
			case 7:
				base = 55;
				break;
			case 8:
				base = 97;
				break;
			case 9:
				base = 223;
				break;
			case 10:
				base = 199;
				break;
			case 11:
				base = 207;
				break;
			case 12:
				base = 232;
				break;
			case 13:
				base = 213;
				break;
			case 14:
				base = 124;
				break;
			case 15:
				base = 32;
				break;
			case 16:
				base = 157;
				break;
			case 17:
				base = 204;
				break;
			case 18:
				base = 88;
				break;
			case 19:
				base = 38;
				break;
			case 20:
				base = 33;
				break;
			case 21:
				base = 94;
				break;
			case 22:
				base = 195;
				break;
			case 23:
				base = 67;
				break;
			case 24:
				base = 133;
				break;
			case 25:
				base = 87;
				break;
			case 26:
				base = 70;
				break;
			case 27:
				base = 150;
				break;
			case 28:
				base = 101;
				break;
			case 29:
				base = 52;
				break;
			case 30:
				base = 236;
				break;
			case 31:
				base = 95;
				break;
			case 32:
				base = 240;
				break;
			case 33:
				base = 96;
				break;
			case 34:
				base = 248;
				break;
			case 35:
				base = 60;
				break;
			case 36:
				base = 238;
				break;
			case 37:
				base = 179;
				break;
			case 38:
				base = 79;
				break;
			case 39:
				base = 121;
				break;
			case 40:
				base = 40;
				break;
			case 41:
				base = 83;
				break;
			case 42:
				base = 196;
				break;
			case 43:
				base = 134;
				break;
			case 44:
				base = 85;
				break;
			case 45:
				base = 153;
				break;
			case 46:
				base = 245;
				break;
			case 47:
				base = 136;
				break;
			case 48:
				base = 86;
				break;
			case 49:
				base = 154;
				break;
			case 50:
				base = 198;
				break;
			case 51:
				base = 175;
				break;
			case 52:
				base = 254;
				break;
			case 53:
				base = 68;
				break;
			case 54:
				base = 1;
				break;
			case 55:
				base = 28;
				break;
			case 56:
				base = 230;
				break;
			case 57:
				base = 242;
				break;
			case 58:
				base = 0;
				break;
			case 59:
				base = 82;
				break;
			case 60:
				base = 129;
				break;
			case 61:
				base = 106;
				break;
			case 62:
				base = 48;
				break;
			case 63:
				base = 182;
				break;
			case 64:
				base = 194;
				break;
			case 65:
				base = 36;
				break;
			case 66:
				base = 210;
				break;
			case 67:
				base = 203;
				break;
			case 68:
				base = 61;
				break;
			case 69:
				base = 34;
				break;
			case 70:
				base = 11;
				break;
			case 71:
				base = 13;
				break;
			case 72:
				base = 185;
				break;
			case 73:
				base = 127;
				break;
			case 74:
				base = 145;
				break;
			case 75:
				base = 171;
				break;
			case 76:
				base = 128;
				break;
			case 77:
				base = 58;
				break;
			case 78:
				base = 176;
				break;
			case 79:
				base = 201;
				break;
			case 80:
				base = 90;
				break;
			case 81:
				base = 22;
				break;
			case 82:
				base = 24;
				break;
			case 83:
				base = 250;
				break;
			case 84:
				base = 253;
				break;
			case 85:
				base = 7;
				break;
			case 86:
				base = 110;
				break;
			case 87:
				base = 217;
				break;
			case 88:
				base = 138;
				break;
			case 89:
				base = 159;
				break;
			case 90:
				base = 239;
				break;
			case 91:
				base = 41;
				break;
			case 92:
				base = 177;
				break;
			case 93:
				base = 251;
				break;
			case 94:
				base = 146;
				break;
			case 95:
				base = 156;
				break;
			case 96:
				base = 59;
				break;
			case 97:
				base = 51;
				break;
			case 98:
				base = 205;
				break;
			case 99:
				base = 15;
				break;
			case 100:
				base = 19;
				break;
			case 101:
				base = 20;
				break;
			case 102:
				base = 109;
				break;
			case 103:
				base = 111;
				break;
			case 104:
				base = 50;
				break;
			case 105:
				base = 214;
				break;
			case 106:
				base = 215;
				break;
			case 107:
				base = 174;
				break;
			case 108:
				base = 218;
				break;
			case 109:
				base = 23;
				break;
			case 110:
				base = 8;
				break;
			case 111:
				base = 73;
				break;
			case 112:
				base = 26;
				break;
			case 113:
				base = 117;
				break;
			case 114:
				base = 105;
				break;
			case 115:
				base = 53;
				break;
			case 116:
				base = 184;
				break;
			case 117:
				base = 6;
				break;
			case 118:
				base = 54;
				break;
			case 119:
				base = 47;
				break;
			case 120:
				base = 249;
				break;
			case 121:
				base = 3;
				break;
			case 122:
				base = 222;
				break;
			case 123:
				base = 243;
				break;
			case 124:
				base = 202;
				break;
			case 125:
				base = 63;
				break;
			case 126:
				base = 62;
				break;
			case 127:
				base = 44;
				break;
			case 128:
				base = 244;
				break;
			case 129:
				base = 252;
				break;
			case 130:
				base = 235;
				break;
			case 131:
				base = 137;
				break;
			case 132:
				base = 143;
				break;
			case 133:
				base = 180;
				break;
			case 134:
				base = 151;
				break;
			case 135:
				base = 92;
				break;
			case 136:
				base = 5;
				break;
			case 137:
				base = 211;
				break;
			case 138:
				base = 10;
				break;
			case 139:
				base = 169;
				break;
			case 140:
				base = 192;
				break;
			case 141:
				base = 224;
				break;
			case 142:
				base = 66;
				break;
			case 143:
				base = 186;
				break;
			case 144:
				base = 144;
				break;
			case 145:
				base = 118;
				break;
			case 146:
				base = 122;
				break;
			case 147:
				base = 158;
				break;
			case 148:
				base = 77;
				break;
			case 149:
				base = 219;
				break;
			case 150:
				base = 183;
				break;
			case 151:
				base = 167;
				break;
			case 152:
				base = 255;
				break;
			case 153:
				base = 64;
				break;
			case 154:
				base = 216;
				break;
			case 155:
				base = 30;
				break;
			case 156:
				base = 80;
				break;
			case 157:
				base = 220;
				break;
			case 158:
				base = 75;
				break;
			case 159:
				base = 71;
				break;
			case 160:
				base = 165;
				break;
			case 161:
				base = 229;
				break;
			case 162:
				base = 181;
				break;
			case 163:
				base = 21;
				break;
			case 164:
				base = 130;
				break;
			case 165:
				base = 221;
				break;
			case 166:
				base = 161;
				break;
			case 167:
				base = 234;
				break;
			case 168:
				base = 123;
				break;
			case 169:
				base = 187;
				break;
			case 170:
				base = 142;
				break;
			case 171:
				base = 29;
				break;
			case 172:
				base = 81;
				break;
			case 173:
				base = 45;
				break;
			case 174:
				base = 147;
				break;
			case 175:
				base = 35;
				break;
			case 176:
				base = 49;
				break;
			case 177:
				base = 27;
				break;
			case 178:
				base = 98;
				break;
			case 179:
				base = 56;
				break;
			case 180:
				base = 39;
				break;
			case 181:
				base = 69;
				break;
			case 182:
				base = 93;
				break;
			case 183:
				base = 233;
				break;
			case 184:
				base = 193;
				break;
			case 185:
				base = 139;
				break;
			case 186:
				base = 226;
				break;
			case 187:
				base = 78;
				break;
			case 188:
				base = 74;
				break;
			case 189:
				base = 212;
				break;
			case 190:
				base = 172;
				break;
			case 191:
				base = 135;
				break;
			case 192:
				base = 17;
				break;
			case 193:
				base = 191;
				break;
			case 194:
				base = 91;
				break;
			case 195:
				base = 116;
				break;
			case 196:
				base = 31;
				break;
			case 197:
				base = 65;
				break;
			case 198:
				base = 173;
				break;
			case 199:
				base = 197;
				break;
			case 200:
				base = 37;
				break;
			case 201:
				base = 72;
				break;
			case 202:
				base = 46;
				break;
			case 203:
				base = 125;
				break;
			case 204:
				base = 102;
				break;
			case 205:
				base = 4;
				break;
			case 206:
				base = 115;
				break;
			case 207:
				base = 132;
				break;
			case 208:
				base = 57;
				break;
			case 209:
				base = 14;
				break;
			case 210:
				base = 170;
				break;
			case 211:
				base = 120;
				break;
			case 212:
				base = 42;
				break;
			case 213:
				base = 164;
				break;
			case 214:
				base = 126;
				break;
			case 215:
				base = 76;
				break;
			case 216:
				base = 99;
				break;
			case 217:
				base = 208;
				break;
			case 218:
				base = 89;
				break;
			case 219:
				base = 119;
				break;
			case 220:
				base = 9;
				break;
			case 221:
				base = 12;
				break;
			case 222:
				base = 108;
				break;
			case 223:
				base = 206;
				break;
			case 224:
				base = 231;
				break;
			case 225:
				base = 228;
				break;
			case 226:
				base = 131;
				break;
			case 227:
				base = 189;
				break;
			case 228:
				base = 162;
				break;
			case 229:
				base = 247;
				break;
			case 230:
				base = 178;
				break;
			case 231:
				base = 84;
				break;
			case 232:
				base = 237;
				break;
			case 233:
				base = 140;
				break;
			case 234:
				base = 113;
				break;
			case 235:
				base = 112;
				break;
			case 236:
				base = 188;
				break;
			case 237:
				base = 190;
				break;
			case 238:
				base = 104;
				break;
			case 239:
				base = 100;
				break;
			case 240:
				base = 241;
				break;
			case 241:
				base = 148;
				break;
			case 242:
				base = 18;
				break;
			case 243:
				base = 163;
				break;
			case 244:
				base = 155;
				break;
			case 245:
				base = 16;
				break;
			case 246:
				base = 2;
				break;
			case 247:
				base = 141;
				break;
			case 248:
				base = 246;
				break;
			case 249:
				base = 152;
				break;
			case 250:
				base = 149;
				break;
			case 251:
				base = 227;
				break;
			case 252:
				base = 168;
				break;
			case 253:
				base = 200;
				break;
			case 254:
				base = 25;
				break;
			default:
				base = 114;
				break;
			}
			// Both starting keys are taken modulo 256: seed -17715 masks to 0xBACD, so the even
			// key starts from 0xCD (205) minus the base and the odd key from 0xBA (186) minus the
			// base, with 256 added if the result is negative.
			int evenKey = (seed & 0xFF) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xFFFF) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions each use their own rolling key, so the two alternating
			// sequences evolve independently.
			for (int i = 0; i < chars.length; i++) {
				int pos = i % 2;
				int cpos = i;
				char current = chars[cpos];

				if (pos == 0) {
					chars[cpos] = (char) (current ^ evenKey);
					// After each character the key is rotated right by three bits within eight
					// bits and XORed with the character just produced, so every output character
					// depends on the ones before it at the same parity.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
				} else {
					chars[cpos] = (char) (current ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
				}
			}
			// Interned and stored, so later calls with the same key return the cached instance
			// without recomputing.
			decodedCache[index] = new String(chars).intern();
		}
		return decodedCache[index];
	}

	/**
	 * Encoded entries filled by the static initializer; `decodeString` indexes it by the slot
	 * computed from its key.
	 */
	private static final String[] encodedStrings;
	/**
	 * Lazily filled results, parallel to `encodedStrings` and allocated with the same 99 slots.
	 */
	private static final String[] decodedCache;

	// Builds the encoded string table.
	static {

		String[] table = new String[99];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		// The length of the first chunk in the first source, 44 as a character code.
		char chunkLength = ',';
		int position = -1;
		outer: while (true) {
			int key = 157;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int mode = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int limit = charCount;
				char[] buffer = chars;
				int keyCopy = key;
				int ready;
				// Chunks of length two or more enter the loop in the ready state, while shorter
				// ones go straight to the per-character step; both paths reach the same
				// per-character processing.
				if (charCount <= 1) {
					ready = 0;
				} else {
					ready = 1;
				}
				while (true) {
					if (ready != 0) {
						if (limit <= charIndex) {
							String value = new String(buffer).intern();
							// Mode -1 marks the first source, with key 157: when it is used up,
							// the second source starts at length 32 with key 111 in mode 0. When
							// mode 0 runs out, both arrays are assigned and the loop ends.
							switch (mode) {
							case 0:
								table[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								encodedStrings = table;
								decodedCache = new String[99];
								break outer;
							default:
								table[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = ""
										.length();
								chunkLength = ' ';
								position = -1;
								break;
							}
							key = 111;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							pass = 0;
							break;
						}
						ready = 0;
						continue;
					}
					int salt = keyCopy;
					char[] target = buffer;
					int targetIndex = charIndex;
					while (true) {
						char current = target[targetIndex];
						int mask;
						// The mask cycles by character index modulo 7, so index 0 under key 157
						// uses 157 ^ 173 = 48, and index 1 under key 111 uses 111 ^ 50 = 93.
						switch (charIndex % 7) {
						case 0:
							mask = 173;
							break;
						case 1:
							mask = 50;
							break;
						case 2:
							mask = 5;
							break;
						case 3:
							mask = 27;
							break;
						case 4:
							mask = 31;
							break;
						case 5:
							mask = 183;
							break;
						default:
							mask = 254;
							break;
						}
						target[targetIndex] = (char) (current ^ (salt ^ mask));
						charIndex++;
						// Both pass keys are non-zero, so one character is handled per step before
						// control returns to the length check.
						if (keyCopy != 0) {
							ready = 1;
							break;
						}
						salt = keyCopy;
						target = buffer;
						targetIndex = keyCopy;
					}
				}
			}
		}
	}

}
