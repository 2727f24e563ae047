package com.lorlator.core.index.module.field;

import com.google.common.base.Optional;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.ParameterizedIndexable;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.BytesRef;

/**
 * The fields of the learning module (session) index.
 * Each field is indexed as one stored term under its name, with companion
 * fields for sorting (and searching) beside it. No field is a facet.
 */
public enum IndexField implements ParameterizedIndexable<IndexField, LearningObjectRecord> {

	/**
	 * The boolean marks fields that hold several values per document: the session attribute,
	 * organisation and instructor fields.
	 */
	ID("id", false, new IdField()),
	LEARNING_ID("learningId", false, new LearningIdField()),
	FACILITY_CODE("facilityCode", false, new FacilityCodeField()),
	WRITE_PERMISSION_TEMPLATE_ID("writePermissionTemplateId", false, new WritePermissionTemplateModule()),
	SCHEDULE_COMMENTS("scheduleComments", false, new ScheduleCommentsField()),
	ENFORCE_DEADLINE("enforceDeadline", false, new EnforceDeadlineField()),
	SESSION_ATTRIBUTE_NUMERIC("sessionAttributeNumeric", true, new NumericAttributeIndexer()),
	ENROLLMENT_START_DATE("enrollmentStartDate", false, new EnrollmentStartDateField()),
	SESSION_ATTRIBUTE_DATE("sessionAttributeDate", true, new DateAttributeIndexer()),
	PRICE_AMOUNT("priceAmount", false, new PriceAmountField()),
	ENROLLMENT_END_DATE("enrollmentEndDate", false, new EnrollmentEndDateField()),
	SESSION_ID("sessionId", false, new SessionIdField()),
	FACILITY_ID("facilityId", false, new FacilityIdField()),
	ORGANISATION_IDS("organisationIds", true, new OrganisationIdsField()),
	TIMEZONE("timezone", false, new TimezoneField()),
	IS_GTT_SESSION("isGttSession", false, new IsGttSessionField()),
	FACILITY_LOCATION("facilityLocation", false, new FacilityLocationField()),
	HAS_ATTENDANCE_SHEET("hasAttendanceSheet", false, new HasAttendanceSheetField()),
	TRAINING_CENTER_NAME("trainingCenterName", false, new TrainingCenterNameField()),
	SESSION_ATTRIBUTE_CHECKBOX("sessionAttributeCheckbox", true, new CheckboxAttributeIndexer()),
	PRICE_CURRENCY("priceCurrency", false, new PriceCurrencyField()),
	CODE("code", false, new CodeAttributeIndexer()),
	TRAINING_CENTER_ID("trainingCenterId", false, new TrainingCenterIdField()),
	SESSION_ATTRIBUTE_DROPDOWN("sessionAttributeDropdown", true, new DropDownAttributeIndexer()),
	USE_CUSTOM_TEXT("useCustomText", false, new CustomTextField()),
	STATUS("status", false, new StatusField()),
	TITLE("title", false, new TitleField()),
	INSTRUCTOR_IDS("instructorIds", true, new InstructorIdsField()),
	LEARNINGTYPE("learningtype", false, new LearningTypeField()),
	IS_DUMMY("isDummy", false, new IsDummyField()),
	SESSION_ATTRIBUTE_FREETEXT("sessionAttributeFreetext", true, new FreeTextAttributeIndexer()),
	LANGUAGE("language", false, new LanguageField()),
	REGION_NAME("regionName", false, new RegionNameField()),
	PRICE("price", false, new PriceField()),
	READ_PERMISSION_TEMPLATE_ID("readPermissionTemplateId", false, new ReadPermissionTemplateIdField()),
	START_DATE("startDate", false, new StartDateField()),
	REGION_CODE("regionCode", false, new RegionCodeField()),
	SESSION_LOCATION("sessionLocation", false, new SessionLocationField()),
	END_DATE("endDate", false, new EndDateField()),
	LOCATION("location", false, new LocationField()),
	TRAINING_CENTER_LOCATION("trainingCenterLocation", false, new TrainingCenterLocationField()),
	VENUE("venue", false, new VenueField()),
	SESSION_ATTRIBUTE_TEXTAREA("sessionAttributeTextarea", true, new TextAreaAttributeIndexer());

	private final String name;

	private final boolean multiValued;

	private final AttributeIndexer indexer;

	/** The names written to documents under this field, the dynamic ones included. */
	private final Set<String> recordedNames = ConcurrentHashMap.newKeySet();

	IndexField(final String name, final boolean multiValued, final AttributeIndexer indexer) {
		this.name = name;
		this.multiValued = multiValued;
		this.indexer = indexer;
	}

	/** The name of the field in the index. */
	public String getName() {
		return name;
	}

	@Override
	public String getFieldName() {
		return name;
	}

	@Override
	public String getAlternateFieldName() {
		// The alternate name is the exact field, e.g. "title_exact" for TITLE.
		return getExactFieldName();
	}

	/** Plain reads look the field up by its name; a dynamic (attribute) field by the name and its key. */
	@Override
	public String getPrefix() {
		return name;
	}

	@Override
	public Field createField(final String value, final String fieldName) {
		// Prefix and name are joined with no separator, e.g. SESSION_ATTRIBUTE_DATE and key "k"
		// give "sessionAttributeDatek"; addFilterField queries the same name.
		return new StringField(getPrefix() + fieldName, value, Field.Store.YES);
	}

