/*
 * Holds one learning object's data as read back from the search index: plain fields with getters
 * and setters, a map of named dynamic attributes, and two static Guava functions that turn a
 * record into a String key. createFromSet makes an empty record and passes it, with a set of index
 * fields, to a ResultPopulator that fills the fields and returns the record. SourceKeyFunction
 * reads the source id and source name through the package-private sourceIdOf and sourceNameOf
 * helpers at the end of the class.
 */
package com.lorlator.core.index.module.field;

import com.google.common.base.Function;
import com.lorlator.appl.Attachment;
import com.lorlator.appl.DynamicAttributeHolder;
import com.lorlator.appl.IndexResult;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

public class LearningObjectRecord
  implements DynamicAttributeHolder, IndexResult
{
  private String title;
  private String description;
  private String keywords;
  private String author;
  private String publisher;
  private String language;
  private boolean active;
  private String version;
  private String url;
  private String format;
  private String rights;
  private String subject;
  private String summary;
  private boolean published;
  private String sourceId;
  private String sourceName;
  private Timestamp createdDate;
  private Timestamp modifiedDate;
  private EnrollmentStatus region;
  private String ownerEmail;
  private String ownerName;
  /**
   * Named dynamic attributes. The map stays null until setDynamicAttributeValueMap is called, and
   * the record keeps the reference it is given rather than a copy.
   */
  private Map<String, DynamicAttribute2> dynamicAttributes;
  private Module learningType;
  private String identifier;
  private String location;
  private Attachment owner;
  private boolean searchable;
  private String tag;
  private Timestamp expiryDate;
  /**
   * Keys a record by its source id and source name, combined through KeyBuilder by
   * SourceKeyFunction.
   */
  public static Function<LearningObjectRecord, String> SOURCE_KEY_FUNCTION = new SourceKeyFunction();
  /**
   * Its wildcard type lets it be used wherever a function over LearningObjectRecord or a supertype
   * is expected.
   */
  public static final Function<? super LearningObjectRecord, String> SOURCE_ID_FUNCTION = new RecordKeyFunction();
  
  /**
   * Returns the live map, so changes a caller makes to it show up in this record.
   */
  @Override
  public Map<String, DynamicAttribute2> getDynamicAttributeValueMap()
  {
    return this.dynamicAttributes;
  }
  
  /**
   * Looks the name up in the dynamic attribute map and returns that attribute's value, or null
   * when the name is absent. The map must be set first, because containsKey on a null map throws
   * NullPointerException.
   */
  public String getDynamicAttributeValue(String name)
  {
    if (this.dynamicAttributes.containsKey(name)) {
      return this.dynamicAttributes.get(name).getValue();
    }
    return null;
  }
  
  public String getTitle()
  {
    return this.title;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public String getKeywords()
  {
    return this.keywords;
  }
  
  public void setKeywords(String keywords)
  {
    this.keywords = keywords;
  }
  
  public String getAuthor()
  {
    return this.author;
  }
  
  public void setAuthor(String author)
  {
    this.author = author;
  }
  
  public String getPublisher()
  {
    return this.publisher;
  }
  
  public void setPublisher(String publisher)
  {
    this.publisher = publisher;
  }
  
  public String getLanguage()
  {
    return this.language;
  }
  
  public void setLanguage(String language)
  {
    this.language = language;
  }
  
  public boolean isActive()
  {
    return this.active;
  }
  
  public void setActive(boolean active)
  {
    this.active = active;
  }
  
  public String getVersion()
  {
    return this.version;
  }
  
  public void setVersion(String version)
  {
    this.version = version;
  }
  
  public String getUrl()
  {
    return this.url;
  }
  
  public void setUrl(String url)
  {
    this.url = url;
  }
  
  public String getFormat()
  {
    return this.format;
  }
  
  public void setFormat(String format)
  {
    this.format = format;
  }
  
  public String getRights()
  {
    return this.rights;
  }
  
  public void setRights(String rights)
  {
    this.rights = rights;
  }
  
  public String getSubject()
  {
    return this.subject;
  }
  
  public void setSubject(String subject)
  {
    this.subject = subject;
  }
  
  public String getSummary()
  {
    return this.summary;
  }
  
  public void setSummary(String summary)
  {
    this.summary = summary;
  }
  
  public boolean isPublished()
  {
    return this.published;
  }
  
  public void setPublished(boolean published)
  {
    this.published = published;
  }
  
  public String getSourceId()
  {
    return this.sourceId;
  }
  
  public void setSourceId(String sourceId)
  {
    this.sourceId = sourceId;
  }
  
  public String getSourceName()
  {
    return this.sourceName;
  }
  
  public void setSourceName(String sourceName)
  {
    this.sourceName = sourceName;
  }
  
  public String getOwnerName()
  {
    return this.ownerName;
  }
  
  public void setOwnerName(String ownerName)
  {
    this.ownerName = ownerName;
  }
  
  public Timestamp getCreatedDate()
  {
    return this.createdDate;
  }
  
  public void setCreatedDate(Timestamp createdDate)
  {
    this.createdDate = createdDate;
  }
  
  public Timestamp getModifiedDate()
  {
    return this.modifiedDate;
  }
  
  public void setModifiedDate(Timestamp modifiedDate)
  {
    this.modifiedDate = modifiedDate;
  }
  
  public EnrollmentStatus getRegion()
  {
    return this.region;
  }
  
  public void setRegion(EnrollmentStatus region)
  {
    this.region = region;
  }
  
  public String getOwnerEmail()
  {
    return this.ownerEmail;
  }
  
  public void setOwnerEmail(String ownerEmail)
  {
    this.ownerEmail = ownerEmail;
  }
  
  /**
   * Stores the caller's map as is, so later changes the caller makes to it also change what this
   * record reports.
   */
  @Override
  public void setDynamicAttributeValueMap(Map<String, DynamicAttribute2> dynamicAttributes)
  {
    this.dynamicAttributes = dynamicAttributes;
  }
  
  public String getIdentifier()
  {
    return this.identifier;
  }
  
  public void setIdentifier(String identifier)
  {
    this.identifier = identifier;
  }
  
  public boolean isSearchable()
  {
    return this.searchable;
  }
  
  public void setSearchable(boolean searchable)
  {
    this.searchable = searchable;
  }
  
  public String getTag()
  {
    return this.tag;
  }
  
  public void setTag(String tag)
  {
    this.tag = tag;
  }
  
  public String getLocation()
  {
    return this.location;
  }
  
  public void setLocation(String location)
  {
    this.location = location;
  }
  
  public Attachment getOwner()
  {
    return this.owner;
  }
  
  public void setOwner(Attachment owner)
  {
    this.owner = owner;
  }
  
  public Module getLearningType()
  {
    return this.learningType;
  }
  
  public void setLearningType(Module learningType)
  {
    this.learningType = learningType;
  }
  
  /**
   * The populator does all the filling. The record it returns is the result, and it need not be
   * the empty instance created here.
   */
  public static LearningObjectRecord createFromSet(Set<IndexField> results, ResultPopulator<IndexField, LearningObjectRecord> resultPopulator)
  {
    return resultPopulator.populateResults(new LearningObjectRecord(), results);
  }
  
  public Timestamp getExpiryDate()
  {
    return this.expiryDate;
  }
  
  public void setExpiryDate(Timestamp expiryDate)
  {
    this.expiryDate = expiryDate;
  }
  
  /**
   * These helpers read the fields directly for SourceKeyFunction in the same package. Given a null
   * record they throw NullPointerException.
   */
  static String sourceIdOf(LearningObjectRecord record)
  {
    return record.sourceId;
  }
  
  static String sourceNameOf(LearningObjectRecord record)
  {
    return record.sourceName;
  }
}
