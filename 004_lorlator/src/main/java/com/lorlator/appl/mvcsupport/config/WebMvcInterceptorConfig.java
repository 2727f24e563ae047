/*
 * Registers the application's global Spring MVC handler interceptors at startup in a fixed order,
 * adding two of them only when settings read through ContextManager enable them. Spring calls each
 * interceptor's preHandle in registration order and its postHandle and afterCompletion in reverse
 * order. Position in addInterceptors therefore decides which checks see a request first and which
 * clean-up runs last. The method also reads WebMvcConfig.getOptions() and reports a message
 * through ViewContext when that returns null.
 */
package com.lorlator.appl.mvcsupport.config;

import com.lorlator.appl.mvcsupport.interceptor.ActivityStatisticsInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.AuditRecordInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.BackgroundTaskRequestSourceInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.BroadcastInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.ChangePasswordInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.ConnectionPoolStatusCheckInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.CsrfTokenInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.DatabaseLoggingInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.EnsureContextManagerReadyInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.MaxTimeSinceAuthenticationVerifyInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.MultipartRequestInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.ProfileCompletionInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.ResponseHeaderInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.SecureProtocolRedirectInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.SqlLoggingInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.SystemStatisticsInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.TermsOfUseInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.TransactionAvailabilityCheckInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.UnsafeTransactionCheckInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.UserAccessLevelValidationInterceptor;
import com.lorlator.appl.mvcsupport.interceptor.UserSessionLastAccessedTimeInterceptor;
import com.lorlator.core.ContextManager;
import com.lorlator.view.ViewContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * This class registers the global Web MVC interceptors of the application.
 * 
 * The order of the interceptors specified is important. 
 * The interceptor registered first will complete its preHandle() phase before the next interceptor
 * is invoked.
 *
 */
@Configuration
public class WebMvcInterceptorConfig extends WebMvcConfigurerAdapter {

	/**
	 * The order of these injected fields has no effect on when each interceptor is called; only
	 * the order of the addInterceptor calls below does.
	 */
	@Autowired
	private SystemStatisticsInterceptor systemStatisticsInterceptor;
	
	@Autowired
	private BroadcastInterceptor broadcastInterceptor;
	
	@Autowired
	private UserSessionLastAccessedTimeInterceptor userSessionLastAccessedTimeInterceptor;

	@Autowired
	private AuditRecordInterceptor auditRecordInterceptor;
	
	@Autowired
	private CsrfTokenInterceptor csrfTokenInterceptor;

	@Autowired
	private ActivityStatisticsInterceptor activityStatisticsInterceptor;
	
	@Autowired
	private TermsOfUseInterceptor termsOfUseInterceptor;
	
	@Autowired
	private ChangePasswordInterceptor changePasswordInterceptor;
	
	@Autowired
	private ProfileCompletionInterceptor profileCompletionInterceptor;
	
	@Autowired
	private SecureProtocolRedirectInterceptor secureProtocolRedirectInterceptor;
	
	@Autowired
	private ResponseHeaderInterceptor responseHeaderInterceptor;
	
	@Autowired
	private UnsafeTransactionCheckInterceptor unsafeTransactionCheckInterceptor;
	
	@Autowired
	private MaxTimeSinceAuthenticationVerifyInterceptor maxTimeSinceAuthenticationVerifyInterceptor;
	
	@Autowired
	private UserAccessLevelValidationInterceptor userAccessLevelValidationInterceptor;
	
	@Autowired
	private MultipartRequestInterceptor multipartRequestInterceptor;

	@Autowired
	private SqlLoggingInterceptor sqlLoggingInterceptor;
	
	@Autowired
	private BackgroundTaskRequestSourceInterceptor backgroundTaskRequestSourceInterceptor;

	@Autowired
	private EnsureContextManagerReadyInterceptor ensureContextManagerReadyInterceptor;
	
	@Autowired
	private TransactionAvailabilityCheckInterceptor transactionAvailabilityCheckInterceptor;
	
