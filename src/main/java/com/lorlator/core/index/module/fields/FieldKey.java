package com.lorlator.core.index.module.fields;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.IndexResult;
import com.lorlator.core.index.EntityBinder;
import com.lorlator.core.index.FieldDescriptor;
import com.lorlator.core.index.ordinal.query.IndexedField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.BooleanClause.Occur;

/**
 * The fields of the learning module (session) index. A field with an indexer reads its value into
 * the hit and adds its search criteria through it; the attribute fields are prefixes of dynamic
 * fields, read by their own indexers. No field is a facet.
 */
public enum FieldKey implements EntityBinder<FieldKey, SearchHit>, FieldDescriptor<IndexResult> {

	ID("id", new IdField()),
	CODE("code", new CodeField()),
	LANGUAGE("language", new LanguageField()),
	END_DATE("endDate", new EndDateField()),
	ENROLLMENT_START_DATE("enrollmentStartDate", new EnrollmentStartDateField()),
	ENROLLMENT_END_DATE("enrollmentEndDate", new EnrollmentEndDateField()),
	ENFORCE_DEADLINE("enforceDeadline", new EnforceDeadlineField()),
	FACILITY_CODE("facilityCode", new FacilityCodeField()),
	FACILITY_ID("facilityId", new FacilityIdField()),
	FACILITY_LOCATION("facilityLocation", new FacilityLocationField()),
	HAS_ATTENDANCE_SHEET("hasAttendanceSheet", new HasAttendanceSheetField()),
	INSTRUCTOR_IDS("instructorIds", new InstructorIdsField()),
	IS_DUMMY("isDummy", new IsDummyField()),
	IS_GTT_SESSION("isGttSession", new IsGttSessionField()),
	SESSION_ATTRIBUTE_CHECKBOX("sessionAttributeCheckbox", null),
	SESSION_ATTRIBUTE_DATE("sessionAttributeDate", null),
	SESSION_ATTRIBUTE_DROPDOWN("sessionAttributeDropdown", null),
	SESSION_ATTRIBUTE_FREETEXT("sessionAttributeFreetext", null),
	SESSION_ATTRIBUTE_NUMERIC("sessionAttributeNumeric", null),
	SESSION_ATTRIBUTE_TEXTAREA("sessionAttributeTextarea", null);

	private final String name;

	private final ModuleIndexer indexer;

	/** The names written to documents under this field, the dynamic ones included. */
	private final Set<String> recordedNames = ConcurrentHashMap.newKeySet();

	FieldKey(final String name, final ModuleIndexer indexer) {
		this.name = name;
		this.indexer = indexer;
	}

	@Override
	public String getFieldName() {
		return name;
	}

	/** The name of the field that holds the value in lower case. */
	public String getLowerCaseFieldName() {
		return name + "_lower";
	}

	@Override
	public String getAlternateFieldName() {
		return getLowerCaseFieldName();
	}

	/** Plain reads look the field up by this name; dynamic fields add their key to it. */
	@Override
	public String getPrefix() {
		return name;
	}

	@Override
	public Field createField(final String value, final String fieldName) {
		return new StringField(fieldName, value, Field.Store.YES);
	}

	@Override
	public void recordFieldName(final String fieldName) {
		recordedNames.add(fieldName);
	}

	/** The value as one stored term. */
	public IndexableField createField(final String value) {
		return new StringField(name, value, Field.Store.YES);
	}

	/** The value in lower case, for matching in any case. */
	public IndexableField createLowerCaseField(final String value) {
		return new StringField(getLowerCaseFieldName(), value.toLowerCase(), Field.Store.NO);
	}

	/** The other stored fields a hit loads with this one. */
	public Collection<String> getAdditionalFields() {
		return this == ID ? Collections.singletonList(getLowerCaseFieldName()) : Collections.<String>emptyList();
	}

	public boolean isMultiValued() {
		return this == INSTRUCTOR_IDS;
	}

	/** The name the field's facet is counted under; empty for a field that is no facet. */
	public Optional<String> getFacetName() {
		return Optional.empty();
	}

	/** Reads the field's value into the hit through its indexer. */
	@Override
	public void bind(final SearchHit result, final AttributeApplier<FieldKey, SearchHit> applier) {
		if (indexer != null) {
			indexer.populateResult(result, applier);
		}
	}

	/** Adds the search criteria of this field for the request. */
	public void addRequestCriteria(final ModuleSearchRequest request, final Multimap<Occur, IndexedField> criteria) {
		if (indexer != null) {
			indexer.addCriteria(request, criteria);
		}
	}

	/** The fields that are facets. */
	public static List<FieldKey> getFacetKeys() {
		final List<FieldKey> keys = new ArrayList<FieldKey>();
		for (final FieldKey key : values()) {
			if (key.getFacetName().isPresent()) {
				keys.add(key);
			}
		}
		return ImmutableList.copyOf(keys);
	}

	public static String[] facetFields() {
		final List<FieldKey> keys = getFacetKeys();
		final String[] names = new String[keys.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = keys.get(i).name;
		}
		return names;
	}
}
