package com.lorlator.appl.course.delivery;

/**
 * The parts of a course's learning space, among them the lists of people a learner can contact:
 * the course's instructors and the other members of the learner's learning group.
 */
public enum ContactType {
	OVERVIEW,
	CONTACT_MY_INSTRUCTORS,
	CONTACT_MY_LEARNING_GROUP,
	FILE_SHARE_AREA,
	PEER_COMMENTS,
	NEWS,
	RECORDS_TRANSCRIPTS,
	ASSESSMENT_WORKFLOW,
	CERTIFICATION;

	/**
	 * Whether this part of the learning space is open to the user: the course's settings turn it on.
	 */
	public boolean isAvailable(final javax.servlet.http.HttpServletRequest request, final com.lorlator.appl.settings.CourseSettings settings,
			final String userId, final com.lorlator.appl.course.Course2 course, final com.lorlator.appl.Enrollment enrollment,
			final String domainId) {
		// The settings turn each part on or off.
		return settings.isEnabled(this);
	}

	/** The address of this part of the course's learning space: the course's page with this part named. */
	public com.lorlator.net.UrlBuilder createUrlBuilder(final CourseBase course) {
		// The address keeps the request's path and sets contactType to the constant's name.
		return new com.lorlator.net.UrlBuilder(course.getRequest().getRequestURI(),
				new com.lorlator.net.NameValuePair("contactType", name()));
	}

	/**
	 * The element of the course's page the part opens in (the lists of people and the peer
	 * comments open over the page); null for the parts that open as a page of their own.
	 */
	public String getTarget() {
		switch (this) {
		case CONTACT_MY_INSTRUCTORS:
		case CONTACT_MY_LEARNING_GROUP:
		case PEER_COMMENTS:
			// CONTACT_MY_INSTRUCTORS gives #contact_my_instructors.
			return "#" + name().toLowerCase();
		default:
			return null;
		}
	}

	/** Whether the part opens over the page. */
	public boolean isPopup() {
		// Follows getTarget, so giving a part a target there makes it open over the page.
		return getTarget() != null;
	}

	/** The name of the part in the bundle's language (key contactType.<name>), its constant's name where the bundle has none. */
	public String getLabel(final java.util.ResourceBundle bundle) {
		final String key = "contactType." + name().toLowerCase();
		// Where the bundle has no key the constant's name shows, e.g. NEWS.
		return bundle.containsKey(key) ? bundle.getString(key) : name();
	}

	/** The icon class of the part. */
	public String getIconClass() {
		// RECORDS_TRANSCRIPTS gives records-transcripts.
		return name().toLowerCase().replace('_', '-');
	}

	/**
	 * Whether the part shows to a user of the given rights: a user with any rights, where neither
	 * the site's nor the system's settings turn the part off (property contactType.<name>.enabled).
	 */
	public boolean isVisibleTo(final com.lorlator.appl.access.AccessRights rights,
			final com.lorlator.config.context.ContextSettings site, final com.lorlator.config.context.ContextSettings system) {
		final String key = "contactType." + name().toLowerCase() + ".enabled";
		// A missing property counts as on; only the exact text false turns the part off, at either
		// level. Null rights, or rights without any access, hide it as well.
		return rights != null && rights.hasAnyAccess() && !"false".equals(site.getProperty(key, "true"))
				&& !"false".equals(system.getProperty(key, "true"));
	}
}
