/*
 * Declares what this module asks of its surrounding context: connection timeout and retry count,
 * the host name, user, course and access managers, a course DAO, sync and license properties, and
 * a credential check. The check takes a JDBC connection, user id, password and product key, and
 * returns a User.
 */
package com.lorlator.mekp.common.configuration;

import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.course.CourseManager;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserManager;
import com.lorlator.core.AccessManager;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.logging.ReportLimits;
import com.lorlator.config.app.AppSettings;
import com.lorlator.service.notification.UserContext;

import java.sql.Connection;

public interface MekpContext
{
int getConnectionTimeout();
int getRetryCount();

public String getHostName();
/**
 * Deprecated, like getNotificationService below, so the compiler warns at each call.
 */
@Deprecated
public AccessContext getSessionManager();
public ReportLimits getConfigStore();
public AssessmentContext getRequestContext();
public UserManager getUserManager();
public CourseDao getCourseDao();
public boolean isSyncEnabled();
public User authenticate(Connection conn, String userId, String password, String productKey) ;
public MekpSyncProperty getSyncProperty();
public AccessManager getCoreContext();
public MekpLicenseProperties getLicenseProperties();
public CourseManager getCourseManager();
public AppSettings getReportService();
@Deprecated
public UserContext getNotificationService();

}
