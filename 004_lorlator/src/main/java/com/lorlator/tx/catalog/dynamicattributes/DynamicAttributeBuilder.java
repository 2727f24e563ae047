/*
 * Turns a scope's dynamic attribute definitions and the parameters of a transaction into
 * per-attribute values, form attribute objects, flat value maps and search criteria. Request
 * parameters flow through readAttributeValues into buildAttributesWithOptions, which uses
 * per-attribute permissions to choose between the submitted value and a value from the attribute
 * source or from stored session values. The value-map and file helpers then reshape that result.
 * Parameter names and other literals come from a small string table, unmasked at class load and
 * decoded lazily by decode. A static counter, shared by all instances, is read through getCounter
 * and getFlag to decide whether loops visit every entry or stop after the first, and
 * buildAttributesWithOptions advances it when no view context is current.
 */
package com.lorlator.tx.catalog.dynamicattributes;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.ad.search.SearchCriteriaBuilder;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.catalog.AttributeAddedEvent;
import com.lorlator.appl.catalog.AttributeErrorEvent;
import com.lorlator.appl.catalog.AttributeListener;
import com.lorlator.appl.catalog.dynamicattributes.AttributeContext;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSource;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DropDownAttributeValue;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.catalog.dynamicattributes.FileAttributeValue;
import com.lorlator.appl.file.FileEntry;
import com.lorlator.appl.permission.ObjectPermission;
import com.lorlator.appl.search.criteria.CriteriaMap;
import com.lorlator.appl.search.criteria.DynamicAttributeCriteria;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.search.criteria.SearchCriterion;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.AttributeValueDao;
import com.lorlator.dao.appl.scope.ObjectScoper;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.attributes.AttributeLoader;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/*
 * DynamicAttributeBuilder
 * <p>
 * Builds dynamic attribute values from the attribute definitions of a scope
 * and from the parameters of a transaction context.
 */
public class DynamicAttributeBuilder {
  /**
   * Source of attribute definition lists; it is consulted on every loadDefinitions call, and
   * nothing is cached here.
   */
  private final AccessContext provider;
  /**
   * Scope whose definitions are loaded; it also selects the branch buildAttributesWithOptions
   * takes for each attribute.
   */
  private final AttributeScope scope;

  public DynamicAttributeBuilder(AccessContext provider, AttributeScope scope) {
    this.provider = provider;
    this.scope = scope;
  }

  /**
   * Delegates to the access context with this builder's scope and passes lockedForUpdate through;
   * readAttributeValues always passes false.
   */
  public AttributeSet loadDefinitions(Connection connection, boolean lockedForUpdate) {
    return provider.getAttributeList(scope, connection, lockedForUpdate);
  }

  /**
   * Maps each defined attribute to its submitted string, read from a request parameter named by a
   * decoded prefix plus the attribute ID. An absent parameter gives "" rather than null.
   */
  public Map<DynamicAttribute, String> readAttributeValues(TransactionContext context) {
    // getFlag is 78 while the shared counter is zero, which lets the loop visit every definition.
    // Any other counter value makes it 0, and the loop ends after the first definition.
    int flag = getFlag();
    Map<DynamicAttribute, String> attributes = Maps.newHashMap();
    for (DynamicAttribute attribute : loadDefinitions(context.getConnection(), false).getAttributes()) {
      String paramName = decode(-4154, -6303) + attribute.getAttributeId();
      String paramValue = context.getStringParameter(paramName, "");
      // Dates come from the timestamp form of the same parameter and are stored as epoch
      // milliseconds, so a timestamp 1000 ms after the epoch becomes "1000". If no timestamp is
      // returned, the plain string read above stays.
      if (AttributeType.DATE == attribute.getType()) {
        final Date timestampParameter = context.getTimestampParameter(paramName);
        if (timestampParameter != null) {
          paramValue = String.valueOf(timestampParameter.getTime());
        }
      } else if (AttributeType.FILE == attribute.getType()
          && StringUtils.isNotBlank(paramValue)) {
        // A non-blank file parameter is replaced by a second parameter, named by another decoded
        // prefix followed by the full parameter name. If that parameter is absent, the value
        // becomes "".
        paramValue =
            context.getStringParameter(decode(-4159, -25226) + paramName, "");
      }

      attributes.put(attribute, paramValue);
      if (flag == 0) break;
    }
    return attributes;
  }

