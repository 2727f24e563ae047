package com.lorlator.appl.course.delivery;

import java.util.ResourceBundle;
import java.util.Set;

/**
 * The sections of the menu of a course's learning space, each with the parts (contact types) it
 * lists. A section shows where one of its parts is open to the user.
 */
public enum DeliveryItem {
	LEARNING(ContactType.OVERVIEW, ContactType.NEWS, ContactType.FILE_SHARE_AREA, ContactType.PEER_COMMENTS),
	CONTACTS(ContactType.CONTACT_MY_INSTRUCTORS, ContactType.CONTACT_MY_LEARNING_GROUP),
	RECORDS(ContactType.RECORDS_TRANSCRIPTS, ContactType.ASSESSMENT_WORKFLOW, ContactType.CERTIFICATION);

	private final ContactType[] types;

	DeliveryItem(final ContactType... types) {
		this.types = types;
	}

	/** The parts the section lists, in order. */
	public ContactType[] getTypes() {
		// Returns a copy, so callers can't reorder or replace the parts of the shared enum
		// constant.
		return types.clone();
	}

	/** Whether one of the section's parts is among those open to the user. */
	public boolean isAvailable(final Set<ContactType> available) {
		// Stops at the first listed part that is open. An empty set hides every section.
		for (final ContactType type : types) {
			if (available.contains(type)) {
				return true;
			}
		}
		return false;
	}

	/** The heading of the section in the bundle's language, empty where the bundle has none. */
	public String getTitle(final ResourceBundle bundle) {
		// The key comes from the constant name, e.g. RECORDS gives "deliveryItem.records".
		final String key = "deliveryItem." + name().toLowerCase();
		// Checking first avoids the MissingResourceException that getString throws for an absent
		// key.
		return bundle.containsKey(key) ? bundle.getString(key) : "";
	}
}
