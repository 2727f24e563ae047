package com.lorlator.newreports.generators;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.columns.Restriction;
import com.lorlator.appl.columns.SaveAction;
import com.lorlator.appl.navigation.AudienceType;
import com.lorlator.appl.navigation.ScoreValue;
import com.lorlator.appl.catalog.CatalogAccess;
import com.lorlator.core.ApplicationException;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.module.learningmodule.LearningModuleQueryExecutor;
import com.lorlator.core.index.module.learningmodule.LearningModuleSearchCriteria;
import com.lorlator.core.index.module.learningmodule.SearchRequestBuilder;
import com.lorlator.core.index.module.learningmodule.ModuleFilter;
import com.lorlator.core.index.module.learningmodule.ProgressCache;
import com.lorlator.newreports.ReportContext;
import com.lorlator.tx.instructor.TeachReview;
import com.lorlator.tx.instructor.CourseUserFinder;
import com.lorlator.tx.instructor.TeachRecord;
import com.lorlator.tx.instructor.TermCourseKey;
import com.lorlator.util.csv.CellValue;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletOutputStream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class TeachCSVExporter extends AbstractCsvPaginatedExporter<TeachRecord>
{
	private final CourseUserFinder instructor;
	private final List<Restriction> rowFormatters;
	private final List<SaveAction> extraFormatters;
	private final LearningModuleQueryExecutor queryExecutor;
	private final boolean completedOnly;
	public static String labelOne;
	public static String completedValue;

	public TeachCSVExporter(final CourseUserFinder instructor, final ServletOutputStream stream) {
		super(stream);
		this.instructor = instructor;
		rowFormatters = instructor.getRowFormatters();
		extraFormatters = instructor.getExtraFormatters();
		queryExecutor = new LearningModuleQueryExecutor(instructor.getContextManager());
		completedOnly = completedValue.equals(instructor.getStatusFilter());
	}

	@Override
	public String[] buildHeaders(final ReportContext context) {
		final ResourceBundle messages = context.getBundle();
		final FluentIterable<String> rowHeaders = FluentIterable.from(rowFormatters).transform(new Function<Restriction, String>() {
			public String apply(final Restriction input) {
				return input.getHeader(messages);
			}
		});
		final FluentIterable<String> extraHeaders =
				FluentIterable.from(extraFormatters).transform(new Function<SaveAction, String>() {
					public String apply(final SaveAction input) {
						return input.getHeader(messages);
					}
				});
		return (String[]) ArrayUtils.addAll((String[]) rowHeaders.toArray(String.class),
				(String[]) extraHeaders.toArray(String.class));
	}

	@Override
	public CellValue[] buildRows(final TeachRecord record,
			final ReportContext context) {
		final List<CellValue> cellValues = new ArrayList<CellValue>();
		final String label = ReportGeneratorConstants.getCurrentLabel();
		if (!rowFormatters.isEmpty()) {
			for (final Restriction rowFormatter : rowFormatters) {
				cellValues.add(rowFormatter.getCell(record, context, instructor));
				if (label != null)
					break;
			}
		}
		if (!extraFormatters.isEmpty()) {
			for (final SaveAction extraFormatter : extraFormatters) {
				cellValues.add(extraFormatter.getCell(record, context, instructor));
				if (label != null)
					break;
			}
		}

		return (CellValue[]) cellValues.toArray(new CellValue[cellValues.size()]);
	}

	@Override
	protected List<TeachRecord> fetchPage(final ReportContext context, final int start,
			final int limit) {
		try {
			List<TeachRecord> teacherActivities = Lists.newArrayList();
			final ContextManager contextManager = instructor.getContextManager();
			final Connection connection = context.getConnection();

			final SearchRequestBuilder searchBuilder = new SearchRequestBuilder();
			searchBuilder.forUser(context.getCurrentUser())
					.withModuleScope(instructor.getModuleScope()).withModuleFilter(ModuleFilter.TEACH_REVIEW)
					.withRange(start, limit).withCategory(instructor.getCategoryFilter())
					.withLanguage(instructor.getLanguageFilter())
					.withFromDate(instructor.getFromDate())
					.withToDate(instructor.getToDate())
					.withLocation(instructor.getLocationFilter())
					.withDelivery(instructor.getDeliveryFilter())
					.withOrganization(instructor.getOrganizationFilter())
					.withInstructor(instructor.getInstructorFilter())
					.withSession(instructor.getSessionFilter())
					.sortBy(ProgressCache.DEFAULT, ColumnSorting.ASC);
			if (instructor.getStatusCode() >= 0) {
				searchBuilder.withStatuses(Sets.newHashSet(AudienceType.fromCode(instructor.getStatusCode())));
			}

			if (completedOnly)
				searchBuilder.withStatuses(Sets.newHashSet(AudienceType.COMPLETED));
			final String instructorName = instructor.getInstructorName();
			if (StringUtils.isNotBlank(instructorName)) {
				final Collection<Long> accessablePageIds = CatalogAccess.findModuleIds(contextManager, connection, true,
						instructorName, instructor.getUser().getId());
				searchBuilder.withModuleIds(accessablePageIds);
			}
			try {
				final LearningModuleSearchCriteria searchCriteria = searchBuilder.build();
				teacherActivities = (List) queryExecutor.search(searchCriteria).second;
				applyReviews(contextManager, connection, teacherActivities);
			} catch (final ApplicationException e) {
				// a failed search leaves the page as loaded so far
			}
			return teacherActivities;
		} catch (final Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private void applyReviews(final ContextManager contextManager, final Connection connection,
			final List<TeachRecord> teacherActivities) {
		if (!teacherActivities.isEmpty()) {
			if (instructor.getReviewSettings() == null) {
				instructor.setReviewSettings(TeachReview.loadReviewSettings(instructor.getUser(), connection,
						instructor.getReviewTemplateId(), contextManager));
			}

			instructor.setScores(TeachReview.loadScores(contextManager, connection, instructor.getUser(),
					teacherActivities));
			applyScores(teacherActivities, instructor.getScores());
		}
	}

	private void applyScores(final List<TeachRecord> teacherActivities,
			final Map<TermCourseKey, ScoreValue> scores) {
		final String label = ReportGeneratorConstants.getCurrentLabel();
		if (scores != null) {
			for (final TeachRecord teacherActivity : teacherActivities) {
				final ScoreValue scoreValue =
						(ScoreValue) scores.get(
								new TermCourseKey(teacherActivity.termId, teacherActivity.courseId));
				if (scoreValue != null) {
					teacherActivity.score = scoreValue.getValue();
				}
				if (label != null)
					break;
			}
		}
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

	static {
		String[] decoded = new String[2];
		int decodedCount = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int offset = -1;
		decoding: while (true) {
			offset++;
			char[] chunk = encoded.substring(offset, offset + chunkLength).toCharArray();
			int chunkSize = chunk.length;
			int position = 0;
			int size = chunkSize;
			char[] buffer = chunk;
			int seed = 173;
			int state;
			if (chunkSize <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					int key = seed;
					char[] source = buffer;
					int index = position;
					while (true) {
						char[] target = source;
						int targetIndex = index;
						int currentKey = key;
						char current = source[index];
						int mask;
						switch (position % 7) {
							case 0:
								mask = 5;
								break;
							case 1:
								mask = 222;
								break;
							case 2:
								mask = 173;
								break;
							case 3:
								mask = 8;
								break;
							case 4:
								mask = 139;
								break;
							case 5:
								mask = 161;
								break;
							default:
								mask = 119;
								break;
						}
						target[targetIndex] = (char) (current ^ (currentKey ^ mask));
						position++;
						if (seed != 0) {
							break;
						}
						key = seed;
						source = buffer;
						index = seed;
					}
					state = 1;
					continue;
				}
				int limit = size;
				char[] unusedBuffer = buffer;
				int unusedSeed = seed;
				size = limit;
				if (limit <= position) {
					String value = new String(buffer).intern();
					int unusedSize = size;
					decoded[decodedCount++] = value;
					// the next chunk length is stored right after the current chunk
					if ((offset += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(offset);
						break;
					}
					String[] values = decoded;
					labelOne = values[0];
					completedValue = values[1];
					break decoding;
				}
				state = 0;
			}
		}
	}
}
