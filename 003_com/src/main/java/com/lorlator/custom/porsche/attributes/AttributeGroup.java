/*
 * Sorts catalog dynamic attributes into two fixed groups and checks lists of attributes against
 * them. Each group holds a code-to-pattern map and a code-to-index map. The static block rebuilds
 * the string constants when the class loads, then builds the maps and both group instances, so
 * every static method relies on it having finished. forKey picks a group and keyForValue looks up
 * a code by its index. allDropDownsSupported, missingLabels and supports walk allGroups, and when
 * RuntimeFlags.current() returns null each of their loops stops after its first element.
 */
package com.lorlator.custom.porsche.attributes;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AttributeGroup {
  public static final String sectionName;
  public static final String defaultValue = "";
  public static final String emptyValue = "";
  public static final String groupCode;
  public static final String groupLabel;
  public static final String groupNote;
  public static final String altLabel;
  public static final String pricePrefix;
  public static final String keyPrefix;
  public static final String valueSuffix;
  public static final String altCode;
  public static final String listTitle;
  private static final String blankToken = "";
  private static final String currencySymbol;
  private static final String dropDownType;
  public static final String fieldSeparator;
  public static final String dateFormat;
  private static final String rangeStart;
  private static final String rangeEnd;
  private static final String unitLabel;
  private static final String unitCode;
  private static final String unitSuffix;
  private static final String weightLabel;
  private static final String extraLabel;
  private static final String helpText;
  private static final String hintText;
  private static final String pendingLabel;
  private static final String pendingCode;
  private static final String defaultCode;
  /**
   * Has the same keys as codeToIndexMap, and together the two maps back typeDropDown.
   */
  public static final ImmutableMap<String, String> codeToValueMap;
  /**
   * Has the same keys as idToIndexMap, and together the two maps back typeCheckbox.
   */
  public static final ImmutableMap<String, String> codeToIdMap;
  public static final String keyLabel;
  public static final String keyCode;
  /**
   * Numbers the eight drop-down codes from 1 through 8, and keyForValue reverses this numbering.
   */
  public static final ImmutableMap<String, Integer> codeToIndexMap;
  public static final ImmutableMap<String, Integer> idToIndexMap;
  public static final AttributeGroup typeDropDown;
  public static final AttributeGroup typeCheckbox;
  public static final ImmutableList<AttributeGroup> allGroups;

  private String name;
  private String title;
  private String description;
  /**
   * Maps an attribute code to a regex fragment that missingLabels compiles and tests against each
   * choice value of an attribute with that code.
   */
  private ImmutableMap<String, String> codeMap;
  /**
   * Maps an attribute code to its position, and the key set decides which codes the group supports
   * in supports and allDropDownsSupported.
   */
  private ImmutableMap<String, Integer> valueMap;
  private String tag;

  static {
    // The string constants are stored XOR-encoded in two blobs of length-prefixed chunks,
    // the first decoded with key 110, the second with key 190.
    final String[] strings = new String[39];
    // Counts decoded chunks across both blobs in order, so the fixed indices read below depend on
    // the chunk order in each blob.
    int count = 0;
    final String[] blobs = { "", "" };
    final int[] keys = { 110, 190 };
    for (int blob = 0; blob < blobs.length; blob++) {
      final String encoded = blobs[blob];
      final int length = encoded.length();
      // The first chunk has a fixed length, and each later chunk's length is read from the
      // character just after the previous chunk.
      char chunkLength = '\u0018';
      // Starting at -1 and adding one before each substring skips the length character, and after
      // position += chunkLength it points at the next length character.
      int position = -1;
      do {
        position++;
        final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
        int index = 0;
        do {
          final int mask;
          switch (index % 7) {
            case 0:
              mask = 94;
              break;
            case 1:
              mask = 72;
              break;
            case 2:
              mask = 55;
              break;
            case 3:
              mask = 5;
              break;
            case 4:
              mask = 232;
              break;
            case 5:
              mask = 179;
              break;
            default:
              mask = 246;
              break;
          }
          // Each character is XORed with the blob's key combined with a mask taken from a
          // seven-step cycle over its index within the chunk.
          chars[index] = (char) (chars[index] ^ (keys[blob] ^ mask));
          index++;
        } while (index < chars.length);
        strings[count++] = new String(chars).intern();
        position += chunkLength;
        if (position < length) {
          chunkLength = encoded.charAt(position);
        }
      } while (position < length);
    }

    sectionName = strings[36];
    groupCode = strings[17];
    groupLabel = strings[16];
    groupNote = strings[24];
    altLabel = strings[20];
    pricePrefix = strings[6];
    keyPrefix = strings[5];
    valueSuffix = strings[4];
    altCode = strings[31];
    listTitle = strings[32];
    currencySymbol = strings[25];
    dropDownType = strings[2];
    // Made of strings[35] repeated seven times, then strings[35] once more, then the same entry
    // that currencySymbol holds.
    fieldSeparator = Strings.repeat(strings[35], 7) + "" + strings[35] + "" + strings[25];
    dateFormat = strings[18];
    rangeStart = strings[21];
    rangeEnd = strings[15];
    unitLabel = strings[15];
    unitCode = strings[15];
    unitSuffix = strings[15];
    weightLabel = strings[21];
    extraLabel = strings[15];
    helpText = strings[33];
    hintText = strings[21];
    pendingLabel = strings[10];
    pendingCode = strings[34];
    defaultCode = strings[14];
    keyLabel = strings[38];
    keyCode = strings[0];
    codeToValueMap = new ImmutableMap.Builder<String, String>()
        .put(strings[29], strings[21])
        .put(strings[19], strings[30])
        .put(strings[24], strings[30])
        .put(strings[20], strings[30])
        .put(strings[11], strings[30])
        .put(strings[28], strings[21])
        .put(strings[9], strings[30])
        .put(strings[31], strings[33])
        .build();
    codeToIdMap = new ImmutableMap.Builder<String, String>()
        .put(strings[29], strings[21])
        .put(strings[32], strings[21])
        .build();
    codeToIndexMap = new ImmutableMap.Builder<String, Integer>()
        .put(strings[29], 1)
        .put(strings[19], 2)
        .put(strings[24], 3)
        .put(strings[20], 4)
        .put(strings[11], 5)
        .put(strings[28], 6)
        .put(strings[9], 7)
        .put(strings[31], 8)
        .build();
    idToIndexMap = new ImmutableMap.Builder<String, Integer>()
        .put(strings[29], 1)
        .put(strings[32], 2)
        .build();
    // The drop-down group pairs its pattern map with its index map, and the checkbox group below
    // pairs its own two maps the same way.
    typeDropDown = new AttributeGroup(blankToken, fieldSeparator, keyLabel, codeToValueMap, codeToIndexMap, currencySymbol);
    typeCheckbox = new AttributeGroup(blankToken, strings[27], strings[37], codeToIdMap, idToIndexMap, strings[22]);
    // The list order (drop-down first) matters because a null flag limits every walk over
    // allGroups to its first group.
    allGroups = new ImmutableList.Builder<AttributeGroup>().add(typeDropDown).add(typeCheckbox).build();
  }

  public AttributeGroup(String name, String title, String description, ImmutableMap<String, String> codeMap, ImmutableMap<String, Integer> valueMap, String tag) {
    this.name = name;
    this.title = title;
    this.description = description;
    this.codeMap = codeMap;
    this.valueMap = valueMap;
    this.tag = tag;
  }

  /**
   * Index 0 selects typeDropDown and index 1 selects typeCheckbox, and an unmatched key falls back
   * to typeDropDown rather than null.
   */
  public static AttributeGroup forKey(final String s) {
    final String flag = RuntimeFlags.current();
    int index = -1;
    switch (s.hashCode()) {
      case 68: {
        if (s.equals("")) {
          index = 0;
          // Under key 68 a null flag moves the choice from the drop-down group to the checkbox
          // group.
          if (flag == null && s.equals("")) {
            index = 1;
          }
        }
        break;
      }
      case 83: {
        if (s.equals("")) {
          index = 1;
        }
        break;
      }
      default: {
        break;
      }
    }
    switch (index) {
      case 0: {
        return AttributeGroup.typeDropDown;
      }
      case 1: {
        return AttributeGroup.typeCheckbox;
      }
      default: {
        return AttributeGroup.typeDropDown;
      }
    }
  }

  /**
   * Searches the index map for the entry whose number equals i and returns its code, or null if
   * none matches or the loop stops early.
   */
  public String keyForValue(final int i) {
    final String flag = RuntimeFlags.current();
    final Iterator<Map.Entry<String, Integer>> iterator = this.getValueMap().entrySet().iterator();
    while (iterator.hasNext()) {
      final Map.Entry<String, Integer> entry = iterator.next();
      // Autoboxes i to Integer, so the match compares values rather than references.
      if (entry.getValue().equals(i)) {
        return entry.getKey();
      }
      if (flag == null) {
        break;
      }
    }
    return null;
  }

  /**
   * Returns false as soon as a group's code set is not fully covered by the codes of the drop-down
   * attributes in list.
   */
  public static boolean allDropDownsSupported(final List<DynamicAttribute> list) {
    final DropDownCodeFunction dropDownCodeFunction = new DropDownCodeFunction();
    final String flag = RuntimeFlags.current();
    // Creates a lazy view, so the function runs again on every containsAll pass, and non-drop-down
    // attributes show up as null entries.
    final List<String> transform = Lists.transform(list, dropDownCodeFunction);
    final Iterator<AttributeGroup> iterator = AttributeGroup.allGroups.iterator();
    while (iterator.hasNext()) {
      if (!transform.containsAll(iterator.next().getValueMap().keySet())) {
        return false;
      }
      if (flag == null) {
        break;
      }
    }
    return true;
  }

  /**
   * Collects, without duplicates, the label key of each attribute whose choice values fail its
   * group's pattern.
   */
  public static List<String> missingLabels(final List<DynamicAttribute> list) {
    final List<String> labels = new ArrayList<>();
    final String flag = RuntimeFlags.current();
    final ChoiceValueFunction choiceValueFunction = new ChoiceValueFunction();
    for (final DynamicAttribute attribute : list) {
      final List<String> transform = Lists.transform(attribute.getChoices(), choiceValueFunction);
      for (final AttributeGroup group : AttributeGroup.allGroups) {
        final String value = group.getCodeMap().get(attribute.getCode());
        if (value != null) {
          // Builds the pattern from the group's fragment for this attribute code, and find()
          // accepts a match anywhere in a choice value.
          final Pattern compile = Pattern.compile("" + value + "");
          final Iterator<String> it = transform.iterator();
          while (it.hasNext()) {
            if (!compile.matcher(it.next()).find()) {
              // Skips adding a label key that an earlier attribute already added.
              if (labels.contains(attribute.getLabelKey())) {
                break;
              }
              labels.add(attribute.getLabelKey());
              if (flag != null) {
                break;
              }
            }
            if (flag == null) {
              break;
            }
          }
        }
        if (flag == null) {
          break;
        }
      }
      if (flag == null) {
        break;
      }
    }
    return labels;
  }

  /**
   * Copies the filtered result into a new ArrayList so the caller gets a list it can change.
   */
  public static List<DynamicAttribute> supportedAttributes(final List<DynamicAttribute> list) {
    final SupportedAttributePredicate supportedAttributePredicate = new SupportedAttributePredicate();
    return new ArrayList<>(CollectionUtil.filter(list, supportedAttributePredicate));
  }

  /**
   * True once a walked group's index map holds the attribute's code.
   */
  public static boolean supports(final DynamicAttribute dynamicAttribute) {
    final String flag = RuntimeFlags.current();
    final Iterator<AttributeGroup> iterator = AttributeGroup.allGroups.iterator();
    while (iterator.hasNext()) {
      if (iterator.next().getValueMap().containsKey(dynamicAttribute.getCode())) {
        return true;
      }
      if (flag == null) {
        break;
      }
    }
    return false;
  }

  public String getName() {
    return this.name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public ImmutableMap<String, String> getCodeMap() {
    return this.codeMap;
  }

  public ImmutableMap<String, Integer> getValueMap() {
    return this.valueMap;
  }

  public void setValueMap(final ImmutableMap<String, Integer> valueMap) {
    this.valueMap = valueMap;
  }

  public String getTag() {
    return this.tag;
  }
}