	@Autowired
	private ConnectionPoolStatusCheckInterceptor connectionPoolStatusCheckInterceptor;
	
	@Autowired
	private DatabaseLoggingInterceptor databaseLoggingInterceptor;

	/**
	 * Adds the global interceptors for the application, in the order in which
	 * they are invoked. The profile completion and audit record interceptors
	 * are only added when enabled.
	 * @param registry The registry of Spring MVC interceptors.
	 */
	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// Registered first, so it runs before every other interceptor listed here.
		registry.addInterceptor(ensureContextManagerReadyInterceptor);			
		// Sits directly after the context-readiness check, so the transaction-availability and
		// connection-pool checks run before every logging, access, session and CSRF interceptor
		// below.
		registry.addInterceptor(transactionAvailabilityCheckInterceptor);
		registry.addInterceptor(connectionPoolStatusCheckInterceptor);
		// The options are read only at registration time, and only whether the result is null is
		// used, in the check at the end of this method.
		String[] sessionTxMeta = WebMvcConfig.getOptions();
		registry.addInterceptor(backgroundTaskRequestSourceInterceptor);
		
		registry.addInterceptor(sqlLoggingInterceptor);
		
		// Access-level validation runs in preHandle before multipart handling and before the
		// authentication-age, unsafe-transaction and CSRF checks further down.
		registry.addInterceptor(userAccessLevelValidationInterceptor);

		registry.addInterceptor(multipartRequestInterceptor);

		registry.addInterceptor(databaseLoggingInterceptor);

		registry.addInterceptor(maxTimeSinceAuthenticationVerifyInterceptor);
					
		registry.addInterceptor(unsafeTransactionCheckInterceptor);
		
		registry.addInterceptor(responseHeaderInterceptor);			
		
		// The terms-of-use, change-password and optional profile-completion interceptors follow
		// the header and protocol interceptors, so they run only after those earlier preHandle
		// calls have let the request through.
		registry.addInterceptor(secureProtocolRedirectInterceptor);			
		
		registry.addInterceptor(termsOfUseInterceptor);
		registry.addInterceptor(changePasswordInterceptor);

		// The profile setting is read once, when this method runs, so changing it later does not
		// add or remove the interceptor from the registry built here.
		addProfileCompletionInterceptorIfNeeded(registry);

		registry.addInterceptor(userSessionLastAccessedTimeInterceptor);
		
		/* Records the audit attributes of the transaction, when auditing is enabled */
		addAuditRecordInterceptorIfNeeded(registry);
		
		// CSRF verification comes after the session last-accessed-time and optional audit
		// interceptors in preHandle.
		registry.addInterceptor(csrfTokenInterceptor);
	
		registry.addInterceptor(activityStatisticsInterceptor);
					
		registry.addInterceptor(systemStatisticsInterceptor);
		
		// Registered last, so its preHandle runs after all the others and its afterCompletion runs
		// first.
		registry.addInterceptor(broadcastInterceptor);

		// The report happens only when getOptions returned null; every interceptor above is
		// registered either way.
		if(sessionTxMeta==null )
		{
			ViewContext.reportMessage(errorMessage);

		}
	}
	
	private void addAuditRecordInterceptorIfNeeded(InterceptorRegistry registry) 
	{ 
		// The audit-log enabled flag is checked once at registration; when it is off the audit
		// interceptor never runs for any request.
		if(ContextManager.getInstance().getAuditLog().isEnabled())
		{
			registry.addInterceptor(auditRecordInterceptor);
		}
	}
	
	private void addProfileCompletionInterceptorIfNeeded(InterceptorRegistry registry)
	{
		if(ContextManager.getInstance().getSystemConfig().getProfileSettings().isProfileCompletionEnabled())
		{
			registry.addInterceptor(profileCompletionInterceptor);
		}
	}	

	/**
	 * Message argument passed to ViewContext.reportMessage when no options are returned.
	 */
	private static final String errorMessage = "".intern();
}
