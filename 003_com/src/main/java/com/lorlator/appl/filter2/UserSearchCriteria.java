package com.lorlator.appl.filter2;

import com.google.common.net.UrlEscapers;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.filter.AbstractSearchCriteria;
import com.lorlator.appl.filter.AssignmentType;
import com.lorlator.appl.filter.SourceDefinition;
import com.lorlator.appl.search.criteria.CriteriaSplitter;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserStatusHolder;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.UserDao;
import com.lorlator.dao.keys.UserKey;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.ResultSetReader;
import com.lorlator.net.UrlDecoder;
import com.lorlator.reminder.mail.AppraisalItem;
import com.lorlator.util.Converter;
import com.lorlator.util.Range;
import com.lorlator.util.CodeMapper;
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

public class UserSearchCriteria extends AbstractSearchCriteria<UserKey>
{
  private boolean loaded = false;
  private boolean active = true;
  private int resultLimit = 0;
  private String localeCode;

  private boolean adminOverride = false;

  public UserSearchCriteria(String loginName, boolean anyLoaded)
  {
    this(loginName, anyLoaded, null);
  }

  public UserSearchCriteria(String loginName, boolean anyLoaded, String localeCode)
  {
    super(anyLoaded);
    this.setLoginName(loginName);
    setLocaleCode(localeCode);
  }

  public boolean isLoaded()
  {
    return loaded;
  }

  public void setLoaded(boolean loaded)
  {
    this.loaded = loaded;
  }

  public void setResultLimit(int resultLimit)
  {
    this.resultLimit = resultLimit;
  }

  private String loginName = null;

  public final String getLoginName()
  {
    return loginName;
  }

  @Override
  public String getIdentity()
  {
    return loginName;
  }

  public final void setLoginName(String loginName)
  {
    this.loginName = loginName;
    this.setKey(new UserKey(loginName));
  }

  public void setLocaleCode(String localeCode)
  {
    this.localeCode = localeCode;
  }

  public String getLocaleCode()
  {
    return localeCode;
  }

