/*
 * Holds one user's saved search filters, stores them as typed rows, reads them back and tests
 * users against them. The filters cover orgs, groups, roles, eight attribute slots, dates,
 * language, HR employment fields and courses. saveUserData clears the user's stored rows through
 * CriteriaWriter and RecordUpdater, writes one row per non-blank value, and adds a timestamp row
 * when anything was written. loadUserProfile maps each stored row by its CriteriaType back into
 * the inherited fields, and matchesUser then checks a User against those fields, handing HR checks
 * to matchesEmployment. The userId, contextId and filter fields are shared by all three paths, so
 * a load comes before matching.
 */
package com.lorlator.appl.jobs;

import com.google.common.net.UrlEscapers;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.ResultSetReader;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.enrollment3.RegradeParams;
import com.lorlator.appl.enrollment3.CriteriaType;
import com.lorlator.appl.enrollment3.UserCriteria;
import com.lorlator.appl.user.HrInfo;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserWorkInfo;
import com.lorlator.core.ContextManager;
import com.lorlator.net.HtmlEscaper;
import com.lorlator.selection.AttributeValue;
import com.lorlator.util.Validate;
import com.lorlator.util.AvailabilityInfo;
import com.lorlator.util.DateRange;
import com.lorlator.util.DurationUnit;
import com.lorlator.view.ViewContext;
import com.lorlator.dao.competency.RecordUpdater;
import com.lorlator.dao.criteria.CriteriaKey;
import com.lorlator.appl.search.criteria.BaseCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Most filter fields used below (orgs, roles, the attribute texts and lists, hrInfo, dateRange,
 * now, hasData, hrRequested) are inherited from UserCriteria and are read or written directly
 * here.
 */
