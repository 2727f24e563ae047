package com.lorlator.storage.base;

import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.appl.permission.PermissionManager;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stores a report under the permissions of the session's user: it may be changed only by a user
 * who holds access on it.
 */
public class ReportSaver {

	private final Storable storable;
	private final PermissionManager permissionManager;

	public ReportSaver(Storable storable, PermissionManager permissionManager) {
		this.storable = storable;
		this.permissionManager = permissionManager;
	}

	public Storable getStorable() {
		return storable;
	}

	/** Throws where the session's user holds no access on the report. */
	public void checkAccess(Connection connection) throws PermissionDeniedException {
		// Access is checked on the report's id and object type before anything is written.
		if (!permissionManager.hasPermission(connection, storable.getObjectId(), storable.getObjectType(), 1)) {
			throw new PermissionDeniedException(null, storable.getObjectType().getCode(), storable.getObjectId());
		}
	}

	/** Writes the changes of a stored report, after the access check. */
	public void update(Connection connection) throws SQLException, PermissionDeniedException {
		// The check comes before saveAs, so a denied user changes nothing.
		checkAccess(connection);
		storable.saveAs(connection, storable.getObjectId());
	}

	/** Stores a new report for the given owner, who is given access on it. */
	public void create(Connection connection, String owner) throws SQLException {
		// No access check here; the report is saved first, then the owner is granted access on its
		// id.
		storable.save(connection);
		PermissionManager.grant(connection, storable.getObjectId(), storable.getObjectType(), owner);
	}
}