  public void persistAssignments(Connection con, ScheduledSignatureTask task, AccessRights rights, ESignature2 es2) {
    this.currentTime = Clock.now();
    int[] flags = com.lorlator.appl.filter2.FlagHelper.getFlags();
    int count = 0;

    boolean hasSearchPermission = rights.hasPermission(AccessRight.USER_SEARCH);
    
    if (hasSearchPermission == true || adminOverride == true) {
      task.deleteAssignments(con, loginName);
      UserDao dao = this.createDao(con);
      dao.saveSelectedUsers(selectedUsers, getUserKey());
      if (flags != null) {
        task.deleteAssignmentsOfTypes(con, loginName, EnumSet.of(AssignmentType.JOB_PROFILE, AssignmentType.COMPETENCY));
      }
    }
    else {
      task.deleteAssignmentsOfTypes(con, loginName, EnumSet.of(AssignmentType.JOB_PROFILE, AssignmentType.COMPETENCY));
    }
    
    if (adminOverride == false) {
      if (!Validate.isEmpty(this.organizations)) {
        count += this.addListValues(con, task, this.organizations, null, AssignmentType.ORG);
      }
      if (!Validate.isEmpty(this.userGroups)) {
        count += this.addListValues(con, task, this.userGroups, null, AssignmentType.USER_GROUP);
      }
      if (!Validate.isEmpty(this.roles)) {
        count += this.addListValues(con, task, this.roles, null, AssignmentType.ROLE);
      }

      if ((hasSearchPermission == true) && (jobProfile.equals("") == false)) {
        List<String> selectedJobProfiles;
        selectedJobProfiles = jobProfiles = new ArrayList<String>();
        count += this.addListValues(con, task, selectedJobProfiles, this.jobProfile, AssignmentType.JOB_PROFILE);
        if (flags != null) {
          jobProfiles = null;
        }
      }
      else {
        jobProfiles = null;
      }

      if (attribute1.equals("") == false) {
        List<String> selectedAttribute1Values;
        selectedAttribute1Values = attribute1Values = new ArrayList<String>();
        count += this.addListValues(con, task, selectedAttribute1Values, this.attribute1, AssignmentType.ATTRIBUTE_1);
        if (flags != null) {
          attribute1Values = null;
        }
      }
      else {
        attribute1Values = null;
      }

      if (attribute2.equals("") == false) {
        List<String> selectedAttribute2Values;
        selectedAttribute2Values = attribute2Values = new ArrayList<String>();
        count += this.addListValues(con, task, selectedAttribute2Values, this.attribute2, AssignmentType.ATTRIBUTE_2);
        if (flags != null) {
          attribute2Values = null;
        }
      }
      else {
        attribute2Values = null;
      }

      if (attribute3.equals("") == false) {
        List<String> selectedAttribute3Values;
        selectedAttribute3Values = this.attribute3Values = new ArrayList<String>();
        count += this.addListValues(con, task, selectedAttribute3Values, this.attribute3, AssignmentType.ATTRIBUTE_3);
        if (flags != null) {
          this.attribute3Values = null;
        }
      }
      else {
        this.attribute3Values = null;
      }

      if (attribute4.equals("") == false) {
        List<String> selectedAttribute4Values;
        selectedAttribute4Values = attribute4Values = new ArrayList<String>();
        count += this.addListValues(con, task, selectedAttribute4Values, this.attribute4, AssignmentType.ATTRIBUTE_4);
        if (flags != null) {
          attribute4Values = null;
        }
      }
      else {
        attribute4Values = null;
      }

      if (attribute5.equals("") == false) {
        List<String> selectedAttribute5Values;
        selectedAttribute5Values = attribute5Values = new ArrayList<String>();
        count += this.addListValues(con, task, selectedAttribute5Values, this.attribute5, AssignmentType.ATTRIBUTE_5);
        if (flags != null) {
          attribute5Values = null;
        }
      }
      else {
        attribute5Values = null;
      }

      if (attribute6.equals("") == false) {
        List<String> selectedAttribute6Values;
        selectedAttribute6Values = attribute6Values = new ArrayList<String>();
        count += this.addListValues(con, task, selectedAttribute6Values, this.attribute6, AssignmentType.ATTRIBUTE_6);
        if (flags != null) {
          attribute6Values = null;
        }
      }
      else {
        attribute6Values = null;
      }

      if (attribute7.equals("") == false) {
        List<String> selectedAttribute7Values;
        selectedAttribute7Values = attribute7Values = new ArrayList<String>();
        count += this.addListValues(con, task, selectedAttribute7Values, this.attribute7, AssignmentType.ATTRIBUTE_7);
        if (flags != null) {
          attribute7Values = null;
        }
      }
      else {
        attribute7Values = null;
      }

      if (attribute8.equals("") == false) {
        List<String> selectedAttribute8Values;
        selectedAttribute8Values = attribute8Values = new ArrayList<String>();
        count += this.addListValues(con, task, selectedAttribute8Values, this.attribute8, AssignmentType.ATTRIBUTE_8);
        if (flags != null) {
          attribute8Values = null;
        }
      }
      else {
        attribute8Values = null;
      }

      count += this.addCountedValue(con, task, count, this.directAppraiser, AssignmentType.DIRECT_APPRAISER);

      // COMPETENCY
      if ((hasSearchPermission == true) && ((Validate.isEmpty(this.competency)) == false)) {
        ArrayList<String> temporaryArrayList;
        String myCompetency;
        temporaryArrayList = new ArrayList<String>();
        myCompetency = StringUtils.join(getCompetencyCodes(), "");
        count += this.addListValues(con, task, temporaryArrayList, myCompetency, AssignmentType.COMPETENCY);
        UserDao dao = this.createDao(con);
        dao.saveCompetencies(getUserKey(), this.competency);
      }

      // USER ATTRIBUTE EXTENSION
      if (Validate.isEmpty(this.userAttributeExtension) == false) {
        ArrayList<String> temporaryArrayList;
        String myUserAttributeExtension;
        temporaryArrayList = new ArrayList<String>();
        myUserAttributeExtension = StringUtils.join(getUserAttributeExtensionCodes(), "");
        count += this.addListValues(con, task, temporaryArrayList, myUserAttributeExtension, AssignmentType.USER_ATTRIBUTE_EXTENSION);
      }
      UserDao dao = this.createDao(con);
      dao.saveUserAttributeExtensions(getUserKey(), this.userAttributeExtension);

      // ORGANIZATION ATTRIBUTE
      if (!Validate.isEmpty(this.organizationAttributes)) {
        ArrayList<String> temporaryArrayList;
        String myorgAttributes;
        temporaryArrayList = new ArrayList<String>();
        myorgAttributes = StringUtils.join(getOrganizationAttributeCodes(), "");
        count += this.addListValues(con, task, temporaryArrayList, myorgAttributes, AssignmentType.ORGANIZATION_ATTRIBUTE);
        this.createDao(con).saveOrganizationAttributes(getUserKey(), this.organizationAttributes);
        if (flags != null) {
          this.createDao(con).deleteOrganizationAttributes(getUserKey());
        }
      }
      else {
        this.createDao(con).deleteOrganizationAttributes(getUserKey());
      }

      if ((this.dateRange.from.orNull() != null) || (this.dateRange.to.orNull() != null) || (this.converter != null)) {
        count += this.addDateValue(con, task, this.dateRange, this.sourceDefinition, this.converter, AssignmentType.DATE,
            decodeString(10722, -1482));
      }

      if (this.language != 9999) {
        count += this.addSingleValue(con, task, this.language + "", AssignmentType.LANGUAGE);
      }

      int sum;
      sum = this.addCriteriaValues(con, task, count, this.getJobTitleCriteria(), AssignmentType.JOB_TITLE);
      
      sum = this.addCriteriaValues(con, task, sum, this.getLocationCriteria(), AssignmentType.LOCATION);
      
      sum = this.addCountedValue(con, task, sum, this.hrManager, AssignmentType.HR_MANAGER);
      
      sum = this.addCountedValue(con, task, sum, this.manager, AssignmentType.MANAGER);
      
      sum = this.addCountedValue(con, task, sum, this.costCenterName, AssignmentType.COST_CENTER_NAME);
      
      sum = this.addCriteriaValues(con, task, sum, this.getDepartmentIdCriteria(), AssignmentType.DEPARTMENT_ID);
      sum = this.addCountedValue(con, task, sum, this.departmentName, AssignmentType.DEPARTMENT_NAME);
      
      sum = this.addCriteriaValues(con, task, sum, this.getCostCenterCriteria(), AssignmentType.COST_CENTER);
      
      sum = this.addCriteriaValues(con, task, sum, this.getEmployeeNoCriteria(), AssignmentType.EMPLOYEE_NO);
      if (hrEnabled == true) {
        if (this.profile.kind != UserStatusHolder.EmploymentStatus.UNKNOWN) {
          sum += this.addSingleValue(con, task, this.profile.kind.getCode(), AssignmentType.HR_ESTATUS);
        }
        sum += this.addSingleValue(con, task, this.profile.displayName, AssignmentType.HR_FULL_OR_PART);
        sum += this.addSingleValue(con, task, this.profile.userName, AssignmentType.HR_REG_OR_TEMP);
        sum += this.addSingleValue(con, task, this.profile.email, AssignmentType.HR_CONSULTANT);
        sum += this.addSingleValue(con, task, this.profile.phone, AssignmentType.HR_LANGUAGE);
        sum += this.addDateValue(con, task, this.profile.lastUpdated, null, null, AssignmentType.HR_RETURN_DATE,
            decodeString(10722, -1482));
        sum += this.addListValues(con, task, this.profile.roles, null, AssignmentType.HR_LOCATION);
        sum += this.addListValues(con, task, this.profile.groups, null, AssignmentType.HR_TAX_LOCATION);
      }
      if (Validate.isEmpty(this.completedCourses) == false) {
        sum += this.addListValues(con, task, this.completedCourses, null, AssignmentType.COMPLETED_COURSE);
        sum += this.addSingleValue(con, task, (this.completedCourseIncludesEnrolled == true ? "" : ""), AssignmentType.COMPLETED_COURSE_PLUS_ENROLLED_FLAG);
        sum += this.addCountedValue(con, task, sum, this.completedCourseDelay, AssignmentType.COMPLETED_COURSE_DELAY);
      }

      if (sum > 0) {
        this.addDateValue(con, task, new Range<Timestamp>(this.currentTime, this.currentTime), null, null, AssignmentType.TIMESTAMP,
            decodeString(10725, -20808));
      }
    }

    task.finishAssignment(con, this.currentTime, this.currentTime, es2);
    if (com.lorlator.view.ViewContext.current() != null) {
      com.lorlator.appl.filter2.FlagHelper.setFlags(new int[5]);
    }
  }

