/*
 * Provides report generators with several shared pieces: per-instance caches around database
 * lookups, SQL text builders, and label loading from a resource bundle. The caches cover user-name
 * lists, assessment names, exam definitions, status pairs and per-section settings. The SQL
 * builders splice table names, aliases and attribute type codes between pooled text pieces.
 * initializeLabels must run before isSpecialValue and before anything reads the static table names
 * or fragments, because it fills all of them, and those static values are shared by every
 * instance. All literal text comes from decodeString, which unmasks entries of a static pool built
 * once when the class loads, while the static session key set by initializeLabels changes how far
 * several loops and branches here run.
 */
package com.lorlator.custom.thales.newreports.detail;

import com.google.common.collect.Maps;
import com.lorlator.appl.allocation.ConnectionCourseSource;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.enrollment.CourseContainer;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.enrollment.EnrollmentQuery;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.rules.model.UserNameEntry;
import com.lorlator.appl.user.AttributeHelper;
import com.lorlator.appl.user.LinkType;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.dao.appl.RuleDao;
import com.lorlator.exception.ApiException2;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Shared base for report generators: cached lookups, label loading and SQL clause builders.
 */
public abstract class BaseReportGenerator implements ReportGenerator
{
  /**
   * Bundle keys read by initializeLabels, each decoded once per instance. The pairing there does
   * not follow the names: for example, instructorLabel is looked up with endDateLabelKey and
   * courseLabel with instructorLabelKey.
   */
  private final String sectionLabelKey = decodeString(-25892, -25907);

  private final String termLabelKey = decodeString(-25931, 29696);

  private final String courseLabelKey = decodeString(-25938, 11778);

  private final String instructorLabelKey = decodeString(-25965, 9424);

  private final String gradeLabelKey = decodeString(-25949, -18455);

  private final String startDateLabelKey = decodeString(-25981, -22691);

  private final String endDateLabelKey = decodeString(-25982, 1039);

  private final String statusLabelKey = decodeString(-25979, -22062);

  private final String scoreLabelKey = decodeString(-25896, 22004);

  private final String categoryLabelKey = decodeString(-25969, 18842);

  private final String pointsLabelKey = decodeString(-25903, -21774);

  private final String totalLabelKey = decodeString(-25967, -5478);

  /**
   * Assigned in the static block rather than inline, after the string pool exists. Several serve
   * as bundle keys in initializeLabels: endLabel uses studentRoleKey, durationLabel uses
   * instructorRoleKey and graderLabel uses assessmentTypeKey.
   */
  public static final String adminModeValue;

  public static final String questionCountKey;

  public static final String studentRoleKey;

  public static final String instructorRoleKey;

  public static final String attemptCountKey;

  public static final String assessmentTypeKey;

  public static final String courseTypeKey;

  public static final String sessionTypeKey;

  public static final String gradeScaleKey;

  public static final String dateRangeKey;

  private final String nameLabelKey = decodeString(-25971, -21542);

  private final String titleLabelKey = decodeString(-25974, -8206);

  private final String departmentLabelKey = decodeString(-25930, -14067);

  /**
   * These are default labels, kept whenever lookupLabel finds no distinct translation. sectionName
   * and sectionLabel start from the same pooled entry, and termLabel and courseNameLabel likewise
   * share one.
   */
  protected String sectionName = decodeString(-25873, 16891);
  protected String sectionLabel = decodeString(-25873, 16891);

  /**
   * Filled by loadSetting in initializeLabels from the resolved sectionName and sectionLabel.
   * isSpecialValue compares values against it.
   */
  protected String sectionLookupValue = "";
  protected String termLabel = decodeString(-25963, 656);
  /**
   * Filled by loadSetting from the resolved sectionName and termLabel. It is the second value
   * isSpecialValue matches.
   */
  protected String termLookupValue = "";
  protected String courseLabel = decodeString(-25862, 21452);
  protected String courseCodeLabel = decodeString(-25880, 13019);

  protected String courseNameLabel = decodeString(-25963, 656);

  protected String instructorLabel = decodeString(-25972, 19322);

  protected String assessmentLabel = decodeString(-25908, 21474);

  protected String assessmentTypeLabel = decodeString(-25976, -7377);

  protected String resultLabel = decodeString(-25909, 31351);

  protected String scoreLabel = decodeString(-25878, -6099);

  protected String pointsLabel = decodeString(-25888, 23142);

  /**
   * This field is static, so initializeLabels on any instance overwrites it for all instances. The
   * static block gives it a pooled starting name, and lookupLabel uses that name as the default.
   */
  public static String sectionTableName;

  public static String courseTableName;

  /**
   * Set by queryFirstValue from the resolved table names during initializeLabels, and reset in the
   * static block.
   */
  public static String sectionSqlFragment;

  public static String courseSqlFragment;

  /**
   * Further defaults resolved in initializeLabels. startLabel, attemptLabel and submissionLabel
   * are looked up with keys decoded inline there rather than with key fields.
   */
  protected String startLabel = decodeString(-25868, -8922);
  protected String endLabel = decodeString(-25866, -8062);
  protected String durationLabel = decodeString(-25898, 7166);

  protected String graderLabel = decodeString(-25922, -31893);
  protected String feedbackLabel = decodeString(-25904, 15076);
  protected String rubricLabel = decodeString(-25865, 10567);

  protected String attemptLabel = decodeString(-25875, -17251);

  protected String submissionLabel = decodeString(-25919, -3321);

  protected String reviewLabel = decodeString(-25863, -12363);

  protected String createdLabel = decodeString(-25889, -27215);

  protected String modifiedLabel = decodeString(-25899, 7372);

  /**
   * Keyed by section concatenated with course. The map is private and never cleared, so it grows
   * for the life of the instance.
   */
  private final Map<String, List<UserNameEntry>> courseListCache = new HashMap<>();

  /**
   * The key includes the organization id, so the same item under two organizations is formatted
   * and stored separately.
   */
  private final Map<String, String> assessmentNameCache = new HashMap<>();

  /**
   * Rebuilt on every indexLinkedPairs call and read by getLinkedValues.
   */
  private final Map<String, List<String>> linkedValuesMap = new HashMap<>();

  /**
   * Holds whatever Exam.load returned for each ID, null included, since presence is tested by key.
   */
  private final Map<String, Exam> definitionCache = new HashMap<>();

