/*
 * Registers the application's Spring MVC handler interceptors in one fixed order when Spring calls
 * addInterceptors on this configuration. Each interceptor arrives as an autowired bean field.
 * Nineteen are added unconditionally, and two, profile completion and audit recording, are added
 * only when a setting read through ContextManager is on. Spring runs preHandle in registration
 * order and postHandle and afterCompletion in reverse, so the order of the addInterceptor calls is
 * the behaviour, and moving a line changes which checks run first. A static initializer builds the
 * message constant, which is handed to ViewContext only when WebMvcConfig.getFlags() returns null.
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
     * These are required autowired fields, so Spring fills every one before it calls
     * addInterceptors, and none is null during registration.
     */
    @Autowired
    private SystemStatisticsInterceptor         systemStatisticsInterceptor;
    @Autowired
    private BroadcastInterceptor                broadcastInterceptor;
    @Autowired
    private UserSessionLastAccessedTimeInterceptor      userSessionLastAccessedTimeInterceptor;
    @Autowired
    private AuditRecordInterceptor              auditRecordInterceptor;
    @Autowired
    private CsrfTokenInterceptor                csrfTokenInterceptor;
    @Autowired
    private ActivityStatisticsInterceptor       activityStatisticsInterceptor;
    @Autowired
    private TermsOfUseInterceptor               termsOfUseInterceptor;
    @Autowired
    private ChangePasswordInterceptor           changePasswordInterceptor;
    @Autowired
    private ProfileCompletionInterceptor        profileCompletionInterceptor;
    @Autowired
    private SecureProtocolRedirectInterceptor   secureProtocolRedirectInterceptor;
    @Autowired
    private ResponseHeaderInterceptor           responseHeaderInterceptor;
    @Autowired
    private UnsafeTransactionCheckInterceptor   unsafeTransactionCheckInterceptor;
    @Autowired
    private MaxTimeSinceAuthenticationVerifyInterceptor maxTimeSinceAuthenticationVerifyInterceptor;
    @Autowired
    private UserAccessLevelValidationInterceptor userAccessLevelValidationInterceptor;
    @Autowired
    private MultipartRequestInterceptor             multipartRequestInterceptor;
    @Autowired
    private SqlLoggingInterceptor                   sqlLoggingInterceptor;
    @Autowired
    private BackgroundTaskRequestSourceInterceptor  backgroundTaskRequestSourceInterceptor;
    @Autowired
    private EnsureContextManagerReadyInterceptor    ensureContextManagerReadyInterceptor;
    @Autowired
    private TransactionAvailabilityCheckInterceptor transactionAvailabilityCheckInterceptor;
    @Autowired
    private ConnectionPoolStatusCheckInterceptor    connectionPoolStatusCheckInterceptor;
    @Autowired
    private DatabaseLoggingInterceptor              databaseLoggingInterceptor;
 
 
    /**
     * Assigned exactly once, at the end of the static block below, and passed to
     * ViewContext.setMessage only when the flags array is null.
     */
    private static final String message;
    // Decodes the encoded constant in place with a rotating XOR key.
    static {
        char[] chars = "".toCharArray();
        int len = chars.length;
        int index = 0; 
        int end = len;
        char[] source = chars;
        // The mask for each character is this key XORed with one of seven table values, chosen by
        // the character's position.
        int key = 70;
        int state;
        // State 0 transforms the character at index, and state 1 tests whether every character is
        // done; longer inputs begin with the test, which then switches to state 0.
        if (len <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                int keyPart = key;
                char[] buffer = source;
                int position = index;
                while (true) {
                    char[] buffer2 = buffer; 
                    int position2 = position; 
                    int currentKey = keyPart;
                    char charAt = buffer[position]; 
                    int keyPartHigh;
                     
                    // The table repeats every seven characters, so positions 2, 9 and 16 all take
                    // the case 2 value.
                    switch (index % 7) {
                    case 0:
                        keyPartHigh = 123;
                        break;
                    case 1:
                        keyPartHigh = 193;
                        break;
                    case 2:
                        keyPartHigh = 74;
                        break;
                    case 3:
                        keyPartHigh = 249;
                        break;
                    case 4:
                        keyPartHigh = 211;
                        break;
                    case 5:
                        keyPartHigh = 99;
                        break;
                    default:
                        keyPartHigh = 57;
                        break;
                    }           
                    // Overwrites the character in the same array, so source holds the result when
                    // the loop ends; XOR is its own inverse, so applying the same mask again would
                    // restore the input.
                    buffer2[position2] = (char) (charAt ^ (currentKey ^ keyPartHigh));
                    index++;
                    // key stays 70, so this break runs after every single character and control
                    // returns to the completion test.
                    if (key != 0) {
                        break;
                    }
                    keyPart = key;
                    buffer = source;
                    position = key;
                }
                state = 1;
                continue;
            }
            // index counts the transformed characters; once it reaches the length, the array
            // becomes an interned string and the final field is set.
            if (end <= index) {
                String decodedString = new String(source).intern();
                message = decodedString;
                break;
            }
            state = 0;
        }
    }
 
    /**
     * No path patterns are given, so each interceptor applies to every handled request; the first
     * three run their preHandle before all the others and finish last.
     */
    public void addInterceptors(InterceptorRegistry interceptorRegistry) 
    {
        interceptorRegistry.addInterceptor( ensureContextManagerReadyInterceptor );
        interceptorRegistry.addInterceptor( transactionAvailabilityCheckInterceptor );
        interceptorRegistry.addInterceptor( connectionPoolStatusCheckInterceptor );
 
        // The flags array is read once here, and it is tested for null only after all interceptors
        // are registered.
        final int[] intBuffer = WebMvcConfig.getFlags();
 
        interceptorRegistry.addInterceptor( backgroundTaskRequestSourceInterceptor ); 
        interceptorRegistry.addInterceptor( sqlLoggingInterceptor );
        interceptorRegistry.addInterceptor( userAccessLevelValidationInterceptor );
        interceptorRegistry.addInterceptor( multipartRequestInterceptor );
        interceptorRegistry.addInterceptor( databaseLoggingInterceptor );
        interceptorRegistry.addInterceptor( maxTimeSinceAuthenticationVerifyInterceptor );
        interceptorRegistry.addInterceptor( unsafeTransactionCheckInterceptor );
        int[] current = intBuffer;
        interceptorRegistry.addInterceptor( responseHeaderInterceptor );
        interceptorRegistry.addInterceptor( secureProtocolRedirectInterceptor );
        interceptorRegistry.addInterceptor( termsOfUseInterceptor );
        interceptorRegistry.addInterceptor( changePasswordInterceptor );
        // Placed between the change-password and last-accessed-time interceptors when enabled;
        // otherwise those two become adjacent.
        addProfileCompletionInterceptorIfNeeded(interceptorRegistry);
        interceptorRegistry.addInterceptor( userSessionLastAccessedTimeInterceptor );
        // When auditing is on, this sits after the last-accessed-time interceptor and before the
        // CSRF token interceptor.
        addAuditRecordInterceptorIfNeeded(interceptorRegistry);
        interceptorRegistry.addInterceptor( csrfTokenInterceptor );
        interceptorRegistry.addInterceptor( activityStatisticsInterceptor );
        interceptorRegistry.addInterceptor( systemStatisticsInterceptor );
        interceptorRegistry.addInterceptor( broadcastInterceptor );
 
        // Only a null flags array sends the message to ViewContext; a non-null array, whatever it
        // holds, skips this step.
        if (current == null) {
            ViewContext.setMessage(message);
        }
    }
 
    /**
     * The audit setting is read only when addInterceptors runs, not per request, so toggling it
     * afterwards does not change whether this interceptor is in the chain.
     */
    private void addAuditRecordInterceptorIfNeeded(InterceptorRegistry interceptorRegistry) {
        if(ContextManager.getInstance().getAuditManager().isEnabled()) {
            interceptorRegistry.addInterceptor(auditRecordInterceptor);
        }
    }
 
    /**
     * Same pattern as the audit check: the setting is read once at registration, through the
     * static ContextManager accessor rather than an injected bean.
     */
    private void addProfileCompletionInterceptorIfNeeded(InterceptorRegistry interceptorRegistry) {
        if(ContextManager.getInstance().getSettings().getProfileSettings().isProfileCompletionEnabled()) {
            interceptorRegistry.addInterceptor(profileCompletionInterceptor);
        }
    }
}
