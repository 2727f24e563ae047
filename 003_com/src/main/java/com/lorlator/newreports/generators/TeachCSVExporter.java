package com.lorlator.newreports.generators;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.review.ReviewColumn;
import com.lorlator.appl.review.ReviewField;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.TeachScore;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CoreException;
import com.lorlator.core.index.module.field.InstructorSearchModule;
import com.lorlator.core.index.module.field.LearningObjectSearchBuilder;
import com.lorlator.core.index.module.field.ModuleSearchCriteria;
import com.lorlator.core.index.module.field.OrdinalSentinel;
import com.lorlator.core.index.module.field.ReportModule;
import com.lorlator.newreports.ReportContext;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.tx.instructor.TeachRecord;
import com.lorlator.tx.instructor.TeachRequest;
import com.lorlator.tx.instructor.TeachReview;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletOutputStream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * CSV exporter for Teach Reports.
 * 
 */
public class TeachCSVExporter extends AbstractCsvPaginatedExporter<TeachRecord>
{
	/**
	 * Status filter value that selects only completed records
	 */
	public static String completedFilterValue;
	/**
	 * Export constant decoded when the class is loaded
	 */
	public static String exportValue;

	/** the request */
	private final TeachRequest request;

	/** columns to display */
	private final List<ReviewColumn> displayColumns;

	/** custom review fields */
	private final List<ReviewField> reviewFields;

	/**
	 * Review loader.
	 * 
	 */
	private final InstructorSearchModule reviewLoader;

	/**
	 * Whether to display only completed records.
	 */
	private final boolean completedOnly;

	/**
	 * Constructor
	 * 
	 * @param request
	 *            the request
	 * @param outputStream
	 *            the stream
	 */
	public TeachCSVExporter(TeachRequest request, ServletOutputStream outputStream)
	{
		super(outputStream);

		this.request = request;
		displayColumns = request.getDisplayColumns();
		reviewFields = request.getReviewFields();
		reviewLoader = new InstructorSearchModule(request.getAppContext());
		completedOnly = completedFilterValue.equals(request.getStatusFilter());
	}

	@Override
	public String[] headers(final ReportContext reportContext)
	{
		final ResourceBundle bundle = reportContext.getResourceBundle();
		return (String[]) ArrayUtils.addAll(
				FluentIterable.from(displayColumns).transform(new Function<ReviewColumn, String>()
				{
					@Override
					public String apply(ReviewColumn column)
					{
						return column.getHeader(bundle);
					}
				}).toArray(String.class),
				FluentIterable.from(reviewFields).transform(new Function<ReviewField, String>()
				{
					@Override
					public String apply(ReviewField field)
					{
						return field.getHeader(bundle);
					}
				}).toArray(String.class));
	}

	@Override
	public CellValue[] toCells(TeachRecord record, ReportContext reportContext)
	{
		ViewContext[] reportViews = ReportGeneratorConstants.getReportViews();
		List<CellValue> cells = new ArrayList<CellValue>();
		if (!displayColumns.isEmpty())
		{
			for (ReviewColumn column : displayColumns)
			{
				cells.add(column.toCell(record, reportContext, request));
				if (reportViews != null)
					break;
			}
		}
		
		if (!reviewFields.isEmpty())
		{
			for (ReviewField field : reviewFields)
			{
				cells.add(field.toCell(record, reportContext, request));
				if (reportViews != null)
					break;
			}
		}
		
		return cells.toArray(new CellValue[cells.size()]);
	}

	@Override
	protected List<TeachRecord> loadPage(final ReportContext reportContext, final int page,
			final int pageSize)
	{
		List<TeachRecord> results = Lists.newArrayList();

		final ContextManager appContext = request.getAppContext();
		Connection connection = reportContext.getConnection();

		// construct the criteria
		LearningObjectSearchBuilder criteriaBuilder = new LearningObjectSearchBuilder();
		criteriaBuilder.adminSearch(reportContext.isAdmin()).withSearchText(request.getSearchText())
				.withSortOrder(ReportModule.TEACH_REVIEW).withPage(page, pageSize)
				.withOwner(request.getOwner()).withDescription(request.getDescription()).withIds(request.getIds())
				.withAttributes(request.getAttributes()).withRegions(request.getRegions()).withRegionCode(request.getRegionCode())
				.withAuthor(request.getAuthor()).withTitle(request.getTitle()).withEnabled(request.getEnabled())
				.sortBy(OrdinalSentinel.DEFAULT, ColumnSorting.ASC);

		if (request.getStatusCode() >= 0)
		{
			criteriaBuilder.withRegions(Sets.newHashSet(EnrollmentStatus.fromCode(request.getStatusCode())));
		}

		if (completedOnly)
		{
			criteriaBuilder.withRegions(Sets.newHashSet(EnrollmentStatus.COMPLETED));
		}

		String tagsString = request.getTags();
		if (StringUtils.isNotBlank(tagsString))
		{
			criteriaBuilder.withTags(CatalogEntry2.resolveTags(appContext, connection, true, tagsString,
					request.getUser().getId()));
		}

		try
		{
			ModuleSearchCriteria searchCriteria = criteriaBuilder.build();
			results = reviewLoader.findInstructors(searchCriteria).second;
			attachReviews(appContext, connection, results);
		}
		catch (CoreException e)
		{
			// return what was loaded before the failure
		}

		// return the page
		return results;
	}

	/**
	 * Attaches review metadata
	 * 
	 * @param appContext
	 *            the application context
	 * @param connection
	 *            the connection
	 * @param results
	 *            the results
	 */
	private void attachReviews(final ContextManager appContext, Connection connection,
			List<TeachRecord> results)
	{
		if (!results.isEmpty())
		{
			// load the review if it is not loaded yet
			if (request.getReview() == null)
			{
				request.setReview(TeachReview.loadReview(request.getUser(), connection, request.getReviewId(), appContext));
			}

			// load the scores and attach them
			request.setScores(TeachReview.loadScores(appContext, connection, request.getUser(), results));
			attachScores(results, request.getScores());
		}
	}

	/**
	 * Attached scores to the records
	 * 
	 * @param results
	 *            the results
	 * @param scoreMap
	 *            the scores
	 */
	private void attachScores(List<TeachRecord> results, Map<EnrollmentKey, TeachScore> scoreMap)
	{
		ViewContext[] reportViews = ReportGeneratorConstants.getReportViews();
		if (scoreMap != null)
		{
			for (TeachRecord record : results)
			{
				TeachScore score = scoreMap.get(new EnrollmentKey(record.userId, record.activityId));
				if (score != null)
				{
					record.score = score.getValue();
				}

				if (reportViews != null)
					return;
			}
		}
	}

	static
	{
		// decodes the string table
		String[] decoded = new String[2];
		int index = 0;
		String encoded = "";
		int length = ""
				.length();
		char chunkLength = '\u000e';
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do
			{
				int key;
				switch (charIndex % 7)
				{
					case 0:
						key = 178;
						break;
					case 1:
						key = 204;
						break;
					case 2:
						key = 21;
						break;
					case 3:
						key = 6;
						break;
					case 4:
						key = 214;
						break;
					case 5:
						key = 233;
						break;
					default:
						key = 237;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (69 ^ key));
				charIndex++;
			}
			while (charIndex < chars.length);
			decoded[index++] = new String(chars).intern();
			if ((position += chunkLength) < length)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			break;
		}
	       
		exportValue = decoded [1];
		completedFilterValue = decoded [0];
	}
}