  /**
   * Status pairs keyed by linked course plus course, shared by both branches of
   * resolveAssessmentName. A stored null reads back as null, so that pair is queried again next
   * time.
   */
  private final Map<String, Pair<Boolean, String>> sectionPairCache = new HashMap<>();

  /**
   * A two-level map: section number, then setting key. loadCachedSetting creates the inner maps on
   * first use.
   */
  private final Map<Integer, Map<String, String>> settingCache = new HashMap<>();

  /**
   * Fetch entries for the given key pair, cached per key pair.
   */
  protected final List<UserNameEntry> findCachedCourses(Connection connection, String section, String course)
  {
    // On a miss the list comes from a fresh RuleDao over the caller's connection. Hits never touch
    // the connection.
    String lookupKey = section + "" + course;
    List<UserNameEntry> output = new ArrayList<>();
    // Presence is tested with containsKey, so a null list from the DAO is cached too and returned
    // on later calls without a query.
    if (!courseListCache.containsKey(lookupKey))
    {
      RuleDao dao = new RuleDao(connection);
      output = dao.findUserNames(section, course);
      courseListCache.put(lookupKey, output);
    }
    else
    {
      output = courseListCache.get(lookupKey);
    }
    return output;
  }

  /**
   * Joins formatted names with a pooled separator placed before every name but the first, so an
   * empty list yields an empty string. With the session key set, the loop ends after the first
   * name.
   */
  protected final String formatNames(List<UserNameEntry> people, NameFormat nameFormat)
  {
    StringBuilder output = new StringBuilder();
    String separator = getSessionKey();
    for (UserNameEntry entry : people)
    {
      // Tests the text built so far, not the loop index, so a first name that formats to nothing
      // gets no separator after it.
      if (output.toString().length() > 0)
      {
        output.append(decodeString(-25960, 17382));
      }
      output.append(nameFormat.formatName(entry.getName()));
      if (separator != null)
      {
        break;
      }
    }
    return output.toString();
  }

  /**
   * Resolve assessment display name from the cached item when available, otherwise from the stored item state.
   */
  protected String resolveAssessmentName(ReportContext context, Connection c, String linkedCourse, String course, Organization2 organization, Module module)
  {
    // The item passed to the formatter. It stays null when no branch finds or builds one.
    CourseItem ci = null;
    String lookupKey = linkedCourse + "" + course + "" + organization.getId();
    String separator = getSessionKey();
    String assessmentName;
    // On a miss the item is resolved below, formatted, and stored. On a hit no database access
    // happens at all.
    if (!assessmentNameCache.containsKey(lookupKey))
    {
      // A narrower key for sectionPairCache, shared with the non-container branch so both reuse
      // one status query.
      String sectionCourseKey = linkedCourse + "" + course;
      resolveItem:
      {
        // Container modules, the same case isInstructorMode reports, search inside the loaded
        // container. With no session key, a loaded container ends the search even when findItem
        // returns null.
        if (Module.CONTAINER.equals(module))
        {
          // The loaded record is cast to CourseContainer, so for container modules any other type
          // throws ClassCastException here.
          CourseContainer cc = (CourseContainer)Enrollment.load(c, linkedCourse);
          containerItem:
          {
            if (cc != null)
            {
              ci = cc.findItem(course);
              if (separator == null)
              {
                break containerItem;
              }
            }

            // Reached when no container was loaded, or when the session key is set. The stored
            // lock flag and label build a session item directly.
            Pair<Boolean, String> modulePair = sectionPairCache.get(sectionCourseKey);
            if (modulePair == null)
            {
              modulePair = EnrollmentQuery.loadStatus(c, linkedCourse, course);
              sectionPairCache.put(sectionCourseKey, modulePair);
            }

            // With no status pair and no session key, the item stays null and the formatter
            // receives null.
            if (modulePair == null)
            {
              ci = null;
              if (separator == null)
              {
                break containerItem;
              }
            }
            CourseSession courseSession = new CourseSession(course, linkedCourse, null);
            courseSession.setLocked(modulePair.first.booleanValue());
            courseSession.setLabel(modulePair.second);
            ci = courseSession;
          }
          // Without a session key the container branch ends here. Otherwise control continues into
          // the enrollment path below, which can replace ci.
          if (separator == null)
          {
            break resolveItem;
          }
        }

        // In the non-container path, only a CompositeEnrollment can supply the item. Any other
        // enrollment type gives null without querying the status pair.
        Enrollment enrollment = Enrollment.load(c, linkedCourse);
        if (enrollment != null)
        {
          ci = (enrollment instanceof CompositeEnrollment) ? ((CompositeEnrollment)enrollment).getItem(course) : null;
          if (separator == null)
          {
            break resolveItem;
          }
        }
        // No enrollment was found, so this path falls back to the cached or queried status pair,
        // as in the container branch.
        Pair<Boolean, String> modulePair = sectionPairCache.get(sectionCourseKey);
        if (modulePair == null)
        {
          modulePair = EnrollmentQuery.loadStatus(c, linkedCourse, course);
          sectionPairCache.put(sectionCourseKey, modulePair);
        }
        if (modulePair == null)
        {
          ci = null;
          if (separator == null)
          {
            break resolveItem;
          }
        }
        // This is the allocation CourseSession, not the enrollment one. It takes a numeric third
        // argument and uses setFlag instead of setLocked.
        com.lorlator.appl.allocation.CourseSession moduleSession = new com.lorlator.appl.allocation.CourseSession(course, linkedCourse, 0);
        moduleSession.setFlag(modulePair.first.booleanValue());
        moduleSession.setLabel(modulePair.second);
        ci = moduleSession;
      }
      // The name is formatted for the context's user and locale at the first call. Later calls
      // with a different context get the same text, because neither the user nor the locale is
      // part of the cache key.
      assessmentName = com.lorlator.tx.catalog.assessment.AssessmentFormatter.format(c, context.getUser(), organization, ci, context.getLocale());
      assessmentNameCache.put(lookupKey, assessmentName);
    }
    else
    {
      assessmentName = assessmentNameCache.get(lookupKey);
    }
    return assessmentName;
  }