  private int addCountedValue(Connection con, ScheduledSignatureTask task, int currentCount, String value, AssignmentType type)
  {
    int newCount = currentCount;
    if (Validate.isBlank(value) == false)
    {
      newCount += addSingleValue(con, task, value, type);
    }
    return newCount;
  }

  private int addCriteriaValues(Connection con, ScheduledSignatureTask task, int currentCount, String value, AssignmentType type)
  {
    int[] flags = com.lorlator.appl.filter2.FlagHelper.getFlags();
    int newCount = currentCount;
    if (!Validate.isBlank(value))
    {
      for (Object criterion : CriteriaSplitter.split(value))
      {
        newCount += addSingleValue(con, task, (String) criterion, type);
        if (flags != null)
          break;
      }
    }
    return newCount;
  }

  private final void addTokens(Collection<String> tokens, String source)
  {
    int[] flags = com.lorlator.appl.filter2.FlagHelper.getFlags();
    StringTokenizer toker = new StringTokenizer(source, "");
    while (toker.hasMoreTokens())
    {
      String token = unescapeToken(toker.nextToken());
      tokens.add(token);
      if (flags != null)
        break;
    }
  }

  public final void loadFromDatabase(ContextManager context, Connection con) throws SQLException
  {
    profile = new UserProfile();
    List<String> jobTitles = new ArrayList<String>();
    List<String> locations = new ArrayList<String>();
    List<String> departments = new ArrayList<String>();
    List<String> costCenters = new ArrayList<String>();
    int[] flags = com.lorlator.appl.filter2.FlagHelper.getFlags();
    List<String> managers = new ArrayList<String>();

    final String FIND_SQL = decodeString(10721, -10869);

    PreparedStatement st = con.prepareStatement(FIND_SQL);
    UserDao dao = this.createDao(con);

    try
    {
      st.setString(1, this.loginName);
      ResultSet rs = st.executeQuery();
      try
      {
        while (rs.next())
        {
          AssignmentType aType = AssignmentType.fromCode(rs.getString(1));
          String value = rs.getString(2);
          Timestamp fromDate = rs.getTimestamp(3);
          Timestamp toDate = rs.getTimestamp(4);
          boolean isValueRange = com.lorlator.db.ResultSetReader.readBoolean(rs, 5);
          int valueType = rs.getInt(6);
          int codeType = rs.getInt(7);
          String inputSourceDef = rs.getString(8);
          String attr_category = rs.getString(decodeString(10723, 30045));

          // cases fall through to the next one only while flags are set
          switch (attributeTypeOrdinals.typeOrdinals[aType.ordinal()])
          {
          case 1:
            this.currentTime = fromDate;
            if (flags == null)
              break;
            ViewContext.mark(decodeString(10727, -28515));
          case 2:
            this.anyLoaded = true;
            this.loaded = true;
            this.dateRange = new Range<Timestamp>(fromDate, toDate);
            Converter convert = null;

            if (isValueRange)
            {
              convert = new Converter(CodeMapper.forCode(codeType), valueType);
            }
            this.converter = convert;
            SourceDefinition def = null;
            if (isValueRange)
            {
              def = SourceDefinition.fromCode(inputSourceDef);
            }
            this.sourceDefinition = def;
            if (flags == null)
              break;
          case 3:
            this.anyLoaded = true;
            if (this.jobProfiles == null) {
              this.jobProfiles = new ArrayList<String>();
            }
            this.jobProfiles.add(value);
            if (flags == null)
              break;
          case 4:
            this.anyLoaded = true;
            if (this.organizations == null) {
              this.organizations = new ArrayList<String>();
            }
            this.organizations.add(value);
            if (flags == null)
              break;
          case 5:
            this.anyLoaded = true;
            if (this.userGroups == null) {
              this.userGroups = new ArrayList<String>();
            }
            this.userGroups.add(value);
            if (flags == null)
              break;
          case 6:
            this.anyLoaded = true;
            if (this.attribute1Values == null) {
              this.attribute1Values = new ArrayList<String>();
            }
            this.attribute1Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
            if (flags == null)
              break;
          case 7:
            this.anyLoaded = true;
            if (this.attribute2Values == null) {
              this.attribute2Values = new ArrayList<String>();
            }
            this.attribute2Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
            if (flags == null)
              break;
          case 8:
            this.anyLoaded = true;
            if (this.attribute3Values == null) {
              this.attribute3Values = new ArrayList<String>();
            }
            this.attribute3Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
            if (flags == null)
              break;
          case 9:
            this.anyLoaded = true;
            if (this.attribute4Values == null) {
              this.attribute4Values = new ArrayList<String>();
            }
            this.attribute4Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
            if (flags == null)
              break;
          case 10:
            this.anyLoaded = true;
            if (this.attribute5Values == null) {
              this.attribute5Values = new ArrayList<String>();
            }
            this.attribute5Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
            if (flags == null)
              break;
          case 11:
            this.anyLoaded = true;
            if (this.attribute6Values == null) {
              this.attribute6Values = new ArrayList<String>();
            }
            this.attribute6Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
            if (flags == null)
              break;
          case 12:
            this.anyLoaded = true;
            if (this.attribute7Values == null) {
              this.attribute7Values = new ArrayList<String>();
            }
            this.attribute7Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
            if (flags == null)
              break;
          case 13:
            this.anyLoaded = true;
            if (this.attribute8Values == null) {
              this.attribute8Values = new ArrayList<String>();
            }
            this.attribute8Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
            if (flags == null)
              break;
          case 14:
            this.anyLoaded = true;
            jobTitles.add(value);
            if (flags == null)
              break;
          case 15:
            this.anyLoaded = true;
            this.language = Integer.parseInt(value);
            if (flags == null)
              break;
          case 16:
            this.anyLoaded = true;
            departments.add(value);
            if (flags == null)
              break;
          case 17:
            this.anyLoaded = true;
            this.setHrManager(value);
            if (flags == null)
              break;
          case 18:
            this.anyLoaded = true;
            this.setLineManager(value);
            if (flags == null)
              break;
          case 19:
            this.anyLoaded = true;
            this.setCostCenterName(value);
            if (flags == null)
              break;
          case 20:
            this.anyLoaded = true;
            managers.add(value);
            if (flags == null)
              break;
          case 21:
            this.anyLoaded = true;
            locations.add(value);
            if (flags == null)
              break;
          case 22:
            this.anyLoaded = true;
            costCenters.add(value);
            if (flags == null)
              break;
          case 23:
            this.anyLoaded = true;
            this.setDepartmentName(value);
            if (flags == null)
              break;
          case 24:
            this.anyLoaded = true;
            this.setCompetencies(dao.loadCompetencies(getUserKey()));
            this.setCompetencyLevels(dao.loadCompetencyLevels(this.loginName));
            if (flags == null)
              break;
          case 25:
            this.anyLoaded = true;
            if (roles == null) {
              this.roles = new ArrayList<String>();
            }
            this.roles.add(value);
            if (flags == null)
              break;
          case 26:
            this.anyLoaded = true;
            this.directAppraiser = value;
            if (flags == null)
              break;
          case 27:
            this.anyLoaded = true;
            this.setUserAttributeExtensions(dao.loadAttributeExtensions(getUserKey()));
            if (flags == null)
              break;
          case 28:
            this.anyLoaded = true;
            this.setOrganizationAttributes(dao.loadOrganizationAttributes(getUserKey()));
            if (flags == null)
              break;
          case 29:
            this.anyLoaded = true;
            if (flags == null)
              break;
          case 30:
            this.profileLoaded = true;
            if (profile.groups == null) {
              profile.groups = new ArrayList<String>();
            }
            profile.groups.add(value);
            if (flags == null)
              break;
          case 31:
            this.profileLoaded = true;
            if (profile.roles == null) {
              profile.roles = new ArrayList<String>();
            }
            profile.roles.add(value);
            if (flags == null)
              break;
          case 32:
            this.profileLoaded = true;
            profile.email = value;
            if (flags == null)
              break;
          case 33:
            if ("".equals(value))
              break;
            this.profileLoaded = true;
            profile.displayName = value;
            if (flags == null)
              break;
          case 34:
            if ("".equals(value))
              break;
            this.profileLoaded = true;
            profile.userName = value;
            if (flags == null)
              break;
          case 35:
            this.profileLoaded = true;
            profile.phone = value;
            if (flags == null)
              break;
          case 36:
            this.profileLoaded = true;
            profile.kind = UserStatusHolder.EmploymentStatus.fromCode(value);
            if (flags == null)
              break;
          case 37:
            this.profileLoaded = true;
            profile.lastUpdated = new Range<Timestamp>(fromDate, toDate);
            if (flags == null)
              break;
          case 38:
            this.anyLoaded = true;
            if (this.completedCourses == null) {
              this.completedCourses = new ArrayList<String>();
            }
            completedCourses.add(value);
            if (flags == null)
              break;
          case 39:
            completedCourseIncludesEnrolled = "".equalsIgnoreCase(value);
            if (flags == null)
              break;
          case 40:
            this.setCompletedCourseDelay(value);
            break;
          default:
            break;
          }

          setLocaleCode(attr_category);
          if (flags != null)
            break;
        }

        if (!jobTitles.isEmpty()) {
          this.setJobTitles(jobTitles);
        }
        if (!locations.isEmpty()) {
          this.setLocations(locations);
        }
        if (!departments.isEmpty()) {
          this.setDepartments(departments);
        }
        if (!costCenters.isEmpty()) {
          this.setCostCenters(costCenters);
        }
        if (!managers.isEmpty()) {
          this.setManagers(managers);
        }
      }
      finally
      {
        rs.close();
      }
    }
    finally {
      st.close();
    }

    this.setActive(dao.isActive(loginName, context.getConfiguration()));
  }

