/*
 * Converts a TincanJsonContextActivities into a JSON object with one key per ContextActivityType,
 * in values() order. Each key's value is the Gson serialization of that type's activity list. The
 * static ready flag steers the loop: while it is false, all keys are written; once setReady(true)
 * is called, only the first key is written and logMessage is logged.
 */
package com.lorlator.appl.tincan.json.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lorlator.appl.tincan.ContextActivityType;
import com.lorlator.appl.tincan.json.TincanJsonContextActivities;
import com.lorlator.view.ViewContext;

import java.lang.reflect.Type;

public class ContextActivitiesSerializer implements JsonSerializer<TincanJsonContextActivities> {

  /**
   * False after class initialization; setting it to true makes serialize stop after the first key.
   */
  private static boolean ready;
  private static final String logMessage;

  @Override
  public JsonElement serialize(TincanJsonContextActivities src, Type typeOfSrc, JsonSerializationContext context) {
    JsonObject jObject = new JsonObject();
    // Sampled once per call, so changing ready mid-call does not affect the loop in progress.
    boolean booleanValue = ContextActivitiesSerializer.isNotReady();
    ContextActivityType[] activityTypes = ContextActivityType.values();
    int typeCount = activityTypes.length;
    int typeIndex = 0;
    while (typeIndex < typeCount) {
      ContextActivityType activityType = activityTypes[typeIndex];
      // Every type's key is added, including types with no activities, holding whatever
      // context.serialize returns for getActivities.
      jObject.add(activityType.getKey(), context.serialize(src.getActivities(activityType)));
      ++typeIndex;
      // booleanValue is false only when ready is true; the loop then logs and stops after one key.
      if (!booleanValue) {
        ViewContext.log(logMessage);
        break;
      }
    }
    return jObject;
  }

  /**
   * @param readyNew the new ready flag
   */
  public static void setReady(boolean readyNew) {
    ContextActivitiesSerializer.ready = readyNew;
  }

  /**
   * @return the ready
   */
  public static boolean isReady() {
    return ready;
  }

  /**
   * @return true if not ready
   */
  public static boolean isNotReady() {
    // Inverse of isReady, used by serialize as its keep-looping condition.
    return ContextActivitiesSerializer.isReady() ? false : true;
  }

  // Decodes the log message
  static {
    // Sets the default so serialize writes all keys unless setReady(true) is called later.
    ContextActivitiesSerializer.setReady(false);
    char[] arrc = "".toCharArray();
    int n = arrc.length;
    int n2 = 0;
    int n4 = 103;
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
              n8 = 109;
              break;
            case 1:
              n8 = 194;
              break;
            case 2:
              n8 = 35;
              break;
            case 3:
              n8 = 10;
              break;
            case 4:
              n8 = 76;
              break;
            case 5:
              n8 = 201;
              break;
            default:
              n8 = 147;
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