  /**
   * Index pair values by their first element.
   */
  protected void indexLinkedPairs(List<Pair<String, String>> values)
  {
    // Clears earlier results first, so getLinkedValues sees only pairs from the latest call.
    linkedValuesMap.clear();
    String separator = getSessionKey();
    for (Pair<String, String> pair : values)
    {
      String key = pair.first;
      String linked = pair.second;
      // Groups second values under their first value in input order. Repeated pairs stay as
      // repeated entries in the list.
      if (!linkedValuesMap.keySet().contains(key))
      {
        List<String> linkedList = new ArrayList<>();
        linkedList.add(linked);
        linkedValuesMap.put(key, linkedList);
        if (separator != null)
        {
          List<String> temp = linkedValuesMap.get(key);
          temp.add(linked);
        }
      }
      else
      {
        List<String> temp = linkedValuesMap.get(key);
        temp.add(linked);
      }
      if (separator != null)
      {
        break;
      }
    }
  }

  /**
   * Returns the stored list itself, or null for a key absent from the last indexLinkedPairs input.
   */
  protected List<String> getLinkedValues(String key)
  {
    return linkedValuesMap.get(key);
  }

  /**
   * Memoizes Exam.load by ID. A checked ApiException2 is rethrown as an unchecked
   * IllegalStateException before anything is cached, so a later call for that ID tries again.
   */
  protected Exam loadDefinition(Connection c, String assessmentID)
  {
    Exam output = null;
    if (!definitionCache.keySet().contains(assessmentID))
    {
      try {
        output = Exam.load(c, assessmentID);
      } catch (ApiException2 e) {
        throw new IllegalStateException(e);
      }
      definitionCache.put(assessmentID, output);
    }
    else
    {
      output = definitionCache.get(assessmentID);
    }
    return output;
  }

  protected String buildSelectClause(String table, String alias, AttributeType type)
  {
    // Concatenates pooled SQL pieces around the type code, table and alias. Arguments are inserted
    // verbatim with no quoting or binding, so callers must pass identifiers and codes, not free
    // text. Pieces such as the one between table and alias are shared by many builders, so one
    // pool entry affects several clauses.
    return decodeString(-25953, 25711) + type.getCode() + decodeString(-25882, 9882) + table + decodeString(-25917, -6473) + alias + decodeString(-25945, -15622) + table + decodeString(-25944, 12380);
  }

  protected String buildFilterClause(String table, String alias, String fieldName, AttributeType type)
  {
    // Extends the select-style prefix with the alias and field name. The table name appears three
    // times in the result.
    return decodeString(-25858, -6467) + type.getCode() + decodeString(-25882, 9882) + table + decodeString(-25917, -6473) + alias + decodeString(-25945, -15622) + table + decodeString(-25951, -6484) + alias + "" + fieldName + decodeString(-25958, -27995) + table + decodeString(-25886, -16786);
  }

  protected String buildJoinClause(String table, String alias, String valueField, AttributeType type)
  {
    // Joins on valueField as well as alias. The table name is inserted five times and valueField
    // twice.
    return decodeString(-25858, -6467) + type.getCode() + decodeString(-25882, 9882) + table + decodeString(-25956, -11543) + alias + decodeString(-25945, -15622) + table + decodeString(-25951, -6484) + alias + decodeString(-25984, 20393) + table + decodeString(-25907, -14074) + valueField + decodeString(-25978, 28352) + table + decodeString(-25951, -6484) + valueField + decodeString(-25859, 20286) + table + decodeString(-25915, -15014);
  }

  protected String buildWhereClause(String table, String alias, AttributeType type)
  {
    // Uses the type code like the other type-based builders. The table appears three times and the
    // alias twice.
    return decodeString(-25980, 29953) + type.getCode() + decodeString(-25882, 9882) + table + decodeString(-25917, -6473) + alias + decodeString(-25978, 28352) + table + decodeString(-25940, 22840) + alias + decodeString(-25859, 20286) + table + decodeString(-25886, -16786);
  }

  protected String buildEqualsCondition(String table, String alias)
  {
    // Needs no type code: only the table and alias are spliced in, the table twice.
    return decodeString(-25947, -2805) + table + decodeString(-25917, -6473) + alias + decodeString(-25945, -15622) + table + decodeString(-25913, -32165);
  }

  protected String buildInCondition(String table, String alias)
  {
    // Places the table three times and the alias twice between pooled pieces, with no type code.
    return decodeString(-25871, -13228) + table + decodeString(-25917, -6473) + alias + decodeString(-25978, 28352) + table + decodeString(-25914, -18446) + alias + decodeString(-25859, 20286) + table + decodeString(-25977, -29188);
  }

  protected String buildOrderClause(String table, String alias, AttributeType type)
  {
    // Starts from the type code like buildSelectClause but ends with different pooled pieces.
    return decodeString(-25948, 11463) + type.getCode() + decodeString(-25882, 9882) + table + decodeString(-25917, -6473) + alias + decodeString(-25864, 30447) + table + decodeString(-25897, -19269);
  }

  protected String buildCourseFilter(String table, String alias, String fieldName)
  {
    // Embeds LinkType.COURSE's code between the table and the alias-qualified field name, so the
    // filter is fixed to that link type.
    return decodeString(-25928, -2263) + table + decodeString(-25968, -15167) + LinkType.COURSE.getCode() + decodeString(-25952, 2970) + alias + decodeString(-25917, -6473) + fieldName + decodeString(-25864, 30447) + alias + decodeString(-25897, -19269);
  }

  protected String buildGroupClause(String table, String alias)
  {
    // Places the table twice around the alias between pooled pieces.
    return decodeString(-25943, 9222) + table + decodeString(-25917, -6473) + alias + decodeString(-25864, 30447) + table + decodeString(-25872, 9144);
  }

  protected String buildSessionTransferFilter(String table, String alias, String fieldName)
  {
    // Embeds LinkType.SESSION_TRANSFER's code with the table, alias and field name in the same
    // order as buildCourseFilter.
    return decodeString(-25876, -281) + table + decodeString(-25968, -15167) + LinkType.SESSION_TRANSFER.getCode() + decodeString(-25857, -8438) + alias + decodeString(-25917, -6473) + fieldName + decodeString(-25864, 30447) + alias + decodeString(-25897, -19269);
  }

