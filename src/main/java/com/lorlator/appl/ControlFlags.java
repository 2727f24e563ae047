package com.lorlator.appl;

import com.lorlator.json.Attribute2;
import com.lorlator.json.JsonValue;

/**
 * The flags a JSON answer to the page starts with: whether the request succeeded.
 */
public final class ControlFlags {

	public static final Attribute2 SUCCESS_FLAG = new Attribute2("success", JsonValue.TRUE);
	/**
	 * Both flags share the key success and differ only in its value.
	 */
	public static final Attribute2 ERROR_FLAG = new Attribute2("success", JsonValue.FALSE);

	private ControlFlags() {
	}
}
