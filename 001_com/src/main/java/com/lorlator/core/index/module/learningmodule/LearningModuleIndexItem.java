/*
 * Holds the indexed form of a course module as plain fields, filled through the constructor or
 * setters. Field mappers such as InstructorFieldMapper, OrganisationFieldMapper and
 * PriceFieldMapper read these fields to build search documents. The index id joins code and key
 * through CatalogKeyUtil.buildKey, while the index code is the code alone. Two static Guava
 * functions pull the key or the code out of an item. A static constant is built at class load and
 * is added as a view message only when the shared mapper guard is null at construction.
 */
package com.lorlator.core.index.module.learningmodule;

import com.google.common.base.Function;
import com.lorlator.appl.Property;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.catalog.util.CatalogKeyUtil;
import com.lorlator.appl.language.ItemBase;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.core.index.IndexableMetadata;
import com.lorlator.core.index.module.IndexableModule;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Represents Course Module in the index
 */
public class LearningModuleIndexItem extends ItemBase<LearningObject> implements IndexableModule, IndexableMetadata {

  /**
   * Combined with key this forms the index id, and on its own it is the index code.
   */
  private String code;
  private String key;
  private NavPage type;
  private String title;
  private Timestamp startDate;
  private Timestamp endDate;
  private Timestamp publishDate;
  private Timestamp expiryDate;
  private String description;
  private String summary;
  private String subtitle;
  private String owner;
  private String url;
  private String language;
  private String catalogCode;
  private String format;
  private String rating;
  private String level;

  private boolean visible;
  private boolean searchable;
  private boolean published;
  private String version;
  private String edition;
  private String subject;
  private String grade;
  private String region;
  private String country;
  private String keywords;
  /**
   * Stored as given, with no copy. InstructorFieldMapper adds one field per entry, and an empty
   * set adds none.
   */
  private Set<String> instructorIds;
  /**
   * Read by OrganisationFieldMapper, which indexes a default id in place of an empty or missing
   * set.
   */
  private Set<String> organisationIds;

  /**
   * PriceFieldMapper indexes this property's text, or a default value when it is null.
   */
  private Property price;

  private boolean archived;

  private String source;

  /**
   * Starts as an empty list, so getAttributes returns a non-null list unless setAttributes is
   * given null.
   */
  private List<DynamicAttribute2> attributes = new ArrayList<DynamicAttribute2>();

  private boolean enabled;

  /**
   * Each function reads the field directly rather than through a getter, so a null key or code
   * comes back as null.
   */
  public static Function<LearningModuleIndexItem, String> keyExtractor = new KeyExtractor();
  public static Function<LearningModuleIndexItem, String> codeExtractor = new CodeExtractor();

  /**
   * Leaves every field at its default except attributes, which starts as an empty list; callers
   * fill the rest through setters.
   */
  public LearningModuleIndexItem() {

  }

  public LearningModuleIndexItem(String code, NavPage type, String key, String title, Timestamp startDate, Timestamp endDate, Timestamp publishDate,
      Timestamp expiryDate, String description, String summary, String url) {
    this.code = code;
    this.type = type;
    // Reading the guard here also loads LearningModuleFieldMapper, whose static block fills the
    // guard. So it is null only if setGuard(null) was called earlier.
    int[] guard = LearningModuleFieldMapper.getGuard();
    this.key = key;
    this.title = title;
    this.startDate = startDate;
    this.endDate = endDate;
    this.publishDate = publishDate;
    this.expiryDate = expiryDate;
    this.description = description;
    this.summary = summary;
    this.url = url;
    // When the guard is null the static constant is added as a message on the view context; the
    // fields above are set either way.
    if (guard == null) {
      ViewContext.addMessage(fallbackValue);
    }
  }

