package com.lorlator.appl;

import com.lorlator.core.UserSession;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.session.PermissionRecord;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.A;

/**
 * Opens the permissions of an object from the page that edits it.
 */
public final class SignRequestHelper {

	private SignRequestHelper() {
	}

	/**
	 * Keeps the object (its type and name) in the session under its permission key, and returns
	 * the link (of the given label) to the permissions screen for that key.
	 */
	public static Element createPermissionLink(String baseUrl, UserSession session, ObjectType type, String permissionKey,
			String name, String label) {
		final PermissionRecord record = new PermissionRecord(permissionKey);
		record.setObjectType(type);
		record.setName(name);
		// The record is put in the session before the link is built; the link carries the same
		// key.
		session.putRecord(permissionKey, record);
		// The key is URL-encoded as UTF-8 and the label is escaped as HTML; baseUrl is used as is.
		return new A(baseUrl + "/tx/PermissionsTX?key=" + URLEncoder.encode(permissionKey, StandardCharsets.UTF_8))
				.addElement(StringEscapeUtils.escapeHtml4(label));
	}
}
