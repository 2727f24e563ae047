/*
 * Holds the stored description of one attribute: display texts, length and size limits, position,
 * weight, category, group, audit timestamps and language, plus an extras map of values by code.
 * Both constructors set the same fields, and the shorter one only adds "N" as the language.
 * createdBy, updatedAt, deletedAt and extras are never set by a constructor and stay null until
 * their setters run. As a DynamicAttributeHolder it answers attributeFor by looking codes up in
 * extras, so setExtras has to be called before attributeFor or valueFor.
 */
package com.lorlator.appl.attributes;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttributeHolder;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Map;

public final class AttributeRecord
      implements DynamicAttributeHolder
  {

      /**
       * Delegates to the full constructor with the language fixed to "N", so a record built this
       * way reports "N" from getLang until setLang changes it.
       */
      public AttributeRecord(String name, int position, float weight, String sourceKey, String code, int size, float scale, String hint,
                             AttributeCategory category, String group, int sortOrder, int maxLength, int minLength, String defaultValue, String unit,
                             String prefix, String format, String pattern, String suffix, String help, String tooltip, String example, String altText,
                             String footnote, String caption, boolean enabled, Timestamp timestamp)
      {
          this(name, position, weight, sourceKey, code, size, scale, hint, category, group, sortOrder, maxLength, minLength, defaultValue,
                  unit, prefix, format, pattern, suffix, help, tooltip, example, altText, footnote, caption, enabled, timestamp, "N");
      }

      /**
       * Stores every argument as given, without checks; null strings stay null, and minLength may
       * exceed maxLength because nothing here compares them.
       */
      public AttributeRecord(String name, int position, float weight, String sourceKey, String code, int size, float scale, String hint, AttributeCategory category,
                             String group, int sortOrder, int maxLength, int minLength, String defaultValue, String unit, String prefix, String format,
                             String pattern, String suffix, String help, String tooltip, String example, String altText, String footnote, String caption,
                             boolean enabled, Timestamp timestamp, String lang)
      {
          this.name = name;
          this.position = position;
          this.weight = weight;
          this.sourceKey = sourceKey;
          this.code = code;
          this.size = size;
          this.scale = scale;
          this.hint = hint;
          this.group = group;
          this.sortOrder = sortOrder;
          this.maxLength = maxLength;
          this.minLength = minLength;
          this.category = category;
          this.defaultValue = defaultValue;
          this.unit = unit;
          this.prefix = prefix;
          this.format = format;
          this.pattern = pattern;
          this.suffix = suffix;
          this.help = help;
          this.tooltip = tooltip;
          this.example = example;
          this.altText = altText;
          this.footnote = footnote;
          this.caption = caption;
          this.enabled = enabled;
          // The timestamp argument is kept as the creation time read back by getCreatedAt, and
          // copy passes it on unchanged, so a copy reports the original's creation time.
          createdAt = timestamp;
          this.lang = lang;
      }

      public final boolean isEnabled()
      {
          return enabled;
      }

      public final String getName()
      {
          return name;
      }

      public final void setName(String name1)
      {
          name = name1;
      }

      public final int getSize()
      {
          return size;
      }

      public final float getWeight()
      {
          return weight;
      }

      public final AttributeCategory getCategory()
      {
          return category;
      }

      public final int getPosition()
      {
          return position;
      }

      public final String getHint()
      {
          return hint;
      }

      public final int getMinLength()
      {
          return minLength;
      }

      public final int getMaxLength()
      {
          return maxLength;
      }

      public final float getScale()
      {
          return scale;
      }

      /**
       * Returns "" in place of a value that Validate.isBlank reports as blank; getFormat and
       * getDefaultValue follow the same rule, while the other text getters return the stored value
       * as it is.
       */
      public String getHelp()
      {
          if(Validate.isBlank(help))
              return "";
          else
              return help;
      }

      public String getTooltip()
      {
          return tooltip;
      }

      public String getExample()
      {
          return example;
      }

      public String getCode()
      {
          return code;
      }

      public String getSourceKey()
      {
          return sourceKey;
      }

      public String getGroup()
      {
          return group;
      }

      public String getFormat()
      {
          if(Validate.isBlank(format))
              return "";
          else
              return format;
      }

      public String getPattern()
      {
          return pattern;
      }

      public String getSuffix()
      {
          return suffix;
      }

      public int getSortOrder()
      {
          return sortOrder;
      }

      public String getDefaultValue()
      {
          if(Validate.isBlank(defaultValue))
              return "";
          else
              return defaultValue;
      }

      public String getUnit()
      {
          return unit;
      }

      public String getPrefix()
      {
          return prefix;
      }

      public Timestamp getCreatedAt()
      {
          return createdAt;
      }

      public void setCode(String code1)
      {
          code = code1;
      }

      public void setGroup(String group1)
      {
          group = group1;
      }

      public String getCreatedBy()
      {
          return createdBy;
      }

      public Timestamp getUpdatedAt()
      {
          return updatedAt;
      }

      public void setUpdatedAt(Timestamp updatedAt)
      {
          this.updatedAt = updatedAt;
      }

      public void setCreatedBy(String createdBy)
      {
          this.createdBy = createdBy;
      }

      public String getAltText()
      {
          return altText;
      }

      public String getCaption()
      {
          return caption;
      }

      public String getFootnote()
      {
          return footnote;
      }

      public Map<String, String> getExtras()
      {
          return extras;
      }

      public String getLang()
      {
          return lang;
      }

      public void setLang(String lang)
      {
          this.lang = lang;
      }

      public Timestamp getDeletedAt()
      {
          return deletedAt;
      }

      public void setDeletedAt(Timestamp deletedAt)
      {
          this.deletedAt = deletedAt;
      }

      /**
       * Builds a new record through the full constructor from the constructor-set fields only, so
       * the copy has null createdBy, updatedAt, deletedAt and extras, and valueFor on it throws
       * NullPointerException until setExtras is called. Field values are shared, not duplicated,
       * so the mutable Timestamp createdAt is the same object in both records.
       */
      public AttributeRecord copy()
      {
          return new AttributeRecord(name, position, weight, sourceKey, code, size, scale, hint, category, group, sortOrder, maxLength, minLength, defaultValue, unit, prefix, format, pattern, suffix, help, tooltip, example, altText, footnote, caption, enabled, createdAt, lang);
      }

      public void setHint(String hint1)
{
        hint = hint1;
}

    @Override
    public DynamicAttribute2 attributeFor(String code) {
        return new DynamicAttribute2(code, valueFor(code), (AttributeType) null);
    }

    /**
     * Looks the code up in extras and turns a missing entry, or one mapped to null, into "", so
     * with extras {"color"="red"} valueFor("size") returns "". extras must have been set, or the
     * lookup throws NullPointerException.
     */
    public String valueFor(String code) {

        String value = extras.get(code);
        if (value == null)
            value = "";

        return value;
    }

    @Override
    public void load(Connection connection) {
    }

    /**
     * Keeps the given map itself rather than a copy, so later changes to that map show up in
     * valueFor and attributeFor.
     */
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    private String name;
      private int position;
      private float weight;
      private String sourceKey;
      private String code;
      private int size;
      private float scale;
      private String hint;
      private AttributeCategory category;
      private String group;
      private int sortOrder;
      private int minLength;
      private int maxLength;
      private String defaultValue;
      private String unit;
      private String prefix;
      private String format;
      private String pattern;
      private String suffix;
      private String help;
      private String tooltip;
      private String example;
      private String altText;
      private String footnote;
      private String caption;
      private boolean enabled;
      private Timestamp createdAt;
      private String createdBy;
      private Timestamp updatedAt;
      private String lang;
      private Timestamp deletedAt;
      private Map<String, String> extras;
  }