  /**
   * Differs from getIndexCode, which returns only the code. A null code or key is handed to
   * buildKey unchanged.
   */
  @Override
  public String getIndexId() {
    // based on code and key
    return CatalogKeyUtil.buildKey(code, key);
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public NavPage getType() {
    return type;
  }

  public void setType(NavPage type) {
    this.type = type;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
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

  public Timestamp getPublishDate() {
    return publishDate;
  }

  public void setPublishDate(Timestamp publishDate) {
    this.publishDate = publishDate;
  }

  public Timestamp getExpiryDate() {
    return expiryDate;
  }

  public void setExpiryDate(Timestamp expiryDate) {
    this.expiryDate = expiryDate;
  }

  /**
   * Returns the plain code, not the combined id from getIndexId.
   */
  @Override
  public String getIndexCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isSearchable() {
    return searchable;
  }

  public void setSearchable(boolean searchable) {
    this.searchable = searchable;
  }

  public boolean isPublished() {
    return published;
  }

  public void setPublished(boolean published) {
    this.published = published;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getEdition() {
    return edition;
  }

  public void setEdition(String edition) {
    this.edition = edition;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getGrade() {
    return grade;
  }

  public void setGrade(String grade) {
    this.grade = grade;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public String getKeywords() {
    return keywords;
  }

  public void setKeywords(String keywords) {
    this.keywords = keywords;
  }

  public Set<String> getInstructorIds() {
    return instructorIds;
  }

  public void setInstructorIds(Set<String> instructorIds) {
    this.instructorIds = instructorIds;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * Returns the stored list itself, so changes made by the caller show up in the item.
   */
  @Override
  public List<DynamicAttribute2> getAttributes() {
    return attributes;
  }

  public void setAttributes(List<DynamicAttribute2> attributes) {
    this.attributes = attributes;
  }

  /**
   * Overrides an interface setter; the value is kept as given and read back by getRating.
   */
  @Override
  public void setRating(String rating) {
    this.rating = rating;
  }

  @Override
  public void setLevel(String level) {
    this.level = level;
  }

  public String getRating() {
    return rating;
  }

  public String getLevel() {
    return level;
  }

  public boolean isArchived() {
    return archived;
  }

  public void setArchived(boolean archived) {
    this.archived = archived;
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public Set<String> getOrganisationIds() {
    return organisationIds;
  }

  public void setOrganisationIds(Set<String> organisationIds) {
    this.organisationIds = organisationIds;
  }

  public Property getPrice() {
    return price;
  }

  public void setPrice(Property price) {
    this.price = price;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getCatalogCode() {
    return this.catalogCode;
  }

  public void setCatalogCode(String catalogCode) {
    this.catalogCode = catalogCode;
  }

  /**
   * Built once in the static block below, and read only by the constructor when the guard is null.
   */
  private static final String fallbackValue;

  // decodes the obfuscated constant
  static {
    // Each position is XORed with a key chosen by its index modulo 7, combined with a fixed value.
    // The result is interned so the constant shares the pooled instance.
    char[] ech = "".toCharArray();
    int n = ech.length;
    int i = 0;
    do {
      int k;
      switch (i % 7) {
        case 0:
          k = 234;
          break;
        case 1:
          k = 189;
          break;
        case 2:
          k = 30;
          break;
        case 3:
          k = 164;
          break;
        case 4:
          k = 104;
          break;
        case 5:
          k = 93;
          break;
        default:
          k = 196;
          break;
      }
      ech[i] = (char) (ech[i] ^ (213 ^ k));
      i++;
    } while (i < n);
    fallbackValue = new String(ech).intern();
  }

  /**
   * Static nested classes, so the public functions need no outer instance and can still read the
   * private fields.
   */
  private static class KeyExtractor implements Function<LearningModuleIndexItem, String> {
    @Override
    public String apply(LearningModuleIndexItem learningModuleIndexItem) {
      return learningModuleIndexItem.key;
    }
  }

  private static class CodeExtractor implements Function<LearningModuleIndexItem, String> {
    @Override
    public String apply(LearningModuleIndexItem learningModuleIndexItem) {
      return learningModuleIndexItem.code;
    }
  }

}
