/*
 * Turns an extensions map into a map of Gson JSON trees with the same keys, using a Gson that
 * GsonFactory makes anew on each call.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lorlator.appl.tincan.json.GsonFactory;

import java.util.HashMap;
import java.util.Map;

class ExtensionsFunction extends ConverterFunction<Map<String,Object>,HashMap<String,JsonElement>> {

	final StatementConverters owner13;

	ExtensionsFunction(StatementConverters owner) {
		super(owner);
		owner13 = owner;
	}

	@Override
	public HashMap<String,JsonElement> convert(Map<String,Object> extensions) {
		if (extensions == null) {
			return null;
		}
		// Each extension value becomes the JSON tree of its value, keyed by the extension IRI.
		Gson gson = GsonFactory.createGson();
		HashMap<String,JsonElement> elements = new HashMap<String,JsonElement>();
		for (Map.Entry<String,Object> extension : extensions.entrySet()) {
			// Gson.toJsonTree serializes each value into a tree and turns a null value into
			// JsonNull; the result is a HashMap, so its order need not follow the input's.
			elements.put(extension.getKey(), gson.toJsonTree(extension.getValue()));
		}
		return elements;
	}

}