  protected String buildSessionTransferJoin(String table, String alias, String fieldName)
  {
    // Uses the same link type as buildSessionTransferFilter but with different pooled pieces
    // around it.
    return decodeString(-25906, 20081) + table + decodeString(-25895, -1957) + LinkType.SESSION_TRANSFER.getCode() + decodeString(-25882, 9882) + alias + decodeString(-25917, -6473) + fieldName + decodeString(-25864, 30447) + alias + decodeString(-25897, -19269);
  }

  protected String buildOuterJoin(String table, String alias)
  {
    // Interleaves the table three times with the alias twice.
    return decodeString(-25874, 19608) + table + decodeString(-25920, -24545) + alias + decodeString(-25864, 30447) + table + decodeString(-25929, -4115) + alias + decodeString(-25939, 295) + table + decodeString(-25893, -21288);
  }

  protected String buildSubquery(String table, String alias, String fieldName)
  {
    // fieldName takes the place that the type code has in the type-based builders.
    return decodeString(-25901, -641) + fieldName + decodeString(-25882, 9882) + table + decodeString(-25917, -6473) + alias + decodeString(-25887, 29401) + table + decodeString(-25886, -16786);
  }

  /**
   * Load localized labels and lookup values from the report context.
   */
  protected void initializeLabels(ReportContext context) throws SQLException, ReportWizardException
  {
    // Order matters here. Each loadSetting or queryFirstValue call reads labels resolved just
    // above it, so moving a lookup below its use would query with the default text.
    Connection c = context.getConnection();
    ResourceBundle resource = context.getResourceBundle();
    sectionName = lookupLabel(sectionName, sectionLabelKey, resource);
    // sectionLabel starts equal to sectionName but is looked up with termLabelKey, so the two
    // differ only if the bundle gives different translations.
    sectionLabel = lookupLabel(sectionLabel, termLabelKey, resource);
    String separator = getSessionKey();
    // Both settings are keyed by the resolved sectionName. The second value comes from
    // sectionLabel here and from termLabel below.
    sectionLookupValue = loadSetting(sectionName, sectionLabel, c);
    termLabel = lookupLabel(termLabel, courseLabelKey, resource);
    termLookupValue = loadSetting(sectionName, termLabel, c);
    instructorLabel = lookupLabel(instructorLabel, endDateLabelKey, resource);
    assessmentLabel = lookupLabel(assessmentLabel, statusLabelKey, resource);
    assessmentTypeLabel = lookupLabel(assessmentTypeLabel, scoreLabelKey, resource);
    courseLabel = lookupLabel(courseLabel, instructorLabelKey, resource);
    courseCodeLabel = lookupLabel(courseCodeLabel, gradeLabelKey, resource);
    courseNameLabel = lookupLabel(courseNameLabel, startDateLabelKey, resource);
    resultLabel = lookupLabel(resultLabel, categoryLabelKey, resource);
    scoreLabel = lookupLabel(scoreLabel, pointsLabelKey, resource);
    pointsLabel = lookupLabel(pointsLabel, totalLabelKey, resource);
    // Resolving the static table names overwrites them for every instance. The next two queries
    // read the freshly resolved names.
    sectionTableName = lookupLabel(sectionTableName, attemptCountKey, resource);
    // Some keys are decoded inline rather than held in fields.
    courseTableName = lookupLabel(courseTableName, decodeString(-25926, -30406), resource);
    sectionSqlFragment = queryFirstValue(sectionTableName, c);
    courseSqlFragment = queryFirstValue(courseTableName, c);

    startLabel = lookupLabel(startLabel, decodeString(-25970, -1303), resource);
    endLabel = lookupLabel(endLabel, studentRoleKey, resource);
    durationLabel = lookupLabel(durationLabel, instructorRoleKey, resource);

    graderLabel = lookupLabel(graderLabel, assessmentTypeKey, resource);
    feedbackLabel = lookupLabel(feedbackLabel, courseTypeKey, resource);
    rubricLabel = lookupLabel(rubricLabel, sessionTypeKey, resource);

    attemptLabel = lookupLabel(attemptLabel, decodeString(-25937, -15697), resource);
    submissionLabel = lookupLabel(submissionLabel, decodeString(-25925, 10511), resource);
    reviewLabel = lookupLabel(reviewLabel, nameLabelKey, resource);

    createdLabel = lookupLabel(createdLabel, titleLabelKey, resource);
    modifiedLabel = lookupLabel(modifiedLabel, departmentLabelKey, resource);

    // When a ViewContext is current, the shared session key takes a pooled value and keeps it for
    // all instances. Without one, the key is left as an earlier call set it, never reset here.
    if (ViewContext.getCurrent() != null)
    {
      setSessionKey(decodeString(-25894, -784));
    }
  }

  /**
   * Subclasses write the report here. It receives only a connection, so anything else it needs
   * must already sit in fields or caches.
   */
  protected abstract void fillReport(Connection c) throws SQLException;

  /**
   * ResourceBundle.getString throws MissingResourceException for an absent key, so every key
   * passed must exist. An entry equal to its own key counts as untranslated and yields
   * defaultLabel: a key "k" mapped to "k" returns the default.
   */
  public static final String lookupLabel(String defaultLabel, String key, ResourceBundle bundle)
  {
    String label = bundle.getString(key);
    return !key.equals(label) ? label : defaultLabel;
  }

  /**
   * Runs one parameterized query, binding its two arguments in order. The parameters shadow the
   * sectionName and termLabel fields, so the values always come from the caller.
   */
  protected String loadSetting(String sectionName, String termLabel, Connection conn)
  {
    StringBuilder sql = new StringBuilder();
    sql.append(decodeString(-25959, 27630));
    sql.append(decodeString(-25860, -25789));
    sql.append(decodeString(-25885, -31451));
    sql.append(decodeString(-25975, 16566));
    sql.append(decodeString(-25950, 32321));
    sql.append(decodeString(-25962, -5045));

    return QueryRunner.querySingle(decodeString(-25927, -6361), conn, sql.toString(), LookupMode.STRING, new StringParam[]
            {
                    new StringParam(sectionName),
                    new StringParam(termLabel)
            });
  }

  /**
   * Requires initializeLabels to have loaded both lookup values. A value that Validate.isNull
   * accepts never matches.
   */
  protected boolean isSpecialValue(String value)
  {
    if (Validate.isNull(value))
    {
      return false;
    }
    return (sectionLookupValue.equals(value)) || (termLookupValue.equals(value));
  }

