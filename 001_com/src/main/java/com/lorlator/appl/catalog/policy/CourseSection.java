package com.lorlator.appl.catalog.policy;

import com.lorlator.appl.Course;
import com.lorlator.appl.cache.CachedObject;
import com.lorlator.appl.course.CourseDetails;
import com.lorlator.appl.course.EnrollmentRecord;
import com.lorlator.appl.enrollment.CourseRecord;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.appl.lookup.SignerDetails;
import com.lorlator.appl.navigation.IndexedSection;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.jdbc.BooleanResultHandler;
import com.lorlator.jdbc.IntParam;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.jdbc.TimestampParam;
import com.lorlator.error.AppException;
import com.lorlator.error.DeleteException;
import com.lorlator.hierarchy.Argument;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.hierarchy.SimpleStatement;
import com.lorlator.hierarchy.Statistics;
import com.lorlator.ui.context.ContextLinks;
import com.lorlator.ui.layout.Layout2;
import com.lorlator.util.Results;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public final class CourseSection extends CachedObject {

  private static final long serialVersionUID = -6368741924413315984L;
  private static final String deleteQueryName;
  private static final String findQueryName;
  private static final String existsQueryName;
  private static final String countQueryName;

  public static final int MODE_NONE = 0;
  public static final int MODE_ONE = 1;
  public static final int MODE_TWO = 2;
  public static final int MODE_THREE = 3;
  public static final int MODE_FOUR = 4;
  public static final int MODE_FIVE = 5;
  public static final int MODE_SIX = 6;
  public static final String EMPTY_TEXT = "";
  public static final String EMPTY_PREFIX = "";
  public static final String EMPTY_SUFFIX = "";
  private String code;
  private String courseId;
  private String location;
  private String notes;
  private int capacity;
  private int credits;
  private String remarks;
  private int ordinal;
  private String instructorCode;
  private String instructorName;
  private String roomCode;
  private String roomName;
  private boolean active;
  private String meetingCode;
  private String meetingName;
  private String ownerUid;
  private int status;
  private String ownerName;
  private PersonName owner;
  private boolean published;
  private boolean hidden;
  private boolean archived;
  private String subjectCode;
  private String subjectName;
  private ContextManager context;
  private Layout2 lookup;
  private static final String[] PACKED_STRINGS;
  private static final String[] STRING_CACHE;

  public CourseSection(ContextManager manager, String code, Layout2 layout) {
    super(manager == null ? null : manager.getCache());
    this.location = "";
    this.notes = "";
    this.credits = 5;
    this.remarks = "";
    this.active = false;
    this.status = 0;
    this.ownerName = "";
    this.published = false;
    this.hidden = false;
    this.archived = false;
    this.code = code;
    context = manager;
    lookup = layout;
  }

  public void attachContext(ContextManager manager) {
    if (context == null) {
      context = manager;
    }

    if (lookup == null) {
      lookup = manager.getLayout();
    }
  }

  public final String getCode() {
    return code;
  }

  @Override
  protected final String primaryKey() {
    return code;
  }

  public final void setCode(String code) {
    this.code = code;
  }

  public final String getCourseId() {
    return courseId;
  }

  public final void setCourseId(String courseId) {
    this.courseId = courseId;
  }

  public final String getLocation() {
    return StringUtils.defaultString(location);
  }

  public final void setLocation(String location) {
    this.location = location;
  }

  public final String getNotes() {
    return StringUtils.defaultString(notes);
  }

  public final void setNotes(String notes) {
    this.notes = notes;
  }

  public final int getCapacity() {
    return capacity;
  }

  public final void setCapacity(int capacity) {
    this.capacity = capacity;
  }

  public final String getInstructorCode() {
    return StringUtils.defaultString(instructorCode);
  }

  public final String getInstructorName() {
    return StringUtils.defaultString(instructorName);
  }

  public final void setInstructorCode(String instructorCode) {
    if (instructorCode != null && instructorCode.trim().equals("")) {
      instructorCode = null;
    }

    this.instructorCode = instructorCode;
  }

  public final int getCredits() {
    return credits;
  }

  public final String getSubjectCode() {
    return StringUtils.defaultString(subjectCode);
  }

  public final String getSubjectName() {
    return StringUtils.defaultString(subjectName);
  }

  public final void setSubjectCode(String subjectCode) {
    if (subjectCode != null && subjectCode.trim().equals("")) {
      subjectCode = null;
    }

    this.subjectCode = subjectCode;
  }

  public final void setCredits(int credits) {
    this.credits = credits;
  }

  public final String getRemarks() {
    return remarks;
  }

  public final void setRemarks(String remarks) {
    int[] keyTable = EnrollmentPolicy.getKeyTable();

    if (remarks != null && remarks.equals("")) {
      this.remarks = "";
      if (keyTable == null) {
        return;
      }
    }

    if (remarks != null && remarks.equals("")) {
      this.remarks = "";
      if (keyTable == null) {
        return;
      }
    }

    this.remarks = "";
  }

  public final int getOrdinal() {
    return ordinal;
  }

  public final void setOrdinal(int ordinal) {
    this.ordinal = ordinal;
  }

  public final String getRoomCode() {
    return StringUtils.defaultString(roomCode);
  }

  public final String getRoomName() {
    return StringUtils.defaultString(roomName);
  }

  public final void setRoomCode(String roomCode) {
    if (roomCode != null && roomCode.trim().equals("")) {
      roomCode = null;
    }

    this.roomCode = roomCode;
  }

  public final String getMeetingCode() {
    return StringUtils.defaultString(meetingCode);
  }

  public final String getMeetingName() {
    return StringUtils.defaultString(meetingName);
  }

  public final void setMeetingCode(String meetingCode) {
    int[] keyTable = EnrollmentPolicy.getKeyTable();

    if (meetingCode != null && meetingCode.trim().equals("")) {
      this.meetingCode = null;
      if (keyTable == null) {
        return;
      }
    }

    this.meetingCode = meetingCode;
  }

  public final String getOwnerUid() {
    return ownerUid;
  }

  public final void setOwnerUid(String ownerUid) {
    this.ownerUid = ownerUid;
  }

  public final void setOwnerName(String ownerName) {
    this.ownerName = ownerName;
  }

  public final PersonName getOwner() {
    return owner;
  }

  public final void setPublished(boolean published) {
    this.published = published;
  }

  public final boolean isPublished() {
    return published;
  }

  public final void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public final boolean isHidden() {
    return hidden;
  }

  public final void setArchived(boolean archived) {
    this.archived = archived;
  }

  public final boolean isArchived() {
    return archived;
  }

  public final void setStatus(int status) {
    this.status = status;
  }

  public final int getStatus() {
    return status;
  }

  public final String getOwnerName() {
    return ownerName;
  }

  public final boolean isActive() {
    return active;
  }

  public final void setActive(boolean active) {
    this.active = active;
  }

  public static final boolean exceeds(int credits, int capacity) {
    return credits == 0 || credits > capacity;
  }

  public final boolean isUnique(Connection connection) {
    if (ordinal >= 0) {
      String sql = decodeString(20492, -6827);
      if (QueryExecutor.query(decodeString(20529, -14708), connection, sql,
          BooleanResultHandler.INSTANCE, new StringParam(courseId),
          new IntParam(ordinal), new StringParam(code)).booleanValue()) {
        return false;
      }
      return true;
    }

    return false;
  }

  public final void resolveNames(Connection connection) {
    NameFormat format;
    if (context == null) {
      format = new NameFormat(true, false);
    } else {
      format = context.getNameFormat();
    }

    if (!Validate.isBlank(ownerUid)) {
      UserAssignment user = UserAssignment.findByUid(context, connection, ownerUid);
      if (user != null) {
        ownerName = format.formatNameAndPid(user.getPersonName());
        owner = user.getPersonName();
      }
    }

    try {
      if (!Validate.isBlank(roomCode)) {
        roomName = SignerDetails.resolve(context, connection, roomCode, lookup)
            .getDisplayName();
      }
    } catch (AppException e) {
      AbstractLogger.getLogger().error(
          decodeString(20488, 17551) + courseId
          + decodeString(20498, 14133) + roomCode);
      roomCode = null;
    }

    try {
      if (!Validate.isBlank(instructorCode)) {
        instructorName = SignerDetails.resolve(context, connection, instructorCode,
            lookup).getDisplayName();
      }
    } catch (AppException e) {
      AbstractLogger.getLogger().error(
          decodeString(20488, 17551) + courseId
          + decodeString(20498, 14133) + instructorCode);
      instructorCode = null;
    }

    try {
      if (!Validate.isBlank(meetingCode)) {
        meetingName = SignerDetails.resolve(context, connection, meetingCode, lookup)
            .getDisplayName();
      }
    } catch (AppException e) {
      AbstractLogger.getLogger().error(
          decodeString(20488, 17551) + courseId
          + decodeString(20498, 14133) + meetingCode);
      meetingCode = null;
    }

    try {
      if (!Validate.isBlank(subjectCode)) {
        subjectName = SignerDetails.resolve(context, connection, subjectCode, lookup)
            .getDisplayName();
      }
    } catch (AppException e) {
      AbstractLogger.getLogger().error(
          decodeString(20488, 17551) + courseId
          + decodeString(20498, 14133) + subjectCode);
      subjectCode = null;
    }
  }

  public final void persist(Connection connection, SignatureInfo signature)
      throws DeleteException {
    if (!exceeds(credits, capacity)) {
      throw new IllegalArgumentException(decodeString(20497, 19251));
    }

    if (!isUnique(connection)) {
      throw new IllegalArgumentException(decodeString(20502, 14438));
    }

    if (SignerDetails.exists(connection, roomCode)) {
      try {
        String sql = decodeString(20531, -2570);
        PreparedStatement statement = connection.prepareStatement(sql);

        try {
          int index = 1;
          statement.setString(index++, code);
          statement.setString(index++, courseId);
          statement.setString(index++, location);
          statement.setString(index++, notes);
          statement.setInt(index++, capacity);
          statement.setString(index++, instructorCode);
          statement.setInt(index++, credits);
          statement.setString(index++, remarks);
          statement.setInt(index++, ordinal);
          statement.setString(index++, roomCode);
          SimpleStatement.bind(statement, index++, active);
          statement.setString(index++, meetingCode);
          statement.setString(index++, ownerUid);
          statement.setInt(index++, status);
          SimpleStatement.bind(statement, index++, published);
          SimpleStatement.bind(statement, index++, hidden);
          SimpleStatement.bind(statement, index++, archived);
          statement.setString(index++, subjectCode);
          statement.setString(index++, signature.getLastUpdatedByUid());
          statement.setTimestamp(index++, signature.getLastUpdatedDate());
          statement.setString(index++, signature.getUpdateMeaning());
          statement.setString(index++, signature.getUpdaterLegalName());
          statement.executeUpdate();
          resolveNames(connection);
        } finally {
          statement.close();
        }
        return;
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
    }

    throw new DeleteException(roomCode + decodeString(20490, -28607));
  }

  public final void loadByCode(Connection connection) {
    Statistics.counters.loads.incrementAndGet();
    String sql = decodeString(20501, 21179);
    QueryExecutor.query(decodeString(20508, 12539),
        connection, sql, new CombinedLimit(this), new StringParam(code));
    resolveNames(connection);
  }

  public static final List<CourseSection> findByCourseId(ContextManager context,
      Connection connection, String courseId, Layout2 layout) {
    Statistics.counters.finds.incrementAndGet();
    String sql = decodeString(20480, 21537);
    List list = QueryExecutor.queryAll(decodeString(20511, -16494),
        connection, sql, new OrganizationLimit(context, layout, connection),
        new StringParam(courseId));

    if (list != null) {
      Statistics.counters.rows.addAndGet(list.size());
    }

    return list;
  }

  @Override
  protected final void sqlSave(Connection connection, String userId) {
    if (!exceeds(credits, capacity)) {
      throw new IllegalArgumentException(decodeString(20497, 19251));
    }

    if (!isUnique(connection)) {
      throw new IllegalArgumentException(decodeString(20502, 14438));
    }

    try {
      String sql = decodeString(20505, 23470);
      PreparedStatement statement = connection.prepareStatement(sql);

      try {
        int index = 1;
        statement.setString(index++, courseId);
        statement.setString(index++, location);
        statement.setString(index++, notes);
        statement.setInt(index++, capacity);
        statement.setString(index++, instructorCode);
        statement.setInt(index++, credits);
        statement.setString(index++, remarks);
        statement.setInt(index++, ordinal);
        statement.setString(index++, roomCode);
        statement.setString(index++, active ? "" : "");
        statement.setString(index++, meetingCode);
        statement.setString(index++, ownerUid);
        statement.setInt(index++, status);
        SimpleStatement.bind(statement, index++, published);
        SimpleStatement.bind(statement, index++, hidden);
        SimpleStatement.bind(statement, index++, archived);
        statement.setString(index++, subjectCode);
        statement.setString(index++, updateInfo.getLastUpdatedByUid());
        statement.setTimestamp(index++, updateInfo.getLastUpdatedDate());
        statement.setString(index++, updateInfo.getUpdateMeaning());
        statement.setString(index++, updateInfo.getUpdaterLegalName());
        statement.setString(index++, code);

        if (statement.executeUpdate() < 1) {
          throw new AppException();
        }

        resolveNames(connection);
      } finally {
        statement.close();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  protected final void sqlDelete(Connection connection)
      throws AppException, DeleteException {
    int[] keyTable = EnrollmentPolicy.getKeyTable();

    if (courseId == null) {
      loadByCode(connection);
    }

    PolicyIdDeleter.deleteIds(connection, courseId);
    String sql = decodeString(20486, -27902);
    int count = QueryExecutor.execute(decodeString(20489, 6170),
        connection, sql, new StringParam(code));

    if (count < 1) {
      throw new AppException();
    }

    QueryExecutor.execute(decodeString(20482, 15198), connection,
        decodeString(20493, -26355),
        new StringParam(updateInfo.getLastUpdatedByUid()),
        new TimestampParam(updateInfo.getLastUpdatedDate()),
        new StringParam(updateInfo.getUpdateMeaning()),
        new StringParam(updateInfo.getUpdaterLegalName()),
        new StringParam(courseId), new IntParam(ordinal));
    if (context != null) {
      Iterator iterator = new EnrollmentPolicy(courseId, context.getLayout())
          .loadSteps(context, connection, context.getLayout()).iterator();

      do {
        if (!iterator.hasNext()) {
          return;
        }

        ((CourseSection) iterator.next()).removeFromCache();
      } while (keyTable == null);
    }
  }

  public static final void deleteByCode(Connection connection, String courseId)
      throws DeleteException {
    PolicyIdDeleter.deleteIds(connection, courseId);
    String sql = decodeString(20481, 23717);
    QueryExecutor.execute(decodeString(20496, -13181), connection, sql,
        new StringParam(courseId));
  }

  public static final CourseSection findByCode(ContextManager context, Connection connection, String code)
      throws AppException {
    if (context != null) {
      return context.getCache().getByCode(connection, code);
    }

    CourseSection section = new CourseSection(context, code, null);
    section.loadByCode(connection);
    return section;
  }

  public static final CourseSection findByCourseAndOrdinal(Connection connection, String courseId, int ordinal,
      Layout2 layout) {
    Statistics.counters.loads.incrementAndGet();
    return QueryExecutor.query(decodeString(20487, 12721),
        connection, decodeString(20503, 15257), new ProgressCache(layout, connection),
        new StringParam(courseId), new IntParam(ordinal));
  }

  public static final int countByCourseId(Connection connection, String courseId) {
    Argument[] arguments = {new StringParam(courseId)};
    return Results.orDefault(QueryExecutor.queryScalar(
        decodeString(20485, -14345),
        connection,
        decodeString(20504, -28263),
        LookupMode.SINGLE,
        arguments), Integer.valueOf(0)).intValue();
  }

  public static final int countByCourseCode(Connection connection, String courseId) {
    Argument[] arguments = {new StringParam(courseId)};
    return Results.orDefault(QueryExecutor.queryScalar(
        decodeString(20510, -13759),
        connection,
        decodeString(20534, -10295),
        LookupMode.SINGLE,
        arguments), Integer.valueOf(0)).intValue();
  }

  @Override
  public final boolean equals(Object other) {
    if (other == null) {
      return false;
    }

    return ((CourseSection) other).getCode().equals(code);
  }

  public final String toLabel(ResourceBundle bundle) {
    if (isPublished()) {
      return bundle.getString(decodeString(20500, -10439)) + " "
          + ordinal
          + decodeString(20484, 15630)
          + StringEscapeUtils.escapeHtml4(getLocation())
          + decodeString(20528, -12938)
          + bundle.getString(decodeString(20495, -12971))
          + "";
    }

    return bundle.getString(decodeString(20500, -10439)) + " "
        + ordinal
        + decodeString(20484, 15630)
        + StringEscapeUtils.escapeHtml4(getLocation());
  }

  public final String resolveDisplayName(Connection connection, ContextLinks links,
      EnrollmentRecord record) {
    UserAssignment user = record.loadUser(connection);
    int[] keyTable = EnrollmentPolicy.getKeyTable();
    AccessEvaluator access = record.loadAccess(connection);
    String fallback = access.getFallbackName();

    switch (getStatus()) {
      case 0:
        return fallback;
      case 1: {
        String preferredName = (String) user.getPreferredName().orNull();
        if (Validate.isBlank(preferredName)) {
          if (!Validate.isBlank(user.getDisplayEmail())) {
            return user.getDisplayEmail();
          }
          return fallback;
        }

        if (preferredName != null) {
          return preferredName;
        }

        if (links.getSettings().isLocalOnly()
            && StringUtils.isNotEmpty(user.getDisplayEmail())) {
          AbstractLogger.getLogger().info(
              decodeString(20509, -21494)
              + user.getUid()
              + decodeString(20494, 17643)
              + preferredName
              + decodeString(20530, 15947));
          return user.getDisplayEmail();
        }

        AbstractLogger.getLogger().info(
            decodeString(20509, -21494)
            + user.getUid()
            + decodeString(20494, 17643)
            + preferredName);
        return fallback;
      }
      case 2:
        if (Validate.isBlank(ownerUid)) {
          return fallback;
        }

        return ownerUid;
      case 3:
      case 4: {
        Course item = record.loadItem(connection);
        String title;
        if (record.getType() == NavPage.homePage) {
          record.setItem(((CourseRecord) item).getSection(record.getItemId()));
          if (getStatus() == 3) {
            title = record.loadCourse(connection).getTitle();
          } else {
            title = record.loadCourse(connection).getSubtitle();
          }
        } else {
          IndexedSection section = ((CourseDetails) item).getSection(record.getItemId());
          record.setItem(section);
          if (getStatus() == 3) {
            title = section.getTitle();
          } else {
            title = section.getSubtitle();
          }
        }

        if (Validate.isBlank(title)) {
          title = fallback;
        }

        return title;
      }
      case 5:
        if (!Validate.isBlank(user.getEmail())
            && Validate.isEmail(user.getEmail())) {
          return user.getEmail();
        }

        return fallback;
      case 6:
        try {
          String organizationName;
          if (links.getSettings().isOrganizationMode()) {
            organizationName = Organization2.findByRef(context, connection,
                record.getOrganization()).getName();
            if (keyTable != null) {
              organizationName = user.getOrganization().getName();
            }
          } else {
            organizationName = user.getOrganization().getName();
          }

          return (String) StringUtils.defaultIfEmpty(organizationName, fallback);
        } catch (AppException e) {
          return fallback;
        }
      default:
        throw new IllegalArgumentException(decodeString(20507, 17602) + getStatus());
    }
  }

  @Override
  public void removeFromCache() {
    if (cache != null) {
      cache.remove(code);
    }
  }

  static String assignCourseId(CourseSection section, String value) {
    section.courseId = value;
    return value;
  }

  static String assignLocation(CourseSection section, String value) {
    section.location = value;
    return value;
  }

  static String assignNotes(CourseSection section, String value) {
    section.notes = value;
    return value;
  }

  static int assignCapacity(CourseSection section, int value) {
    section.capacity = value;
    return value;
  }

  static String assignInstructorCode(CourseSection section, String value) {
    section.instructorCode = value;
    return value;
  }

  static int assignCredits(CourseSection section, int value) {
    section.credits = value;
    return value;
  }

  static String assignRemarks(CourseSection section, String value) {
    section.remarks = value;
    return value;
  }

  static int assignOrdinal(CourseSection section, int value) {
    section.ordinal = value;
    return value;
  }

  static String assignRoomCode(CourseSection section, String value) {
    section.roomCode = value;
    return value;
  }

  static boolean assignActive(CourseSection section, boolean value) {
    section.active = value;
    return value;
  }

  static String assignMeetingCode(CourseSection section, String value) {
    section.meetingCode = value;
    return value;
  }

  static String assignOwnerUid(CourseSection section, String value) {
    section.ownerUid = value;
    return value;
  }

  static int assignStatus(CourseSection section, int value) {
    section.status = value;
    return value;
  }

  static boolean assignPublished(CourseSection section, boolean value) {
    section.published = value;
    return value;
  }

  static boolean assignHidden(CourseSection section, boolean value) {
    section.hidden = value;
    return value;
  }

  static boolean assignArchived(CourseSection section, boolean value) {
    section.archived = value;
    return value;
  }

  static String assignSubjectCode(CourseSection section, String value) {
    section.subjectCode = value;
    return value;
  }

  static {
    // Unpacks the two length-prefixed encoded string tables read by decodeString.
    String[] unpacked = new String[37];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0003';
    int position = -1;
    int key = 129;
    boolean secondPart = false;

    while (true) {
      position++;
      char[] chars = packed.substring(position, position + chunkLength).toCharArray();
      int index = 0;

      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 84;
            break;
          case 1:
            mask = 122;
            break;
          case 2:
            mask = 82;
            break;
          case 3:
            mask = 175;
            break;
          case 4:
            mask = 195;
            break;
          case 5:
            mask = 22;
            break;
          default:
            mask = 135;
            break;
        }

        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);

      unpacked[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < packedLength) {
        chunkLength = packed.charAt(position);
        continue;
      }

      if (secondPart) {
        break;
      }

      packed = "";
      packedLength = "".length();
      chunkLength = ')';
      position = -1;
      key = 39;
      secondPart = true;
    }

    PACKED_STRINGS = unpacked;
    STRING_CACHE = new String[37];
    countQueryName = decodeString(20534, -10295);
    deleteQueryName = decodeString(20493, -26355);
    findQueryName = decodeString(20499, -11527);
    existsQueryName = decodeString(20506, 23993);
  }

  // Decodes and caches one entry of the packed string table.
  private static String decodeString(int id, int seed) {
    int slot = (id ^ 0x5012) & 0xffff;
    if (STRING_CACHE[slot] == null) {
      char[] chars = PACKED_STRINGS[slot].toCharArray();
      int base;
      switch (chars[0] & 0xff) {
        case 0: base = 104; break;
        case 1: base = 197; break;
        case 2: base = 79; break;
        case 3: base = 123; break;
        case 4: base = 254; break;
        case 5: base = 183; break;
        case 6: base = 71; break;
        case 7: base = 222; break;
        case 8: base = 86; break;
        case 9: base = 245; break;
        case 10: base = 24; break;
        case 11: base = 1; break;
        case 12: base = 214; break;
        case 13: base = 165; break;
        case 14: base = 156; break;
        case 15: base = 229; break;
        case 16: base = 67; break;
        case 17: base = 118; break;
        case 18: base = 61; break;
        case 19: base = 169; break;
        case 20: base = 9; break;
        case 21: base = 142; break;
        case 22: base = 219; break;
        case 23: base = 170; break;
        case 24: base = 226; break;
        case 25: base = 23; break;
        case 26: base = 204; break;
        case 27: base = 46; break;
        case 28: base = 154; break;
        case 29: base = 199; break;
        case 30: base = 10; break;
        case 31: base = 205; break;
        case 32: base = 246; break;
        case 33: base = 232; break;
        case 34: base = 98; break;
        case 35: base = 145; break;
        case 36: base = 29; break;
        case 37: base = 185; break;
        case 38: base = 76; break;
        case 39: base = 121; break;
        case 40: base = 194; break;
        case 41: base = 140; break;
        case 42: base = 250; break;
        case 43: base = 234; break;
        case 44: base = 39; break;
        case 45: base = 90; break;
        case 46: base = 3; break;
        case 47: base = 249; break;
        case 48: base = 102; break;
        case 49: base = 244; break;
        case 50: base = 77; break;
        case 51: base = 54; break;
        case 52: base = 127; break;
        case 53: base = 108; break;
        case 54: base = 151; break;
        case 55: base = 62; break;
        case 56: base = 120; break;
        case 57: base = 19; break;
        case 58: base = 247; break;
        case 59: base = 208; break;
        case 60: base = 187; break;
        case 61: base = 253; break;
        case 62: base = 22; break;
        case 63: base = 65; break;
        case 64: base = 148; break;
        case 65: base = 166; break;
        case 66: base = 221; break;
        case 67: base = 220; break;
        case 68: base = 51; break;
        case 69: base = 111; break;
        case 70: base = 33; break;
        case 71: base = 116; break;
        case 72: base = 47; break;
        case 73: base = 4; break;
        case 74: base = 20; break;
        case 75: base = 56; break;
        case 76: base = 211; break;
        case 77: base = 162; break;
        case 78: base = 70; break;
        case 79: base = 215; break;
        case 80: base = 203; break;
        case 81: base = 60; break;
        case 82: base = 190; break;
        case 83: base = 94; break;
        case 84: base = 129; break;
        case 85: base = 50; break;
        case 86: base = 27; break;
        case 87: base = 130; break;
        case 88: base = 239; break;
        case 89: base = 12; break;
        case 90: base = 80; break;
        case 91: base = 177; break;
        case 92: base = 213; break;
        case 93: base = 147; break;
        case 94: base = 8; break;
        case 95: base = 58; break;
        case 96: base = 195; break;
        case 97: base = 91; break;
        case 98: base = 87; break;
        case 99: base = 237; break;
        case 100: base = 28; break;
        case 101: base = 138; break;
        case 102: base = 113; break;
        case 103: base = 115; break;
        case 104: base = 53; break;
        case 105: base = 238; break;
        case 106: base = 241; break;
        case 107: base = 89; break;
        case 108: base = 230; break;
        case 109: base = 200; break;
        case 110: base = 209; break;
        case 111: base = 125; break;
        case 112: base = 101; break;
        case 113: base = 186; break;
        case 114: base = 176; break;
        case 115: base = 163; break;
        case 116: base = 95; break;
        case 117: base = 42; break;
        case 118: base = 157; break;
        case 119: base = 31; break;
        case 120: base = 158; break;
        case 121: base = 131; break;
        case 122: base = 69; break;
        case 123: base = 188; break;
        case 124: base = 231; break;
        case 125: base = 57; break;
        case 126: base = 105; break;
        case 127: base = 16; break;
        case 128: base = 223; break;
        case 129: base = 161; break;
        case 130: base = 155; break;
        case 131: base = 139; break;
        case 132: base = 6; break;
        case 133: base = 59; break;
        case 134: base = 135; break;
        case 135: base = 201; break;
        case 136: base = 149; break;
        case 137: base = 92; break;
        case 138: base = 55; break;
        case 139: base = 152; break;
        case 140: base = 81; break;
        case 141: base = 73; break;
        case 142: base = 15; break;
        case 143: base = 119; break;
        case 144: base = 206; break;
        case 145: base = 122; break;
        case 146: base = 251; break;
        case 147: base = 153; break;
        case 148: base = 192; break;
        case 149: base = 49; break;
        case 150: base = 85; break;
        case 151: base = 112; break;
        case 152: base = 242; break;
        case 153: base = 207; break;
        case 154: base = 64; break;
        case 155: base = 243; break;
        case 156: base = 133; break;
        case 157: base = 184; break;
        case 158: base = 21; break;
        case 159: base = 2; break;
        case 160: base = 26; break;
        case 161: base = 189; break;
        case 162: base = 124; break;
        case 163: base = 233; break;
        case 164: base = 84; break;
        case 165: base = 137; break;
        case 166: base = 196; break;
        case 167: base = 178; break;
        case 168: base = 93; break;
        case 169: base = 34; break;
        case 170: base = 14; break;
        case 171: base = 179; break;
        case 172: base = 217; break;
        case 173: base = 202; break;
        case 174: base = 97; break;
        case 175: base = 48; break;
        case 176: base = 11; break;
        case 177: base = 136; break;
        case 178: base = 18; break;
        case 179: base = 141; break;
        case 180: base = 212; break;
        case 181: base = 35; break;
        case 182: base = 117; break;
        case 183: base = 240; break;
        case 184: base = 13; break;
        case 185: base = 32; break;
        case 186: base = 36; break;
        case 187: base = 143; break;
        case 188: base = 146; break;
        case 189: base = 44; break;
        case 190: base = 132; break;
        case 191: base = 88; break;
        case 192: base = 180; break;
        case 193: base = 99; break;
        case 194: base = 171; break;
        case 195: base = 25; break;
        case 196: base = 128; break;
        case 197: base = 175; break;
        case 198: base = 41; break;
        case 199: base = 248; break;
        case 200: base = 174; break;
        case 201: base = 68; break;
        case 202: base = 107; break;
        case 203: base = 0; break;
        case 204: base = 17; break;
        case 205: base = 110; break;
        case 206: base = 236; break;
        case 207: base = 63; break;
        case 208: base = 106; break;
        case 209: base = 126; break;
        case 210: base = 182; break;
        case 211: base = 114; break;
        case 212: base = 181; break;
        case 213: base = 164; break;
        case 214: base = 227; break;
        case 215: base = 198; break;
        case 216: base = 168; break;
        case 217: base = 134; break;
        case 218: base = 150; break;
        case 219: base = 224; break;
        case 220: base = 100; break;
        case 221: base = 74; break;
        case 222: base = 52; break;
        case 223: base = 43; break;
        case 224: base = 109; break;
        case 225: base = 37; break;
        case 226: base = 255; break;
        case 227: base = 191; break;
        case 228: base = 172; break;
        case 229: base = 210; break;
        case 230: base = 38; break;
        case 231: base = 228; break;
        case 232: base = 45; break;
        case 233: base = 5; break;
        case 234: base = 66; break;
        case 235: base = 173; break;
        case 236: base = 193; break;
        case 237: base = 159; break;
        case 238: base = 160; break;
        case 239: base = 225; break;
        case 240: base = 78; break;
        case 241: base = 216; break;
        case 242: base = 82; break;
        case 243: base = 40; break;
        case 244: base = 218; break;
        case 245: base = 30; break;
        case 246: base = 167; break;
        case 247: base = 75; break;
        case 248: base = 83; break;
        case 249: base = 235; break;
        case 250: base = 7; break;
        case 251: base = 103; break;
        case 252: base = 72; break;
        case 253: base = 144; break;
        case 254: base = 252; break;
        default: base = 96; break;
      }

      int evenKey = (seed & 0xff) - base;
      if (evenKey < 0) {
        evenKey += 256;
      }

      int oddKey = ((seed & 0xffff) >>> 8) - base;
      if (oddKey < 0) {
        oddKey += 256;
      }

      for (int index = 0; index < chars.length; index++) {
        char current = chars[index];
        if (index % 2 == 0) {
          chars[index] = (char) (current ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
        } else {
          chars[index] = (char) (current ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
        }
      }

      STRING_CACHE[slot] = new String(chars).intern();
    }

    return STRING_CACHE[slot];
  }
}
