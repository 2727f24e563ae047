/*
 * Holds one message's name, kind, label and JSON payload, fixed at construction, alongside a note
 * and a due date that can be changed later. A server URL is kept in a static field shared by all
 * instances. The constructor reads that URL and, when it is null, raises a warning through
 * ViewContext but still builds the record.
 */
package com.lorlator.core.message;

import com.google.gson.JsonObject;
import com.lorlator.util.concurrent.task.ItemCodeFunction;
import com.lorlator.view.ViewContext;

import java.util.Date;

public class MessageRecord {

	private final String name;
	private final ItemCodeFunction kind;
	private final String label;
	private final JsonObject payload;
	/**
	 * Mutable, unlike the four fields above; null until setNote is called.
	 */
	private String note;
	/**
	 * Null until setDueDate is called; the getter returns the stored Date reference itself.
	 */
	private Date dueDate;

	public MessageRecord(String name, ItemCodeFunction kind, String label,
			JsonObject payload) {
		// Read before any field is assigned; a null URL does not stop construction, it only
		// triggers the warning below.
		String url = getServerUrl();
		this.name = name;
		this.kind = kind;
		this.label = label;
		this.payload = payload;
		if(url == null) {
			ViewContext.warn(MESSAGE);
		}
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public String getName() {
		return name;
	}

	public ItemCodeFunction getKind() {
		return kind;
	}

	public String getLabel() {
		return label;
	}

	public JsonObject getPayload() {
		return payload;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}
	
	/**
	 * Static, so one value serves every record; setServerUrl affects only records constructed
	 * afterwards, because the null check runs in the constructor.
	 */
	private static String serverUrl;
	
	private static final String MESSAGE;

	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	public static String getServerUrl() {
		return serverUrl;
	}

	// Decodes the message constant.
	static {
		setServerUrl("");
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int seed = 248;
		boolean checkEnd = length > 1;
		while (true) {
			if (!checkEnd) {
				int mask = seed;
				int position = index;
				while (true) {
					char current = chars[position];
					int key;
					switch (index % 7) {
						case 0:
							key = 115;
							break;
						case 1:
							key = 218;
							break;
						case 2:
							key = 246;
							break;
						case 3:
							key = 4;
							break;
						case 4:
							key = 205;
							break;
						case 5:
							key = 178;
							break;
						default:
							key = 238;
							break;
					}
					chars[position] = (char) (current ^ (mask ^ key));
					index++;
					if (seed != 0) {
						break;
					}
					mask = seed;
					position = seed;
				}
				checkEnd = true;
				continue;
			}
			if (length <= index) {
				MESSAGE = new String(chars).intern();
				break;
			}
			checkEnd = false;
		}
	}
}
