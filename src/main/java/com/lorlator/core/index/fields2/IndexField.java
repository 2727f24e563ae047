package com.lorlator.core.index.fields2;

import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.UserAwareResultPopulator;
import com.lorlator.appl.cache.RecordContext;
import com.lorlator.appl.cache.UserContext;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.FieldDef;
import com.lorlator.core.index.ParameterizedIndexable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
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
 * The fields of the user index.
 * Each field is indexed as one stored term under its name, with companion
 * fields for sorting (and searching) beside it. No field is a facet.
 */
public enum IndexField implements ParameterizedIndexable<IndexField, UserRecord>, FieldDef<UserRecord> {

	/**
	 * The string is the field's name in the index and in Solr documents. The declaration order is
	 * the order of fieldNames().
	 */
	USER_ATTRIBUTE_TEXT_INPUT("userAttributeTextInput"),
	USER_ATTRIBUTE_DROP_DOWN("userAttributeDropDown"),
	USER_ATTRIBUTE_EXT_TEXT_INPUT("userAttributeExtTextInput"),
	USER_ATTRIBUTE_EXT_DROP_DOWN("userAttributeExtDropDown"),
	FAMILY_NAME("familyName"),
	GIVEN_NAME("givenName"),
	CURRENT_PID("currentPid"),
	ASSIGNMENT_REF_CODE("assignmentRefCode"),
	MIDDLE_NAME("middleName"),
	ID("id"),
	PROFILE_PICT_URL("profilePictUrl"),
	PROVINCE_STATE("provinceState"),
	SUPERVISED_ORGANIZATIONS("supervisedOrganizations"),
	USER_ORG_LEVEL_1_ID("userOrgLevel1Id"),
	EMPLOYMENT_COUNTRY("employmentCountry"),
	DEPARTMENT_ID("departmentId"),
	JOB_PROFILE_ID("jobProfileId"),
	DA_ID("daId"),
	ORG_ATTRIBUTE_NUMERIC("orgAttributeNumeric"),
	ORG_ATTRIBUTE_DATE("orgAttributeDate"),
	PHONE("phone"),
	PUBLIC_ACTIVITY("publicActivity"),
	USER_PRI_ORG_ID_PATH("userPriOrgIdPath"),
	LOCATION_CODE("locationCode"),
	USER_PRI_ORG_DESC_PATH("userPriOrgDescPath"),
	PERSONAL_TITLE("personalTitle"),
	LANGUAGE_PREF("languagePref"),
	ORG_ID_PATH("orgIdPath"),
	ORG_ATTRIBUTE_CHECKBOX("orgAttributeCheckbox"),
	ORG_ATTRIBUTE_DROP_DOWN("orgAttributeDropDown"),
	IS_PROFILE("isProfile"),
	EMAIL("email"),
	USER_META_ID("userMetaId"),
	JOIN_DATE("joinDate"),
	EXCHANGE_SERVER_ID("exchangeServerId"),
	STATUS("status"),
	JOB_TITLE("jobTitle"),
	LEAF_ORG_ID("leafOrgId"),
	DEPARTMENT_NAME("departmentName"),
	ROLE("role"),
	EMPLOYEE_NO("employeeNo"),
	OTHER_NAME("otherName"),
	HR_MANAGER_NAME("hrManagerName"),
	SUPERVISED_USER_GROUPS("supervisedUserGroups"),
	USER_DOMAIN_ID("userDomainId"),
	ORG_ATTRIBUTE_FREE_TEXT("orgAttributeFreeText"),
	VIEWING_CONSTRAINTS("viewingConstraints"),
	POSTAL_CODE_ZIP("postalCodeZip"),
	USER_ORG_ID_PATH("userOrgIdPath"),
	USER_ORG_DESC_PATH("userOrgDescPath"),
	MANAGER_NAME("managerName"),
	ORG_ATTRIBUTE_TEXT_AREA("orgAttributeTextArea"),
	ALL_ROLES("allRoles"),
	BELONGED_ORGANIZATIONS("belongedOrganizations"),
	BELONGED_PRIMARY_ORGANIZATIONS("belongedPrimaryOrganizations"),
	BELONGED_USER_GROUPS("belongedUserGroups"),
	COMPETENCY_AND_PROFICIENCY("competencyAndProficiency"),
	ADMIN_ORG_PERMISSION_TEMPLATE_ID("adminOrgPermissionTemplateId"),
	ADDRESS_1("address1");

	private final String name;