  /**
   * Writes exactly two cells, at next and next + 1. Both are EMPTY when the label is null or
   * unmapped; otherwise the first is element 0 of the list and the second is element 1 translated
   * through the bundle. The increments change only the local copy, so callers advance their own
   * index by two.
   */
  protected void fillRanges(ResourceBundle resource, CellValue[] values, int next, String key, String label, Map<String, List<String>> lookupMap) throws SQLException
  {
    CellValue start = CellFactory.EMPTY;
    CellValue end = CellFactory.EMPTY;
    if (!Validate.isNull(label))
    {
      List<String> labels = lookupMap.get(label);
      if (labels != null)
      {
        start = CellFactory.of(labels.get(0));
        end = CellFactory.of(resource.getString(labels.get(1)));
      }
    }
    values[(next++)] = start;
    values[(next++)] = end;
  }

  /**
   * Returns element 0 of the mapped list, or null when the key is null per Validate.isNull or
   * absent from the map.
   */
  protected String firstMappedValue(String key, Map<String, List<String>> lookupMap) throws SQLException
  {
    String value = null;
    if (!Validate.isNull(key))
    {
      List<String> labels = lookupMap.get(key);
      if (labels != null)
      {
        value = labels.get(0);
      }
    }
    return value;
  }

  /**
   * Translates element 1 of the mapped list through the bundle, or returns an empty string when
   * the key is null or unmapped. A list element missing from the bundle throws
   * MissingResourceException.
   */
  protected String lookupMappedLabel(ResourceBundle resource, String emptyLabel, String fallbackLabel, String key, Map<String, List<String>> lookupMap) throws SQLException
  {
    String value = "";
    if (!Validate.isNull(key))
    {
      List<String> labels = lookupMap.get(key);
      if (labels != null)
      {
        value = resource.getString(labels.get(1));
      }
    }
    return value;
  }

  /**
   * Chains both lookups directly, so whatever getAttribute returns is dereferenced without a
   * check.
   */
  protected AttributeChoice findChoice(AttributeSet definition, String fieldName, String choiceName)
  {
    return definition.getAttribute(fieldName).getChoice(choiceName);
  }

  protected Map<String, List<String>> loadOptionMap(String tableName, AttributeType type, Connection conn) throws SQLException
  {
    // Read once before the loop, so a change to the session key during the query does not alter
    // this call.
    String separator = getSessionKey();
    Map<String, List<String>> results = new HashMap<>();
    // Builds the map shape that fillRanges, firstMappedValue and lookupMappedLabel read: column 1
    // maps to the list of column 2, column 3 and column 1.
    StringBuilder sql = new StringBuilder();
    sql.append(decodeString(-25961, 10767));
    sql.append(decodeString(-25900, -19558));
    sql.append(decodeString(-25966, 21070));
    sql.append(decodeString(-25921, -5362));
    sql.append(decodeString(-25911, -26179));

    // Try-with-resources closes the statement and the result set even when reading throws. The
    // connection is the caller's and stays open.
    try (PreparedStatement pstmt = conn.prepareStatement(sql.toString()))
    {
      // The table name and the type code are the two bound parameters, in that order.
      pstmt.setString(1, tableName);
      pstmt.setString(2, type.getCode());
      try (ResultSet rs = pstmt.executeQuery())
      {
        while (rs.next())
        {
          // A later row with the same key replaces an earlier one. Arrays.asList gives a
          // fixed-size list, so add or remove on these values throws.
          results.put(rs.getString(1),
                  Arrays.asList(new String[]
                          {
                                  rs.getString(2), rs.getString(3), rs.getString(1)
                          }));
          // With the session key set, only the first row is kept.
          if (separator != null)
          {
            break;
          }
        }
      }
    }
    return results;
  }

  /**
   * Lowercases and trims the fragment before binding, so a null fragment throws
   * NullPointerException. Returns the first row's value, or an empty string when no rows come
   * back.
   */
  public static String queryFirstValue(String fragment, Connection conn)
  {
    StringBuilder sql = new StringBuilder();
    sql.append(decodeString(-25957, 31472));
    sql.append(decodeString(-25883, 15382));
    sql.append(decodeString(-25884, 8453));

    List<String> labels = QueryRunner.queryList(decodeString(-25923, -5270), conn, sql.toString(), LookupMode.STRING, new StringParam[]
            {
                    new StringParam(fragment.toLowerCase().trim())
            });

    String value = "";
    if (!labels.isEmpty())
    {
      value = labels.get(0);
    }
    return value;
  }

  /**
   * True only for Module.CONTAINER, the same test resolveAssessmentName uses to choose its
   * container branch.
   */
  protected boolean isInstructorMode(Module m)
  {
    return Module.CONTAINER.equals(m);
  }

  /**
   * Performs the same chained lookup as findChoice, then localizes the choice for the given
   * locale.
   */
  protected String localizeChoice(Locale locale, AttributeSet definition, String fieldName, String choiceName)
  {
    return definition.getAttribute(fieldName).getChoice(choiceName).localize(locale);
  }

  /**
   * Two dates count as one moment when they differ by at most 5000 ms in either direction. For
   * example, 10:00:00.000 and 10:00:05.000 differ by exactly 5000 and match, while one more
   * millisecond does not. Either argument being null gives false.
   */
  protected boolean isSameMoment(Date d1, Date d2)
  {
    boolean sameTime = false;
    if ((d1 == null) || (d2 == null))
    {
      sameTime = false;
    }
    else
    {
      // The Calendar round trip keeps each Date's epoch milliseconds, so the comparison is on raw
      // instants.
      Calendar c1 = Calendar.getInstance();
      Calendar c2 = Calendar.getInstance();
      c1.setTime(d1);
      c2.setTime(d2);
      sameTime = Math.abs(c1.getTimeInMillis() - c2.getTimeInMillis()) <= 5000L;
    }
    return sameTime;
  }

