package com.lorlator.servlet.xml;

import java.util.Locale;

/**
 * The XML service that lists the resources of a site; each page module is listed there under
 * its resource type.
 */
public final class ResourcesXmlService {

	/** A resource type as the service's documents carry it. */
	public static final class ResourceType {

		private final String value;

		ResourceType(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	private ResourcesXmlService() {
	}

	/**
	 * The resource type of the named module: its name in lower case, words joined by hyphens.
	 */
	public static ResourceType type(String name) {
		// Locale.ROOT keeps lower-casing independent of the server's locale. "Course Catalog_Item"
		// gives "course-catalog-item".
		return new ResourceType(name.toLowerCase(Locale.ROOT).replace('_', '-').replace(' ', '-'));
	}
}
