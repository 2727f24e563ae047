/*
 * Wraps one transaction class with its per-transaction settings and runs HTTP requests through it.
 * handleRequest asks the ContextManager to check access, begins the request, fetches the session
 * and hands off to executeTransaction. That method tags the log context, times the request and
 * runs a TransactionContainer$Executor built around this container, turning authentication and
 * redirect exceptions into a login redirect or an error page. processTransaction, reachable
 * through the static runTransaction accessor, applies its guards in a fixed order before auditing,
 * terms recording, CSRF verification and execution on the per-container executor. Failures go to
 * handleError, which rolls back, records statistics and writes an error page, while static helpers
 * set headers and build sessions from tokens, HTTP authentication or a Keycloak context. Most
 * fixed texts come from decodeString, which fills a lazily cached table prepared in the first
 * static block.
 */
package com.lorlator.txserver;

import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.X.FrameOptions;
import com.lorlator.X.TransactionRedirectException;
import com.lorlator.X.EntryFilterException;
import com.lorlator.graph.ConnectionSource;
import com.lorlator.api.AuthResult;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.credential.TokenCredential;
import com.lorlator.appl.user.AccountState;
import com.lorlator.appl.user.User;
import com.lorlator.authentication.AuthenticationService;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.terms.AcceptedTermsDao;
import com.lorlator.logging.AuditAction;
import com.lorlator.logging.AuditCategory;
import com.lorlator.config.settings.UserContext;
import com.lorlator.net.DataUriEncoder;
import com.lorlator.screen.Layout;
import com.lorlator.servlet.FileUploadTooLargeException;
import com.lorlator.servlet.HttpContext;
import com.lorlator.servlet.HttpException;
import com.lorlator.servlet.RequestAndExtractedParameters;
import com.lorlator.servlet.Servlets;
import com.lorlator.transaction.AuthenticationExpiredException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.RequiredPermission;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.auth.AuthSupport;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.RequestUtils;
import com.lorlator.util.RequestIdentifier;
import com.lorlator.util.cache.LogContextKey;
import com.lorlator.util.cache.LogContext;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.timing.ExecutorMetrics;
import com.lorlator.util.timing.RequestTimer;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.ClearElement;
import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.Element;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Center;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.Meta;
import org.apache.ecs.html.P;
import org.apache.ecs.html.PRE;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.Title;
import org.keycloak.KeycloakSecurityContext;

/**
 * Holds a transaction class together with its settings and runs requests
 * through it.
 */
