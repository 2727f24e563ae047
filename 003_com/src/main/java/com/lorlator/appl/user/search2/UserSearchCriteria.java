/*
 * Carries the settings of one user search as a mutable bean: scalar filters, list filters, ordered
 * conditions, and index-keyed values and names. Most members are plain get/set pairs over one
 * field. Several list properties also have a Text form that uses ListText.join and ListText.split
 * over the same field, and a few getters create an empty list on first read. Conditions, the index
 * maps and the sub-criteria are final and handed out live. A static default value, shared by every
 * instance, is replaced by an empty string at class initialization if it is still null.
 */
package com.lorlator.appl.user.search2;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import com.lorlator.appl.filter.SourceDefinition;
import com.lorlator.appl.search.criteria.CriteriaMap;
import com.lorlator.appl.search.criteria.Toggleable;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.user.EmploymentStatus;
import com.lorlator.dao.competency.Column;
import com.lorlator.util.Converter;

public class UserSearchCriteria implements Toggleable {
  public static final int PAGE_SIZE = 8;
  public static final int NONE = -1;
  private String name;
  private String label;
  private String description;
  private String comment;
  private List<String> keywords;
  private List<String> tags;
  private List<String> categories;
  private List<String> regions;
  private List<String> roles;
  private String sortKey;
  private List<String> tokens;
  private List<String> rawTokens;
  private boolean primary;
  private String sourceName;
  private List<String> ids;
  private List<String> excludedIds;
  private List<String> departments;
  private List<String> groups;
  private String phone;
  private List<String> emails;
  private String street;
  private String city;
  private String zipCode;
  private Timestamp createdFrom;
  private Timestamp createdTo;
  private String status;
  private String channel;
  private String source;
  private UserName nameFilter;
  private SourceDefinition sourceDef;
  private Converter converter;
  private String prefix;
  private String suffix;
  private String middle;
  private String dateFormat;
  private String alias;
  private String patternText;
  private UserName nameType;
  private Timestamp startDate;
  private Timestamp endDate;
  private Timestamp modifiedFrom;
  private Timestamp modifiedTo;
  private String selectedValues;
  private String sortOrder;
  private boolean exactMatch;
  /**
   * Kept in insertion order: addCondition and addColumnCondition append to it, and getConditions
   * exposes this same list, so its order is the order in which conditions were added.
   */
  private final List<Condition> conditions = Lists.newLinkedList();
  /**
   * Maps a caller-chosen index to a value list; indexes need not be contiguous, and an index never
   * set reads back as null from getValues.
   */
  private final Map<Integer, List<String>> values = Maps.newHashMap();
  /**
   * Index-to-name map with the same null-on-missing behaviour; getNamesByIndex returns it live
   * rather than as a copy.
   */
  private final Map<Integer, String> namesByIndex = Maps.newHashMap();
  /**
   * Created once per instance and never replaced, so getSubCriteria always returns the same
   * object.
   */
  private final CriteriaMap subCriteria = new CriteriaMap();
  /**
   * A new criteria object starts enabled until setEnabled(false) is called.
   */
  private boolean enabled = true;
  private List<String> extraIds;
  private List<String> extraNames;
  private boolean flagged;
  /**
   * Start as empty lists, so getExtraFilters and getExtraValues return non-null unless a setter
   * stores null.
   */
  private List<String> extraFilters = new ArrayList<String>();
  private List<String> extraValues = new ArrayList<String>();
  private EmploymentStatus userType;
  private String deptCode;
  private String teamCode; 
  private String roleCode;
  private String branchCode;
  /**
   * Null until setFilterValues or addFilterValue runs; isFilterValuesEmpty treats null and an
   * empty list alike.
   */
  private List<String> filterValues;
  /**
   * Public, so callers can replace it directly as well as through setValueSet or addValue; like
   * filterValues, it may be null.
   */
  public List<String> valueSet;
  
  private Timestamp lastLogin;
  private Timestamp lastModified;
  /**
   * Static, so every instance sees one value, and setDefaultValue changes it for all of them.
   */
  private static String defaultValue;