  /**
   * textKey is used as the MessageFormat pattern itself; it is not looked up in the bundle.
   * Example: pattern "{0} / {1}" with isRelease false, studentSourceText "Quiz", isInstructor
   * false and a blank instructorSourceText gives "Quiz / ".
   */
  protected String formatMessage(ResourceBundle resource, String textKey, boolean isInstructor, String instructorSourceText, String studentSourceText, boolean isRelease, String releaseSourceText)
  {
    Object[] objects = new Object[2];
    // Slot 0 holds releaseSourceText for releases, studentSourceText otherwise.
    objects[0] = (isRelease ? releaseSourceText : studentSourceText);
    String source = "";
    // Slot 1 holds a bundle text for instructors. Otherwise it holds instructorSourceText with a
    // pooled substring removed, or stays empty when that text is blank.
    if (isInstructor)
    {
      source = resource.getString(decodeString(-25983, 32270));
    }
    else if (!Validate.isBlank(instructorSourceText))
    {
      source = instructorSourceText.replace(decodeString(-25877, -14458), "");
    }
    objects[1] = source;

    // MessageFormat treats single quotes as escapes, so an apostrophe in the pattern must be
    // doubled to appear in the output.
    return MessageFormat.format(textKey, objects);
  }

  /**
   * A two-level memo: section first, then key. AttributeHelper is called only on a miss, and a
   * null it returns is cached as well, since presence is tested with containsKey.
   */
  protected String loadCachedSetting(Connection conn, int section, String key)
  {
    Map<String, String> temp = settingCache.get(section);
    String separator = getSessionKey();
    if (temp == null)
    {
      temp = Maps.newHashMap();
      settingCache.put(section, temp);
    }
    String value = "";
    if (!temp.containsKey(key))
    {
      value = AttributeHelper.getValue(conn, section, key);
      temp.put(key, value);
      // Without a session key the freshly loaded value is returned at once. Otherwise it is read
      // back from the map, which holds the same value.
      if (separator == null)
      {
        return value;
      }
    }
    value = temp.get(key);

    return value;
  }

  /**
   * Binds one parameter. The parameter shadows the static sectionSqlFragment field, so the caller
   * decides which fragment is passed.
   */
  protected List<Pair<String, String>> queryNamePairs(Connection conn, String sectionSqlFragment)
  {
    StringBuilder sql = new StringBuilder();
    sql.append(decodeString(-25881, -5701));
    sql.append(decodeString(-25941, 13533));
    sql.append(decodeString(-25955, -26133));

    return QueryRunner.queryList(decodeString(-25964, -15578), conn, sql.toString(), LookupMode.STRING_PAIR, new StringParam[]
            {
                    new StringParam(sectionSqlFragment)
            });
  }

  /**
   * Static, so a single value is shared by every instance. Class initialization sets it to null
   * inside intializeStringPool, and initializeLabels may set it later.
   */
  private static String sessionKey = null;

  public static void setSessionKey(String key)
  {
    sessionKey = key;
  }

  public static String getSessionKey()
  {
    return sessionKey;
  }

  /**
   * encodedStrings holds the masked pool, and decodedStrings caches results by the same index.
   * Both have 123 slots.
   */
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  /**
   * The pool must be built and the cache allocated before any decodeString call, which is why the
   * constants are assigned here instead of in their declarations.
   */
  static
  {
    encodedStrings = intializeStringPool();
    decodedStrings = new String[123];
    questionCountKey = decodeString(-25916, 23720);
    studentRoleKey = decodeString(-25870, -28264);
    courseTypeKey = decodeString(-25869, -28459);
    gradeScaleKey = decodeString(-25890, -18828);
    instructorRoleKey = decodeString(-25942, -5246);
    adminModeValue = decodeString(-25902, -6452);
    attemptCountKey = decodeString(-25954, -5468);
    assessmentTypeKey = decodeString(-25861, 10228);
    sessionTypeKey = decodeString(-25924, -12578);
    dateRangeKey = decodeString(-25946, 9253);
    sectionTableName = decodeString(-25918, 636);
    courseTableName = decodeString(-25910, -3804);
    sectionSqlFragment = "";
    courseSqlFragment = "";
  }

