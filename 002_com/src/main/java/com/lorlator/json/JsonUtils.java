/*
 * Static helpers for Gson JSON trees: copying members between objects, parsing UTF-8 byte or
 * character sources, and testing and fetching members with JSON null treated as absent. Two
 * Function readers turn elements into Timestamp or NavItem values. The class cannot be
 * instantiated.
 */
package com.lorlator.json;

import com.google.common.base.Optional;
import com.google.common.io.ByteSource;
import com.google.common.io.CharSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlator.appl.allocation.NavItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Map;
import java.util.function.Function;

public class JsonUtils {
	public static final Function<JsonElement,Timestamp> TIMESTAMP_READER = JsonUtils::toTimestamp;
	public static final Function<JsonElement,NavItem> MODEL_READER = JsonUtils::toModel;
	private static final String NO_INSTANCES_MESSAGE;

	/**
	 * Throws so that construction fails even when reached by reflection.
	 */
	private JsonUtils() {
		throw new AssertionError(NO_INSTANCES_MESSAGE);
	}

	/**
	 * Copies each member of otherObject into targetObject in place. A key present in both ends up
	 * with otherObject's value, since JsonObject.add replaces an existing member.
	 */
	public static JsonObject addAllMembers(JsonObject targetObject, JsonObject otherObject) {
		for (Map.Entry<String, JsonElement> element : otherObject.entrySet()) {
			targetObject.add(element.getKey(), element.getValue());
		}
		return targetObject;
	}

	/**
	 * Later objects win on key clashes: with obj1 {a:1} and obj2 {a:2}, destination ends with a:2.
	 */
	public static JsonObject mergeAll(JsonObject destination, JsonObject obj1, JsonObject obj2, JsonObject... other) {
		addAllMembers(destination, obj1);
		addAllMembers(destination, obj2);
		for (JsonObject item : other) {
			addAllMembers(destination, item);
		}
		return destination;
	}

	public static JsonElement parseJson(ByteSource input) throws IOException {
		return parseJson(input.asCharSource(StandardCharsets.UTF_8));
	}

	public static JsonElement parseJson(CharSource input) throws IOException {
		JsonParser parser = new JsonParser();
		// The reader is closed by try-with-resources even when parsing fails.
		try (BufferedReader r = input.openBufferedStream()) {
			return parser.parse(r);
		}
	}

	public static boolean hasMember(JsonObject owner, String memberName) {
		// A missing member and an explicit JSON null both yield false.
		JsonElement result = Optional.fromNullable(owner.get(memberName)).or(JsonNull.INSTANCE);
		return !result.isJsonNull();
	}

	public static Optional<JsonElement> getOptionalMember(JsonObject owner, String memberName) {
		JsonElement value = owner.get(memberName);
		return value == null || value.isJsonNull() ? Optional.<JsonElement>absent() : Optional.of(value);
	}

	public static JsonObject toJsonObject(Iterable<Map.Entry<String,JsonElement>> attrs) {
		JsonObject result = new JsonObject();

		for (Map.Entry<String,JsonElement> item : attrs) {
			result.add(item.getKey(), item.getValue());
		}
		return result;
	}

	private static NavItem toModel(JsonElement json) {
		return NavItem.fromKey(json.getAsString());
	}

	/**
	 * Reads the element as epoch milliseconds, so 1500 gives a Timestamp 1.5 seconds past the
	 * epoch.
	 */
	private static Timestamp toTimestamp(JsonElement json) {
		return new Timestamp(json.getAsLong());
	}

	// Decodes the obfuscated message text.
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;

		do {
			int key;
			switch(index % 7) {
			case 0:
				key = 223;
				break;
			case 1:
				key = 109;
				break;
			case 2:
				key = 32;
				break;
			case 3:
				key = 92;
				break;
			case 4:
				key = 37;
				break;
			case 5:
				key = 231;
				break;
			default:
				key = 187;
			}

			chars[index] = (char)(chars[index] ^ (242 ^ key));
			index++;
		} while (index < length);

		NO_INSTANCES_MESSAGE = (new String(chars)).intern();
	}
}
