package com.lorlator.core.competency;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlator.util.cache.factory.Holder;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

/**
 * The member of an auto-enroll-sub-module task's JSON data: the codes of the courses whose sub
 * modules are to be enrolled.
 */
public final class SessionMatcher {

	public static final Holder<Set<String>> Targets = new Codes("codes");

	private SessionMatcher() {
	}

	/** The JSON data of a task for the given codes. */
	public static JsonObject toJson(Set<String> codes) {
		JsonObject json = new JsonObject();
		json.add(Targets.getName(), Targets.toEntry(codes).getValue());
		return json;
	}

	/** A member holding a list of codes; none where absent. */
	static final class Codes extends Holder<Set<String>> {

		Codes(String name) {
			super(name);
		}

		@Override
		protected JsonElement toJson(Set<String> value) {
			// The value is not checked for null; a null set throws here, so no codes must be an
			// empty set.
			JsonArray array = new JsonArray();
			for (String code : value) {
				array.add(code);
			}
			return array;
		}

		@Override
		protected Set<String> fromJson(Optional<JsonElement> element) {
			// LinkedHashSet keeps the array's order and drops repeats: ["a","b","a"] reads as a,
			// b.
			Set<String> codes = new LinkedHashSet<>();
			// A missing member or a non-array reads as an empty set; a null inside the array makes
			// getAsString throw.
			element.filter(JsonElement::isJsonArray).ifPresent(e -> e.getAsJsonArray().forEach(code -> codes.add(code.getAsString())));
			return codes;
		}
	}
}
