/*
 * Base for learning reports that write one row for each enrollment, session and course
 * combination. The subclass columns come first, loaded once by loadColumns, followed by
 * module-scope and then session-scope dynamic attribute columns. getColumnKeys builds the headers
 * and also loads the attribute definitions into fields that writeCourseRow reads, so it must run
 * before any row is written. Otherwise those fields are null and rows carry no attribute cells.
 * Each column's cell comes from the subclass's columnValue.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.report.labels.AttributeColumns;
import com.lorlator.report.labels.LabelSource;
import com.lorlator.report.labels.NameCache;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attributes.AttributeLoader;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * T is the enrollment type, S the session item type and K the course type. K has no bound and is
 * passed straight through to columnValue.
 */
public abstract class AbstractLearningCSVLoaderReportGenerator<T extends Enrollment, S extends CourseItem, K>
        extends AbstractCSVLoaderReportGenerator {

    /**
     * Assigned by getColumnKeys; null before it runs.
     */
    private AttributeColumns moduleAttributes;
    private AttributeColumns sessionAttributes;
    /**
     * Filled on the first call to getColumns and reused for headers and every row afterwards.
     */
    private Collection<LabelSource<?, ?>> columnCache;

    public AbstractLearningCSVLoaderReportGenerator(String name, OutputFormatter exportWriter) {
        super(name, exportWriter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Collection<String> getColumnKeys(ReportContext context) {

        ViewContext[] reportViews = ReportGeneratorConstants.getReportViews();
        List<String> headers = new ArrayList<>();
        // Headers follow the same cached column order that writeCourseRow uses, so each header
        // lines up with its cell.
        for (LabelSource<?, ?> column : getColumns()) {
            headers.add(column.getHeader());
            if (reportViews != null) {
                break;
            }
        }

        // The attribute definitions are reloaded on every call, replacing the columns that later
        // rows will use.
        List<DynamicAttribute> moduleAttributeDefinitions = AttributeLoader.loadAttributes(
                context.getConnection(), context.getAppContext(), context.getLocale(), AttributeScope.MODULE);
        moduleAttributes = new AttributeColumns(AttributeScope.MODULE, moduleAttributeDefinitions);
        List<DynamicAttribute> sessionAttributeDefinitions = AttributeLoader.loadAttributes(
                context.getConnection(), context.getAppContext(), context.getLocale(), AttributeScope.SESSION);
        sessionAttributes = new AttributeColumns(AttributeScope.SESSION, sessionAttributeDefinitions);

        headers.addAll(moduleAttributes.getHeaders());
        headers.addAll(sessionAttributes.getHeaders());

        return headers;
    }

    /*
     * Writes one row of column values followed by the module and session
     * attribute values.
     */
    protected void writeCourseRow(OutputFormatter exportWriter, Connection con, ContextManager context, ResourceBundle resBundle, NameCache nameCache, T enrollment, S session, K course, Locale locale, PermittedObjectPool permittedObjectPool) {
        List<CellValue> cells = new ArrayList<>();
        ViewContext[] reportViews = ReportGeneratorConstants.getReportViews();

        for (LabelSource<?, ?> column : getColumns()) {
            // Starting from EMPTY means a null value still takes up a cell, keeping the later
            // cells under the right headers.
            CellValue cell = CellFactory.EMPTY;
            String stringValue = columnValue(column, con, context, resBundle, nameCache,
                    enrollment, session, course, permittedObjectPool);
            if (stringValue != null) {
                cell = CellFactory.of(stringValue);
            }
            cells.add(cell);
            if (reportViews != null) {
                break;
            }
        }

        Map<String, String> moduleAttributes = enrollment.getModuleAttributeValues();
        // Without a session, an empty map is used, so each session attribute cell is formatted
        // from a null value and the row keeps the same width as the headers.
        Map<String, String> sessionAttributes = new HashMap<>();
        if (session != null) {
            sessionAttributes = session.getSessionAttributeValues();
        }

        cells.addAll(attributeCells(this.moduleAttributes, moduleAttributes, locale));
        cells.addAll(attributeCells(this.sessionAttributes, sessionAttributes, locale));

        exportWriter.writeCells(cells.toArray(new CellValue[cells.size()]));
    }

    protected List<CellValue> attributeCells(AttributeColumns attributeColumns,
                                             Map<String, String> values, Locale locale) {
        ViewContext[] reportViews = ReportGeneratorConstants.getReportViews();
        List<CellValue> cells = new ArrayList<>();
        if (attributeColumns != null) {
            for (DynamicAttribute attribute : attributeColumns.getAttributes()) {
                String attributeId = attribute.getAttributeId();
                // A missing value comes back as null and is still formatted into a cell, giving
                // one cell per attribute definition.
                String value = values.get(attributeId);
                cells.add((CellFactory.of((attributeColumns.formatValue(attributeId,
                        value, locale)))));
                if (reportViews != null) {
                    break;
                }
            }
        }
        return cells;
    }

    private Collection<LabelSource<?, ?>> getColumns() {
        // loadColumns runs at most once per instance while it returns a non-null collection.
        if (columnCache == null) {
            columnCache = loadColumns();
        }

        return columnCache;
    }

    protected abstract Collection<LabelSource<?, ?>> loadColumns();

    protected abstract String columnValue(LabelSource<?, ?> column, Connection con, ContextManager context,
                                          ResourceBundle resBundle, NameCache nameCache, T enrollment,
                                          S session, K course, PermittedObjectPool permittedObjectPool);
}