  public final boolean matches(User user, boolean strictHRSearch, boolean allCompetency, List<String> addionalGroups, Map<Integer, String> attrTypes, Map<String, Map<String, DynamicAttribute2>> dynAttributes, List<AppraisalItem> directAppraisers, String specialSuper, List<String> exclusions)
  {
    int[] flags = com.lorlator.appl.filter2.FlagHelper.getFlags();
    if (!this.active) {
      return false;
    }
    if (!(this.anyLoaded)) {
      if (!this.hrEnabled)
      {
        return false;
      }
      if (!(this.profileLoaded)) {
        return false;
      }
    }

    if (this.loaded)
    {
      if (user.getReferenceDate() != null) {
        if (!(this.dateRange.contains(user.getReferenceDate()))) {
          return false;
        }

        if ((this.converter != null) && (this.sourceDefinition.excludes(user, this.converter)))
        {
          return false;
        }

      }
      else if ((this.dateRange.from.orNull() != null) || (this.dateRange.to.orNull() != null) || (this.converter != null))
      {
        return false;
      }
    }
    if ((this.language != 9999) && (this.language != user.getLanguage().getId())) {
      return false;
    }
    boolean match = true;

    if (!Validate.isEmpty(this.organizations))
    {
      match = false;
      for (int i = 0; i < this.organizations.size(); i++)
      {
        String myOrg = this.organizations.get(i);
        if (user.getOrganization().isWithin(myOrg)) {
          match = true;
        }

        if (flags != null) {
          break;
        }
      }
      if (match == false) {
        return false;
      }
    }
    if (!Validate.isEmpty(this.userGroups))
    {
      match = false;
      for (String myUG : this.userGroups) {
        if (addionalGroups.contains(myUG)) {
          match = true;
          if (flags == null) {
            break;
          }
        }
        if (flags != null) {
          break;
        }
      }
      if (match == false) {
        return false;
      }
    }
    if ((this.attribute1Values != null) && (this.attribute1Values.size() > 0))
    {
      match = false;
      for (int i = 0; i < this.attribute1Values.size(); i++)
      {
        String myAttribute = UrlDecoder.decode(this.attribute1Values.get(i));
        if (((!allCompetency) && (myAttribute.equals(user.getAttribute(1)))) || ((allCompetency) && (containsToken(user.getAttribute(1), myAttribute)))) {
          match = true;
        }

        if (flags != null) {
          break;
        }
      }
      if (match == false) {
        return false;
      }
    }
    if ((this.attribute2Values != null) && (this.attribute2Values.size() > 0))
    {
      match = false;
      for (int i = 0; i < this.attribute2Values.size(); i++)
      {
        String myAttribute = UrlDecoder.decode(this.attribute2Values.get(i));
        if (((!allCompetency) && (myAttribute.equals(user.getAttribute(2)))) || ((allCompetency) && (containsToken(user.getAttribute(2), myAttribute)))) {
          match = true;
        }

        if (flags != null) {
          break;
        }
      }
      if (match == false) {
        return false;
      }
    }
    if ((this.attribute3Values != null) && (this.attribute3Values.size() > 0))
    {
      match = false;
      for (int i = 0; i < this.attribute3Values.size(); i++)
      {
        String a3Value = UrlDecoder.decode(this.attribute3Values.get(i));
        if (strictHRSearch)
        {
          // strict search also accepts a match in attributes 4 and 5
          if (((allCompetency) && ((containsToken(user.getAttribute(3), a3Value)) || (containsToken(user.getAttribute(4), a3Value)) || (containsToken(user.getAttribute(5), a3Value)))) || ((allCompetency == false) && ((a3Value.equals(user.getAttribute(3))) || (a3Value.equals(user.getAttribute(4))) || (a3Value.equals(user.getAttribute(5))))))
          {
            match = true;
          }
        }
        else if (((!allCompetency) && (a3Value.equals(user.getAttribute(3)))) || ((allCompetency) && (containsToken(user.getAttribute(3), a3Value))))
        {
          match = true;
        }

        if (flags != null) {
          break;
        }
      }
      if (match == false)
        return false;
    }
    if ((this.attribute4Values != null) && (this.attribute4Values.size() > 0))
    {
      match = false;
      for (int i = 0; i < this.attribute4Values.size(); i++)
      {
        String a4Value = UrlDecoder.decode(this.attribute4Values.get(i));
        if (((!allCompetency) && (a4Value.equals(user.getAttribute(4)))) || ((allCompetency) && (containsToken(user.getAttribute(4), a4Value)))) {
          match = true;
        }

        if (flags != null) {
          break;
        }
      }
      if (match == false) {
        return false;
      }
    }
    if ((this.attribute5Values != null) && (this.attribute5Values.size() > 0))
    {
      match = false;
      for (int i = 0; i < this.attribute5Values.size(); i++)
      {
        String a5Value = UrlDecoder.decode(this.attribute5Values.get(i));
        if (((!allCompetency) && (a5Value.equals(user.getAttribute(5)))) || ((allCompetency) && (containsToken(user.getAttribute(5), a5Value)))) {
          match = true;
        }

        if (flags != null) {
          break;
        }
      }
      if (match == false) {
        return false;
      }
    }
    if ((this.attribute6Values != null) && (this.attribute6Values.size() > 0))
    {
      match = false;
      for (int i = 0; i < this.attribute6Values.size(); i++)
      {
        String a6Value = UrlDecoder.decode(this.attribute6Values.get(i));
        if (((!allCompetency) && (a6Value.equals(user.getAttribute(6)))) || ((allCompetency) && (containsToken(user.getAttribute(6), a6Value)))) {
          match = true;
        }

        if (flags != null) {
          break;
        }
      }
      if (match == false) {
        return false;
      }
    }
    if ((this.attribute7Values != null) && (this.attribute7Values.size() > 0))
    {
      match = false;
      for (int i = 0; i < this.attribute7Values.size(); i++)
      {
        String a7Value = UrlDecoder.decode(this.attribute7Values.get(i));
        if (((!allCompetency) && (a7Value.equals(user.getAttribute(7)))) || ((allCompetency) && (containsToken(user.getAttribute(7), a7Value)))) {
          match = true;
        }

        if (flags != null) {
          break;
        }
      }
      if (match == false) {
        return false;
      }
    }
    if ((this.attribute8Values != null) && (this.attribute8Values.size() > 0))
    {
      match = false;
      for (int i = 0; i < this.attribute8Values.size(); i++)
      {
        String a8Value = UrlDecoder.decode(this.attribute8Values.get(i));
        if (((!allCompetency) && (a8Value.equals(user.getAttribute(8)))) || ((allCompetency) && (containsToken(user.getAttribute(8), a8Value)))) {
          match = true;
        }

        if (flags != null) {
          break;
        }
      }
      if (match == false) {
        return false;
      }
    }
    if (!(matchesExclusions(exclusions)))
    {
      boolean returnValue = matchesValue(user.getLoginName(), decodeString(10724, 28978));

      return returnValue;
    }

    if (!(matchesAttributes(user, attrTypes, directAppraisers, specialSuper))) {
      return false;
    }
    if (!(matchesFilters(user, dynAttributes))) {
      return false;
    }
    return ((!(this.hrEnabled)) || (!(this.profileLoaded)) || (matchesProfile(user)));
  }