public class TransactionContainer
        implements TransactionMetaData {

    // Packed strings and their decoded forms, indexed by decodeString
    private static final String[] ENCODED_STRINGS;
    /**
     * Starts with every slot null; decodeString fills a slot the first time its index is asked
     * for, so a null slot means that index has not been decoded yet.
     */
    private static final String[] DECODED_STRINGS;

    static {
        // Both tables are sized 119, so every index decodeString computes must land in 0..118 for
        // either array.
        String[] strings = new String[119];
        // unpack returns the next free slot, which is passed to the second call so the second
        // block continues filling where the first stopped.
        int count = unpack("", 13, 154, strings, 0);
        unpack("", 4, 252, strings, count);
        // Static initializers run in textual order, so this block must stay above every field or
        // block that calls decodeString, such as TX_PARAM_NAME and the excludedTxCodes block
        // below.
        ENCODED_STRINGS = strings;
        // Kept separate from ENCODED_STRINGS so the packed form stays available while each decoded
        // form is cached at the same index.
        DECODED_STRINGS = new String[119];
    }

    /**
     * Matches the -1 that getCacheMaxAge returns when no timestamp applies.
     */
    public static final int NO_LAST_MODIFIED = -1;
    /**
     * A constant false, so buildParameterString always skips one additional parameter key when
     * building audit strings.
     */
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Prefixes checked by isExcludedTxCode; a container whose code starts with any of them is
     * marked internal when constructed.
     */
    private static final List<String> excludedTxCodes;

    private static final String TX_PARAM_NAME = decodeString(2305, -21956);
    private final static String DEFAULT_PAGE_TITLE = decodeString(2376, 9804);

    static {
        // Built once at class load and immutable, so concurrent isExcludedTxCode calls read it
        // without coordination; its order does not matter because only the presence of a match is
        // used.
        excludedTxCodes = ImmutableList.<String>builder()
                .add(decodeString(2349, -5749))
                .add(decodeString(2402, -17665))
                .add(decodeString(2429, -3714))
                .add(decodeString(2419, -13370))
                .add(decodeString(2341, 14103))
                .add(decodeString(2411, 28748))
                .add(decodeString(2322, -5649))
                .add(decodeString(2395, -23008))
                .add(decodeString(2422, 18157))
                .add(decodeString(2404, -32089))
                .add(decodeString(2332, -31756))
                .build();
    }
    static final int MAX_ATTEMPTS = 5;
    /**
     * Read only through the static allowsPost accessor.
     */
    private final boolean allowPost;
    private final boolean ignoreAuthentication;
    private final boolean checkPermission;
    /**
     * Instantiated indirectly by the executor command and also read for its RequiredPermission
     * annotation and class name.
     */
    private final Class<?> txClass;
    public final String resourceName;
    public final String txCode;
    private final boolean requiresAuthentication;
    private final boolean noCache;
    public final boolean publicAccess;
    public final MenuPermission feature;
    public final AccessLevel accessLevel;
    private final boolean logEnabled;
    /**
     * The only flag that can change after construction, through setCacheable; processTransaction,
     * handleError and getCacheMaxAge all read its current value.
     */
    private boolean cacheable;
    /**
     * Filled from the constructor's https argument and used by processTransaction to redirect GET
     * requests onto the matching scheme.
     */
    private final boolean secureRequired;
    /**
     * One executor per container, created for this transaction code; resetExecutor and
     * getExecutorMetrics delegate to it.
     */
    private final TransactionInstrumentedExecutor executor;
    private String parentTxCode;
    private String labelKey;
    
    private boolean autoCommit;
    /**
     * Derived from txCode by prefix match in the constructor and passed to every
     * TransactionExecutionCommand.
     */
    private final boolean internalTx;
    /**
     * Despite the name, a true value turns CSRF verification on in processTransaction and turns
     * the checks on in validateOrigin.
     */
    private final boolean csrfExempt;
    /**
     * Null means no authentication-age check; otherwise processTransaction passes it to
     * ensureMaxTimeSinceAuthn before anything else.
     */
    private final Integer maxAuthnAgeSeconds;

    public TransactionContainer(final Class<?> txClass,
                                final MenuPermission feature,
                                final AccessLevel accessLevel,
                                final boolean requiresAuthentication,
                                final boolean cacheable,
                                final boolean https,
                                final String txCode,
                                final boolean allowPost,
                                final boolean ignoreAuthentication,
                                final boolean checkPermission,
                                final String resourceName,
                                final boolean noCache,
                                final boolean publicAccess,
                                final String labelKey,
                                final String parentTxCode,
                                final boolean csrfExempt,
                                final Integer maxAuthnAgeSeconds,
                                final boolean autoCommit,
                                final boolean logEnabled) {
        this.txClass = txClass;

        // The annotation is read once here to fill defaults and again in hasPermissionAnnotation
        // on each request.
        RequiredPermission requiredPermission = txClass.getAnnotation(RequiredPermission.class);

        // Explicit argument first, then the annotation's feature, then SYSTEM; for example a null
        // feature on a class without the annotation becomes SYSTEM.
        this.feature = (feature != null) ? feature : ((requiredPermission != null) ? requiredPermission.feature() : MenuPermission.SYSTEM);
        // A null access level becomes UNRESTRICTED only when the annotation exists and is marked
        // unrestricted; a missing annotation or a restricted one yields READ_ONLY.
        this.accessLevel = (accessLevel != null) ? accessLevel : (((requiredPermission != null) && requiredPermission.unrestricted()) ? AccessLevel.UNRESTRICTED : AccessLevel.READ_ONLY);

        this.requiresAuthentication = requiresAuthentication;
        this.cacheable = cacheable;
        this.secureRequired = https;
        this.txCode = txCode;
        this.allowPost = allowPost;
        this.ignoreAuthentication = ignoreAuthentication;
        this.checkPermission = checkPermission;
        this.resourceName = resourceName;
        this.noCache = noCache;
        this.publicAccess = publicAccess;
        this.parentTxCode = parentTxCode;
        this.labelKey = labelKey;
        
        this.csrfExempt = csrfExempt;

        this.maxAuthnAgeSeconds = maxAuthnAgeSeconds;
        this.autoCommit = autoCommit;
        // isExcludedTxCode calls txCode.startsWith on the first list entry, so a null txCode
        // throws a NullPointerException here.
        this.internalTx = isExcludedTxCode(txCode);
        this.logEnabled = logEnabled;
        // Needs txCode already assigned, since the executor is created for that code.
        this.executor = new TransactionInstrumentedExecutor(txCode);
    }

    @Override
    public boolean isSpringController() {
        return false;
    }

    /**
     * The access check decides on restricted mode or logEnabled; a denied request gets the error
     * page and returns before beginRequest or any session lookup.
     */
    public final void handleRequest(HttpServletRequest request, HttpServletResponse response, ContextManager sc, Timer timer) throws IOException {
        if (sc.checkAccess(isAuthenticationNeeded(sc)).isDenied()) {
            writeErrorPage(request, response, sc, decodeString(2393, -27173));
            return;
        }

        sc.beginRequest();
        UserSession us = sc.getUserSession(request);
        // The session fetched here is the one the executor receives; executeTransaction maps
        // exceptions thrown during its run.
        executeTransaction(request, response, sc, us);
    }

    private final void executeTransaction(HttpServletRequest request, HttpServletResponse response, ContextManager sc, UserSession us)
            throws IOException {
        try {
            // Tags every log entry made while this request runs with the transaction code; the
            // finally block clears it so the tag does not outlast the request.
            LogContext.put(Pair.of(LogContextKey.TX, txCode));
            RequestTimer.start();
            // The executor receives this container, so it can call back into the static accessors
            // and processTransaction through runTransaction.
            TransactionContainer$Executor e = new TransactionContainer$Executor(this, request, response, sc);
            e.execute(us);
        } catch (AuthenticationRequiredException | TransactionRedirectException e) {
            sc.redirectToLogin(request, response);
            sc.getRequestStatistics().record(70);
        } catch (AuthenticationExpiredException e) {
            // An expired authentication gets the plain error page instead of a redirect.
            this.writeErrorPage(request, response, sc, decodeString(2414, -3370));
        } catch (HttpException e) {
            // An HttpException carries its own prepared response, which is written directly to the
            // servlet response.
            e.response.writeTo(response, true);
        } finally {
            // Runs on every path, including uncaught runtime exceptions, so the timer is always
            // stopped and the log context always cleared.
            RequestTimer.stop();
            LogContext.clear();
        }
    }

    /**
     * Headers are set before the writer is obtained so they go out ahead of any body. The session
     * from sc.getUserSession is expected to be present, because its layout is read before
     * buildHeadHtml's null-session locale fallback could apply.
     */
    private static void writeErrorPage(HttpServletRequest request, HttpServletResponse response, ContextManager sc, String errorReason) throws IOException {
        setUtf8ContentType(response);
        setCacheHeaders(response, request.getProtocol(), sc.getUserContext().getCacheSetting().getValue());
        setSecurityHeaders(response, sc);

        // An auto-flushing writer, so the single println sends the page without an explicit flush.
        PrintWriter out = Servlets.getAutoFlushUtf8PrintWriter(response.getOutputStream());

        String htmlHead = buildHeadHtml(sc.getUserSession(request).getLayout(), sc.getUserSession(request), sc,
                                        request.getContextPath() + sc.getSiteSettings().getDocumentRoot(), errorReason);

        // The page consists only of what buildHeadHtml returns.
        out.println(htmlHead);
    }
    
    
    /**
     * Returns true at once when csrfExempt is false. Otherwise the client address must match the
     * session's remote address (a null address skips that step); then a session with an origin
     * needs an equal request origin, while a session without one passes only if the request also
     * has none. For example a blank session origin with a non-blank request origin returns false.
     * Any exception is logged and yields false.
     */
    public static boolean validateOrigin(boolean csrfExempt,HttpServletRequest request,UserSession us) {
        try {
            if (!csrfExempt){
                return true;
            }
            String user = us.getUserId();
            String referrer = RequestUtils.getClientAddress(request);
            if(referrer!=null && !referrer.equals(us.getRemoteAddress())){
                LoggerFactory.getLogger().info(decodeString(2403, 16385) + user + decodeString(2420, 10437) + referrer + decodeString(2310, -19942) + us.getRemoteAddress());
                return false;
            }
            String origin = RequestUtils.getOrigin(request);
            // Each rejecting branch logs the user and the two mismatching values before returning
            // false.
            if(!Validate.isBlank(us.getOrigin())){
                if(us.getOrigin().equals(origin)){
                    return true;
                }
                LoggerFactory.getLogger().info(decodeString(2403, 16385) + user + decodeString(2420, 10437) + origin + decodeString(2310, -19942) + us.getOrigin());
                return false;
            }else if(Validate.isBlank(origin)){
                return true;
            }
            LoggerFactory.getLogger().info(decodeString(2340, 22948) + user + decodeString(2420, 10437) + origin + decodeString(2310, -19942) + us.getOrigin());
            return false;
        } catch (Exception e) {
            LoggerFactory.getLogger().info(decodeString(2358, -20073) + e.toString());
        }
        return false;
    }

    /**
     * A missing header yields false; otherwise the header is compared to a fixed value ignoring
     * case.
     */
    public static boolean isAjaxRequest(HttpServletRequest request) {
        String requestedWith = request.getHeader(decodeString(2326, -7479));

        return (requestedWith == null) ? false : decodeString(2396, -3227).equalsIgnoreCase(requestedWith);
    }

    /**
     * Sets only the status; no body or headers are written.
     */
    private static final void sendRequestTimeout(HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_REQUEST_TIMEOUT);
    }

    /**
     * Marks the response as a server error and adds one fixed header; called for ajax requests by
     * renderPage and handleError.
     */
    private final void sendInternalError(HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.setHeader(decodeString(2412, 19890), decodeString(2357, 12789));
    }

    /**
     * Used when a permission-checked transaction is reached without POST: it writes the
     * buildLoginPage output instead of running the transaction.
     */
    private final void renderPage(TransactionContextImpl tci) throws IOException {
        // The cache setting chooses which cache header value setCacheHeaders writes.
        boolean isDevelopment = tci.getContextManager().getUserContext().getCacheSetting().getValue();
        tci.getContextManager().getRequestStatistics().record(70);

        setUtf8ContentType(tci.getResponse());
        setCacheHeaders(tci.getResponse(), tci.getRequest().getProtocol(), isDevelopment);
        setSecurityHeaders(tci.getResponse(), tci.getContextManager());

        boolean isAjaxRequest = isAjaxRequest(tci.getRequest());

        // Ajax callers get a server-error status so their script sees the failure, while the
        // message text is still written.
        if (isAjaxRequest) {
            sendInternalError(tci.getResponse());
        }

        // buildLoginPage dereferences the session, so tci.userSession must be non-null on this
        // path.
        tci.getWriter().println(buildLoginPage(tci.userSession, tci.getContextManager(), isAjaxRequest, tci.getLocale()));
    }

    /**
     * Guards run in a fixed order and each redirect or page returns before the transaction runs;
     * the session is touched, audited and recorded only for requests that pass all of them.
     */
    private final void processTransaction(TransactionContextImpl tci) throws IOException, AuthenticationRequiredException, TransactionRedirectException {
        if (maxAuthnAgeSeconds != null) {
            // Checked before any header, redirect or page, so an over-age authentication is
            // handled ahead of every other guard.
            tci.ensureMaxTimeSinceAuthn(maxAuthnAgeSeconds);
        }

        // Permission-checked transactions only run on POST; other requests get the page instead
        if (checkPermission || hasPermissionAnnotation()) {
            if (!tci.isPost()) {

                renderPage(tci);

                return;
            }
        }

        // The content type is set before headers and redirects so it applies to whatever the
        // response becomes.
        tci.getResponse().setContentType(DataUriEncoder.forCharset(Charsets.UTF_8).toString());

        // Cache headers are written only for non-cacheable transactions; cacheable ones leave
        // caching to the client and to getCacheMaxAge.
        if (!cacheable) {
            boolean isDevelopment = tci.getContextManager().getUserContext().getCacheSetting().getValue();

            setCacheHeaders(tci.getResponse(), tci.getRequest().getProtocol(), isDevelopment);
        }
        setSecurityHeaders(tci.getResponse(), tci.getContextManager());

        // Switch GET requests between https and http as the transaction requires
        if (tci.getContextManager().isSecureRedirectEnabled()) {
            // POST requests on the wrong scheme are not redirected and carry on under the current
            // scheme.
            if (secureRequired && !tci.getRequest().isSecure()) {
                if (!tci.isPost()) {
                    LoggerFactory.getLogger().debug(decodeString(2418, 28785) + tci.getSecureURL() + "");
                    Servlets.redirect(tci.getRequest(), tci.getResponse(), tci.getSecureURL());

                    return;
                }
            }
            if (!secureRequired && tci.getRequest().isSecure()) {
                if (!tci.isPost()) {
                    LoggerFactory.getLogger().debug(decodeString(2387, -20138) + tci.getNonSecureURL() + "");
                    Servlets.redirect(tci.getRequest(), tci.getResponse(), tci.getNonSecureURL());

                    return;
                }
            }
        }

        // While the session has a mandatory redirect, every transaction except three fixed codes
        // is sent to the first of them, appending one request parameter after a fixed separator
        // when that parameter is non-blank.
        if (tci.userSession.hasMandatoryRedirect()) {
            if (!decodeString(2410, 27369).equalsIgnoreCase(txCode)
                    && !decodeString(2313, 23747).equalsIgnoreCase(txCode)
                    && !decodeString(2342, 4569).equalsIgnoreCase(txCode)) {
                if (Validate.isBlank(tci.getStringParameter(decodeString(2413, 24777)))) {
                    Servlets.redirect(tci.getRequest(), tci.getResponse(), tci.getTransactionUrl(decodeString(2410, 27369)));

                    return;
                }

                Servlets.redirect(tci.getRequest(), tci.getResponse(),
                                  tci.getTransactionUrl(decodeString(2410, 27369)) + decodeString(2304, -7306) +
                                  tci.getStringParameter(decodeString(2413, 24777)));

                return;
            }
        }

        // Users with restricted access are sent to a fixed transaction, carrying the query along
        if (!tci.userSession.hasMandatoryRedirect() && tci.userSession.isRestrictedAccess()
                && !(decodeString(2332, -31756).equalsIgnoreCase(txCode) && tci.getYnParameter(""))) {
            // Two more codes are let through so they can run for restricted users without being
            // redirected.
            if (!decodeString(2341, 14103).equalsIgnoreCase(txCode) && !decodeString(2342, 4569).equalsIgnoreCase(txCode)) {
                Servlets.redirect(tci.getRequest(), tci.getResponse(),
                                  tci.getTransactionUrl(decodeString(2332, -31756)) + decodeString(2399, 24901) +
                                  tci.getRequest().getQueryString());

                return;
            }
        }

        // Accounts that are synchronized or awaiting approval are redirected until set up
        if (tci.getContextManager().getConfiguration().getAccountSettings().isActivationRedirectEnabled() && !tci.userSession.hasMandatoryRedirect() && tci.assignment().isPresent() &&
            !decodeString(2383, 23889).equalsIgnoreCase(txCode) &&
            !decodeString(2345, 30184).equalsIgnoreCase(txCode) && !decodeString(2342, 4569).equalsIgnoreCase(txCode)) {
            // Only these two account states redirect; any other state lets the request continue.
            if (tci.assignment().get().getAccountState() == AccountState.SYNCHRONIZED ||
                tci.assignment().get().getAccountState() == AccountState.IN_APPROVAL) {
                Servlets.redirect(tci.getRequest(), tci.getResponse(), tci.getTransactionUrl(decodeString(2383, 23889)));
                return;
            }
        }

        // Touched only after every redirect guard has passed.
        tci.userSession.touch();
        
        try {
            if(tci.getContextManager().getAuditLog().isEnabled()){
                ConnectionSource cs = tci.getContextManager().getConnectionSource();
                // The audit connection is borrowed from the connection source and released in the
                // finally block even when logging throws.
                Connection con = cs.getConnection(tci.getContextManager().getAuditLog());
                try{
                    tci.getContextManager().getAuditLog().log(con, tci.userSession.getUserId(), AuditCategory.TX, AuditAction.LAUNCH_OPERATION, tci.getStringParameter(decodeString(2428, -32093)), buildParameterString(tci.getRequest().getParameterMap(),tci.getRequest().getRequestURI()), RequestUtils.getClientAddress(tci.getRequest()));
                }finally{
                    cs.release(con);
                }
            }
            
            if(tci.getContextManager().getConnectionSource().getSettings().isTermsTrackingEnabled()){
                // Uses the transaction context's own database connection, which is not released
                // here.
                AcceptedTermsDao dao = new AcceptedTermsDao(tci.getDatabaseConnection());
               
                String un = tci.userSession.getUserId();
                String userIp = RequestIdentifier.getAddress(tci);
                
                // Null is recorded as the user id when there is no assignment.
                String userId = tci.assignment().isPresent() ? tci.assignment().get().getId() : null;
                dao.recordAcceptance(un,userIp,userId);
            }

            // Audit and terms recording happen before this check. Verification is skipped when
            // needsLogin is true, which is only for one fixed code reached without authentication.
            if ((csrfExempt || hasPermissionAnnotation()) && !needsLogin(tci)) {
                tci.verifyCsrfToken();
            }
            // Runs the transaction through the per-container executor; the command carries the
            // context, class, code and the internal flag.
            executor.execute(new TransactionExecutionCommand(tci,
                    txClass,
                    txCode,
                    internalTx));
            // The success statistic and the flush are reached only when the command finishes
            // without throwing.
            tci.getContextManager().getRequestStatistics().record(0);
            tci.getWriter().flush();
        } catch (final Exception | Error e) {
            // These three types are rethrown unchanged so executeTransaction can map them to a
            // login redirect or error page. The second one compiles without a throws entry, so
            // that type is unchecked.
            if (e instanceof AuthenticationRequiredException) {
                throw (AuthenticationRequiredException) e;
            }
            if (e instanceof AuthenticationExpiredException) {
                throw (AuthenticationExpiredException) e;
            }
            if (e instanceof TransactionRedirectException) {
                throw (TransactionRedirectException) e;
            }

            // The shared failure flag makes this line log once; later failures skip it while the
            // flag stays set.
            if (!tci.getContextManager().getConnectionSource().isFailureReported()) {
                LoggerFactory.getLogger().error(decodeString(2400, 9857));
                tci.getContextManager().getConnectionSource().setFailureReported(true);
            }

            this.handleError(tci, e);

            // Repeats the ajax server-error status after handleError has written the body.
            if(isAjaxRequest(tci.getRequest())) {
                tci.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }

	        tci.getWriter().flush();
            // Exceptions end here after the error page; only Errors propagate to the caller.
            if (e instanceof Error) {
                throw (Error) e;
            }
        }
    }

    /**
     * True only for one fixed code when the context is not authenticated.
     */
    private boolean needsLogin(TransactionContextImpl tci) {
        return decodeString(2342, 4569).equalsIgnoreCase(txCode) && !tci.isAuthenticated();
    }

    /**
     * True only when the annotation exists and is marked unrestricted; the same property picks
     * UNRESTRICTED in the constructor.
     */
    private boolean hasPermissionAnnotation() {
        RequiredPermission requiredPermission = txClass.getAnnotation(RequiredPermission.class);
        return requiredPermission != null && requiredPermission.unrestricted();
    }

    /**
     * Returns null when there is no token, the token is invalid or no user is found. An active
     * user gets a new session; any other account state clears the credentials and throws
     * AuthenticationRequiredException. The connection is released before the state is examined.
     */
    public static UserSession loadSessionFromToken(ContextManager sc, HttpServletRequest request, HttpServletResponse response, Object opCode) throws AuthenticationRequiredException {
        UserSession us = null;
        TokenCredential tokenCredential = AuthSupport.getTokenCredential(request);
        if (tokenCredential == null || !tokenCredential.isValid(sc)) {
            return us;
        }
        Connection connection = sc.getConnectionSource().getConnection(opCode);
        User usr;
        try {
            usr = User.load(sc, connection, tokenCredential.getUserId(), true);
        } finally {
            sc.getConnectionSource().release(connection);
        }
        if (usr == null) {
            return us;
        }
        if (AccountState.ACTIVE == usr.getAccountState()) {
            us = sc.getSessionManager().createSession(sc, usr, request.getSession(true));
        } else {
            AuthSupport.clearCredentials(response, request);
            throw new AuthenticationRequiredException();
        }
        return us;
    }

    /**
     * Returns null when the request has no HTTP authentication or authentication yields no result;
     * the connection is released in finally after the session is created.
     */
    public static UserSession loadSessionFromHttpContext(ContextManager sc, HttpServletRequest request, Object opCode) throws HttpException {
        if (sc.hasHttpAuthentication(request)) {
            Connection connection = sc.getConnectionSource().getConnection(opCode);
            try {
                Optional<AuthResult> opt = AuthenticationService.authenticate(new HttpContext(RequestAndExtractedParameters.from(request), connection), true);
                if (opt.isPresent()) {
                    User usr = User.load(sc, connection, opt.get().userId, true);
                    return sc.getSessionManager().createSession(sc, usr, request.getSession(true));
                }
            } finally {
                sc.getConnectionSource().release(connection);
            }
        }
        return null;
    }

    /**
     * request.getSession() creates a servlet session if none exists. Without a Keycloak context
     * attribute it returns null; otherwise it loads the user by preferred username, syncs roles
     * and marks the new session externally authenticated.
     */
    private static UserSession loadSessionFromKeycloak(ContextManager sc, HttpServletRequest request, Object opCode) {
        UserSession us = null;
        final KeycloakSecurityContext session
	    = (KeycloakSecurityContext) request.getSession().getAttribute(KeycloakSecurityContext.class.getName());
        if (session == null) {
            return null;
        }
        Connection connection = sc.getConnectionSource().getConnection(opCode);
        try {
            User usr = User.loadByUsername(sc, connection, session.getIdToken().getPreferredUsername());
            syncKeycloakRoles(usr, session, sc, connection);
            us = sc.getSessionManager().createSession(sc, usr, request.getSession(true));
            if (us != null) {
                us.setExternallyAuthenticated(true);
            }
        } finally {
            sc.getConnectionSource().release(connection);
        }
        return us;
    }

    /**
     * A single-role claim becomes the primary role, saved only when it differs. A multi-role claim
     * changes secondary roles only when the sync setting is on: roles a, b, c with primary a give
     * secondary {b, c}, saved only if that set differs from the current one. Missing user, token,
     * claims or claim key return early.
     */
    private static void syncKeycloakRoles(User usr, KeycloakSecurityContext session, ContextManager sc, Connection connection) {
        if (usr == null || session.getIdToken() == null || session.getIdToken().getOtherClaims() == null) {
            return;
        }
        // The claim name comes from configuration with a fixed default.
        String rolesAttr = sc.getConfiguration().getProperty(decodeString(2382, 5377), decodeString(2375, 15527));
        Map<String,Object> otherClaims = session.getIdToken().getOtherClaims();
        if(!otherClaims.containsKey(rolesAttr)) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<String> rolesClaim = (ArrayList)session.getIdToken().getOtherClaims().get(rolesAttr);
        if(rolesClaim == null || rolesClaim.isEmpty()) {
            return;
        }
        if(rolesClaim.size() == 1) {
            String primary = rolesClaim.get(0);
            if(usr.getPrimaryRole() == null || !usr.getPrimaryRole().equals(primary)) {
                usr.setPrimaryRole(primary);
                usr.save(sc, connection, false, true);
            }
            return;
        } else if(!sc.getUserContext().getSecondaryRoleSyncSetting().getValue()) {
            return;
        }

        Set<String> secondary = new HashSet<>(rolesClaim);
        if(usr.getPrimaryRole() != null) {
            secondary.remove(usr.getPrimaryRole());
        }
        if(usr.getSecondaryRoles() != null && usr.getSecondaryRoles().equals(secondary)) {
            return;
        }
        usr.setSecondaryRoles(secondary);
        usr.save(sc, connection, false, true);
    }

    /**
     * Joins label and value between fixed strings into one element.
     */
    private static final Element formatLabelValue(String label, String value) {
        return new ClearElement(decodeString(2389, -7399) + label + decodeString(2316, 10815) + value + decodeString(2315, -6557));
    }

    /**
     * Lists the exception class and message, then for each stack frame its class and method, the
     * file name or one of two fallbacks for native and unknown frames, and the line when known.
     * handleError uses it only in debug mode.
     */
    private static final Html buildErrorHtml(final TransactionContext tc, final Throwable t) {
        final PRE pre = new PRE();
        pre.setPrettyPrint(false);
        pre.addElement(t.getClass().getName() + decodeString(2369, -24780));
        pre.addElement(formatLabelValue(decodeString(2325, 10402), t.getMessage()));
        pre.addElement(new BR());

        for (final StackTraceElement element : t.getStackTrace()) {
            pre.addElement(new org.apache.ecs.html.B(formatLabelValue(decodeString(2406, -20734), decodeString(2425, 16290)))
                    .setPrettyPrint(false));

            pre.addElement(element.getClassName() + "" + element.getMethodName() + "");
            pre.addElement(formatLabelValue(decodeString(2325, 10402), (element.getFileName() == null) ?
                                                                    (element.isNativeMethod() ? decodeString(2335, -21092) : decodeString(2408, 15097)) :
                                                                    element.getFileName()));

            // A negative line number means none is known, so the line part is left out.
            if (element.getFileName() != null && element.getLineNumber() >= 0) {
                pre.addElement("");
                pre.addElement(formatLabelValue(decodeString(2325, 10402), Integer.toString(element.getLineNumber())));
            }

            pre.addElement("");
            pre.addElement(new BR());
        }

        final Body body = new Body()
                .addElement(new H2(decodeString(2356, -7668)))
                .addElement(HtmlFactory.text(decodeString(2339, -13484)))
                .addElement(pre);

        return tc.html(body);
    }

    /**
     * Rolls back first; a failed rollback is logged and the error handling continues.
     */
    private final void handleError(TransactionContextImpl tci, Throwable t) {
        try {
            tci.rollback();
        } catch (final SQLException e) {
            LoggerFactory.getLogger().log(LogLevel.ERROR, decodeString(2329, 26043), e);
        }

        tci.getContextManager().getRequestStatistics().record(71);

        // Cacheable transactions always get the development cache header variant here, whatever
        // the configured setting.
        if (cacheable) {
            setCacheHeaders(tci.getResponse(), tci.getRequest().getProtocol(), true);
        }

        setSecurityHeaders(tci.getResponse(), tci.getContextManager());

        // The same reference code appears in the generic page and in the log line below, so a
        // reported code can be matched to its log entry.
        final String buf = tci.getContextManager().getErrorReferences().next().getCode();

        boolean isAjaxRequest = isAjaxRequest(tci.getRequest());

        if (isAjaxRequest) {
            sendInternalError(tci.getResponse());
        }

        if (t.getCause() instanceof SQLException) {
            logSqlException((SQLException) t.getCause(), 0);
        }

        // Branch order matters: debug mode shows the stack trace even for upload and filter
        // causes. Those two causes print their own message, a MissingResourceException thrown
        // directly gets the resource message, and everything else gets the generic page with the
        // reference code.
        if (tci.getContextManager().isDebugMode()) {
            final Doctype docType = new Doctype.Html401Transitional();

            new Document().setDoctype(docType).setHtml(buildErrorHtml(tci, t)).output(tci.getWriter());
        } else if (t.getCause() instanceof FileUploadTooLargeException) {
            FileUploadTooLargeException e = (FileUploadTooLargeException) t.getCause();

            tci.getWriter().println(e.getMessage());
        } else if (t.getCause() instanceof EntryFilterException) {
            EntryFilterException e = (EntryFilterException) t.getCause();

            tci.getWriter().println(e.getMessage());
        } else {
            // buildErrorPageBody reads bundle keys, so a key missing from the bundle throws
            // MissingResourceException out of this method.
            tci.getWriter().println((t instanceof MissingResourceException) ?
                                    buildMissingResourceMessage((MissingResourceException) t, tci, isAjaxRequest) :
                                    buildErrorPageBody(tci, buf, tci.getBundle(), isAjaxRequest));
        }

        // Empties the context's page buffer after the error text has gone to the writer.
        tci.getPageBuffer().delete(0, tci.getPageBuffer().length());

        LoggerFactory.getLogger().log(LogLevel.ERROR, decodeString(2405, 4871) + buf + decodeString(2416, 1079) +
                           describeSession(tci.getRequest(), tci.getContextManager()) + decodeString(2330, 478) +
                           txCode + decodeString(2343, -17855) + tci.getRequest().getRequestURL() + decodeString(2323, 17259) +
                           tci.getRequest().getQueryString(), t);
    }

    /**
     * Returns fixed text when the request has no session, otherwise the session id and user id.
     */
    public static final String describeSession(HttpServletRequest request, ContextManager sc) {
        UserSession us = sc.getUserSession(request);
        return (us == null) ? decodeString(2370, 13019) : (us.getSessionId() + "" + us.getUserId() + "");
    }

    /**
     * Follows the SQLException chain with a depth counter: starting at 0 it logs calls 0 through
     * 10 and stops, so at most 11 exceptions are logged even for a very long or cyclic chain.
     */
    public static final void logSqlException(SQLException ex, int nextCount) {
        LoggerFactory.getLogger().log(LogLevel.ERROR, decodeString(2336, 936) + ex.getMessage() + decodeString(2307, 31075) + ex.getErrorCode() + decodeString(2354, 22279) + ex.getSQLState());

        if ((ex.getNextException() != null) && (nextCount < 10)) {
            logSqlException(ex.getNextException(), nextCount + 1);
        }
    }

    /**
     * The protocol string must match a fixed value exactly. On a match one header is written whose
     * value depends on isDevelopment; otherwise two other headers are written, one of them a date
     * header at time 0.
     */
    public static final void setCacheHeaders(HttpServletResponse response, String protocolVersion, boolean isDevelopment) {
        if (decodeString(2320, 22362).equals(protocolVersion)) {
            if (isDevelopment) {
                response.setHeader(decodeString(2373, 25317), decodeString(2391, 18961));
            } else {
                response.setHeader(decodeString(2373, 25317), decodeString(2346, -13328));
            }
        } else {
            response.setHeader(decodeString(2371, -17585), decodeString(2388, -15867));
            response.setDateHeader(decodeString(2379, 16111), 0L);
        }
    }

    public static final void setUtf8ContentType(HttpServletResponse response) {
        response.setContentType(DataUriEncoder.forCharset(Charsets.UTF_8).toString());
    }

    public String getTxClassName() {
        return txClass.getName();
    }

    @Override
    public final boolean getRequiresAuthentication() {
        return requiresAuthentication;
    }

    @Override
    public final boolean isCacheable() {
        return cacheable;
    }

    public final void setCacheable(boolean flag) {
        cacheable = flag;
    }

    /**
     * Returns a millisecond timestamp, not a duration. Cacheable authenticated transactions use
     * the session's last access time truncated to whole seconds, for example 1234567 becomes
     * 1234000, or -1 without a session; cacheable public ones use the current time; non-cacheable
     * ones return -1.
     */
    public final long getCacheMaxAge(HttpServletRequest request, ContextManager sc) {
        if (cacheable && requiresAuthentication) {
            UserSession us = sc.getUserSession(request);

            if (us == null) {
                return -1;
            }
            return (us.getLastAccessTime() / 1000) * 1000;
        }

        return cacheable ? System.currentTimeMillis() : -1;
    }

    @Override
    public final String toString() {
        return decodeString(2398, 31793) + getTxClassName() + "";
    }

    /**
     * Delegates to the executor; the container's settings are not changed.
     */
    public final void resetExecutor() {
        executor.reset();
    }

    /**
     * Ajax requests get plain text lines with the reference code appended; others get a full HTML
     * page using the context's layout. Each bundle lookup throws MissingResourceException when its
     * key is absent.
     */
    private static final StringBuilder buildErrorPageBody(TransactionContext tc, final String message, final ResourceBundle bundle, boolean isAjaxRequest) {
        StringBuilder buffer = new StringBuilder();
        String errorMessage = bundle.getString(decodeString(2355, 2638));
        String tryAgain = bundle.getString(decodeString(2344, -20681));

        if (isAjaxRequest) {
            buffer = buffer.append(errorMessage).append("\n")
                    .append(tryAgain)
                    .append(" ").append(message);

            return buffer;
        }

        Html html = new Html();

        html.setLang(tc.getLocale().getLanguage());
        html.addElement(tc.getLayout().head(tc.getContextManager(), tc, tc.commonEcsComponent()));

        Div messageDiv = new Div();

        messageDiv.addElement(new P().addElement(errorMessage));
        messageDiv.addElement(new P().addElement(tryAgain));
        messageDiv.addElement(new P().addElement(new org.apache.ecs.html.B().addElement(message)));

        html.addElement(HtmlFactory.page(tc, bundle.getString(decodeString(2368, 3906)), messageDiv));

        buffer = buffer.append(html);

        return buffer;
    }

    /**
     * The missing key itself is shown between the fixed message and the retry text; the HTML page
     * is built by concatenation around a Head element.
     */
    private static final String buildMissingResourceMessage(final MissingResourceException e, final TransactionContext tc, final boolean isAjaxRequest) {
        final ResourceBundle bundle = tc.getBundle();
        final String errorMessage = bundle.getString(decodeString(2384, -13545));
        final String remediation = e.getKey();
        final String tryAgain = bundle.getString(decodeString(2407, 30783));

        if (isAjaxRequest) {
            return errorMessage + remediation + "\n" + tryAgain;
        }

        final Head head = new Head();

        head.addElement(tc.commonEcsComponent().headContent());
        head.addElement(tc.getLayout().styleSheetLink(tc.getLayout().getMainFrameStyleSheet(), tc.getDocumentRoot()));

        return decodeString(2318, -13055) + tc.getLocale().getLanguage() + decodeString(2316, 10815) + head + decodeString(2324, 17996) + errorMessage + remediation +
               decodeString(2430, -22788) + tryAgain + decodeString(2331, -3547);
    }

    /**
     * Logs at error level with the user id and class name, then returns plain text for ajax or a
     * centered HTML page with the reason and a one-button form. us must be non-null.
     */
    private final String buildLoginPage(final UserSession us, final ContextManager sc, boolean isAjax, final Locale locale) {
        LoggerFactory.getLogger().error(decodeString(2311, 20302) + us.getUserId() + decodeString(2334, 19850) + txClass.getName() + "");

        final ResourceBundle bundle = us.getBundle();
        final StringBuilder buffer = new StringBuilder(300);
        final String errorMessage = bundle.getString(decodeString(2306, 22726));
        final String reason = bundle.getString(decodeString(2321, -29930));

        if (isAjax) {
            buffer.append(errorMessage).append("\n").append(reason);
        } else {
            final TD messageTD = new TD().addElement(reason);
            messageTD.setClass(decodeString(2380, 20362));

            final Form form = new Form(HtmlFactory.button(decodeString(2409, 25337), bundle.getString(decodeString(2423, -14967))));
            form.setStyle(decodeString(2417, -28857));

            final Meta meta = new Meta();
            meta.setName(decodeString(2314, 14140));
            meta.setContent(decodeString(2424, -18381));

            final Html html = new Html();
            html.setLang(locale.getLanguage());
            html.addElement(new Head()
                            .addElement(meta)
                            .addElement(new Title().addElement(errorMessage)))
                    .addElement(HtmlFactory.headIncludes(sc.getSiteSettings().getResourceRoot()))
                    .addElement(
                            new Body()
                                    .addElement(new BR())
                                    .addElement(new BR())
                                    .addElement(new BR())
                                    .addElement(new Center()
                                            .addElement(new BR())
                                            .addElement(new BR())
                                            .addElement(new Table().setWidth(decodeString(2385, 29333))
                                                    .addElement(new TR().addElement(messageTD)))
                                            .addElement(new BR())
                                            .addElement(new BR())
                                            .addElement(form)
                                    )
                    );

            buffer.append(html);
        }

        return buffer.toString();
    }

    public ExecutorMetrics getExecutorMetrics() {
        return executor.getMetrics();
    }

    /**
     * Dereferences the user session, so it needs a context with a session.
     */
    static final String describeRequest(TransactionContext tc) {
        return decodeString(2333, 23940) + tc.getUserSession().getUserId() + decodeString(2381, -31849) + tc.getRequest().getRequestURI() + decodeString(2337, -30489) +
               tc.getRequest().getQueryString() +
               decodeString(2390, 14165) + tc.getRequest().getMethod() + "";
    }

    /**
     * Produces the audit string for processTransaction: fixed keys are skipped, and one more while
     * DEBUG_ENABLED is false. Keys and values are cast to String and String[], the shape of
     * servlet parameter maps; output follows the map's iteration order, and an empty result falls
     * back to the request URI.
     */
    public static final String buildParameterString(final Map<?, ?> parameterMap, final String requestUri) {
        final StringBuilder buffer = new StringBuilder();

        for (final Iterator<?> i = parameterMap.entrySet().iterator(); i.hasNext();) {
            final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) i.next();
            final String key = (String) entry.getKey();

            if (decodeString(2426, -21090).equals(key) || decodeString(2374, 13893).equals(key) ||
                decodeString(2348, 14413).equals(key) || decodeString(2392, -20567).equals(key) ||
                decodeString(2421, -4863).equals(key) || decodeString(2327, -27879).equals(key)
                    || decodeString(2351, 22431).equals(key) || decodeString(2431, -11098).equals(key) ||
                decodeString(2372, -30028).equals(key)) {
                continue;
            }

            if (!DEBUG_ENABLED) {
                if (decodeString(2338, 18782).equals(key)) {
                    continue;
                }
            }

            buffer.append(key).append("");

            final String[] values = (String[]) entry.getValue();

            for (final String value : values) {
                buffer.append(value).append("");
            }
        }

        if (buffer.length() == 0) {
            buffer.append(requestUri);
        }

        return buffer.toString();
    }

    /**
     * Falls back to the JVM default locale when there is no session; errorMessage is a lookup key
     * resolved by LocaleMessages for that locale.
     */
    private static String buildHeadHtml(Layout layout, UserSession us, ContextManager sc, String contextPath, String errorMessage) {
        final StringBuilder baseHtml = new StringBuilder(300);
        Locale locale = us == null ? Locale.getDefault() : us.getLocale();

        baseHtml.append(decodeString(2318, -13055) + locale.getLanguage() + decodeString(2319, 6942));

        baseHtml.append(HtmlFactory.headIncludes(contextPath));
        baseHtml.append(layout.styleSheetLink(layout.getMainFrameStyleSheet(), contextPath));
        baseHtml.append(decodeString(2353, -16346));
        baseHtml.append(decodeString(2378, 31624));
        baseHtml.append(decodeString(2347, -12986));
        baseHtml.append(decodeString(2308, 18294));
        baseHtml.append(LocaleMessages.getMessage(errorMessage, locale));
        baseHtml.append(decodeString(2352, -9998));
        baseHtml.append(decodeString(2427, -8234));

        return baseHtml.toString();
    }

    @Override
    public String getParentTxCode() {
        return this.parentTxCode;
    }
    
    @Override
    public String getLabelKey() {
        return this.labelKey;
    }
    
    @Override
    public final AccessLevel accessLevel() {
        return accessLevel;
    }

    @Override
    public String getTxCode() {
        return txCode;
    }

    @Override
    public final MenuPermission feature() {
        return this.feature;
    }
    
    @Override
    public final String getNewUiRouterUrl(){
        return null;
    }
    
    /**
     * FrameOptions.valueOf throws IllegalArgumentException when the configured value names no
     * constant. Three headers are always set; one more follows when the fixed-header option is on,
     * another for SAMEORIGIN, and another when the custom value is non-blank.
     */
    public static final void setSecurityHeaders(HttpServletResponse response, ContextManager contextManager) {
        UserContext uc = contextManager.getUserContext();
        FrameOptions frameOptions = FrameOptions.valueOf(uc.getFrameOptionsSetting().getValue());
        
        if(frameOptions == FrameOptions.SAMEORIGIN) {
            response.setHeader(decodeString(2350, -22423), decodeString(2328, -9473));
        }

        response.setHeader(decodeString(2309, 16622), uc.getSecurityHeaderSetting().getHeaderValue());
        if (uc.isFixedHeaderEnabled()) {
            response.setHeader(decodeString(2386, -6226), decodeString(2415, -16237));
        }

        response.setHeader(decodeString(2397, 19453), uc.getProtectionHeaderSetting().getHeaderValue());
        response.setHeader(decodeString(2312, 30542), uc.getPolicyHeaderSetting().getHeaderValue());

        if (StringUtils.isNotBlank(uc.getCustomHeaderSetting().getValue())) {
            response.setHeader(decodeString(2317, -18977), uc.getCustomHeaderSetting().getValue());
        }
    }

    /**
     * For two codes, compared in upper case, the business id parameter is passed along; the result
     * is true when the operation needs a system administrator and the current user is not one.
     */
    public boolean requiresSystemAdmin(TransactionContextImpl tci) {

        String operation = txCode;
        String businessId = null;

        if (txCode.toUpperCase().equals(decodeString(2401, 27683))
                || txCode.toUpperCase().equals(decodeString(2377, -30152))) {
            businessId = tci.getStringParameter(decodeString(2394, -8240));
        }

        return tci.needSystemAdministrator(operation, businessId)
                && !tci.isSystemAdministrator();
    }

    /**
     * Prefix match: any list entry that txCode starts with makes it excluded, so that entry and
     * every longer code beginning with it match.
     */
    public static boolean isExcludedTxCode(final String txCode) {
        return (Iterables.tryFind(excludedTxCodes, new Predicate<String>() {
            @Override
            public boolean apply(String input) {
                return txCode.startsWith(input);
            }
        }).isPresent());
    }

    /**
     * Either restricted mode or logEnabled is enough; the same answer reaches handleRequest and
     * needsLoginCheck.
     */
    private boolean isAuthenticationNeeded(ContextManager contextManager) {
        return contextManager.getConfiguration().isRestrictedMode() || logEnabled;
    }

    /**
     * These static accessors take the instance explicitly and expose its private flags and steps
     * to callers in the package.
     */
    static boolean allowsPost(TransactionContainer $this) {
        return $this.allowPost;
    }

    static boolean ignoresAuthentication(TransactionContainer $this) {
        return $this.ignoreAuthentication;
    }

    static boolean isNoCache(TransactionContainer $this) {
        return $this.noCache;
    }

    static boolean isAutoCommit(TransactionContainer $this) {
        return $this.autoCommit;
    }

    static boolean needsLoginCheck(TransactionContainer $this, ContextManager contextManager) {
        return $this.isAuthenticationNeeded(contextManager);
    }

    static boolean hasAuthentication(TransactionContainer $this) {
        return $this.requiresAuthentication;
    }

    static void sendRequestTimeoutStatic(HttpServletResponse response) throws IOException {
        sendRequestTimeout(response);
    }

    static void runTransaction(TransactionContainer $this, TransactionContextImpl tci) throws IOException, AuthenticationRequiredException, TransactionRedirectException {
        $this.processTransaction(tci);
    }

    /**
     * Only the Keycloak path is used here; the token and HTTP-context loaders are separate public
     * methods.
     */
    static UserSession loadSession(ContextManager sc, HttpServletRequest request, Object opCode) {
        return loadSessionFromKeycloak(sc, request, opCode);
    }

    static void renderPageFor(TransactionContainer $this, TransactionContextImpl tci) throws IOException {
        $this.renderPage(tci);
    }

    // Splits a packed block into strings: the first has the given length, each later one
    // is preceded by a length character; every character is masked with the seed.
    private static int unpack(String packed, int firstLength, int seed, String[] target, int count) {
        int length = firstLength;
        int position = 0;
        while (true) {
            // Each chunk is taken from position for length characters; the first length comes from
            // the caller.
            char[] chars = packed.substring(position, position + length).toCharArray();
            int i = 0;
            // The do-while touches chars[0] before testing, so every chunk must have a length of
            // at least one.
            do {
                // The mask combines the block seed with a positional value that cycles every seven
                // characters.
                chars[i] = (char) (chars[i] ^ (seed ^ unpackMask(i % 7)));
                i++;
            } while (i < chars.length);
            // Interned so equal decoded texts share one instance.
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            // The character after each chunk is read as the next length, so a single chunk can be
            // up to 65535 characters.
            length = packed.charAt(position);
            position++;
        }
    }

    /**
     * Seven-entry cycle indexed by position modulo 7; index 6 falls to the default.
     */
    private static int unpackMask(int index) {
        switch (index) {
            case 0: return 66;
            case 1: return 235;
            case 2: return 29;
            case 3: return 28;
            case 4: return 209;
            case 5: return 179;
            default: return 131;
        }
    }

    // Decodes and caches a packed string; the key drives separate masks for even and odd positions
    private static String decodeString(int id, int key) {
        // XOR with 0x940 turns the id into an array index; for example 2305 is 0x901, and 0x901 ^
        // 0x940 = 0x41 = 65.
        int index = (id ^ 0x940) & 0xffff;
        // The cache ignores key after the first decode, so every call site must pass the same key
        // for a given id. Concurrent first calls may both decode, but with equal inputs they store
        // equal strings.
        if (DECODED_STRINGS[index] == null) {
            char[] chars = ENCODED_STRINGS[index].toCharArray();
            // Only the low byte of the first packed character selects the seed.
            int seed = decodeSeed(chars[0] & 0xff);
            // The low byte of key, minus the seed, wrapped into 0..255; for example a low byte of
            // 10 with seed 30 gives -20 + 256 = 236.
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The high byte of key's low 16 bits starts the odd-position key; key 0x1234 starts
            // odd at 0x12 and even at 0x34, each minus the seed.
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // Rotates the 8-bit key right by three and mixes in the decoded character, so
                    // 1 becomes 32 before the XOR. Each key depends on earlier characters of its
                    // parity, so decoding must run left to right.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }

    /**
     * Maps 0..254 through the table; the input is a masked byte, so only 255 reaches the default.
     */
    private static int decodeSeed(int value) {
        switch (value) {
            case 0: return 250; case 1: return 9; case 2: return 56; case 3: return 83;
            case 4: return 3; case 5: return 30; case 6: return 70; case 7: return 240;
            case 8: return 222; case 9: return 253; case 10: return 231; case 11: return 112;
            case 12: return 158; case 13: return 225; case 14: return 211; case 15: return 239;
            case 16: return 92; case 17: return 54; case 18: return 189; case 19: return 241;
            case 20: return 230; case 21: return 226; case 22: return 167; case 23: return 249;
            case 24: return 134; case 25: return 169; case 26: return 251; case 27: return 25;
            case 28: return 141; case 29: return 76; case 30: return 154; case 31: return 175;
            case 32: return 106; case 33: return 4; case 34: return 6; case 35: return 47;
            case 36: return 36; case 37: return 49; case 38: return 180; case 39: return 193;
            case 40: return 100; case 41: return 116; case 42: return 51; case 43: return 254;
            case 44: return 213; case 45: return 97; case 46: return 146; case 47: return 132;
            case 48: return 124; case 49: return 122; case 50: return 64; case 51: return 214;
            case 52: return 32; case 53: return 144; case 54: return 212; case 55: return 125;
            case 56: return 114; case 57: return 121; case 58: return 142; case 59: return 46;
            case 60: return 227; case 61: return 78; case 62: return 145; case 63: return 93;
            case 64: return 149; case 65: return 157; case 66: return 8; case 67: return 26;
            case 68: return 184; case 69: return 197; case 70: return 173; case 71: return 236;
            case 72: return 35; case 73: return 37; case 74: return 182; case 75: return 210;
            case 76: return 218; case 77: return 190; case 78: return 61; case 79: return 199;
            case 80: return 139; case 81: return 34; case 82: return 252; case 83: return 235;
            case 84: return 79; case 85: return 176; case 86: return 136; case 87: return 53;
            case 88: return 40; case 89: return 65; case 90: return 198; case 91: return 228;
            case 92: return 185; case 93: return 229; case 94: return 99; case 95: return 82;
            case 96: return 52; case 97: return 200; case 98: return 237; case 99: return 119;
            case 100: return 221; case 101: return 178; case 102: return 244; case 103: return 152;
            case 104: return 168; case 105: return 195; case 106: return 246; case 107: return 115;
            case 108: return 220; case 109: return 232; case 110: return 161; case 111: return 248;
            case 112: return 217; case 113: return 96; case 114: return 129; case 115: return 224;
            case 116: return 206; case 117: return 45; case 118: return 234; case 119: return 20;
            case 120: return 127; case 121: return 174; case 122: return 140; case 123: return 28;
            case 124: return 22; case 125: return 143; case 126: return 44; case 127: return 113;
            case 128: return 85; case 129: return 43; case 130: return 238; case 131: return 186;
            case 132: return 151; case 133: return 135; case 134: return 138; case 135: return 133;
            case 136: return 159; case 137: return 59; case 138: return 72; case 139: return 39;
            case 140: return 255; case 141: return 247; case 142: return 42; case 143: return 0;
            case 144: return 33; case 145: return 89; case 146: return 84; case 147: return 14;
            case 148: return 147; case 149: return 202; case 150: return 16; case 151: return 137;
            case 152: return 41; case 153: return 156; case 154: return 123; case 155: return 50;
            case 156: return 13; case 157: return 111; case 158: return 11; case 159: return 75;
            case 160: return 5; case 161: return 81; case 162: return 120; case 163: return 67;
            case 164: return 204; case 165: return 177; case 166: return 10; case 167: return 165;
            case 168: return 87; case 169: return 77; case 170: return 215; case 171: return 160;
            case 172: return 233; case 173: return 170; case 174: return 216; case 175: return 109;
            case 176: return 73; case 177: return 31; case 178: return 66; case 179: return 102;
            case 180: return 209; case 181: return 203; case 182: return 194; case 183: return 7;
            case 184: return 128; case 185: return 163; case 186: return 164; case 187: return 179;
            case 188: return 187; case 189: return 101; case 190: return 103; case 191: return 172;
            case 192: return 131; case 193: return 19; case 194: return 107; case 195: return 171;
            case 196: return 201; case 197: return 24; case 198: return 148; case 199: return 108;
            case 200: return 196; case 201: return 118; case 202: return 12; case 203: return 95;
            case 204: return 243; case 205: return 98; case 206: return 245; case 207: return 29;
            case 208: return 63; case 209: return 80; case 210: return 155; case 211: return 62;
            case 212: return 60; case 213: return 150; case 214: return 57; case 215: return 18;
            case 216: return 38; case 217: return 90; case 218: return 223; case 219: return 130;
            case 220: return 207; case 221: return 181; case 222: return 188; case 223: return 86;
            case 224: return 166; case 225: return 17; case 226: return 74; case 227: return 126;
            case 228: return 219; case 229: return 15; case 230: return 208; case 231: return 110;
            case 232: return 183; case 233: return 21; case 234: return 69; case 235: return 58;
            case 236: return 68; case 237: return 48; case 238: return 2; case 239: return 91;
            case 240: return 1; case 241: return 242; case 242: return 191; case 243: return 153;
            case 244: return 94; case 245: return 71; case 246: return 104; case 247: return 55;
            case 248: return 105; case 249: return 23; case 250: return 162; case 251: return 205;
            case 252: return 192; case 253: return 117; case 254: return 27;
            default: return 88;
        }
    }
}
