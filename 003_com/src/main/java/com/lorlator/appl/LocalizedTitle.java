/*
 * Value object pairing a charge kind, name, localized text, value and description, with equality
 * and hashing over all five fields. Its static parseNameAndNumber splits the localized text into a
 * name and a trailing number, falling back to defaultNumber when the text has none.
 */
package com.lorlator.appl;

import com.google.common.base.Splitter;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.util.LocalizedText;
import com.lorlator.util.Pair;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Simple utility class to represent a localized title.
 */
public final class LocalizedTitle {
  public static final String EMPTY_NAME = "";
  public static final String EMPTY_VALUE = "";
  /**
   * Computed once at class load by decode; returned as the number whenever the parsed text carries
   * none.
   */
  private static final String defaultNumber = decode("");
  
  private ChargeType kind;
  private String name;
  private LocalizedText locale;
  private String value;
  private String description;
  
  public LocalizedTitle(ChargeType kind, String name, LocalizedText locale, String value, String description) {
    this.kind = kind;
    this.name = name;
    this.locale = locale;
    this.value = value;
    this.description = description;
  }
  
  /**
   * @return the kind
   */
  public final ChargeType getKind() {
    return kind;
  }
  /**
   * @param kind the kind to set
   */
  public final void setKind(ChargeType kind) {
    this.kind = kind;
  }
  /**
   * @return the name
   */
  public final String getName() {
    return name;
  }
  /**
   * @param name the name to set
   */
  public final void setName(String name) {
    this.name = name;
  }
  /**
   * @return the locale
   */
  public final LocalizedText getLocale() {
    return locale;
  }
  /**
   * @param locale the locale to set
   */
  public final void setLocale(LocalizedText locale) {
    this.locale = locale;
  }
  /**
   * @return the value
   */
  public final String getValue() {
    return value;
  }
  /**
   * @param value the value to set
   */
  public final void setValue(String value) {
    this.value = value;
  }
  /**
   * @return the description
   */
  public String getDescription() {
    return description;
  }
  /**
   * @param description the description to set
   */
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public String toString() {
    // Renders the kind's enum name, the name and the text localized for US English, in the form
    // KIND:name/text.
    return kind.name() + ":" + name +"/" +locale.localize(Locale.US);
  }
  
  @Override
  public boolean equals(Object obj) {
      if(null == obj) return false;
      if(obj instanceof LocalizedTitle) {
          return matchesFields((LocalizedTitle)obj);
      }
      else {
          return false;
      }
  }

  /**
   * Compares the same five fields that hashCode hashes, so equal titles always get equal hash
   * codes.
   */
  public boolean matchesFields(LocalizedTitle obj) {
      return  new EqualsBuilder().
              append(description,  obj.description).
              append(kind,         obj.kind).
              append(locale,       obj.locale).
              append(name,         obj.name).
              append(value,        obj.value).
              isEquals();      
  }
  
  @Override
  public int hashCode() {
      return new HashCodeBuilder().
              append(description).
              append(kind).
              append(locale).
              append(name).
              append(value).
              hashCode();
  }

/**
 * One token: a number becomes the number, anything else the name. Two tokens: a numeric second
 * token splits the text, as 'Intro 101' gives ('Intro', '101'), while 'Intro abc' keeps the whole
 * text as the name. More tokens keep the whole text as the name. A null title or text returns
 * EMPTY_NAME with defaultNumber.
 */
public static Pair<String, String> parseNameAndNumber(LocalizedTitle title) {
    String nml, num;
    nml = EMPTY_NAME;
    num = defaultNumber; 
    
    if((null == title) || (null == title.getLocale())) return Pair.of(nml, num);

    // otherwise we have title
    String ttl = title.getLocale().toString();
    // Empty tokens are kept, so a double space as in 'Intro  101' yields three parts and the whole
    // text becomes the name.
    List<String> parts = Splitter.on(" ").splitToList(ttl);
    if(1 == parts.size()) {
      // NumberUtils.isNumber also accepts decimal forms such as '1.5', so such text is taken as a
      // number.
      if(NumberUtils.isNumber(ttl)) {
        num = ttl;
        return Pair.of(nml, num);
      }
      nml = ttl;
      return Pair.of(nml, num);
    }
    if(parts.size() > 2) {
      nml = ttl;
      return Pair.of(nml, num);
    }
    if(parts.size() == 2) {
      if(NumberUtils.isNumber(parts.get(1).trim())) {
        nml = parts.get(0).trim();
        num = parts.get(1).trim();
      } else {
        nml = ttl;
      }
    }
    return Pair.of(nml, num);
}

  /**
   * Same position-keyed scheme as the adapter's helper, with its own masks: each character is
   * XOR-ed with a mask chosen by index modulo 7 and a fixed constant, then the string is interned.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 39;
          break;
        case 1:
          mask = 10;
          break;
        case 2:
          mask = 126;
          break;
        case 3:
          mask = 176;
          break;
        case 4:
          mask = 226;
          break;
        case 5:
          mask = 255;
          break;
        default:
          mask = 91;
          break;
      }
      chars[i] = (char) (chars[i] ^ (218 ^ mask));
    }
    return new String(chars).intern();
  }
}