  /**
   * Request-driven entry point. It reads the sort field (defaulting to a decoded default) and the
   * attachment GUID (defaulting to ""), then passes the submitted values and the assignment user,
   * which may be null, to buildAttributesFromParams.
   */
  public Map<String, DynamicAttribute2> buildAttributes(
      TransactionContext context,
      AttributeSource source,
      AttributeListener listener) {
    String sortField = context.getStringParameter(decode(-4158, -1466), decode(-4153, 3767));
    String attachmentGuid = context.getStringParameter(decode(-4155, 19092), "");
    return buildAttributesFromParams(
        context.getContextManager(),
        context.getConnection(),
        context.assignmentOrNull(),
        source,
        readAttributeValues(context),
        attachmentGuid,
        sortField,
        listener);
  }

  /**
   * Same as buildAttributesWithOptions with honorReadOnlyAttributes false, so a submitted value is
   * accepted only where the permission allows writing.
   */
  public Map<String, DynamicAttribute2> buildAttributesFromParams(
      ContextManager ctxManager,
      Connection connection,
      User user,
      AttributeSource source,
      Map<DynamicAttribute, String> rawAttributes,
      String attachmentGuid,
      String sortField,
      AttributeListener listener) {
    return buildAttributesWithOptions(
        ctxManager,
        connection,
        user,
        source,
        rawAttributes,
        false, // honorReadOnlyAttributes
        attachmentGuid,
        sortField,
        listener);
  }

