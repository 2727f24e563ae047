/*
 * Mutable record of one module's catalog attributes: text fields such as title, code and price,
 * on/off flags, dates, a session state, a learning type, a deadline policy and a map of dynamic
 * attribute values. createFrom makes an empty item and hands it, with a set of AttributeType keys,
 * to a ListBinder, and returns what bindAll gives back. Attribute handlers such as PriceField and
 * TrainingCenterField each copy one bound value onto an item in their addToFilter methods. The
 * dynamic attribute map is kept by reference, so the item and whoever supplied the map share it.
 */
package com.lorlator.core.index.module.attribute;

import com.google.common.base.Function;
import com.lorlator.appl.DeadlinePolicy;
import com.lorlator.appl.DynamicAttributeHolder;
import com.lorlator.appl.ListBinder;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeValue;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.SessionStatus;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

/**
 * Implements DynamicAttributeHolder through the map getter and setter below; every other member is
 * a plain property with no checks or conversions.
 */
public class ModuleItem implements DynamicAttributeHolder {
   private String title;
   private String description;
   private String category;
   private String region;
   private String trainingCenterId;
   private String url;
   private String summary;
   private String author;
   private String language;
   private String keywords;
   private String subject;
   private String tags;
   private String code;
   private String name;
   private String locale;
   /**
    * Price is kept as text; PriceField.addToFilter fills it straight from the binder's value for
    * AttributeType.PRICE.
    */
   private String price;
   private String imageUrl;
   private String currency;
   private String level;
   /**
    * Primitive flags start as false on a new item, while every reference field starts as null.
    */
   private boolean enabled;
   private boolean active;
   private boolean featured;
   private Module learningType;
   /**
    * Null until setDynamicAttributeValueMap is called, and getDynamicAttributeValue dereferences
    * it, so that setter must run before any single-value lookup.
    */
   private Map<String, DynamicAttributeValue> dynamicAttributes;
   private DeadlinePolicy provider;
   private Timestamp updatedDate;
   private Timestamp startDate;
   private Timestamp endDate;
   private SessionStatus state;
   /**
    * Shared Guava functions that turn an item into a String, for use with Guava helpers such as
    * Lists.transform; the wildcard type of NAME_FUNCTION also admits a function over any supertype
    * of ModuleItem.
    */
   public static Function<ModuleItem, String> CODE_FUNCTION = new CodeFunction();
   public static final Function<? super ModuleItem, String> NAME_FUNCTION = new NameFunction();

   /**
    * Returns the stored map itself, so a caller that changes it changes this item's dynamic
    * attributes too.
    */
   @Override
   public Map<String, DynamicAttributeValue> getDynamicAttributeValueMap() {
      return this.dynamicAttributes;
   }

   /**
    * Yields null when the id is not a key, otherwise the entry's getValue(); e.g. with only
    * "color" in the map, asking for "size" returns null without calling getValue.
    */
   public String getDynamicAttributeValue(String dynamicAttributeId) {
      return this.dynamicAttributes.containsKey(dynamicAttributeId)?this.dynamicAttributes.get(dynamicAttributeId).getValue():null;
   }

   public String getTitle() {
      return this.title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getDescription() {
      return this.description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getUrl() {
      return this.url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getSummary() {
      return this.summary;
   }

   public void setSummary(String summary) {
      this.summary = summary;
   }

   public String getAuthor() {
      return this.author;
   }

   public void setAuthor(String author) {
      this.author = author;
   }

   public String getLanguage() {
      return this.language;
   }

   public void setLanguage(String language) {
      this.language = language;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public String getKeywords() {
      return this.keywords;
   }

   public void setKeywords(String keywords) {
      this.keywords = keywords;
   }

   public String getCategory() {
      return this.category;
   }

   public void setCategory(String category) {
      this.category = category;
   }

   public String getSubject() {
      return this.subject;
   }

   public void setSubject(String subject) {
      this.subject = subject;
   }

   public String getTags() {
      return this.tags;
   }

   public void setTags(String tags) {
      this.tags = tags;
   }

   public String getTrainingCenterId() {
      return this.trainingCenterId;
   }

   public void setTrainingCenterId(String trainingCenterId) {
      this.trainingCenterId = trainingCenterId;
   }

   public String getRegion() {
      return this.region;
   }

   public void setRegion(String region) {
      this.region = region;
   }

   public boolean isActive() {
      return this.active;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public void setCode(String code) {
      this.code = code;
   }

   public String getCode() {
      return this.code;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   public void setLocale(String locale) {
      this.locale = locale;
   }

   public Timestamp getStartDate() {
      return this.startDate;
   }

   public void setStartDate(Timestamp startDate) {
      this.startDate = startDate;
   }

   public void setCurrency(String currency) {
      this.currency = currency;
   }

   public Timestamp getEndDate() {
      return this.endDate;
   }

   public void setEndDate(Timestamp endDate) {
      this.endDate = endDate;
   }

   public void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
   }

   public SessionStatus getState() {
      return this.state;
   }

   public void setState(SessionStatus state) {
      this.state = state;
   }

   public void setLevel(String level) {
      this.level = level;
   }

   public String getLocale() {
      return this.locale;
   }

   public void setPrice(String price) {
      this.price = price;
   }

   public String getCurrency() {
      return this.currency;
   }

   public String getImageUrl() {
      return this.imageUrl;
   }

   public boolean isFeatured() {
      return this.featured;
   }

   public void setFeatured(boolean featured) {
      this.featured = featured;
   }

   public String getLevel() {
      return this.level;
   }

   public String getPrice() {
      return this.price;
   }

   public DeadlinePolicy getProvider() {
      return this.provider;
   }

   public void setProvider(DeadlinePolicy provider) {
      this.provider = provider;
   }

   public Module getLearningType() {
      return this.learningType;
   }

   public void setLearningType(Module learningType) {
      this.learningType = learningType;
   }

   /**
    * Stores the caller's map reference itself rather than a copy.
    */
   @Override
   public void setDynamicAttributeValueMap(Map<String, DynamicAttributeValue> dynamicAttributes) {
      this.dynamicAttributes = dynamicAttributes;
   }

   /**
    * Starts from an item with every reference field null and every flag false, then returns
    * whatever bindAll produces for it and the requested fields; which fields end up filled depends
    * on the binder.
    */
   public static ModuleItem createFrom(Set<AttributeType> fields, ListBinder<AttributeType, ModuleItem> binder) {
      ModuleItem entry = new ModuleItem();
      return binder.bindAll(entry, fields);
   }

   public Timestamp getUpdatedDate() {
      return this.updatedDate;
   }

   public void setUpdatedDate(Timestamp updatedDate) {
      this.updatedDate = updatedDate;
   }

   /**
    * Package-level accessors that read the fields directly, bypassing the getters; a null entry
    * throws NullPointerException.
    */
   static String codeOf(ModuleItem entry) {
      return entry.code;
   }

   static String nameOf(ModuleItem entry) {
      return entry.name;
   }
}
