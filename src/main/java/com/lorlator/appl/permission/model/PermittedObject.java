package com.lorlator.appl.permission.model;

import com.lorlator.appl.permission.PermissionGrant;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.objects.ObjectType;

/**
 * A holder (user) given access to an object by a permission grant: whether it may edit the
 * object, and the object it is applied to.
 */
public class PermittedObject {

	private final String holderId;
	private final boolean editable;
	/**
	 * Set after construction and null until then; apply hands them to the pool as they are.
	 */
	private String objectId;
	private ObjectType objectType;

	public PermittedObject(final String holderId, final boolean editable) {
		this.holderId = holderId;
		this.editable = editable;
	}

	public String getHolderId() {
		return holderId;
	}

	public boolean isEditable() {
		return editable;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(final String objectId) {
		this.objectId = objectId;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public void setObjectType(final ObjectType objectType) {
		this.objectType = objectType;
	}

	/**
	 * Applies the object to the pool of the acting user: when the holder is that user, the pool
	 * takes the object at once.
	 */
	public void apply(final PermittedObjectPool pool, final PermissionGrant grant) {
		// Only the acting user's own grants reach the pool, and a null holder is skipped. The
		// grant argument is not consulted here.
		if (holderId != null && holderId.equals(pool.getUserId())) {
			pool.add(objectType, objectId);
		}
	}

	@Override
	public boolean equals(final Object other) {
		// Equality and hash go by holder alone, so two objects of one holder count as one in a
		// set, whatever object they apply to. Both methods need a non-null holder.
		return other instanceof PermittedObject && ((PermittedObject) other).holderId.equals(holderId);
	}

	@Override
	public int hashCode() {
		return holderId.hashCode();
	}
}