  /**
   * Builds one DynamicAttribute2 per submitted attribute, keyed by attribute ID. The submitted
   * value wins where the permission allows; otherwise, depending on scope, the value comes from
   * the source (transcript, module, organization) or from stored session values. An exception for
   * one attribute leads to a per-scope fallback and a listener event, and the loop then moves on
   * to the next entry.
   */
  public Map<String, DynamicAttribute2> buildAttributesWithOptions(
      ContextManager ctxManager,
      Connection connection,
      User user,
      AttributeSource source,
      Map<DynamicAttribute, String> rawAttributes,
      boolean honorReadOnlyAttributes,
      String attachmentGuid,
      String sortField,
      AttributeListener listener) {
    // Reads the shared counter before the loop. The value it had on entry governs every continue
    // and break below, even though the counter is changed at the end.
    int flag = getCounter();
    Map<String, DynamicAttribute2> formAttributes = Maps.newHashMap();
    // Permissions are keyed by attribute ID and looked up per entry below. An ID missing from this
    // map makes cap null, so the call on it throws NullPointerException, which the
    // RuntimeException branch handles.
    Map<String, ObjectPermission> permissions =
            AttributeLoader.loadPermissions(
                connection,
                ctxManager,
                user,
                rawAttributes.keySet(),
                scope);
    // The handler rethrows unchanged, so a NumberFormatException from load reaches the caller
    // instead of the per-attribute fallbacks.
    try {
      // source attributes are not loaded for certificate awards
      if (scope != AttributeScope.CERTIFICATE_AWARD) {
        // Must run before the loop, because the transcript, module and organization branches and
        // both fallbacks read values from the source.
        source.load(connection);
      }
    } catch (NumberFormatException e) {
      throw e;
    }
    // Stored values for the attachment GUID, read for every scope but used only by the SESSION
    // branch; an ID with no stored value yields null.
    Map<String, String> sessionAttributes =
        new AttributeValueDao(connection).loadValues(attachmentGuid, sortField);
    // Entries are visited in the raw map's unspecified order, and a later put for the same ID
    // replaces an earlier one.
    for (Map.Entry<DynamicAttribute, String> attributeValueEntry : rawAttributes.entrySet()) {
      DynamicAttribute attribute = attributeValueEntry.getKey();
      String attributeValue = attributeValueEntry.getValue();
      try {
        ObjectPermission cap = permissions.get(attribute.getAttributeId());
        // the permission decides whether the submitted value is taken
        boolean useSubmittedValue =
            honorReadOnlyAttributes ? cap.canOverrideReadOnly() : cap.canWrite();

        if (useSubmittedValue) {
          // Validates the submitted value against the attribute type before anything is put. An
          // exception here skips the rest of this entry's try block and selects one of the
          // fallbacks below.
          attribute.checkType(attributeValue);
          if (attribute.getType() == AttributeType.DROP_DOWN) {
            DynamicAttribute2 att2DD = new DropDownAttributeValue(attribute, attributeValue);
            formAttributes.put(attribute.getAttributeId(), att2DD);
            // With a zero counter, the drop-down object is this entry's final value. With a
            // nonzero counter, control falls through and the generic value object put next
            // replaces it.
            if (flag == 0) continue;
          }
          DynamicAttribute2 att2 = new DynamicAttribute2(attribute.getAttributeId(), attributeValue, attribute.getType());
          formAttributes.put(attribute.getAttributeId(), att2);
          // With a nonzero counter, control also falls into the scope branches below, which can
          // overwrite the submitted value with the source or session value.
          if (flag == 0) continue;
        }

        // Without write permission, transcript attributes take the source's current value.
        if (scope == AttributeScope.TRANSCRIPT) {
          DynamicAttribute2 att2TS = new DynamicAttribute2(attribute.getAttributeId(), source.getAttribute(attribute.getAttributeId()).getValue(), attribute.getType());
          formAttributes.put(attribute.getAttributeId(), att2TS);
          if (flag == 0) continue;
        }
        // Copy stored session attributes to the form
        if (scope == AttributeScope.SESSION) {
          DynamicAttribute2 att2S = new DynamicAttribute2(attribute.getAttributeId(), sessionAttributes.get(attribute.getAttributeId()), attribute.getType());
          formAttributes.put(attribute.getAttributeId(), att2S);
          if (flag == 0) continue;
        }

        // Copy module/org attributes from the source to the form
        if (scope == AttributeScope.MODULE) {
          DynamicAttribute2 att2M = new DynamicAttribute2(attribute.getAttributeId(), source.getAttribute(attribute.getAttributeId()).getValue(), attribute.getType());
          formAttributes.put(attribute.getAttributeId(), att2M);
          if (flag == 0) continue;
        }

        // This last branch has no continue. Scopes matched by no branch, such as QUESTION or
        // CERTIFICATE_AWARD without permission, get no entry on the normal path.
        if (scope == AttributeScope.ORGANIZATION) {
          formAttributes.put(
              attribute.getAttributeId(),
              new DynamicAttribute2(
                  attribute.getAttributeId(), source.getAttribute(attribute.getAttributeId()).getValue(), attribute.getType()));
        }
      } catch (NumberFormatException nfe) {
        // This handler must stay ahead of the RuntimeException one, because NumberFormatException
        // is a RuntimeException subclass. These three scopes keep the submitted value, and with a
        // nonzero counter the source value then replaces it.
        if (scope == AttributeScope.ORGANIZATION
            || scope == AttributeScope.QUESTION
            || scope == AttributeScope.CERTIFICATE_AWARD) {
          formAttributes.put(
              attribute.getAttributeId(),
              new DynamicAttribute2(attribute.getAttributeId(), attributeValue, attribute.getType()));
          if (flag != 0) {
            formAttributes.put(
                attribute.getAttributeId(),
                new DynamicAttribute2(
                    attribute.getAttributeId(), source.getAttribute(attribute.getAttributeId()).getValue(), attribute.getType()));
          }
        } else {
          // Every other scope falls back to the source value.
          formAttributes.put(
              attribute.getAttributeId(),
              new DynamicAttribute2(
                  attribute.getAttributeId(), source.getAttribute(attribute.getAttributeId()).getValue(), attribute.getType()));
        }
        // The listener is optional; a non-null listener receives an AttributeAddedEvent for each
        // attribute handled by this fallback.
        if (listener != null) {
          listener.handle(new AttributeAddedEvent(attribute));
        }
      } catch (RuntimeException rte) {
        // Any other runtime failure, including the null-permission case, keeps the submitted value
        // only for certificate awards.
        if (scope == AttributeScope.CERTIFICATE_AWARD) {
          formAttributes.put(
              attribute.getAttributeId(),
              new DynamicAttribute2(attribute.getAttributeId(), attributeValue, attribute.getType()));
          if (flag != 0) {
            formAttributes.put(
                attribute.getAttributeId(),
                new DynamicAttribute2(
                    attribute.getAttributeId(), source.getAttribute(attribute.getAttributeId()).getValue(), attribute.getType()));
          }
        } else {
          formAttributes.put(
              attribute.getAttributeId(),
              new DynamicAttribute2(
                  attribute.getAttributeId(), source.getAttribute(attribute.getAttributeId()).getValue(), attribute.getType()));
        }
        // Reported as an AttributeErrorEvent, which lets callers tell this fallback apart from the
        // number-format one.
        if (listener != null) {
          listener.handle(new AttributeErrorEvent(attribute));
        }
      }
      // With a zero counter, every entry is processed; with a nonzero counter, the method returns
      // after one entry.
      if (flag != 0) break;
    }
    // Outside a view context, the counter becomes its entry value plus one. A first call therefore
    // moves it from 0 to 1, after which getFlag returns 0 and the loops in this class take their
    // first-entry-only paths.
    if (ViewContext.getCurrent() == null) {
      setCounter(flag + 1);
    }
    return formAttributes;
  }

