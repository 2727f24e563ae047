package com.lorlator.editor;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A comment left on an item: its id, the item that owns it, who wrote it, the text and when.
 */
public final class Comment implements Serializable {
	/**
	 * This value is kept fixed. Changing it stops earlier serialized comments from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	public final int id;
	public final String owner;
	public final String author;
	public final String text;
	/**
	 * The Timestamp is stored as given and is mutable; the final field does not stop changes to
	 * it.
	 */
	public final Timestamp date;

	public Comment(int id, String owner, String author, String text, Timestamp date) {
		this.id = id;
		this.owner = owner;
		this.author = author;
		this.text = text;
		this.date = date;
	}
}
