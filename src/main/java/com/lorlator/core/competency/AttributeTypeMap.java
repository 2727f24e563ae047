package com.lorlator.core.competency;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lorlator.util.cache.factory.Holder;

import java.util.Optional;

/**
 * The members of an auto-exempt-modules task's JSON data: the modules to exempt (the rule) and
 * the reason given for it (the target).
 */
public final class AttributeTypeMap {

	public static final Holder<String> Rule = new Text("modules");
	public static final Holder<String> Target = new Text("reason");

	private AttributeTypeMap() {
	}

	/** The JSON data of a task for the given modules and reason. */
	public static JsonObject toJson(String rule, String target) {
		JsonObject json = new JsonObject();
		json.add(Rule.getName(), Rule.toEntry(rule).getValue());
		json.add(Target.getName(), Target.toEntry(target).getValue());
		return json;
	}

	/** A text member, null where absent. */
	static final class Text extends Holder<String> {

		/**
		 * Package-private so the other task-data classes of this package can reuse it for their
		 * text members.
		 */
		Text(String name) {
			super(name);
		}

		@Override
		protected JsonElement toJson(String value) {
			// A null value gives no element, which JsonObject.add stores as a JSON null member.
			return value == null ? null : new JsonPrimitive(value);
		}

		@Override
		protected String fromJson(Optional<JsonElement> element) {
			// A missing member and a JSON null both read as null; getAsString would throw on a
			// JsonNull.
			return element.filter(e -> !e.isJsonNull()).map(JsonElement::getAsString).orElse(null);
		}
	}
}
