package com.lorlator.core.competency;

import com.google.gson.JsonObject;
import com.lorlator.util.cache.factory.Holder;

/**
 * The members of a chunked revocation task's JSON data: the table and key of the records whose
 * grants are revoked, and their revision.
 */
public final class RevisionTaskFields {

	/**
	 * All three are text members, so a null value is written as a JSON null and read back as null.
	 */
	public static final Holder<String> TABLE_NAME = new AttributeTypeMap.Text("tableName");
	public static final Holder<String> KEY_COLUMN = new AttributeTypeMap.Text("keyColumn");
	public static final Holder<String> REVISION = new AttributeTypeMap.Text("revision");

	private RevisionTaskFields() {
	}

	/** The JSON data of a task for the given table, key and revision. */
	public static JsonObject toJson(String tableName, String keyColumn, String revision) {
		JsonObject json = new JsonObject();
		// JsonObject.add stores a null element as a JSON null, so the object always carries all
		// three names.
		json.add(TABLE_NAME.getName(), TABLE_NAME.toEntry(tableName).getValue());
		json.add(KEY_COLUMN.getName(), KEY_COLUMN.toEntry(keyColumn).getValue());
		json.add(REVISION.getName(), REVISION.toEntry(revision).getValue());
		return json;
	}
}
