package com.lorlator.core.index.module.field;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.util.BytesRef;

/**
 * The fields of the learning module (session) index.
 * Each field is indexed as one stored term under its name, with companion
 * fields for sorting (and searching) beside it. No field is a facet.
 */
public enum IndexField {

	ID("id"),
	LEARNING_ID("learningId"),
	FACILITY_CODE("facilityCode"),
	WRITE_PERMISSION_TEMPLATE_ID("writePermissionTemplateId"),
	SCHEDULE_COMMENTS("scheduleComments"),
	ENFORCE_DEADLINE("enforceDeadline"),
	SESSION_ATTRIBUTE_NUMERIC("sessionAttributeNumeric"),
	ENROLLMENT_START_DATE("enrollmentStartDate"),
	SESSION_ATTRIBUTE_DATE("sessionAttributeDate"),
	PRICE_AMOUNT("priceAmount"),
	ENROLLMENT_END_DATE("enrollmentEndDate"),
	SESSION_ID("sessionId"),
	FACILITY_ID("facilityId"),
	ORGANISATION_IDS("organisationIds"),
	TIMEZONE("timezone"),
	IS_GTT_SESSION("isGttSession"),
	FACILITY_LOCATION("facilityLocation"),
	HAS_ATTENDANCE_SHEET("hasAttendanceSheet"),
	TRAINING_CENTER_NAME("trainingCenterName"),
	SESSION_ATTRIBUTE_CHECKBOX("sessionAttributeCheckbox"),
	PRICE_CURRENCY("priceCurrency"),
	CODE("code"),
	TRAINING_CENTER_ID("trainingCenterId"),
	SESSION_ATTRIBUTE_DROPDOWN("sessionAttributeDropdown"),
	USE_CUSTOM_TEXT("useCustomText"),
	STATUS("status"),
	TITLE("title"),
	INSTRUCTOR_IDS("instructorIds"),
	LEARNINGTYPE("learningtype"),
	IS_DUMMY("isDummy"),
	SESSION_ATTRIBUTE_FREETEXT("sessionAttributeFreetext"),
	LANGUAGE("language"),
	REGION_NAME("regionName"),
	PRICE("price"),
	READ_PERMISSION_TEMPLATE_ID("readPermissionTemplateId"),
	START_DATE("startDate"),
	REGION_CODE("regionCode"),
	SESSION_LOCATION("sessionLocation"),
	END_DATE("endDate"),
	LOCATION("location"),
	TRAINING_CENTER_LOCATION("trainingCenterLocation"),
	VENUE("venue"),
	SESSION_ATTRIBUTE_TEXTAREA("sessionAttributeTextarea");

	private final String name;

	IndexField(final String name) {
		this.name = name;
	}

	/** The name of the field in the index. */
	public String getName() {
		return name;
	}

	public String getFieldName() {
		return name;
	}

	public Supplier<String> getNameSupplier() {
		return () -> name;
	}

	/** The name of the field that sorts by this one. */
	public String getSortName() {
		return name + "_sort";
	}

	/** The value as one stored term. */
	public IndexableField createField(final String value) {
		return new StringField(name, value, Field.Store.YES);
	}

	public IndexableField toField(final String value) {
		return createField(value);
	}

	/** The value as the sort key of the document. */
	public IndexableField createSortField(final String value) {
		return new SortedDocValuesField(getSortName(), new BytesRef(value));
	}

	/** The name of the field in the Solr index. */
	public String getSolrName() {
		return name;
	}

	/** The name of the field that holds the value untouched, for exact matches. */
	public String getExactFieldName() {
		return name + "_exact";
	}

	public IndexableField toIndexable(final String value) {
		return createField(value);
	}

	public IndexableField createExactField(final String value) {
		return new StringField(getExactFieldName(), value, Field.Store.NO);
	}

	public IndexableField createStoredField(final String value) {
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
		return Optional.absent();
	}

	/** The names of all fields. */
	public static String[] fieldNames() {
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
}
