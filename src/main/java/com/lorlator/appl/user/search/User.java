/*
 * Holds one user's searchable data in mutable fields with plain getters and setters, and adds two
 * attribute maps that can be read as stored or with each value replaced by its SHA-256 hex digest.
 * Setters keep the reference they are given, and the getters of collections and maps return the
 * live object, so the code that fills a User and the code that reads it share the same
 * collections. No field is checked or derived here; only the hashing readers compute anything.
 */
package com.lorlator.appl.user.search;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * A user as the user search indexes it: the person's names, contact and organization data,
 * what the user supervises, and the dynamic attribute values.
 */
public class User {
	/**
	 * The three identifiers are separate fields, and nothing here links them or checks that they
	 * are set; each stays null until the code that builds the user calls its setter.
	 */
	private String id;
	private String key;
	private String metaId;
	private String givenName;
	private String middleName;
	private String familyName;
	private String otherName;
	private String suffix;
	private String personalTitle;
	private String email;
	private String phone;
	private String status;
	private String role;
	private String jobTitle;
	private String employeeNo;
	private String managerName;
	private String hrManagerName;
	private String orgIdPath;
	private String orgDescPath;
	private String primaryOrgIdPath;
	private String primaryOrgDescPath;
	private String orgLevel1Id;
	private String leafOrgId;
	private String departmentId;
	private String departmentName;
	private String domainId;
	private String daId;
	private String locationCode;
	private String languagePref;
	private String exchangeServerId;
	private String profilePictUrl;
	private String viewingConstraints;
	private String addressLine1;
	private String provinceState;
	private String postalCodeZip;
	private String employmentCountry;
	private String notes;
	/**
	 * A Date is mutable and is kept by reference; neither the setter nor the getter copies it, so
	 * changing the Date a caller got back changes this user's join date too.
	 */
	private Date joinDate;
	/**
	 * A Boolean wrapper, so it has three states: null until set, then true or false. A caller that
	 * unboxes it, as in if (user.getPublicActivity()), throws NullPointerException on a user that
	 * never had it set.
	 */
	private Boolean publicActivity;
	/**
	 * A primitive boolean, so unlike publicActivity it is false, not null, until set.
	 */
	private boolean profile;
	/**
	 * Each collection starts as an empty list rather than null, so a user whose lists were never
	 * filled still yields empty collections that can be iterated. A setter called with null
	 * replaces the list, and the matching getter then returns null.
	 */
	private Collection<String> jobProfileIds = new ArrayList<>();
	private Collection<String> supervisedOrganizations = new ArrayList<>();
	private Collection<String> supervisedUserGroups = new ArrayList<>();
	private Collection<String> belongedOrganizations = new ArrayList<>();
	private Collection<String> belongedPrimaryOrganizations = new ArrayList<>();
	private Collection<String> belongedUserGroups = new ArrayList<>();
	private Collection<String> allRoles = new ArrayList<>();
	private Collection<String> competencyAndProficiencies = new ArrayList<>();
	private Collection<String> adminOrgPermissionTemplateIds = new ArrayList<>();
	private String currentPid;
	/**
	 * LinkedHashMap keeps entries in insertion order, and hashed copies them in that same order. A
	 * map passed to the setter replaces this one, and its own ordering then applies.
	 */
	private Map<Integer, String> attributeValues = new LinkedHashMap<>();
	private Map<Integer, String> extendedAttributeValues = new LinkedHashMap<>();
	/**
	 * Kept apart from the two value maps above; nothing in this class keeps them consistent with
	 * each other.
	 */
	private Collection<DynamicAttribute2> dynamicAttributes = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMetaId() {
		return metaId;
	}

