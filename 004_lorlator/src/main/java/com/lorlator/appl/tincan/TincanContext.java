package com.lorlator.appl.tincan;

import com.google.common.collect.HashMultimap;
import com.lorlator.appl.course.FinishRecord;
import com.lorlator.appl.esignature.ESignatureConfig;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.format.TitleFormat;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.view.course.data.CourseKey;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Context used while processing a Tincan statement.
 * 
 */
public class TincanContext {

	/**
	 * Constructs a new TincanContext instance.
	 * @param connection
	 * @param coreService
	 * @param statement
	 * @param user
	 * @param targetUser
	 */
	public TincanContext(
			Connection connection, ContextManager coreService,
			StatementRecord statement, User user, User targetUser) {

		// Store parameters
		this.connection = connection;
		this.coreService = coreService;
		this.statement = statement;
		this.user = user;
		this.targetUser = targetUser;
		// Create the permitted object pool
		pool = coreService.getPermittedObjectPool(user.getPermissionKey(), connection);
		// Instantiate
		groupedIds = new HashMap<ElementList, HashMultimap<CourseKey, String>>();
		courseIds = HashMultimap.create();
	}

	/**
	 * Returns the element IDs grouped by element list and course key.
	 * @return A map in which the key is the element list, the value is a
	 *         multimap of course keys to element IDs.
	 */
	public Map<ElementList, HashMultimap<CourseKey, String>> getGroupedIds() {
		return groupedIds;
	}

	/**
	 * Returns a data structure holding a set of available course IDs.
	 * @return A multimap of course keys to course IDs.
	 */
	public HashMultimap<CourseKey, String> getCourseIds() {
		return courseIds;
	}

	/**
	 * Returns the connection.
	 * @return the connection
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Returns the core service.
	 * @return the core service
	 */
	public ContextManager getCoreService() {
		return coreService;
	}

	/**
	 * Returns the statement.
	 * @return the statement
	 */
	public StatementRecord getStatement() {
		return statement;
	}

	/**
	 * Returns the user.
	 * @return the user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * Returns the target user.
	 * @return the targetUser
 	 */
	public User getTargetUser() {
		return targetUser;
	}

	/**
	 * Establishes whether both users are the same.
	 * @return True if both users have the same user ID.
	 */
	public boolean isSameUser() {
		return user.getUserId().equals(targetUser.getUserId());
	}

	/**
	 * Returns the permitted object pool for the user specified in the context.
	 * @return the pool
	 */
	public PermittedObjectPool getPool() {
		return pool;
	}

	/**
	 * Creates and returns a new FinishRecord.
	 * @return Returns a new FinishRecord instance.
	 */
	public FinishRecord createFinishRecord() {

		return new FinishRecord(
			getCoreService(),
			getConnection(),
			ESignatureConfig.COURSE_FINISH,
			getCoreService().getSystemConfig(),
			buildSessionKey());
	}

	/**
	 * Builds the title format for the user.
	 *
	 * @return A TitleFormat instance.
	 */
	private TitleFormat buildSessionKey() {
		return new CourseDao(getCoreService(), getConnection())
			.forUser(user.getUserKey())
			.getTitleFormat();
	}

	private final Connection         connection;
	private final ContextManager          coreService;
	private final StatementRecord             statement;
	private final User                      user;
	private final User                 targetUser;
	private final PermittedObjectPool pool;
	private Map<ElementList, HashMultimap<CourseKey, String>> groupedIds; 
	private HashMultimap<CourseKey, String> courseIds;
}
