/*
 * Gives one access point to the services, data access objects, property holders and settings that
 * the module's code reads. The interface sets no order of calls and no shared state; each
 * implementation decides how every object is built or where every value comes from.
 */
package com.lorlator.mekp.common.configuration;

import com.lorlator.appl.cache.SessionState;
import com.lorlator.appl.course.CourseOptions;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.appl.user.UserSession;
import com.lorlator.config.ConfigStore;
import com.lorlator.core.RequestContext;
import com.lorlator.core.RoleManager;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.service.report.LayoutConfig;
import com.lorlator.service.task.ConfigContext;

import java.sql.Connection;

public interface MekpContext {

	ConfigContext getTaskRunner();

	RequestContext getRequestFactory();

	/**
	 * Builds a user session from an open JDBC connection, the user's name and password, and a host
	 * string; how these are used is left to the implementation.
	 */
	UserSession createSession(Connection connection, String userName, String password, String host);

	SessionState getSessionState();

	ConfigStore getConfigStore();

	boolean isOfflineMode();

	CourseDao getCourseDao();

	MekpSyncProperty getSyncProperty();

	int getSyncInterval();

	RoleManager getCacheService();

	MekpLicenseProperties getLicenseProperties();

	CourseOptions getCourseService();

	int getConnectionTimeout();

	LayoutConfig getReportService();

	String getClientVersion();

	UserProfile getUserProfile();
}
