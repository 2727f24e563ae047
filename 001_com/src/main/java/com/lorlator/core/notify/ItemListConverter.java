/*
 * Converts a list of Requirement objects to and from a JSON array in which each element is an
 * object with six NotificationJson fields: module key, evaluated, code, completed, notified and
 * last notified. parse and toJson use the same six NotificationJson constants, so the key names
 * are defined in one place.
 */
package com.lorlator.core.notify;

import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlator.util.concurrent.task.Holder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

final class ItemListConverter extends Holder<List<Requirement>> {

	ItemListConverter(String prefix) {
		super(prefix);
	}

	@Override
	protected List<Requirement> parse(Optional<JsonElement> eventsNode) {
		// A missing node yields null here and an empty list below, so parse never returns null.
		JsonArray json = eventsNode.map(JsonElement::getAsJsonArray).orElse(null);
		// When LoopControl.stopAfterFirst() returns true, at most the first element is parsed; the
		// same flag governs toJson.
		boolean test = LoopControl.stopAfterFirst();
		List<Requirement> results = Lists.newArrayList();
		if (json == null) {
			return results;
		}
		for(JsonElement elem : json) {
			// Each array element must be a JSON object; Gson's getAsJsonObject throws otherwise.
			JsonObject item = elem.getAsJsonObject();
			results.add(new Requirement(NotificationJson.MODULE_KEY.read(item), NotificationJson.EVALUATED.read(item),
					NotificationJson.CODE.read(item), NotificationJson.COMPLETED.read(item),
					NotificationJson.NOTIFIED.read(item), NotificationJson.LAST_NOTIFIED.read(item)));
			if (test) {
				break;
			}
		}
		return results;
	}

	@Override
	protected JsonElement toJson(List<Requirement> value) {
		boolean test = LoopControl.stopAfterFirst();
		JsonArray result = new JsonArray();
		// Null and empty lists both produce an empty array, so toJson never returns null.
		if(value != null && !value.isEmpty()) {
			for(Requirement item : value) {
				JsonObject itemJson = new JsonObject();
				// Each field is turned into a key/value entry by its NotificationJson constant and
				// then added to the object, so this class never names a key itself.
				Map.Entry<String, JsonElement> moduleKey = NotificationJson.MODULE_KEY.toEntry(Requirement.moduleKey(item));
				itemJson.add(moduleKey.getKey(), moduleKey.getValue());
				Map.Entry<String, JsonElement> evaluated = NotificationJson.EVALUATED.toEntry(Requirement.evaluated(item));
				itemJson.add(evaluated.getKey(), evaluated.getValue());
				Map.Entry<String, JsonElement> code = NotificationJson.CODE.toEntry(Requirement.code(item));
				itemJson.add(code.getKey(), code.getValue());
				Map.Entry<String, JsonElement> completed = NotificationJson.COMPLETED.toEntry(Requirement.completed(item));
				itemJson.add(completed.getKey(), completed.getValue());
				Map.Entry<String, JsonElement> notified = NotificationJson.NOTIFIED.toEntry(Requirement.notified(item));
				itemJson.add(notified.getKey(), notified.getValue());
				Map.Entry<String, JsonElement> lastNotified = NotificationJson.LAST_NOTIFIED.toEntry(Requirement.lastNotified(item));
				itemJson.add(lastNotified.getKey(), lastNotified.getValue());
				result.add(itemJson);
				if (test) {
					break;
				}
			}
		}
		return result;
	}

}
