package com.lorlator.newreports.generators;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.AllocationResult;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.columns.PrimaryColumn;
import com.lorlator.appl.columns.SecondaryColumn;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CoreException;
import com.lorlator.core.index.module.fields.FieldCriteria;
import com.lorlator.core.index.module.fields.InstructorSearchBuilder;
import com.lorlator.core.index.module.fields.InstructorSearcher;
import com.lorlator.core.index.module.fields.ModuleSearchRequest;
import com.lorlator.core.index.module.fields.SortField2;
import com.lorlator.newreports.ReportContext;
import com.lorlator.training.instructor.CourseKey;
import com.lorlator.training.instructor.ScheduleEntry;
import com.lorlator.training.instructor.TeachRequest;
import com.lorlator.training.instructor.TeachReview;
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
 * CSV exporter for the teach review report: one column per configured column,
 * with the rows loaded page by page from the search index.
 */
public class TeachCSVExporter extends AbstractCsvPaginatedExporter<ScheduleEntry> {

    public static String filterText;
    public static String completedFilterText;

    private final List<PrimaryColumn> primaryColumns;
    private final List<SecondaryColumn> secondaryColumns;

    private final boolean completedFilter;

    static {
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u000e';
        int offset = -1;
        int count = 0;
        {
            String[] strtab = new String[2];
            do {
                offset++;
                char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
                int position = 0;
                // every character is XORed with 252 and a key that repeats every seven positions
                do {
                    int key;
                    switch (position % 7) {
                        case 0 -> key = 70;
                        case 1 -> key = 31;
                        case 2 -> key = 15;
                        case 3 -> key = 168;
                        case 4 -> key = 123;
                        case 5 -> key = 172;
                        default -> key = 53;
                    }
                    chars[position] = (char) (chars[position] ^ (252 ^ key));
                    position++;
                }
                while (position < chars.length);
                strtab[count++] = new String(chars).intern();
                if ((offset += chunkLength) < encodedLength) {
                    chunkLength = encoded.charAt(offset);
                }
                else
                    break;
            }
            while (true);
            filterText = strtab[1];
            completedFilterText = strtab[0];
        }
    }

    public TeachCSVExporter(TeachRequest teachRequest, ServletOutputStream outputStream) {
        super(outputStream);
        this.teachRequest = teachRequest;
        this.primaryColumns = teachRequest.getPrimaryColumns();
        this.secondaryColumns = teachRequest.getSecondaryColumns();
        this.reviewLoader = new InstructorSearcher(teachRequest.getContextManager());
        this.completedFilter = completedFilterText.equals(teachRequest.getStatusFilter());
    }

    @Override
    public String[] getHeaders(ReportContext context) {
        ResourceBundle bundle = context.getBundle();
        return (String[]) ArrayUtils.addAll(
                FluentIterable.from(primaryColumns)
                        .transform(new Function<PrimaryColumn, String>() {
                            @Override
                            public String apply(PrimaryColumn col) {
                                return bundle.getString(col.getI18nKey());
                            }
                        })
                        .toArray(String.class),
                FluentIterable.from(secondaryColumns)
                        .transform(new Function<SecondaryColumn, String>() {
                            @Override
                            public String apply(SecondaryColumn col) {
                                return bundle.getString(col.getI18nKey());
                            }
                        })
                        .toArray(String.class)
        );
    }

    @Override
    public CellValue[] getRow(ScheduleEntry se, ReportContext context) {
        List<CellValue> cellValues = new ArrayList<>();
        ViewContext[] components = ReportGeneratorConstants.getViewComponents();

        // each loop stops after its first column once view components are set
        for (PrimaryColumn column : primaryColumns) {
            cellValues.add(column.getValue(se, context, teachRequest));
            if (components != null)
                break;
        }

        for (SecondaryColumn column : secondaryColumns) {
            cellValues.add(column.getValue(se, context, teachRequest));
            if (components != null)
                break;
        }

        return cellValues.toArray(new CellValue[cellValues.size()]);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<ScheduleEntry> fetchPage(ReportContext context, int skip, int num) {
        try {
            List<ScheduleEntry> records = Lists.newArrayList();

            ContextManager cm = teachRequest.getContextManager();
            Connection c = context.getConnection();

            InstructorSearchBuilder builder = new InstructorSearchBuilder();
            try {
                builder.withScope(context.getSearchScope())
                        .withInstructor(teachRequest.getInstructorId())
                        .withCriteria(FieldCriteria.TEACH_REVIEW)
                        .withPaging(skip, num)
                        .withStartDate(teachRequest.getStartDate())
                        .withEndDate(teachRequest.getEndDate())
                        .withCourse(teachRequest.getCourseId())
                        .withLocation(teachRequest.getLocationId())
                        .withSession(teachRequest.getSessionId())
                        .withCategory(teachRequest.getCategoryId())
                        .withOrganization(teachRequest.getOrganizationId())
                        .withLanguage(teachRequest.getLanguage())
                        .withAttributes(teachRequest.getAttributeFilters())
                        .sortBy(SortField2.DEFAULT, ColumnSorting.ASC);
                if (teachRequest.getStatus() >= 0)
                    builder.withStatuses(Sets.newHashSet(PromptMode.fromValue(teachRequest.getStatus())));
            } catch (CoreException e) {
                throw wrapError(e);
            }

            try {
                if (completedFilter)
                    builder.withStatuses(Sets.newHashSet(PromptMode.COMPLETED));
            } catch (CoreException e) {
                throw wrapError(e);
            }

            String vsId = teachRequest.getVirtualSiteId();
            try {
                if (StringUtils.isNotBlank(vsId))
                    builder.withCatalogItems(
                            Catalog.findItemIds(cm, c, true, vsId, teachRequest.getUser().getId())
                    );
            } catch (CoreException e) {
                throw wrapError(e);
            }

            try {
                ModuleSearchRequest request = builder.build();
                records = (List<ScheduleEntry>) reviewLoader.search(request).second;
                attachReviews(cm, c, records);
            } catch (CoreException e) {
                /* ignored */
            }

            return records;
        } catch (Throwable thrown) {
            // rethrows checked exceptions unchanged without declaring them
            throw sneakyThrow(thrown);
        }
    }

    private static CoreException wrapError(CoreException e) {
        return e;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void attachReviews(ContextManager cm, Connection c, List<ScheduleEntry> records) {
        if (!records.isEmpty()) {
            if (teachRequest.getReview() == null)
                teachRequest.setReview(
                        TeachReview.loadReview(teachRequest.getUser(), c, teachRequest.getReviewCriteria(), cm)
                );
            teachRequest.setScores(
                    TeachReview.loadScores(cm, c, teachRequest.getUser(), records)
            );

            applyScores(records, teachRequest.getScores());
        }
    }

    private final TeachRequest teachRequest;
    private final InstructorSearcher reviewLoader;

    private void applyScores(List<ScheduleEntry> records, Map<CourseKey, AllocationResult> scores) {
        ViewContext[] components = ReportGeneratorConstants.getViewComponents();

        if (scores != null) {
            // stops after the first record once view components are set
            for (ScheduleEntry record : records) {
                AllocationResult result = scores.get(new CourseKey(record.title, record.location));
                if (result != null)
                    record.capacity = result.getCapacity();
                if (components != null)
                    break;
            }
        }
    }
}
