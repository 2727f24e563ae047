/*
 * Registers the application's Spring MVC handler interceptors. addInterceptors adds each injected
 * interceptor bean to the registry in a set sequence. Two interceptors are added only when the
 * ContextManager configuration enables them at the moment registration runs. Spring calls
 * preHandle in registration order and postHandle and afterCompletion in reverse, so an interceptor
 * placed earlier sees the request first and finishes last. After registration, guardText is
 * printed through ViewContext when WebMvcConfig reports that initialization is needed.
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

@Configuration
public class WebMvcInterceptorConfig extends WebMvcConfigurerAdapter {

	/**
	 * Every interceptor is a Spring bean injected by type, and startup fails if one is missing or
	 * has more than one candidate.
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
	 * Set once when the class is loaded and read only in addInterceptors, which passes it to
	 * ViewContext.print.
	 */
	private static final String guardText;

	// decodes the stored text by xor-ing each character with a position dependent key
	static {

		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 95;
					break;
				case 1:
					key = 253;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 107;
					break;
				case 4:
					key = 82;
					break;
				case 5:
					key = 177;
					break;
				default:
					key = 129;
					break;
			}
			chars[index] = (char) (chars[index] ^ (18 ^ key));
			index++;
		} while (index < chars.length);
		guardText = new String(chars).intern();
	}

	/**
	 * The registry is filled when Spring sets up its handler mappings, so the two optional
	 * interceptors follow the configuration at that time, not each request.
	 */
	@Override
	public void addInterceptors(InterceptorRegistry interceptorRegistry) {

		// Read before any interceptor is added, so the print at the end depends on the state at
		// the start of this method.
		boolean initializationNeeded = WebMvcConfig.needsInitialization();

		// interceptors are registered in a fixed order.
		interceptorRegistry.addInterceptor(ensureContextManagerReadyInterceptor);

		// These three checks come before every other interceptor, so their preHandle runs first
		// for each request; if one returns false, Spring skips the remaining interceptors and the
		// handler.
		interceptorRegistry.addInterceptor(transactionAvailabilityCheckInterceptor);

		interceptorRegistry.addInterceptor(connectionPoolStatusCheckInterceptor);

		interceptorRegistry.addInterceptor(backgroundTaskRequestSourceInterceptor);

		interceptorRegistry.addInterceptor(sqlLoggingInterceptor);

		interceptorRegistry.addInterceptor(userAccessLevelValidationInterceptor);

		interceptorRegistry.addInterceptor(multipartRequestInterceptor);

		interceptorRegistry.addInterceptor(databaseLoggingInterceptor);

		interceptorRegistry.addInterceptor(maxTimeSinceAuthenticationVerifyInterceptor);

		interceptorRegistry.addInterceptor(unsafeTransactionCheckInterceptor);

		interceptorRegistry.addInterceptor(responseHeaderInterceptor);

		interceptorRegistry.addInterceptor(secureProtocolRedirectInterceptor);

		interceptorRegistry.addInterceptor(termsOfUseInterceptor);

		interceptorRegistry.addInterceptor(changePasswordInterceptor);

		// Added only when the profile settings require completion, and then placed between the
		// change-password and session last-accessed-time interceptors.
		addProfileCompletionInterceptorIfNeeded(interceptorRegistry);

		interceptorRegistry.addInterceptor(userSessionLastAccessedTimeInterceptor);

		// Added only when audit is enabled, and then placed right after the session
		// last-accessed-time interceptor and before the CSRF token interceptor.
		addAuditRecordInterceptorIfNeeded(interceptorRegistry);

		interceptorRegistry.addInterceptor(csrfTokenInterceptor);

		interceptorRegistry.addInterceptor(activityStatisticsInterceptor);

		interceptorRegistry.addInterceptor(systemStatisticsInterceptor);

		interceptorRegistry.addInterceptor(broadcastInterceptor);

		if (initializationNeeded)
			ViewContext.print(guardText);
	}

	/**
	 * Reads the audit configuration from the ContextManager singleton when registration runs; a
	 * later change to that setting does not add or remove the interceptor.
	 */
	private void addAuditRecordInterceptorIfNeeded(InterceptorRegistry interceptorRegistry) {

		if (ContextManager.getInstance().getAuditConfig().isEnabled())
			interceptorRegistry.addInterceptor(auditRecordInterceptor);
	}

	/**
	 * Same pattern for profile completion: the setting is read once here through
	 * ContextManager.getInstance, and the registry keeps whatever was decided then.
	 */
	private void addProfileCompletionInterceptorIfNeeded(InterceptorRegistry interceptorRegistry) {

		if (ContextManager.getInstance().getConfig().getProfileSettings().isProfileCompletionRequired())
			interceptorRegistry.addInterceptor(profileCompletionInterceptor);
	}
}
