package com.lorlator.data.persist;

import com.lorlator.objects.ObjectType;

import java.sql.Connection;

/**
 * A record kept in the database under an object id: it is inserted and loaded by that id.
 */
public interface Persistable {

	/**
	 * Both take the caller's connection; a record keeps none.
	 */
	void insert(Connection connection);

	void load(Connection connection);

	String getObjectId();

	ObjectType getObjectType();
}
