package com.lorlator.custom.thales.newreports.assessment;

import com.google.common.collect.Maps;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.catalog.dynamicattributes.AttributeChoice;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.enrollment.CourseSession;
import com.lorlator.appl.enrollment.EnrollmentQuery;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.quiz.Exam;
import com.lorlator.exception.ApiException2;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.rules.model.UserNameEntry;
import com.lorlator.appl.user.AttributeHelper;
import com.lorlator.appl.user.LinkType;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.dao.appl.RuleDao;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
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

public abstract class BaseReportGenerator implements ReportGenerator {

  // Keys
  private final String titleKey         = decode(-15101, -25511);
  private final String headerKey        = decode(-15062, -26886);
  private final String footerKey        = decode(-15043, -8425);
  private final String sectionKey       = decode(-15086, 815);
  private final String columnKey        = decode(-15011, 870);
  private final String rowKey           = decode(-15026, -23344);
  private final String labelKey         = decode(-15070, -32083);
  private final String subtitleKey      = decode(-14993, -8912);
  private final String modeKey          = decode(-15025, -30300);
  private final String noteKey          = decode(-15094, -18956);
  private final String undenaryLabelKey = decode(-14994, 32744);
  private final String duodenaryLabelKey = decode(-15036, 4096);
  public static final String courseKey;
  public static final String sessionKey;
  public static final String firstHeadingKey;
  public static final String otherCourseKey;
  public static final String thirdHeadingKey;
  public static final String fourthHeadingKey;
  public static final String assessmentKey;
  public static final String sixthHeadingKey;
  public static final String otherAssessmentKey;
  public static final String eighthHeadingKey;
  private final String primaryKey       = decode(-15027, -29525);
  private final String secondaryKey     = decode(-15102, 23908);
  private final String tertiaryKey      = decode(-15104, 20588);
  
  // Strings
  protected String primaryLabel = decode(-15057, -22601);
  protected String secondaryLabel = decode(-15057, -22601);
  protected String primaryValue = "";
  protected String tertiaryLabel = decode(-14995, 1685);
  protected String secondaryValue = "";
  protected String quaternaryLabel = decode(-15015, 2101);
  protected String quinaryLabel = decode(-14987, 558);
  protected String senaryLabel = decode(-14995, 1685);
  protected String septenaryLabel = decode(-15064, -16935);
  protected String octonaryLabel = decode(-14979, 30065);
  protected String nonaryLabel = decode(-15048, -21535);
  protected String denaryLabel = decode(-15085, 6721);
  protected String undenaryLabel = decode(-15073, 6980);
  protected String duodenaryLabel = decode(-15079, -29652);
  public static String primaryReportName;
  public static String secondaryReportName;
  public static String primaryReportValue;
  public static String secondaryReportValue;

  // Labels
  protected String firstHeading = decode(-15056, -29287);
  protected String secondHeading = decode(-15081, 22376);
  protected String thirdHeading = decode(-15022, 22920);
  protected String fourthHeading = decode(-14986, 24758);
  protected String fifthHeading = decode(-15034, 3966);
  protected String sixthHeading = decode(-15069, 7686);
  protected String seventhHeading = decode(-15088, 20269);
  protected String eighthHeading = decode(-15031, -23839);
  protected String ninthHeading = decode(-15000, 32119);
  protected String tenthHeading = decode(-15007, -1952);
  protected String eleventhHeading = decode(-15098, 28320);
  
  // Caches
  private final Map<String, List<UserNameEntry>> listCache  = new HashMap<String, List<UserNameEntry>>();
  private final Map<String, String>              textCache  = new HashMap<String, String>();
  private final Map<String, List<String>>        pairCache  = new HashMap<String, List<String>>();
  private final Map<String, Exam>      itemCache  = new HashMap<String, Exam>();
  private final Map<String, Pair<Boolean, String>>     statusCache  = new HashMap<String, Pair<Boolean, String>>();
  private final Map<Integer, Map<String, String>> decimalCache = new HashMap<Integer, Map<String, String>>();
  
  // Flags
  private static boolean cached;