public class UserSearchCriteria
    extends UserCriteria<CriteriaKey>
{
  /**
   * Public constant set once in the static initializer from decodeString slot 1, because 25175 ^
   * 0x6256 = 1.
   */
  public static final String decodedLabel;
  /**
   * loadUserProfile sets this when a date row is read, and matchesUser applies the start-date and
   * availability checks only while it is true.
   */
  private boolean dateFilterEnabled = false;

  /**
   * Starts true; loadUserProfile replaces it with RecordUpdater.isEnabled for the user and scope,
   * and matchesUser rejects every user while it is false.
   */
  private boolean searchEnabled = true;
  /**
   * Only stored here and returned by getMaxResults; nothing in this class limits results by it.
   */
  private int maxResults = 0;
  /**
   * When true, saveUserData takes the full clear-and-reset path whatever the permission, then
   * skips every insert, so the stored criteria end up empty.
   */
  private boolean suppressWrites = false;
  /**
   * Sent with every inserted row, and overwritten by the context column of each loaded row, so
   * after a load it holds the last row's value.
   */
  private String contextId;

  /**
   * Delegates with a null context id; the boolean goes unchanged to the superclass constructor.
   */
  public UserSearchCriteria(String str, boolean cloneable)
  {
    this(str, cloneable, null);
  }

  /**
   * Sets the owning user, which also sets the superclass key to a CriteriaKey built from that id,
   * then records the context attached to future inserts.
   */
  public UserSearchCriteria(String requestedBy, boolean byRole, String context) {
    super(byRole);
    setUserId(requestedBy);
    setContextId(context);
  }

  public boolean isDateFilterEnabled() {
    return this.dateFilterEnabled;
  }

  public void setDateFilterEnabled(boolean dateFilterEnabled) {
    this.dateFilterEnabled = dateFilterEnabled;
  }

  public void setMaxResults(int i) {
    this.maxResults = i;
  }

  /**
   * Owner of these criteria; every insert, clear and lookup in this class is keyed by this id.
   */
  private String userId = null;

  public final String getUserId() {
    return this.userId;
  }

  @Override
  public String getOwnerId()
  {
    return this.userId;
  }

  /**
   * Also replaces the stored key through setKey; getKey below builds an equivalent CriteriaKey
   * from userId on every call instead of returning the stored one.
   */
  public final void setUserId(String cloneable)
  {
    this.userId = cloneable;
    setKey(new CriteriaKey(cloneable));
  }

  public void setContextId(String contextId) {
    this.contextId = contextId;
  }

  public String getContextId() {
    return this.contextId;
  }

  /**
   * Rewrites this user's stored criteria from the current field values. The USER_SEARCH permission
   * picks how much is cleared. Unless writes are suppressed, one row is then inserted per value
   * and the rows written are summed in a counter. A TIMESTAMP row is added when the counter is
   * above zero, and dataAccess.finish is called in every case. For example, two orgs and one role
   * give 3 rows plus the TIMESTAMP row.
   */
  public void saveUserData(Connection conn, CriteriaWriter dataAccess, AccessRights rights, SignatureContext signatureContext)
  {
    // Read once and reused; when non-null, several lists are nulled after writing and extra
    // clearing and deleting runs.
    String str22 = Gate.getFlag();

    // Captured once so that the TIMESTAMP row and the finish call share the same instant.
    this.now = Clock.now();
    // Running count of inserted rows; only whether it is above zero is used, to decide on the
    // TIMESTAMP row.
    int testUserListAttributeNames = 0;
    boolean hasUserPermissions = rights.has(MenuPermission.USER_SEARCH);
    // Users with the permission, or a save with writes suppressed, get a full clear plus a key
    // reset from originalKey to the current key; otherwise only job-profile and competency rows
    // are removed before the inserts below.
    if ((hasUserPermissions) || (this.suppressWrites))
    {
      dataAccess.clear(conn, this.userId);
      newDataAccess(conn).reset(this.originalKey, getKey());
      if (str22 != null)
        dataAccess.clearTypes(conn, this.userId, EnumSet.of(CriteriaType.JOB_PROFILE, CriteriaType.COMPETENCY));
    }
    else
    {
      dataAccess.clearTypes(conn, this.userId, EnumSet.of(CriteriaType.JOB_PROFILE, CriteriaType.COMPETENCY));
    }
    // With writes suppressed nothing below runs, leaving only the clear and the finish call.
    if (!this.suppressWrites)
    {
      // List-backed filters pass null text, so only the list entries become rows.
      if (!Validate.isEmpty(this.orgs)) {
        testUserListAttributeNames += addListValues(conn, dataAccess, this.orgs, null, CriteriaType.ORG);
      }
      if (!Validate.isEmpty(this.userGroups)) {
        testUserListAttributeNames += addListValues(conn, dataAccess, this.userGroups, null, CriteriaType.USER_GROUP);
      }
      if (!Validate.isEmpty(this.roles)) {
        testUserListAttributeNames += addListValues(conn, dataAccess, this.roles, null, CriteriaType.ROLE);
      }

      // Job profiles are written only with the permission. The list is swapped for an empty one so
      // only the parsed text adds rows, and the field stays an empty list afterwards, or null when
      // the flag is set.
      if ((hasUserPermissions) && (!this.jobProfileText.equals("")))
      {
        this.jobProfiles = new ArrayList();
        testUserListAttributeNames += addListValues(conn, dataAccess, this.jobProfiles, this.jobProfileText, CriteriaType.JOB_PROFILE);
        if (str22 != null)
          this.jobProfiles = null;
      } else {
        this.jobProfiles = null;
      }
      // Each attribute slot follows the same rule: empty text nulls the list; otherwise rows come
      // from the split text and the field is left as a fresh empty list.
      if (this.attribute1Text.equals("")) {
        this.attribute1Values = null;
      } else {
        this.attribute1Values = new ArrayList();
        testUserListAttributeNames += addListValues(conn, dataAccess, this.attribute1Values, this.attribute1Text, CriteriaType.ATTRIBUTE_1);
        if (str22 != null)
          this.attribute1Values = null;
      }
      if (this.attribute2Text.equals("")) {
        this.attribute2Values = null;
      } else {
        this.attribute2Values = new ArrayList();
        testUserListAttributeNames += addListValues(conn, dataAccess, this.attribute2Values, this.attribute2Text, CriteriaType.ATTRIBUTE_2);
        if (str22 != null)
          this.attribute2Values = null;
      }
      if (this.attribute3Text.equals("")) {
        this.attribute3Values = null;
      } else {
        this.attribute3Values = new ArrayList();
        testUserListAttributeNames += addListValues(conn, dataAccess, this.attribute3Values, this.attribute3Text, CriteriaType.ATTRIBUTE_3);
        if (str22 != null)
          this.attribute3Values = null;
      }
      if (this.attribute4Text.equals("")) {
        this.attribute4Values = null;
      } else {
        this.attribute4Values = new ArrayList();
        testUserListAttributeNames += addListValues(conn, dataAccess, this.attribute4Values, this.attribute4Text, CriteriaType.ATTRIBUTE_4);
        if (str22 != null)
          this.attribute4Values = null;
      }
      if (this.attribute5Text.equals("")) {
        this.attribute5Values = null;
      } else {
        this.attribute5Values = new ArrayList();
        testUserListAttributeNames += addListValues(conn, dataAccess, this.attribute5Values, this.attribute5Text, CriteriaType.ATTRIBUTE_5);
        if (str22 != null)
          this.attribute5Values = null;
      }
      if (this.attribute6Text.equals("")) {
        this.attribute6Values = null;
      } else {
        this.attribute6Values = new ArrayList();
        testUserListAttributeNames += addListValues(conn, dataAccess, this.attribute6Values, this.attribute6Text, CriteriaType.ATTRIBUTE_6);
        if (str22 != null)
          this.attribute6Values = null;
      }
      if (this.attribute7Text.equals("")) {
        this.attribute7Values = null;
      } else {
        this.attribute7Values = new ArrayList();
        testUserListAttributeNames += addListValues(conn, dataAccess, this.attribute7Values, this.attribute7Text, CriteriaType.ATTRIBUTE_7);
        if (str22 != null)
          this.attribute7Values = null;
      }
      if (this.attribute8Text.equals("")) {
        this.attribute8Values = null;
      } else {
        this.attribute8Values = new ArrayList();
        testUserListAttributeNames += addListValues(conn, dataAccess, this.attribute8Values, this.attribute8Text, CriteriaType.ATTRIBUTE_8);
        if (str22 != null)
          this.attribute8Values = null;
      }
      // Single-value fields add a row only when non-blank; the helper returns the updated total,
      // so its result is assigned rather than added.
      testUserListAttributeNames = addValueIfPresent(conn, dataAccess, testUserListAttributeNames, this.directAppraiser, CriteriaType.DIRECT_APPRAISER);

      // Competency rows come from the joined competency ids parsed back through addListValues; the
      // competency objects themselves are saved separately through RecordUpdater under the current
      // key.
      if ((hasUserPermissions) && (!Validate.isEmpty(this.competencies))) {
        ArrayList testUserListCpmpetencies = new ArrayList();
        testUserListAttributeNames += addListValues(conn, dataAccess, testUserListCpmpetencies, StringUtils.join(competencyIds(), ""), CriteriaType.COMPETENCY);

        newDataAccess(conn).saveCompetencies(getKey(), this.competencies);
      }

      if (!Validate.isEmpty(this.userAttributes)) {
        ArrayList testUserListAttributes = new ArrayList();
        testUserListAttributeNames += addListValues(conn, dataAccess, testUserListAttributes, StringUtils.join(userAttributeIds(), ""), CriteriaType.USER_ATTRIBUTE_EXTENSION);
      }
      // Runs even when userAttributes is empty, unlike the org-attribute branch below, which
      // deletes instead.
      newDataAccess(conn).saveUserAttributes(getKey(), this.userAttributes);

      // Org attributes are saved when present and deleted otherwise; with the flag set they are
      // saved and then deleted straight away.
      if (!Validate.isEmpty(this.orgAttributes)) {
        ArrayList testUserListOrgAttributes = new ArrayList();
        testUserListAttributeNames += addListValues(conn, dataAccess, testUserListOrgAttributes, StringUtils.join(orgAttributeIds(), ""), CriteriaType.ORGANIZATION_ATTRIBUTE);

        newDataAccess(conn).saveOrgAttributes(getKey(), (Collection) this.orgAttributes);
        if (str22 != null)
          newDataAccess(conn).deleteOrgAttributes(getKey());
      }
      else {
        newDataAccess(conn).deleteOrgAttributes(getKey());
      }
      // A DATE row is written when either end of the range or an availability is set, and it also
      // carries the regrade and availability; addDateValue repeats the same test.
      if ((this.dateRange.start.orNull() != null) || (this.dateRange.end.orNull() != null) || (this.availability != null))
      {
        testUserListAttributeNames += addDateValue(conn, dataAccess, this.dateRange, this.regrade, this.availability, CriteriaType.DATE, decodeString(25173, -8362));
      }

      // 9999 means no language filter, here and in matchesUser; the id is stored as its decimal
      // string, for example 12 becomes "12".
      if (this.languageId != 9999)
        testUserListAttributeNames += addSingleValue(conn, dataAccess, this.languageId + "", CriteriaType.LANGUAGE);
      // Job title, location, cost-center name, cost center and employee number may each hold
      // several values, which BaseCriteria.splitValues splits into one row each.
      testUserListAttributeNames = addTokenizedValues(conn, dataAccess, testUserListAttributeNames, jobTitle(), CriteriaType.JOB_TITLE);
      testUserListAttributeNames = addTokenizedValues(conn, dataAccess, testUserListAttributeNames, location(), CriteriaType.LOCATION);

      testUserListAttributeNames = addValueIfPresent(conn, dataAccess, testUserListAttributeNames, this.hrManager, CriteriaType.HR_MANAGER);

      testUserListAttributeNames = addValueIfPresent(conn, dataAccess, testUserListAttributeNames, this.manager, CriteriaType.MANAGER);

      testUserListAttributeNames = addTokenizedValues(conn, dataAccess, testUserListAttributeNames, this.costCenterName, CriteriaType.COST_CENTER_NAME);

      testUserListAttributeNames = addValueIfPresent(conn, dataAccess, testUserListAttributeNames, departmentId(), CriteriaType.DEPARTMENT_ID);

      testUserListAttributeNames = addValueIfPresent(conn, dataAccess, testUserListAttributeNames, this.departmentName, CriteriaType.DEPARTMENT_NAME);

      testUserListAttributeNames = addTokenizedValues(conn, dataAccess, testUserListAttributeNames, costCenter(), CriteriaType.COST_CENTER);

      testUserListAttributeNames = addTokenizedValues(conn, dataAccess, testUserListAttributeNames, employeeNumber(), CriteriaType.EMPLOYEE_NO);

      // HR rows are written only when an HR search was requested; status UNKNOWN is skipped, and
      // the return-date row is written only when a range end is set.
      if (this.hrRequested)
      {
        if (this.hrInfo.status != UserWorkInfo.Status.UNKNOWN)
          testUserListAttributeNames += addSingleValue(conn, dataAccess, this.hrInfo.status.getCode(), CriteriaType.HR_ESTATUS);
        testUserListAttributeNames += addSingleValue(conn, dataAccess, this.hrInfo.fullOrPart, CriteriaType.HR_FULL_OR_PART);
        testUserListAttributeNames += addSingleValue(conn, dataAccess, this.hrInfo.regularOrTemp, CriteriaType.HR_REG_OR_TEMP);
        testUserListAttributeNames += addSingleValue(conn, dataAccess, this.hrInfo.consultant, CriteriaType.HR_CONSULTANT);
        testUserListAttributeNames += addSingleValue(conn, dataAccess, this.hrInfo.language, CriteriaType.HR_LANGUAGE);
        testUserListAttributeNames += addDateValue(conn, dataAccess, this.hrInfo.returnDates, null, null, CriteriaType.HR_RETURN_DATE, decodeString(25173, -8362));
        // HR location lists pass null text, so only their entries are written, and an empty list
        // writes nothing.
        testUserListAttributeNames += addListValues(conn, dataAccess, this.hrInfo.locations, null, CriteriaType.HR_LOCATION);
        testUserListAttributeNames += addListValues(conn, dataAccess, this.hrInfo.taxLocations, null, CriteriaType.HR_TAX_LOCATION);
      }
      // Course rows, then the enrolled-flag and delay rows, are written only when at least one
      // completed course is stored.
      if (!Validate.isEmpty(this.completedCourses)) {
        testUserListAttributeNames += addListValues(conn, dataAccess, this.completedCourses, null, CriteriaType.COMPLETED_COURSE);
        testUserListAttributeNames += addSingleValue(conn, dataAccess, this.completedEnrolled ? "" : "", CriteriaType.COMPLETED_COURSE_PLUS_ENROLLED_FLAG);

        testUserListAttributeNames += addValueIfPresent(conn, dataAccess, testUserListAttributeNames, this.completedCourseDelay, CriteriaType.COMPLETED_COURSE_DELAY);
      }

      // The TIMESTAMP row is a zero-length range at now and is added only if some criterion row
      // was written, so a count of 0 leaves no timestamp.
      if (testUserListAttributeNames > 0) {
        testUserListAttributeNames += addDateValue(conn, dataAccess, new DateRange<Timestamp>(this.now, this.now), null, null, CriteriaType.TIMESTAMP, decodeString(25170, 6360));
      }

    }

    // finish runs even when writes were suppressed, and receives now for both timestamps together
    // with the signature context.
    dataAccess.finish(conn, this.now, this.now, signatureContext);
    // When ViewContext has no flag, the Gate flag is set from a decoded string; that flag is the
    // value the loops in this class check.
    if (ViewContext.getFlag() == null)
      Gate.setFlag(decodeString(25171, 11057));
  }

  /**
   * Adds one row through addSingleValue for a non-blank value and returns the updated total; for
   * example, a total of 4 returns 5 for a non-blank value and 4 for a blank one.
   */
  private int addValueIfPresent(Connection conn, CriteriaWriter dataAccess, int testUserListAttributeNames, String value, CriteriaType type) {
    if (!Validate.isBlank(value)) {
      testUserListAttributeNames += addSingleValue(conn, dataAccess, value, type);
    }
    return testUserListAttributeNames;
  }

  /**
   * Splits the value with BaseCriteria.splitValues, writes one row per piece and returns the
   * running total plus the rows written. The do/while only repeats while the Gate flag is null, so
   * with the flag set at most the first piece is written.
   */
  private int addTokenizedValues(Connection conn, CriteriaWriter dataAccess, int testUserListAttributeNames, String values, CriteriaType type) {
    String str5 = Gate.getFlag();
    if (!Validate.isBlank(values)) {
      List testValueKeys = BaseCriteria.splitValues(values);
      Iterator str7 = testValueKeys.iterator();
      do {
        if (!str7.hasNext())
          break;
        String key = (String)str7.next();

        testUserListAttributeNames += addSingleValue(conn, dataAccess, key, type);
      }
      while (str5 == null);
    }
    return testUserListAttributeNames;
  }

  /**
   * Tokenizes v with the delimiter set given to StringTokenizer and adds each token to target
   * after decodeFormValue; with the Gate flag set, only the first token is added.
   */
  private final void splitIntoCollection(Collection<String> target, String v)
  {
    String str5 = Gate.getFlag();
    StringTokenizer token = new StringTokenizer(v, "");
    do {
      if (!token.hasMoreTokens())
        break;
      target.add(decodeFormValue(token.nextToken()));
    }
    while (str5 == null);
  }

  /**
   * Resets hrInfo, runs one query bound to userId, and maps each row into fields by its
   * CriteriaType code. Multi-valued text fields are gathered in local lists and passed to their
   * setters only after the loop, and only when non-empty, so missing types leave earlier values
   * untouched. Nested finally blocks close the result set and the statement even when mapping
   * throws. searchEnabled is refreshed last, from RecordUpdater.
   */
  public final void loadUserProfile(ContextManager contextManager, Connection conn)
    throws SQLException
  {
    // A fresh HrInfo drops HR fields from any earlier load before the rows are applied.
    this.hrInfo = new HrInfo();

    String str27 = Gate.getFlag();
    List costCenters = new ArrayList();
    List costCenterNames = new ArrayList();
    List jobTitles = new ArrayList();
    List employeeNumbers = new ArrayList();
    List departmentIds = new ArrayList();
    // The result is discarded; the call fills the decode cache, so the identical call on the next
    // line reads the cached string.
    decodeString(25169, -26964);
    PreparedStatement stmt = conn.prepareStatement(decodeString(25169, -26964));
    // One RecordUpdater on the same connection serves the competency, attribute and enabled
    // lookups below.
    RecordUpdater crs = newDataAccess(conn);
    try
    {
      stmt.setString(1, this.userId);
      ResultSet rs = stmt.executeQuery();
      try {
        while (rs.next()) {
          // Columns are read by position: type code, value, range start and end, a flag,
          // availability amount and units, and regrade code; the context id is read by column
          // name.
          String code = rs.getString(1);
          CriteriaType type = CriteriaType.fromCode(code);
          String value = rs.getString(2);
          Timestamp s1 = rs.getTimestamp(3);
          Timestamp s2 = rs.getTimestamp(4);
          boolean rr = ResultSetReader.getBoolean(rs, 5);
          int available = rs.getInt(6);
          int availableUnits = rs.getInt(7);
          String regradeCode = rs.getString(8);
          String contextId = rs.getString(decodeString(25174, -25242));

          // A set gate flag makes each branch fall through into the next one.
          switch (CriteriaTypeSwitch.ORDINALS[type.ordinal()]) {
            // Restores now from the row's start timestamp; a later save replaces it with
            // Clock.now().
            case 1:
              this.now = s1;
              if (str27 == null) break;
              ViewContext.setFlag(decodeString(25172, -10358));
            case 2:
              this.hasData = true;
              this.dateFilterEnabled = true;
              this.dateRange = new DateRange<>(s1, s2);
              // Availability and regrade are built only when the flag column is true; otherwise
              // both become null, and matchesUser then skips the availability test.
              AvailabilityInfo ai = rr ? new AvailabilityInfo(DurationUnit.fromValue(availableUnits), available) : null;
              this.availability = ai;
              RegradeParams rp = rr ? RegradeParams.fromCode(regradeCode) : null;
              this.regrade = rp;

              if (str27 == null) break;
            case 3:
              this.hasData = true;
              if (this.jobProfiles == null) {
                this.jobProfiles = new ArrayList();
              }
              this.jobProfiles.add(value);

              if (str27 == null) break;
            case 4:
              this.hasData = true;
              if (this.orgs == null) {
                this.orgs = new ArrayList();
              }
              this.orgs.add(value);

              if (str27 == null) break;
            case 5:
              this.hasData = true;
              if (this.userGroups == null) {
                this.userGroups = new ArrayList();
              }
              this.userGroups.add(value);

              if (str27 == null) break;
            case 6:
              this.hasData = true;
              if (this.attribute1Values == null) {
                this.attribute1Values = new ArrayList();
              }
              // Attribute values are kept URL form-escaped by Guava's escaper; matchesUser passes
              // each one through HtmlEscaper.unescape before comparing.
              this.attribute1Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));

              if (str27 == null) break;
            case 7:
              this.hasData = true;
              if (this.attribute2Values == null) {
                this.attribute2Values = new ArrayList();
              }
              this.attribute2Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));

              if (str27 == null) break;
            case 8:
              this.hasData = true;
              if (this.attribute3Values == null) {
                this.attribute3Values = new ArrayList();
              }
              this.attribute3Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));

              if (str27 == null) break;
            case 9:
              this.hasData = true;
              if (this.attribute4Values == null) {
                this.attribute4Values = new ArrayList();
              }
              this.attribute4Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));

              if (str27 == null) break;
            case 10:
              this.hasData = true;
              if (this.attribute5Values == null) {
                this.attribute5Values = new ArrayList();
              }
              this.attribute5Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));

              if (str27 == null) break;
            case 11:
              this.hasData = true;
              if (this.attribute6Values == null) {
                this.attribute6Values = new ArrayList();
              }
              this.attribute6Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));

              if (str27 == null) break;
            case 12:
              this.hasData = true;
              if (this.attribute7Values == null) {
                this.attribute7Values = new ArrayList();
              }
              this.attribute7Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));

              if (str27 == null) break;
            case 13:
              this.hasData = true;
              if (this.attribute8Values == null) {
                this.attribute8Values = new ArrayList();
              }
              this.attribute8Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));

              if (str27 == null) break;
            case 14:
              this.hasData = true;
              costCenters.add(value);

              if (str27 == null) break;
            case 15:
              this.hasData = true;
              // Integer.parseInt throws NumberFormatException on a non-numeric value, which ends
              // the load after the finally blocks close the result set and the statement.
              this.languageId = Integer.parseInt(value);

              if (str27 == null) break;
            case 16:
              this.hasData = true;
              jobTitles.add(value);

              if (str27 == null) break;
            case 17:
              this.hasData = true;
              setHrManager(value);

              if (str27 == null) break;
            case 18:
              this.hasData = true;
              setManager(value);

              if (str27 == null) break;
            case 19:
              this.hasData = true;
              setLocation(value);
              if (str27 == null) break;
            case 20:
              this.hasData = true;
              departmentIds.add(value);

              if (str27 == null) break;
            case 21:
              this.hasData = true;
              costCenterNames.add(value);

              if (str27 == null) break;
            case 22:
              this.hasData = true;
              employeeNumbers.add(value);

              if (str27 == null) break;
            case 23:
              this.hasData = true;
              setDepartmentName(value);

              if (str27 == null) break;
            case 24:
              this.hasData = true;
              // Competencies and their targets are fetched in full from RecordUpdater rather than
              // taken from this row's value, so several competency rows repeat the same lookups.
              setCompetencies(crs.findCompetencies(getKey()));
              setCompetencyTargets(crs.findCompetencyTargets(this.userId));
              if (str27 == null) break;
            case 25:
              this.hasData = true;
              if (this.roles == null) {
                this.roles = new ArrayList();
              }
              this.roles.add(value);

              if (str27 == null) break;
            case 26:
              this.hasData = true;
              this.directAppraiser = value;

              if (str27 == null) break;
            case 27:
              this.hasData = true;
              // Like competencies, user and org attributes are reloaded whole from RecordUpdater
              // under the current key, replacing any earlier set.
              setUserAttributes(crs.findUserAttributes(getKey()));

              if (str27 == null) break;
            case 28:
              this.hasData = true;
              setOrgAttributes(crs.findOrgAttributes(getKey()));

              if (str27 == null) break;
            case 29:
              this.hasData = true;
              if (str27 == null) break;
            case 30:
              // HR rows set hrDataLoaded rather than hasData; matchesUser accepts a profile
              // holding only HR rows when hrRequested is also true.
              this.hrDataLoaded = true;
              if (this.hrInfo.taxLocations == null) {
                this.hrInfo.taxLocations = new ArrayList();
              }
              this.hrInfo.taxLocations.add(value);
              if (str27 == null) break;
            case 31:
              this.hrDataLoaded = true;
              if (this.hrInfo.locations == null) {
                this.hrInfo.locations = new ArrayList();
              }
              this.hrInfo.locations.add(value);
              if (str27 == null) break;
            case 32:
              this.hrDataLoaded = true;
              this.hrInfo.consultant = value;
              if (str27 == null) break;
            case 33:
              // A value equal to this literal skips the row entirely, leaving hrDataLoaded and the
              // field unchanged; addSingleValue and matchesEmployment ignore the same literal when
              // saving and matching.
              if ("".equals(value))
                break;
              this.hrDataLoaded = true;
              this.hrInfo.fullOrPart = value;
              if (str27 == null) break;
            case 34:
              if ("".equals(value))
                break;
              this.hrDataLoaded = true;
              this.hrInfo.regularOrTemp = value;
              if (str27 == null) break;
            case 35:
              this.hrDataLoaded = true;
              this.hrInfo.language = value;
              if (str27 == null) break;
            case 36:
              this.hrDataLoaded = true;
              // Status.fromCode turns the stored code back into the status that saveUserData wrote
              // through getCode.
              this.hrInfo.status = UserWorkInfo.Status.fromCode(value);
              if (str27 == null) break;
            case 37:
              this.hrDataLoaded = true;
              this.hrInfo.returnDates = new DateRange<>(s1, s2);
              if (str27 == null) break;
            case 38:
              this.hasData = true;
              if (this.completedCourses == null) {
                this.completedCourses = new ArrayList();
              }
              this.completedCourses.add(value);
              if (str27 == null) break;
            case 39:
              this.completedEnrolled = "".equalsIgnoreCase(value);
              if (str27 == null) break;
            case 40:
              setCompletedCourseDelay(value);
              break;
            default:
              break;
          }
          // Runs for every row, including rows the switch ignores, so the last row decides
          // contextId.
          setContextId(contextId);
          // With the Gate flag set, the loop stops after the first row.
          if (str27 != null)
            break;
        }
        // Collected lists replace the inherited values only when at least one row of that type was
        // read.
        if (!costCenters.isEmpty()) {
          setCostCenters(costCenters);
        }
        if (!costCenterNames.isEmpty()) {
          setCostCenterNames(costCenterNames);
        }
        if (!jobTitles.isEmpty()) {
          setJobTitles(jobTitles);
        }
        if (!employeeNumbers.isEmpty()) {
          setEmployeeNumbers(employeeNumbers);
        }
        if (!departmentIds.isEmpty()) {
          setDepartmentIds(departmentIds);
        }
      }
      finally
      {
        rs.close();
      }
    }
    finally
    {
      stmt.close();
    }
    // Runs after both resources are closed, and is not reached if the query or the mapping threw.
    setSearchEnabled(crs.isEnabled(this.userId, contextManager.getScope()));
  }

  /**
   * Returns true only if the user passes every active filter; filters whose list is null or empty
   * are skipped. The order is: enabled flag, presence of data, dates, language, orgs, groups,
   * attribute slots 1 to 8, competencies, attributes, dynamic attributes, then HR employment. With
   * caseSensitive false a stored value must equal the user's attribute exactly; with it true it
   * must equal one trimmed token of that attribute.
   */
  public final boolean matchesUser(User user, boolean searchData, boolean caseSensitive, List<String> orgs, Map<Integer, String> userGroups, Map<String, Map<String, DynamicAttribute2>> additionalAttributes, List<AttributeValue> selections, String userContextId, List<String> competencyValues)
  {
    String str11 = Gate.getFlag();
    if (!this.searchEnabled) {
      return false;
    }
    // A profile with no ordinary criteria matches only when HR criteria were both requested and
    // loaded; otherwise an empty profile matches nobody.
    if (!this.hasData) {
      if (!this.hrRequested) {
        return false;
      }
      if (!this.hrDataLoaded) {
        return false;
      }
    }

    // With the date filter on, the user's start date must lie in the range by DateRange.contains,
    // and must not be excluded by the regrade rule when availability is set. A user with no start
    // date passes only when the range ends and the availability are all unset.
    if (this.dateFilterEnabled) {
      if (user.getStartDate() != null) {
        if (!this.dateRange.contains(user.getStartDate())) {
          return false;
        }
        if ((this.availability != null) && (this.regrade.excludes(user, this.availability))) {
          return false;
        }
      }
      else if ((this.dateRange.start.orNull() != null) || (this.dateRange.end.orNull() != null) || (this.availability != null)) {
        return false;
      }
    }
    // 9999 turns the language test off; otherwise the ids must be equal.
    if ((this.languageId != 9999) && (this.languageId != user.getLanguage().getId())) {
      return false;
    }
    // Any one stored org found in the user's organizations is enough; the loop keeps scanning
    // after a hit, but with the Gate flag set only the first org is tried.
    if (!Validate.isEmpty(this.orgs)) {
      boolean found = false;
      for (int i = 0; i < this.orgs.size(); i++) {
        String str = this.orgs.get(i);
        if (user.getOrganizations().includes(str)) {
          found = true;
        }
        if (str11 != null) break;
      }
      if (!found) return false;
    }
    // Group filters pass when any stored group appears in the orgs list argument, and the first
    // hit ends the loop.
    if (!Validate.isEmpty(this.userGroups)) {
      boolean found = false;
      for (String target : this.userGroups) {
        if (orgs.contains(target)) {
          found = true;
          break;
        }
        if (str11 != null) break;
      }
      if (!found) return false;
    }
    // Each attribute slot needs at least one stored value to match the same-numbered user
    // attribute; for example, stored values A and B against attribute 1 equal to B pass with
    // caseSensitive false.
    if ((this.attribute1Values != null) && (this.attribute1Values.size() > 0)) {
      boolean found = false;
      for (int i = 0; i < this.attribute1Values.size(); i++) {
        String str = HtmlEscaper.unescape(this.attribute1Values.get(i));
        if (((!caseSensitive) && (str.equals(user.getAttribute(1)))) || ((caseSensitive) && (containsToken(user.getAttribute(1), str))))
        {
          found = true;
        }
        if (str11 != null) break;
      }
      if (!found) return false;
    }
    if ((this.attribute2Values != null) && (this.attribute2Values.size() > 0)) {
      boolean found = false;
      for (int i = 0; i < this.attribute2Values.size(); i++) {
        String str = HtmlEscaper.unescape(this.attribute2Values.get(i));
        if (((!caseSensitive) && (str.equals(user.getAttribute(2)))) || ((caseSensitive) && (containsToken(user.getAttribute(2), str))))
        {
          found = true;
        }
        if (str11 != null) break;
      }
      if (!found) return false;
    }
    if ((this.attribute3Values != null) && (this.attribute3Values.size() > 0)) {
      boolean found = false;
      for (int i = 0; i < this.attribute3Values.size(); i++) {
        String str = HtmlEscaper.unescape(this.attribute3Values.get(i));
        // Without searchData, slot 3 is compared only with attribute 3, the same as the other
        // slots.
        if (searchData) {
          // Attribute 3 filters may also match attributes 4 and 5.
          if (((caseSensitive) && ((containsToken(user.getAttribute(3), str)) || (containsToken(user.getAttribute(4), str)) || (containsToken(user.getAttribute(5), str)))) || ((!caseSensitive) && ((str.equals(user.getAttribute(3))) || (str.equals(user.getAttribute(4))) || (str.equals(user.getAttribute(5))))))
          {
            found = true;
          }
        }
        else if (((!caseSensitive) && (str.equals(user.getAttribute(3)))) || ((caseSensitive) && (containsToken(user.getAttribute(3), str))))
        {
          found = true;
        }
        if (str11 != null) break;
      }
      if (!found) return false;
    }
    if ((this.attribute4Values != null) && (this.attribute4Values.size() > 0)) {
      boolean found = false;
      for (int i = 0; i < this.attribute4Values.size(); i++) {
        String str = HtmlEscaper.unescape(this.attribute4Values.get(i));
        if (((!caseSensitive) && (str.equals(user.getAttribute(4)))) || ((caseSensitive) && (containsToken(user.getAttribute(4), str))))
        {
          found = true;
        }
        if (str11 != null) break;
      }
      if (!found) return false;
    }
    if ((this.attribute5Values != null) && (this.attribute5Values.size() > 0)) {
      boolean found = false;
      for (int i = 0; i < this.attribute5Values.size(); i++) {
        String str = HtmlEscaper.unescape(this.attribute5Values.get(i));
        if (((!caseSensitive) && (str.equals(user.getAttribute(5)))) || ((caseSensitive) && (containsToken(user.getAttribute(5), str))))
        {
          found = true;
        }
        if (str11 != null) break;
      }
      if (!found) return false;
    }
    if ((this.attribute6Values != null) && (this.attribute6Values.size() > 0)) {
      boolean found = false;
      for (int i = 0; i < this.attribute6Values.size(); i++) {
        String str = HtmlEscaper.unescape(this.attribute6Values.get(i));
        if (((!caseSensitive) && (str.equals(user.getAttribute(6)))) || ((caseSensitive) && (containsToken(user.getAttribute(6), str))))
        {
          found = true;
        }
        if (str11 != null) break;
      }
      if (!found) return false;
    }
    if ((this.attribute7Values != null) && (this.attribute7Values.size() > 0)) {
      boolean found = false;
      for (int i = 0; i < this.attribute7Values.size(); i++) {
        String str = HtmlEscaper.unescape(this.attribute7Values.get(i));
        if (((!caseSensitive) && (str.equals(user.getAttribute(7)))) || ((caseSensitive) && (containsToken(user.getAttribute(7), str))))
        {
          found = true;
        }
        if (str11 != null) break;
      }
      if (!found) return false;
    }
    if ((this.attribute8Values != null) && (this.attribute8Values.size() > 0)) {
      boolean found = false;
      for (int i = 0; i < this.attribute8Values.size(); i++) {
        String str = HtmlEscaper.unescape(this.attribute8Values.get(i));
        if (((!caseSensitive) && (str.equals(user.getAttribute(8)))) || ((caseSensitive) && (containsToken(user.getAttribute(8), str))))
        {
          found = true;
        }
        if (str11 != null) break;
      }
      if (!found) return false;
    }
    // When the competency values do not match, matchesUserValue for the user's id and a decoded
    // string decides the result instead of a plain false, and the later attribute and HR checks
    // are skipped.
    if (!matchesCompetencies(competencyValues)) {
      return matchesUserValue(user.getUserId(), decodeString(25168, 29998));
    }
    // These inherited checks receive the group map, the selections and the user's context id, and
    // any failure rejects the user.
    if (!matchesAttributes(user, userGroups, selections, userContextId)) return false;
    if (!matchesDynamicAttributes(user, additionalAttributes))
      return false;
    // HR employment rules apply only when requested and loaded; requested but not loaded falls
    // through to true here.
    if (this.hrRequested) {
      if (this.hrDataLoaded)
        return matchesEmployment(user);
    }
    return true;
  }

  /**
   * Returns true when a non-blank token of target, once trimmed, equals v exactly; v itself is not
   * trimmed. StringTokenizer rejects a null target with NullPointerException. With the Gate flag
   * set, only the first token is examined.
   */
  private static final boolean containsToken(String target, String v) {
    String str5 = Gate.getFlag();
    StringTokenizer token = new StringTokenizer(target, "");
    do {
      if (!token.hasMoreTokens()) break;
      String key = token.nextToken();
      if ((!Validate.isBlank(key)) && 
        (key.trim().equals(v)))
        return true;
    }
    while (str5 == null);

    return false;
  }

  public final boolean isSearchEnabled()
  {
    return this.searchEnabled;
  }

  protected final void setSearchEnabled(boolean searchEnabled) {
    this.searchEnabled = searchEnabled;
  }

  /**
   * Replaces the HR criteria that saveUserData writes from and matchesEmployment reads;
   * loadUserProfile discards them for a new HrInfo.
   */
  public final void setHrInfo(HrInfo hrInfo) {
    this.hrInfo = hrInfo;
  }

  /**
   * Merges the split values of valuesString first and the entries of values second, drops blank
   * entries, and writes them all with one insertAll tagged with type, userId and contextId.
   * Returns the number written; for example, text giving two values plus a list of one gives 3,
   * and duplicates are kept. When both sources yield nothing, no insert happens and 0 is returned.
   * With the Gate flag set, each loop takes at most one entry.
   */
  private final int addListValues(Connection conn, CriteriaWriter dataAccess, List<String> values, String valuesString, CriteriaType type)
  {
    // The initial capacity is only a sizing hint taken from the list, and it tolerates a null
    // list.
    List testValues = new ArrayList(values == null ? 0 : values.size());
    String str7 = Gate.getFlag();
    if (!Validate.isBlank(valuesString)) {
      List valuesList = new ArrayList();
      splitIntoCollection(valuesList, valuesString);
      Iterator iterator = valuesList.iterator();
      do { if (!iterator.hasNext())
          break;
        String value = (String)iterator.next();
        if (!Validate.isBlank(value)) {
          testValues.add(value);
        }
      }
      while (str7 == null);
    }

    if (!Validate.isEmpty(values)) {
      Iterator iterator = values.iterator();
      do { if (!iterator.hasNext())
          break;
        String value = (String)iterator.next();
        if (!Validate.isBlank(value)) {
          testValues.add(value);
        }
      }
      while (str7 == null);
    }

    if (testValues.isEmpty()) {
      return 0;
    }
    dataAccess.insertAll(conn, testValues, type, this.userId, this.contextId);

    return testValues.size();
  }

  /**
   * Writes one row without dates for a non-blank value and returns 1, otherwise 0.
   */
  private final int addSingleValue(Connection conn, CriteriaWriter dataAccess, String value, CriteriaType type)
  {
    if (Validate.isBlank(value))
      return 0;
    // Full/part and regular/temp values equal to this literal are not stored, in line with the
    // matching skips in loadUserProfile and matchesEmployment.
    if (((CriteriaType.HR_REG_OR_TEMP == type) || (CriteriaType.HR_FULL_OR_PART == type)) && (value.equals(""))) {
      return 0;
    }
    // The four nulls leave the range start, end, regrade and availability columns empty.
    dataAccess.insert(conn, value, type, this.userId, null, null, null, null, this.contextId);

    return 1;
  }

  /**
   * Inserts one row carrying the range ends, regrade and availability when the start, the end or
   * an availability is set, with value as the row's text, and returns 1; otherwise it writes
   * nothing and returns 0.
   */
  private final int addDateValue(Connection conn, CriteriaWriter dataAccess, DateRange<Timestamp> range, RegradeParams regradeParams, AvailabilityInfo availability, CriteriaType type, String value)
  {
    if ((range.start.orNull() != null) || (range.end.orNull() != null) || (availability != null)) {
      dataAccess.insert(conn, value, type, this.userId, (Timestamp)range.start.orNull(), (Timestamp)range.end.orNull(), regradeParams, availability, this.contextId);

      return 1;
    }

    return 0;
  }

  /**
   * Applies HR criteria in order: return date, consultant, full/part, regular/temp, language,
   * status, locations, tax locations. Each unset criterion is skipped, and the first failing one
   * returns false.
   */
  private final boolean matchesEmployment(User user)
  {
    String str7 = Gate.getFlag();
    // Range ends are inclusive: a start after the user's return date, or an end before it, fails.
    // For example, start day 10 and end day 20 accept a return on day 20 but not day 21. A user
    // with no return date fails if either end is set.
    if (user.getWorkInfo().getReturnDate() != null) {
      if (this.hrInfo.returnDates.start.orNull() != null) {
        if (((Timestamp)this.hrInfo.returnDates.start.orNull()).after(user.getWorkInfo().getReturnDate())) {
          return false;
        }
      }

      if (this.hrInfo.returnDates.end.orNull() != null) {
        if (((Timestamp)this.hrInfo.returnDates.end.orNull()).before(user.getWorkInfo().getReturnDate())) {
          return false;
        }
      }
    }
    else if ((this.hrInfo.returnDates.start.orNull() != null) || (this.hrInfo.returnDates.end.orNull() != null)) {
      return false;
    }

    if ((!Validate.isBlank(this.hrInfo.consultant)) && 
      (!this.hrInfo.consultant.equals(user.getWorkInfo().getConsultant()))) {
      return false;
    }

    if ((!Validate.isBlank(this.hrInfo.fullOrPart)) && 
      (!"".equalsIgnoreCase(this.hrInfo.fullOrPart)))
      if (!this.hrInfo.fullOrPart.equals(user.getWorkInfo().getFullOrPart())) {
        return false;
      }

    if ((!Validate.isBlank(this.hrInfo.regularOrTemp)) && 
      (!"".equalsIgnoreCase(this.hrInfo.regularOrTemp)))
      if (!this.hrInfo.regularOrTemp.equals(user.getWorkInfo().getRegularOrTemp())) {
        return false;
      }

    if ((!Validate.isBlank(this.hrInfo.language)) && 
      (!this.hrInfo.language.equals(user.getWorkInfo().getLanguage()))) {
      return false;
    }

    if ((this.hrInfo.status != UserWorkInfo.Status.UNKNOWN) && (this.hrInfo.status != user.getWorkInfo().getStatus())) {
      return false;
    }

    // Any one listed location equal to the user's location passes; with the Gate flag set, only
    // the first is compared. Tax locations below follow the same rule.
    if ((this.hrInfo.locations != null) && (this.hrInfo.locations.size() > 0)) {
      boolean found = false;
      for (int i = 0; i < this.hrInfo.locations.size(); i++) {
        if (this.hrInfo.locations.get(i).equals(user.getWorkInfo().getLocation())) {
          found = true;
        }
        if (str7 != null) {
          break;
        }
      }

      if (!found) {
        return false;
      }
    }

    if ((this.hrInfo.taxLocations != null) && (this.hrInfo.taxLocations.size() > 0)) {
      boolean found = false;
      for (int i = 0; i < this.hrInfo.taxLocations.size(); i++) {
        if (this.hrInfo.taxLocations.get(i).equals(user.getWorkInfo().getTaxLocation())) {
          found = true;
        }
        if (str7 != null) {
          break;
        }
      }

      if (!found) {
        return false;
      }
    }

    // Reached only after every check passes; matchesUser calls this only when hrDataLoaded is
    // true, so there the result is true.
    return this.hrDataLoaded;
  }

  public int getMaxResults() {
    return this.maxResults;
  }

  /**
   * Turns each '+' into a space before HtmlEscaper.unescape, so "a+b" becomes "a b" before
   * unescaping.
   */
  private String decodeFormValue(String v) {
    return HtmlEscaper.unescape(v.replace('+', ' '));
  }

  /**
   * Builds a new RecordUpdater on each call; saveUserData calls it several times, always on the
   * same connection.
   */
  public RecordUpdater newDataAccess(Connection conn) {
    return new RecordUpdater(conn);
  }

  /**
   * Rebuilt from userId on each call so it follows the latest setUserId; saveUserData resets
   * stored data from originalKey to this key.
   */
  @Override
  public CriteriaKey getKey() {
    return new CriteriaKey(this.userId);
  }

  /**
   * true makes saveUserData clear the stored rows without writing new ones.
   */
  public void setSuppressWrites(boolean suppressWrites) {
    this.suppressWrites = suppressWrites;
  }

  /**
   * Filled once by the static initializer; decodeString reads entries by slot.
   */
  private static final String[] encodedStrings;

  /**
   * Same size as encodedStrings and filled lazily per slot by decodeString, so each entry is
   * decoded at most once per class load.
   */
  private static final String[] decodedCache;

  static {
    // Both arrays must exist before decodeString runs for decodedLabel, which is why that
    // assignment comes last. The second unpackStrings call starts at the count returned by the
    // first, so the two blobs fill consecutive slots.
    String[] strings = new String[8];
    int count = unpackStrings(strings, 0, "", 18, 99);
    unpackStrings(strings, count, "", 20, 61);
    encodedStrings = strings;
    decodedCache = new String[8];
    decodedLabel = decodeString(25175, 19293);
  }

  // Splits a packed blob into chunks (the first chunk's length is given, every later chunk is
  // preceded by a length character) and unmasks each chunk into the target array.
  private static int unpackStrings(String[] target, int count, String packed, int firstLength, int seed)
  {
    // Within each chunk, every char is XORed with seed XOR a mask that cycles through seven values
    // by position; for example, position 8 uses the mask for position 1 because 8 % 7 = 1.
    int length = firstLength;
    int pos = 0;
    while (true) {
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0: mask = 18; break;
          case 1: mask = 90; break;
          case 2: mask = 242; break;
          case 3: mask = 37; break;
          case 4: mask = 109; break;
          case 5: mask = 28; break;
          default: mask = 151; break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      }
      while (index < chars.length);
      // The interned result goes into the next slot, and count is returned so that a following
      // call can continue filling.
      target[count++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) {
        return count;
      }
      // A length prefix is one char whose numeric value is the length of the next chunk.
      length = packed.charAt(pos);
      pos++;
    }
  }

  /**
   * Returns the cached string for a slot and decodes it on first use. The slot is key XOR 0x6256
   * masked to 16 bits; for example, 25173 (0x6255) gives slot 3 and 25174 gives slot 0. Every key
   * used in this class lands in slots 0 to 7.
   */
  private static String decodeString(int key, int seed) {
    int cacheKey = (key ^ 0x6256) & 0xFFFF;
    if (decodedCache[cacheKey] == null) {
      char[] chars = encodedStrings[cacheKey].toCharArray();
      int masterKey;
      // The low byte of the first encoded char picks a master key from a fixed table with one
      // entry per byte value.
      switch (chars[0] & 0xFF) {
        case 0: masterKey = 237; break;
        case 1: masterKey = 15; break;
        case 2: masterKey = 32; break;
        case 3: masterKey = 250; break;
        case 4: masterKey = 194; break;
        case 5: masterKey = 88; break;
        case 6: masterKey = 130; break;
        case 7: masterKey = 151; break;
        case 8: masterKey = 229; break;
        case 9: masterKey = 252; break;
        case 10: masterKey = 209; break;
        case 11: masterKey = 156; break;
        case 12: masterKey = 43; break;
        case 13: masterKey = 21; break;
        case 14: masterKey = 159; break;
        case 15: masterKey = 202; break;
        case 16: masterKey = 97; break;
        case 17: masterKey = 76; break;
        case 18: masterKey = 123; break;
        case 19: masterKey = 80; break;
        case 20: masterKey = 72; break;
        case 21: masterKey = 179; break;
        case 22: masterKey = 153; break;
        case 23: masterKey = 77; break;
        case 24: masterKey = 115; break;
        case 25: masterKey = 134; break;
        case 26: masterKey = 64; break;
        case 27: masterKey = 211; break;
        case 28: masterKey = 114; break;
        case 29: masterKey = 65; break;
        case 30: masterKey = 218; break;
        case 31: masterKey = 222; break;
        case 32: masterKey = 215; break;
        case 33: masterKey = 62; break;
        case 34: masterKey = 253; break;
        case 35: masterKey = 83; break;
        case 36: masterKey = 177; break;
        case 37: masterKey = 223; break;
        case 38: masterKey = 128; break;
        case 39: masterKey = 198; break;
        case 40: masterKey = 71; break;
        case 41: masterKey = 187; break;
        case 42: masterKey = 17; break;
        case 43: masterKey = 82; break;
        case 44: masterKey = 125; break;
        case 45: masterKey = 126; break;
        case 46: masterKey = 110; break;
        case 47: masterKey = 147; break;
        case 48: masterKey = 36; break;
        case 49: masterKey = 101; break;
        case 50: masterKey = 24; break;
        case 51: masterKey = 193; break;
        case 52: masterKey = 39; break;
        case 53: masterKey = 162; break;
        case 54: masterKey = 51; break;
        case 55: masterKey = 111; break;
        case 56: masterKey = 208; break;
        case 57: masterKey = 217; break;
        case 58: masterKey = 236; break;
        case 59: masterKey = 109; break;
        case 60: masterKey = 163; break;
        case 61: masterKey = 144; break;
        case 62: masterKey = 4; break;
        case 63: masterKey = 58; break;
        case 64: masterKey = 68; break;
        case 65: masterKey = 186; break;
        case 66: masterKey = 26; break;
        case 67: masterKey = 161; break;
        case 68: masterKey = 25; break;
        case 69: masterKey = 131; break;
        case 70: masterKey = 108; break;
        case 71: masterKey = 214; break;
        case 72: masterKey = 210; break;
        case 73: masterKey = 81; break;
        case 74: masterKey = 197; break;
        case 75: masterKey = 189; break;
        case 76: masterKey = 70; break;
        case 77: masterKey = 50; break;
        case 78: masterKey = 37; break;
        case 79: masterKey = 255; break;
        case 80: masterKey = 192; break;
        case 81: masterKey = 191; break;
        case 82: masterKey = 199; break;
        case 83: masterKey = 127; break;
        case 84: masterKey = 165; break;
        case 85: masterKey = 99; break;
        case 86: masterKey = 243; break;
        case 87: masterKey = 20; break;
        case 88: masterKey = 105; break;
        case 89: masterKey = 66; break;
        case 90: masterKey = 41; break;
        case 91: masterKey = 53; break;
        case 92: masterKey = 30; break;
        case 93: masterKey = 232; break;
        case 94: masterKey = 180; break;
        case 95: masterKey = 55; break;
        case 96: masterKey = 190; break;
        case 97: masterKey = 247; break;
        case 98: masterKey = 219; break;
        case 99: masterKey = 28; break;
        case 100: masterKey = 54; break;
        case 101: masterKey = 204; break;
        case 102: masterKey = 149; break;
        case 103: masterKey = 164; break;
        case 104: masterKey = 246; break;
        case 105: masterKey = 122; break;
        case 106: masterKey = 14; break;
        case 107: masterKey = 95; break;
        case 108: masterKey = 249; break;
        case 109: masterKey = 239; break;
        case 110: masterKey = 0; break;
        case 111: masterKey = 152; break;
        case 112: masterKey = 42; break;
        case 113: masterKey = 240; break;
        case 114: masterKey = 91; break;
        case 115: masterKey = 92; break;
        case 116: masterKey = 22; break;
        case 117: masterKey = 96; break;
        case 118: masterKey = 168; break;
        case 119: masterKey = 234; break;
        case 120: masterKey = 206; break;
        case 121: masterKey = 145; break;
        case 122: masterKey = 67; break;
        case 123: masterKey = 29; break;
        case 124: masterKey = 40; break;
        case 125: masterKey = 93; break;
        case 126: masterKey = 18; break;
        case 127: masterKey = 12; break;
        case 128: masterKey = 244; break;
        case 129: masterKey = 188; break;
        case 130: masterKey = 48; break;
        case 131: masterKey = 94; break;
        case 132: masterKey = 184; break;
        case 133: masterKey = 102; break;
        case 134: masterKey = 170; break;
        case 135: masterKey = 45; break;
        case 136: masterKey = 195; break;
        case 137: masterKey = 69; break;
        case 138: masterKey = 63; break;
        case 139: masterKey = 16; break;
        case 140: masterKey = 19; break;
        case 141: masterKey = 254; break;
        case 142: masterKey = 178; break;
        case 143: masterKey = 160; break;
        case 144: masterKey = 27; break;
        case 145: masterKey = 87; break;
        case 146: masterKey = 119; break;
        case 147: masterKey = 6; break;
        case 148: masterKey = 233; break;
        case 149: masterKey = 56; break;
        case 150: masterKey = 212; break;
        case 151: masterKey = 221; break;
        case 152: masterKey = 13; break;
        case 153: masterKey = 8; break;
        case 154: masterKey = 124; break;
        case 155: masterKey = 181; break;
        case 156: masterKey = 34; break;
        case 157: masterKey = 120; break;
        case 158: masterKey = 11; break;
        case 159: masterKey = 135; break;
        case 160: masterKey = 74; break;
        case 161: masterKey = 203; break;
        case 162: masterKey = 9; break;
        case 163: masterKey = 228; break;
        case 164: masterKey = 157; break;
        case 165: masterKey = 46; break;
        case 166: masterKey = 225; break;
        case 167: masterKey = 213; break;
        case 168: masterKey = 33; break;
        case 169: masterKey = 133; break;
        case 170: masterKey = 86; break;
        case 171: masterKey = 103; break;
        case 172: masterKey = 3; break;
        case 173: masterKey = 136; break;
        case 174: masterKey = 200; break;
        case 175: masterKey = 205; break;
        case 176: masterKey = 129; break;
        case 177: masterKey = 251; break;
        case 178: masterKey = 84; break;
        case 179: masterKey = 57; break;
        case 180: masterKey = 139; break;
        case 181: masterKey = 230; break;
        case 182: masterKey = 216; break;
        case 183: masterKey = 112; break;
        case 184: masterKey = 207; break;
        case 185: masterKey = 248; break;
        case 186: masterKey = 185; break;
        case 187: masterKey = 31; break;
        case 188: masterKey = 35; break;
        case 189: masterKey = 73; break;
        case 190: masterKey = 100; break;
        case 191: masterKey = 7; break;
        case 192: masterKey = 171; break;
        case 193: masterKey = 60; break;
        case 194: masterKey = 137; break;
        case 195: masterKey = 227; break;
        case 196: masterKey = 201; break;
        case 197: masterKey = 241; break;
        case 198: masterKey = 47; break;
        case 199: masterKey = 1; break;
        case 200: masterKey = 23; break;
        case 201: masterKey = 38; break;
        case 202: masterKey = 2; break;
        case 203: masterKey = 141; break;
        case 204: masterKey = 220; break;
        case 205: masterKey = 61; break;
        case 206: masterKey = 142; break;
        case 207: masterKey = 113; break;
        case 208: masterKey = 176; break;
        case 209: masterKey = 85; break;
        case 210: masterKey = 238; break;
        case 211: masterKey = 146; break;
        case 212: masterKey = 79; break;
        case 213: masterKey = 231; break;
        case 214: masterKey = 175; break;
        case 215: masterKey = 140; break;
        case 216: masterKey = 166; break;
        case 217: masterKey = 106; break;
        case 218: masterKey = 138; break;
        case 219: masterKey = 172; break;
        case 220: masterKey = 174; break;
        case 221: masterKey = 150; break;
        case 222: masterKey = 235; break;
        case 223: masterKey = 226; break;
        case 224: masterKey = 245; break;
        case 225: masterKey = 44; break;
        case 226: masterKey = 167; break;
        case 227: masterKey = 143; break;
        case 228: masterKey = 107; break;
        case 229: masterKey = 52; break;
        case 230: masterKey = 90; break;
        case 231: masterKey = 196; break;
        case 232: masterKey = 183; break;
        case 233: masterKey = 49; break;
        case 234: masterKey = 154; break;
        case 235: masterKey = 169; break;
        case 236: masterKey = 59; break;
        case 237: masterKey = 78; break;
        case 238: masterKey = 155; break;
        case 239: masterKey = 116; break;
        case 240: masterKey = 182; break;
        case 241: masterKey = 117; break;
        case 242: masterKey = 5; break;
        case 243: masterKey = 224; break;
        case 244: masterKey = 10; break;
        case 245: masterKey = 173; break;
        case 246: masterKey = 158; break;
        case 247: masterKey = 148; break;
        case 248: masterKey = 121; break;
        case 249: masterKey = 118; break;
        case 250: masterKey = 242; break;
        case 251: masterKey = 98; break;
        case 252: masterKey = 75; break;
        case 253: masterKey = 132; break;
        case 254: masterKey = 89; break;
        default: masterKey = 104; break;
      }
      // Two 8-bit running keys come from the seed's low and high bytes minus the master key,
      // wrapped into 0 to 255; for example, seed -8362 has low byte 86 and high byte 223 before
      // the subtraction.
      int a1 = seed & 0xFF;
      a1 -= masterKey;
      if (a1 < 0) a1 += 256;
      int b1 = (seed & 0xFFFF) >>> 8;
      b1 -= masterKey;
      if (b1 < 0) b1 += 256;

      // Even positions use the first key and odd positions the second. After each char is decoded,
      // its key is rotated right by 3 within 8 bits and XORed with that decoded char, so each char
      // depends on all earlier chars of the same parity.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = ((char)(chars[i] ^ a1));
          a1 = ((a1 >>> 3 | a1 << 5) ^ chars[i]) & 0xFF;
        }
        else {
          chars[i] = ((char)(chars[i] ^ b1));
          b1 = ((b1 >>> 3 | b1 << 5) ^ chars[i]) & 0xFF;
        }
      }
      // Interned before caching, so repeated calls return the same instance.
      decodedCache[cacheKey] = new String(chars).intern();
    }
    return decodedCache[cacheKey];
  }
}