  @Override
  public boolean isEnabled() {
    return enabled;
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getName() {
    return name;
  }

  
  public void setName(String s) {
    name = s;
  }

  
  public String getLabel() {
    return label;
  }

  
  public void setLabel(String s) {
    label = s;
  }

  
  public String getDescription() {
    return description;
  }

  
  public void setDescription(String s) {
    description = s;
  }

  
  public String getComment() {
    return comment;
  }

  
  public void setComment(String s) {
    comment = s;
  }

  
  /**
   * Creates and stores an empty list on first read, so callers can add to the result; after
   * setKeywords(null), the next call creates a fresh list. Tags, categories and regions below have
   * no such default and return null when unset.
   */
  public List<String> getKeywords() {
    if (keywords == null) {
      keywords = Lists.newArrayList();
    }
    return keywords;
  }

  
  public void setKeywords(List<String> l) {
    keywords = l;
  }

  
  public List<String> getTags() {
    return tags;
  }

  
  public void setTags(List<String> l) {
    tags = l;
  }

  
  public List<String> getCategories() {
    return categories;
  }

 
  public void setCategories(List<String> l) {
    categories = l;
  }

  
  public List<String> getRegions() {
    return regions;
  }

  
  public void setRegions(List<String> l) {
    regions = l;
  }
  
  public List<String> getRoles() {
	  return roles;
  }
	
  public void setRoles(List<String> list) {
	  roles = list;
  }

 
  public String getSortKey() {
    return sortKey;
  }

 
  public void setSortKey(String s) {
    sortKey = s;
  }

 
 
  public List<String> getIds() {
    return ids;
  }

  
  /**
   * Joins the ids list through ListText, and setIdsText goes the other way and replaces the list,
   * so the text form and the list form read and write one field. The same pairing holds for
   * excluded ids, departments, groups and emails.
   */
  public String getIdsText() {
    return ListText.join(ids);
  }

  
  public void setIds(List<String> l) {
    ids = l;
  }

  
  /**
   * Whatever list ListText.split returns becomes the field itself, discarding the previous list
   * rather than adding to it.
   */
  public void setIdsText(String s) {
    ids = ListText.split(s);
  }

 
  public List<String> getExcludedIds() {
    return excludedIds;
  }

  
  public String getExcludedIdsText() {
    return ListText.join(excludedIds);
  }

 
  public void setExcludedIds(List<String> l) {
    excludedIds = l;
  }

  
  public void setExcludedIdsText(String s) {
    excludedIds = ListText.split(s);
  }

  
  public List<String> getDepartments() {
    return departments;
  }

  
  public String getDepartmentsText() {
    return ListText.join(departments);
  }

  
  public void setDepartments(List<String> l) {
    departments = l;
  }

  
  public void setDepartmentsText(String s) {
    departments = ListText.split(s);
  }

  
  public List<String> getGroups() {
    return groups;
  }
  
  public String getGroupsText() {
    return ListText.join(groups);
  }

  
  public void setGroups(List<String> l) {
    groups = l;
  }

  
  public void setGroupsText(String s) {
    groups = ListText.split(s);
  }


  
  public String getPhone() {
    return phone;
  }

  
  public void setPhone(String s) {
    phone = s;
  }

  public List<String> getEmails() {
    return emails;
  }

  
  public String getEmailsText() {
    return ListText.join(emails);
  }

  
  public void setEmails(List<String> l) {
    emails = l;
  }

  
  public void setEmailsText(String s) {
    emails = ListText.split(s);
  }

  
  public String getStreet() {
    return street;
  }

  
  public void setStreet(String s) {
    street = s;
  }

  
  public String getCity() {
    return city;
  }

  
  public void setCity(String s) {
    city = s;
  }
  
  public String getZipCode() {
    return zipCode;
  }

  
  public void setZipCode(String s) {
    zipCode = s;
  }

  
  public Timestamp getCreatedFrom() {
    return createdFrom;
  }

  
  public void setCreatedFrom(Timestamp ts) {
    createdFrom = ts;
  }

  
  public Timestamp getCreatedTo() {
    return createdTo;
  }

  
  public void setCreatedTo(Timestamp ts) {
    createdTo = ts;
  }

  
  public String getStatus() {
    return status;
  }

  
  public void setStatus(String s) {
    status = s;
  }

  
  public String getChannel() {
    return channel;
  }

  
  public void setChannel(String s) {
    channel = s;
  }

  
  public String getSource() {
    return source;
  }

  
  public void setSource(String s) {
    source = s;
  }

  
  public UserName getNameFilter() {
    return nameFilter;
  }

  
  public void setNameFilter(UserName nameFilter) {
    this.nameFilter = nameFilter;
  }

  /**
   * @return the comma separated selected values as a set, empty when none are set
   */
  public Set<String> getExcludedNames() {
    // Splits selectedValues on commas without trimming, so "a, b,a" gives {"a", " b"}: duplicates
    // collapse but surrounding spaces stay. A null or whitespace-only value yields an empty set.
    // Each call builds a new set, so changing it does not alter selectedValues.
    if (StringUtils.isNotBlank(getSelectedValues())) {
      return Sets.newHashSet(getSelectedValues().split(","));
    }
    return Sets.newHashSet();
  }
 

  
  public String getSelectedValues() {
    return selectedValues;
  }

  
  public void setSelectedValues(String selectedValues) {
    this.selectedValues = selectedValues;
  }

  
  public boolean isExactMatch() {
    return exactMatch;
  }

  
  public void setExactMatch(boolean exactMatch) {
    this.exactMatch = exactMatch;
  }
  
  

  
  /**
   * The condition has no Column attached, and the column classes in this package read getColumn()
   * without a null check, so setColumn must be called before such a condition is shown in them.
   */
  public void addCondition(String l, List<String> v) {
    conditions.add(new Condition(l, v));
  }
  
  /**
   * Uses the column's name as the condition label and attaches the column, so the table columns
   * can read its options and choice data; column must be non-null because getName is called on it.
   */
  public void addColumnCondition(Column column, List<String> values) {
    Condition condition = new Condition(column.getName(), values);
    condition.setColumn(column);
    conditions.add(condition);
  }

  
  /**
   * Returns the live list, not a copy; callers that add or remove here change this criteria
   * object.
   */
  public List<Condition> getConditions() {
    return conditions;
  }

  
  public String getSortOrder() {
    return sortOrder;
  }

  
  public void setSortOrder(String sortOrder) {
    this.sortOrder = sortOrder;
  }

  
  /**
   * The int is boxed to an Integer key, and an index that was never set returns null rather than
   * an empty list.
   */
  public List<String> getValues(int idx) {
    return values.get(idx);
  }

  
  /**
   * Replaces any list already stored at that index.
   */
  public void setValues(int idx, List<String> l) {
    values.put(idx, l);
  }

  
  public String getNameByIndex(int idx) {
    return namesByIndex.get(idx);
  }

  
  public Map<Integer, String> getNamesByIndex() {
    return namesByIndex;
  }

  
  /**
   * Overwrites any name already stored at idx.
   */
  public void setNameByIndex(int idx, String s) {
    namesByIndex.put(idx, s);
  }
  
  public CriteriaMap getSubCriteria() {
    return subCriteria;
  }
  
  
  public Converter getConverter() {
    return converter;
  }

  public void setConverter(Converter c) {
    converter = c;
  }
  
  public EmploymentStatus getUserType() {
    return userType;
  }

  /**
   * Takes a String and converts it through EmploymentStatus.fromString, while getUserType returns
   * the enum, so the stored value is whatever fromString yields for the given text.
   */
  public void setUserType(String userType) {
    this.userType = EmploymentStatus.fromString(userType);
  }

  public String getDeptCode() {
    return deptCode;
  }

  public void setDeptCode(String deptCode) {
    this.deptCode = deptCode;
  }

  public String getTeamCode() {
    return teamCode;
  }

  public void setTeamCode(String teamCode) {
    this.teamCode = teamCode;
  }

  public String getRoleCode() {
    return roleCode;
  }

  public void setRoleCode(String roleCode) {
    this.roleCode = roleCode;
  }
  
  public String getBranchCode() {
    return branchCode;
  }

  public void setBranchCode(String branchCode) {
    this.branchCode = branchCode;
  }
  
  public boolean isFilterValuesEmpty() {
    return filterValues == null || filterValues.isEmpty();
  }
  
  public List<String> getFilterValues() {
    return filterValues;
  }

  public void setFilterValues(List<String> filterValues) {
    this.filterValues = filterValues;
  }
  
  
  /**
   * Creates the list on first use, then appends; duplicates are kept and insertion order is
   * preserved.
   */
  public void addFilterValue(String filterValue) {
    if (filterValues == null) {
      filterValues = new ArrayList<String>();
    }
    filterValues.add(filterValue);
  }
  

  public boolean isValueSetEmpty() {
    return valueSet == null || valueSet.isEmpty();
  }
  
  public List<String> getValueSet() {
    return valueSet;
  }

  public void setValueSet(List<String> valueSet) {
    this.valueSet = valueSet;
  }
  
  
  
  /**
   * Applies the same lazy creation as addFilterValue to the public valueSet field.
   */
  public void addValue(String value) {
    if (valueSet == null) {
      valueSet = new ArrayList<String>();
    }
    valueSet.add(value);
  }

  public Timestamp getLastLogin() {
    return lastLogin;
  }

  public void setLastLogin(Timestamp lastLogin) {
    this.lastLogin = lastLogin;
  }

  public Timestamp getLastModified() {
    return lastModified;
  }

  public void setLastModified(Timestamp lastModified) {
    this.lastModified = lastModified;
  }
  

  private String code;
  public String getCode() {
    return code;
  }

  public void setCode(String s) {
    code = s;
  }


  public List<String> getExtraIds() {
    return extraIds;
  }


  public void setExtraIds(List<String> extraIds) {
    this.extraIds = extraIds;
  }


  public List<String> getExtraNames() {
    return extraNames;
  }


  public void setExtraNames(List<String> extraNames) {
    this.extraNames = extraNames;
  }
  

  public SourceDefinition getSourceDef() {
    return sourceDef;
  }

 
  public void setSourceDef(SourceDefinition s) {
    sourceDef = s;
  }
  

  public boolean isFlagged() {
    return flagged;
  }

 
  public void setFlagged(boolean b) {
    flagged = b;
  }

  
  /**
   * Like getKeywords, creates and stores an empty list on first read, so the result is never null;
   * getRawTokens below follows the same rule for its own field.
   */
  public List<String> getTokens() {
    if (tokens == null) {
      tokens = new ArrayList<String>();
    }
    return tokens;
  }

 
  public void setTokens(List<String> tokens) {
    this.tokens = tokens;
  }

  
  public List<String> getRawTokens() {
    if (rawTokens == null) {
      rawTokens = new ArrayList<String>();
    }
    return rawTokens;
  }

  
  public void setRawTokens(List<String> rawTokens) {
    this.rawTokens = rawTokens;
  }

  
  public boolean isPrimary() {
    return primary;
  }

  public void setPrimary(boolean primary) {
    this.primary = primary;
  }

  
  public String getPrefix() {
    return prefix;
  }

  
  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  
  public String getSuffix() {
    return suffix;
  }

  
  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }

  
  public String getMiddle() {
    return middle;
  }

  
  public void setMiddle(String middle) {
    this.middle = middle;
  }

  
  public String getAlias() {
    return alias;
  }

  
  public void setAlias(String alias) {
    this.alias = alias;
  }

  
  public String getPatternText() {
    return patternText;
  }

  
  public void setPatternText(String value) {
    patternText = value;
  }
  