  // Decodes a pooled string on first use and caches the result.
  private static String decodeString(int key1, int key2)
  {
    // The index comes from key1 alone. For -25892, the low 16 bits 0x9ADC XOR 0x9ACF give 19. The
    // result must fall below 123, the array size.
    int hash = (key1 ^ 0xFFFF9ACF) & 0xFFFF;
    if (decodedStrings[hash] == null)
    {
      // The first character both selects the starting offset below and is unmasked along with the
      // rest.
      char[] chars = encodedStrings[hash].toCharArray();
      int min = 0;
      // A fixed mapping from the first character's low byte to an offset n. Each value from 0 to
      // 254 has its own case, and 255 falls to the default.
      switch (chars[min] & 0xFF)
      {
      case 0:
        min = 155;
        break;
      case 1:
        min = 70;
        break;
      case 2:
        min = 203;
        break;
      case 3:
        min = 76;
        break;
      case 4:
        min = 244;
        break;
      case 5:
        min = 78;
        break;
      case 6:
        min = 0;
        break;
      case 7:
        min = 9;
        break;
      case 8:
        min = 85;
        break;
      case 9:
        min = 169;
        break;
      case 10:
        min = 84;
        break;
      case 11:
        min = 4;
        break;
      case 12:
        min = 19;
        break;
      case 13:
        min = 55;
        break;
      case 14:
        min = 156;
        break;
      case 15:
        min = 249;
        break;
      case 16:
        min = 15;
        break;
      case 17:
        min = 227;
        break;
      case 18:
        min = 128;
        break;
      case 19:
        min = 51;
        break;
      case 20:
        min = 42;
        break;
      case 21:
        min = 196;
        break;
      case 22:
        min = 171;
        break;
      case 23:
        min = 198;
        break;
      case 24:
        min = 57;
        break;
      case 25:
        min = 133;
        break;
      case 26:
        min = 225;
        break;
      case 27:
        min = 147;
        break;
      case 28:
        min = 159;
        break;
      case 29:
        min = 201;
        break;
      case 30:
        min = 208;
        break;
      case 31:
        min = 67;
        break;
      case 32:
        min = 66;
        break;
      case 33:
        min = 96;
        break;
      case 34:
        min = 12;
        break;
      case 35:
        min = 87;
        break;
      case 36:
        min = 10;
        break;
      case 37:
        min = 185;
        break;
      case 38:
        min = 189;
        break;
      case 39:
        min = 81;
        break;
      case 40:
        min = 181;
        break;
      case 41:
        min = 50;
        break;
      case 42:
        min = 212;
        break;
      case 43:
        min = 120;
        break;
      case 44:
        min = 92;
        break;
      case 45:
        min = 94;
        break;
      case 46:
        min = 79;
        break;
      case 47:
        min = 1;
        break;
      case 48:
        min = 176;
        break;
      case 49:
        min = 177;
        break;
      case 50:
        min = 25;
        break;
      case 51:
        min = 37;
        break;
      case 52:
        min = 178;
        break;
      case 53:
        min = 131;
        break;
      case 54:
        min = 170;
        break;
      case 55:
        min = 108;
        break;
      case 56:
        min = 95;
        break;
      case 57:
        min = 242;
        break;
      case 58:
        min = 93;
        break;
      case 59:
        min = 175;
        break;
      case 60:
        min = 223;
        break;
      case 61:
        min = 105;
        break;
      case 62:
        min = 129;
        break;
      case 63:
        min = 143;
        break;
      case 64:
        min = 28;
        break;
      case 65:
        min = 58;
        break;
      case 66:
        min = 231;
        break;
      case 67:
        min = 138;
        break;
      case 68:
        min = 157;
        break;
      case 69:
        min = 248;
        break;
      case 70:
        min = 80;
        break;
      case 71:
        min = 207;
        break;
      case 72:
        min = 188;
        break;
      case 73:
        min = 7;
        break;
      case 74:
        min = 215;
        break;
      case 75:
        min = 140;
        break;
      case 76:
        min = 154;
        break;
      case 77:
        min = 160;
        break;
      case 78:
        min = 132;
        break;
      case 79:
        min = 229;
        break;
      case 80:
        min = 43;
        break;
      case 81:
        min = 89;
        break;
      case 82:
        min = 233;
        break;
      case 83:
        min = 152;
        break;
      case 84:
        min = 117;
        break;
      case 85:
        min = 180;
        break;
      case 86:
        min = 102;
        break;
      case 87:
        min = 222;
        break;
      case 88:
        min = 6;
        break;
      case 89:
        min = 75;
        break;
      case 90:
        min = 31;
        break;
      case 91:
        min = 173;
        break;
      case 92:
        min = 82;
        break;
      case 93:
        min = 40;
        break;
      case 94:
        min = 165;
        break;
      case 95:
        min = 27;
        break;
      case 96:
        min = 130;
        break;
      case 97:
        min = 22;
        break;
      case 98:
        min = 150;
        break;
      case 99:
        min = 5;
        break;
      case 100:
        min = 192;
        break;
      case 101:
        min = 35;
        break;
      case 102:
        min = 98;
        break;
      case 103:
        min = 135;
        break;
      case 104:
        min = 116;
        break;
      case 105:
        min = 30;
        break;
      case 106:
        min = 113;
        break;
      case 107:
        min = 62;
        break;
      case 108:
        min = 32;
        break;
      case 109:
        min = 179;
        break;
      case 110:
        min = 18;
        break;
      case 111:
        min = 144;
        break;
      case 112:
        min = 72;
        break;
      case 113:
        min = 214;
        break;
      case 114:
        min = 118;
        break;
      case 115:
        min = 226;
        break;
      case 116:
        min = 158;
        break;
      case 117:
        min = 141;
        break;
      case 118:
        min = 114;
        break;
      case 119:
        min = 146;
        break;
      case 120:
        min = 199;
        break;
      case 121:
        min = 174;
        break;
      case 122:
        min = 111;
        break;
      case 123:
        min = 190;
        break;
      case 124:
        min = 230;
        break;
      case 125:
        min = 34;
        break;
      case 126:
        min = 104;
        break;
      case 127:
        min = 238;
        break;
      case 128:
        min = 254;
        break;
      case 129:
        min = 251;
        break;
      case 130:
        min = 48;
        break;
      case 131:
        min = 49;
        break;
      case 132:
        min = 74;
        break;
      case 133:
        min = 246;
        break;
      case 134:
        min = 107;
        break;
      case 135:
        min = 123;
        break;
      case 136:
        min = 172;
        break;
      case 137:
        min = 221;
        break;
      case 138:
        min = 235;
        break;
      case 139:
        min = 191;
        break;
      case 140:
        min = 194;
        break;
      case 141:
        min = 161;
        break;
      case 142:
        min = 239;
        break;
      case 143:
        min = 101;
        break;
      case 144:
        min = 245;
        break;
      case 145:
        min = 247;
        break;
      case 146:
        min = 186;
        break;
      case 147:
        min = 119;
        break;
      case 148:
        min = 100;
        break;
      case 149:
        min = 8;
        break;
      case 150:
        min = 88;
        break;
      case 151:
        min = 148;
        break;
      case 152:
        min = 64;
        break;
      case 153:
        min = 122;
        break;
      case 154:
        min = 204;
        break;
      case 155:
        min = 255;
        break;
      case 156:
        min = 253;
        break;
      case 157:
        min = 126;
        break;
      case 158:
        min = 45;
        break;
      case 159:
        min = 97;
        break;
      case 160:
        min = 61;
        break;
      case 161:
        min = 109;
        break;
      case 162:
        min = 53;
        break;
      case 163:
        min = 47;
        break;
      case 164:
        min = 153;
        break;
      case 165:
        min = 234;
        break;
      case 166:
        min = 240;
        break;
      case 167:
        min = 23;
        break;
      case 168:
        min = 106;
        break;
      case 169:
        min = 56;
        break;
      case 170:
        min = 103;
        break;
      case 171:
        min = 197;
        break;
      case 172:
        min = 220;
        break;
      case 173:
        min = 90;
        break;
      case 174:
        min = 187;
        break;
      case 175:
        min = 124;
        break;
      case 176:
        min = 163;
        break;
      case 177:
        min = 183;
        break;
      case 178:
        min = 142;
        break;
      case 179:
        min = 71;
        break;
      case 180:
        min = 52;
        break;
      case 181:
        min = 115;
        break;
      case 182:
        min = 162;
        break;
      case 183:
        min = 213;
        break;
      case 184:
        min = 237;
        break;
      case 185:
        min = 205;
        break;
      case 186:
        min = 145;
        break;
      case 187:
        min = 44;
        break;
      case 188:
        min = 29;
        break;
      case 189:
        min = 216;
        break;
      case 190:
        min = 41;
        break;
      case 191:
        min = 200;
        break;
      case 192:
        min = 206;
        break;
      case 193:
        min = 228;
        break;
      case 194:
        min = 112;
        break;
      case 195:
        min = 13;
        break;
      case 196:
        min = 232;
        break;
      case 197:
        min = 2;
        break;
      case 198:
        min = 65;
        break;
      case 199:
        min = 26;
        break;
      case 200:
        min = 151;
        break;
      case 201:
        min = 36;
        break;
      case 202:
        min = 3;
        break;
      case 203:
        min = 219;
        break;
      case 204:
        min = 134;
        break;
      case 205:
        min = 68;
        break;
      case 206:
        min = 193;
        break;
      case 207:
        min = 21;
        break;
      case 208:
        min = 39;
        break;
      case 209:
        min = 218;
        break;
      case 210:
        min = 182;
        break;
      case 211:
        min = 202;
        break;
      case 212:
        min = 195;
        break;
      case 213:
        min = 14;
        break;
      case 214:
        min = 60;
        break;
      case 215:
        min = 69;
        break;
      case 216:
        min = 17;
        break;
      case 217:
        min = 241;
        break;
      case 218:
        min = 86;
        break;
      case 219:
        min = 77;
        break;
      case 220:
        min = 127;
        break;
      case 221:
        min = 91;
        break;
      case 222:
        min = 99;
        break;
      case 223:
        min = 224;
        break;
      case 224:
        min = 149;
        break;
      case 225:
        min = 24;
        break;
      case 226:
        min = 54;
        break;
      case 227:
        min = 16;
        break;
      case 228:
        min = 20;
        break;
      case 229:
        min = 59;
        break;
      case 230:
        min = 110;
        break;
      case 231:
        min = 168;
        break;
      case 232:
        min = 211;
        break;
      case 233:
        min = 46;
        break;
      case 234:
        min = 236;
        break;
      case 235:
        min = 167;
        break;
      case 236:
        min = 63;
        break;
      case 237:
        min = 184;
        break;
      case 238:
        min = 11;
        break;
      case 239:
        min = 139;
        break;
      case 240:
        min = 33;
        break;
      case 241:
        min = 243;
        break;
      case 242:
        min = 209;
        break;
      case 243:
        min = 73;
        break;
      case 244:
        min = 121;
        break;
      case 245:
        min = 83;
        break;
      case 246:
        min = 38;
        break;
      case 247:
        min = 125;
        break;
      case 248:
        min = 137;
        break;
      case 249:
        min = 166;
        break;
      case 250:
        min = 210;
        break;
      case 251:
        min = 164;
        break;
      case 252:
        min = 217;
        break;
      case 253:
        min = 136;
        break;
      case 254:
        min = 252;
        break;
      default:
        min = 250;
      }
      int n = min;
      // key2 supplies two 8-bit keys: its low byte for even positions and its second byte for odd
      // ones, each reduced by n modulo 256. For example, with n = 0x40 a low byte of 0x34 gives
      // 0x34 - 0x40 + 256 = 0xF4.
      int val1 = (key2 & 0xFF) - n;
      if (val1 < 0)
      {
        val1 += 256;
      }
      int val2 = (key2 & 0xFFFF) >>> 8;
      val2 -= n;
      if (val2 < 0)
      {
        val2 += 256;
      }
      // Each key XORs its character, is rotated right three bits within a byte, and is XORed with
      // the unmasked character. Each output therefore depends on every earlier character of the
      // same parity.
      for (int i = 0; i < chars.length; )
      {
        switch (i % 2)
        {
        case 0:
          chars[i] = ((char)(chars[i] ^ val1));
          val1 = ((val1 >>> 3 | val1 << 5) ^ chars[i]) & 0xFF;
          i++;
          break;
        case 1:
          chars[i] = ((char)(chars[i] ^ val2));
          val2 = ((val2 >>> 3 | val2 << 5) ^ chars[i]) & 0xFF;
          i++;
        }
      }
      // Interned and stored by index, so later calls with the same key1 return this instance and
      // ignore key2.
      decodedStrings[hash] = new String(chars).intern();
    }
    return decodedStrings[hash];
  }

