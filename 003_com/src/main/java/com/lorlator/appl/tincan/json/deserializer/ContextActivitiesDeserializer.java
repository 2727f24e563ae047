/*
 * Converts a JSON object holding context activities into a TincanJsonContextActivities, reading
 * one key for each ContextActivityType in the order given by values(). deserialize walks the types
 * and hands each key to readActivities. readActivities skips a key that is missing or null. It
 * stores a single object as a one-element list and deserializes an array element by element
 * through the Gson context. The static strings array is shared by all instances and acts as a
 * switch: when it is null, both loops stop after one pass and logMessage is logged.
 */
package com.lorlator.appl.tincan.json.deserializer;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.lorlator.appl.tincan.ContextActivityType;
import com.lorlator.appl.tincan.json.TincanJsonContextActivities;
import com.lorlator.appl.tincan.json.TincanJsonObject;
import com.lorlator.view.ViewContext;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class ContextActivitiesDeserializer implements JsonDeserializer<TincanJsonContextActivities> {

  /**
   * Shared by all instances; the code only checks whether it is null, which decides if the loops
   * run to the end or stop after one pass.
   */
  private static String[] strings;
  /**
   * Assigned once by the static initializer and passed to ViewContext.log when deserialize stops
   * early.
   */
  private static final String logMessage;

  @Override
  public TincanJsonContextActivities deserialize(JsonElement json, Type type,
      JsonDeserializationContext context) throws JsonParseException {
    // Read once per call, so a single null check governs the whole loop over the types.
    String[] arrstring = ContextActivitiesDeserializer.getStrings();
    TincanJsonContextActivities tActivities = new TincanJsonContextActivities();
    JsonObject jObject = json.getAsJsonObject();
    ContextActivityType[] activityTypes = ContextActivityType.values();
    int typeCount = activityTypes.length;
    int typeIndex = 0;
    while (typeIndex < typeCount) {
      ContextActivityType activityType = activityTypes[typeIndex];
      this.readActivities(activityType.getKey(), context, tActivities, jObject);
      ++typeIndex;
      // With strings null, only the first type's key is read before logging and returning.
      if (arrstring == null) {
        ViewContext.log(logMessage);
        break;
      }
    }
    return tActivities;
  }

  private void readActivities(String activityTypeName, JsonDeserializationContext context, TincanJsonContextActivities tActivities, JsonObject jObject) {
    String[] arrstring = ContextActivitiesDeserializer.getStrings();
    try {
      // A missing key and an explicit JSON null both leave that type unset in tActivities.
      if (!jObject.has(activityTypeName)) {
        return;
      }
      if (jObject.get(activityTypeName).isJsonNull()) {
        return;
      }
      // A lone object is wrapped, so an object under a key gives a list of size 1, while an array
      // of three objects gives size 3.
      if (jObject.get(activityTypeName).isJsonObject()) {
        TincanJsonObject activity = context.deserialize(jObject.get(activityTypeName).getAsJsonObject(), TincanJsonObject.class);
        List<TincanJsonObject> activityList = Lists.newArrayList(Collections.singleton(activity));
        tActivities.setActivities(ContextActivityType.fromKey(activityTypeName), activityList);
        // When strings is null the method falls through; an object value is not an array, so the
        // next check returns.
        if (arrstring != null) return;
      }
      if (!jObject.get(activityTypeName).isJsonArray()) {
        return;
      }
    }
    catch (JsonParseException jsonParseException) {
      // unwrapException returns the same exception, so nested parse failures reach Gson unchanged.
      throw ContextActivitiesDeserializer.unwrapException(jsonParseException);
    }
    // Reached only for an array value; the catch above does not cover this part, so exceptions
    // here propagate directly.
    JsonArray activities = jObject.get(activityTypeName).getAsJsonArray();
    List<TincanJsonObject> tActivityList = Lists.newArrayList();
    int i = 0;
    while (i < activities.size()) {
      // Each element must be a JSON object; Gson's getAsJsonObject throws IllegalStateException
      // for strings, numbers or nested arrays.
      tActivityList.add(context.deserialize(activities.get(i).getAsJsonObject(), TincanJsonObject.class));
      ++i;
      // With strings null, only the first element is kept.
      if (arrstring == null) break;
    }
    // An empty array stores an empty list rather than leaving the type unset.
    tActivities.setActivities(ContextActivityType.fromKey(activityTypeName), tActivityList);
  }

  /**
   * @param stringsNew the new strings
   */
  public static void setStrings(String[] stringsNew) {
    ContextActivitiesDeserializer.strings = stringsNew;
  }

  /**
   * @return the strings
   */
  public static String[] getStrings() {
    return strings;
  }

  /**
   * Returns the given exception unchanged.
   */
  private static JsonParseException unwrapException(JsonParseException exception) {
    return exception;
  }

  // Decodes the log message
  static {
    // Runs before any instance method and gives getStrings a non-null two-slot array, so by
    // default every type and element is read.
    ContextActivitiesDeserializer.setStrings(new String[2]);
    char[] arrc = "".toCharArray();
    int n = arrc.length;
    int n2 = 0;
    int n4 = 61;
    int n3 = n > 1 ? 1 : 0;
    while (true) {
      if (n3 == 0) {
        char[] arrc4 = arrc;
        int n5 = n2;
        while (true) {
          int n7 = arrc4[n5];
          int n8;
          switch (n2 % 7) {
            case 0:
              n8 = 31;
              break;
            case 1:
              n8 = 191;
              break;
            case 2:
              n8 = 251;
              break;
            case 3:
              n8 = 179;
              break;
            case 4:
              n8 = 159;
              break;
            case 5:
              n8 = 100;
              break;
            default:
              n8 = 100;
              break;
          }
          arrc4[n5] = (char) (n7 ^ n4 ^ n8);
          ++n2;
          if (n4 != 0) break;
          arrc4 = arrc;
          n5 = n4;
        }
        n3 = 1;
        continue;
      }
      if (n <= n2) {
        logMessage = new String(arrc).intern();
        break;
      }
      n3 = 0;
    }
  }
}