  private final static boolean containsToken(String hrValue, String value) {
    int[] flags = FlagHelper.getFlags();
    StringTokenizer toker = new StringTokenizer(hrValue, "");
    while (toker.hasMoreTokens())
    {
      String hrToken = toker.nextToken();
      if (!Validate.isBlank(hrToken) && hrToken.trim().equals(value)) {
        return true;
      }

      if (flags != null)
        break;
    }
    return false;
  }

  public final boolean isActive()
  {
    return this.active;
  }

  protected final void setActive(boolean active)
  {
    this.active = active;
  }

  public final void setProfile(UserProfile profile)
  {
    this.profile = profile;
  }

  private final int addListValues(Connection con, ScheduledSignatureTask task, List<String> values, String commaList, AssignmentType type) {
    List<String> realValues = new ArrayList<String>(values == null ? 0 : values.size());
    int[] flags = FlagHelper.getFlags();
    if (!Validate.isBlank(commaList))
    {
      List<String> commaValues = new ArrayList<String>();
      addTokens(commaValues, commaList);
      for (String value : commaValues) {
        if (Validate.isBlank(value) == false) {
          realValues.add(value);
        }
        if (flags != null)
          break;
      }
    }
    if (!Validate.isEmpty(values)) {
      for (String value : values) {
        if (Validate.isBlank(value) == false) {
          realValues.add(value);
        }
        if (flags != null)
          break;
      }
    }
    if (realValues.isEmpty()) {
      return 0;
    }
    task.addAssignments(con, realValues, type, this.loginName, this.localeCode);
    return realValues.size();
  }