  public UserName getNameType() {
    return nameType;
  }

  public void setNameType(UserName type) {
    nameType = type;
  }

  
  public Timestamp getStartDate() {
    return startDate;
  }

  
  public void setStartDate(Timestamp startDate) {
    this.startDate = startDate;
  }

 
  public Timestamp getEndDate() {
    return endDate;
  }

  
  public void setEndDate(Timestamp endDate) {
    this.endDate = endDate;
  }

  
  public Timestamp getModifiedFrom() {
    return modifiedFrom;
  }

  public void setModifiedFrom(Timestamp modifiedFrom) {
    this.modifiedFrom = modifiedFrom;
  }

  public Timestamp getModifiedTo() {
    return modifiedTo;
  }

  public void setModifiedTo(Timestamp modifiedTo) {
    this.modifiedTo = modifiedTo;
  }

  public String getDateFormat() {
    return dateFormat;
  }

  public void setDateFormat(String dateFormat) {
    this.dateFormat = dateFormat;
  }

  public String getSourceName() {
    return sourceName;
  }

  
  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }


  /**
   * Non-null by default, but setExtraFilters can store null, after which this returns null.
   */
  public List<String> getExtraFilters() {
    return extraFilters;
  }


  public void setExtraFilters(List<String> extraFilters) {
    this.extraFilters = extraFilters;
  }
  
  public List<String> getExtraValues() {
    return extraValues;
  }

  public void setExtraValues(List<String> value) {
    this.extraValues = value;
  }
  

  /**
   * Static setter: the new value replaces the one seen by every instance and returned by
   * getDefaultValue.
   */
  public static void setDefaultValue(String defaultValue1) {
		defaultValue = defaultValue1;
	}

	public static String getDefaultValue() {
		return defaultValue;
	}
	
	static {
		// Runs once when the class is initialized. Because defaultValue has no initializer, this
		// replaces its initial null, and getDefaultValue returns non-null from then on unless
		// setDefaultValue(null) is called.
		if (UserSearchCriteria.getDefaultValue() == null){
			UserSearchCriteria.setDefaultValue("");
		}
	}
}
