package com.lorlator.newreports.generators;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.extractors.ColumnExtractor;
import com.lorlator.appl.extractors.RowExtractor;
import com.lorlator.appl.enrollment.ReviewScore;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.core.CoreException;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.module.attribute.InstructorSearcher;
import com.lorlator.core.index.module.attribute.SearchCriteria;
import com.lorlator.core.index.module.attribute.SearchCriteriaBuilder;
import com.lorlator.core.index.module.attribute.IndexModule;
import com.lorlator.core.index.module.attribute.SortMode;
import com.lorlator.newreports.ReportContext;
import com.lorlator.tx.instructor.InstructorContext;
import com.lorlator.tx.instructor.InstructorKey;
import com.lorlator.tx.instructor.InstructorRecord;
import com.lorlator.tx.instructor.TeachReview;
import com.lorlator.util.reportcells.ReportCell;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletOutputStream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class TeachCSVExporter extends AbstractCsvPaginatedExporter<InstructorRecord>
{
	private final InstructorContext instructor;
	private final List<ColumnExtractor> primaryExtractors;
	private final List<RowExtractor> secondaryExtractors;
	private final InstructorSearcher reviewLoader;
	private final boolean completedOnly;

	public TeachCSVExporter(InstructorContext instructor, ServletOutputStream stream)
	{
		super(stream);
		this.instructor = instructor;
		primaryExtractors = instructor.getColumnExtractors();
		secondaryExtractors = instructor.getRowExtractors();
		reviewLoader = new InstructorSearcher(instructor.getContextManager());
		completedOnly = secondToken.equals(instructor.getStatusFilter());
	}
	
	@Override
	public String[] getHeaders(ReportContext reportContext)
	{
		ResourceBundle rb = reportContext.getResourceBundle();
		String[] primary = FluentIterable.from(primaryExtractors).transform(new Function<ColumnExtractor, String>() {
			@Override
			public String apply(ColumnExtractor extractor)
			{
				return extractor.getHeader(rb);
			}
		}).toArray(String.class);
		String[] secondary = FluentIterable.from(secondaryExtractors).transform(new Function<RowExtractor, String>() {
			@Override
			public String apply(RowExtractor extractor)
			{
				return extractor.getHeader(rb);
			}
		}).toArray(String.class);
		return (String[]) ArrayUtils.addAll(primary, secondary);
	}
	
	
	@Override
	public ReportCell[] toCells(InstructorRecord record, ReportContext context)
	{
		final List<ReportCell> cells = new ArrayList<ReportCell>();
		for (int i = ReportGeneratorConstants.getSentinel(); !primaryExtractors.isEmpty(); i >>= 16) {
			for (ColumnExtractor ex : primaryExtractors) {
				cells.add(ex.extract(record, context, instructor));
				if (i++ == 0) break;
			}
			break;
		}
		for (int j = ReportGeneratorConstants.getSentinel(); !secondaryExtractors.isEmpty(); j >>= 1) {
			for (RowExtractor ex : secondaryExtractors) {
				cells.add(ex.extract(record, context, instructor));
				if (j++ == 0) break;
			}
			break;
		}
		return cells.toArray(new ReportCell[cells.size()]);
	}
	
	

	@Override
	protected List<InstructorRecord> getPage(ReportContext ctx, int offset, int limit)
	{
		List<InstructorRecord> records = Lists.newArrayList();
		final ContextManager mgr = instructor.getContextManager();
		final Connection conn = ctx.getConnection(); 
		SearchCriteriaBuilder b = new SearchCriteriaBuilder();
		b.forDomain(ctx.getDomain())
			.forInstructor(instructor.getInstructorId())
			.forModule(IndexModule.TEACH_REVIEW)
			.withPaging(offset, limit)
			.withKeyword(instructor.getKeyword())
			.withSessionCode(instructor.getSessionCode())
			.withStartDate(instructor.getStartDate())
			.withEndDate(instructor.getEndDate())
			.withLocation(instructor.getLocation())
			.withLanguage(instructor.getLanguage())
			.withOrganization(instructor.getOrganization())
			.withCatalogEntries(instructor.getCatalogEntries())
			.withSessionTypes(instructor.getSessionTypes())
			.sortedBy(SortMode.DEFAULT, ColumnSorting.ASC);	
		if (instructor.getSessionStatusCode() >= 0) b.withStates(Sets.newHashSet(SessionStatus.fromCode(instructor.getSessionStatusCode())));
		if (completedOnly) b.withStates(Sets.newHashSet(SessionStatus.COMPLETED));
		String catalogCode = instructor.getCatalogCode();
		if(StringUtils.isNotBlank(catalogCode)){
			b.withCatalogEntries(CatalogEntry.findByCode(mgr, conn, true, catalogCode, instructor.getUser().getLanguage()));
		}
		try {
			SearchCriteria criteria = b.build();
			records = reviewLoader.search(criteria).second;
			applyReviews(mgr, conn, records);
		} catch (CoreException e) {
			// failures while searching or applying reviews are ignored
		}
		return records;
	}
	
	private void applyReviews(ContextManager mgr, Connection conn, List<InstructorRecord> records)
	{
		if (!records.isEmpty()) {
			if (instructor.getReviewForm() == null) {
				instructor.setReviewForm(TeachReview.loadReviewForm(instructor.getUser(), conn, instructor.getReviewFormId(), mgr));
			}
			instructor.setReviewScores(TeachReview.loadReviewScores(mgr, conn, instructor.getUser(), records));
			applyScores(records, instructor.getReviewScores());
		}
	}
	
	private void applyScores(List<InstructorRecord> records, Map<InstructorKey, ReviewScore> scores)
	{
		for (int i = ReportGeneratorConstants.getSentinel(); scores != null; i >>= 16) {
			for (InstructorRecord record : records) {
				ReviewScore score = scores.get(new InstructorKey(record.userId, record.sessionId));
				if (score != null) {
					record.score = score.getScore();
				}
				if (i++ == 0) break;
			}
			break;
		}
	}

	public static String firstToken;
	public static String secondToken;

	static {
		String[] fragments = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkSize = '\u0006';
		int offset = -1;
		while (true) {
			offset++;
			char[] chunk = encoded.substring(offset, offset + chunkSize).toCharArray();
			int index = 0;
			// every character is XOR-ed with a fixed seed and a key that repeats every seven positions
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 230;
						break;
					case 1:
						mask = 123;
						break;
					case 2:
						mask = 77;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 60;
						break;
					case 5:
						mask = 27;
						break;
					default:
						mask = 72;
						break;
				}
				chunk[index] = (char) (chunk[index] ^ (173 ^ mask));
				index++;
			} while (index < chunk.length);
			fragments[count++] = new String(chunk).intern();
			// the character after each chunk gives the length of the next one
			if ((offset += chunkSize) < encodedLength) {
				chunkSize = encoded.charAt(offset);
				continue;
			}
			break;
		}
		firstToken = fragments[0];
		secondToken = fragments[1];
	}
	
}