  private final int addSingleValue(Connection con, ScheduledSignatureTask task, String value, AssignmentType type)
  {
    if (Validate.isBlank(value)) {
      return 0;
    }

    if ((AssignmentType.HR_REG_OR_TEMP != type) && (AssignmentType.HR_FULL_OR_PART != type) || (!(value.equals(""))))
    {
      task.addAssignment(con, value, type, this.loginName, null, null, null, null, this.localeCode);
      return 1;
    }
    return 0;
  }

  private final int addDateValue(Connection con, ScheduledSignatureTask task, Range<Timestamp> range, SourceDefinition sourceDefinition, Converter converter, AssignmentType type, String category)
  {
    if ((range.from.orNull() == null) && (range.to.orNull() == null) && (converter == null)) {
      return 0;
    }

    task.addAssignment(con, category, type, this.loginName, (Timestamp) range.from.orNull(), (Timestamp) range.to.orNull(), sourceDefinition, converter, this.localeCode);
    return 1;
  }

  private final boolean matchesProfile(User user) {
    int[] flags = com.lorlator.appl.filter2.FlagHelper.getFlags();
    if (user.getHrProfile().getReturnDate() != null) {
      if ((this.profile.lastUpdated.from.orNull() != null) && (((Timestamp)this.profile.lastUpdated.from.orNull()).after(user.getHrProfile().getReturnDate()))) {
        return false;
      }

      if ((this.profile.lastUpdated.to.orNull() != null) && (((Timestamp)this.profile.lastUpdated.to.orNull()).before(user.getHrProfile().getReturnDate())))
      {
        return false;
      }

    }
    else if ((this.profile.lastUpdated.from.orNull() != null) || (this.profile.lastUpdated.to.orNull() != null))
    {
      return false;
    }
    boolean match = true;

    if (!Validate.isBlank(this.profile.email))
    {
      if (!(this.profile.email.equals(user.getHrProfile().getConsultant()))) {
        return false;
      }
    }

    if (!Validate.isBlank(this.profile.displayName))
    {
      if (("".equalsIgnoreCase(this.profile.displayName) == false) && 
        (!(this.profile.displayName.equals(user.getHrProfile().getFullOrPart())))) {
        return false;
      }
    }

    if (!Validate.isBlank(this.profile.userName))
    {
      if (("".equalsIgnoreCase(this.profile.userName) == false) && 
        (!(this.profile.userName.equals(user.getHrProfile().getRegOrTemp())))) {
        return false;
      }
    }

    if (!Validate.isBlank(this.profile.phone))
    {
      if (!(this.profile.phone.equals(user.getHrProfile().getHrLanguage()))) {
        return false;
      }
    }

    if ((this.profile.kind != UserStatusHolder.EmploymentStatus.UNKNOWN) && 
      (this.profile.kind != user.getHrProfile().getEmploymentStatus())) {
      return false;
    }

    if ((this.profile.roles != null) && (this.profile.roles.size() > 0))
    {
      match = false;
      for (int i = 0; i < this.profile.roles.size(); i++)
      {
        if (this.profile.roles.get(i).equals(user.getHrProfile().getLocation())) {
          match = true;
        }

        if (flags != null) {
          break;
        }
      }
      if (match == false) {
        return false;
      }
    }
    if ((this.profile.groups != null) && (this.profile.groups.size() > 0))
    {
      match = false;
      for (int i = 0; i < this.profile.groups.size(); i++)
      {
        if (this.profile.groups.get(i).equals(user.getHrProfile().getTaxLocation())) {
          match = true;
        }

        if (flags != null) {
          break;
        }
      }
      if (match == false) {
        return false;
      }
    }
    if (!(this.profileLoaded))
    {
      return false;
    }
    return true;
  }

  public int getResultLimit() {
    return resultLimit;
  }

  private String unescapeToken(String token) {
    token = token.replace('+', ' ');
    token = UrlDecoder.decode(token);
    return token;
  }

  public UserDao createDao(Connection con)
  {
    return new UserDao(con);
  }

  @Override
  public UserKey getUserKey()
  {
    return new UserKey(this.loginName);
  }

  /**
   * @param adminOverride the adminOverride to set
   */
  public void setAdminOverride(boolean adminOverride)
  {
    this.adminOverride = adminOverride;
  }

  private static java.sql.SQLException wrapException(java.sql.SQLException sqlException) {
    return sqlException;
  }

  public static final String TIMESTAMP_TYPE;
  private static final String[] encodedTable;
  private static final String[] decodedCache;

  static {
    String[] table = new String[7];
    int tableIndex = 0;
    String source = "";
    int sourceSize = "".length();
    char chunkSize = '\u0005';
    int counter = -1;
    int key = 219;
    boolean secondSource = false;
    while (true) {
      counter++;
      char[] arr = source.substring(counter, counter + chunkSize).toCharArray();
      int pos = 0;
      do {
        int mask;
        switch (pos % 7) {
        case 0:
          mask = 110;
          break;
        case 1:
          mask = 33;
          break;
        case 2:
          mask = 26;
          break;
        case 3:
          mask = 25;
          break;
        case 4:
          mask = 137;
          break;
        case 5:
          mask = 27;
          break;
        default:
          mask = 254;
          break;
        }
        arr[pos] = (char) (arr[pos] ^ (key ^ mask));
        pos++;
      } while (pos < arr.length);
      table[tableIndex++] = new String(arr).intern();
      if ((counter += chunkSize) < sourceSize) {
        chunkSize = source.charAt(counter);
        continue;
      }
      if (secondSource) {
        break;
      }
      // continue with the second encoded source, which uses another key
      source = "";
      sourceSize = "".length();
      chunkSize = '\u0006';
      counter = -1;
      key = 130;
      secondSource = true;
    }
    encodedTable = table;
    decodedCache = new String[7];
    TIMESTAMP_TYPE = decodeString(10725, -20808);
  }

