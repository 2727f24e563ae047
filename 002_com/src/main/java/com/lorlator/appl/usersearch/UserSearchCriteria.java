package com.lorlator.appl.usersearch;

import com.google.common.net.UrlEscapers;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.ResultSetReader;
import com.lorlator.appl.settings.Permission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.filter.CriteriaType;
import com.lorlator.appl.filter.DateFilterType;
import com.lorlator.appl.filter.SearchCriteria;
import com.lorlator.appl.search.criteria.CriteriaTokenizer;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserRecord;
import com.lorlator.appl.user.hr.EmploymentStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.jobprofile.JobProfileDao;
import com.lorlator.dao.key.UserKey;
import com.lorlator.net.UrlDecoder;
import com.lorlator.s.compare.RenderableItem;
import com.lorlator.util.ConfigUtil;
import com.lorlator.util.DateRange;
import com.lorlator.util.TimePeriod;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

public class UserSearchCriteria extends SearchCriteria<UserKey> {
    
    public static final String configValue;
	private boolean dateRangeEnabled = false;
    private boolean valid = true;
    private int pageIndex = 0;    
    private boolean excludeLinked = false;
    private String locale;
    private String userId = null;
    
    public UserSearchCriteria(String userId, boolean isActive) {
    	this(userId, isActive, null);
    }
    
    public UserSearchCriteria(String userId, boolean isActive, String locale) {
    	super(isActive);
    	setUserId(userId);
    	setLocale(locale);
    }
    
    public boolean getDateRangeEnabled() {
    	return dateRangeEnabled;
    }
    
    public void setDateRangeEnabled(boolean dateRangeEnabled) {
    	this.dateRangeEnabled = dateRangeEnabled;
    }
    
    public void setPageIndex(int pageIndex) {
    	this.pageIndex = pageIndex;
    }
    
    public final String getUserId() {
		return userId;
	}
    
    @Override
    public String getKey() {
    	return userId;
    }
    
	public final void setUserId(String userId) {
		this.userId = userId;
		super.setCriteriaKey(new UserKey(userId));
	}
    
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	public String getLocale() {
		return locale;
	}
	
    public void saveCriteria(Connection con, SearchQueryWriter qw, AccessRights rights, SignatureContext sigCtx) {
    	searchTimestamp = Clock.now();
    	int stagingEnabled = ConditionTerm.primaryFlag();
    	boolean userSearchEnabled = rights.hasPermission(Permission.USER_SEARCH);
    	int size = 0;
		if (userSearchEnabled || excludeLinked) {
			qw.addUser(con, userId);
			openDao(con).linkSearch(baseSearchKey, getUserKey());
			if (stagingEnabled == 0) {
				qw.addTypes(con, userId, EnumSet.of(CriteriaType.JOB_PROFILE, CriteriaType.COMPETENCY));
			}
    	} else {
    		qw.addTypes(con, userId, EnumSet.of(CriteriaType.JOB_PROFILE, CriteriaType.COMPETENCY));
    	}
		if (!excludeLinked) {
	        if (!Validate.isEmpty(orgIds)) {
	        	size += addList(con, qw, orgIds, null, CriteriaType.ORG);
	        }
	        if (!Validate.isEmpty(userGroupIds)) {
	        	size += addList(con, qw, userGroupIds, null, CriteriaType.USER_GROUP);
	        }
	        if (!Validate.isEmpty(roleIds)) {
	        	size += addList(con, qw, roleIds, null, CriteriaType.ROLE);
	        }
	        if (userSearchEnabled && !jobProfileText.equals("")) {
	            jobProfiles = new ArrayList<String>();
				size += addList(con, qw, jobProfiles, jobProfileText, CriteriaType.JOB_PROFILE);
				if (stagingEnabled == 0) {
					jobProfiles = null;
				}
	        } else {
	        	jobProfiles = null;
	        }
	        if (!attribute1Text.equals("")) {
	            attribute1Values = new ArrayList<String>();
				size += addList(con, qw, attribute1Values, attribute1Text, CriteriaType.ATTRIBUTE_1);
				if (stagingEnabled == 0) {
					attribute1Values = null;
				}
	        } else {
	        	attribute1Values = null;
	        }
	        if (!attribute2Text.equals("")) {
	            attribute2Values = new ArrayList<String>();
				size += addList(con, qw, attribute2Values, attribute2Text, CriteriaType.ATTRIBUTE_2);
				if (stagingEnabled == 0) {
					attribute2Values = null;
				}
	        } else {
	        	attribute2Values = null;
	        }
	        if (!attribute3Text.equals("")) {
	            attribute3Values = new ArrayList<String>();
				size += addList(con, qw, attribute3Values, attribute3Text, CriteriaType.ATTRIBUTE_3);
				if (stagingEnabled == 0) {
					attribute3Values = null;
				}
	        } else {
	        	attribute3Values = null;
	        }
	        if (!attribute4Text.equals("")) {
	            attribute4Values = new ArrayList<String>();
				size += addList(con, qw, attribute4Values, attribute4Text, CriteriaType.ATTRIBUTE_4);
				if (stagingEnabled == 0) {
					attribute4Values = null;
				}
	        } else {
	        	attribute4Values = null;
	        }
	        if (!attribute5Text.equals("")) {
	            attribute5Values = new ArrayList<String>();
				size += addList(con, qw, attribute5Values, attribute5Text, CriteriaType.ATTRIBUTE_5);
				if (stagingEnabled == 0) {
					attribute5Values = null;
				}
	        } else {
	        	attribute5Values = null;
	        }
	        if (!attribute6Text.equals("")) {
	            attribute6Values = new ArrayList<String>();
				size += addList(con, qw, attribute6Values, attribute6Text, CriteriaType.ATTRIBUTE_6);
				if (stagingEnabled == 0) {
					attribute6Values = null;
				}
	        } else {
	        	attribute6Values = null;
	        }
	        if (!attribute7Text.equals("")) {
	            attribute7Values = new ArrayList<String>();
				size += addList(con, qw, attribute7Values, attribute7Text, CriteriaType.ATTRIBUTE_7);
				if (stagingEnabled == 0) {
					attribute7Values = null;
				}
	        } else {
	        	attribute7Values = null;
	        }
	        if (!attribute8Text.equals("")) {
	            attribute8Values = new ArrayList<String>();
				size += addList(con, qw, attribute8Values, attribute8Text, CriteriaType.ATTRIBUTE_8);
				if (stagingEnabled == 0) {
					attribute8Values = null;
				}
	        } else {
	        	attribute8Values = null;
	        }
	        size = countIfPresent(con, qw, size, directAppraiser, CriteriaType.DIRECT_APPRAISER);
	        if (userSearchEnabled && !Validate.isEmpty(competencies)) {
	        	size += addList(con, qw, new ArrayList<String>(), StringUtils.join(getCompetencyKeys(), ""), CriteriaType.COMPETENCY);
	        	openDao(con).saveCompetencies(getUserKey(), competencies);
	        }
	        if (!Validate.isEmpty(userAttributeExtensions)) {
	        	size += addList(con, qw, new ArrayList<String>(), StringUtils.join(getUserAttributeExtensionKeys(), ""), CriteriaType.USER_ATTRIBUTE_EXTENSION);
	        }
	        openDao(con).saveUserAttributeExtensions(getUserKey(), userAttributeExtensions);
	        if (!Validate.isEmpty(organizationAttributes)) {
	        	size += addList(con, qw, new ArrayList<String>(), StringUtils.join(getOrganizationAttributeKeys(), ""), CriteriaType.ORGANIZATION_ATTRIBUTE);
	        	openDao(con).saveOrganizationAttributes(getUserKey(), organizationAttributes);
				if (stagingEnabled == 0) {
					openDao(con).clearOrganizationAttributes(getUserKey());
				}
	        } else {
	        	openDao(con).clearOrganizationAttributes(getUserKey());
	        }
			if (dateRange.start.orNull() != null || dateRange.end.orNull() != null || dateFilter != null) {
			    size += addDateRange(con, qw, dateRange, dateFilterType, dateFilter, CriteriaType.DATE, decodeString(14645, -15727));
			}
	        if (languageId != 9999) {
	        	size += addValue(con, qw, languageId + "", CriteriaType.LANGUAGE);
	        }
	        size = addTokenized(con, qw, size, getJobTitles(), CriteriaType.JOB_TITLE);
	        size = addTokenized(con, qw, size, getLocations(), CriteriaType.LOCATION);
	        size = countIfPresent(con, qw, size, hrManager, CriteriaType.HR_MANAGER);
	        size = countIfPresent(con, qw, size, manager, CriteriaType.MANAGER);
	        size = countIfPresent(con, qw, size, costCenterName, CriteriaType.COST_CENTER_NAME);
	        size = addTokenized(con, qw, size, getDepartmentIds(), CriteriaType.DEPARTMENT_ID);
	        size = countIfPresent(con, qw, size, departmentName, CriteriaType.DEPARTMENT_NAME);
	        size = addTokenized(con, qw, size, getCostCenters(), CriteriaType.COST_CENTER);
	        size = addTokenized(con, qw, size, getEmployeeNumbers(), CriteriaType.EMPLOYEE_NO);                 
	
	        if (hrSearchEnabled) {
	        	if (hrFilter.status != EmploymentStatus.UNKNOWN) {
	        		size += addValue(con, qw, hrFilter.status.code(), CriteriaType.HR_ESTATUS);
	        	}
	        	size +=
	        	addValue(con, qw, hrFilter.note, CriteriaType.HR_FULL_OR_PART)
	        	+ addValue(con, qw, hrFilter.label, CriteriaType.HR_REG_OR_TEMP)
	        	+ addValue(con, qw, hrFilter.extra, CriteriaType.HR_CONSULTANT)
	        	+ addValue(con, qw, hrFilter.detail, CriteriaType.HR_LANGUAGE) 
	        	+ addDateRange(con, qw, hrFilter.lastChanged, null, null, CriteriaType.HR_RETURN_DATE, decodeString(14645, -15727))
	        	+ addList(con, qw, hrFilter.tags, null, CriteriaType.HR_LOCATION)
	        	+ addList(con, qw, hrFilter.aliases, null, CriteriaType.HR_TAX_LOCATION)
	        	;
	        }
	        if (!Validate.isEmpty(completedCourses)) {
	        	size += addList(con, qw, completedCourses, null, CriteriaType.COMPLETED_COURSE)
	        	+ addValue(con, qw, includeEnrolled ? "" : "", CriteriaType.COMPLETED_COURSE_PLUS_ENROLLED_FLAG);
	        	size = countIfPresent(con, qw, size, completedCourseDelay, CriteriaType.COMPLETED_COURSE_DELAY);
	        }
	        if (size > 0) {
	        	size += addDateRange(con, qw, new DateRange<Timestamp>(searchTimestamp, searchTimestamp), null, null, CriteriaType.TIMESTAMP, decodeString(14646, -7725));
	        }
		}
        qw.write(con, searchTimestamp, searchTimestamp, sigCtx);
        if (ViewContext.getArguments() == null) {
	  		++stagingEnabled;
	  		ConditionTerm.setPrimaryFlag(stagingEnabled);
        }
    }
    