  /**
   * Request-driven counterpart of buildAttributes that returns plain string values instead of
   * attribute objects; parameter handling is the same.
   */
  public Map<String, String> buildAttributeValues(
      TransactionContext context,
      AttributeSource source,
      AttributeListener listener) {
    String sortField = context.getStringParameter(decode(-4158, -1466), decode(-4153, 3767));
    String attachmentGuid = context.getStringParameter(decode(-4155, 19092), "");
    return buildAttributeValuesFromParams(
        context.getContextManager(),
        context.getConnection(),
        context.assignmentOrNull(),
        source,
        readAttributeValues(context),
        attachmentGuid,
        sortField,
        listener);
  }

  /**
   * Passes honorReadOnlyAttributes false, as buildAttributesFromParams does.
   */
  public Map<String, String> buildAttributeValuesFromParams(
      ContextManager ctxManager,
      Connection connection,
      User user,
      AttributeSource source,
      Map<DynamicAttribute, String> rawAttributes,
      String attachmentGuid,
      String sortField,
      AttributeListener listener) {
    return buildAttributeValuesWithOptions(
        ctxManager,
        connection,
        user,
        source,
        rawAttributes,
        false, // honorReadOnlyAttributes
        attachmentGuid,
        sortField,
        listener);
  }

  /**
   * Builds the attribute objects through buildAttributesWithOptions and flattens them to an
   * ID-to-value string map.
   */
  public Map<String, String> buildAttributeValuesWithOptions(
      ContextManager ctxManager,
      Connection connection,
      User user,
      AttributeSource source,
      Map<DynamicAttribute, String> rawAttributes,
      boolean honorReadOnlyAttributes,
      String attachmentGuid,
      String sortField,
      AttributeListener listener) {
    Map<String, String> attributeValues = Maps.newHashMap();
    // Captured before buildAttributesWithOptions runs, so it holds the counter as it was before
    // that call may advance it.
    int flag = getCounter();
    Map<String, DynamicAttribute2> attributes =
        buildAttributesWithOptions(
                ctxManager,
                connection,
                user,
                source,
                rawAttributes,
                honorReadOnlyAttributes,
                attachmentGuid,
                sortField,
                listener);
    for (Map.Entry<String, DynamicAttribute2> attribute : attributes.entrySet()) {
      // Each object's value is read through getValue, whether it is a drop-down, file or generic
      // value object.
      attributeValues.put(attribute.getKey(), attribute.getValue().getValue());
      // A zero counter copies every entry; otherwise only the first in map order is copied.
      if (flag != 0) break;
    }
    return attributeValues;
  }

  /**
   * The criteria builder fills the criteria map and returns criterion objects, and each criterion
   * then parses its own values from the request.
   */
  public CriteriaMap buildCriteria(
      TransactionContext context,
      AttributeScope criteriaScope,
      ObjectType queriedObjectType,
      AttributeContext attributeContext,
      ObjectScoper scoper) {
    int flag = getFlag();
    CriteriaMap criteria = new CriteriaMap();
    // The context's user, title format and permitted object pool are handed on, together with the
    // literal true and a decoded string.
    List<SearchCriterion> criterionList =
        SearchCriteriaBuilder.buildCriteria(
            criteria,
            context.getContextManager(),
            context.getConnection(),
            context.getUserSession().getUser(),
            context.getTitleAndIdFormat(),
            true,
            decode(-4156, -20318),
            criteriaScope,
            queriedObjectType,
            attributeContext,
            scoper,
            context.getPermittedObjectPool());
    for (SearchCriterion criterion : criterionList) {
      try {
        // Parsing must come before reading the criteria data, because that data comes from the
        // parsed request values.
        criterion.parse(context);
        if (criterion instanceof DynamicAttributeCriteria) {
          // In this loop, only dynamic attribute criteria add data to the returned map.
          criteria.addAll(((DynamicAttributeCriteria) criterion).getCriteriaData());
        }
      } catch (NumberFormatException e) {
        // Rethrown unchanged, so one parse failure ends the whole build.
        throw e;
      }
      // getFlag is 0 once the counter is nonzero. A decoded message is then reported to the view
      // context, and only the first criterion is parsed.
      if (flag == 0) {
        ViewContext.report(decode(-4157, -7709));
        break;
      }
    }
    return criteria;
  }

