/*
 * Base for CSV loader reports whose rows combine fixed report columns with dynamic module and
 * session attributes. getFieldIds lists the column field ids and, as a side effect, loads the
 * module and session attributes into two labelers. writeRecord later builds each row in the same
 * order, so getFieldIds must run first for attribute cells to appear. Subclasses supply the
 * columns and each cell value; the column list is created once and cached.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.LearningModule;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.report.columns.AnswerLabeler;
import com.lorlator.report.columns.OwnerUserCache;
import com.lorlator.report.columns.ReportColumn;
import com.lorlator.util.ReportCells.CellFactory;
import com.lorlator.util.ReportCells.ReportCell;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * T is the course, S the catalog entry whose session attribute answers fill the session cells, and
 * K the completion passed through to getCellValue.
 */
public abstract class AbstractLearningCSVLoaderReportGenerator<T extends LearningModule, S extends CatalogEntry, K>
		extends AbstractCSVLoaderReportGenerator {

	/**
	 * Set on first use by getCachedColumns and reused for the field ids and every row.
	 */
	private Collection<ReportColumn<?, ?>> columns;

	/**
	 * Null until getFieldIds runs; until then getAttributeCells returns no cells for it.
	 */
	private AnswerLabeler moduleAttributes;

	private AnswerLabeler sessionAttributes;

	public AbstractLearningCSVLoaderReportGenerator(final String text, final OutputFormatter formatter) {
		super(text, formatter);
	}

	@Override
	protected Collection<String> getFieldIds(final ReportContext rgp) {
		// With a nonzero flag only the first column's field id is kept; writeRecord applies the
		// same rule, so header and row widths match.
		int db=ReportGeneratorConstants.getFlag();
		final List<String> fields = new ArrayList<>();
		for (final ReportColumn<?, ?> column : this.getCachedColumns()) {
			fields.add(column.getFieldId());
			if(db != 0) {
				break;
			}
		}

		// Add attributes
		List<DynamicAttribute> attributes = com.lorlator.view.catalog.attributes.AttributeLoader.loadAttributes(
				rgp.getConnection(), rgp.getContextManager(), rgp.getLocale(), AttributeScope.MODULE);
		// The labelers are rebuilt on each call, replacing any from an earlier run.
		this.moduleAttributes = new AnswerLabeler(AttributeScope.MODULE, attributes);

		attributes = com.lorlator.view.catalog.attributes.AttributeLoader.loadAttributes(rgp.getConnection(),
				rgp.getContextManager(), rgp.getLocale(), AttributeScope.SESSION);
		this.sessionAttributes = new AnswerLabeler(AttributeScope.SESSION, attributes);

		fields.addAll(this.moduleAttributes.getFieldIds());
		fields.addAll(this.sessionAttributes.getFieldIds());

		return fields;
	}

	protected void writeRecord(final OutputFormatter formatter, final Connection con, final ContextManager ctxmgr,
			final ResourceBundle bundle, final OwnerUserCache ownerUserCache, final T course, final S catalogEntry,
			final K completion, final Locale locale, PermittedObjectPool permittedObjectPool) {
		
		int db=ReportGeneratorConstants.getFlag();
		final List<ReportCell> cells = new ArrayList<>();
		for (final ReportColumn<?, ?> column : this.getCachedColumns()) {
			// Each cell starts empty so that a null value still fills its slot and later cells
			// stay under their headers.
			ReportCell cell = CellFactory.EMPTY_CELL;
			final String value = this.getCellValue(column, con, ctxmgr, bundle, ownerUserCache, course, catalogEntry, completion, permittedObjectPool);
			if (value != null) {
				cell = CellFactory.create(value);
			}
			cells.add(cell);
			if(db != 0) {
				break;
			}
		}

		// Get the answers to any attributes.
		Map<String, String> moduleAtributeAnswers = course.getModuleAttributeAnswers();
		// Without a catalog entry the session answers are an empty map, so each session attribute
		// still gets a labeled cell with a null answer.
		Map<String, String> sessionAtributeAnswers = new HashMap<>();
		if (catalogEntry != null) {
			sessionAtributeAnswers = catalogEntry.getSessionAttributeAnswers();
		}

		cells.addAll(this.getAttributeCells(this.moduleAttributes, moduleAtributeAnswers, locale));
		cells.addAll(this.getAttributeCells(this.sessionAttributes, sessionAtributeAnswers, locale));

		// Write the record.
		formatter.writeRow(cells.toArray(new ReportCell[cells.size()]));
	}

	protected List<ReportCell> getAttributeCells(final AnswerLabeler labeler, final Map<String, String> attributeAnswers,
			final Locale locale) {
		int db=ReportGeneratorConstants.getFlag();
		final List<ReportCell> attributeCells = new ArrayList<>();
		// Returns no cells when getFieldIds has not yet loaded this labeler.
		if (labeler == null) {
			return attributeCells;
		}
		
		// One cell per attribute, in the labeler's order, matches the field ids that getFieldIds
		// added; a missing answer is passed on to getLabel as null.
		for (final DynamicAttribute attribute : labeler.getAttributes()) {
			final String attributeId = attribute.getAttributeId();
			final String answer = attributeAnswers.get(attributeId);
			attributeCells.add(CellFactory.create(labeler.getLabel(attributeId, answer, locale)));
			if(db != 0) {
				break;
			}
		}

		return attributeCells;
	}

	private Collection<ReportColumn<?, ?>> getCachedColumns() {
		// Created on first use and kept for the life of this generator.
		if (this.columns == null) {
			this.columns = this.createColumns();
		}
		return this.columns;
	}

	protected abstract Collection<ReportColumn<?, ?>> createColumns();

	protected abstract String getCellValue(ReportColumn<?, ?> column, Connection con, ContextManager ctxmgr,
			ResourceBundle bundle, OwnerUserCache ownerUserCache, T course, S catalogEntry, K completion,
			PermittedObjectPool permittedObjectPool);

}