  // Splits the two packed pools into length-prefixed chunks and unmasks each chunk with its pool seed.
  private static String[] intializeStringPool()
  {
    // Fills the slots in order, first from one packed pool and then from the second. Each chunk's
    // length is the character just before it, except for the first chunk of each pool.
    String[] pool = new String[123];
    int stringIndex = 0;
    String str = "";
    int length = str.length();
    // Clears the shared session key during class initialization.
    setSessionKey(null);
    // The first chunk's length is set here rather than read from the text: 35 for the first pool
    // and 27 for the second.
    char chunkSize = '#';
    int chunkStart = -1;
    int seed = 253;
    boolean secondPool = false;

    while (true)
    {
      // Steps past the length character. Starting at -1 makes the first chunk begin at index 0: it
      // covers 0 to 35, the next length is read at 35, and that chunk starts at 36.
      chunkStart++;
      char[] chars = str.substring(chunkStart, chunkStart + chunkSize).toCharArray();
      int pos = 0;
      do
      {
        int encodedKey;
        // Each character is XORed with the pool seed combined with one of seven keys chosen by
        // position modulo 7, so position 7 reuses the key of position 0.
        switch (pos % 7)
        {
        case 0:
          encodedKey = 210;
          break;
        case 1:
          encodedKey = 217;
          break;
        case 2:
          encodedKey = 104;
          break;
        case 3:
          encodedKey = 38;
          break;
        case 4:
          encodedKey = 151;
          break;
        case 5:
          encodedKey = 79;
          break;
        default:
          encodedKey = 55;
          break;
        }
        chars[pos] = ((char)(chars[pos] ^ (seed ^ encodedKey)));
        pos++;
      }
      while (pos < chars.length);

      pool[stringIndex++] = new String(chars).intern();
      // Moves past the chunk. When text remains, the character there gives the next chunk's
      // length.
      chunkStart += chunkSize;
      if (chunkStart < length)
      {
        chunkSize = str.charAt(chunkStart);
        continue;
      }
      // Once the second pool runs out, the array is returned. After the first pool, the loop
      // restarts on the second with its own initial length and seed.
      if (secondPool)
      {
        return pool;
      }
      str = "";
      length = str.length();
      chunkSize = '\033';
      chunkStart = -1;
      seed = 203;
      secondPool = true;
    }
  }

}
