package com.lorlator.view.util;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attribute values a page carries from one request to the next as hidden fields: the request's
 * parameters named "attr_..." (attribute values entered on an earlier step).
 */
public class PageAttributes {

	/** The prefix of the parameters that carry attribute values. */
	public static final String PREFIX = "attr_";

	/**
	 * Insertion order keeps the hidden fields in the order the request's parameter map lists them.
	 */
	private final Map<String, String> values = new LinkedHashMap<>();

	public PageAttributes(TransactionContext context) {
		// Without a request the page carries no attributes, and isEmpty is true.
		if (context.getRequest() != null) {
			for (String name : context.getRequest().getParameterMap().keySet()) {
				if (name.startsWith(PREFIX)) {
					// Keys keep their prefix, so the hidden fields post back under the same names.
					values.put(name, context.getStringParameter(name, ""));
				}
			}
		}
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public Map<String, String> getValues() {
		return values;
	}

	/** The values as hidden fields. */
	public String toHtml() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			sb.append(FormFields.hidden(e.getKey(), e.getValue()));
		}
		return sb.toString();
	}
}
