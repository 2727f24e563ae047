package com.lorlator.appl.cache;

import com.lorlator.appl.Enrollment;
import com.lorlator.dao.binding.LearningObject;

import java.io.Serializable;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The learning modules (bundles) a user's editing reads, and the changes the editor keeps for them
 * until they are saved: read through the application's module records.
 */
public class BundleCache implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The field is transient, so after deserialization it is null and getBundle returns only the
	 * modules kept in the store.
	 */
	private final transient EnrollmentCache modules;
	private final BundleStore store = new BundleStore();

	public BundleCache(EnrollmentCache modules) {
		this.modules = modules;
	}

	/** The module with that id, read where it has not been. */
	public Enrollment getBundle(Connection connection, String id) {
		// A module read through the records is returned but not put into the store.
		Enrollment module = store.modules.get(id);
		if (module == null && modules != null) {
			module = modules.load(connection, id);
		}
		return module;
	}

	/** The modules and changes the editing keeps. */
	public BundleStore getBundleStore() {
		return store;
	}

	/** The modules the editing has read, their changed descriptions and language bundles. */
	public static class BundleStore implements Serializable {

		private static final long serialVersionUID = 1L;

		private final Map<String, Enrollment> modules = new ConcurrentHashMap<String, Enrollment>();
		private final Map<String, String> descriptions = new ConcurrentHashMap<String, String>();
		private final Map<String, Map<String, LearningObject>> languageBundles = new ConcurrentHashMap<String, Map<String, LearningObject>>();

		/** Keeps the changed description of the module of that id. */
		public void putDescription(String moduleId, String description) {
			// A null description removes the entry, because ConcurrentHashMap does not accept null
			// values.
			if (description == null) {
				descriptions.remove(moduleId);
			} else {
				descriptions.put(moduleId, description);
			}
		}

		/** The module of that id the editing has kept; null where it has none (it reads none). */
		public Enrollment find(Connection connection, String moduleId) {
			// The connection is not used. The null check avoids the NullPointerException
			// ConcurrentHashMap throws for a null key.
			return moduleId == null ? null : modules.get(moduleId);
		}

		/** The language bundles kept for the module of that id, by code. */
		public Map<String, LearningObject> getLanguageBundles(String moduleId) {
			Map<String, LearningObject> bundles = languageBundles.get(moduleId);
			if (bundles == null) {
				// The new map is stored before it is returned, so what callers add stays.
				// LinkedHashMap keeps the codes in insertion order.
				bundles = new LinkedHashMap<String, LearningObject>();
				languageBundles.put(moduleId, bundles);
			}
			return bundles;
		}
	}
}
