/*
 * Holds one module's data as it is fed to the module index: title, identifier, dates, descriptive
 * text, visibility flags, role and category sets, session and training-center details, and a list
 * of dynamic attributes. The attribute indexers read getDynamicAttributes and getKeywords from it.
 * The StringListener callbacks fill difficulty and duration, and the display name combines title
 * and identifier through KeyBuilder. Getters return the stored objects themselves, so sets and
 * lists handed out or passed in are shared with the caller, not copied.
 */
package com.lorlator.core.index.module.field;

import com.google.common.base.Function;
import com.lorlator.appl.LocalizedTitle;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.catalog.key.KeyBuilder;
import com.lorlator.appl.course.CourseMode;
import com.lorlator.appl.language.LocalizedEntity;
import com.lorlator.core.index.DynamicAttributeSource;
import com.lorlator.core.index.module.StringListener;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Module index entry.
 */
public class ModuleIndexEntry extends LocalizedEntity<LearningObject> implements StringListener, DynamicAttributeSource
{
  /**
   * Filled from the constructor's courseKey argument and paired with the title in getDisplayName;
   * identifierOf reads it directly.
   */
  private String identifier;

  private String title;
  private Module type;
  private String summary;
  /**
   * Independent of keywords: CodeAttributeIndexer writes the CODE index field from getKeywords,
   * not from this value.
   */
  private String code;

  /**
   * The timestamps may each be null, and nothing in this class checks their order against one
   * another.
   */
  private Timestamp createdDate;

  private Timestamp updatedDate;

  private Timestamp publishDate;

  private Timestamp expiryDate;

  private String subtitle;
  /**
   * Also the source of the CODE index field, which is written only when this is not blank.
   */
  private String keywords;
  private String author;
  private String publisher;
  private String link;
  private String language;

  private String version;
  /**
   * Assigned only by onFirst, so it stays null until that callback fires.
   */
  private String difficulty;
  /**
   * Assigned only by onSecond; there is no setter for it.
   */
  private String duration;

  /**
   * Plain booleans default to false, so a new entry is neither visible, enabled nor archived until
   * the setters say so.
   */
  private boolean visible;
  private boolean enabled;
  private boolean archived;

  private String description;
  private String notes;
  private String objective;
  private String prerequisites;
  private String audience;
  private String rating;
  private String tags;

  /**
   * Null until setCategories is called. The getter hands back the same set, so a caller that
   * changes it changes the entry.
   */
  private Set<String> categories;

  /**
   * Same sharing rule as categories: null until set, and the stored set itself is returned.
   */
  private Set<String> allowedRoles;

  private LocalizedTitle owner;

  private boolean hidden;

  private String location;

  private boolean active;

  /**
   * Starts as an empty list so the attribute indexers can loop over a fresh entry without a null
   * check. Passing null to setAttributes makes that loop throw a NullPointerException.
   */
  private List<DynamicAttribute2> attributes = new ArrayList<>();

  private String learningId;

  private String sessionId;

  private String status;

  private Timestamp startDate;

  private Timestamp endDate;

  private Timestamp enrollmentStartDate;

  private Timestamp enrollmentEndDate;

  private String enforceDeadline;

  private String timezone;

  private String scheduleComments;

  private LocalizedTitle price;

  private String facilityId;

  private String facilityCode;

  private String facilityLocation;

  private String sessionLocation;

  private String trainingCenterId;

  private String trainingCenterCode;

  private String trainingCenterName;

  private String trainingCenterLocation;

  private CourseMode courseMode;

  private String regionCode;

  private String regionName;

  private Set<String> instructorIds;

  private Set<String> organisationIds;

  private String readPermissionTemplateId;

  private String writePermissionTemplateId;

  private boolean useCustomText;

  private boolean gttSession;

  private boolean dummy;

  private boolean attendanceSheet;

  /**
   * Static and not final, so one function is shared by every entry, and reassigning it changes it
   * for all callers.
   */
  public static Function<ModuleIndexEntry, String> titleFunction = new CourseIdFunction();

  public static Function<ModuleIndexEntry, String> identifierFunction = new CourseKeyFunction();

  private static final String MARKER;

  static
  {
    // Each character is XOR-ed with a position-dependent key.
    char[] chars = "".toCharArray();
    for(int index = 0; index < chars.length; index++)
    {
      int key;
      switch(index % 7)
      {
        case 0:
          key = 51;
          break;
        case 1:
          key = 38;
          break;
        case 2:
          key = 63;
          break;
        case 3:
          key = 31;
          break;
        case 4:
          key = 219;
          break;
        case 5:
          key = 179;
          break;
        default:
          key = 204;
          break;
      }
      chars[index] = (char) (chars[index] ^ (188 ^ key));
    }
    MARKER = new String(chars).intern();
  }

