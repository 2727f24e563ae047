package com.lorlator.appl.allocation;

import com.lorlator.appl.Enrollment;

/**
 * A resource of the catalog, one item of its own (Module.isSectionType): a web link, video,
 * document, audio recording, reference or exam, with where it comes from, who provides it, where
 * it is found (an address, or the key of a request for a reference) and its edition.
 */
public class SectionItem extends Enrollment {

	/**
	 * All four fields start null and are stored as set, with no checks.
	 */
	private String source;
	private String provider;
	/**
	 * Holds either an address or, for a reference, a request key; readers tell the two apart by
	 * the item's type.
	 */
	private String location;
	private String edition;

	public String getSource() {
		return source;
	}

	public void setSource(final String source) {
		this.source = source;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(final String provider) {
		this.provider = provider;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(final String location) {
		this.location = location;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(final String edition) {
		this.edition = edition;
	}

	/** The date of the resource (a dated section's), null for none. */
	private java.sql.Timestamp dateValue;

	public java.sql.Timestamp getDateValue() {
		return dateValue;
	}

	public void setDateValue(final java.sql.Timestamp dateValue) {
		this.dateValue = dateValue;
	}
}