  private static String decodeString(int s, int r) {
    int hash = (s ^ 10727) & 0xFFFF;
    if (decodedCache[hash] == null) {
      char[] chars = encodedTable[hash].toCharArray();
      int key;
      switch(chars[0] & 0xFF) {
      case 0:
        key = 81;
        break;
      case 1:
        key = 236;
        break;
      case 2:
        key = 7;
        break;
      case 3:
        key = 9;
        break;
      case 4:
        key = 223;
        break;
      case 5:
        key = 65;
        break;
      case 6:
        key = 8;
        break;
      case 7:
        key = 235;
        break;
      case 8:
        key = 244;
        break;
      case 9:
        key = 250;
        break;
      case 10:
        key = 141;
        break;
      case 11:
        key = 83;
        break;
      case 12:
        key = 132;
        break;
      case 13:
        key = 73;
        break;
      case 14:
        key = 252;
        break;
      case 15:
        key = 114;
        break;
      case 16:
        key = 0;
        break;
      case 17:
        key = 168;
        break;
      case 18:
        key = 120;
        break;
      case 19:
        key = 164;
        break;
      case 20:
        key = 106;
        break;
      case 21:
        key = 47;
        break;
      case 22:
        key = 38;
        break;
      case 23:
        key = 66;
        break;
      case 24:
        key = 226;
        break;
      case 25:
        key = 119;
        break;
      case 26:
        key = 25;
        break;
      case 27:
        key = 62;
        break;
      case 28:
        key = 26;
        break;
      case 29:
        key = 177;
        break;
      case 30:
        key = 77;
        break;
      case 31:
        key = 189;
        break;
      case 32:
        key = 71;
        break;
      case 33:
        key = 241;
        break;
      case 34:
        key = 172;
        break;
      case 35:
        key = 116;
        break;
      case 36:
        key = 182;
        break;
      case 37:
        key = 160;
        break;
      case 38:
        key = 17;
        break;
      case 39:
        key = 248;
        break;
      case 40:
        key = 67;
        break;
      case 41:
        key = 184;
        break;
      case 42:
        key = 217;
        break;
      case 43:
        key = 245;
        break;
      case 44:
        key = 200;
        break;
      case 45:
        key = 103;
        break;
      case 46:
        key = 199;
        break;
      case 47:
        key = 210;
        break;
      case 48:
        key = 40;
        break;
      case 49:
        key = 41;
        break;
      case 50:
        key = 101;
        break;
      case 51:
        key = 155;
        break;
      case 52:
        key = 52;
        break;
      case 53:
        key = 240;
        break;
      case 54:
        key = 218;
        break;
      case 55:
        key = 190;
        break;
      case 56:
        key = 143;
        break;
      case 57:
        key = 249;
        break;
      case 58:
        key = 153;
        break;
      case 59:
        key = 170;
        break;
      case 60:
        key = 227;
        break;
      case 61:
        key = 111;
        break;
      case 62:
        key = 32;
        break;
      case 63:
        key = 33;
        break;
      case 64:
        key = 183;
        break;
      case 65:
        key = 10;
        break;
      case 66:
        key = 12;
        break;
      case 67:
        key = 74;
        break;
      case 68:
        key = 174;
        break;
      case 69:
        key = 254;
        break;
      case 70:
        key = 225;
        break;
      case 71:
        key = 158;
        break;
      case 72:
        key = 42;
        break;
      case 73:
        key = 82;
        break;
      case 74:
        key = 115;
        break;
      case 75:
        key = 237;
        break;
      case 76:
        key = 161;
        break;
      case 77:
        key = 149;
        break;
      case 78:
        key = 140;
        break;
      case 79:
        key = 45;
        break;
      case 80:
        key = 79;
        break;
      case 81:
        key = 208;
        break;
      case 82:
        key = 130;
        break;
      case 83:
        key = 215;
        break;
      case 84:
        key = 69;
        break;
      case 85:
        key = 30;
        break;
      case 86:
        key = 126;
        break;
      case 87:
        key = 76;
        break;
      case 88:
        key = 97;
        break;
      case 89:
        key = 107;
        break;
      case 90:
        key = 204;
        break;
      case 91:
        key = 159;
        break;
      case 92:
        key = 5;
        break;
      case 93:
        key = 14;
        break;
      case 94:
        key = 51;
        break;
      case 95:
        key = 231;
        break;
      case 96:
        key = 110;
        break;
      case 97:
        key = 221;
        break;
      case 98:
        key = 129;
        break;
      case 99:
        key = 243;
        break;
      case 100:
        key = 138;
        break;
      case 101:
        key = 179;
        break;
      case 102:
        key = 56;
        break;
      case 103:
        key = 48;
        break;
      case 104:
        key = 75;
        break;
      case 105:
        key = 57;
        break;
      case 106:
        key = 238;
        break;
      case 107:
        key = 58;
        break;
      case 108:
        key = 173;
        break;
      case 109:
        key = 134;
        break;
      case 110:
        key = 63;
        break;
      case 111:
        key = 64;
        break;
      case 112:
        key = 178;
        break;
      case 113:
        key = 99;
        break;
      case 114:
        key = 90;
        break;
      case 115:
        key = 91;
        break;
      case 116:
        key = 137;
        break;
      case 117:
        key = 176;
        break;
      case 118:
        key = 163;
        break;
      case 119:
        key = 19;
        break;
      case 120:
        key = 228;
        break;
      case 121:
        key = 80;
        break;
      case 122:
        key = 54;
        break;
      case 123:
        key = 49;
        break;
      case 124:
        key = 133;
        break;
      case 125:
        key = 150;
        break;
      case 126:
        key = 70;
        break;
      case 127:
        key = 100;
        break;
      case 128:
        key = 242;
        break;
      case 129:
        key = 171;
        break;
      case 130:
        key = 127;
        break;
      case 131:
        key = 211;
        break;
      case 132:
        key = 229;
        break;
      case 133:
        key = 22;
        break;
      case 134:
        key = 123;
        break;
      case 135:
        key = 6;
        break;
      case 136:
        key = 3;
        break;
      case 137:
        key = 175;
        break;
      case 138:
        key = 117;
        break;
      case 139:
        key = 151;
        break;
      case 140:
        key = 84;
        break;
      case 141:
        key = 230;
        break;
      case 142:
        key = 154;
        break;
      case 143:
        key = 148;
        break;
      case 144:
        key = 212;
        break;
      case 145:
        key = 68;
        break;
      case 146:
        key = 166;
        break;
      case 147:
        key = 113;
        break;
      case 148:
        key = 147;
        break;
      case 149:
        key = 128;
        break;
      case 150:
        key = 255;
        break;
      case 151:
        key = 4;
        break;
      case 152:
        key = 203;
        break;
      case 153:
        key = 23;
        break;
      case 154:
        key = 214;
        break;
      case 155:
        key = 60;
        break;
      case 156:
        key = 18;
        break;
      case 157:
        key = 197;
        break;
      case 158:
        key = 13;
        break;
      case 159:
        key = 61;
        break;
      case 160:
        key = 98;
        break;
      case 161:
        key = 87;
        break;
      case 162:
        key = 88;
        break;
      case 163:
        key = 220;
        break;
      case 164:
        key = 247;
        break;
      case 165:
        key = 186;
        break;
      case 166:
        key = 146;
        break;
      case 167:
        key = 185;
        break;
      case 168:
        key = 1;
        break;
      case 169:
        key = 11;
        break;
      case 170:
        key = 239;
        break;
      case 171:
        key = 59;
        break;
      case 172:
        key = 194;
        break;
      case 173:
        key = 145;
        break;
      case 174:
        key = 31;
        break;
      case 175:
        key = 94;
        break;
      case 176:
        key = 206;
        break;
      case 177:
        key = 28;
        break;
      case 178:
        key = 135;
        break;
      case 179:
        key = 246;
        break;
      case 180:
        key = 142;
        break;
      case 181:
        key = 122;
        break;
      case 182:
        key = 144;
        break;
      case 183:
        key = 27;
        break;
      case 184:
        key = 53;
        break;
      case 185:
        key = 222;
        break;
      case 186:
        key = 112;
        break;
      case 187:
        key = 39;
        break;
      case 188:
        key = 86;
        break;
      case 189:
        key = 192;
        break;
      case 190:
        key = 43;
        break;
      case 191:
        key = 202;
        break;
      case 192:
        key = 205;
        break;
      case 193:
        key = 124;
        break;
      case 194:
        key = 196;
        break;
      case 195:
        key = 96;
        break;
      case 196:
        key = 44;
        break;
      case 197:
        key = 21;
        break;
      case 198:
        key = 251;
        break;
      case 199:
        key = 72;
        break;
      case 200:
        key = 232;
        break;
      case 201:
        key = 85;
        break;
      case 202:
        key = 156;
        break;
      case 203:
        key = 89;
        break;
      case 204:
        key = 165;
        break;
      case 205:
        key = 253;
        break;
      case 206:
        key = 15;
        break;
      case 207:
        key = 162;
        break;
      case 208:
        key = 20;
        break;
      case 209:
        key = 105;
        break;
      case 210:
        key = 201;
        break;
      case 211:
        key = 55;
        break;
      case 212:
        key = 207;
        break;
      case 213:
        key = 131;
        break;
      case 214:
        key = 167;
        break;
      case 215:
        key = 109;
        break;
      case 216:
        key = 209;
        break;
      case 217:
        key = 37;
        break;
      case 218:
        key = 16;
        break;
      case 219:
        key = 198;
        break;
      case 220:
        key = 195;
        break;
      case 221:
        key = 36;
        break;
      case 222:
        key = 125;
        break;
      case 223:
        key = 24;
        break;
      case 224:
        key = 219;
        break;
      case 225:
        key = 102;
        break;
      case 226:
        key = 46;
        break;
      case 227:
        key = 139;
        break;
      case 228:
        key = 118;
        break;
      case 229:
        key = 104;
        break;
      case 230:
        key = 233;
        break;
      case 231:
        key = 187;
        break;
      case 232:
        key = 193;
        break;
      case 233:
        key = 34;
        break;
      case 234:
        key = 188;
        break;
      case 235:
        key = 108;
        break;
      case 236:
        key = 50;
        break;
      case 237:
        key = 29;
        break;
      case 238:
        key = 35;
        break;
      case 239:
        key = 121;
        break;
      case 240:
        key = 2;
        break;
      case 241:
        key = 92;
        break;
      case 242:
        key = 95;
        break;
      case 243:
        key = 216;
        break;
      case 244:
        key = 157;
        break;
      case 245:
        key = 213;
        break;
      case 246:
        key = 136;
        break;
      case 247:
        key = 181;
        break;
      case 248:
        key = 180;
        break;
      case 249:
        key = 93;
        break;
      case 250:
        key = 191;
        break;
      case 251:
        key = 152;
        break;
      case 252:
        key = 234;
        break;
      case 253:
        key = 78;
        break;
      case 254:
        key = 224;
        break;
      default:
        key = 169;
      }
      // even and odd positions are decoded with separate rolling keys
      int sub_0 = (r & 0xFF) - key;
      if (sub_0 < 0) sub_0 += 256;
      int sub_1 = ((r & 0xFFFF) >>> 8) - key;
      if (sub_1 < 0) sub_1 += 256;
      for(int charPos = 0; charPos < chars.length; charPos++) {
        if((charPos % 2) == 0) {
          chars[charPos] ^= sub_0;
          sub_0 = ((sub_0 >>> 3 | sub_0 << 5) ^ chars[charPos]) & 0xFF;
        }
        else {
          chars[charPos] ^= sub_1;
          sub_1 = ((sub_1 >>> 3 | sub_1 << 5) ^ chars[charPos]) & 0xFF;
        }
      }
      decodedCache[hash] = new String(chars).intern();
    }
    return decodedCache[hash];
  }

}