	public void setMetaId(String metaId) {
		this.metaId = metaId;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getPersonalTitle() {
		return personalTitle;
	}

	public void setPersonalTitle(String personalTitle) {
		this.personalTitle = personalTitle;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getEmployeeNo() {
		return employeeNo;
	}

	public void setEmployeeNo(String employeeNo) {
		this.employeeNo = employeeNo;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public String getHrManagerName() {
		return hrManagerName;
	}

	public void setHrManagerName(String hrManagerName) {
		this.hrManagerName = hrManagerName;
	}

	public String getOrgIdPath() {
		return orgIdPath;
	}

	public void setOrgIdPath(String orgIdPath) {
		this.orgIdPath = orgIdPath;
	}

	public String getOrgDescPath() {
		return orgDescPath;
	}

	public void setOrgDescPath(String orgDescPath) {
		this.orgDescPath = orgDescPath;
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

	public String getOrgLevel1Id() {
		return orgLevel1Id;
	}

	public void setOrgLevel1Id(String orgLevel1Id) {
		this.orgLevel1Id = orgLevel1Id;
	}

	public String getLeafOrgId() {
		return leafOrgId;
	}

	public void setLeafOrgId(String leafOrgId) {
		this.leafOrgId = leafOrgId;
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

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public String getDaId() {
		return daId;
	}

	public void setDaId(String daId) {
		this.daId = daId;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getLanguagePref() {
		return languagePref;
	}

	public void setLanguagePref(String languagePref) {
		this.languagePref = languagePref;
	}

	public String getExchangeServerId() {
		return exchangeServerId;
	}

	public void setExchangeServerId(String exchangeServerId) {
		this.exchangeServerId = exchangeServerId;
	}

	public String getProfilePictUrl() {
		return profilePictUrl;
	}

	public void setProfilePictUrl(String profilePictUrl) {
		this.profilePictUrl = profilePictUrl;
	}

	public String getViewingConstraints() {
		return viewingConstraints;
	}

	public void setViewingConstraints(String viewingConstraints) {
		this.viewingConstraints = viewingConstraints;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getProvinceState() {
		return provinceState;
	}

	public void setProvinceState(String provinceState) {
		this.provinceState = provinceState;
	}

	public String getPostalCodeZip() {
		return postalCodeZip;
	}

	public void setPostalCodeZip(String postalCodeZip) {
		this.postalCodeZip = postalCodeZip;
	}

	public String getEmploymentCountry() {
		return employmentCountry;
	}

	public void setEmploymentCountry(String employmentCountry) {
		this.employmentCountry = employmentCountry;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Date getJoinDate() {
		return joinDate;
	}

	public void setJoinDate(Date joinDate) {
		this.joinDate = joinDate;
	}

	/**
	 * Returns null for a user whose setting was never given; see the field.
	 */
	public Boolean getPublicActivity() {
		return publicActivity;
	}

	public void setPublicActivity(Boolean publicActivity) {
		this.publicActivity = publicActivity;
	}

	public boolean isProfile() {
		return profile;
	}

	public void setProfile(boolean profile) {
		this.profile = profile;
	}

	/**
	 * Returns the stored collection itself, so adding to the result adds to this user.
	 */
	public Collection<String> getJobProfileIds() {
		return jobProfileIds;
	}

	/**
	 * Stores the given collection itself, not a copy, and later changes the caller makes show
	 * through; null is stored as given. The other collection setters below work the same way.
	 */
	public void setJobProfileIds(Collection<String> jobProfileIds) {
		this.jobProfileIds = jobProfileIds;
	}

	public Collection<String> getSupervisedOrganizations() {
		return supervisedOrganizations;
	}

	public void setSupervisedOrganizations(Collection<String> supervisedOrganizations) {
		this.supervisedOrganizations = supervisedOrganizations;
	}

	public String getCurrentPid() {
		return currentPid;
	}

	public void setCurrentPid(String currentPid) {
		this.currentPid = currentPid;
	}

	public Collection<String> getBelongedOrganizations() {
		return belongedOrganizations;
	}

	public void setBelongedOrganizations(Collection<String> belongedOrganizations) {
		this.belongedOrganizations = belongedOrganizations;
	}

	public Collection<String> getBelongedPrimaryOrganizations() {
		return belongedPrimaryOrganizations;
	}

	public void setBelongedPrimaryOrganizations(Collection<String> belongedPrimaryOrganizations) {
		this.belongedPrimaryOrganizations = belongedPrimaryOrganizations;
	}

	public Collection<String> getBelongedUserGroups() {
		return belongedUserGroups;
	}

	public void setBelongedUserGroups(Collection<String> belongedUserGroups) {
		this.belongedUserGroups = belongedUserGroups;
	}

	public Collection<String> getAllRoles() {
		return allRoles;
	}

	public void setAllRoles(Collection<String> allRoles) {
		this.allRoles = allRoles;
	}

	public Collection<String> getCompetencyAndProficiencies() {
		return competencyAndProficiencies;
	}

	public void setCompetencyAndProficiencies(Collection<String> competencyAndProficiencies) {
		this.competencyAndProficiencies = competencyAndProficiencies;
	}

	public Collection<String> getAdminOrgPermissionTemplateIds() {
		return adminOrgPermissionTemplateIds;
	}

	public void setAdminOrgPermissionTemplateIds(Collection<String> adminOrgPermissionTemplateIds) {
		this.adminOrgPermissionTemplateIds = adminOrgPermissionTemplateIds;
	}

	public Collection<String> getSupervisedUserGroups() {
		return supervisedUserGroups;
	}

	public void setSupervisedUserGroups(Collection<String> supervisedUserGroups) {
		this.supervisedUserGroups = supervisedUserGroups;
	}

	/**
	 * The dynamic attribute values by attribute id. With {@code useHash} each value is given as
	 * the SHA-256 hex digest of its text, for attributes the index must not hold in clear.
	 */
	public Map<Integer, String> getAttributeValues(boolean useHash) {
		// With useHash false the stored map itself comes back, live and writable. With true a new
		// map is built on each call and the stored one is left untouched. Example: {3 -> "Sales"}
		// becomes {3 -> a 64-character lowercase hex string}; the same text always gives the same
		// digest, so equality matches still work, but the text cannot be read back from the
		// result.
		return useHash ? hashed(attributeValues) : attributeValues;
	}

	/**
	 * The hashed view is built from whatever map is stored when it is asked for. If null is stored
	 * here, getAttributeValues(false) returns null and getAttributeValues(true) throws
	 * NullPointerException when hashed reads its entries.
	 */
	public void setAttributeValues(Map<Integer, String> attributeValues) {
		this.attributeValues = attributeValues;
	}

	/** The user's dynamic attributes, each with its key, value and type. */
	public Collection<DynamicAttribute2> getDynamicAttributes() {
		return dynamicAttributes;
	}

	public void setDynamicAttributes(Collection<DynamicAttribute2> dynamicAttributes) {
		this.dynamicAttributes = dynamicAttributes;
	}

	/** The extended attribute values by attribute id, hashed like {@link #getAttributeValues(boolean)}. */
	public Map<Integer, String> getExtendedAttributeValues(boolean useHash) {
		// Same as getAttributeValues: the live map without hashing, a fresh digested copy with it.
		// A null map passed to the setter below fails in hashed in the same way.
		return useHash ? hashed(extendedAttributeValues) : extendedAttributeValues;
	}

	public void setExtendedAttributeValues(Map<Integer, String> extendedAttributeValues) {
		this.extendedAttributeValues = extendedAttributeValues;
	}

	/**
	 * Copies into a new LinkedHashMap, so keys and their iteration order match the source and only
	 * the values change.
	 */
	private static Map<Integer, String> hashed(Map<Integer, String> values) {
		Map<Integer, String> result = new LinkedHashMap<>();
		for (Map.Entry<Integer, String> entry : values.entrySet()) {
			// A null value stays null instead of going to the digest, so an attribute with no
			// value keeps no value. Any other value is hashed from its UTF-8 bytes; an empty
			// string still yields a full 64-character digest.
			result.put(entry.getKey(), entry.getValue() == null ? null : DigestUtils.sha256Hex(entry.getValue()));
		}
		// The copy belongs to the caller; changing it never touches the user's map.
		return result;
	}
}
