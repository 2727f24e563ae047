package com.lorlator.appl.course;

/**
 * A course as its importer works on it: the owner it is created or updated for.
 */
public class Course3 {

	/** The owner of the course. */
	public final Owner owner;

	public Course3(final String ownerId) {
		this.owner = new Owner(ownerId);
	}

	/** The user who owns a course. */
	public static final class Owner {

		private final String ownerId;

		Owner(final String ownerId) {
			this.ownerId = ownerId;
		}

		public String getOwnerId() {
			return ownerId;
		}
	}
}