	@Override
	public void recordFieldName(final String fieldName) {
		// A concurrent set, so names can be recorded from several threads, and a repeated name is
		// kept once.
		recordedNames.add(fieldName);
	}

	/** Reads the field's stored value back into the record, through the field's indexer. */
	@Override
	public void indexWith(final LearningObjectRecord domain, final ResultPopulator<IndexField, LearningObjectRecord> writer) {
		indexer.addFilterField(domain, writer);
	}

	/** The names of the dynamic fields written under this field, read back with it. */
	public Set<String> getAliases() {
		// This is the live set, not a copy: it grows as names are recorded. Iterating it while
		// names are added does not throw.
		return recordedNames;
	}

	/** Whether a document holds several values of this field. */
	public boolean isMultiValued() {
		return multiValued;
	}

	public Supplier<String> getNameSupplier() {
		return () -> name;
	}

	/** The name of the field that sorts by this one. */
	public String getSortName() {
		// For TITLE this gives "title_sort", the field OrdinalSentinel sorts titles by; both names
		// must stay in step.
		return name + "_sort";
	}

	/** The value as one stored term. */
	public IndexableField createField(final String value) {
		return new StringField(name, value, Field.Store.YES);
	}

	public IndexableField toField(final String value) {
		return createField(value);
	}

	/** The values as one stored term, separated by spaces. */
	public IndexableField toField(final String[] values) {
		// The values become a single term, e.g. {"a", "b"} give "a b", so a term query for "a"
		// alone does not match it. An empty array gives an empty term.
		return createField(String.join(" ", values));
	}

	/** The value as the sort key of the document. */
	public IndexableField createSortField(final String value) {
		// Doc values hold one sort value per document, compared as the bytes of the value.
		return new SortedDocValuesField(getSortName(), new BytesRef(value));
	}

	/** The name of the field in the Solr index. */
	public String getSolrName() {
		// The Solr name is the same as the Lucene field name.
		return name;
	}

	/** The name of the field that holds the value untouched, for exact matches. */
	public String getExactFieldName() {
		// E.g. "title_exact" for TITLE.
		return name + "_exact";
	}

	public IndexableField toIndexable(final String value) {
		return createField(value);
	}

	public IndexableField createExactField(final String value) {
		// Indexed but not stored: it can be matched, but it cannot be read back.
		return new StringField(getExactFieldName(), value, Field.Store.NO);
	}

	public IndexableField createStoredField(final String value) {
		// Stored but not indexed: it is read back with the hit, but no query ever matches it.
		return new StoredField(name, value);
	}

	public IndexableField toSortField(final String value) {
		return createSortField(value);
	}

	/** Gives the name facets of this field are kept under. */
	public Supplier<String> getFacetSupplier() {
		return () -> name;
	}

	/** The key the field's facet is reported under; absent for a field that is no facet. */
	public Optional<String> getFacetKey() {
		// No field is a facet, so facetFields() and facetFieldNames() always return empty.
		return Optional.absent();
	}

	/** The names of all fields. */
	public static String[] fieldNames() {
		// The names come in declaration order, one per constant.
		final IndexField[] fields = values();
		final String[] names = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			names[i] = fields[i].name;
		}
		return names;
	}

	/** The fields that are facets. */
	public static List<IndexField> facetFields() {
		final List<IndexField> facets = new ArrayList<IndexField>();
		for (final IndexField field : values()) {
			if (field.getFacetKey().isPresent()) {
				facets.add(field);
			}
		}
		return facets;
	}

	public static String[] facetFieldNames() {
		final List<IndexField> facets = facetFields();
		final String[] names = new String[facets.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = facets.get(i).name;
		}
		return names;
	}

	/** Gives the key the field's facet counts are reported under. */
	public Supplier<String> getKeySupplier() {
		return getFacetSupplier();
	}

	/** Adds the clauses the criteria ask of this field, through the field's indexer. */
	public void addSearchClauses(final ModuleSearchCriteria criteria, final Multimap<Occur, QueryClause> clauses) {
		indexer.addSearchClauses(criteria, clauses);
	}

	/**
	 * Adds a criterion of this field as a clause every hit must match: the value, one of the values
	 * of a collection, or an attribute's value under the attribute's key.
	 */
	public void addFilterField(final Multimap<Occur, QueryClause> clauses, final FacetsConfig context, final Object value) {
		final Query query;
		if (value instanceof DynamicAttribute2) {
			final DynamicAttribute2 attribute = (DynamicAttribute2) value;
			// The term name is built as createField builds it, prefix and key with no separator,
			// so the query finds the stored dynamic term.
			query = new TermQuery(new Term(getPrefix() + attribute.getKey(), attribute.getValue()));
		} else if (value instanceof Collection) {
			// Each value is an optional clause, so a document matching any one of them matches. An
			// empty collection gives a query with no clauses, which matches nothing.
			final BooleanQuery.Builder any = new BooleanQuery.Builder();
			for (final Object each : (Collection<?>) value) {
				// Values are turned to text with String.valueOf, so a null element becomes the
				// term "null".
				any.add(new TermQuery(new Term(name, String.valueOf(each))), Occur.SHOULD);
			}
			query = any.build();
		} else {
			// A null value becomes the term "null".
			query = new TermQuery(new Term(name, String.valueOf(value)));
		}
		// As a filter, the query must match but adds nothing to the score. It is built once, here,
		// and the same query is handed back on every call.
		clauses.put(Occur.FILTER, (indexManager, searchers) -> query);
	}
}