  // Encoded string table and its lazily decoded counterpart
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  static {
    final String[] strings = new String[122];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char partLength = '\u00d7';
    setCachedFlag(false);
    int position = -1;
    int key = 175;
    boolean lastBlock = false;
    while (true) {
      position++;
      final char[] chars = data.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0: mask = 76; break;
          case 1: mask = 227; break;
          case 2: mask = 210; break;
          case 3: mask = 38; break;
          case 4: mask = 210; break;
          case 5: mask = 228; break;
          default: mask = 187; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      position += partLength;
      if (position < dataLength) {
        partLength = data.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // The strings are stored in two blocks, each with its own key
      data = "";
      dataLength = data.length();
      partLength = '\u0004';
      position = -1;
      key = 228;
      lastBlock = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[122];
    otherCourseKey = decode(-15009, -23956);
    courseKey = decode(-15092, -32579);
    sixthHeadingKey = decode(-15041, -20186);
    thirdHeadingKey = decode(-15095, 10576);
    assessmentKey = decode(-15039, -15978);
    firstHeadingKey = decode(-15074, -14473);
    otherAssessmentKey = decode(-15040, -7303);
    eighthHeadingKey = decode(-15065, -30328);
    sessionKey = decode(-14990, 27411);
    fourthHeadingKey = decode(-15063, -17418);
    primaryReportName = decode(-15091, -9881);
    secondaryReportName = decode(-15044, 26512);
    primaryReportValue = "";
    secondaryReportValue = "";
  }

  protected final List<UserNameEntry> loadCachedList(Connection con, String key, String prefix) {
    String listKey = key + "" + prefix;
    List<UserNameEntry> results = new ArrayList<UserNameEntry>();
    if (!listCache.containsKey(listKey)) {
      RuleDao dao = new RuleDao(con);
      results = dao.findUserNames(key, prefix);
      listCache.put(listKey, results);
    } else {
      results = listCache.get(listKey);
    }
    return results;
  }
  
  protected final String formatNames(List<UserNameEntry> users, NameFormat fmt) {
    final StringBuilder builder = new StringBuilder();
    final boolean enabled = isNotCached();
    for (final UserNameEntry user : users) {
      if (builder.toString().length() > 0) {
        builder.append(decode(-15001, 31387));
      }
      builder.append(fmt.formatName(user.getName())); 
      if (!enabled) {
        break;
      }  
    }
    return builder.toString();
  }
  
  protected String getAssessmentText(final ReportContext ctx, final Connection con, final String personId, final String tagId, final Organization2 organization, final Module page) {
    final boolean enabled = isNotCached();
    final String user = personId + "" + tagId + "" + organization.getId();    
    String text = "";
    
    if (!textCache.containsKey(user)) {
      final String key = personId + "" + tagId;
      CourseItem entry;
      resolve: {
        if (isSpecialMode(page)) {
          final Enrollment record = Enrollment.load(con, personId);
          session: {
            if (record != null) {
              entry = record.getItem(tagId);
              if (enabled) {
                break session;
              }
            }
            Pair<Boolean, String> pair = statusCache.get(key);
            if (pair == null) {
              pair = EnrollmentQuery.loadStatus(con, personId, tagId);
              statusCache.put(key, pair);
            }
            if (pair == null) {
              entry = null;
              if (enabled) {
                break session;
              }
            }
            entry = new CourseSession(tagId, personId, null);
            entry.setFlag(pair.first);
            entry.setLabel(pair.second);
          }
          if (enabled) {
            break resolve;
          }
        }
        final Enrollment item = Enrollment.load(con, personId);
        if (item != null) {
          entry = (item instanceof CompositeEnrollment) ? item.getItem(tagId) : null;
          if (enabled) {
            break resolve;
          }
        }
        Pair<Boolean, String> pair = statusCache.get(key);
        if (pair == null) {
          pair = EnrollmentQuery.loadStatus(con, personId, tagId);
          statusCache.put(key, pair);
        }
        if (pair == null) {
          entry = null;
          if (enabled) {
            break resolve;
          }
        }
        entry = new com.lorlator.appl.allocation.CourseSession(tagId, personId, 0);
        entry.setFlag(pair.first);
        entry.setLabel(pair.second);
      }
      text = com.lorlator.tx.catalog.assessment.AssessmentFormatter.format(con, ctx.getUser(), organization, entry, ctx.getLocale());
      textCache.put(user, text);
    } else {
      text = textCache.get(user);
    }
    return text;
  }
  
  protected void indexPairs(final List<Pair<String, String>> pairs) {
    final boolean enabled = isNotCached();
    pairCache.clear();
    for (Pair<String, String> pair : pairs) {
      final String key = pair.first;
      final String value = pair.second;
      if (!pairCache.keySet().contains(key)) {
        final List<String> list = new ArrayList<String>();
        list.add(value);
        pairCache.put(key, list);
        if (!enabled) {
          pairCache.get(key).add(value);
        }
      } else {
        pairCache.get(key).add(value);   
      }
      if (!enabled) {
        break;
      }
    }
  }
  
  protected List<String> getMappedValues(final String key) {
    return pairCache.get(key);
  }

  protected Exam getCachedItem(final Connection con, final String id) {
    Exam assessment = null;
    if (!itemCache.keySet().contains(id)) {
      try {
        assessment = Exam.load(con, id);
      } catch (ApiException2 e) {
        throw new IllegalStateException(e);
      }
      itemCache.put(id, assessment);
    } else {
      assessment = itemCache.get(id);
    }
    return assessment;
  }

  protected String buildDynamicLink(final String personId, final String link, final AttributeType set) {
    return decode(-14998, 28794) + set.getCode() + decode(-15083, 12332) +
                   personId + decode(-15003, 9412) + link + decode(-14981, 15984) + personId +
                   decode(-15072, 7063);
  }
  
  protected String buildDynamicLinkWithValue(final String personId, final String link, final String value, final AttributeType set) {
    return decode(-15032, 9015) + set.getCode() + decode(-15083, 12332) +
                   personId + decode(-15003, 9412) + link + decode(-14981, 15984) + personId +
                   decode(-15082, 6194) + link + "" + value +
                   decode(-15087, 8101) + personId + decode(-14989, 10259);
  }
  
  protected String buildDynamicDeleteLink(final String courseId, final String tagId, final String sessionId, final AttributeType set) {
    return decode(-15032, 9015) + set.getCode() + decode(-15083, 12332) +
        courseId + decode(-14985, -3636) + tagId + decode(-14981, 15984) + courseId +
                   decode(-15082, 6194) + tagId + decode(-15033, -30654) + courseId + decode(-15097, 29101) + sessionId +
                   decode(-15071, 18240) + courseId + decode(-15082, 6194) + sessionId + decode(-15029, 3292) + courseId +
                   decode(-14992, 26698);  
  }
  
  protected String buildDynamicRemoveLink(final String courseId, final String tagId, final AttributeType set) {
    return decode(-15103, -14516) + set.getCode() + decode(-15083, 12332) + courseId + decode(-15003, 9412) + tagId +
        decode(-15071, 18240) + courseId + decode(-15061, -4348) + tagId +
        decode(-15029, 3292) + courseId + decode(-14989, 10259);
  }

  protected String buildSimpleLink(final String id, final String combo) {
    return decode(-15090, 14110) +
                   id + decode(-15003, 9412) + combo + decode(-14981, 15984) + id + decode(-15018, -5373);
  }

  protected String buildSimpleSelect(String combo, String id) {
    return decode(-14988, 9096) + combo + decode(-15003, 9412) + id +
                   decode(-15071, 18240) + combo + decode(-15038, -27886) + id +
                   decode(-15029, 3292) + combo + decode(-15005, -30590);
  }

  protected String buildSelectLink(final String id, final String linkType, final AttributeType set) {
    return decode(-14980, 20991) + set.getCode() + decode(-15083, 12332) +
                   id + decode(-15003, 9412) + linkType + decode(-15006, -28796) + id +
                   decode(-15008, -32175);
  }

  protected String buildCourseLink(final String tag, final String courseId, final String tagId) {
    return decode(-14996, -6126) + tag + decode(-15035, -21210) +
                   LinkType.COURSE.getCode() + decode(-14984, 4295) +
                   courseId + decode(-15003, 9412) + tagId + decode(-15006, -28796) +
                   courseId + decode(-15008, -32175);
  }

  protected String buildSessionLink(final String courseId, final String catalogItemId) {
    return decode(-15075, 14715) +
                   courseId + decode(-15003, 9412) + catalogItemId +
                   decode(-15006, -28796) + courseId + decode(-14982, 13849);
  }

  protected String buildSessionTransferLink(final String sessionId, final String tag, final String courseId) {
    return decode(-15096, 23931) +
                   sessionId + decode(-15035, -21210) + LinkType.SESSION_TRANSFER.getCode() + decode(-15080, 4965) + tag +
                   decode(-15003, 9412) + courseId + decode(-15006, -28796) + tag + decode(-15008, -32175);
  }
  
  protected String buildSessionUpdate(final String tag, final String sessionId, final String courseId) {
    return decode(-15046, 29208) + tag + decode(-14978, 32672) + LinkType.SESSION_TRANSFER.getCode() + decode(-15083, 12332) +
                   sessionId + decode(-15003, 9412) + courseId + decode(-15006, -28796) + sessionId + decode(-15008, -32175);
  }
 
  protected String buildUpdateStatement(final String table, String rule) {
    return decode(-15024, -31020) + table + decode(-15020, -5133) + rule + decode(-15006, -28796) +
                   table + decode(-15017, 28776) + rule + decode(-14977, -25403) +
                   table + decode(-15093, -27102);      
  }
  
  protected String buildInsertStatement(final String table, final String columnName, final String message_field) {
    return decode(-15058, 20164) + message_field + decode(-15083, 12332) + table + decode(-15003, 9412) +
                   columnName + decode(-14983, -23223) + table + decode(-14989, 10259);
  }
 
  protected void initialize(final ReportContext context) throws SQLException, ReportWizardException {
    final Connection connection = context.getConnection();
    final boolean notCached = isNotCached();

    final ResourceBundle bundle = context.getResourceBundle();

    primaryLabel      = getLocalizedString(primaryLabel,   decode(-15101, -25511), bundle);
    secondaryLabel    = getLocalizedString(secondaryLabel, decode(-15062, -26886), bundle);     
    primaryValue      = queryText(primaryLabel, secondaryLabel, connection);
    tertiaryLabel     = getLocalizedString(tertiaryLabel,  decode(-15043, -8425),  bundle);
    secondaryValue    = queryText(primaryLabel, tertiaryLabel, connection);
    septenaryLabel    = getLocalizedString(septenaryLabel, decode(-15070, -32083), bundle);
    octonaryLabel     = getLocalizedString(octonaryLabel,  decode(-14993, -8912),  bundle);
    nonaryLabel       = getLocalizedString(nonaryLabel,    decode(-15025, -30300), bundle);
    quaternaryLabel   = getLocalizedString(quaternaryLabel, decode(-15086, 815),   bundle);
    quinaryLabel      = getLocalizedString(quinaryLabel,   decode(-15011, 870),    bundle);
    senaryLabel       = getLocalizedString(senaryLabel,    decode(-15026, -23344), bundle);
    denaryLabel       = getLocalizedString(denaryLabel,    decode(-15094, -18956), bundle);
    undenaryLabel     = getLocalizedString(undenaryLabel,  decode(-14994, 32744),  bundle);
    duodenaryLabel    = getLocalizedString(duodenaryLabel, decode(-15036, 4096),   bundle);
    
    primaryReportName    = getLocalizedString(primaryReportName,   decode(-15100, 4855),  bundle);    
    secondaryReportName  = getLocalizedString(secondaryReportName, decode(-15077, 29769), bundle);
    primaryReportValue   = lookupValue(primaryReportName, connection);
    secondaryReportValue = lookupValue(secondaryReportName, connection);

    firstHeading    = getLocalizedString(firstHeading,    decode(-15074, -14473), bundle);
    secondHeading   = getLocalizedString(secondHeading,   decode(-15045, 13455),  bundle);
    thirdHeading    = getLocalizedString(thirdHeading,    decode(-15095, 10576),  bundle);
    fourthHeading   = getLocalizedString(fourthHeading,   decode(-15063, -17418), bundle);
    fifthHeading    = getLocalizedString(fifthHeading,    decode(-14997, -16297), bundle);
    sixthHeading    = getLocalizedString(sixthHeading,    decode(-15041, -20186), bundle);
    seventhHeading  = getLocalizedString(seventhHeading,  decode(-15068, -1015),  bundle);
    eighthHeading   = getLocalizedString(eighthHeading,   decode(-15065, -30328), bundle);
    ninthHeading    = getLocalizedString(ninthHeading,    decode(-15027, -29525), bundle);
    tenthHeading    = getLocalizedString(tenthHeading,    decode(-15102, 23908),  bundle);
    eleventhHeading = getLocalizedString(eleventhHeading, decode(-15104, 20588),  bundle);

    if (ViewContext.getCurrent() == null) {
      return;
    }
    setCachedFlag(!notCached);    
  }  

  protected abstract void populate(Connection connection) throws SQLException;
  
  public static final String getLocalizedString(final String value, final String key, final ResourceBundle bundle) {
    final String ruleId = bundle.getString(key);
    return (!key.equals(ruleId)) ? ruleId : value;
  }

  protected String queryText(final String organizationId, final String label, final Connection con) {
    final StringBuilder builder = new StringBuilder();
    builder.append(decode(-15099, 18237));
    builder.append(decode(-15010, -28231));
    builder.append(decode(-15060, 4866));
    builder.append(decode(-14999, 8704));
    builder.append(decode(-15066, 4190));
    builder.append(decode(-15028, 8554));
    
    return QueryExecutor.selectString(decode(-15013, 160), con, builder.toString(), LookupMode.STRING, new StringParam(organizationId), new StringParam(label));
  }
  
  protected boolean isKnownValue(String value) {
    if (Validate.isNull(value)) {
      return false;
    }
    return (primaryValue.equals(value) || secondaryValue.equals(value));
  }
  
  protected void fillBounds(ResourceBundle bundle, CellValue[] array, int index, String id, String key
    , Map<String, List<String>> map) throws SQLException {
    CellValue label = CellFactory.EMPTY;
    CellValue label2 = CellFactory.EMPTY;
    if (!Validate.isNull(key)) {
      List<String> values = map.get(key);
      if (values != null) {
        label = CellFactory.create(values.get(0));
        label2 = CellFactory.create(bundle.getString(values.get(1)));
      } 
    } 
    array[index++] = label;
    array[index++] = label2;  
  }
  
  protected String firstValue(String key, Map<String, List<String>> map) throws SQLException {
    if (!Validate.isNull(key)) {
      List<String> values = map.get(key);
      if (values != null) {
        return values.get(0);
      } 
    } 
    return null;
  }
    
  protected String localizedValue(ResourceBundle bundle, String id, String key1, String key2
    , Map<String, List<String>> map) throws SQLException {
    String label  = "";
    if (!Validate.isNull(key2)) {
      List<String> values = map.get(key2);
      if (values != null) {
        label = bundle.getString(values.get(1));
      } 
    }
    return label;  
  }
  
  protected AttributeChoice getChoice(AttributeSet group, String attribute, String choice) {
    return group.getAttribute(attribute).getChoice(choice);
  }

  protected Map<String, List<String>> loadMapping(String id, AttributeType set, Connection con) throws SQLException {
    final Map<String, List<String>> map = new HashMap<String, List<String>>();
    final boolean cachedFlag = getCachedFlag();
    final StringBuilder builder = new StringBuilder();
    builder.append(decode(-15042, -5255));
    builder.append(decode(-15047, -11957));
    builder.append(decode(-15014, 30704));
    builder.append(decode(-15021, -11185));
    builder.append(decode(-15030, 6061));
    
    try (final PreparedStatement statement = con.prepareStatement(builder.toString())) {
      statement.setString(1, id);
      statement.setString(2, set.getCode());
      try (final ResultSet rs = statement.executeQuery()) {
        while (rs.next()) {
          final String key1 = rs.getString(1);
          final String key2 = rs.getString(2);
          final String key3 = rs.getString(3);
          final String key = rs.getString(1);
          map.put(key1,Arrays.asList(key2, key3, key));
          if (cachedFlag) {
           break;
          }
        }
      }
    }
    return map;
  }
  
  public static String lookupValue(String id, Connection con) {
    final StringBuilder builder = new StringBuilder();
    builder.append(decode(-15016, 6958));
    builder.append(decode(-15078, 25208));
    builder.append(decode(-15037, 30568));
    final List<String> list = QueryExecutor.selectList(decode(-14991, 6265), con, builder.toString(), LookupMode.STRING, new StringParam(id.toLowerCase().trim()));
    return list.isEmpty() ? "" : list.get(0);
  }
  
  protected boolean isSpecialMode(Module page) {
    return Module.ROOT.equals(page);
  }

  protected String localizeChoice(final Locale locale, final AttributeSet group, final String id, final String query) {
    return group.getAttribute(id).getChoice(query).localize(locale);
  }
  
  protected boolean isWithinFiveSeconds(final Date comparingObject, final Date toBeComparedObject) {
    if ((comparingObject == null) || (toBeComparedObject == null)) {
      return false;
    }     
    final Calendar comparingClass = Calendar.getInstance();
    final Calendar toBeComparedClass = Calendar.getInstance();
    
    comparingClass.setTime(comparingObject);
    toBeComparedClass.setTime(toBeComparedObject);
    
    return Math.abs(comparingClass.getTimeInMillis() - toBeComparedClass.getTimeInMillis()) <= 5000;
  }
  
  protected String formatMessage(ResourceBundle bundle, String pattern, boolean useBundleText, String catalogItemId, String relock_period, boolean enabled, String relock_period2) {
    final Object[] parts = { enabled ? relock_period2 : relock_period , useBundleText ? bundle.getString(decode(-15089, 31057)) : 
      Validate.isBlank(catalogItemId) ? "" : catalogItemId.replace(decode(-15059, -17637), "")}; 
    return MessageFormat.format(pattern, parts);
  }
  
  protected String getCachedValue(Connection con, int userId, String tag) {
    final boolean enabled = isNotCached();
    Map<String, String> map = decimalCache.get(userId);
    if (map == null) {
      map = Maps.newHashMap();
      decimalCache.put(userId, map);
    }
    String key = "";
    if (!map.containsKey(tag)) {
      key = AttributeHelper.getValue(con, userId, tag);
      map.put(tag, key);
      if (enabled) {
        return key;
      }
    }
    return map.get(tag);
  }
  
  protected List<Pair<String, String>> loadPairs(Connection con, String name) {
    final StringBuilder builder = new StringBuilder();
    builder.append(decode(-15067, 16150));
    builder.append(decode(-15004, 9615));
    builder.append(decode(-15084, 20005));
    return QueryExecutor.selectList(decode(-15055, -5087), con, builder.toString(), LookupMode.STRING_PAIR, new StringParam(name));
  }
  
  public static void setCachedFlag(boolean cachedFlag) {
    cached = cachedFlag;
  }
  
  public static boolean getCachedFlag() {
    return cached;
  }
  
  public static boolean isNotCached() {
    if (!getCachedFlag()) {
      return true;
    }
    return false;
  }

  private static String decode(final int id, final int seed) {
    final int slot = (id ^ 0xffffc548) & 0xffff;
    if (decodedStrings[slot] == null) {
      final char[] chars = encodedStrings[slot].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 248; break;
        case 1: shift = 108; break;
        case 2: shift = 21; break;
        case 3: shift = 234; break;
        case 4: shift = 254; break;
        case 5: shift = 218; break;
        case 6: shift = 11; break;
        case 7: shift = 217; break;
        case 8: shift = 112; break;
        case 9: shift = 136; break;
        case 10: shift = 47; break;
        case 11: shift = 161; break;
        case 12: shift = 168; break;
        case 13: shift = 10; break;
        case 14: shift = 42; break;
        case 15: shift = 225; break;
        case 16: shift = 45; break;
        case 17: shift = 114; break;
        case 18: shift = 163; break;
        case 19: shift = 239; break;
        case 20: shift = 149; break;
        case 21: shift = 209; break;
        case 22: shift = 74; break;
        case 23: shift = 244; break;
        case 24: shift = 29; break;
        case 25: shift = 148; break;
        case 26: shift = 169; break;
        case 27: shift = 245; break;
        case 28: shift = 32; break;
        case 29: shift = 200; break;
        case 30: shift = 156; break;
        case 31: shift = 51; break;
        case 32: shift = 5; break;
        case 33: shift = 123; break;
        case 34: shift = 167; break;
        case 35: shift = 214; break;
        case 36: shift = 72; break;
        case 37: shift = 60; break;
        case 38: shift = 101; break;
        case 39: shift = 137; break;
        case 40: shift = 26; break;
        case 41: shift = 117; break;
        case 42: shift = 215; break;
        case 43: shift = 232; break;
        case 44: shift = 63; break;
        case 45: shift = 66; break;
        case 46: shift = 205; break;
        case 47: shift = 240; break;
        case 48: shift = 12; break;
        case 49: shift = 224; break;
        case 50: shift = 178; break;
        case 51: shift = 106; break;
        case 52: shift = 95; break;
        case 53: shift = 115; break;
        case 54: shift = 102; break;
        case 55: shift = 104; break;
        case 56: shift = 36; break;
        case 57: shift = 237; break;
        case 58: shift = 153; break;
        case 59: shift = 24; break;
        case 60: shift = 94; break;
        case 61: shift = 105; break;
        case 62: shift = 164; break;
        case 63: shift = 27; break;
        case 64: shift = 77; break;
        case 65: shift = 222; break;
        case 66: shift = 227; break;
        case 67: shift = 197; break;
        case 68: shift = 44; break;
        case 69: shift = 140; break;
        case 70: shift = 116; break;
        case 71: shift = 155; break;
        case 72: shift = 61; break;
        case 73: shift = 118; break;
        case 74: shift = 229; break;
        case 75: shift = 159; break;
        case 76: shift = 183; break;
        case 77: shift = 87; break;
        case 78: shift = 151; break;
        case 79: shift = 30; break;
        case 80: shift = 253; break;
        case 81: shift = 99; break;
        case 82: shift = 162; break;
        case 83: shift = 135; break;
        case 84: shift = 230; break;
        case 85: shift = 211; break;
        case 86: shift = 190; break;
        case 87: shift = 83; break;
        case 88: shift = 110; break;
        case 89: shift = 207; break;
        case 90: shift = 179; break;
        case 91: shift = 170; break;
        case 92: shift = 53; break;
        case 93: shift = 39; break;
        case 94: shift = 208; break;
        case 95: shift = 173; break;
        case 96: shift = 62; break;
        case 97: shift = 194; break;
        case 98: shift = 213; break;
        case 99: shift = 35; break;
        case 100: shift = 233; break;
        case 101: shift = 22; break;
        case 102: shift = 52; break;
        case 103: shift = 80; break;
        case 104: shift = 252; break;
        case 105: shift = 103; break;
        case 106: shift = 235; break;
        case 107: shift = 0; break;
        case 108: shift = 125; break;
        case 109: shift = 130; break;
        case 110: shift = 68; break;
        case 111: shift = 142; break;
        case 112: shift = 154; break;
        case 113: shift = 7; break;
        case 114: shift = 79; break;
        case 115: shift = 2; break;
        case 116: shift = 64; break;
        case 117: shift = 242; break;
        case 118: shift = 175; break;
        case 119: shift = 131; break;
        case 120: shift = 181; break;
        case 121: shift = 34; break;
        case 122: shift = 20; break;
        case 123: shift = 189; break;
        case 124: shift = 69; break;
        case 125: shift = 166; break;
        case 126: shift = 129; break;
        case 127: shift = 18; break;
        case 128: shift = 14; break;
        case 129: shift = 182; break;
        case 130: shift = 76; break;
        case 131: shift = 67; break;
        case 132: shift = 202; break;
        case 133: shift = 84; break;
        case 134: shift = 192; break;
        case 135: shift = 73; break;
        case 136: shift = 81; break;
        case 137: shift = 210; break;
        case 138: shift = 49; break;
        case 139: shift = 221; break;
        case 140: shift = 157; break;
        case 141: shift = 196; break;
        case 142: shift = 17; break;
        case 143: shift = 54; break;
        case 144: shift = 160; break;
        case 145: shift = 65; break;
        case 146: shift = 184; break;
        case 147: shift = 97; break;
        case 148: shift = 145; break;
        case 149: shift = 133; break;
        case 150: shift = 250; break;
        case 151: shift = 124; break;
        case 152: shift = 176; break;
        case 153: shift = 212; break;
        case 154: shift = 88; break;
        case 155: shift = 109; break;
        case 156: shift = 43; break;
        case 157: shift = 132; break;
        case 158: shift = 96; break;
        case 159: shift = 246; break;
        case 160: shift = 141; break;
        case 161: shift = 199; break;
        case 162: shift = 150; break;
        case 163: shift = 107; break;
        case 164: shift = 220; break;
        case 165: shift = 56; break;
        case 166: shift = 255; break;
        case 167: shift = 58; break;
        case 168: shift = 138; break;
        case 169: shift = 120; break;
        case 170: shift = 134; break;
        case 171: shift = 23; break;
        case 172: shift = 82; break;
        case 173: shift = 238; break;
        case 174: shift = 206; break;
        case 175: shift = 90; break;
        case 176: shift = 119; break;
        case 177: shift = 46; break;
        case 178: shift = 191; break;
        case 179: shift = 193; break;
        case 180: shift = 228; break;
        case 181: shift = 75; break;
        case 182: shift = 59; break;
        case 183: shift = 3; break;
        case 184: shift = 236; break;
        case 185: shift = 243; break;
        case 186: shift = 41; break;
        case 187: shift = 188; break;
        case 188: shift = 9; break;
        case 189: shift = 174; break;
        case 190: shift = 231; break;
        case 191: shift = 6; break;
        case 192: shift = 247; break;
        case 193: shift = 38; break;
        case 194: shift = 128; break;
        case 195: shift = 216; break;
        case 196: shift = 57; break;
        case 197: shift = 152; break;
        case 198: shift = 50; break;
        case 199: shift = 55; break;
        case 200: shift = 15; break;
        case 201: shift = 144; break;
        case 202: shift = 122; break;
        case 203: shift = 113; break;
        case 204: shift = 48; break;
        case 205: shift = 78; break;
        case 206: shift = 204; break;
        case 207: shift = 121; break;
        case 208: shift = 92; break;
        case 209: shift = 139; break;
        case 210: shift = 70; break;
        case 211: shift = 186; break;
        case 212: shift = 203; break;
        case 213: shift = 241; break;
        case 214: shift = 251; break;
        case 215: shift = 28; break;
        case 216: shift = 172; break;
        case 217: shift = 226; break;
        case 218: shift = 180; break;
        case 219: shift = 85; break;
        case 220: shift = 33; break;
        case 221: shift = 100; break;
        case 222: shift = 223; break;
        case 223: shift = 1; break;
        case 224: shift = 16; break;
        case 225: shift = 37; break;
        case 226: shift = 165; break;
        case 227: shift = 201; break;
        case 228: shift = 40; break;
        case 229: shift = 219; break;
        case 230: shift = 86; break;
        case 231: shift = 187; break;
        case 232: shift = 91; break;
        case 233: shift = 31; break;
        case 234: shift = 89; break;
        case 235: shift = 71; break;
        case 236: shift = 8; break;
        case 237: shift = 185; break;
        case 238: shift = 126; break;
        case 239: shift = 143; break;
        case 240: shift = 98; break;
        case 241: shift = 127; break;
        case 242: shift = 195; break;
        case 243: shift = 249; break;
        case 244: shift = 111; break;
        case 245: shift = 93; break;
        case 246: shift = 4; break;
        case 247: shift = 171; break;
        case 248: shift = 198; break;
        case 249: shift = 147; break;
        case 250: shift = 25; break;
        case 251: shift = 19; break;
        case 252: shift = 158; break;
        case 253: shift = 13; break;
        case 254: shift = 146; break;
        default: shift = 177; break;
      }
      int even = (seed & 0xff) - shift;
      if (even < 0) {
        even += 256;
      }
      int odd = ((seed & 0xffff) >>> 8) - shift;
      if (odd < 0) {
        odd += 256;
      }
      // Even and odd positions are decoded with separate rolling keys
      for (int index = 0; index < chars.length; index++) {
        if (index % 2 == 0) {
          chars[index] = (char) (chars[index] ^ even);
          even = ((even >>> 3 | even << 5) ^ chars[index]) & 0xff;
        } else {
          chars[index] = (char) (chars[index] ^ odd);
          odd = ((odd >>> 3 | odd << 5) ^ chars[index]) & 0xff;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }
 
}
