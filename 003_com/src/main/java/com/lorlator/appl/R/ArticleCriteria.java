/*
 * Holds one set of article search criteria as public fields plus eight numbered slots of string
 * values, each slot with a flag that turns true once a value lands in it. The add methods create
 * their lists lazily, so a list exists after the first call even when only null was passed.
 * Equality compares every criterion field and the slot storage but leaves out name and id, so two
 * criteria that differ only there count as equal.
 */
package com.lorlator.appl.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public final class ArticleCriteria
	{
	public String name;

	public long id;

	public boolean enabled;

	public String title;

	public Timestamp startDate;

	public Timestamp endDate;

	public int sortOrder;

	public boolean tagsSet;

	public List<String> tags;

	public boolean keywordsSet;

	public List<String> keywords;

	public boolean groupsSet;

	public List<String> groups;

	public boolean ownersSet;

	public List<String> owners;

		/**
		 * Indexed by slot minus one, so slots run from 1 to 8; a flag turns true only when
		 * addSlotValue stores a non-null value.
		 */
		private final boolean[] slotFlags = { false, false, false, false, false, false, false, false, };

		/**
		 * Starts as eight null entries; a slot's list is created on the first addSlotValue call
		 * for that slot.
		 */
		private final List<List<String>> slotValues = new ArrayList<> (Collections.nCopies(8, (List<String>) null));

	public boolean visible;

	public boolean published;
	
	public Timestamp createdAt;

	public Timestamp updatedAt;

	public Timestamp deletedAt;

	public String reference;

	public boolean archived;

	public List<String> notes;

	public boolean active;
	
	/**
	 * Creates the notes list on the first call and then drops null notes, so addNote(null) on a
	 * fresh object leaves an empty list instead of null, which changes equals results.
	 */
	public final void addNote(String note) {
		if (notes == null) notes = new ArrayList<> ();
		if (note == null) {
			return;
		}
		notes.add(note);
		return;
	}

	/**
	 * Default for name, built once in the static block below.
	 */
	private static final String CLIENT_SYMBOL;

	/**
	 * Slot numbers are 1-based: slot 1 reads index 0, and any slot outside 1 to 8 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final boolean isSlotSet(int slot) {
		return slotFlags[(slot - 1)];
	}

	/**
	 * Returns the live list, or null if no addSlotValue call has touched this slot yet; slot 0 or
	 * 9 throws IndexOutOfBoundsException.
	 */
	public final List<String> getSlotValues(int slot) {
		return slotValues.get(slot - 1);
	}

	/**
	 * Same lazy pattern as addNote: the list exists after any call and null tags are dropped,
	 * while tagsSet is left unchanged.
	 */
	public final void addTag(String t)
	{
		if (tags == null) tags = new ArrayList<> ();
		if (t == null) {
			return;
		}
		tags.add(t);
		return;
	}
	
		public final void addKeyword(String k) {
			if (keywords == null) keywords = new ArrayList<> ();
			if (k == null) {
				return;
			}
			keywords.add(k);
			return;
		}

	public final void addGroup(String id) {
		if (groups == null) groups = new ArrayList<> ();
		if (id == null) {
			return;
		}
		groups.add(id);
		return;
	}
	
	public final void addOwner(String id) {
		if (owners == null) owners = new ArrayList<> ();
		if (id == null) {
			return;
		}
		owners.add(id);
		return;
	}

	/**
	 * For n=3 the list at index 2 is created if needed; a null value stops there, leaving an empty
	 * list with the flag still false, while a non-null value is appended and sets the flag.
	 */
	public final void addSlotValue(int n, String value) {
		if (slotValues.get(n - 1) == null)
			slotValues.set(n - 1, new ArrayList<> ());
		if (value == null) {
			return;
		}
		slotValues.get(n - 1).add(value);
		slotFlags[(n - 1)] = true;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != getClass())
			return false;
		ArticleCriteria rhs = (ArticleCriteria) obj;

		// EqualsBuilder compares the boolean arrays element by element and the lists with their
		// own equals, so the order in which values were added matters.
		return new EqualsBuilder().append(enabled, rhs.enabled)
				.append(this.title, rhs.title)
				.append(this.startDate, rhs.startDate)
				.append(this.endDate, rhs.endDate)
				.append(this.sortOrder, rhs.sortOrder)
				.append(this.tagsSet, rhs.tagsSet).append(this.tags, rhs.tags)
				.append(this.keywordsSet, rhs.keywordsSet)
				.append(this.keywords, rhs.keywords)
				.append(this.groupsSet, rhs.groupsSet)
				.append(this.groups, rhs.groups)
				.append(this.ownersSet, rhs.ownersSet)
				.append(this.owners, rhs.owners)
				.append(this.slotFlags, rhs.slotFlags)
				.append(this.slotValues, rhs.slotValues)
				.append(this.visible, rhs.visible)
				.append(this.published, rhs.published)
				.append(this.createdAt, rhs.createdAt)
				.append(this.updatedAt, rhs.updatedAt)
				.append(this.deletedAt, rhs.deletedAt)
				.append(this.reference, rhs.reference)
				.append(this.archived, rhs.archived)
				.append(this.notes, rhs.notes)
				.append(this.active, rhs.active).isEquals();
	}

	/**
	 * Only these fields get explicit defaults; lists stay null until an add method runs, and slot
	 * storage comes from the field initialisers.
	 */
	public ArticleCriteria() {
		this.name = CLIENT_SYMBOL;
		this.id = 0L;
		this.enabled = true;
		this.sortOrder = 0;
		this.visible = false;
		this.published = false;
		this.createdAt = null;
		this.updatedAt = null;
		this.deletedAt = null;
		this.reference = null;
		this.archived = false;
		this.active = true;
	}

	/**
	 * Runs once at class load, before any constructor, so CLIENT_SYMBOL is set by the time the
	 * constructor copies it into name; the result is interned.
	 */
	static
	{
		// Decodes the default name with a position-dependent XOR key
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 7)
			{
			case 0:
				mask = 105;
				break;
			case 1:
				mask = 170;
				break;
			case 2:
				mask = 108;
				break;
			case 3:
				mask = 193;
				break;
			case 4:
				mask = 49;
				break;
			case 5:
				mask = 201;
				break;
			default:
				mask = 144;
				break;
			}
			// The effective key for each character is 217 XORed with the mask for its index, so
			// index 7 reuses the mask of index 0.
			chars[index] = (char) (chars[index] ^ (217 ^ mask));
		}
		CLIENT_SYMBOL = new String(chars).intern();
	}
}
