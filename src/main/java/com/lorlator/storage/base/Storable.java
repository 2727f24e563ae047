package com.lorlator.storage.base;

import com.lorlator.exception.AccessException;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;

/**
 * An object kept in the database under an id, whose access is checked by its object type.
 */
public interface Storable {

	void save(Connection connection);

	void load(Connection connection) throws AccessException;

	/**
	 * Writes the object under the given id; ReportSaver.update passes the object's own id.
	 */
	void saveAs(Connection connection, String id) throws AccessException;

	void delete(Connection connection);

	/**
	 * The id on which access is checked and granted.
	 */
	String getObjectId();

	ObjectType getObjectType();
}
