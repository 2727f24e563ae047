/*
 * Converts a list of NotificationItem to and from a JSON array holding one object per item. Each
 * of the six fields is read and written through its matching Guard field helper. parse and
 * serialize use the same six helpers, so an item round-trips as far as those helpers preserve its
 * values.
 */
package com.lorlator.core.notification;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlator.util.tracking.Lazy;

import java.util.List;
import java.util.Map;
import java.util.Optional;

final class NotificationItemListAdapter extends Lazy<List<NotificationItem>> {
  NotificationItemListAdapter(final String key) {
    super(key);
  }

  @Override
  protected List<NotificationItem> parse(final Optional<JsonElement> rawValue) {
    // A missing value gives an empty mutable list rather than null. A present value that is not an
    // array makes getAsJsonArray throw.
    JsonArray arr = rawValue.map(JsonElement::getAsJsonArray).orElse(null);
    List<NotificationItem> out = Lists.newArrayList();
    if (arr == null) return out;

    for (JsonElement element : arr) {
      // Every element must be a JSON object; any other element makes getAsJsonObject throw and
      // aborts the whole parse.
      JsonObject obj = element.getAsJsonObject();
      // Arguments follow NotificationItem's constructor order: module name, enabled, channel,
      // schedule, extra, param.
      out.add(new NotificationItem(
              Guard.ModuleNameField.read(obj),
              Guard.EnabledField.read(obj),
              Guard.ChannelField.read(obj),
              Guard.ScheduleField.read(obj),
              Guard.ExtraField.read(obj),
              Guard.ParamField.read(obj)));
    }
    return out;
  }

  @Override
  protected JsonElement serialize(final List<NotificationItem> payload) {
    JsonArray arr = new JsonArray();
    // Null and empty lists both become an empty array, which parse reads back as an empty list, so
    // null is not preserved.
    if (payload == null || payload.isEmpty()) return arr;

    for (NotificationItem item : payload) {
      JsonObject obj = new JsonObject();

      Map.Entry<String, JsonElement> e0 =
              Guard.ModuleNameField.toEntry(NotificationItem.moduleNameOf(item));
      // Each helper supplies both key and value, keeping key names in one place with the readers
      // parse uses; JsonObject.add replaces any existing entry under the same key.
      obj.add(e0.getKey(), e0.getValue());

      Map.Entry<String, JsonElement> e1 =
              Guard.EnabledField.toEntry(NotificationItem.enabledOf(item));
      obj.add(e1.getKey(), e1.getValue());

      Map.Entry<String, JsonElement> e2 =
              Guard.ChannelField.toEntry(NotificationItem.channelOf(item));
      obj.add(e2.getKey(), e2.getValue());

      Map.Entry<String, JsonElement> e3 =
              Guard.ScheduleField.toEntry(NotificationItem.scheduleOf(item));
      obj.add(e3.getKey(), e3.getValue());

      Map.Entry<String, JsonElement> e4 =
              Guard.ExtraField.toEntry(NotificationItem.extraOf(item));
      obj.add(e4.getKey(), e4.getValue());

      Map.Entry<String, JsonElement> e5 =
              Guard.ParamField.toEntry(NotificationItem.paramOf(item));
      obj.add(e5.getKey(), e5.getValue());

      arr.add(obj);
    }
    return arr;
  }
}