  /**
   * Default constructor.
   */
  public ModuleIndexEntry()
  {

  }

  /**
   * Initialize the object with most commonly fields.
   *
   * @param title          title of the module
   * @param type           type of the module
   * @param courseKey      key
   * @param summary        summary
   * @param createdDate    created date
   * @param updatedDate    updated date
   * @param publishDate    publish date
   * @param expiryDate     expiry date
   * @param subtitle       subtitle
   * @param keywords       keywords
   * @param resourceUri    uri
   */
  public ModuleIndexEntry(String title, Module type, String courseKey, String summary, Timestamp createdDate, Timestamp updatedDate, Timestamp publishDate, Timestamp expiryDate, String subtitle, String keywords, String resourceUri)
  {
    // Only the listed fields are set here. Every other field keeps its default: null, false, or
    // the empty attribute list.
    this.title = title;
    int state = AttributeIndexer.initCode();
    this.type = type;
    // courseKey becomes the identifier, and resourceUri below becomes the link.
    this.identifier = courseKey;
    this.summary = summary;
    this.createdDate = createdDate;
    this.updatedDate = updatedDate;
    this.publishDate = publishDate;
    this.expiryDate = expiryDate;
    this.subtitle = subtitle;
    this.keywords = keywords;
    this.link = resourceUri;
    if(state != 0)
    {
      ViewContext.handle(MARKER);
    }
  }

  @Override
  public String getDisplayName()
  {
    // Reads title and identifier at call time, so changes made through the setters show up in
    // later calls.
    return KeyBuilder.build(title, this.identifier);
  }

  public String getIdentifier()
  {
    return identifier;
  }

  public void setIdentifier(String identifier)
  {
    this.identifier = identifier;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public Module getType()
  {
    return type;
  }

  public void setType(Module type)
  {
    this.type = type;
  }

  public String getSummary()
  {
    return summary;
  }

  public void setSummary(String summary)
  {
    this.summary = summary;
  }

  public Timestamp getCreatedDate()
  {
    return createdDate;
  }

  public void setCreatedDate(Timestamp createdDate)
  {
    this.createdDate = createdDate;
  }

  public Timestamp getUpdatedDate()
  {
    return updatedDate;
  }

  public void setUpdatedDate(Timestamp updatedDate)
  {
    this.updatedDate = updatedDate;
  }

  public Timestamp getPublishDate()
  {
    return publishDate;
  }

  public void setPublishDate(Timestamp publishDate)
  {
    this.publishDate = publishDate;
  }

  public Timestamp getExpiryDate()
  {
    return expiryDate;
  }

  public void setExpiryDate(Timestamp expiryDate)
  {
    this.expiryDate = expiryDate;
  }

  @Override
  public String getName()
  {
    // Returns the title field, so getName and getTitle always give the same value.
    return title;
  }

  public String getSubtitle()
  {
    return subtitle;
  }

  public void setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
  }

  public String getKeywords()
  {
    return keywords;
  }

  public void setKeywords(String keywords)
  {
    this.keywords = keywords;
  }

  public String getAuthor()
  {
    return author;
  }

  public void setAuthor(String author)
  {
    this.author = author;
  }

  public String getPublisher()
  {
    return publisher;
  }

  public void setPublisher(String publisher)
  {
    this.publisher = publisher;
  }

