package com.lorlator.appl.user.search;

import com.google.common.base.Function;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.manager.CategorizedValueList;
import com.lorlator.appl.manager.ValueCategory;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.index.Indexable;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserRecord implements Indexable
{

	private String userId;

	private String salutation;

	private String firstName;

	private String lastName;

	private String displayName;

	private String nickName;

	private String email;

	private String phone;

	private String fax;

	private Boolean deleted;

        private String mobile;

        private String address1;

	private String address2;

	private String city;

	private String state;

	private String zip;

	private Timestamp createdDate;

	private ImmutableSet<String> roles;

	private ImmutableSet<String> groups;

	private String accountType;

	private String status;

	private ImmutableSet<String> allowedOrgs = ImmutableSet.of();

	private ImmutableSet<String> allowedGroups = ImmutableSet.of();

	private ImmutableSet<String> restrictedRoles = ImmutableSet.of();

	private ImmutableSet<String> permissions;

	private String locale = null;

	private boolean active;

	private String department;

	private String jobTitle;

	private String manager;

	private String employeeType;

	private String costCenter;

	private String location;

	private String division;

	private String region;

	private String country;

	private String language;

	private String dateFormat;

	private String numberFormat;

	private String hireDate;

	private String terminationDate;

	private String reportsTo;

	private String costGroup;

	private String extension;

	private String pager;

	private String badgeNumber;

	private String taxId;

	private String preferredName;

	private String secondaryEmail;

	private String externalId;

	private ImmutableSet<String> tags = ImmutableSet.of();

	private List<? extends DynamicAttribute2> dynamicAttributes = Lists
			.newArrayList();

	private Table<Integer, Boolean, String> primaryValues = HashBasedTable
			.create();

	private Table<Integer, Boolean, String> secondaryValues = HashBasedTable
			.create();

	private Timestamp lastModifiedDate;

	public static final Function<UserRecord, String> TO_NAME = new ActionMetadata();

	// For User Cache
	private CategorizedValueList userCache;

	public UserRecord()
	{
	}

	public UserRecord(final String userid, final UserName name,
			final String email, final String phone, final String fax,
			final String mobile, final String address1,
			final String address2, final String city, final String state,
			final String zip, final Timestamp createdDate,
			final String accountType, final String status,
			final boolean active, final String department,
			final String jobTitle, final String manager,
			final String employeeType, final String costCenter,
			final String location, final String division,
			final String region, final String country, final String language,
			final String dateFormat, final String numberFormat,
			final String hireDate, final String terminationDate,
			final String reportsTo, final String costGroup,
			final String extension, final String pager,
			final Timestamp lastModifiedDate, final String badgeNumber,
			final String taxId, final String preferredName,
			final String secondaryEmail, final String externalId)
	{
		this.userId = userid;
		this.firstName = name != null ? name.getFirstName() : null;
		this.lastName = name != null ? name.getLastName() : null;
		this.displayName = name != null ? name.getDisplayName() : null;
		this.email = email;
		this.phone = phone;
		this.fax = fax;
		this.mobile = mobile;
		this.address1 = address1;
		this.nickName = name != null ? name.getNickName() : null;
		this.state = state;
		this.zip = zip;
		this.address2 = address2;
		this.city = city;
		this.createdDate = createdDate;
		this.roles = ImmutableSet.of();
		this.groups = ImmutableSet.of();
		this.accountType = accountType;
		this.status = status;
		this.active = active;
		this.department = department;
		this.jobTitle = jobTitle;
		this.manager = manager;
		this.employeeType = employeeType;
		this.costCenter = costCenter;
		this.location = location;
		this.division = division;
		this.region = region;
		this.country = country;
		this.language = language;
		this.dateFormat = dateFormat;
		this.numberFormat = numberFormat;
		this.hireDate = hireDate;
		this.terminationDate = terminationDate;
		this.reportsTo = reportsTo;
		this.costGroup = costGroup;
		this.extension = extension;
		this.pager = pager;
		this.lastModifiedDate = lastModifiedDate;
		this.badgeNumber = badgeNumber;
		this.taxId = taxId;
		this.preferredName = preferredName;
		this.secondaryEmail = secondaryEmail;
		this.externalId = externalId;
		this.permissions = ImmutableSet.of();
		this.salutation = name == null ? null : name.getSalutation();
	}

	@Override
	public String getId()
	{
		return userId;
	}

	/**
	 * @return the firstName
	 */
	public String getFirstName()
	{
		return firstName;
	}

	/**
	 * @return the lastName
	 */
	public String getLastName()
	{
		return lastName;
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName()
	{
		return nickName;
	}

	/**
	 * @return the email
	 */
	public String getEmail()
	{
		return email;
	}

	/**
	 * @return the phone
	 */
	public String getPhone()
	{
		return phone;
	}

	/**
	 * @return the fax
	 */
	public String getFax()
	{
		return fax;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile()
	{
		return mobile;
	}

	/**
	 * @return the address1
	 */
	public String getAddress1()
	{
		return address1;
	}

	/**
	 * @return the address2
	 */
	public String getAddress2()
	{
		return address2;
	}

	public void setAddress1(final String address1)
	{
		this.address1 = address1;
	}

	/**
	 * @return the city
	 */
	public String getCity()
	{
		return city;
	}

	/**
	 * @return the salutation
	 */
	public String getSalutation()
	{
		return salutation;
	}

	/**
	 * @return the state
	 */
	public String getState()
	{
		return state;
	}

	/**
	 * @return the zip
	 */
	public String getZip()
	{
		return zip;
	}

	/**
	 * @return the createdDate
	 */
	public Timestamp getCreatedDate()
	{
		return createdDate;
	}

	public Set<String> getRoles()
	{
		return roles;
	}

	public void setRoles(final ImmutableSet<String> roles)
	{
		this.roles = roles;
	}

	public void setGroups(final ImmutableSet<String> groups)
	{
		this.groups = groups;
	}

	public Set<String> getGroups()
	{
		return groups;
	}

	public void setPermissions(final ImmutableSet<String> perms)
	{
		this.permissions = perms;
	}

	public Set<String> getPermissions()
	{
		return permissions;
	}

	public String getAccountType()
	{
		return accountType;
	}

	public void setAccountType(final String type)
	{
		this.accountType = type;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(final String status)
	{
		this.status = status;
	}

	public ImmutableSet<String> getAllowedOrgs()
	{
		return allowedOrgs;
	}

	public void setAllowedOrgs(final ImmutableSet<String> allowedOrgs)
	{
		this.allowedOrgs = allowedOrgs;
	}

	public ImmutableSet<String> getAllowedGroups()
	{
		return allowedGroups;
	}

	public void setAllowedGroups(final ImmutableSet<String> allowedGroups)
	{
		this.allowedGroups = allowedGroups;
	}

	public String getLocale()
	{
		return locale;
	}

	public void setLocale(final String locale)
	{
		this.locale = locale;
	}

	/**
	 * @return the active
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * @return the department
	 */
	public String getDepartment()
	{
		return department;
	}

	/**
	 * @return the jobTitle
	 */
	public String getJobTitle()
	{
		return jobTitle;
	}

	/**
	 * @return the manager
	 */
	public String getManager()
	{
		return manager;
	}

	/**
	 * @return the employeeType
	 */
	public String getEmployeeType()
	{
		return employeeType;
	}

	/**
	 * @return the costCenter
	 */
	public String getCostCenter()
	{
		return costCenter;
	}

	/**
	 * @return the location
	 */
	public String getLocation()
	{
		return location;
	}

	/**
	 * @return the division
	 */
	public String getDivision()
	{
		return division;
	}

	/**
	 * @return the region
	 */
	public String getRegion()
	{
		return region;
	}

	/**
	 * @return the country
	 */
	public String getCountry()
	{
		return country;
	}

	/**
	 * @return the language
	 */
	public String getLanguage()
	{
		return language;
	}

	/**
	 * @return the dateFormat
	 */
	public String getDateFormat()
	{
		return dateFormat;
	}

	/**
	 * @return the numberFormat
	 */
	public String getNumberFormat()
	{
		return numberFormat;
	}

	/**
	 * @return the hireDate
	 */
	public String getHireDate()
	{
		return hireDate;
	}

	/**
	 * @return the terminationDate
	 */
	public String getTerminationDate()
	{
		return terminationDate;
	}

	/**
	 * @return the dynamicAttributes
	 */
	public List<? extends DynamicAttribute2> getDynamicAttributes()
	{
		return dynamicAttributes;
	}

	/**
	 * @param dynamicAttributes
	 *            the dynamicAttributes to set
	 */
	public void setDynamicAttributes(final List<? extends DynamicAttribute2> dynamicAttributes)
	{
		this.dynamicAttributes = dynamicAttributes;
	}

	public void putPrimaryValue(final Integer colId, final Boolean more,
			final String value)
	{
		primaryValues.put(colId, more, value);
	}

	public Map<Integer, String> getPrimaryValuesByFlag(final Boolean more)
	{
		return primaryValues.column(more);
	}

	public void putSecondaryValue(final Integer colId, final Boolean more,
			final String value)
	{
		secondaryValues.put(colId, more, value);
	}

	public Map<Integer, String> getSecondaryValuesByFlag(final Boolean more)
	{
		return secondaryValues.column(more);
	}

	/**
	 * @return the reportsTo
	 */
	public String getReportsTo()
	{
		return reportsTo;
	}

	/**
	 * @return the costGroup
	 */
	public String getCostGroup()
	{
		return costGroup;
	}

	/**
	 * @return the extension
	 */
	public String getExtension()
	{
		return extension;
	}

	/**
	 * @return the pager
	 */
	public String getPager()
	{
		return pager;
	}

	/**
	 * @return the badgeNumber
	 */
	public String getBadgeNumber()
	{
		return badgeNumber;
	}

	/**
	 * @return the taxId
	 */
	public String getTaxId()
	{
		return taxId;
	}

	/**
	 * @return the lastModifiedDate
	 */
	public Timestamp getLastModifiedDateValue()
	{
		return lastModifiedDate;
	}

	/**
	 * @return the org
	 */
	
	public List<String> getOrgs()
	{
		return userCache != null ? (List<String>) userCache.getValuesByCategory().get(
				ValueCategory.ORG) : null;
	}

	/**
	 * @return the usergroups
	 */
	
	public List<String> getUserGroups()
	{
		return userCache != null ? (List<String>) userCache.getValuesByCategory().get(
				ValueCategory.USER_GROUP) : null;
	}

	/**
	 * @return the users
	 */
	
	public List<String> getUsers()
	{
		return userCache != null ? (List<String>) userCache.getValuesByCategory().get(
				ValueCategory.USER) : null;
	}

	/**
	 * @param userCache
	 *            the userCache to set
	 */
	public void setUserCache(final CategorizedValueList userCache)
	{
		this.userCache = userCache;
	}

	/**
	 * @return the restrictedRoles
	 */
	public ImmutableSet<String> getReadOnlyRoles()
	{
		return restrictedRoles;
	}

	/**
	 * @param restrictedRoles
	 *            the restrictedRoles to set
	 */
	public void setRestrictedRoles(final ImmutableSet<String> restrictedRoles)
	{
		this.restrictedRoles = restrictedRoles;
	}

	/**
	 * @return the primaryValues
	 */
	public Table<Integer, Boolean, String> getPrimaryValues()
	{
		return primaryValues;
	}

	/**
	 * @param primaryValues
	 *            the primaryValues to set
	 */
	public void setPrimaryValues(
			final Table<Integer, Boolean, String> primaryValues)
	{
		this.primaryValues = primaryValues;
	}

	/**
	 * @return the secondaryValues
	 */
	public Table<Integer, Boolean, String> getSecondaryValues()
	{
		return secondaryValues;
	}

	/**
	 * @param secondaryValues
	 *            the secondaryValues to set
	 */
	public void setSecondaryValues(
			final Table<Integer, Boolean, String> secondaryValues)
	{
		this.secondaryValues = secondaryValues;
	}

	/**
	 * @return the userCache
	 */
	public CategorizedValueList getUserCache()
	{
		return userCache;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(final String userId)
	{
		this.userId = userId;
	}

	/**
	 * @param firstName
	 *            the firstName to set
	 */
	public void setFirstName(final String firstName)
	{
		this.firstName = firstName;
	}

	/**
	 * @param lastName
	 *            the lastName to set
	 */
	public void setLastName(final String lastName)
	{
		this.lastName = lastName;
	}

	/**
	 * @param displayName
	 *            the displayName to set
	 */
	public void setDisplayName(final String displayName)
	{
		this.displayName = displayName;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(final String nickName)
	{
		this.nickName = nickName;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(final String email)
	{
		this.email = email;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(final String phone)
	{
		this.phone = phone;
	}

	/**
	 * @param fax
	 *            the fax to set
	 */
	public void setFax(final String fax)
	{
		this.fax = fax;
	}

	/**
	 * @param mobile
	 *            the mobile to set
	 */
	public void setMobile(final String mobile)
	{
		this.mobile = mobile;
	}

	/**
	 * @param address2
	 *            the address2 to set
	 */
	public void setAddress2(final String address2)
	{
		this.address2 = address2;
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(final String city)
	{
		this.city = city;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(final String state)
	{
		this.state = state;
	}

	/**
	 * @param zip
	 *            the zip to set
	 */
	public void setZip(final String zip)
	{
		this.zip = zip;
	}

	/**
	 * @param createdDate
	 *            the createdDate to set
	 */
	public void setCreatedDate(final Timestamp createdDate)
	{
		this.createdDate = createdDate;
	}

	/**
	 * @param lastModifiedDate
	 *            the lastModifiedDate to set
	 */
	public void setLastModifiedDate(final Timestamp lastModifiedDate)
	{
		this.lastModifiedDate = lastModifiedDate;
	}

	/**
	 * @param active
	 *            the active to set
	 */
	public void setActive(final boolean active)
	{
		this.active = active;
	}

	/**
	 * @param salutation
	 *            the salutation to set
	 */
	public void setSalutation(final String salutation)
	{
		this.salutation = salutation;
	}

	/**
	 * @param department
	 *            the department to set
	 */
	public void setDepartment(final String department)
	{
		this.department = department;
	}

	/**
	 * @param jobTitle
	 *            the jobTitle to set
	 */
	public void setJobTitle(final String jobTitle)
	{
		this.jobTitle = jobTitle;
	}

	/**
	 * @param manager
	 *            the manager to set
	 */
	public void setManager(final String manager)
	{
		this.manager = manager;
	}

	/**
	 * @param employeeType
	 *            the employeeType to set
	 */
	public void setEmployeeType(final String employeeType)
	{
		this.employeeType = employeeType;
	}

	/**
	 * @param costCenter
	 *            the costCenter to set
	 */
	public void setCostCenter(final String costCenter)
	{
		this.costCenter = costCenter;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(final String location)
	{
		this.location = location;
	}

	/**
	 * @param division
	 *            the division to set
	 */
	public void setDivision(final String division)
	{
		this.division = division;
	}

	/**
	 * @param region
	 *            the region to set
	 */
	public void setRegion(final String region)
	{
		this.region = region;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(final String country)
	{
		this.country = country;
	}

	/**
	 * @param language
	 *            the language to set
	 */
	public void setLanguage(final String language)
	{
		this.language = language;
	}

	/**
	 * @param dateFormat
	 *            the dateFormat to set
	 */
	public void setDateFormat(final String dateFormat)
	{
		this.dateFormat = dateFormat;
	}

	/**
	 * @param numberFormat
	 *            the numberFormat to set
	 */
	public void setNumberFormat(final String numberFormat)
	{
		this.numberFormat = numberFormat;
	}

	/**
	 * @param hireDate
	 *            the hireDate to set
	 */
	public void setHireDate(final String hireDate)
	{
		this.hireDate = hireDate;
	}

	/**
	 * @param terminationDate
	 *            the terminationDate to set
	 */
	public void setTerminationDate(final String terminationDate)
	{
		this.terminationDate = terminationDate;
	}

	/**
	 * @param reportsTo
	 *            the reportsTo to set
	 */
	public void setReportsTo(final String reportsTo)
	{
		this.reportsTo = reportsTo;
	}

	/**
	 * @param costGroup
	 *            the costGroup to set
	 */
	public void setCostGroup(final String costGroup)
	{
		this.costGroup = costGroup;
	}

	/**
	 * @param extension
	 *            the extension to set
	 */
	public void setExtension(final String extension)
	{
		this.extension = extension;
	}

	/**
	 * @param pager
	 *            the pager to set
	 */
	public void setPager(final String pager)
	{
		this.pager = pager;
	}

	/**
	 * @param badgeNumber
	 *            the badgeNumber to set
	 */
	public void setBadgeNumber(final String badgeNumber)
	{
		this.badgeNumber = badgeNumber;
	}

	/**
	 * @param taxId
	 *            the taxId to set
	 */
	public void setTaxId(final String taxId)
	{
		this.taxId = taxId;
	}

	/**
	 * @param preferredName
	 *            the preferredName to set
	 */
	public void setPreferredName(final String preferredName)
	{
		this.preferredName = preferredName;
	}

	/**
	 * @param secondaryEmail
	 *            the secondaryEmail to set
	 */
	public void setSecondaryEmail(final String secondaryEmail)
	{
		this.secondaryEmail = secondaryEmail;
	}

	/**
	 * @param externalId
	 *            the externalId to set
	 */
	public void setExternalId(final String externalId)
	{
		this.externalId = externalId;
	}

	@Override
	public String getLabel()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the deleted
	 */
	public Boolean getDeleted()
	{
		return deleted;
	}

	/**
	 * @param deleted
	 *            the deleted to set
	 */
	public void setDeleted(final Boolean deleted)
	{
		this.deleted = deleted;
	}

	/**
	 * @return the preferredName
	 */
	public String getPreferredName()
	{
		return preferredName;
	}

	/**
	 * @return the secondaryEmail
	 */
	public String getSecondaryEmail()
	{
		return secondaryEmail;
	}

	/**
	 * @return the externalId
	 */
	public String getExternalId()
	{
		return externalId;
	}

	/**
	 * @return the tags
	 */
	public ImmutableSet<String> getTags()
	{
		return tags;
	}

	/**
	 * @param tags
	 *            the tags to set
	 */
	public void setTags(final ImmutableSet<String> tags)
	{
		this.tags = tags;
	}
}
