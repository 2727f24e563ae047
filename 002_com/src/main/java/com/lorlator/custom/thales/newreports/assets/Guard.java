/*
 * Builds a tabular assessment-item report. It reads filter options from the request and report
 * context, then composes one SQL query whose optional clauses follow those filters. Each result
 * row is streamed into a 41-column layout through the OutputFormatter. A row is widened with
 * organization, trainer and drop-down attribute cells, then fanned out per category item, per
 * definition, per question and per value into cloned rows, and only the innermost level writes a
 * row. Instance maps memoize database lookups for the life of the instance. Literal text such as
 * SQL fragments and message keys comes from a masked string table resolved through decode.
 */
package com.lorlator.custom.thales.newreports.assets;

import com.lorlator.database.IntegerParam;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.text.TextFormatter;
import com.lorlator.db.RowMapper;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.advert.AdvertEntry;
import com.lorlator.appl.advert.AdvertIndexLoader;
import com.lorlator.appl.advert.GradeBook;
import com.lorlator.appl.advert.QuestionPoolDao;
import com.lorlator.appl.transcript.entry.TranscriptEntry;
import com.lorlator.appl.assessment.ExamDefinition;
import com.lorlator.appl.assessment.response.AnswerRecord;
import com.lorlator.appl.assessment.response.ItemWeight;
import com.lorlator.appl.assessment.response.MatchingAnswers;
import com.lorlator.appl.ar.assessment.Question;
import com.lorlator.appl.catalog.model.Category;
import com.lorlator.appl.catalog.model.CategoryItem;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.organization.Organization;
import com.lorlator.appl.organization.OrganizationUnit;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.thales.newreports.options.CustomOptionsKey;
import com.lorlator.dao.Placeholders;
import com.lorlator.dao.advert.AdvertEntryDao;
import com.lorlator.dao.appl.assessment.question.QuestionDao;
import com.lorlator.dao.appl.question.answer.ChoiceSet;
import com.lorlator.dao.appl.question.answer.KeywordSet;
import com.lorlator.dao.catalog.category.CategoryDao;
import com.lorlator.dao.catalog.category.CategoryItemDao;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Report generator driven by generate(). Every other instance method runs only inside that call,
 * sharing the caches and option maps below.
 */
public final class Guard extends BaseAssetReport
{
	/**
	 * Receives the title, criteria and rows, and is finished in generate's finally block.
	 */
	private final OutputFormatter	outputFormatter;

	/**
	 * Holds the same table entry that generate passes to resolveKey as its second argument.
	 */
	private final String			primaryKey		= decode(-26495,2037);
	/**
	 * Not final because generate replaces it with the resolved key before loadOptions and
	 * writeRows read it. Moving that assignment after loadOptions would load options for the
	 * unresolved key.
	 */
	private String					secondaryKey	= decode(-26420,13947);

	/**
	 * Maps a value id to its AdvertEntry. A null lookup result is stored too, so a missing entry
	 * is queried only once.
	 */
	private final Map<String, AdvertEntry>							categoryCache	= new HashMap<String, AdvertEntry>();
	/**
	 * Value lists keyed by the pool id followed directly by the attribute id, for example pool
	 * "P1" and attribute 7 give "P17".
	 */
	private final Map<String, List<Pair<String, Integer>>>			valueCache		= new HashMap<String, List<Pair<String, Integer>>>();
	/**
	 * Question lists per pool id, filled on first use by getAttributes and never evicted.
	 */
	private final Map<String, List<Question>>						attributeCache	= new HashMap<String, List<Question>>();
	/**
	 * Holds only the answer records of the definition loaded last by loadExamDefn, keyed by
	 * question id followed by order. fillValueText depends on that definition still being the
	 * current one.
	 */
	private final Map<String, AnswerRecord>							pipelineCache	= new HashMap<String, AnswerRecord>();
	/**
	 * Index collections per value id, filled in batches by loadIndexes before getIndexes reads
	 * them.
	 */
	private final Map<String, Collection<Integer>>						indexCache		= new HashMap<String, Collection<Integer>>();
	/**
	 * Drop-down option maps set by loadOptions. writeRows pairs each one with a specific key, and
	 * that pairing must match the one in loadOptions.
	 */
	private Map<String, List<String>> primaryOptions;
	private Map<String, List<String>> tertiaryOptions;
	private Map<String, List<String>> quaternaryOptions;
	private Map<String, List<String>> secondaryOptions;

	/**
	 * Turns each row of the value query in getValues into a (text, number) pair.
	 */
	private static final RowMapper<Pair<String, Integer>>			pairReader;
	/**
	 * Masked entries indexed by decode. The parallel decodedStrings array caches each entry's
	 * decoded form once it has been resolved.
	 */
	private static final String[]									encodedStrings;
	private static final String[]									decodedStrings;

	/**
	 * Fills the 105-slot table from two packed blocks, with count carrying on from the first block
	 * into the second. Each loop takes entryLength chars as one entry, moves past them, then reads
	 * the next char as the length of the following entry. It stops once the position reaches the
	 * block's end.
	 */
	static
	{
		String[] table = new String[105];
		int count = 0;

		// Two packed blocks of length-prefixed entries, each masked with its own key
		String packed = "";
		// The first entry's length comes from this initial value. Every later length is stored
		// inline as the char just before its entry.
		int entryLength = ' ';
		int pos = 0;
		while (true)
		{
			// Each block is unmasked with its own key, passed as the second argument.
			table[count++] = unmask(packed.substring(pos, pos + entryLength), 248);
			pos += entryLength;
			if (pos >= packed.length())
			{
				break;
			}
			entryLength = packed.charAt(pos++);
		}

		packed = "";
		entryLength = 25;
		pos = 0;
		while (true)
		{
			table[count++] = unmask(packed.substring(pos, pos + entryLength), 205);
			pos += entryLength;
			if (pos >= packed.length())
			{
				break;
			}
			entryLength = packed.charAt(pos++);
		}

		// The decoded array starts all null, so decode resolves entries lazily on first request.
		encodedStrings = table;
		decodedStrings = new String[105];
		pairReader = new ValuePairMapper();
	}

	/**
	 * Caches and option maps start empty or unset, and they are filled during generate.
	 */
	public Guard(OutputFormatter outputFormatter)
	{
		this.outputFormatter = outputFormatter;
	}