  public String getLanguage()
  {
    return language;
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public boolean isVisible()
  {
    return visible;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public boolean isArchived()
  {
    return archived;
  }

  public void setArchived(boolean archived)
  {
    this.archived = archived;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getNotes()
  {
    return notes;
  }

  public void setNotes(String notes)
  {
    this.notes = notes;
  }

  public String getObjective()
  {
    return objective;
  }

  public void setObjective(String objective)
  {
    this.objective = objective;
  }

  public String getPrerequisites()
  {
    return prerequisites;
  }

  public void setPrerequisites(String prerequisites)
  {
    this.prerequisites = prerequisites;
  }

  public String getAudience()
  {
    return audience;
  }

  public void setAudience(String audience)
  {
    this.audience = audience;
  }

  public String getRating()
  {
    return rating;
  }

  public void setRating(String rating)
  {
    this.rating = rating;
  }

  public String getTags()
  {
    return tags;
  }

  public void setTags(String tags)
  {
    this.tags = tags;
  }

  public Set<String> getCategories()
  {
    return categories;
  }

  public void setCategories(Set<String> categories)
  {
    this.categories = categories;
  }

  public String getLink()
  {
    return link;
  }

  public void setLink(String link)
  {
    this.link = link;
  }

  @Override
  public List<DynamicAttribute2> getDynamicAttributes()
  {
    // Returns the live list, not a copy. The indexers iterate it directly, so additions made by
    // callers are seen on the next indexing pass.
    return attributes;
  }

  public void setAttributes(List<DynamicAttribute2> attributes)
  {
    // Stores the given list itself, so later changes to the caller's list appear in the entry;
    // null is accepted as is.
    this.attributes = attributes;
  }

  @Override
  public void onFirst(String value)
  {
    // The first StringListener value is kept as the difficulty; a later call overwrites it.
    this.difficulty = value;
  }

  @Override
  public void onSecond(String value)
  {
    // The second StringListener value is kept as the duration; a later call overwrites it.
    this.duration = value;
  }

  public String getDifficulty()
  {
    return difficulty;
  }

  public String getDuration()
  {
    return duration;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  public void setHidden(boolean hidden)
  {
    this.hidden = hidden;
  }

  public String getLocation()
  {
    return location;
  }

  public void setLocation(String location)
  {
    this.location = location;
  }

  public Set<String> getAllowedRoles()
  {
    return allowedRoles;
  }

  public void setAllowedRoles(Set<String> allowedRoles)
  {
    this.allowedRoles = allowedRoles;
  }

  public LocalizedTitle getOwner()
  {
    return owner;
  }

  public void setOwner(LocalizedTitle owner)
  {
    this.owner = owner;
  }

  public boolean isActive()
  {
    return active;
  }

  public void setActive(boolean active)
  {
    this.active = active;
  }

  public String getCode()
  {
    return code;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public String getLearningId()
  {
    return learningId;
  }

  public String getSessionId()
  {
    return sessionId;
  }

  public String getStatus()
  {
    return status;
  }

  public Timestamp getStartDate()
  {
    return startDate;
  }

  public Timestamp getEndDate()
  {
    return endDate;
  }

  public Timestamp getEnrollmentStartDate()
  {
    return enrollmentStartDate;
  }

  public Timestamp getEnrollmentEndDate()
  {
    return enrollmentEndDate;
  }

  public String getEnforceDeadline()
  {
    return enforceDeadline;
  }

  public String getTimezone()
  {
    return timezone;
  }

  public String getScheduleComments()
  {
    return scheduleComments;
  }

  public LocalizedTitle getPrice()
  {
    return price;
  }

  public String getFacilityId()
  {
    return facilityId;
  }

  public String getFacilityCode()
  {
    return facilityCode;
  }

  public String getFacilityLocation()
  {
    return facilityLocation;
  }

  public String getSessionLocation()
  {
    return sessionLocation;
  }

  public String getTrainingCenterId()
  {
    return trainingCenterId;
  }

  public CourseMode getCourseMode()
  {
    return courseMode;
  }

  public void setCourseMode(CourseMode courseMode)
  {
    this.courseMode = courseMode;
  }

  public String getTrainingCenterCode()
  {
    return trainingCenterCode;
  }

  public String getTrainingCenterName()
  {
    return trainingCenterName;
  }

  public String getTrainingCenterLocation()
  {
    return trainingCenterLocation;
  }

  public String getRegionCode()
  {
    return regionCode;
  }

  public String getRegionName()
  {
    return regionName;
  }

  public Set<String> getInstructorIds()
  {
    return instructorIds;
  }

  public Set<String> getOrganisationIds()
  {
    return organisationIds;
  }

  public String getReadPermissionTemplateId()
  {
    return readPermissionTemplateId;
  }

  public String getWritePermissionTemplateId()
  {
    return writePermissionTemplateId;
  }

  public boolean isUseCustomText()
  {
    return useCustomText;
  }

  public boolean isGttSession()
  {
    return gttSession;
  }

  public boolean isDummy()
  {
    return dummy;
  }

  public boolean hasAttendanceSheet()
  {
    return attendanceSheet;
  }

  static String titleOf(ModuleIndexEntry entry)
  {
    // These package-private static accessors read the private fields directly, for use by other
    // classes in this package.
    return entry.title;
  }

  static String identifierOf(ModuleIndexEntry entry)
  {
    return entry.identifier;
  }
}