	/** The names written to documents under this field, the dynamic ones included. */
	private final Set<String> recordedNames = ConcurrentHashMap.newKeySet();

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
		// For example, EMAIL sorts by "email_sort".
		return name + "_sort";
	}

	/** The value as one stored term. */
	public IndexableField createField(final String value) {
		// The whole value is one term, so it matches only exactly and case-sensitively.
		return new StringField(name, value, Field.Store.YES);
	}

	/** The value stored only, not indexed. */
	public IndexableField createStoredField(final String value) {
		// A stored field can be read back from a hit but cannot be searched.
		return new StoredField(name, value);
	}

	/** The values as one stored term, separated by spaces. */
	public IndexableField createField(final String[] values) {
		// {"a", "b"} becomes the single term "a b", not two terms.
		return createField(String.join(" ", values));
	}

	public IndexableField toField(final String value) {
		return createField(value);
	}

	/** The value as the sort key of the document. */
	public IndexableField createSortField(final String value) {
		// The sort key is not lower-cased, so sorting follows UTF-8 byte order: "Zed" sorts before
		// "adam".
		return new SortedDocValuesField(getSortName(), new BytesRef(value));
	}

	/** The name of the field that holds the value in lower case, for matching in any case. */
	public String getLowerFieldName() {
		// For example, EMAIL is matched in any case through "email_lower".
		return name + "_lower";
	}

	/**
	 * This and the other value, key and term variants all write the same stored term as
	 * createField(String).
	 */
	public IndexableField createValueField(final String value) {
		return createField(value);
	}

	public IndexableField createKeyField(final String value) {
		return createField(value);
	}

	public IndexableField toKeyField(final String value) {
		return createField(value);
	}

	public IndexableField toTermField(final String value) {
		return createField(value);
	}

	public IndexableField createLowerField(final String value) {
		// The value is written exactly as given; this method does not lower-case it. Being
		// unstored, it is never read back from a hit.
		return new StringField(getLowerFieldName(), value, Field.Store.NO);
	}

	/** The name of the field in a Solr document. */
	public String getSolrFieldName() {
		// Solr uses the same plain name as the Lucene index.
		return name;
	}

	public Supplier<String> getSolrFieldNameSupplier() {
		return getNameSupplier();
	}

	public String getLowerCaseSolrFieldName() {
		return getLowerFieldName();
	}

	public IndexableField createTermField(final String value) {
		return createField(value);
	}

	public IndexableField createLowerCaseField(final String value) {
		return createLowerField(value);
	}

	/** The field analysed for full text search. */
	public IndexableField createSearchField(final String value) {
		// The value is analysed and not stored, so it is searchable but never read back. For
		// example, "familyName_search".
		return new TextField(name + "_search", value, Field.Store.NO);
	}

	@Override
	public String getAlternateFieldName() {
		// The alternate name of every field is its lower-case field.
		return getLowerFieldName();
	}

	/** Dynamic fields of this kind are named by this prefix and the attribute's key. */
	@Override
	public String getPrefix() {
		// For example, the key "dept" under USER_ATTRIBUTE_TEXT_INPUT gives
		// "userAttributeTextInput_dept".
		return name + "_";
	}

	@Override
	public Field createField(final String value, final String fieldName) {
		// The prefix is added here, so fieldName is only the key. The name is not recorded by this
		// call.
		return new StringField(getPrefix() + fieldName, value, Field.Store.YES);
	}

	@Override
	public void recordFieldName(final String fieldName) {
		recordedNames.add(fieldName);
	}

	/** Reads the field's stored value back into the user record, for the fields the record holds. */
	@Override
	public void indexWith(final UserRecord domain, final ResultPopulator<IndexField, UserRecord> writer) {
		// The value is read for every field, but only the fields listed below are set on the
		// record; the rest are dropped.
		final String value = writer.getFieldValue(this);
		switch (this) {
		case ID:
			domain.setInternalId(value);
			break;
		case FAMILY_NAME:
			domain.setFamilyName(value);
			break;
		case GIVEN_NAME:
			domain.setGivenName(value);
			break;
		case MIDDLE_NAME:
			domain.setMiddleName(value);
			break;
		case CURRENT_PID:
			domain.setCurrentPid(value);
			break;
		case EMAIL:
			domain.setEmail(value);
			break;
		case PHONE:
			domain.setPhone(value);
			break;
		case PROVINCE_STATE:
			// The province or state is kept in the record's state.
			domain.setState(value);
			break;
		default:
			break;
		}
	}

	/** Fills the user record from this field's stored value. */
	public void populate(final UserRecord record, final UserAwareResultPopulator populator,
			final Map<IndexField, Cache<String, String>> cacheMap, final RecordContext context) {
		indexWith(record, populator);
	}

	public void applyTo(final UserRecord record, final UserAwareResultPopulator populator,
			final Map<IndexField, Cache<String, String>> cacheMap, final UserContext context) {
		indexWith(record, populator);
	}

	/** How the field's value is indexed: as one stored term. */
	public FieldType getFieldType() {
		// Every field has the same type: one stored, indexed term.
		return StringField.TYPE_STORED;
	}

	/** The key the field's facet is reported under; absent for a field that is no facet. */
	public Optional<String> getFacetKey() {
		// Every field is absent here, so facetFields() is empty and facetFieldNames() returns an
		// empty array.
		return Optional.absent();
	}

	/** The names of all fields. */
	public static String[] fieldNames() {
		// The names come in declaration order.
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

	/** The index names of the fields named in a comma-separated list (the highlight fields setting). */
	public static String[] of(final String names) {
		final List<String> found = new ArrayList<String>();
		if (names != null) {
			// Each part is trimmed and matched case-sensitively against index names. Unknown names
			// are dropped, duplicates are kept, and null gives an empty array. For example,
			// "email, phone,foo" gives {"email", "phone"}.
			for (final String part : names.split(",")) {
				for (final IndexField field : values()) {
					if (field.name.equals(part.trim())) {
						found.add(field.name);
					}
				}
			}
		}
		return found.toArray(new String[0]);
	}
}
