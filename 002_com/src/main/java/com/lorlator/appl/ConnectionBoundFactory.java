package com.lorlator.appl;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Factory class to map connection to the correct wrapper
 * 
 */
public class ConnectionBoundFactory {

	/**
	 * The context may be null; in that case obtainWrapper loads straight from the connection.
	 */
	final ContextManager store;

	public ConnectionBoundFactory(ContextManager context) {
		super();
		this.store = context;
	}

	/**
	 * Loads the wrapper directly, without going through the context
	 * 
	 * @param connection
	 * @param studyId
	 * @return
	 */
	public final Course createWrapper(Connection connection, String studyId) {
		// This always bypasses the context, even when one is set.
		return Course.load(connection, studyId);
	}
	
	/**
	 * Resolve the wrapper by using the method that might be overriddeable 
	 * @param connection
	 * @param studyId
	 * @return
	 */
	public final Course resolveWrapper(Connection connection, String studyId) {
		// This method is final but delegates to obtainWrapper, so subclasses change how wrappers
		// are resolved by overriding that method.
		return obtainWrapper(connection, studyId);
	}


	/**
	 * When there is no context, the wrapper is loaded directly; otherwise the context supplies it.
	 */
	public Course obtainWrapper(Connection connection, String studyId) {
		if (this.store == null) {
			return Course.load(connection, studyId);
		} else {
			return store.getCourse(connection, studyId);
		}
	}

	/**
	 * Construct multiple study modules by ids	
	 * @param connection
	 * @param studyIds
	 * @return
	 */
	public Map<String, Course> loadWrappers(Connection connection, List<String> studyIds) {
		// Like obtainWrapper, this loads directly when there is no context.
		if (this.store == null) {
			return Course.loadAll(connection, studyIds);
		}
		return store.getCourses(connection, studyIds);
	}
	
	protected Map<String, Course> loadWrappersFromCollection(Connection connection, Collection<String> studyIds) {
		// The collection is copied into a list because getCourses takes a List.
		if (this.store == null) {
			return Course.loadAll(connection, studyIds);
		}
		return store.getCourses(connection, new ArrayList<String>(studyIds));
	}

}
