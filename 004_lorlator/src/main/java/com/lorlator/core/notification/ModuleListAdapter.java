/*
 * Converts the list of NotificationModule values stored under one task field to and from a JSON
 * array, with one object per module. Keys come from the ActiveSessionNotificationFields entries.
 * read and write handle the same six fields, so a written list reads back with the same modules in
 * the same order.
 */
package com.lorlator.core.notification;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlator.util.cache.task.JsonField;

import java.util.List;
import java.util.Map;
import java.util.Optional;

final class ModuleListAdapter extends JsonField<List<NotificationModule>> {
	ModuleListAdapter(final String name) {
		super(name);
	}

	@Override
	protected List<NotificationModule> read(final Optional<JsonElement> data) {
		// An absent field gives a new, empty, mutable list, never null.
		JsonArray array = data.map(JsonElement::getAsJsonArray).orElse(null);
		List<NotificationModule> result = Lists.newArrayList();
		if (array == null) {
			return result;
		}
		for (JsonElement item : array) {
			// Each array element must be a JSON object, or getAsJsonObject throws.
			JsonObject object = item.getAsJsonObject();
			result.add(
				new NotificationModule(
					ActiveSessionNotificationFields.MODULE_TYPE.from(object),
					ActiveSessionNotificationFields.MODULE_VISIBLE.from(object).booleanValue(),
					ActiveSessionNotificationFields.MODULE_CODE.from(object),
					ActiveSessionNotificationFields.MODULE_TITLE.from(object),
					ActiveSessionNotificationFields.MODULE_URL.from(object),
					ActiveSessionNotificationFields.MODULE_LENGTH.from(object)
				)
			);
		}
		return result;
	}

	@Override
	protected JsonElement write(final List<NotificationModule> value) {
		JsonArray array = new JsonArray();
		// Null and empty lists both write an empty array, so writing null and reading it back
		// gives an empty list.
		if (value == null || value.isEmpty()) {
			return array;
		}
		for (NotificationModule item : value) {
			JsonObject object = new JsonObject();
			// toEntry returns the key and JSON value for a field. The fields are added in the
			// order type, visible, code, title, url, length.
			Map.Entry<String, JsonElement> typeEntry =
					ActiveSessionNotificationFields.MODULE_TYPE.toEntry(NotificationModule.typeOf(item));
			object.add(typeEntry.getKey(), typeEntry.getValue());
			Map.Entry<String, JsonElement> visibleEntry =
					ActiveSessionNotificationFields.MODULE_VISIBLE.toEntry(NotificationModule.isVisible(item));
			object.add(visibleEntry.getKey(), visibleEntry.getValue());
			Map.Entry<String, JsonElement> codeEntry =
					ActiveSessionNotificationFields.MODULE_CODE.toEntry(NotificationModule.codeOf(item));
			object.add(codeEntry.getKey(), codeEntry.getValue());
			Map.Entry<String, JsonElement> titleEntry =
					ActiveSessionNotificationFields.MODULE_TITLE.toEntry(NotificationModule.titleOf(item));
			object.add(titleEntry.getKey(), titleEntry.getValue());
			Map.Entry<String, JsonElement> urlEntry =
					ActiveSessionNotificationFields.MODULE_URL.toEntry(NotificationModule.urlOf(item));
			object.add(urlEntry.getKey(), urlEntry.getValue());
			Map.Entry<String, JsonElement> lengthEntry =
					ActiveSessionNotificationFields.MODULE_LENGTH.toEntry(NotificationModule.lengthOf(item));
			object.add(lengthEntry.getKey(), lengthEntry.getValue());
			array.add(object);
		}
		return array;
	}
}