  /**
   * Convenience form that passes a null scoper straight on to the criteria builder.
   */
  public CriteriaMap buildCriteriaDefault(
      TransactionContext context,
      AttributeScope criteriaScope,
      ObjectType queriedObjectType,
      AttributeContext attributeContext) {
    return buildCriteria(context, criteriaScope, queriedObjectType, attributeContext, null);
  }

  /**
   * Builds the attribute objects for file attribute types.
   *
   * @param attributeDefinitions  - Attributes definitions in the interface
   * @param attributes - Built attributes previously
   * @param guidToFileEntryMap - File entries for the given UUIDS per file attribute
   */
  public static void resolveFileAttributes(
      ImmutableMap<String, DynamicAttribute> attributeDefinitions,
      Map<String, DynamicAttribute2> attributes,
      Map<String, FileEntry> guidToFileEntryMap) {
    // Same counter rule as the other loops; it is read once before the scan.
    int flag = getCounter();
    for (String id : attributes.keySet()) {
      // Every key in attributes must have a definition; a missing one makes definitionAtt null,
      // and getType then throws NullPointerException.
      DynamicAttribute definitionAtt = attributeDefinitions.get(id);
      if (definitionAtt.getType() == AttributeType.FILE) {
        DynamicAttribute2 att = attributes.get(id);
        try {
          if (att != null && StringUtils.isNotBlank(att.getValue())) {
            // The stored value is used as a GUID key. A GUID absent from guidToFileEntryMap
            // produces a FileAttributeValue built with a null entry.
            att = new FileAttributeValue(id, guidToFileEntryMap.get(att.getValue()));
            // Only keys already in the map are replaced, so the set of IDs is unchanged.
            attributes.put(id, att);
          }
        } catch (NumberFormatException e) {
          throw e;
        }
      }
      // A nonzero counter ends the scan after the first ID.
      if (flag != 0) break;
    }
  }

  /**
   * Shared by every instance and every static method. It is zero after class initialization and
   * changes only through setCounter, which buildAttributesWithOptions calls outside a view
   * context.
   */
  private static int counter;

  /**
   * Public, so any caller can switch the class between its all-entries and first-entry-only
   * behaviour.
   */
  public static void setCounter(int i) {
    counter = i;
  }

  public static int getCounter() {
    return counter;
  }

  /**
   * Seven masked entries, filled once by the static block below; decode reads them by slot index
   * and never changes them.
   */
  private static final String[] encodedStrings;

  static {
    // Sized for the seven slots decode can address; count is the next free slot.
    String[] encoded = new String[7];
    int count = 0;
    String chars = "";
    int length = chars.length();
    // The first segment has length 3; after that, each segment's length is read from the character
    // that follows it.
    int segmentLength = 3;
    setCounter(0);
    int scanIndex = -1;
    // seed is combined with the per-position mask, and the second block uses a different seed.
    int seed = 129;
    boolean lastBlock = false;
    // Splits the encoded blocks into segments and unmasks each segment
    while (true) {
      scanIndex++;
      // scanIndex has just moved past the length character, or to 0 at the start, so the substring
      // begins at the segment's first character.
      char[] values = chars.substring(scanIndex, scanIndex + segmentLength).toCharArray();
      int i = 0;
      do {
        int mask;
        // Masks repeat every seven positions, so position 7 uses the same mask as position 0.
        switch (i % 7) {
          case 0: mask = 145; break;
          case 1: mask = 240; break;
          case 2: mask = 155; break;
          case 3: mask = 187; break;
          case 4: mask = 2; break;
          case 5: mask = 198; break;
          default: mask = 20; break;
        }
        // Each character is XORed with both seed and mask; for example, seed 129 and mask 20 give
        // a combined XOR value of 149.
        values[i] ^= seed ^ mask;
        i++;
      } while (i < values.length);
      // Interned, so equal entries share one instance.
      String buffer = new String(values).intern();
      encoded[count++] = buffer;
      scanIndex += segmentLength;
      // While the block has more data, the next segment length is read and the loop continues.
      if (scanIndex < length) {
        segmentLength = chars.charAt(scanIndex);
        continue;
      }
      // Stops after the second block; otherwise the code below switches to it.
      if (lastBlock) {
        break;
      }
      // Second block: scan state is reset, seed becomes 163, and the block is marked as the last.
      chars = "";
      length = chars.length();
      segmentLength = 3;
      scanIndex = -1;
      seed = 163;
      lastBlock = true;
    }
    // Assigned once, after every segment has been unmasked.
    encodedStrings = encoded;
  }