	/**
	 * Runs the whole report in a fixed order: base initialization, key resolution, option loading,
	 * filter reading, header output, the query, then row output. The formatter is finished in
	 * finally, so it is closed even when the query or a lookup throws.
	 */
	@Override
	public void generate(ReportContext context) throws SQLException, ReportWizardException
	{
		super.initialize(context);
		Connection conn = context.getConnection();
		ResourceBundle messages = context.getBundle();
		HttpServletRequest request = context.getRequest();
		CalendarFactory cf = context.getCalendarFactory();

		// Must run before loadOptions, which loads the option map for this key.
		secondaryKey = resolveKey(secondaryKey, decode(-26495,2037), messages);
		loadOptions(conn);
		Set<String> contentItemIds = ReportOptionsKey.CONTENT_ITEMS.getValues(context);

		// The start bound is taken at the start of its day and the end bound at the end of its
		// day, so a single-day range covers the whole day. Either bound is null when absent, and
		// its clause is then dropped.
		Timestamp earliestKeywordAssignmentDate = EKPDate.getTimestamp(ReportOptionsKey.START_DATE.toString(), request, cf);
		Timestamp latestKeywordAssignmentDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.END_DATE.toString(), request, cf);
		Set<String> pipelineIds = Utility.getParameterValues(CustomOptionsKey.PIPELINES.toString(), request);
		Set<String> categoryIds = Utility.getParameterValues(ReportOptionsKey.CATEGORIES.toString(), request);
		Set<String> authorIds = ReportOptionsKey.AUTHORS.getValues(context);
		String updatedSinceDate = Utility.getParameter(ReportOptionsKey.UPDATED_SINCE.toString(), request);
		Set<String> answerRight = Utility.getParameterValues(ReportOptionsKey.ANSWER_RIGHTS.toString(), request);
		String trainerId = ReportOptionsKey.TRAINER.getValue(context);

