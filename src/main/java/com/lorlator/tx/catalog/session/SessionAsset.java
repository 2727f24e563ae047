package com.lorlator.tx.catalog.session;

import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextScope;
import com.lorlator.objects.ObjectType;

import java.io.Serializable;

/**
 * A resource (facility, instructor, training resource) a scheduled session may book: its id, the
 * object type its permissions are granted on, the key of its label, and whether the session books it.
 */
public class SessionAsset implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	/**
	 * There is no getter for the type. It serves only the permission check.
	 */
	private final ObjectType type;
	private final String labelKey;
	private final boolean selected;

	public SessionAsset(final String id, final ObjectType type, final String labelKey, final boolean selected) {
		this.id = id;
		this.type = type;
		this.labelKey = labelKey;
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public String getLabelKey() {
		return labelKey;
	}

	public boolean isSelected() {
		return selected;
	}

	/** Whether the user whose objects the pool holds may book the resource on the site. */
	public boolean isPermitted(final ContextScope site, final PermittedObjectPool pool) {
		// Only the type and id decide. The site isn't consulted, so the answer is the same on
		// every site.
		return pool.isPermitted(type, id);
	}
}