  private static final String[] decodedStrings;

  static {
    // Cache of decoded strings; a slot stays null until decode first fills it.
    decodedStrings = new String[7];
  }

  /**
   * Returns its argument unchanged; getFlag's handler uses it to rethrow.
   */
  private static NumberFormatException unwrap(NumberFormatException x) {
    return x;
  }

  /**
   * Returns the string for a key, decoding it on first use and serving later calls from
   * decodedStrings. The key picks the slot and the tag supplies the two starting XOR keys, but
   * only the first decoded result per slot is cached, whatever tag later calls pass.
   */
  private static String decode(int key, int tag) {
    // XORs with a constant and keeps the low 16 bits; callers must pass keys that land in 0 to 6,
    // since both tables hold seven slots.
    int slotIndex = (key ^ 0xffffefc7) & 0xffff;
    if (decodedStrings[slotIndex] == null) {
      char[] values = encodedStrings[slotIndex].toCharArray();
      int seedA;
      // The low byte of the first character selects seedA from a 256-way table; only byte 255
      // reaches the default.
      switch (values[0] & 0xff) {
        case 0: seedA = 2; break;
        case 1: seedA = 234; break;
        case 2: seedA = 121; break;
        case 3: seedA = 200; break;
        case 4: seedA = 8; break;
        case 5: seedA = 252; break;
        case 6: seedA = 56; break;
        case 7: seedA = 104; break;
        case 8: seedA = 66; break;
        case 9: seedA = 13; break;
        case 10: seedA = 85; break;
        case 11: seedA = 218; break;
        case 12: seedA = 133; break;
        case 13: seedA = 55; break;
        case 14: seedA = 244; break;
        case 15: seedA = 1; break;
        case 16: seedA = 205; break;
        case 17: seedA = 12; break;
        case 18: seedA = 57; break;
        case 19: seedA = 211; break;
        case 20: seedA = 107; break;
        case 21: seedA = 167; break;
        case 22: seedA = 162; break;
        case 23: seedA = 127; break;
        case 24: seedA = 204; break;
        case 25: seedA = 117; break;
        case 26: seedA = 137; break;
        case 27: seedA = 3; break;
        case 28: seedA = 86; break;
        case 29: seedA = 71; break;
        case 30: seedA = 61; break;
        case 31: seedA = 11; break;
        case 32: seedA = 25; break;
        case 33: seedA = 38; break;
        case 34: seedA = 148; break;
        case 35: seedA = 193; break;
        case 36: seedA = 150; break;
        case 37: seedA = 166; break;
        case 38: seedA = 139; break;
        case 39: seedA = 98; break;
        case 40: seedA = 198; break;
        case 41: seedA = 64; break;
        case 42: seedA = 155; break;
        case 43: seedA = 50; break;
        case 44: seedA = 73; break;
        case 45: seedA = 106; break;
        case 46: seedA = 233; break;
        case 47: seedA = 183; break;
        case 48: seedA = 80; break;
        case 49: seedA = 124; break;
        case 50: seedA = 120; break;
        case 51: seedA = 254; break;
        case 52: seedA = 229; break;
        case 53: seedA = 49; break;
        case 54: seedA = 79; break;
        case 55: seedA = 96; break;
        case 56: seedA = 92; break;
        case 57: seedA = 172; break;
        case 58: seedA = 42; break;
        case 59: seedA = 189; break;
        case 60: seedA = 83; break;
        case 61: seedA = 246; break;
        case 62: seedA = 97; break;
        case 63: seedA = 238; break;
        case 64: seedA = 165; break;
        case 65: seedA = 68; break;
        case 66: seedA = 220; break;
        case 67: seedA = 230; break;
        case 68: seedA = 6; break;
        case 69: seedA = 27; break;
        case 70: seedA = 74; break;
        case 71: seedA = 215; break;
        case 72: seedA = 217; break;
        case 73: seedA = 109; break;
        case 74: seedA = 149; break;
        case 75: seedA = 176; break;
        case 76: seedA = 241; break;
        case 77: seedA = 224; break;
        case 78: seedA = 78; break;
        case 79: seedA = 196; break;
        case 80: seedA = 140; break;
        case 81: seedA = 168; break;
        case 82: seedA = 190; break;
        case 83: seedA = 14; break;
        case 84: seedA = 36; break;
        case 85: seedA = 4; break;
        case 86: seedA = 207; break;
        case 87: seedA = 156; break;
        case 88: seedA = 17; break;
        case 89: seedA = 70; break;
        case 90: seedA = 197; break;
        case 91: seedA = 201; break;
        case 92: seedA = 174; break;
        case 93: seedA = 112; break;
        case 94: seedA = 182; break;
        case 95: seedA = 202; break;
        case 96: seedA = 188; break;
        case 97: seedA = 222; break;
        case 98: seedA = 59; break;
        case 99: seedA = 93; break;
        case 100: seedA = 239; break;
        case 101: seedA = 89; break;
        case 102: seedA = 37; break;
        case 103: seedA = 227; break;
        case 104: seedA = 213; break;
        case 105: seedA = 39; break;
        case 106: seedA = 54; break;
        case 107: seedA = 99; break;
        case 108: seedA = 24; break;
        case 109: seedA = 23; break;
        case 110: seedA = 47; break;
        case 111: seedA = 63; break;
        case 112: seedA = 53; break;
        case 113: seedA = 163; break;
        case 114: seedA = 130; break;
        case 115: seedA = 44; break;
        case 116: seedA = 113; break;
        case 117: seedA = 178; break;
        case 118: seedA = 161; break;
        case 119: seedA = 232; break;
        case 120: seedA = 90; break;
        case 121: seedA = 184; break;
        case 122: seedA = 179; break;
        case 123: seedA = 40; break;
        case 124: seedA = 33; break;
        case 125: seedA = 141; break;
        case 126: seedA = 152; break;
        case 127: seedA = 243; break;
        case 128: seedA = 116; break;
        case 129: seedA = 181; break;
        case 130: seedA = 43; break;
        case 131: seedA = 15; break;
        case 132: seedA = 154; break;
        case 133: seedA = 62; break;
        case 134: seedA = 146; break;
        case 135: seedA = 16; break;
        case 136: seedA = 206; break;
        case 137: seedA = 143; break;
        case 138: seedA = 88; break;
        case 139: seedA = 69; break;
        case 140: seedA = 177; break;
        case 141: seedA = 236; break;
        case 142: seedA = 145; break;
        case 143: seedA = 144; break;
        case 144: seedA = 94; break;
        case 145: seedA = 132; break;
        case 146: seedA = 111; break;
        case 147: seedA = 164; break;
        case 148: seedA = 87; break;
        case 149: seedA = 29; break;
        case 150: seedA = 95; break;
        case 151: seedA = 75; break;
        case 152: seedA = 231; break;
        case 153: seedA = 186; break;
        case 154: seedA = 108; break;
        case 155: seedA = 125; break;
        case 156: seedA = 249; break;
        case 157: seedA = 5; break;
        case 158: seedA = 123; break;
        case 159: seedA = 52; break;
        case 160: seedA = 210; break;
        case 161: seedA = 32; break;
        case 162: seedA = 101; break;
        case 163: seedA = 228; break;
        case 164: seedA = 129; break;
        case 165: seedA = 10; break;
        case 166: seedA = 185; break;
        case 167: seedA = 223; break;
        case 168: seedA = 41; break;
        case 169: seedA = 248; break;
        case 170: seedA = 135; break;
        case 171: seedA = 51; break;
        case 172: seedA = 77; break;
        case 173: seedA = 72; break;
        case 174: seedA = 114; break;
        case 175: seedA = 30; break;
        case 176: seedA = 91; break;
        case 177: seedA = 151; break;
        case 178: seedA = 9; break;
        case 179: seedA = 138; break;
        case 180: seedA = 240; break;
        case 181: seedA = 158; break;
        case 182: seedA = 199; break;
        case 183: seedA = 187; break;
        case 184: seedA = 31; break;
        case 185: seedA = 126; break;
        case 186: seedA = 82; break;
        case 187: seedA = 180; break;
        case 188: seedA = 21; break;
        case 189: seedA = 255; break;
        case 190: seedA = 0; break;
        case 191: seedA = 34; break;
        case 192: seedA = 221; break;
        case 193: seedA = 84; break;
        case 194: seedA = 46; break;
        case 195: seedA = 76; break;
        case 196: seedA = 100; break;
        case 197: seedA = 212; break;
        case 198: seedA = 216; break;
        case 199: seedA = 105; break;
        case 200: seedA = 134; break;
        case 201: seedA = 22; break;
        case 202: seedA = 7; break;
        case 203: seedA = 253; break;
        case 204: seedA = 242; break;
        case 205: seedA = 128; break;
        case 206: seedA = 118; break;
        case 207: seedA = 169; break;
        case 208: seedA = 102; break;
        case 209: seedA = 35; break;
        case 210: seedA = 103; break;
        case 211: seedA = 131; break;
        case 212: seedA = 48; break;
        case 213: seedA = 115; break;
        case 214: seedA = 18; break;
        case 215: seedA = 208; break;
        case 216: seedA = 247; break;
        case 217: seedA = 65; break;
        case 218: seedA = 237; break;
        case 219: seedA = 235; break;
        case 220: seedA = 214; break;
        case 221: seedA = 226; break;
        case 222: seedA = 225; break;
        case 223: seedA = 58; break;
        case 224: seedA = 136; break;
        case 225: seedA = 81; break;
        case 226: seedA = 251; break;
        case 227: seedA = 250; break;
        case 228: seedA = 110; break;
        case 229: seedA = 26; break;
        case 230: seedA = 45; break;
        case 231: seedA = 153; break;
        case 232: seedA = 245; break;
        case 233: seedA = 175; break;
        case 234: seedA = 147; break;
        case 235: seedA = 122; break;
        case 236: seedA = 170; break;
        case 237: seedA = 20; break;
        case 238: seedA = 160; break;
        case 239: seedA = 157; break;
        case 240: seedA = 119; break;
        case 241: seedA = 194; break;
        case 242: seedA = 60; break;
        case 243: seedA = 171; break;
        case 244: seedA = 159; break;
        case 245: seedA = 191; break;
        case 246: seedA = 173; break;
        case 247: seedA = 195; break;
        case 248: seedA = 209; break;
        case 249: seedA = 28; break;
        case 250: seedA = 203; break;
        case 251: seedA = 19; break;
        case 252: seedA = 67; break;
        case 253: seedA = 142; break;
        case 254: seedA = 219; break;
        default: seedA = 192; break;
      }
      // The low byte of tag minus seedA, wrapped into 0 to 255: a low byte of 10 with seedA 20
      // gives -10, which becomes 246.
      int key1 = (tag & 0xff) - seedA;
      if (key1 < 0) key1 += 256;
      key1 = key1 & 0xff;
      // Same arithmetic for the second byte of tag.
      int key2 = ((tag & 0xffff) >>> 8) - seedA;
      if (key2 < 0) key2 += 256;
      key2 = key2 & 0xff;
      // Even positions use key1 and odd positions use key2, so two interleaved key streams run
      // independently.
      for (int i = 0; i < values.length; i++) {
        if (i % 2 == 0) {
          values[i] ^= key1;
          // After each character, the key is rotated right by three bits within a byte and then
          // XORed with the decoded character; key 9 rotates to 33 before the XOR.
          key1 = ((key1 >>> 3) | (key1 << 5)) ^ values[i];
          // Masking keeps the key in 0 to 255, dropping bits shifted above bit 7 and any high bits
          // of the character.
          key1 = key1 & 0xff;
        } else {
          values[i] ^= key2;
          key2 = ((key2 >>> 3) | (key2 << 5)) ^ values[i];
          key2 = key2 & 0xff;
        }
      }
      // Interned and cached, so later calls return the same instance without decoding again.
      decodedStrings[slotIndex] = new String(values).intern();
    }
    return decodedStrings[slotIndex];
  }

  /**
   * Maps the counter to a loop flag: 78 while the counter is zero, 0 otherwise. Callers only test
   * whether the flag is 0.
   */
  public static int getFlag() {
    int current = getCounter();
    try {
      if (current == 0) {
        return 78;
      }
      return 0;
    } catch (NumberFormatException x) {
      // Rethrown unchanged through unwrap.
      throw unwrap(x);
    }
  }
}