		// Forty-one labels whose count sets the row width in writeRows. Cell positions in
		// writeRows, fillColumns, fillQuestion, fillValues and fillValueText are hard-coded
		// against this order, so adding or moving a header means shifting those indexes too.
		String[] headers = {LocaleMessages.getMessage(decode(-26400,20000), context.getLocale()),
				LocaleMessages.getMessage(decode(-26461,-793), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26441,-13093), context.getLocale()),
				LocaleMessages.getMessage(decode(-26402,-931), context.getLocale()),
				LocaleMessages.getMessage(decode(-26487,-6559), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26457,-19565), context.getLocale()),
				LocaleMessages.getMessage(decode(-26450,11561), context.getLocale()),
				LocaleMessages.getMessage(decode(-26408,-30846), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26403,-3365), context.getLocale()),
				LocaleMessages.getMessage(decode(-26413,24273), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26380,-21433), context.getLocale()),
				LocaleMessages.getMessage(decode(-26491,21768), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26455,-30230), context.getLocale()),
				LocaleMessages.getMessage(decode(-26381,-25343), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26415,29131), context.getLocale()),
				LocaleMessages.getMessage(decode(-26389,-29369), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26388,-25454), context.getLocale()),
				LocaleMessages.getMessage(decode(-26462,-12849), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26375,-12114), context.getLocale()),
				LocaleMessages.getMessage(decode(-26409,28103), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26439,16151), context.getLocale()),
				LocaleMessages.getMessage(decode(-26416,-252), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26370,21715), context.getLocale()),
				LocaleMessages.getMessage(decode(-26438,-22176), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26442,-20201), context.getLocale()),
				LocaleMessages.getMessage(decode(-26386,10438), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26399,-31888), context.getLocale()),
				LocaleMessages.getMessage(decode(-26448,6275), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26489,27153), context.getLocale()),
				LocaleMessages.getMessage(decode(-26401,-3813), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26451,15377), context.getLocale()),
				LocaleMessages.getMessage(decode(-26440,-3568), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26426,4434), context.getLocale()),
				LocaleMessages.getMessage(decode(-26376,32274), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26405,-21804), context.getLocale()),
				LocaleMessages.getMessage(decode(-26404,24081), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26444,-1532), context.getLocale()),
				LocaleMessages.getMessage(decode(-26406,15080), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26392,9402), context.getLocale()),
				LocaleMessages.getMessage(decode(-26379,674), context.getLocale()), 
				LocaleMessages.getMessage(decode(-26417,26327), context.getLocale())};

		// Title text, a bundle string and the headers are written before any row, and beginRows
		// opens the row section that finish closes.
		outputFormatter.writeTitle(LocaleMessages.getMessage(decode(-26374,-641), context.getLocale()), context.getBundle().getString(decode(-26382,-7351)), headers);
		outputFormatter.writeCriteria(context.getCriteria(decode(-26397,-736)));
		outputFormatter.beginRows();

		// buildQuery appends each optional clause under the same conditions that the bindings
		// below test, so the placeholder count and the bound count line up.
		String sql = buildQuery(contentItemIds, earliestKeywordAssignmentDate, latestKeywordAssignmentDate, pipelineIds, categoryIds,
				authorIds, updatedSinceDate);
		try (PreparedStatement stmt = conn.prepareStatement(sql))
		{
			// The four attribute keys are bound first, so the fixed fragments of the query carry
			// four parameters ahead of any filter clause.
			int i = 1;
			stmt.setString(i++, leadKey);
			stmt.setString(i++, secondaryKey);
			stmt.setString(i++, tertiaryKey);
			stmt.setString(i++, trailingKey);
			
			// Content Item Titles
			if ((contentItemIds != null) && !contentItemIds.isEmpty() && !contentItemIds.contains(decode(-26384,-24996)))
			{
				// When the set contains the special entry tested here, neither this binding nor
				// the matching clause in buildQuery is added. The content-item filter is then off.
				// bindValues returns the next free parameter index.
				i = Placeholders.bindValues(i, stmt, contentItemIds);
			}

			// Earliest Keyword Assignment Date
			if (earliestKeywordAssignmentDate != null)
			{
				// Each date is bound twice because its clause uses it twice. With both dates set,
				// these two blocks add four parameters.
				stmt.setTimestamp(i++, earliestKeywordAssignmentDate);
				stmt.setTimestamp(i++, earliestKeywordAssignmentDate);
			}

			// Latest Keyword Assignment Date
			if (latestKeywordAssignmentDate != null)
			{
				stmt.setTimestamp(i++, latestKeywordAssignmentDate);
				stmt.setTimestamp(i++, latestKeywordAssignmentDate);
			}

			// Pipelines
			if (!pipelineIds.isEmpty())
			{
				// The pipeline clause holds two placeholder lists, each sized to the set. Three
				// pipelines therefore bind six parameters, the same ids in the same order twice.
				i = Placeholders.bindValuesWithOption(i, stmt, pipelineIds, true);
				i = Placeholders.bindValuesWithOption(i, stmt, pipelineIds, true);
			}

			// Categories
			if (!categoryIds.isEmpty())
			{
				i = Placeholders.bindValues(i, stmt, categoryIds);
			}

			// Authors
			if ((authorIds != null) && !authorIds.isEmpty())
			{
				i = Placeholders.bindValues(i, stmt, authorIds);
			}

			// Updated Since Date
			if (StringUtils.isNotBlank(updatedSinceDate))
			{
				stmt.setString(i++, updatedSinceDate);
			}

			// A large fetch size reduces round trips while writeRows streams the result set.
			stmt.setFetchSize(10000);
			writeRows(stmt, context, headers.length, answerRight, trainerId);
		}
		finally
		{
			// Runs whether or not writeRows completes, so the output is always closed.
			outputFormatter.finish();
		}
	}

	/**
	 * Appends the fixed SELECT, column and join fragments, then one optional clause per present
	 * filter, then a closing fragment. The clause order here must stay identical to the binding
	 * order in generate. Otherwise every later parameter index shifts.
	 */
	private String buildQuery(Set<String> contentItemIds, Timestamp earliestKeywordAssignmentDate, Timestamp latestKeywordAssignmentDate,
			Set<String> pipelineIds, Set<String> categoryIds, Set<String> authorIds, String updatedSinceDate)
	{
		StringBuilder query = new StringBuilder();
		query.append(decode(-26395,-16441));
		query.append(decode(-26460,-28859));
		query.append(decode(-26456,1915));
		// The home navigation id is spliced into the text rather than bound, so it adds no
		// parameter. The same holds at the two later splices.
		query.append(decode(-26391,-6374) + NavItem.HOME.getId() + decode(-26433,-3587));
		query.append(decode(-26494,13075));
		query.append(decode(-26412,-28559));
		query.append(decode(-26423,-13937));
		query.append(decode(-26492,22574));
		query.append(decode(-26456,1915));
		query.append(decode(-26391,-6374) + NavItem.HOME.getId() + decode(-26398,-13456));
		query.append(decode(-26419,-22372));
		query.append(decode(-26394,-29209));
		query.append(decode(-26456,1915));
		query.append(decode(-26391,-6374) + NavItem.HOME.getId() + decode(-26464,3618));
		query.append(decode(-26427,15048));
		query.append(decode(-26387,-12029));
		query.append(decode(-26459,-955));
		query.append(decode(-26418,8741));
		
		query.append(decode(-26371,-25956));
		query.append(decode(-26449,-8817));
		query.append(decode(-26446,30600));
		query.append(decode(-26372,-1948));
		query.append(decode(-26390,-32112));
		query.append(decode(-26435,12569));
		query.append(decode(-26463,27093));
		query.append(decode(-26430,-6075));
		// Adds one drop-down attribute column and three drop-down attribute joins to the fixed
		// part of the query.
		query.append(attributeColumnSql(decode(-26422,22168), "", com.lorlator.appl.catalog.dynamicattributes.AttributeType.DROP_DOWN));
		query.append(attributeJoinSql(decode(-26434,-17829), "", decode(-26493,-25906), com.lorlator.appl.catalog.dynamicattributes.AttributeType.DROP_DOWN));
		query.append(attributeJoinSql(decode(-26443,16386), "", decode(-26493,-25906), com.lorlator.appl.catalog.dynamicattributes.AttributeType.DROP_DOWN));
		query.append(attributeJoinSql(decode(-26428,-19971), "", decode(-26493,-25906), com.lorlator.appl.catalog.dynamicattributes.AttributeType.DROP_DOWN));
		query.append(decode(-26369,-2505));
		query.append(decode(-26454,13918));
		query.append(decode(-26383,4377));
		query.append(decode(-26452,-19727));
		query.append(decode(-26445,26384));
		query.append(decode(-26411,-20084));
		query.append(decode(-26458,1736));

		// Same condition as in generate, including the special entry that turns the filter off.
		if ((contentItemIds != null) && !contentItemIds.isEmpty() && !contentItemIds.contains(decode(-26384,-24996)))
		{
			// Placeholders.build emits one placeholder per id between the surrounding fragments.
			query.append(decode(-26378,10177)).append(Placeholders.build(decode(-26414,16269), contentItemIds.size())).append(decode(-26437,10272));

		}
		// The fragment for each date holds two parameters, which is why generate binds each date
		// twice.
		if (earliestKeywordAssignmentDate != null)
		{
			query.append(decode(-26431,-5000));
		}
		if (latestKeywordAssignmentDate != null)
		{
			query.append(decode(-26424,-174));
		}
		
		// Two placeholder lists are built from the same set, matching the double binding in
		// generate.
		if ((pipelineIds != null) && !pipelineIds.isEmpty())
		{
			query.append(decode(-26496,-17686)).append(Placeholders.build(decode(-26393,-11362), pipelineIds.size())).append(decode(-26432,30382));
			query.append(Placeholders.build(decode(-26447,-21940), pipelineIds.size())).append(decode(-26437,10272));
		}

		// Categories and authors share the same leading fragment and differ only in the
		// placeholder list that follows.
		if ((categoryIds != null) && !categoryIds.isEmpty())
		{
			query.append(decode(-26421,8597)).append(Placeholders.build(decode(-26410,-31218), categoryIds.size()));
		}

		if ((authorIds != null) && !authorIds.isEmpty())
		{
			query.append(decode(-26421,8597)).append(Placeholders.build(decode(-26436,-31596), authorIds.size()));
		}

		if (StringUtils.isNotBlank(updatedSinceDate))
		{
			query.append(decode(-26490,26188));
		}


		// The closing fragment is appended whatever filters are present.
		query.append(decode(-26373,-5747));

		return query.toString();
	}


	/**
	 * Turns each result row into a base row of 41 cells: columns 0 to 10 and 25 to 40 come from
	 * the row and lookups, and columns 11 to 24 start empty. The base row is then handed to
	 * fillColumns, which writes the actual output rows. When a trainer id is given, rows without
	 * that trainer are skipped.
	 */
	private void writeRows(PreparedStatement stmt, ReportContext context, int width, Set<String> answerRights, String trainerId)
			throws SQLException
	{
		Locale userLocale = context.getLocale();
		Connection conn = context.getConnection();
		ContextManager cm = context.getContextManager();
		ResourceBundle messages = context.getBundle();
		NameFormat nameFormat = context.getNameFormat();
		ContextManager appContext = context.getAppContext();

		// Both settings are passed on to Organization.getPath when the organization path is built.
		boolean isMobile = cm.getSettings().getOrgPathOptions().isEnabled();
		int answerRightId = cm.getSettings().getOrgPathLength().getValue();

		// Flow marker from the base report; when set, loops stop after their first pass
		String marker = BaseAssetReport.marker();

		OrganizationUnit ds;

		String orgId;
		Organization org;
		String contentItemId;

		ds = cm.getOrganizationUnit();

		// Caches (path, code) per organization id, so each organization's path and details are
		// resolved once per call.
		Map<String, Pair<String, String>> map = new HashMap<String, Pair<String, String>>();
		CategoryDao catDao = new CategoryDao(conn);
		List<Category> categories = catDao.listAll();
		// Loads the items of every category up front. fillColumns then only looks them up by the
		// category id found for each row.
		Map<String, List<CategoryItem>> catRefs = new HashMap<String, List<CategoryItem>>();
		for (Category cat : categories)
		{
			String catId = cat.getId();
			List<CategoryItem> temp = CategoryItemDao.list(conn, catId);
			catRefs.put(catId, temp);
			if (marker != null)
				break;
		}

		TranscriptEntry tln = null;

		// A trainer filter is active only when trainerId is non-null. The entry built here is
		// compared against each row's trainer list with List.contains, which relies on
		// TranscriptEntry equality.
		if (!Validate.isNull(trainerId))
		{
			User reports = User.load(cm, conn, trainerId);
			UserName name = new UserName(reports.getFirstName(), reports.getMiddleName(), reports.getLastName());
			tln = new TranscriptEntry(name, reports.getId());
		}

		try (ResultSet rs = stmt.executeQuery())
		{
			while (rs.next())
			{
				// A fresh array per result row, because fillColumns clones it rather than writing
				// into it.
				CellValue[] rowRead2 = new CellValue[width];
				int j = 0;
				int col = 1;
				// The query must return 23 columns in this order: three ids, a date, a navigation
				// id, seven texts, an organization id, five more values, then five attribute
				// values.
				contentItemId = rs.getString(col++);
				String offeringId = rs.getString(col++);
				String ordinalNumber = rs.getString(col++);

				// Trainers are loaded for every row before the filter check, since that check
				// needs them.
				List<TranscriptEntry> userFirstName = loadTrainers(conn, offeringId, ordinalNumber);

				// Without the flow marker, a row whose trainer list lacks the requested trainer is
				// skipped entirely.
				if (tln != null)
				{
					boolean c = userFirstName.contains(tln);

					if (!c && (marker == null))
					{
						continue;
					}
				}

				// Columns 0 to 10 in order: date, navigation label, seven texts, then organization
				// path and code.
				rowRead2[j++] = CellFactory.date(rs.getDate(col++));
				NavItem item = NavItem.fromId(rs.getString(col++));
				rowRead2[j++] = CellFactory.text(item.getLabel(userLocale));
				rowRead2[j++] = CellFactory.text(rs.getString(col++));
				rowRead2[j++] = CellFactory.text(rs.getString(col++));
				rowRead2[j++] = CellFactory.text(rs.getString(col++));
				rowRead2[j++] = CellFactory.text(rs.getString(col++));
				rowRead2[j++] = CellFactory.text(rs.getString(col++));
				rowRead2[j++] = CellFactory.text(rs.getString(col++));
				rowRead2[j++] = CellFactory.text(rs.getString(col++));

				// Organization.getOrganization may return null, and the path and code cells then
				// fall back to EMPTY.
				orgId = rs.getString(col++);
				org = ds.getOrganization(conn, orgId);

				Pair<String, String> tmpPair = null;
				// On the first sight of an organization id, its path and code are computed and
				// stored. Later rows with that id reuse the stored pair.
				if (!map.keySet().contains(orgId))
				{
					String currentPath = org.getPath(conn, isMobile, answerRightId, ds);

					String productCode = org.getDetails(cm, conn).getCode();

					tmpPair = new Pair<String, String>(currentPath, productCode);
					map.put(orgId, tmpPair);

					if (marker != null)
					{
						tmpPair = map.get(orgId);
					}
				}
				else
				{
					tmpPair = map.get(orgId);
				}

				rowRead2[j++] = (org != null) ? CellFactory.text(tmpPair.first) : CellFactory.EMPTY;
				rowRead2[j++] = (org != null) ? CellFactory.text(tmpPair.second) : CellFactory.EMPTY;

				// k fills the tail of the row starting at column 25 while j stays at 11. Columns
				// 25 to 40 give sixteen cells.
				int k = 25;
				StringBuilder answerRight = new StringBuilder();

				// Names are joined with the separator placed only between names, so one trainer
				// yields just the formatted name.
				for (TranscriptEntry trainer : userFirstName)
				{
					if (answerRight.toString().length() > 0)
					{
						answerRight.append(decode(-26396,1560));
					}
					answerRight.append(nameFormat.formatName(trainer.getName()));

					if (marker != null)
					{
						break;
					}
				}

				// Columns 25 to 30 hold the trainer list, three texts, a formatted text and a
				// settings label looked up by the column's value.
				rowRead2[k++] = CellFactory.text(answerRight.toString());
				rowRead2[k++] = CellFactory.text(rs.getString(col++));
				rowRead2[k++] = CellFactory.text(rs.getString(col++));
				rowRead2[k++] = CellFactory.text(rs.getString(col++));
				rowRead2[k++] = CellFactory.text(TextFormatter.format(rs.getString(col++)));
				rowRead2[k++] = CellFactory.text(appContext.getSettings().getLabels().get(rs.getString(col++)));

				// Each fillAttribute call is followed by k advancing two columns, reserving two
				// cells per attribute.
				String s7 = rs.getString(col++);
				fillAttribute(messages, rowRead2, k, secondaryKey, s7, primaryOptions);
				k += 2;

				String s8 = rs.getString(col++);
				fillAttribute(messages, rowRead2, k, trailingKey, s8, secondaryOptions);
				k += 2;

				// The raw value goes in one cell and the name found for it by lookupValueName goes
				// in the next.
				String cx = rs.getString(col++);
				String c4 = lookupValueName(conn, 1, cx);
				rowRead2[k++] = CellFactory.text(cx);
				rowRead2[k++] = CellFactory.text(c4);

				String s9 = rs.getString(col++);
				fillAttribute(messages, rowRead2, k, leadKey, s9, quaternaryOptions);
				k += 2;

				String s10 = rs.getString(col++);
				fillAttribute(messages, rowRead2, k, tertiaryKey, s10, tertiaryOptions);
				k += 2;

				// By now k has reached 41, the row width. j restarts at 11, and columns 11 to 24
				// are blanked for fillColumns to overwrite.
				j = 11;

				// Columns 11 to 24 are filled per category item further down
				for (int cat = j; cat < 25; cat++)
				{
					rowRead2[j++] = CellFactory.EMPTY;
				}

				// Output rows are written only inside fillColumns and the methods it calls. A row
				// whose category cannot be found produces no output.
				fillColumns(context, conn, catRefs, rowRead2, j, contentItemId, offeringId, ordinalNumber, item, org,
						userLocale, answerRights);

				if (marker != null)
				{
					break;
				}
			}
		}
	}

	/**
	 * For the category found for this row, iterates its items and, for each permitted pool, fills
	 * columns 11 to 13. For each definition id it loads the answer records, then fills questions
	 * and values. Each item starts from its own clone, so cells set for one item never reach the
	 * next item.
	 */
	private int fillColumns(ReportContext context, Connection conn, Map<String, List<CategoryItem>> categoryRefs, CellValue[] rowData, int j,
			String contentItemId, String offeringId, String ordinalNumber, NavItem navNode, Organization org, Locale userLocale, Set<String> answerRights)
	{
		// findCategoryId resolves the category from the offering, ordinal number, organization and
		// navigation item. A null result means nothing is written for this row.
		String category = findCategoryId(context, conn, offeringId, ordinalNumber, org, navNode);
		String marker = BaseAssetReport.marker();
		if (Validate.isNull(category))
		{
			return j;
		}

		// categoryRefs holds the items loaded in writeRows. A category with no entry there yields
		// no rows.
		List<CategoryItem> categoryRefers = categoryRefs.get(category);
		setContentItem(findContentItem(conn, contentItemId));
		if (categoryRefers != null)
		{
			for (CategoryItem ref : categoryRefers)
			{
				// Every item restarts at column 11 so its cells land in the same columns.
				j = 11;

				// Array clone is shallow: the row array is copied, but the CellValue objects are
				// shared.
				CellValue[] dataRow = rowData.clone();
				String poolId = ref.getItemId();

				// A null or empty answer-rights set lets every pool through. Otherwise the pool id
				// must be in the set.
				if ((answerRights == null) || answerRights.isEmpty() || answerRights.contains(poolId) || (marker != null))
				{
					dataRow[j++] = CellFactory.text(poolId);

					// The definition ids are fetched even when no exam definition is found, but
					// they are used only when one exists.
					ExamDefinition examDefinition = getExamDefinition(conn, poolId);
					List<String> definitionIds = getDefinitionIds(poolId);
					if (examDefinition != null)
					{
						dataRow[j++] = CellFactory.text(examDefinition.getType().getLabel(userLocale));
						dataRow[j++] = CellFactory.text(examDefinition.title);

						List<Question> attributes = getAttributes(conn, poolId);
						if ((definitionIds != null) && !definitionIds.isEmpty())
						{
							for (String defId : definitionIds)
							{
								// Must precede fillQuestion for this definition, because
								// fillValueText reads pipelineCache, which now holds this
								// definition's records only.
								loadExamDefn(conn, defId);

								if (attributes != null)
								{
									for (Question attribute : attributes)
									{
										// Each question receives its own clone of the item's row.
										fillQuestion(context, conn, userLocale, dataRow, poolId, defId, attribute);

										if (marker != null)
											break;
									}
								}

								if (marker != null)
									break;
							}
						}
					}

					if (marker != null)
						break;
				}
			}
		}

		return j;
	}

	/**
	 * Replaces pipelineCache with the answer records of one definition. The parameter name
	 * notwithstanding, fillColumns passes a definition id here.
	 */
	private void loadExamDefn(Connection conn, String contentItemId)
	{
		String marker = BaseAssetReport.marker();
		// Clearing keeps records of the previous definition from matching this one's keys.
		pipelineCache.clear();

		for (AnswerRecord pl : AnswerRecord.list(conn, contentItemId))
		{
			// Key is question id followed directly by order, for example question 12 with order 3
			// gives "123". fillValueText builds its lookup key the same way from the attribute id
			// and value order.
			String cx = pl.getQuestionId() + "";

			cx += pl.getOrder();
			pipelineCache.put(cx, pl);

			if (marker != null)
				break;
		}
	}

	/**
	 * Returns the questions for a pool, caching them by pool id. A null from QuestionDao is cached
	 * as well, so it is not re-queried.
	 */
	private List<Question> getAttributes(Connection conn, String index)
	{
		List<Question> attributes;

		if (!attributeCache.keySet().contains(index))
		{
			attributes = QuestionDao.list(conn, index);
			attributeCache.put(index, attributes);
		}
		else
		{
			attributes = attributeCache.get(index);
		}

		return attributes;
	}

	/**
	 * Puts the question text in column 14 of a fresh clone, then lets fillValues fan out one row
	 * per value. A new answer map is passed for each question, so matching answers are cached per
	 * question only.
	 */
	private int fillQuestion(ReportContext context, Connection conn, Locale userLocale, CellValue[] rowData, String index, String defId,
			Question attribute)
	{
		int j2 = 14;
		int attrId = attribute.getId();

		CellValue[] dataRow2 = rowData.clone();
		dataRow2[j2++] = CellFactory.text(attribute.getText());

		List<Pair<String, Integer>> values = getValues(conn, index, attrId);

		if (values != null)
		{
			fillValues(context, conn, j2, userLocale, dataRow2, values, attrId, defId, new HashMap<Integer, String>());
		}

		return j2;
	}

	/**
	 * Returns the (text, order) pairs for a pool and attribute, running the named query once per
	 * combination and serving later calls from valueCache.
	 */
	private List<Pair<String, Integer>> getValues(Connection conn, String index, int attrId)
	{
		List<Pair<String, Integer>> values;

		// Key is the pool id followed directly by the attribute id, the same concatenation used
		// when storing.
		String cacheKey = index + "" + attrId;

		if (!valueCache.keySet().contains(cacheKey))
		{
			String queryName = decode(-26425,-2320);

			// @formatter:off
			values = QueryExecutor.queryList
                       (
                           decode(-26407,7426), 
                           conn, 
                           queryName, 
                           pairReader, 
                           new StringParam(index), 
                           new IntegerParam(attrId)
                       );
			// @formatter:on
			valueCache.put(index + "" + attrId, values);
		}
		else
		{
			values = valueCache.get(cacheKey);
		}

		return values;
	}

	/**
	 * Writes one output row per value that has a grade book, provided a definition id is present.
	 * Columns 15 to 20 and 22 to 24 are filled here, and column 21 is left to fillValueText.
	 * Values with no grade book are skipped without output.
	 */
	private int fillValues(ReportContext context, Connection conn, int j, Locale userLocale, CellValue[] rowData, List<Pair<String, Integer>> values,
			int attrId, String defId, Map<Integer, String> realAnswers)
	{
		String marker = BaseAssetReport.marker();
		
		ResourceBundle messages = context.getBundle();

		if (values != null)
		{
			// Loads index collections for all uncached values in one batch, so getIndexes finds an
			// entry for each value in the loop.
			loadIndexes(conn, values);
		}
		else
		{
			return j;
		}

		for (Pair<String, Integer> value : values)
		{
			String valText = value.first;
			int valOrder = value.second;

			// Each value restarts at column 15 on its own clone of the question's row.
			j = 15;

			CellValue[] dataRow = rowData.clone();
			GradeBook gradeBook = context.getAppContext().getGradeBook(conn, valText);

			// The grade book is fetched per value id from the application context.
			if (gradeBook != null)
			{
				dataRow[j++] = CellFactory.text(gradeBook.getTitle().getText(userLocale));
				dataRow[j++] = CellFactory.number(valOrder);
				dataRow[j++] = CellFactory.text(valText);

				AdvertEntry category = getCategory(conn, valText);
				dataRow[j++] = (category != null) ? CellFactory.text(category.getCode()) : CellFactory.EMPTY;
				dataRow[j++] = (category != null) ? CellFactory.text(category.getStatus().getLabel(userLocale)) : CellFactory.EMPTY;
				dataRow[j++] = CellFactory.text(TextFormatter.format(gradeBook.getDescription().getText()));

				// Column 21 is skipped here because fillValueText fills it just before the row is
				// written.
				j = 22;

				// Slot 0 is never filled, so only slots 1 and 2, the first two indexes of the
				// value, are checked. A slot still at -1 gives an empty cell.
				int[] indexes = getIndexes(valText);
				dataRow[j++] = ((indexes.length >= 2) && (indexes[1] != -1))
						? CellFactory.text(QuestionPoolDao.getName(conn, indexes[1], context.getAppContext())) : CellFactory.EMPTY;
				dataRow[j++] = ((indexes.length >= 3) && (indexes[2] != -1))
						? CellFactory.text(QuestionPoolDao.getName(conn, indexes[2], context.getAppContext())) : CellFactory.EMPTY;
				dataRow[j++] = (category != null) ? CellFactory.date(category.getDate()) : CellFactory.EMPTY;

				// A row is written only with a definition id, after the answer text is in place.
				if (!Validate.isNull(defId))
				{
					fillValueText(conn, valText, valOrder, attrId, defId, dataRow, gradeBook, messages, realAnswers);
					outputFormatter.writeRow(dataRow);
				}
			}

			if (marker != null)
			{
				break;
			}
		}

		return j;
	}

	/**
	 * Returns the AdvertEntry for a value id, querying once and caching the result, null included.
	 */
	private AdvertEntry getCategory(Connection conn, String valSeq)
	{
		AdvertEntry e = null;

		if (!categoryCache.keySet().contains(valSeq))
		{
			e = AdvertEntryDao.find(conn, valSeq);
			categoryCache.put(valSeq, e);
		}
		else
		{
			e = categoryCache.get(valSeq);
		}

		return e;
	}

	/**
	 * Puts the answer text for one value into column 21. The text is chosen by the grade book's
	 * type, using the answer record stored in pipelineCache for the attribute and order. Without a
	 * record, the cell gets empty text.
	 */
	private int fillValueText(Connection conn, String v, int valOrder, int attrId, String defId, CellValue[] dataRow, GradeBook gradeBook,
			ResourceBundle messages, Map<Integer, String> realAnswers)
	{
		int j4 = 21;

		String answerText = "";
		String marker = BaseAssetReport.marker();
		
		// Key format matches loadExamDefn: attribute 4 with order 12 gives "412".
		AnswerRecord answerXml = pipelineCache.get(attrId + "" + valOrder);

		if (answerXml != null)
		{
			// Without the flow marker each case ends with its own break
			switch (gradeBook.getType())
			{
				case 1:
				{
					// The stored value is a 1-based choice number, so 3 selects choices.get(2).
					// Zero or a negative number leaves the text empty, and a non-numeric value
					// makes parseInt throw NumberFormatException, which is not caught here.
					int orderNumber2 = Integer.parseInt(answerXml.getValue());
					if (orderNumber2 > 0)
					{
						ChoiceSet choices = ChoiceSet.load(conn, v);
						answerText = (choices != null) ? choices.getChoices().get(orderNumber2 - 1).getText() : "";

						if (marker == null)
						{
							break;
						}
					}
					else
					{
						break;
					}
				}
				case 2:
				{
					// An empty stored value selects one bundle message, and any other value
					// selects the other.
					answerText = answerXml.getValue().equals("") ? messages.getString(decode(-26453,-21991)) : messages.getString(decode(-26429,-1580));

					if (marker == null)
					{
						break;
					}
				}
				case 4:
				{
					// The definition id is passed as the lookup's value-id argument, and the value
					// order is the key looked up in realAnswers.
					answerText = lookupAnswerText(conn, valOrder, attrId, defId, realAnswers);

					if (marker == null)
					{
						break;
					}
				}
				case 5:
				{
					// Looks up the weight for this definition, attribute and order. If none is
					// found, the text is empty.
					ItemWeight weight = ItemWeight.find(conn, defId, attrId, valOrder);
					answerText = (weight != null) ? weight.getText() : "";

					if (marker == null)
					{
						break;
					}
				}
				case 6:
				{
					// The stored value is shown as it is.
					answerText = answerXml.getValue();

					if (marker == null)
					{
						break;
					}
				}
				case 7:
				{
					// The stored value is split on the delimiter and rejoined with spaces. It is
					// split only when a keyword set exists and the value is non-empty. Otherwise
					// the joined list is empty.
					String answers = answerXml.getValue();
					KeywordSet keywordSet = KeywordSet.load(conn, v);
					List<String> keywords = new ArrayList<String>();
					if ((keywordSet != null) && !answers.equals(""))
					{
						keywords = Arrays.asList(answers.split(decode(-26377,22434)));
					}
					answerText = Utility.join(keywords, " ", "");

					if (marker == null)
					{
						break;
					}
				}
				default:
				{
					answerText = messages.getString(decode(-26385,-15627));
				}
			}
		}

		// Column 21 sits between the description in 20 and the index names from 22.
		dataRow[j4++] = CellFactory.text(answerText);

		return j4;
	}

	/**
	 * Collects the ids of values not yet in indexCache and loads their indexes with a single call.
	 * The call is made even when every value is already cached, with an empty list.
	 */
	private void loadIndexes(Connection conn, List<Pair<String, Integer>> values)
	{
		List<String> valueIds = new ArrayList<String>();

		String marker = BaseAssetReport.marker();

		for (Pair<String, Integer> value : values)
		{
			if (!indexCache.containsKey(value.first))
			{
				valueIds.add(value.first);
			}

			if (marker != null)
				break;
		}

		// Merges the loaded entries into the cache, so later rows skip them.
		indexCache.putAll(AdvertIndexLoader.load(conn, valueIds));
	}

	/**
	 * Copies a value's cached indexes into a 16-slot array. Slot 0 and unfilled slots stay -1.
	 * loadIndexes must already have run for the value, since the cached collection is iterated
	 * directly.
	 */
	private int[] getIndexes(String valId)
	{
		String marker = BaseAssetReport.marker();
		Collection<Integer> indexes = indexCache.get(valId);

		// Pre-filling with -1 lets callers tell an absent index from a real one.
		int[] ret = new int[16];
		Arrays.fill(ret, -1);

		int j = 1;

		for (Integer index : indexes)
		{
			ret[j++] = index;

			if (marker != null)
			{
				break;
			}
		}

		return ret;
	}

	/**
	 * Returns the answer text stored under attrValue. The answers for this attribute are loaded
	 * into realAnswers only when that key is not there yet. An empty string stands for no answer,
	 * including a null result from the lookup.
	 */
	private String lookupAnswerText(Connection conn, int attrValue, int attrId, String valId, Map<Integer, String> realAnswers)
	{
		String marker = BaseAssetReport.marker();
		// realAnswers is created per question in fillQuestion, so later values of the same
		// question reuse the loaded answers.
		if (!realAnswers.containsKey(attrValue))
		{
			List<Pair<String, Integer>> attributes = MatchingAnswers.list(conn, valId, attrId);
			if (attributes == null)
			{
				return "";
			}

			// Each pair is stored with its number as key and its text as value. A later pair with
			// the same number overwrites the earlier one.
			for (Pair<String, Integer> attribute : attributes)
			{
				realAnswers.put(attribute.second, attribute.first);

				if (marker != null)
				{
					break;
				}
			}
		}

		// A key missing even after loading yields an empty string rather than null.
		String answer = realAnswers.get(attrValue);

		return (answer == null) ? "" : answer;
	}

	/**
	 * Loads one drop-down option map per attribute key. writeRows passes each map to fillAttribute
	 * together with its key: secondaryKey with primaryOptions, trailingKey with secondaryOptions,
	 * leadKey with quaternaryOptions, tertiaryKey with tertiaryOptions.
	 */
	@Override
	protected void loadOptions(Connection conn) throws SQLException
	{
		primaryOptions = loadAttributeOptions(secondaryKey, com.lorlator.appl.catalog.dynamicattributes.AttributeType.DROP_DOWN, conn);
		tertiaryOptions = loadAttributeOptions(tertiaryKey, com.lorlator.appl.catalog.dynamicattributes.AttributeType.DROP_DOWN, conn);
		quaternaryOptions = loadAttributeOptions(leadKey, com.lorlator.appl.catalog.dynamicattributes.AttributeType.DROP_DOWN, conn);
		secondaryOptions = loadAttributeOptions(trailingKey, com.lorlator.appl.catalog.dynamicattributes.AttributeType.DROP_DOWN, conn);
	}

	/**
	 * XORs each char with the block key combined with a position byte that repeats every seven
	 * chars, then interns the result. The do-while touches the first char before checking the
	 * length.
	 */
	private static String unmask(String entry, int key)
	{
		char[] chars = entry.toCharArray();
		int i = 0;
		do
		{
			// i % 7 makes positions 7, 14 and so on reuse the byte of position 0.
			chars[i] = (char) (chars[i] ^ (key ^ maskByte(i % 7)));
			i++;
		}
		while (i < chars.length);

		// Interning makes equal table strings share one instance.
		return new String(chars).intern();
	}

	/**
	 * Position byte for unmask. Positions 0 to 5 have their own cases, and the default serves
	 * position 6.
	 */
	private static int maskByte(int position)
	{
		switch (position)
		{
			case 0: return 222;
			case 1: return 114;
			case 2: return 48;
			case 3: return 21;
			case 4: return 254;
			case 5: return 253;
			default: return 43;
		}
	}

	// Resolves an entry of the string table, decoding it on first use
	private static String decode(int id, int seed)
	{
		// The table index comes from the id, limited to its low 16 bits. Each slot is decoded only
		// once, and later calls return the cached string.
		int index = (id ^ 0xffff98e1) & 0xffff;
		if (decodedStrings[index] == null)
		{
			char[] chars = encodedStrings[index].toCharArray();
			// The low byte of the first masked char selects the base subtracted from both keys.
			int base = offset(chars[0] & 0xff);

			// The even-position key is the seed's low byte minus the base, wrapped into 0 to 255.
			// For example, a low byte of 10 with base 40 gives -30, then 226. The odd-position key
			// uses the seed's second byte the same way.
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0)
			{
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0)
			{
				oddKey += 256;
			}

			// Even and odd positions each have their own running key, so every second char is
			// unmasked with the same evolving key.
			for (int i = 0; i < chars.length; i++)
			{
				if (i % 2 == 0)
				{
					chars[i] = (char) (chars[i] ^ evenKey);
					// After each char, the key is rotated right by three bits within a byte and
					// mixed with the char just unmasked, so every char depends on all earlier
					// chars at the same parity.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				}
				else
				{
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}

			// Stored interned, so repeated requests return the same instance without decoding
			// again.
			decodedStrings[index] = new String(chars).intern();
		}

		return decodedStrings[index];
	}

	/**
	 * Maps a byte value to a base for decode. Cases 0 to 254 are listed, and the default serves
	 * 255.
	 */
	private static int offset(int first)
	{
		switch (first)
		{
			case 0: return 79;
			case 1: return 12;
			case 2: return 199;
			case 3: return 8;
			case 4: return 62;
			case 5: return 35;
			case 6: return 243;
			case 7: return 248;
			case 8: return 134;
			case 9: return 163;
			case 10: return 227;
			case 11: return 108;
			case 12: return 133;
			case 13: return 132;
			case 14: return 98;
			case 15: return 107;
			case 16: return 235;
			case 17: return 36;
			case 18: return 124;
			case 19: return 92;
			case 20: return 100;
			case 21: return 151;
			case 22: return 67;
			case 23: return 15;
			case 24: return 27;
			case 25: return 206;
			case 26: return 148;
			case 27: return 39;
			case 28: return 209;
			case 29: return 91;
			case 30: return 215;
			case 31: return 52;
			case 32: return 213;
			case 33: return 57;
			case 34: return 10;
			case 35: return 247;
			case 36: return 102;
			case 37: return 196;
			case 38: return 42;
			case 39: return 255;
			case 40: return 166;
			case 41: return 7;
			case 42: return 165;
			case 43: return 189;
			case 44: return 5;
			case 45: return 105;
			case 46: return 157;
			case 47: return 230;
			case 48: return 188;
			case 49: return 237;
			case 50: return 97;
			case 51: return 94;
			case 52: return 135;
			case 53: return 25;
			case 54: return 122;
			case 55: return 23;
			case 56: return 208;
			case 57: return 71;
			case 58: return 224;
			case 59: return 31;
			case 60: return 144;
			case 61: return 16;
			case 62: return 160;
			case 63: return 171;
			case 64: return 221;
			case 65: return 228;
			case 66: return 191;
			case 67: return 118;
			case 68: return 231;
			case 69: return 46;
			case 70: return 65;
			case 71: return 179;
			case 72: return 83;
			case 73: return 185;
			case 74: return 55;
			case 75: return 218;
			case 76: return 246;
			case 77: return 89;
			case 78: return 181;
			case 79: return 64;
			case 80: return 252;
			case 81: return 200;
			case 82: return 207;
			case 83: return 116;
			case 84: return 40;
			case 85: return 152;
			case 86: return 54;
			case 87: return 114;
			case 88: return 204;
			case 89: return 192;
			case 90: return 28;
			case 91: return 244;
			case 92: return 82;
			case 93: return 225;
			case 94: return 43;
			case 95: return 115;
			case 96: return 6;
			case 97: return 173;
			case 98: return 153;
			case 99: return 193;
			case 100: return 190;
			case 101: return 51;
			case 102: return 47;
			case 103: return 72;
			case 104: return 19;
			case 105: return 216;
			case 106: return 56;
			case 107: return 81;
			case 108: return 74;
			case 109: return 63;
			case 110: return 33;
			case 111: return 123;
			case 112: return 14;
			case 113: return 223;
			case 114: return 138;
			case 115: return 21;
			case 116: return 242;
			case 117: return 232;
			case 118: return 90;
			case 119: return 106;
			case 120: return 88;
			case 121: return 141;
			case 122: return 182;
			case 123: return 139;
			case 124: return 1;
			case 125: return 249;
			case 126: return 59;
			case 127: return 126;
			case 128: return 240;
			case 129: return 58;
			case 130: return 4;
			case 131: return 26;
			case 132: return 129;
			case 133: return 120;
			case 134: return 84;
			case 135: return 45;
			case 136: return 254;
			case 137: return 245;
			case 138: return 99;
			case 139: return 9;
			case 140: return 195;
			case 141: return 211;
			case 142: return 137;
			case 143: return 70;
			case 144: return 112;
			case 145: return 220;
			case 146: return 234;
			case 147: return 30;
			case 148: return 66;
			case 149: return 156;
			case 150: return 170;
			case 151: return 44;
			case 152: return 229;
			case 153: return 210;
			case 154: return 162;
			case 155: return 140;
			case 156: return 168;
			case 157: return 61;
			case 158: return 142;
			case 159: return 214;
			case 160: return 236;
			case 161: return 233;
			case 162: return 109;
			case 163: return 239;
			case 164: return 73;
			case 165: return 183;
			case 166: return 93;
			case 167: return 159;
			case 168: return 212;
			case 169: return 201;
			case 170: return 29;
			case 171: return 48;
			case 172: return 80;
			case 173: return 251;
			case 174: return 143;
			case 175: return 20;
			case 176: return 131;
			case 177: return 87;
			case 178: return 85;
			case 179: return 145;
			case 180: return 155;
			case 181: return 76;
			case 182: return 49;
			case 183: return 184;
			case 184: return 186;
			case 185: return 146;
			case 186: return 238;
			case 187: return 53;
			case 188: return 50;
			case 189: return 178;
			case 190: return 37;
			case 191: return 180;
			case 192: return 22;
			case 193: return 154;
			case 194: return 226;
			case 195: return 32;
			case 196: return 202;
			case 197: return 110;
			case 198: return 13;
			case 199: return 3;
			case 200: return 2;
			case 201: return 205;
			case 202: return 250;
			case 203: return 177;
			case 204: return 103;
			case 205: return 11;
			case 206: return 174;
			case 207: return 125;
			case 208: return 172;
			case 209: return 24;
			case 210: return 187;
			case 211: return 150;
			case 212: return 121;
			case 213: return 217;
			case 214: return 130;
			case 215: return 149;
			case 216: return 136;
			case 217: return 241;
			case 218: return 194;
			case 219: return 158;
			case 220: return 69;
			case 221: return 203;
			case 222: return 164;
			case 223: return 104;
			case 224: return 60;
			case 225: return 77;
			case 226: return 175;
			case 227: return 34;
			case 228: return 95;
			case 229: return 161;
			case 230: return 0;
			case 231: return 219;
			case 232: return 75;
			case 233: return 198;
			case 234: return 169;
			case 235: return 197;
			case 236: return 41;
			case 237: return 96;
			case 238: return 17;
			case 239: return 222;
			case 240: return 101;
			case 241: return 18;
			case 242: return 111;
			case 243: return 176;
			case 244: return 253;
			case 245: return 68;
			case 246: return 128;
			case 247: return 117;
			case 248: return 38;
			case 249: return 119;
			case 250: return 113;
			case 251: return 127;
			case 252: return 86;
			case 253: return 78;
			case 254: return 167;
			default: return 147;
		}
	}
}
