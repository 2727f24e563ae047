/*
 * Holds one user found by a search as a mutable set of name, contact, organization and attribute
 * values, with a plain getter and setter for most of them. The static load method builds a fresh
 * instance, lets each requested IndexField fill it, and then attaches an optional Lucene
 * Highlighter. The highlighted getters pass a raw value through ResultBuilder.highlight when a
 * highlighter is present and return the raw value otherwise, and the name methods build
 * DefaultUserName objects from these fields and hand them to a NameFormat. A class-wide search
 * limit is set to 23 when the class loads and is shared by every instance: when it is zero, load
 * stops after the first field and getDefaultLimit returns 50.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Function;
import com.google.common.cache.Cache;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;
import com.lorlator.appl.IndexResult;
import com.lorlator.appl.UserAwareResultPopulator;
import com.lorlator.appl.cache.RecordContext;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.name.DefaultUserName;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.tx.personal.PersonalInfo;
import com.lorlator.view.catalogviewer.ResultBuilder;
import com.lorlator.view.facet.DisplayableObject;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.search.highlight.Highlighter;

public final class UserRecord implements DisplayableObject, IndexResult, Serializable {

	/**
	 * Java serialization checks this value, so changing it makes previously serialized records
	 * fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -8141870765011104177L;

	/**
	 * These Function constants are created once when the class loads and are shared by every
	 * caller; their behaviour is defined in the classes they instantiate, not here.
	 */
	public static final Function<UserRecord, String> keyFunction = new TitleExtractor();

	public static final Function<UserRecord, String> labelFunction = new NameExtractor();

	public static final Function<UserRecord, UserName> nameFunction = new AccountExtractor();

	public static final Function<UserRecord, String> textFunction = new GroupExtractor();

	public static final Function<UserRecord, UserAccount> userFunction = new UserRecordMapper();

	public static final Function<UserRecord, UserAccount> accountFunction = new DetailedUserRecordMapper();

	private String internalId;

	private String familyName;

	private String givenName;

	private String currentPid;

	private String pid;

	private PersonalInfo personalInfo;

	private String displayPid;

	private String displayFamilyName;

	/**
	 * Being transient, the highlighter is not serialized, so a deserialized record has a null
	 * highlighter and every highlighted getter falls back to the raw value.
	 */
	private transient Highlighter highlighter;

	private String middleName;

	private String suffix;

	private String ssnMasked;

	private String email;

	private String phone;

	private String address;

	private String city;

	private String state;

	private String country;

	private String notes;

	/**
	 * Each set starts as an empty ImmutableSet, so its getter returns an empty set rather than
	 * null unless a setter later stores null.
	 */
	private ImmutableSet<String> tagSet = ImmutableSet.of();

	private ImmutableSet<String> roleSet = ImmutableSet.of();

	private ImmutableSet<String> codeSet = ImmutableSet.of();

	private ImmutableSet<String> altCodeSet = ImmutableSet.of();

	private ImmutableSet<String> belongedUserGroups = ImmutableSet.of();

	private String attr1;

	private String attr2;

	private String attr3;

	private String attr4;

	private String attr5;

	private String attr6;

	private String attr7;

	private String attr8;

	private String attr9;

	private String attr10;

	private String attr11;

	private String attr12;

	private String attr13;

	private String attr14;

	private Timestamp createdAt;

	private UserStatus account;

	/**
	 * Each cell is keyed by an Integer row and a Boolean column, so a row can hold at most two
	 * values, one for true and one for false; putting the same pair again replaces the earlier
	 * value.
	 */
	private Table<Integer, Boolean, String> valueTable = HashBasedTable.create();

	private Table<Integer, Boolean, String> altValueTable = HashBasedTable.create();

	private String nickname;

	private String prefix;

	private String displayName;

	private String nativeName;

	private Timestamp updatedAt;

	private String sortKey;

	private String secondaryKey;

	private String searchKey;

	private String fullName;

	private ImmutableSet<String> searchTags = ImmutableSet.of();

	private String title;

	private String subtitle;

	private String departmentId;

	private String departmentName;

	private String employeeNo;

	private String employmentCountry;

	private String exchangeServerId;

	private String hrManagerName;

	private String primaryOrgIdPath;

	private String primaryOrgDescPath;

	private String metaId;

	private String languagePref;

	private String locationCode;

	private String managerName;

	private String personalTitle;

	private String postalCodeZip;

	private String role;

	private String jobTitle;

	private Timestamp joinDate;

	private String leafOrgId;

	private String orgDescPath;

	/**
	 * Static, so the limit is shared by all records and is not part of their serialized state;
	 * load and getDefaultLimit both read it.
	 */
	private static int searchLimit;

	private static final String emptyMarker;

	static {
		// The limit set here applies until some caller invokes setSearchLimit, which changes it
		// for every later load in the same class loader.
		setSearchLimit(23);

		char[] markerChars = "".toCharArray();

		// XOR-decode the marker with a rotating seven-value key
		for (int index = 0; index < markerChars.length; index++) {
			// The key follows the character position modulo 7, so position 9 uses 0xD7 and
			// position 7 wraps back to 0xF9.
			int key;
			switch (index % 7) {
			case 0:
				key = 0xF9;
				break;
			case 1:
				key = 0x74;
				break;
			case 2:
				key = 0xD7;
				break;
			case 3:
				key = 0x53;
				break;
			case 4:
				key = 0x4F;
				break;
			case 5:
				key = 0x1F;
				break;
			default:
				key = 0x88;
				break;
			}
			// Each character is combined with 195 as well as the position key; XOR is its own
			// inverse, so applying the same step twice restores the input.
			markerChars[index] ^= 195 ^ key;
		}
		// Interning returns the pooled canonical String, so every highlight call receives the same
		// marker instance.
		emptyMarker = new String(markerChars).intern();
	}

	public String getInternalId() {
		return internalId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getGivenName() {
		return givenName;
	}

	public String getCurrentPid() {
		return currentPid;
	}

	public String getPid() {
		return pid;
	}

	public PersonalInfo getPersonalInfo() {
		return personalInfo;
	}

	public String getDisplayPid() {
		return displayPid;
	}

	public String getDisplayFamilyName() {
		return displayFamilyName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getSsnMasked() {
		return ssnMasked;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Builds the fullest name object here, passing phone and address to the seven-argument
	 * constructor and then adding suffix and middle name, which the other name methods do not all
	 * include.
	 */
	public UserName toNameRecord() {
		DefaultUserName nr = new DefaultUserName(currentPid, familyName,
				givenName, internalId, ssnMasked, phone, address);
		nr.setSuffix(suffix);
		nr.setMiddleName(middleName);
		return nr;
	}

	public String getHighlightedFamilyName() {
		// Highlights the family name against the FAMILY_NAME index field; with no highlighter it
		// returns the family name unchanged, including null.
		return highlight(getFamilyName(), IndexField.FAMILY_NAME.getFieldName(), 1, emptyMarker, getFamilyName());
	}

	public String getHighlightedGivenName() {
		return highlight(getGivenName(), IndexField.GIVEN_NAME.getFieldName(), 1, emptyMarker, getGivenName());
	}

	public String getHighlightedCurrentPid() {
		return highlight(getCurrentPid(), IndexField.CURRENT_PID.getFieldName(), 1, emptyMarker, getCurrentPid());
	}

	public String getHighlightedSsnMasked() {
		// The masked value is highlighted against the ASSIGNMENT_REF_CODE field, so the highlight
		// reflects query terms matched in that field.
		return highlight(getSsnMasked(), IndexField.ASSIGNMENT_REF_CODE.getFieldName(), 1, emptyMarker, getSsnMasked());
	}

	public String getHighlightedMiddleName() {
		return highlight(getMiddleName(), IndexField.MIDDLE_NAME.getFieldName(), 1, emptyMarker, getMiddleName());
	}

	/**
	 * Formats the name with its middle name and shortens the result to at most 50 characters
	 * before highlighting. For example, a 60-character formatted name becomes its first 47
	 * characters plus "...", and a null result stays null.
	 */
	public String getFormattedName(NameFormat nameFormat) {
		UserName nr = new DefaultUserName(getCurrentPid(), getFamilyName(), getGivenName(),
				getSsnMasked());
		nr.setMiddleName(getMiddleName());
		String name = StringUtils.abbreviate(nameFormat.formatName(nr), 50);
		// The shortened name is highlighted against the GIVEN_NAME field, so only matches in that
		// field are marked even though the text holds the whole name.
		return highlight(name, IndexField.GIVEN_NAME.getFieldName(), 1, emptyMarker, name);
	}

	/**
	 * Returns defaultValue when no highlighter is set; otherwise it delegates to
	 * ResultBuilder.highlight with the text, the field name, 1 and emptyMarker. Every caller
	 * passes the same value as text and defaultValue, so an unhighlighted record shows its plain
	 * field values.
	 */
	private String highlight(String text, String fieldName, int limit, String suffix, String defaultValue) {
		if (highlighter != null) {
			return ResultBuilder.highlight(highlighter, text, fieldName, 1, emptyMarker);
		}
		return defaultValue;
	}

	@Override
	public String getName(NameFormat format) {
		// Uses only the four-argument DefaultUserName, so middle name and suffix are left out,
		// unlike getFormattedName and toNameRecord.
		return format.formatName(new DefaultUserName(getCurrentPid(), getFamilyName(),
				getGivenName(), getSsnMasked()));
	}

	@Override
	public String getHighlightedName(NameFormat format) {
		// Each part is highlighted on its own field before formatting, so the NameFormat arranges
		// text that may already contain highlight markup; without a highlighter the result matches
		// getName.
		return format.formatName(
				new DefaultUserName(getHighlightedCurrentPid(), getHighlightedFamilyName()
						, getHighlightedGivenName(), getHighlightedSsnMasked()));
	}

	@Override
	public String getHighlightedId() {
		return internalId;
	}

	@Override
	public String getInternalObjectId() {
		return internalId;
	}

	public String getState() {
		return state;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNotes() {
		return notes;
	}

	public ImmutableSet<String> getTagSet() {
		return tagSet;
	}

	public void setTagSet(ImmutableSet<String> tagSet) {
		this.tagSet = tagSet;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public ImmutableSet<String> getRoleSet() {
		return roleSet;
	}

	public void setRoleSet(ImmutableSet<String> roleSet) {
		this.roleSet = roleSet;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setCurrentPid(String currentPid) {
		this.currentPid = currentPid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setPersonalInfo(PersonalInfo personalInfo) {
		this.personalInfo = personalInfo;
	}

	public void setDisplayFamilyName(String displayFamilyName) {
		this.displayFamilyName = displayFamilyName;
	}

	public void setDisplayPid(String displayPid) {
		this.displayPid = displayPid;
	}

	public void setHighlighter(Highlighter highlighter) {
		this.highlighter = highlighter;
	}

	public void setSsnMasked(String ssnMasked) {
		this.ssnMasked = ssnMasked;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setAttr1(String attr1) {
		this.attr1 = attr1;
	}

	public void setAttr2(String attr2) {
		this.attr2 = attr2;
	}

	public void setAttr3(String attr3) {
		this.attr3 = attr3;
	}

	public void setAttr4(String attr4) {
		this.attr4 = attr4;
	}

	public void setAttr5(String attr5) {
		this.attr5 = attr5;
	}

	public void setAttr6(String attr6) {
		this.attr6 = attr6;
	}

	public void setAttr7(String attr7) {
		this.attr7 = attr7;
	}

	public void setAttr8(String attr8) {
		this.attr8 = attr8;
	}

	public void setAttr9(String attr9) {
		this.attr9 = attr9;
	}

	public void setAttr10(String attr10) {
		this.attr10 = attr10;
	}

	public void setAttr11(String attr11) {
		this.attr11 = attr11;
	}

	public void setAttr12(String attr12) {
		this.attr12 = attr12;
	}

	public void setAttr13(String attr13) {
		this.attr13 = attr13;
	}

	public void setAttr14(String attr14) {
		this.attr14 = attr14;
	}

	public String getAttr1() {
		return attr1;
	}

	public String getAttr2() {
		return attr2;
	}

	public String getAttr3() {
		return attr3;
	}

	public String getAttr4() {
		return attr4;
	}

	public String getAttr5() {
		return attr5;
	}

	public String getAttr6() {
		return attr6;
	}

	public String getAttr7() {
		return attr7;
	}

	public String getAttr8() {
		return attr8;
	}

	public String getAttr9() {
		return attr9;
	}

	public String getAttr10() {
		return attr10;
	}

	public String getAttr11() {
		return attr11;
	}

	public String getAttr12() {
		return attr12;
	}

	public String getAttr13() {
		return attr13;
	}

	public String getAttr14() {
		return attr14;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public UserStatus getAccount() {
		return account;
	}

	public void setAccount(UserStatus account) {
		this.account = account;
	}

	/**
	 * Stores one cell in the live table; a repeated row and column pair overwrites the previous
	 * string.
	 */
	public void putValue(Integer rowKey, Boolean columnKey, String value) {
		valueTable.put(rowKey, columnKey, value);
	}

	/**
	 * Returns the table itself rather than a copy, so changes made through it also change this
	 * record.
	 */
	public Table<Integer, Boolean, String> getValueTable() {
		return valueTable;
	}

	/**
	 * Works like putValue but writes to the separate alternate table, so the two tables never
	 * share cells.
	 */
	public void putAltValue(Integer rowKey, Boolean columnKey, String value) {
		altValueTable.put(rowKey, columnKey, value);
	}

	public Table<Integer, Boolean, String> getAltValueTable() {
		return altValueTable;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getNativeName() {
		return nativeName;
	}

	public void setNativeName(String nativeName) {
		this.nativeName = nativeName;
	}

	public Timestamp getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Timestamp updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getSecondaryKey() {
		return secondaryKey;
	}

	public void setSecondaryKey(String secondaryKey) {
		this.secondaryKey = secondaryKey;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public ImmutableSet<String> getCodeSet() {
		return codeSet;
	}

	public void setCodeSet(ImmutableSet<String> codeSet) {
		this.codeSet = codeSet;
	}

	public ImmutableSet<String> getAltCodeSet() {
		return altCodeSet;
	}

	public void setAltCodeSet(ImmutableSet<String> altCodeSet) {
		this.altCodeSet = altCodeSet;
	}

	public void setBelongedUserGroups(ImmutableSet<String> belongedUserGroups) {
		this.belongedUserGroups = belongedUserGroups;
	}

	/**
	 * Builds a record from the requested fields. Each IndexField writes its own value into the new
	 * record using the populator, the per-field caches and the context, so fieldSet decides which
	 * properties end up set and the rest stay null or empty.
	 */
	public static UserRecord load(Set<IndexField> fieldSet, UserAwareResultPopulator populator,
			Map<IndexField, Cache<String, String>> cacheMap, RecordContext context, Highlighter highlighter) {
		// The limit is read once before the loop, so a setSearchLimit call made while the loop is
		// running does not change this load.
		int fieldLimit = getSearchLimit();
		UserRecord resultRecord = new UserRecord();
		for (IndexField indexField : fieldSet) {
			indexField.populate(resultRecord, populator, cacheMap, context);
			// The check follows populate, so with a limit of zero the first field in fieldSet's
			// iteration order is still filled before the loop stops; an empty fieldSet fills
			// nothing.
			if (fieldLimit == 0) {
				break;
			}
		}
		// The highlighter is attached only after population, so highlighting applies when the
		// getters are called, not while the fields are being filled.
		resultRecord.setHighlighter(highlighter);
		return resultRecord;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public ImmutableSet<String> getSearchTags() {
		return searchTags;
	}

	public void setSearchTags(ImmutableSet<String> searchTags) {
		this.searchTags = searchTags;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getEmployeeNo() {
		return employeeNo;
	}

	public void setEmployeeNo(String employeeNo) {
		this.employeeNo = employeeNo;
	}

	public String getEmploymentCountry() {
		return employmentCountry;
	}

	public void setEmploymentCountry(String employmentCountry) {
		this.employmentCountry = employmentCountry;
	}

	public String getExchangeServerId() {
		return exchangeServerId;
	}

	public void setExchangeServerId(String exchangeServerId) {
		this.exchangeServerId = exchangeServerId;
	}

	public String getHrManagerName() {
		return hrManagerName;
	}

	public void setHrManagerName(String hrManagerName) {
		this.hrManagerName = hrManagerName;
	}

	public String getPrimaryOrgIdPath() {
		return primaryOrgIdPath;
	}

	public void setPrimaryOrgIdPath(String primaryOrgIdPath) {
		this.primaryOrgIdPath = primaryOrgIdPath;
	}

	public String getPrimaryOrgDescPath() {
		return primaryOrgDescPath;
	}

	public void setPrimaryOrgDescPath(String primaryOrgDescPath) {
		this.primaryOrgDescPath = primaryOrgDescPath;
	}

	public String getMetaId() {
		return metaId;
	}

	public void setMetaId(String metaId) {
		this.metaId = metaId;
	}

	public void setLanguagePref(String languagePref) {
		this.languagePref = languagePref;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public void setPersonalTitle(String personalTitle) {
		this.personalTitle = personalTitle;
	}

	public void setPostalCodeZip(String postalCodeZip) {
		this.postalCodeZip = postalCodeZip;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getManagerName() {
		return managerName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public Timestamp getJoinDate() {
		return joinDate;
	}

	public void setJoinDate(Timestamp joinDate) {
		this.joinDate = joinDate;
	}

	public String getLeafOrgId() {
		return leafOrgId;
	}

	public void setLeafOrgId(String leafOrgId) {
		this.leafOrgId = leafOrgId;
	}

	public String getOrgDescPath() {
		return orgDescPath;
	}

	public void setOrgDescPath(String orgDescPath) {
		this.orgDescPath = orgDescPath;
	}

	/**
	 * Changes the limit for every record and every later load, because the field is static.
	 */
	public static void setSearchLimit(int searchLimit) {
		UserRecord.searchLimit = searchLimit;
	}

	public static int getSearchLimit() {
		return searchLimit;
	}

	public static int getDefaultLimit() {
		// Returns 50 only when the search limit is zero and 0 otherwise, so with the class-load
		// value of 23 it returns 0.
		return getSearchLimit() == 0 ? 50 : 0;
	}

}