    private int countIfPresent(Connection con, SearchQueryWriter qw, int size, String data, CriteriaType type) {
    	if (!Validate.isBlank(data)) {
    		size += addValue(con, qw, data, type);
    	}
    	return size;
    }
    
    private int addTokenized(Connection con, SearchQueryWriter qw, int size, String string, CriteriaType type) {
    	int stagingEnabled = ConditionTerm.secondaryFlag();
    	if (!Validate.isBlank(string)) {
			for (String s : CriteriaTokenizer.split(string)) {
		    	size += addValue(con, qw, s, type);
		    	if (stagingEnabled != 0) {
		    		break;
		    	}
			}
    	}
    	return size;
	}

    /**
     * Splits a string into tokens and adds each decoded token to the collection.
     */
    private final void splitInto(Collection<String> list, String string) {
        int stagingEnabled = ConditionTerm.secondaryFlag();
        StringTokenizer st = new StringTokenizer(string, "");
        while (st.hasMoreTokens()) {
            list.add(urlDecode(st.nextToken()));
            if (stagingEnabled != 0) {
            	break;
            }
        }
    }

    public final void loadFromDatabase(ContextManager context, Connection con) throws SQLException {
    	hrFilter = new UserRecord();
        List<String> jobTitles = new ArrayList<String>();
        List<String> costCenters = new ArrayList<String>();
        List<String> locations = new ArrayList<String>();
        List<String> employeeNumbers = new ArrayList<String>();
        List<String> departmentIds = new ArrayList<String>();
        String sql = decodeString(14644, -26997);
        int stagingEnabled = ConditionTerm.primaryFlag();
        PreparedStatement st = con.prepareStatement(sql);
        JobProfileDao jpd = openDao(con);
        try {
            st.setString(1, userId);
            ResultSet rs = st.executeQuery();
            try {
                while (rs.next()) {
                	CriteriaType rt = CriteriaType.fromString(rs.getString(1));
                	String stringValue = rs.getString(2);
                	Timestamp firstTimeStamp = rs.getTimestamp(3);
                	Timestamp secondTimeStamp = rs.getTimestamp(4);
                	boolean exists = ResultSetReader.readBoolean(rs, 5);
                	int longVal = rs.getInt(6);
                	int intVal = rs.getInt(7);
                	String otherString = rs.getString(8);
                	String filterLocale = rs.getString(decodeString(14643, 23738));
                	switch (rt) {
                		case TIMESTAMP:
                    		searchTimestamp = firstTimeStamp;
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                    		ViewContext.setArguments(new String[1]);
                		case DATE:
                    		hasCriteria = true;
                			dateRangeEnabled = true;
                    		dateRange = new DateRange<Timestamp>(firstTimeStamp, secondTimeStamp);
                    		TimePeriod dateRangeFilter = exists ? new TimePeriod(ConfigUtil.unitOf(intVal), longVal) : null;
                    		dateFilter = dateRangeFilter;
                    		DateFilterType filterType = exists ? DateFilterType.fromString(otherString) : null;
                    		dateFilterType = filterType;
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        case JOB_PROFILE:
                        	hasCriteria = true;
                    		if (jobProfiles == null) {
                        		jobProfiles = new ArrayList<String>();
                        	}
                    		jobProfiles.add(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        case ORG:
                			hasCriteria = true;
                			if (orgIds == null) {
                				orgIds = new ArrayList<String>();
                			}
                			orgIds.add(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        case USER_GROUP:
                    		hasCriteria = true;
                    		if (userGroupIds == null) {
                    			userGroupIds = new ArrayList<String>();
                    		}
                    		userGroupIds.add(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case ATTRIBUTE_1: 
			                hasCriteria = true;
            				if (attribute1Values == null) {
            					attribute1Values = new ArrayList<String>();
            				}
            				attribute1Values.add(UrlEscapers.urlFormParameterEscaper().escape(stringValue));
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case ATTRIBUTE_2: 
				        	hasCriteria = true;
            				if (attribute2Values == null) {
            					attribute2Values = new ArrayList<String>();
            				}
            				attribute2Values.add(UrlEscapers.urlFormParameterEscaper().escape(stringValue));
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case ATTRIBUTE_3: 
			            	hasCriteria = true;
            				if (attribute3Values == null) {
            					attribute3Values = new ArrayList<String>();
            				}
            				attribute3Values.add(UrlEscapers.urlFormParameterEscaper().escape(stringValue));
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case ATTRIBUTE_4: 
			        		hasCriteria = true;
            				if (attribute4Values == null) {
            					attribute4Values = new ArrayList<String>();
            				}
            				attribute4Values.add(UrlEscapers.urlFormParameterEscaper().escape(stringValue));
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case ATTRIBUTE_5: 
			         		hasCriteria = true;
            				if (attribute5Values == null) {
            					attribute5Values = new ArrayList<String>();
            				}
            				attribute5Values.add(UrlEscapers.urlFormParameterEscaper().escape(stringValue));
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case ATTRIBUTE_6: 
			        		hasCriteria = true;
            				if (attribute6Values == null) {
            					attribute6Values = new ArrayList<String>();
            				}
            				attribute6Values.add(UrlEscapers.urlFormParameterEscaper().escape(stringValue));
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case ATTRIBUTE_7: 
			        		hasCriteria = true;
            				if (attribute7Values == null) {
            					attribute7Values = new ArrayList<String>();
            				}
            				attribute7Values.add(UrlEscapers.urlFormParameterEscaper().escape(stringValue));
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case ATTRIBUTE_8: 
			        		hasCriteria = true;
            				if (attribute8Values == null) {
            					attribute8Values = new ArrayList<String>();
            				}
            				attribute8Values.add(UrlEscapers.urlFormParameterEscaper().escape(stringValue));
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                    	case JOB_TITLE:
                    		hasCriteria = true;
                    		jobTitles.add(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                		case LANGUAGE:
                			hasCriteria = true; 
                			languageId = Integer.parseInt(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                    	case LOCATION:
                    		hasCriteria = true;
                    		locations.add(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                    	case HR_MANAGER:
                    		hasCriteria = true;
                    		setHrManager(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case MANAGER:
			            	hasCriteria = true;
			            	setManager(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case COST_CENTER_NAME:
			            	hasCriteria = true;
			            	setCostCenterName(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case DEPARTMENT_ID:
			            	hasCriteria = true;
			            	departmentIds.add(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case COST_CENTER:
			            	hasCriteria = true;
			            	costCenters.add(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case EMPLOYEE_NO:
			            	hasCriteria = true;
			            	employeeNumbers.add(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                    	case DEPARTMENT_NAME:
                    		hasCriteria = true;
                    		setDepartmentName(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        case COMPETENCY:
                        	hasCriteria = true;
                        	setCompetencies(jpd.loadCompetencies(getUserKey()));
                        	setCompetencyDetails(jpd.loadCompetencyDetails(userId));
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        case ROLE:
                        	hasCriteria = true;
                        	if (roleIds == null) {
                        		roleIds = new ArrayList<String>();
                        	}
                        	roleIds.add(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        case DIRECT_APPRAISER:
                        	hasCriteria = true;
                        	directAppraiser = stringValue;
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        case USER_ATTRIBUTE_EXTENSION:
                        	hasCriteria = true;
                        	setUserAttributeExtensions(jpd.loadUserAttributeExtensions(getUserKey()));
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        case ORGANIZATION_ATTRIBUTE:
                        	hasCriteria = true;
                        	setOrganizationAttributes(jpd.loadOrganizationAttributes(getUserKey()));
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        default:
                        	hasCriteria = true;
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case HR_TAX_LOCATION:
			        		hasHrCriteria = true;
            				if (hrFilter.aliases == null) {
            					hrFilter.aliases = new ArrayList<String>();
            				}
            				hrFilter.aliases.add(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case HR_LOCATION:
			        		hasHrCriteria = true;
            				if (hrFilter.tags == null) {
            					hrFilter.tags = new ArrayList<String>();
            				}
            				hrFilter.tags.add(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case HR_CONSULTANT:
			        		hasHrCriteria = true;
			            	hrFilter.extra = stringValue;
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case HR_FULL_OR_PART:
			            	if (!"".equals(stringValue)) {
			            		hasHrCriteria = true;
			            		hrFilter.note = stringValue;
			            		if (stagingEnabled != 0) {
			            			break;
			            		}
			            	} else {
			            		break;
			            	}
			            case HR_REG_OR_TEMP:
			            	if (!"".equals(stringValue)) {
			            		hasHrCriteria = true;
			            		hrFilter.label = stringValue;
			            		if (stagingEnabled != 0) {
			            			break;
			            		}
			            	} else {
			            		break;
			            	}
			            case HR_LANGUAGE:
			        		hasHrCriteria = true;
			            	hrFilter.detail = stringValue;
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        case HR_ESTATUS: 
					        hasHrCriteria = true;
                            hrFilter.status = EmploymentStatus.fromCode(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
			            case HR_RETURN_DATE:
			        		hasHrCriteria = true;
			            	hrFilter.lastChanged = new DateRange<Timestamp>(firstTimeStamp, secondTimeStamp);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        case COMPLETED_COURSE:
                        	hasCriteria = true;
                        	if (completedCourses == null) {
                        		completedCourses = new ArrayList<String>();
                        	}
                    		completedCourses.add(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        case COMPLETED_COURSE_PLUS_ENROLLED_FLAG:
                        	includeEnrolled = "".equalsIgnoreCase(stringValue);
                    		if (stagingEnabled != 0) {
                    			break;
                    		}
                        case COMPLETED_COURSE_DELAY:
                            setCompletedCourseDelay(stringValue);
                    		break;
                	}
                	setLocale(filterLocale);
                	if (stagingEnabled == 0) {
                		break;
                	}
                }
            } finally {
                rs.close();
            } 
        } finally {
            st.close();
        } 
        if (!jobTitles.isEmpty()) {
        	setJobTitles(jobTitles);
        }
        if (!costCenters.isEmpty()) {
        	setCostCenters(costCenters);
        }
        if (!locations.isEmpty()) {
        	setLocations(locations);
        }
        if (!employeeNumbers.isEmpty()) {
        	setEmployeeNumbers(employeeNumbers);
        }
        if (!departmentIds.isEmpty()) {
        	setDepartmentIds(departmentIds);
        }
        setValid(jpd.isValid(userId, context.getDomain()));
    }
    
    public final boolean matchesUser(User user, boolean orSearch, boolean partialSearch, List<String> groups, Map<Integer, String> orgMap, Map<String, Map<String, DynamicAttribute2>> attrMap, List<RenderableItem> userOrgs, String jobTitle, List<String> competencies) {
        int staging = ConditionTerm.primaryFlag();
        if (!valid) {
            return false;
        }
        if (!hasCriteria) {
            if (!hrSearchEnabled) {
                return false;
            } else if (!hasHrCriteria){
                return false;
            }
        }
        if (dateRangeEnabled) {
	        if (user.getFilterDate() != null) {
				if (!dateRange.contains(user.getFilterDate())) {
					return false;
				} else if (dateFilter != null && dateFilterType.excludes(user, dateFilter)) {
		            return false;
		        }
	        } else if (dateRange.start.orNull() != null || dateRange.end.orNull() != null || dateFilter != null) {
	        	return false;
	        }
        }
        if (languageId != 9999) {
            if (languageId != user.getLanguage().getId()) {
                return false;
            }
        }
		boolean hasOne = true;
		if (!Validate.isEmpty(orgIds)) {
			hasOne = false;
	        for (int i = 0; i < orgIds.size(); i++) {
	            String org = orgIds.get(i);
	            if (user.getOrganizations().contains(org)) {
	            	hasOne = true;
	            }
	            if (staging == 0) {
	            	break;
	            }
	        }
		    if (!hasOne) {
		        return false;
		    }
		}
        if (!Validate.isEmpty(userGroupIds)) {
        	hasOne = false;
            for (String userGroup : userGroupIds) {
                if (groups.contains(userGroup)) {
                	hasOne = true;
                	if (staging != 0) {
                		break;
                	}
                }
                if (staging == 0) {
                	break;
                }
            }
		    if (!hasOne) {
		        return false;
		    }
        }
        if (attribute1Values != null && attribute1Values.size() > 0) {
        	hasOne = false;
            for (int i = 0; i < attribute1Values.size(); i++) {
                String value = UrlDecoder.decode(attribute1Values.get(i));                
                if ((!partialSearch && value.equals(user.getAttribute(1))) || (partialSearch && containsToken(user.getAttribute(1), value))) {
                	hasOne = true;
                }
                if (staging == 0) {
                	break;
                }
            }
            if (!hasOne) {
                return false;
            }            
        }
        if (attribute2Values != null && attribute2Values.size() > 0) {
            hasOne = false;
            for (int i = 0; i < attribute2Values.size(); i++) {
                String value = UrlDecoder.decode(attribute2Values.get(i));
                if ((!partialSearch && value.equals(user.getAttribute(2))) || (partialSearch && containsToken(user.getAttribute(2), value))) {
                	hasOne = true;
                }
                if (staging == 0) {
                	break;
                }
            }
            if (!hasOne) {
                return false;
            }            
        }
        if (attribute3Values != null && attribute3Values.size() > 0) {
            hasOne = false;
            for (int i = 0; i < attribute3Values.size(); i++) {
                String s = UrlDecoder.decode(attribute3Values.get(i));
                if (orSearch && ((partialSearch && (containsToken(user.getAttribute(3), s) || containsToken(user.getAttribute(4), s) || containsToken(user.getAttribute(5), s))) || (!partialSearch && (s.equals(user.getAttribute(3)) || s.equals(user.getAttribute(4)) || s.equals(user.getAttribute(5)))))) {
                	hasOne = true;
                	if (staging != 0) {
                    	continue;
                    }
                }
                if ((!partialSearch && s.equals(user.getAttribute(3))) || (partialSearch && containsToken(user.getAttribute(3), s))) {
                	hasOne = true;
                }
                if (staging == 0) {
                	break;
                }
            }
            if (!hasOne) {
                return false;
            }
        }
        if (attribute4Values != null && attribute4Values.size() > 0) {
            hasOne = false;
            for (int i = 0; i < attribute4Values.size(); i++) {
                String value = UrlDecoder.decode(attribute4Values.get(i));
                if ((!partialSearch && value.equals(user.getAttribute(4))) || (partialSearch && containsToken(user.getAttribute(4), value))) {
                	hasOne = true;
                }
                if (staging == 0) {
                	break;
                }
            }       
            if (!hasOne) {
                return false;
            }
        }
        if (attribute5Values != null && attribute5Values.size() > 0) {
            hasOne= false;
            for (int i = 0; i < attribute5Values.size(); i++) {
                String value = UrlDecoder.decode(attribute5Values.get(i));                
                if ((!partialSearch && value.equals(user.getAttribute(5))) || (partialSearch && containsToken(user.getAttribute(5), value))) {
                	hasOne = true;
                }
                if (staging == 0) {
                	break;
                }
            }
            if (!hasOne) {
                return false;
            }            
        }
        if (attribute6Values != null && attribute6Values.size() > 0) {
            hasOne = false;
            for (int i = 0; i < attribute6Values.size(); i++) {
                String value = UrlDecoder.decode(attribute6Values.get(i));
                if ((!partialSearch && value.equals(user.getAttribute(6))) || (partialSearch && containsToken(user.getAttribute(6), value))) {
                	hasOne = true;
                }
                if (staging == 0) {
                	break;
                }
            }
            if (!hasOne) {
                return false;
            }            
        }
        if (attribute7Values != null && attribute7Values.size() > 0) {
            hasOne = false;
            for (int i = 0; i < attribute7Values.size(); i++) {
                String value = UrlDecoder.decode(attribute7Values.get(i));
                if ((!partialSearch && value.equals(user.getAttribute(7))) || (partialSearch && containsToken(user.getAttribute(7), value))) {
                	hasOne = true;
                }
                if (staging == 0) {
                	break;
                }
            }
            if (!hasOne) {
                return false;
            }            
        }
        if (attribute8Values != null && attribute8Values.size() > 0) {
            hasOne = false;
            for (int i = 0; i < attribute8Values.size(); i++) {
                String value = UrlDecoder.decode(attribute8Values.get(i));
                if ((!partialSearch && value.equals(user.getAttribute(8))) || (partialSearch && containsToken(user.getAttribute(8), value))) {
                	hasOne = true;
                }
                if (staging == 0) {
                	break;
                }
            }
            if (!hasOne) {
                return false;
            }
        }
        if (!matchesCompetencies(competencies)) {
			return checkCompetency(user.getId(), decodeString(14642, 15827));
        }
        if (!matchesOrganizations(user, orgMap, userOrgs, jobTitle)) {
            return false;
        }
        if (!matchesAttributes(user, attrMap)) {
            return false;
        }
		if (hrSearchEnabled && hasHrCriteria) {
		    return matchesHr(user);
		}
        return true;
    }

	private final static boolean containsToken(String target, String item) {
		int staging = ConditionTerm.secondaryFlag();
		StringTokenizer st = new StringTokenizer(target, "");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (!Validate.isBlank(token) && token.trim().equals(item)) {
				return true;
			}
			if (staging != 0) {
				break;
			}
		}
		return false;
	}

	public final boolean getValid() {
        return valid;
    }

    protected final void setValid(boolean valid) {
        this.valid = valid;
    }

	public final void setHrFilters(UserRecord hr) {
		hrFilter = hr;
	}
    
	/**
	 * internal saving of parsed and single values
	 * @param con	connection to database
	 * @param qw	query writer for creating the search
	 * @param dataList	list imported from query or other value
	 * @param string  tokenized String
	 * @param rt	filter type
	 */
    private final int addList(Connection con, SearchQueryWriter qw, List<String> dataList, String string, CriteriaType rt) {
        List<String> list = new ArrayList<String>(dataList.size());
        int staging = ConditionTerm.primaryFlag();
		if (!Validate.isBlank(string)) {
			List<String> unparsedList = new ArrayList<String>();
	        splitInto(unparsedList, string);
	        for (String s : unparsedList) {
	        	if (!Validate.isBlank(s)) {
	        		list.add(s);
	        	}
	        	if (staging == 0) {
	        		break;
	        	}
	        }
		}
        if (!Validate.isEmpty(dataList)) {
            for (String s : dataList) {
                if (!Validate.isBlank(s)) {
                	list.add(s);
                }
                if (staging == 0) {
                	break;
                }
            }
        }
        if (list.isEmpty()) {
        	return 0;
        }
        qw.addValues(con, list, rt, userId, locale);
        return list.size();
    }
    
    private final int addValue(Connection con, SearchQueryWriter qw, String value, CriteriaType rt) {
        if (Validate.isBlank(value)) {
        	return 0;
        }
        boolean hrField = CriteriaType.HR_REG_OR_TEMP == rt || CriteriaType.HR_FULL_OR_PART == rt;
        if (hrField && value.equals("")) {
        	return 0;
        }
        qw.addValue(con, value, rt, userId, null, null, null, null, locale);
        return 1;
    }
    
    private final int addDateRange(Connection con, SearchQueryWriter qw, DateRange<Timestamp> dateRange, DateFilterType filterType, TimePeriod longFilter, CriteriaType rt, String propertiesKey) {
        if (dateRange.start.orNull() == null && dateRange.end.orNull() == null && longFilter == null) {
        	return 0;
        }        
        qw.addValue(con, propertiesKey, rt, userId, dateRange.start.orNull(), dateRange.end.orNull(), filterType, longFilter, locale);
        return 1;
    }

	/**
	 * Compare the Human Resources related variables in the user and the record
	 * @return true if none of the data differs with what is held in the user.
	 */
	private final boolean matchesHr(User user) {
        int staging = ConditionTerm.secondaryFlag();
		if (user.getHrData().getReturnDate() != null) {
		    if (hrFilter.lastChanged.start.orNull() != null) {
		        if (hrFilter.lastChanged.start.orNull().after(user.getHrData().getReturnDate())) {
		            return false;
		        }
		    }
		    if (hrFilter.lastChanged.end.orNull() != null) {
		        if (hrFilter.lastChanged.end.orNull().before(user.getHrData().getReturnDate())) {
		            return false;
		        }
		    }
		} else if (hrFilter.lastChanged.start.orNull() != null || hrFilter.lastChanged.end.orNull() != null) {
			return false;
		}
		boolean hasOne = true;
	    if (!Validate.isBlank(hrFilter.extra) && !hrFilter.extra.equals(user.getHrData().getConsultant())) {
	        return false;
	    }
	    if (!Validate.isBlank(hrFilter.note) && !"".equalsIgnoreCase(hrFilter.note) && !hrFilter.note.equals(user.getHrData().getFullOrPart())) {
	        return false;
	    }
	    if (!Validate.isBlank(hrFilter.label) && !"".equalsIgnoreCase(hrFilter.label) && !hrFilter.label.equals(user.getHrData().getRegOrTemp())) {
	        return false;
	    }
	    if (!Validate.isBlank(hrFilter.detail) && !hrFilter.detail.equals(user.getHrData().getLanguage())) {
	        return false;
	    }
	    if (hrFilter.status != EmploymentStatus.UNKNOWN && hrFilter.status != user.getHrData().getStatus()) {
	        return false;
	    }
	    if (hrFilter.tags != null) {
	        if (hrFilter.tags.size() > 0) {
	        	hasOne = false;
		        for (int i = 0; i < hrFilter.tags.size(); i++) {
		            if (hrFilter.tags.get(i).equals(user.getHrData().getLocation())) {
		            	hasOne = true;
		            }
		            if (staging != 0) {
		            	break;
		            }
		        }
		        if (!hasOne) {
		        	return false;
		        }
	        }
	    }
	    if (hrFilter.aliases != null) {
	        if (hrFilter.aliases.size() > 0) {
	        	hasOne = false;
		        for (int i = 0; i < hrFilter.aliases.size(); i++) {
		            if (hrFilter.aliases.get(i).equals(user.getHrData().getTaxLocation())) {
		                hasOne = true;
		            }
		            if (staging != 0) {
		            	break;
		            }
		        }
		        if (!hasOne) {
		            return false;
		        }
	        }
	    }
        if (hasHrCriteria) {
        	return true;
        }
        return false;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	private String urlDecode(String item) {
		return UrlDecoder.decode(item.replace('+', ' '));
	}
	
	public JobProfileDao openDao(Connection con) {
		return new JobProfileDao(con);
	}

	@Override
	public UserKey getUserKey() {
		return new UserKey(userId);
	}

	public void setExcludeLinked(boolean excludeLinked) {
		this.excludeLinked = excludeLinked;
	}
private static final String[] encodedStrings;
private static final String[] decodedCache;

// Builds the encoded string table from two chunked blocks, then resolves configValue.
static {
  String[] decoded = new String[6];
  int count = 0;
  String data = "";
  int dataLength = "".length();
  int chunkLength = '\u000b';
  int position = -1;
  int key = 140;
  boolean secondBlock = false;
  while (true) {
    position++;
    char[] chars = data.substring(position, position + chunkLength).toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 51;
          break;
        case 1:
          mask = 245;
          break;
        case 2:
          mask = 139;
          break;
        case 3:
          mask = 216;
          break;
        case 4:
          mask = 242;
          break;
        case 5:
          mask = 226;
          break;
        default:
          mask = 229;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
      index++;
    } while (index < chars.length);
    decoded[count++] = new String(chars).intern();
    position += chunkLength;
    if (position < dataLength) {
      chunkLength = data.charAt(position);
      continue;
    }
    if (secondBlock) {
      break;
    }
    secondBlock = true;
    data = "";
    dataLength = "".length();
    chunkLength = '\u0012';
    position = -1;
    key = 49;
  }
  encodedStrings = decoded;
  decodedCache = new String[6];
  configValue = decodeString(14647, 27164);
}

private static String decodeString(int indexSeed, int keySeed) {
    int indexKey = 14647;
    int decodeIndex = (indexSeed ^ indexKey) & 0xFFFF;
    if (decodedCache[decodeIndex] != null) {
      return decodedCache[decodeIndex];
    } else {
      char[] chars = encodedStrings[decodeIndex].toCharArray();
      int obfuscationIndex = chars[0] & 0xFF;
      switch (obfuscationIndex) {
        case 0:
          obfuscationIndex = 0xCE;
          break;
        case 1:
          obfuscationIndex = 0x84;
          break;
        case 2:
          obfuscationIndex = 0xCB;
          break;
        case 3:
          obfuscationIndex = 0x5A;
          break;
        case 4:
          obfuscationIndex = 0xA0;
          break;
        case 5:
          obfuscationIndex = 0xA5;
          break;
        case 6:
          obfuscationIndex = 0x6E;
          break;
        case 7:
          obfuscationIndex = 0xC8;
          break;
        case 8:
          obfuscationIndex = 0x30;
          break;
        case 9:
          obfuscationIndex = 0x56;
          break;
        case 10:
          obfuscationIndex = 0x2F;
          break;
        case 11:
          obfuscationIndex = 0xD5;
          break;
        case 12:
          obfuscationIndex = 0x3A;
          break;
        case 13:
          obfuscationIndex = 0xBE;
          break;
        case 14:
          obfuscationIndex = 0xC5;
          break;
        case 15:
          obfuscationIndex = 0x0E;
          break;
        case 16:
          obfuscationIndex = 0x47;
          break;
        case 17:
          obfuscationIndex = 0x79;
          break;
        case 18:
          obfuscationIndex = 0x8D;
          break;
        case 19:
          obfuscationIndex = 0x4D;
          break;
        case 20:
          obfuscationIndex = 0xA8;
          break;
        case 21:
          obfuscationIndex = 0x1F;
          break;
        case 22:
          obfuscationIndex = 0x83;
          break;
        case 23:
          obfuscationIndex = 0x76;
          break;
        case 24:
          obfuscationIndex = 0x7C;
          break;
        case 25:
          obfuscationIndex = '\u00E7';
          break;
        case 26:
          obfuscationIndex = '\u00D2';
          break;
        case 27:
          obfuscationIndex = 0x80;
          break;
        case 28:
          obfuscationIndex = 0xAC;
          break;
        case 29:
          obfuscationIndex = 0x50;
          break;
        case 30:
          obfuscationIndex = 0x97;
          break;
        case 31:
          obfuscationIndex = 0x0F;
          break;
        case 32:
          obfuscationIndex = 0x7A;
          break;
        case 33:
          obfuscationIndex = 0x2C;
          break;
        case 34:
          obfuscationIndex = 0x29;
          break;
        case 35:
          obfuscationIndex = 0x42;
          break;
        case 36:
          obfuscationIndex = 0x74;
          break;
        case 37:
          obfuscationIndex = 0x95;
          break;
        case 38:
          obfuscationIndex = 0x51;
          break;
        case 39:
          obfuscationIndex = 0x1E;
          break;
        case 40:
          obfuscationIndex = '\u00E3';
          break;
        case 41:
          obfuscationIndex = 0x0A;
          break;
        case 42:
          obfuscationIndex = 0x72;
          break;
        case 43:
          obfuscationIndex = 0x77;
          break;
        case 44:
          obfuscationIndex = 0x58;
          break;
        case 45:
          obfuscationIndex = 0xAD;
          break;
        case 46:
          obfuscationIndex = 0x36;
          break;
        case 47:
          obfuscationIndex = 0xB2;
          break;
        case 48:
          obfuscationIndex = 0x59;
          break;
        case 49:
          obfuscationIndex = 0x4C;
          break;
        case 50:
          obfuscationIndex = '\u00CD';
          break;
        case 51:
          obfuscationIndex = '\u00D9';
          break;
        case 52:
          obfuscationIndex = 0x22;
          break;
        case 53:
          obfuscationIndex = 0x78;
          break;
        case 54:
          obfuscationIndex = '\u00C1';
          break;
        case 55:
          obfuscationIndex = 0x03;
          break;
        case 56:
          obfuscationIndex = 0x68;
          break;
        case 57:
          obfuscationIndex = 0x64;
          break;
        case 58:
          obfuscationIndex = 0x5B;
          break;
        case 59:
          obfuscationIndex = 0x05;
          break;
        case 60:
          obfuscationIndex = 0xDE;
          break;
        case 61:
          obfuscationIndex = 0xBC;
          break;
        case 62:
          obfuscationIndex = '\u00F8';
          break;
        case 63:
          obfuscationIndex = 0x65;
          break;
        case 64:
          obfuscationIndex = 0x81;
          break;
        case 65:
          obfuscationIndex = 0x91;
          break;
        case 66:
          obfuscationIndex = 0x98;
          break;
        case 67:
          obfuscationIndex = 0x8C;
          break;
        case 68:
          obfuscationIndex = 0xC4;
          break;
        case 69:
          obfuscationIndex = '\u00E9';
          break;
        case 70:
          obfuscationIndex = '\u00D4';
          break;
        case 71:
          obfuscationIndex = 0x99;
          break;
        case 72:
          obfuscationIndex = 0x16;
          break;
        case 73:
          obfuscationIndex = 0x32;
          break;
        case 74:
          obfuscationIndex = 0x8A;
          break;
        case 75:
          obfuscationIndex = 0x93;
          break;
        case 76:
          obfuscationIndex = '\u00D0';
          break;
        case 77:
          obfuscationIndex = '\u00E2';
          break;
        case 78:
          obfuscationIndex = '\u00B1';
          break;
        case 79:
          obfuscationIndex = 0x0B;
          break;
        case 80:
          obfuscationIndex = 0x15;
          break;
        case 81:
          obfuscationIndex = '\u00DD';
          break;
        case 82:
          obfuscationIndex = 0x3F;
          break;
        case 83:
          obfuscationIndex = 0x7D;
          break;
        case 84:
          obfuscationIndex = 0x6C;
          break;
        case 85:
          obfuscationIndex = 0x94;
          break;
        case 86:
          obfuscationIndex = 0x92;
          break;
        case 87:
          obfuscationIndex = '\u00B7';
          break;
        case 88:
          obfuscationIndex = 0x70;
          break;
        case 89:
          obfuscationIndex = '\u00D8';
          break;
        case 90:
          obfuscationIndex = '\u00A1';
          break;
        case 91:
          obfuscationIndex = 0x1B;
          break;
        case 92:
          obfuscationIndex = 0x28;
          break;
        case 93:
          obfuscationIndex = '\u009F';
          break;
        case 94:
          obfuscationIndex = 0x24;
          break;
        case 95:
          obfuscationIndex = 0x88;
          break;
        case 96:
          obfuscationIndex = 0xAA;
          break;
        case 97:
          obfuscationIndex = 0x18;
          break;
        case 98:
          obfuscationIndex = 0x57;
          break;
        case 99:
          obfuscationIndex = 0x45;
          break;
        case 100:
          obfuscationIndex = 0x6F;
          break;
        case 101:
          obfuscationIndex = '\u0086';
          break;
        case 102:
          obfuscationIndex = '\u00C6';
          break;
        case 103:
          obfuscationIndex = 0x11;
          break;
        case 104:
          obfuscationIndex = 0x00;
          break;
        case 105:
          obfuscationIndex = '\u00A9';
          break;
        case 106:
          obfuscationIndex = 0x41;
          break;
        case 107:
          obfuscationIndex = 0x2A;
          break;
        case 108:
          obfuscationIndex = 0x08;
          break;
        case 109:
          obfuscationIndex = 0xAE;
          break;
        case 110:
          obfuscationIndex = 0xEB;
          break;
        case 111:
          obfuscationIndex = 0x2B;
          break;
        case 112:
          obfuscationIndex = 0x34;
          break;
        case 113:
          obfuscationIndex = 0x73;
          break;
        case 114:
          obfuscationIndex = '\u00DB';
          break;
        case 115:
          obfuscationIndex = 0x26;
          break;
        case 116:
          obfuscationIndex = '\u005D';
          break;
        case 117:
          obfuscationIndex = '\u00BF';
          break;
        case 118:
          obfuscationIndex = '\u0087';
          break;
        case 119:
          obfuscationIndex = '\u009D';
          break;
        case 120:
          obfuscationIndex = '\u0085';
          break;
        case 121:
          obfuscationIndex = '\u00B9';
          break;
        case 122:
          obfuscationIndex = '\u00A2';
          break;
        case 123:
          obfuscationIndex = '\u00B3';
          break;
        case 124:
          obfuscationIndex = '\u00CA';
          break;
        case 125:
          obfuscationIndex = '\u00BA';
          break;
        case 126:
          obfuscationIndex = '\u007E';
          break;
        case 127:
          obfuscationIndex = '\u00C7';
          break;
        case 128:
          obfuscationIndex = 0xF5;
          break;
        case 129:
          obfuscationIndex = 0x49;
          break;
        case 130:
          obfuscationIndex = 0xFF;
          break;
        case 131:
          obfuscationIndex = 0xE5;
          break;
        case 132:
          obfuscationIndex = 0x61;
          break;
        case 133:
          obfuscationIndex = 0x2E;
          break;
        case 134:
          obfuscationIndex = 0x62;
          break;
        case 135:
          obfuscationIndex = 0x01;
          break;
        case 136:
          obfuscationIndex = '\u00EE';
          break;
        case 137:
          obfuscationIndex = 0x63;
          break;
        case 138:
          obfuscationIndex = '\u009B';
          break;
        case 139:
          obfuscationIndex = 0x27;
          break;
        case 140:
          obfuscationIndex = 0x48;
          break;
        case 141:
          obfuscationIndex = 0x3B;
          break;
        case 142:
          obfuscationIndex = '\u009E';
          break;
        case 143:
          obfuscationIndex = 0x10;
          break;
        case 144:
          obfuscationIndex = 0x46;
          break;
        case 145:
          obfuscationIndex = 0x19;
          break;
        case 146:
          obfuscationIndex = '\u0082';
          break;
        case 147:
          obfuscationIndex = '\u00A6';
          break;
        case 148:
          obfuscationIndex = 0x5E;
          break;
        case 149:
          obfuscationIndex = '\u00E6';
          break;
        case 150:
          obfuscationIndex = '\u00D6';
          break;
        case 151:
          obfuscationIndex = 0x60;
          break;
        case 152:
          obfuscationIndex = 0x69;
          break;
        case 153:
          obfuscationIndex = 0x71;
          break;
        case 154:
          obfuscationIndex = '\u00E1';
          break;
        case 155:
          obfuscationIndex = '\u00FD';
          break;
        case 156:
          obfuscationIndex = 0x5C;
          break;
        case 157:
          obfuscationIndex = '\u00D7';
          break;
        case 158:
          obfuscationIndex = '\u0096';
          break;
        case 159:
          obfuscationIndex = '\u008F';
          break;
        case 160:
          obfuscationIndex = '\u00C9';
          break;
        case 161:
          obfuscationIndex = '\u00DC';
          break;
        case 162:
          obfuscationIndex = '\u0090';
          break;
        case 163:
          obfuscationIndex = '\u00AF';
          break;
        case 164:
          obfuscationIndex = 0x40;
          break;
        case 165:
          obfuscationIndex = 0x09;
          break;
        case 166:
          obfuscationIndex = '\u00FC';
          break;
        case 167:
          obfuscationIndex = '\u00A3';
          break;
        case 168:
          obfuscationIndex = '\u00B5';
          break;
        case 169:
          obfuscationIndex = '\u00F1';
          break;
        case 170:
          obfuscationIndex = '\u00BD';
          break;
        case 171:
          obfuscationIndex = 0x02;
          break;
        case 172:
          obfuscationIndex = 0x44;
          break;
        case 173:
          obfuscationIndex = 0x7B;
          break;
        case 174:
          obfuscationIndex = 0x54;
          break;
        case 175:
          obfuscationIndex = '\u00D1';
          break;
        case 176:
          obfuscationIndex = '\u00DA';
          break;
        case 177:
          obfuscationIndex = 0x0D;
          break;
        case 178:
          obfuscationIndex = 0x37;
          break;
        case 179:
          obfuscationIndex = '\u00C3';
          break;
        case 180:
          obfuscationIndex = 0x6D;
          break;
        case 181:
          obfuscationIndex = 0x20;
          break;
        case 182:
          obfuscationIndex = 0x66;
          break;
        case 183:
          obfuscationIndex = '\u00CC';
          break;
        case 184:
          obfuscationIndex = '\u00EF';
          break;
        case 185:
          obfuscationIndex = '\u00FA';
          break;
        case 186:
          obfuscationIndex = 0x12;
          break;
        case 187:
          obfuscationIndex = '\u009C';
          break;
        case 188:
          obfuscationIndex = '\u00B6';
          break;
        case 189:
          obfuscationIndex = '\u00E4';
          break;
        case 190:
          obfuscationIndex = 0x1C;
          break;
        case 191:
          obfuscationIndex = '\u00DF';
          break;
        case 192:
          obfuscationIndex = '\u00CF';
          break;
        case 193:
          obfuscationIndex = '\u00FE';
          break;
        case 194:
          obfuscationIndex = '\u00D3';
          break;
        case 195:
          obfuscationIndex = '\u00BB';
          break;
        case 196:
          obfuscationIndex = 0x4B;
          break;
        case 197:
          obfuscationIndex = '\u00F7';
          break;
        case 198:
          obfuscationIndex = 0x39;
          break;
        case 199:
          obfuscationIndex = '\u009A';
          break;
        case 200:
          obfuscationIndex = 0x52;
          break;
        case 201:
          obfuscationIndex = 0x17;
          break;
        case 202:
          obfuscationIndex = 0x4E;
          break;
        case 203:
          obfuscationIndex = 0x1D;
          break;
        case 204:
          obfuscationIndex = 0x31;
          break;
        case 205:
          obfuscationIndex = '\u0075';
          break;
        case 206:
          obfuscationIndex = '\u007F';
          break;
        case 207:
          obfuscationIndex = '\u00F2';
          break;
        case 208:
          obfuscationIndex = 0x67;
          break;
        case 209:
          obfuscationIndex = 0x55;
          break;
        case 210:
          obfuscationIndex = 0x3D;
          break;
        case 211:
          obfuscationIndex = '\u00E0';
          break;
        case 212:
          obfuscationIndex = '\u00F6';
          break;
        case 213:
          obfuscationIndex = 0x0C;
          break;
        case 214:
          obfuscationIndex = 0x25;
          break;
        case 215:
          obfuscationIndex = 0x3E;
          break;
        case 216:
          obfuscationIndex = '\u00F3';
          break;
        case 217:
          obfuscationIndex = 0x6A;
          break;
        case 218:
          obfuscationIndex = '\u008E';
          break;
        case 219:
          obfuscationIndex = '\u00E8';
          break;
        case 220:
          obfuscationIndex = '\u00A7';
          break;
        case 221:
          obfuscationIndex = 0x43;
          break;
        case 222:
          obfuscationIndex = 0x38;
          break;
        case 223:
          obfuscationIndex = 0x13;
          break;
        case 224:
          obfuscationIndex = '\u00ED';
          break;
        case 225:
          obfuscationIndex = 0x04;
          break;
        case 226:
          obfuscationIndex = 0x53;
          break;
        case 227:
          obfuscationIndex = 0x07;
          break;
        case 228:
          obfuscationIndex = '\u00C2';
          break;
        case 229:
          obfuscationIndex = 0x4A;
          break;
        case 230:
          obfuscationIndex = '\u00EC';
          break;
        case 231:
          obfuscationIndex = 0x14;
          break;
        case 232:
          obfuscationIndex = 0x1A;
          break;
        case 233:
          obfuscationIndex = 0x4F;
          break;
        case 234:
          obfuscationIndex = 0x6B;
          break;
        case 235:
          obfuscationIndex = '\u00EA';
          break;
        case 236:
          obfuscationIndex = '\u00C0';
          break;
        case 237:
          obfuscationIndex = '\u0089';
          break;
        case 238:
          obfuscationIndex = '\u00F4';
          break;
        case 239:
          obfuscationIndex = 0x23;
          break;
        case 240:
          obfuscationIndex = '\u00B8';
          break;
        case 241:
          obfuscationIndex = 0x21;
          break;
        case 242:
          obfuscationIndex = '\u00F0';
          break;
        case 243:
          obfuscationIndex = 0x5F;
          break;
        case 244:
          obfuscationIndex = 0x06;
          break;
        case 245:
          obfuscationIndex = '\u008B';
          break;
        case 246:
          obfuscationIndex = '\u00B0';
          break;
        case 247:
          obfuscationIndex = '\u00AB';
          break;
        case 248:
          obfuscationIndex = '\u00F9';
          break;
        case 249:
          obfuscationIndex = '\u00B4';
          break;
        case 250:
          obfuscationIndex = 0x3C;
          break;
        case 251:
          obfuscationIndex = '\u00A4';
          break;
        case 252:
          obfuscationIndex = 0x33;
          break;
        case 253:
          obfuscationIndex = 0xFB;
          break;
        case 254:
          obfuscationIndex = 0x35;
          break;
        default:
          obfuscationIndex = 0x2D;
          break;
      }
      int varKey = (keySeed & 0xFF) - obfuscationIndex;
      if (varKey < 0) {
        varKey += 0x100;
      }
      int otherKey = ((keySeed & 0xFFFF) >>> 0x8) - obfuscationIndex;
      if (otherKey < 0) {
        otherKey += 0x100;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ varKey);
          varKey = (varKey << 0x5 | varKey >>> 0x3);
          varKey ^= chars[i];
          varKey &= 0xFF;
        } else {
          chars[i] = (char) (chars[i] ^ otherKey);
          otherKey = (otherKey << 0x5 | otherKey >>> 0x3);
          otherKey ^= chars[i];
          otherKey &= 0xFF;
        }
      }
      decodedCache[decodeIndex] = new String(chars).intern();
      return decodedCache[decodeIndex];
    }
}

}
