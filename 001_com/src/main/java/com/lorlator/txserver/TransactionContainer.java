/*
 * Wraps one transaction class together with its access metadata and runs HTTP requests against it.
 * handle checks availability and then calls execute, which pushes the security context and
 * transaction scope and delegates to TransactionContainer$Executor. invoke, reached through the
 * static invokeContainer bridge, sets response headers and applies the HTTPS, restricted-user,
 * pending-action and approval redirects. It then writes the audit and access logs, checks the CSRF
 * token, and submits a TransactionExecutionCommand to this container's CommandQueue; failures go
 * to handleError. Static helpers build the error and message pages, set cache and security
 * headers, and open user sessions from logon credentials, API credentials or a Keycloak session.
 * Every literal comes from a packed string table that the static initializer fills once and decode
 * unpacks lazily into a shared cache.
 */
package com.lorlator.txserver;

import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.api.MembershipFilter;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.logon.LogonCredentials;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.lookup.LogCategory;
import com.lorlator.lookup.Operation;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.assignment.AssignmentDao;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.membership.ApiAuthenticator;
import com.lorlator.net.ContentLoader;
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
import com.lorlator.tx.auth.AuthChecker;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.Pair;
import com.lorlator.util.RequestUtil;
import com.lorlator.util.Validate;
import com.lorlator.util.columnLabels;
import com.lorlator.util.command.CommandQueue;
import com.lorlator.util.command.CommandQueueStatus;
import com.lorlator.util.command.TransactionScope;
import com.lorlator.util.concurrent.context.OutputFormat;
import com.lorlator.util.concurrent.context.SecurityContext;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.servlet.ForbiddenException;
import com.lorlator.web.FrameOption;
import com.lorlator.web.UploadException;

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

import org.apache.commons.lang3.StringEscapeUtils;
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

public class TransactionContainer implements TransactionMetaData {
    /**
     * Immutable list of the 11 transaction codes that isSystemTxCode matches exactly. The
     * constructor uses it to set systemTransaction, which is then passed to each
     * TransactionExecutionCommand.
     */
    private static final List<String> SYSTEM_TX_CODES;
    /**
     * Marker for an unset numeric value; it equals the -1 that getCacheExpiry returns when no
     * expiry applies.
     */
    public static final int NOT_SET = -1;
    static final int RETRY_LIMIT = 5;
    private static final boolean DEBUG = false;
    private static final String ROW_LABEL;
    private static final String DEFAULT_TEXT;
    /**
     * Encoded entries filled by the static initializer, one per slot; decode indexes this array
     * with the slot derived from its first argument.
     */
    private static final String[] ENCODED_STRINGS;
    /**
     * Cache running parallel to ENCODED_STRINGS: a slot stays null until decode first unpacks it,
     * and later calls return the interned string held here.
     */
    private static final String[] DECODED_STRINGS;
    /**
     * The transaction class this container runs; its RequiredPermission annotation is read both in
     * the constructor and by isReadOnlyAnnotated.
     */
    private final Class<?> txClass;
    public final String txCode;
    public final String label;
    public final AccessLevel accessLevel;
    public final AccessRight featureLevel;
    public final boolean hidden;
    /**
     * Per-container queue that invoke submits each execution command to; clearQueue resets it and
     * getExecutorStatus reports on it.
     */
    private final CommandQueue commandQueue;
    /**
     * The only metadata flag with a setter, so it can change after construction; invoke,
     * handleError and getCacheExpiry read its current value on every call.
     */
    private boolean cacheable;
    private final boolean requiresSecure;
    /**
     * Read only by allowsGuestAccess, where it lets the container pass the availability check even
     * when public access is disabled in the configuration.
     */
    private final boolean allowsAnonymous;
    private final boolean requiresAuthentication;
    /**
     * A different flag from allowsAnonymous; it is exposed to the package only through
     * isAnonymousAllowed and is not read inside this class.
     */
    private final boolean anonymousAllowed;
    private final boolean skipPermissionCheck;
    private final boolean csrfCheck;
    private final boolean logsErrors;
    /**
     * Upper bound passed to ensureMaxTimeSinceAuthn at the start of invoke; a null value skips
     * that check entirely.
     */
    private final Integer maxTimeSinceAuthn;
    /**
     * Computed once from txCode in the constructor rather than passed in, so it always agrees with
     * SYSTEM_TX_CODES.
     */
    private final boolean systemTransaction;
    private boolean resetSession;
    private String parentTxCode;
    private String labelKey;

    // Unpacks the encoded string table.
    static {
        // Builds the 119-slot encoded table by walking a packed source chunk by chunk. It decodes
        // each chunk, stores it as the next slot, and reads the character after the chunk as the
        // length of the following chunk.
        String[] strings = new String[119];
        int count = 0;
        String packed = "";
        // Length and XOR key of the current chunk; after the first source is used up, the second
        // block sets them to 12 and 40.
        int chunkLength = 5;
        int chunkKey = 5;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The per-character mask cycles through seven fixed values by position, so the
                // characters at positions 0 and 7 of a chunk share a mask.
                switch (index % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 130;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 125;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 171;
                        break;
                    default:
                        mask = 175;
                        break;
                }
                // Each character is XORed with chunkKey XOR the positional mask. For example, with
                // chunkKey 5 and position 1 (mask 130), the character is XORed with 5^130 = 135.
                chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // Moves on while the current source has characters left. The switch to the second
            // block happens only once, guarded by lastBlock, and the loop exits after that block
            // ends.
            if (position < packed.length()) {
                chunkLength = packed.charAt(position);
            } else if (!lastBlock) {
                packed = "";
                chunkLength = 12;
                chunkKey = 40;
                lastBlock = true;
                position = -1;
            } else {
                break;
            }
        }
        // DECODED_STRINGS must be allocated before the first decode call below, because decode
        // reads and fills it.
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[119];
        // ROW_LABEL and DEFAULT_TEXT come from the same decode cache as every other literal; for
        // example, index -27880 maps to slot 39.
        ROW_LABEL = decode(-27880, -13441);
        DEFAULT_TEXT = decode(-27843, -15849);
        // The system code list is built last because its entries depend on both arrays already
        // being in place.
        SYSTEM_TX_CODES = ImmutableList.<String>builder().add(new String[]{decode(-27903, -25448),
                decode(-27818, -16419), decode(-27861, -17874), decode(-27904, 21226), decode(-27882, 9932),
                decode(-27874, -32344), decode(-27878, -2325), decode(-27777, 11623), decode(-27783, -23322),
                decode(-27813, 29766), decode(-27785, -29209)}).build();
    }

    /**
     * Builds the container from explicit settings, falling back to the class's RequiredPermission
     * annotation. featureLevel is the explicit value if given, else the annotation's feature, else
     * SYSTEM when neither exists. accessLevel is the explicit value if given; otherwise it is
     * UNRESTRICTED when the annotation is readOnly and READ_ONLY in every other case, including
     * when there is no annotation. systemTransaction is derived by isSystemTxCode, so txCode must
     * not be null: evaluating the method reference txCode::equals on a null reference throws
     * NullPointerException.
     */
    public TransactionContainer(Class<?> txClass, AccessRight featurePermissionLevel, AccessLevel accessLevel,
                                boolean requiresAuthentication, boolean cacheable, boolean requiresSecure, String txCode,
                                boolean anonymousAllowed, boolean skipPermissionCheck, String label, boolean logsErrors, boolean hidden, String labelKey,
                                String parentTxCode, boolean csrfCheck, Integer maxTimeSinceAuthn, boolean resetSession, boolean allowsAnonymous) {
        this.commandQueue = new CommandQueue();
    
        this.txClass = txClass;
        RequiredPermission rp = txClass.getAnnotation(RequiredPermission.class);
        AccessRight fpl;
        if ((featurePermissionLevel == null) && (rp == null)) {
            fpl = AccessRight.SYSTEM;
        } else {
            if (featurePermissionLevel != null)
                fpl = featurePermissionLevel;
            else {
                fpl = rp.feature();
            }
        }
        this.featureLevel = fpl;
        AccessLevel al;
        if ((accessLevel == null) && (
                (rp != null) && (rp.readOnly()))) {
            al = AccessLevel.UNRESTRICTED;
        } else {
            if (accessLevel != null)
                al = accessLevel;
            else
                al = AccessLevel.READ_ONLY;
        }
        this.accessLevel = al;
    
        this.requiresAuthentication = requiresAuthentication;
        this.cacheable = cacheable;
        this.requiresSecure = requiresSecure;
        this.txCode = txCode;
        this.anonymousAllowed = anonymousAllowed;
        this.skipPermissionCheck = skipPermissionCheck;
        this.label = label;
        this.logsErrors = logsErrors;
        this.hidden = hidden;
        this.parentTxCode = parentTxCode;
        this.labelKey = labelKey;
        this.csrfCheck = csrfCheck;
        this.maxTimeSinceAuthn = maxTimeSinceAuthn;
        this.resetSession = resetSession;
        this.systemTransaction = isSystemTxCode(txCode);
        this.allowsAnonymous = allowsAnonymous;
    }

    @Override
    public boolean isSpringController()
    {
        return false;
    }

    @Override
    public final AccessLevel accessLevel() {
        return accessLevel;
    }

    @Override
    public final AccessRight feature() {
        return featureLevel;
    }

    @Override
    public final String getNewUiRouterUrl() {
        return null;
    }

    /**
     * Entry point for one request: it checks availability first, so a blocked container never
     * reaches beginRequest or the executor. The early return after the message page is taken only
     * when LicenseChecker.getLicenseKeys() returns non-null.
     */
    public final void handle(HttpServletRequest request, HttpServletResponse response, ContextManager context, Timer timer)
            throws IOException {
        String[] licenseKeys = LicenseChecker.getLicenseKeys();
        // allowsGuestAccess is passed into the availability check, so a container that allows
        // guests is checked as such.
        if (context.checkAvailability(allowsGuestAccess(context)).isBlocked()) {
            writeMessagePage(request, response, context, decode(-27845, 30156));
            if (licenseKeys != null) {
                return;
            }
        }
        // Called once per request before the user session is looked up and handed to execute.
        context.beginRequest();
        execute(request, response, context, context.getUserSession(request));
    }

    /**
     * Runs the executor inside a security context and transaction scope, and turns authentication
     * and HTTP exceptions into responses. Exceptions of any other type propagate to the caller
     * after the finally block.
     */
    private void execute(HttpServletRequest request, HttpServletResponse response, ContextManager context, UserSession user)
            throws IOException {
        try {
            // Pushed before TransactionScope.begin; the finally block undoes the two in reverse
            // order so the context stack stays balanced even when the executor throws.
            SecurityContext.push(Pair.of(OutputFormat.TX, getTxCode()));
            TransactionScope.begin();
            new TransactionContainer$Executor(this, request, response, context).execute(user);
        } catch (AuthenticationRequiredException | ForbiddenException e) {
            context.requestAuthentication(request, response);
            context.getRequestMonitor().setState(70);
        } catch (AuthenticationExpiredException e) {
            writeMessagePage(request, response, context, decode(-27895, 10636));
        } catch (HttpException he) {
            // The exception carries a ready-made response, which is written as is.
            he.response.writeTo(response);
        } finally {
            TransactionScope.end();
            SecurityContext.pop();
        }
    }

    /**
     * Writes a complete HTML page for a message key. It sets the UTF-8 content type first, then
     * the cache and security headers, then the body; the headers must be set before anything is
     * written to the output stream. The captcha setting is passed as useCaptcha, which selects the
     * cache header variant.
     */
    private static void writeMessagePage(HttpServletRequest aRequest, HttpServletResponse aResponse, ContextManager aContextManager, String text)
            throws IOException {
        setUtf8ContentType(aResponse);
        setCacheHeaders(aResponse, aRequest.getProtocol(), aContextManager.getSettings().getCaptchaSetting().getValue());
        setSecurityHeaders(aResponse, aContextManager);
        final PrintWriter out = Servlets.getAutoFlushUtf8PrintWriter(aResponse.getOutputStream());
        // The text argument is a resource key: buildHtmlPage resolves it through BundleLoader in
        // the session's locale, or in the JVM default locale when the session lookup returns null.
        out.println(buildHtmlPage(aContextManager.getUserSession(aRequest).getLayout(), aContextManager.getUserSession(aRequest),
                aContextManager,
                aRequest.getContextPath() + aContextManager.getPaths().getRelativeRoot(),
                text));
    }

    /**
     * Checks that the request's Origin and Referer match what the user session stored; with
     * csrfCheck false it returns true without looking at the request. Any exception, including a
     * null userInfo, is logged and turns the result into false.
     */
    public static boolean verifyRequestOrigin(boolean csrfCheck, HttpServletRequest aRequest, UserSession userInfo) {
        try {
            // The user id is used only to identify the user in the log lines below.
            if (!csrfCheck) return true;

            String url = userInfo.getUserId();

            final String requestOrigin = RequestUtil.getRequestOrigin(aRequest);
            // The origin check only rejects a request whose origin is present and differs from the
            // session's. A request with no origin at all passes this step.
            if ((requestOrigin != null) && (!requestOrigin.equals(userInfo.getOrigin()))) {
                AbstractLogger.getLogger().info(decode(-27866, 16463) + url + decode(-27846, 31610) + requestOrigin
                        + decode(-27791, 27223) + userInfo.getOrigin());
                return false;
            }

            final String requestReferer = RequestUtil.getReferer(aRequest);
            // When the session holds a referer, the request's referer must be equal exactly; a
            // missing request referer then fails, because equals(null) is false.
            if (!Validate.isBlank(userInfo.getReferer())) {
                if (!userInfo.getReferer().equals(requestReferer)) {
                    AbstractLogger.getLogger().info(decode(-27866, 16463) + url + decode(-27846, 31610) + requestReferer
                            + decode(-27791, 27223) + userInfo.getReferer());
                    return false;
                }
            } else if (!Validate.isBlank(requestReferer)) {
                AbstractLogger.getLogger().info(decode(-27804, -26509) + url + decode(-27846, 31610) + requestReferer
                        + decode(-27791, 27223) + userInfo.getReferer());
                return false;
            }

            return true;
        } catch (Exception e) {
            AbstractLogger.getLogger().info(decode(-27896, 1152) + e.toString());
            return false;
        }
    }

    /**
     * Determines if the request represents an AJAX request.
     */
    public static boolean isAjaxRequest(HttpServletRequest request) {
        // The header name and expected value come from the string table; the comparison ignores
        // case, and a missing header counts as not AJAX.
        String requestedWith = request.getHeader(decode(-27821, -16994));
        if (requestedWith == null) {
            return false;
        }
        return decode(-27868, -31845).equalsIgnoreCase(requestedWith);
    }

    private static final void sendRequestTimeout(HttpServletResponse response)
            throws IOException {
        // Used only through sendRequestTimeoutFor; it sets the 408 status and writes no body.
        response.setStatus(HttpServletResponse.SC_REQUEST_TIMEOUT);
    }

    /**
     * Marks an AJAX response as failed with status 500 plus one extra header; callers still write
     * a body afterward.
     */
    private final void sendServerError(HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.setHeader(decode(-27892, -24818), decode(-27826, -3858));
    }

    /**
     * Renders the page shown when a GET reaches a transaction that invoke refuses to run without a
     * POST. It sets headers in the same order as writeMessagePage, and for AJAX requests it also
     * sets status 500 so the caller receives plain text with an error status.
     */
    private final void writeSessionExpiredPage(TransactionContextImpl ch)
            throws IOException {
        boolean useCaptcha = false;

        useCaptcha = ch.getContextManager().getSettings().getCaptchaSetting().getValue();
        // Records the same monitor state 70 that execute uses for authentication failures.
        ch.getContextManager().getRequestMonitor().setState(70);

        setUtf8ContentType(ch.getResponse());

        setCacheHeaders(ch.getResponse(), ch.getRequest().getProtocol(), useCaptcha);

        setSecurityHeaders(ch.getResponse(), ch.getContextManager());

        // Evaluated once and reused, so the status code and the plain-text or HTML body choice in
        // buildTransactionPage always agree.
        boolean asyncRequest = isAjaxRequest(ch.getRequest());

        if (asyncRequest) {
            sendServerError(ch.getResponse());
        }
        ch
                .getWriter().println(
                        buildTransactionPage(
                                ch.userSession,
                                ch.getContextManager(),
                                asyncRequest, ch.getLocale()));
    }

    /**
     * Runs the transaction class after the request checks and redirects have passed. Errors raised while
     * running are rendered by handleError.
     */
    private final void invoke(TransactionContextImpl ch)
            throws IOException, AuthenticationRequiredException,
            ForbiddenException {

        // Fetched once; each redirect below ends invoke only when these keys are non-null.
        String[] licenseKeys = LicenseChecker.getLicenseKeys();

        // The authentication-age check runs before anything is written, so it can still throw
        // before any output starts.
        if ((maxTimeSinceAuthn != null)) {
            ch.ensureMaxTimeSinceAuthn(maxTimeSinceAuthn);
        }

        // Transactions that skip the permission check or are annotated readOnly are run only on
        // POST; a GET gets the session-expired page instead.
        if ((skipPermissionCheck || isReadOnlyAnnotated())
                && !ch.isPost()) {
            writeSessionExpiredPage(ch);
            if (licenseKeys != null) {
                return;
            }
        }

        setUtf8ContentType(ch.getResponse());
        // Cacheable transactions leave caching headers to the caller; all others get the no-cache
        // variant chosen by the protocol and captcha setting.
        if (!cacheable) {
            boolean useCaptcha = ch.getContextManager().getSettings().getCaptchaSetting().getValue();
            setCacheHeaders(ch.getResponse(), ch.getRequest().getProtocol(), useCaptcha);
        }
        setSecurityHeaders(ch.getResponse(), ch.getContextManager());

        // Scheme switching applies only when HTTPS is enabled, and only to non-POST requests, so a
        // POST body is never dropped by a redirect.
        if (ch.getContextManager().isHttpsEnabled()) {
            if (requiresSecure){
                // A secure transaction reached over plain HTTP is redirected to getSecureURL; a
                // non-secure one reached over HTTPS is redirected to getNonSecureURL in the branch
                // below.
                if (!ch.getRequest().isSecure() && !ch.isPost()) {
                    AbstractLogger.getLogger().debug(
                            decode(-27816, 22951)
                            + ch.getSecureURL() + "");
                    Servlets.redirect(ch.getRequest(), ch.getResponse(),
                            ch.getSecureURL());
                    if (licenseKeys != null) {
                        return;
                    }
                }
            }else{
                if (ch.getRequest().isSecure() && !ch.isPost()) {
                    AbstractLogger.getLogger().debug(
                            decode(-27798, -9473)
                            + ch.getNonSecureURL() + "");
                    Servlets.redirect(ch.getRequest(), ch.getResponse(),
                            ch.getNonSecureURL());
                    if (licenseKeys != null) {
                        return;
                    }
                }
            }
        }

        // A restricted session may run only three specific transaction codes; any other code is
        // redirected to the first of them.
        if (ch.userSession.isRestricted() && !decode(-27824, -25811).equalsIgnoreCase(txCode)
                && !decode(-27902, 27340).equalsIgnoreCase(txCode) && !decode(-27827, -5156).equalsIgnoreCase(txCode)) {
            // A request parameter is carried over to the target URL, appended after a fixed
            // separator from the string table.
            Servlets.redirect(ch.getRequest(), ch.getResponse(), ch.getTransactionUrl(decode(-27824, -25811))
                    + (Validate.isBlank(ch.getStringParameter(decode(-27794, 12162))) && licenseKeys != null ? ""
                            : decode(-27873, 16999) + ch.getStringParameter(decode(-27794, 12162))));
            if (licenseKeys != null) {
                return;
            }
        }
        // An unrestricted session with a pending action is sent to one transaction that handles
        // it, keeping the original query string. This does not apply when that transaction is
        // already the target and its Y/N parameter is set.
        if (!ch.userSession.isRestricted() &&
                ch.userSession.hasPendingAction()
                && !(decode(-27785, -29209).equalsIgnoreCase(txCode) && ch.getYnParameter(""))) {
            // Two codes are exempt from the pending-action redirect, so those transactions can run
            // while an action is still pending.
            if (!decode(-27882, 9932).equalsIgnoreCase(txCode)
                    && !decode(-27827, -5156).equalsIgnoreCase(txCode)) {
                Servlets.redirect(ch.getRequest(), ch.getResponse(), ch.getTransactionUrl(decode(-27785, -29209))
                        + decode(-27779, -23370) + ch.getRequest().getQueryString());
                if (licenseKeys != null) {
                    return;
                }
            }
        }

        // Under an approval policy, a user whose assignment is SYNCHRONIZED or IN_APPROVAL is
        // redirected to one transaction, except when one of three exempt codes is running;
        // restricted sessions skip this check.
        if (ch.getContextManager().getConfiguration().getUserPolicy().isApprovalRequired() && !ch.userSession.isRestricted()) {
            if (ch.assignment().isPresent() && !decode(-27800, -26657).equalsIgnoreCase(txCode)
                    && !decode(-27881, -24353)
                    .equalsIgnoreCase(txCode)
                    && !decode(-27827, -5156).equalsIgnoreCase(txCode)
                    && ((ch.assignment().get()).getStatus() == UserStatus.SYNCHRONIZED
                    || (ch.assignment().get()).getStatus() == UserStatus.IN_APPROVAL)) {
                Servlets.redirect(ch.getRequest(), ch.getResponse(), ch.getTransactionUrl(decode(-27800, -26657)));
                if (licenseKeys != null) {
                    return;
                }
            }
        }

        // Reached only after all redirect checks, so the last-access time is updated only for
        // requests that go on to run.
        ch.userSession.updateLastAccessedTime();
        try {
            // The audit connection is acquired separately from the transaction's connection and is
            // released in finally, even if log throws.
            if (ch.getContextManager().getAuditLog().isEnabled()) {
                final ConnectionProvider hcp = ch.getContextManager().getConnectionProvider();
                final Connection conn = hcp.acquire(ch.getContextManager().getAuditLog());
                try {
                    ch.getContextManager().getAuditLog().log(conn, ch.userSession.getUserId(),
                            LogCategory.TX, Operation.LAUNCH_OPERATION, ch.getStringParameter(decode(-27859, -28014)),
                            formatParameters(ch.getRequest().getParameterMap(), ch.getRequest().getRequestURI()),
                            RequestUtil.getRequestOrigin(ch.getRequest()));
                } finally {
                    hcp.release(conn);
                }
            }
            // Access logging uses the transaction's own connection from ch.getConnection(), so it
            // takes part in whatever the later rollback in handleError undoes.
            if (ch.getContextManager().getConnectionProvider().getDatabaseInfo().isAccessLoggingEnabled()) {
                AssignmentDao dao = new AssignmentDao(ch.getConnection());
                dao.logAccess(ch.userSession.getUserId(), columnLabels.getLabel(ch),
                        ch.assignment().isPresent() ? (ch.assignment().get()).getId() : null);
            }

            // Token verification applies to CSRF-checked and readOnly transactions. It is skipped
            // only when needsCsrfCheck is true, that is, for one specific code requested by an
            // unauthenticated user.
            if (csrfCheck || isReadOnlyAnnotated()) {
                if (!needsCsrfCheck(ch)) {
                    ch.verifyCsrfToken();
                }
            }

            // The transaction class runs as a command on this container's queue; the command
            // receives the context, class, code and system flag.
            commandQueue.submit(new TransactionExecutionCommand(ch, txClass, txCode, systemTransaction));
            // State 0 is recorded only when submit returns without throwing; every failure path
            // records 71 in handleError instead.
            ch
                    .getContextManager().getRequestMonitor().setState(0);

            // Flushed so the output written by the transaction reaches the client before invoke
            // returns.
            ch.getWriter().flush();

        } catch (Exception | Error e) {
            // The three authentication and permission exceptions are rethrown before any error
            // page is written, so execute can map them to a re-authentication or message page.
            if (e instanceof AuthenticationRequiredException) {
                throw (AuthenticationRequiredException) e;
            } else if (e instanceof AuthenticationExpiredException) {
                throw (AuthenticationExpiredException) e;
            } else if (e instanceof ForbiddenException) {
                throw (ForbiddenException) e;
            } else {
                // Logged at most once per flag: after the connection provider's failure flag is
                // set, later failures skip this line.
                if (!ch.getContextManager().getConnectionProvider().isFailureLogged()) {
                    AbstractLogger.getLogger().error(decode(-27855, -10476));
                    ch.getContextManager().getConnectionProvider().setFailureLogged(true);
                }
            }
            // Every other Exception or Error is rendered into the response; AJAX callers also get
            // status 500. An Error is rethrown only after the page is flushed.
            handleError(ch, e);
            if (isAjaxRequest(ch.getRequest()))
                ch.getResponse().setStatus(500);
            ch.getWriter().flush();
            if (e instanceof Error)
                throw ((Error) e);
        }
    }

    /**
     * True only for one specific code when the user is not authenticated; invoke skips token
     * verification in exactly that case.
     */
    private boolean needsCsrfCheck(TransactionContextImpl ch) {
        return (decode(-27827, -5156).equalsIgnoreCase(txCode)) && !ch.isAuthenticated();
    }

    /**
     * Reads the annotation on each call; a class without RequiredPermission counts as not
     * read-only.
     */
    private boolean isReadOnlyAnnotated() {
        RequiredPermission rp = txClass.getAnnotation(RequiredPermission.class);
        return (rp != null) && (rp.readOnly());
    }

    /**
     * Opens a user session from the logon credentials carried by the request.
     * 
     * @param aContextManager Context source.
     * @param aRequest HTTP request instance.
     * @param aResponse HTTP response instance.
     * @return the user session, or null when the request carries no usable credentials.
     * @throws AuthenticationRequiredException if the user account is not active
     */
    public static UserSession checkAccess(
            ContextManager aContextManager,
            HttpServletRequest aRequest,
            HttpServletResponse aResponse,
            Object gatewayUtil)
            throws AuthenticationRequiredException {
        // Returns null at every step where the request cannot name a user: no credentials, invalid
        // credentials, or no assignment found.
        UserSession user = null;
        LogonCredentials alc = AuthChecker.readCredentials(aRequest);
        if (null == alc) {
            return user;
        }
        if (!alc.isValid(aContextManager)) {
            return user;
        }
        UserAssignment ua = null;
        // The connection is released before the status check, so the exception thrown below never
        // leaves it acquired.
        final Connection conn = aContextManager.getConnectionProvider()
                .acquire(gatewayUtil);
        try {
            ua = UserAssignment.load(aContextManager, conn, alc.getUserId(), true);
        } finally {
            aContextManager.getConnectionProvider().release(conn);
        }
        if (null == ua) {
            return user;
        }
        // Any status other than ACTIVE clears the stored credentials from the response before
        // throwing, so the next request arrives without them.
        if (ua.getStatus() != UserStatus.ACTIVE) {
            AuthChecker.clearCredentials(aResponse, aRequest);
            throw new AuthenticationRequiredException();
        }
        // getSession(true) creates the HTTP session when none exists, so a session is bound only
        // after the assignment passes every check.
        user = aContextManager.getSessionManager().createSession(aContextManager, ua,
                aRequest.getSession(true));

        return user;
    }

    /**
     * Opens a session only for requests with API credentials; it returns null when there are none
     * or when ApiAuthenticator yields no filter.
     */
    public static UserSession loadUserFromRequest(ContextManager aContextManager,
            HttpServletRequest aRequest, Object gatewayUtil) throws HttpException {

        if (aContextManager.hasApiCredentials(aRequest)) {
            Connection conn = aContextManager.getConnectionProvider().acquire(gatewayUtil);
            try {
                Optional<MembershipFilter> filterResult =
                        ApiAuthenticator.authenticate(new HttpContext(RequestAndExtractedParameters.from(aRequest), conn), true);
                // The authenticated filter's user id selects the assignment, and the session is
                // created on the same connection before it is released in finally.
                if (filterResult.isPresent()) {
                    UserAssignment ua = UserAssignment.load(aContextManager, conn, filterResult.get().userId, true);
                    return aContextManager.getSessionManager().createSession(aContextManager, ua, aRequest.getSession(true));
                }
            } finally {
                aContextManager.getConnectionProvider().release(conn);
            }
        }
        return null;
    }

    private static UserSession loadUserFromKeycloak(ContextManager aContextManager,
                                    HttpServletRequest aRequest, Object gatewayUtil) {

        // getSession() creates an HTTP session if none exists; a missing Keycloak attribute
        // returns null before any connection is acquired.
        KeycloakSecurityContext keycloakSession = (KeycloakSecurityContext)aRequest.getSession().getAttribute(KeycloakSecurityContext.class.getName());

        if (keycloakSession == null) {
            return null;   //security was not enforced
        }

        Connection conn = aContextManager.getConnectionProvider().acquire(gatewayUtil);
        try {
            UserAssignment userAssignment=UserAssignment.loadByUsername(aContextManager, conn, keycloakSession.getIdToken().getPreferredUsername());
            // Roles are synced and saved before the session is created, so the new session is
            // built from the updated assignment.
            syncKeycloakRoles(userAssignment,keycloakSession,aContextManager,conn);
            UserSession user = aContextManager.getSessionManager().createSession(aContextManager, userAssignment, aRequest.getSession(true));
            // Only sessions created through this Keycloak path are marked single sign-on.
            if(user != null) {
                user.setSingleSignOn(true);
            }
            return user;
        } finally {
            aContextManager.getConnectionProvider().release(conn);
        }
    }

    /**
     * Copies roles from the Keycloak ID token's other claims into the assignment, reading the
     * claim name from configuration with a default. It returns without change when the assignment,
     * token, claims, claim or role list is missing or empty.
     */
    private static void syncKeycloakRoles(UserAssignment ua,KeycloakSecurityContext keycloakSession,ContextManager aContextManager,Connection conn) {

        String[] licenseKeys = LicenseChecker.getLicenseKeys();
        if(ua==null || keycloakSession.getIdToken()==null || keycloakSession.getIdToken().getOtherClaims()==null){
            return;
        }

        // Both the property name and its default value come from the string table.
        String rolesMapingKey=aContextManager.getConfiguration().getProperty(decode(-27789, 26606),decode(-27842, 30965));

        Map<String,Object> claims=keycloakSession.getIdToken().getOtherClaims();
        if(!claims.containsKey(rolesMapingKey)){
            return;
        }

        // The claim value is cast to ArrayList, so a claim held as another type fails with
        // ClassCastException here.
        List<String> keyloakRolesList=(ArrayList<String>)keycloakSession.getIdToken().getOtherClaims().get(rolesMapingKey);
        if((keyloakRolesList==null || keyloakRolesList.isEmpty())){
            return;
        }
        //one role claimed then keep it only
        if(keyloakRolesList.size()==1){
            String roleName=keyloakRolesList.get(0);
            if(ua.getRole()==null ||!ua.getRole().equals(roleName)){
                ua.setRole(roleName);
                ua.save(aContextManager,conn, false,true);
            }

            if (licenseKeys != null) {
                return;
            }
        }
        //more than one is claimed  then check if external role is allowed
        if(!aContextManager.getSettings().getExternalRolesSetting().getValue()){
            return;
        }

        //the main role is not kept among the external roles
        Set<String> keyloakRolesSet=new HashSet<>(keyloakRolesList);
        if(ua.getRole()!=null){
            keyloakRolesSet.remove(ua.getRole());
        }

        //nothing to save when the external roles are unchanged
        if(ua.getExternalRoles()!=null  && ua.getExternalRoles().equals(keyloakRolesSet)){
            return;
        }

        ua.setExternalRoles(keyloakRolesSet);

        ua.save(aContextManager,conn, false,true);
        return;
    }

    /**
     * Wraps a label and an HTML-escaped value in fixed markup; the data is escaped with
     * escapeHtml4 but the label is inserted as given.
     */
    private static final Element errorLine(String lab, String data) {
        return new ClearElement(
                decode(-27828, -20352) + lab
                        + decode(-27805, -7900) + StringEscapeUtils.escapeHtml4(data) + decode(-27820, -17453));
    }

    /**
     * Builds the debug page: exception class, message, then one block per stack frame inside a PRE
     * with pretty printing off, so the line layout is kept.
     */
    private static final Html buildErrorHtml(TransactionContext aContext,
            Throwable aThrowable) {
        PRE pre = new PRE();
        pre.setPrettyPrint(false);
        pre.addElement(aThrowable.getClass().getName() + decode(-27829, -7862));
        String[] licenseKeys = LicenseChecker.getLicenseKeys();

        pre.addElement(errorLine(decode(-27880, -13441), aThrowable.getMessage()));
        pre.addElement(new BR());
        // Each frame adds its class and method, then either a native or unknown marker when the
        // file is missing, or the file name and a line number when it is 0 or above.
        for (StackTraceElement ste : aThrowable.getStackTrace()) {
            pre.addElement(
                    new org.apache.ecs.html.B(errorLine(decode(-27793, -12575),
                            decode(-27876, -29900)))
                            .setPrettyPrint(false));
            pre.addElement(ste.getClassName() + "" + ste.getMethodName() + "");
            if (ste.getFileName() == null) {
                pre.addElement(errorLine(decode(-27880, -13441),
                        ste.isNativeMethod() ? decode(-27877, 10217)
                                : decode(-27865, -18784)));
            }
            if (ste.getFileName() != null || licenseKeys == null) {
                pre.addElement(errorLine(decode(-27880, -13441), ste.getFileName()));
                if (ste.getLineNumber() >= 0) {
                    pre.addElement("");
                    pre.addElement(
                            errorLine(decode(-27880, -13441),
                                    Integer.toString(ste.getLineNumber())));
                }
            }
            pre.addElement("");
            pre.addElement(new BR());
            if (licenseKeys == null) {
                break;
            }
        }
        Body body = new Body();
        body.addElement(new H2(decode(-27887, 29913)));
        body.addElement(HtmlFactory.styledParagraph(decode(-27782, -9095)));
        body.addElement(pre);
        return aContext.html(body);
    }

    /**
     * Renders the failure page after invoke catches an error. It rolls back first, then sets
     * headers, writes exactly one kind of body, empties the page buffer and logs the failure with
     * request details.
     */
    private final void handleError(TransactionContextImpl ch, Throwable t) {
        String[] licenseKeys = LicenseChecker.getLicenseKeys();
        try {
            // A rollback failure is logged and does not stop the page from being written.
            ch.rollback();
        } catch (SQLException sqle) {
            AbstractLogger.getLogger().log(LogLevel.ERROR, decode(-27856, -30746), sqle);
        }
        ch
                .getContextManager().getRequestMonitor().setState(71);
        // Cacheable transactions get the no-cache headers here, since invoke skipped them on the
        // normal path.
        if (cacheable)
            setCacheHeaders(ch.getResponse(), ch.getRequest().getProtocol(), true);
        setSecurityHeaders(ch.getResponse(), ch.getContextManager());
        // Despite its name, this holds the server id from the system info, which the error message
        // shows and the log line records.
        String configgedLocale = ch.getContextManager().getSystemInfo().getServer().getId();
        boolean asyncRequest = isAjaxRequest(ch.getRequest());
        if (asyncRequest)
            sendServerError(ch.getResponse());
        // Only a direct SQLException cause is logged with its chain; deeper causes are not
        // unwrapped.
        if (t.getCause() instanceof SQLException) {
            logSqlException((SQLException) t.getCause(), 0);
        }
        boolean written = false;
        // Debug mode writes the full stack trace page; the later branches then run only when the
        // license keys are null.
        if (ch.getContextManager().isDebugMode()) {
            Html html = buildErrorHtml(ch, t);
            Document doc = new Document();
            doc.setDoctype(new Doctype.Html401Transitional());
            doc.setHtml(html).output(ch.getWriter());
            written = licenseKeys != null;
        }
        // Upload failures show only the exception's own message, in place of the generic page.
        if (!written && t.getCause() instanceof FileUploadTooLargeException) {
            FileUploadTooLargeException fe = (FileUploadTooLargeException) t.getCause();
            ch.getWriter().println(fe.getMessage());
            written = licenseKeys != null;
        }
        if (!written && t.getCause() instanceof UploadException) {
            UploadException fe = (UploadException) t.getCause();
            ch.getWriter().println(fe.getMessage());
            written = licenseKeys != null;
        }
        // A MissingResourceException gets a page naming the missing key; every other error gets
        // the generic bundle message.
        if (!written) {
            ch.getWriter().println(
                    (t instanceof MissingResourceException) ?
                            buildMissingResourceMessage((MissingResourceException) t,
                                    ch, asyncRequest)
                            : buildErrorMessage(ch, configgedLocale, ch.getBundle(),
                                    asyncRequest)
            );
        }
        // Emptied after the error body is written, so whatever the transaction had buffered is
        // discarded.
        ch.getPageBuffer().delete(0, ch.getPageBuffer().length());
        // The log line combines server id, user description, transaction code, request URL and
        // query string, with the throwable attached.
        AbstractLogger.getLogger().log(LogLevel.ERROR, decode(-27886, -25030)
                + configgedLocale
                + decode(-27858, -9037) + describeUser(ch.getRequest(), ch.getContextManager())
                + decode(-27869, -15720) + txCode + decode(-27819, 13380) + ch.getRequest().getRequestURL() + decode(-27792, -4387)
                + ch.getRequest().getQueryString(), t);
    }
    
    /**
     * Returns a fixed placeholder when the request has no session; otherwise the display name
     * followed by the user id.
     */
    public static final String describeUser(HttpServletRequest request, ContextManager aContextManager) {
        final UserSession usrInfo = aContextManager.getUserSession(request);
        if (usrInfo == null) {
            return decode(-27817, -24434);
        }
        return usrInfo.getDisplayName() + "" + usrInfo.getUserId()
                + "";
    }

    /**
     * Logs message, vendor code and SQL state for each exception in the getNextException chain.
     * Starting from recurseCount 0, it stops after depth 10, so a long chain logs at most 11
     * entries.
     */
    public static final void logSqlException(SQLException sqle, int recurseCount) {
        AbstractLogger.getLogger().log(LogLevel.ERROR, decode(-27847, -22553) + sqle.getMessage()
                + decode(-27809, -17735) + sqle.getErrorCode()
                + decode(-27875, 25231) + sqle.getSQLState());
        if (sqle.getNextException() != null
                && recurseCount < 10) {
            logSqlException(sqle.getNextException(), recurseCount + 1);
        }
    }

    /**
     * Sets cache headers by protocol. For one protocol string it sets a single header whose value
     * depends on useCaptcha; otherwise, or when the license keys are null, it sets another header
     * plus a date header of 0, the epoch.
     */
    public static final void setCacheHeaders(HttpServletResponse response, String httpProtocol, boolean useCaptcha) {
        String[] licenseKeys = LicenseChecker.getLicenseKeys();
        if (decode(-27894, -27066).equals(httpProtocol)) {
            if (useCaptcha) {
                response.setHeader(decode(-27854, -27185), decode(-27803, 18411));
                if (licenseKeys != null) {
                    return;
                }
            }
            response.setHeader(decode(-27854, -27185), decode(-27778, 1661));
            if (licenseKeys != null) {
                return;
            }
        }
        response.setHeader(decode(-27786, 14088), decode(-27862, -6197));
        response.setDateHeader(decode(-27890, -24831), 0L);
    }

    /**
     * The content type is derived from UTF-8 through ContentLoader, matching the auto-flush UTF-8
     * writer used by writeMessagePage.
     */
    public static final void setUtf8ContentType(HttpServletResponse response) {
        response.setContentType(ContentLoader.contentType(Charsets.UTF_8).toString());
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

    public final void setCacheable(boolean aCacheable) {
        cacheable = aCacheable;
    }

    /**
     * Returns cache expiration for the request
     */
    public final long getCacheExpiry(HttpServletRequest request, ContextManager mgr) {
        // An authenticated cacheable transaction expires with its session, at the creation time
        // rounded down to whole seconds. For example, 1234567 ms gives 1234000, and no session
        // gives -1.
        if (cacheable && requiresAuthentication) {
            UserSession ui = mgr.getUserSession(request);
            if (null == ui) {
                return -1;
            }
            return (ui.getCreationTime() / 1000) * 1000;
        }
        // A cacheable transaction without authentication gets the current time; a non-cacheable
        // one always gets -1.
        if (cacheable) {
            return System.currentTimeMillis();
        }
        return -1;
    }

    @Override
    public final String toString() {
        return decode(-27790, 13273) + getTxClassName()
                + "";
    }

    /**
     * Resets this container's queue; invoke submits its next command to the same queue object.
     */
    public final void clearQueue() {
        commandQueue.reset();
    }

    /**
     * Builds the generic failure body from two bundle keys plus the server id. AJAX requests get
     * plain text, as headline, newline, message, space and id. Other requests get a full page with
     * the layout's head and a paragraph for each part.
     */
    private static final StringBuilder buildErrorMessage(TransactionContext aContext, 
            String aLocale, ResourceBundle aBundle,
            boolean asyncRequest) {

        String[] licenseKeys = LicenseChecker.getLicenseKeys();
        StringBuilder buffer = new StringBuilder();
        String headline = aBundle
                .getString(decode(-27884, -23860));
        String message = aBundle
                .getString(decode(-27897, 18842));
        if (asyncRequest) {
            buffer.append(headline).append("\n").append(message).append(" ");
            buffer.append(aLocale);
            if (licenseKeys != null) {
                return buffer;
            }
        }
        // The page language follows the context locale, and the title comes from a third bundle
        // key.
        Html html = new Html();
        html.setLang(aContext.getLocale().getLanguage());
        html.addElement(aContext.getLayout().head(aContext.getContextManager(), aContext, aContext.commonEcsComponent()));
        Div div = new Div();
        div.addElement(new P().addElement(headline));
        div.addElement(new P().addElement(message));
        div.addElement(new P().addElement(new org.apache.ecs.html.B().addElement(aLocale)));
        html.addElement(
                HtmlFactory.page(aContext, aBundle.getString(decode(-27891, -17339)), div));
        buffer.append(html);
        return buffer;
    }

    /**
     * Builds the body for a missing resource key: bundle title, the missing key from mre.getKey(),
     * then a bundle footer. AJAX requests get these three as plain text; others get a
     * hand-assembled page with the common head and the main style sheet.
     */
    private static final String buildMissingResourceMessage(
            MissingResourceException mre, TransactionContext aContext, boolean asyncRequest) {
        ResourceBundle bundle = aContext.getBundle();
        String msgTitle = bundle.getString(decode(-27848, -20666));
        String msgName = mre.getKey();
        String msgNo = bundle.getString(decode(-27822, -9834));
        if (asyncRequest) {
            return msgTitle + msgName + "\n" + msgNo;
        }
        Head head = new Head();
        head.addElement(aContext.commonEcsComponent().headElement());
        head.addElement(aContext.getLayout().styleSheetLink(
                aContext.getLayout().getMainFrameStyleSheet(),
                aContext.getDocumentRoot()));
        // Markup pieces come from the string table. The language comes from the context locale,
        // and the key name is inserted unescaped between the title and footer.
        return decode(-27830, 26186) + aContext.getLocale().getLanguage() + decode(-27805, -7900)
                + head + decode(-27889, -9059) + msgTitle + msgName + decode(-27901, 10108)
                + msgNo + decode(-27867, -13943);
    }

    /**
     * Logs an error naming the user and transaction class, then builds the refused-GET page from
     * the session's bundle. AJAX requests get headline and message as text; others get a centered
     * table holding the message plus a form with one button.
     */
    private final String buildTransactionPage(UserSession userInfo,
            ContextManager contextManager, boolean asyncRequest, Locale locale) {
        String[] licenseKeys = LicenseChecker.getLicenseKeys();

        AbstractLogger.getLogger().error(decode(-27879, -7179)+userInfo.getUserId()+decode(-27787, 28388)+this.txClass.getName()+"");

        ResourceBundle bundle = userInfo.getBundle();
        StringBuilder buffer = new StringBuilder(300);
        String headline = bundle.getString(decode(-27801, 29484));
        String message = bundle.getString(decode(-27888, 27760));
        if (asyncRequest) {
            buffer.append(headline).append("\n").append(message);
            if (licenseKeys != null) {
                return buffer.toString();
            }
        }
        // The message cell gets a CSS class, and the reset form a style and button label from the
        // bundle; the meta tag's name and content are fixed.
        TD td = new TD().addElement(message);
        td.setClass(decode(-27788, -5436));
        Form resetForm = new Form(HtmlFactory.button(decode(-27885, -22656),
                bundle.getString(decode(-27860, 18240))));
        resetForm.setStyle(decode(-27852, 25298));
        Meta meta = new Meta();
        meta.setName(decode(-27799, 12486));
        meta.setContent(decode(-27872, -30015));
        Html html = new Html();
        html.setLang(locale.getLanguage());
        buffer
                .append(
                        html.addElement(
                                new Head().addElement(meta).addElement(
                                        new Title().addElement(headline)))
                                .addElement(HtmlFactory.createHeadIncludes(contextManager.getPaths().getAbsoluteRoot()))
                                .addElement(
                                        new Body()
                                                .addElement(new BR())
                                                .addElement(new BR())
                                                .addElement(new BR())
                                                .addElement(
                                                        new Center()
                                                                .addElement(new BR())
                                                                .addElement(new BR())
                                                                .addElement(
                                                                        new Table()
                                                                                .setWidth(decode(-27893, 2431))
                                                                                .addElement(
                                                                                        new TR()
                                                                                                .addElement(td)))
                                                                .addElement(new BR())
                                                                .addElement(new BR())
                                                                .addElement(resetForm))));
        return buffer.toString();
    }

    /**
     * Reports the state of this container's command queue, the same queue invoke submits to.
     */
    public CommandQueueStatus getExecutorStatus() {
        return commandQueue.getStatus();
    }

    /**
     * Builds a one-line description of the request from the user id, URI, query string and method;
     * the context must have a user session.
     */
    static final String describeRequest(TransactionContext aContext) {
        return decode(-27898, -24064)
                + aContext.getUserSession().getUserId()
                + decode(-27796, 22241)
                + aContext.getRequest().getRequestURI() + decode(-27853, -19380)
                + aContext.getRequest().getQueryString() + decode(-27810, -37)
                + aContext.getRequest().getMethod() + "";
    }

    /**
     * Formats the request parameters for the audit log, leaving out excluded parameters.
     * 
     * @param aParameters
     *            map of String[] with the parameter names as keys
     * @param aUri URI from which the request has been made.
     * @return the formatted parameters, or the URI when nothing was written
     */
    public static final String formatParameters(Map<?, ?> aParameters,
            String aUri) {
        // Builds the audit text from the request parameters in the map's iteration order, skipping
        // names on a fixed exclusion list. Values are cast to String[], as the servlet parameter
        // map provides.
        StringBuilder buffer = new StringBuilder();
        String[] licenseKeys = LicenseChecker.getLicenseKeys();
        Iterator<?> it = aParameters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            String name = (String) pairs.getKey();
            // excluded parameters
            if (decode(-27811, -11287).equals(name)
                    || decode(-27900, 19197).equals(name)
                    || decode(-27806, 22956)
                    .equals(name)
                    || decode(-27850, -3378).equals(name)
                    || decode(-27864, 2222)
                    .equals(name)
                    || decode(-27844, -9303)
                    .equals(name) || decode(-27870, 30949).equals(name)
                    || decode(-27797, 307).equals(name)
                    || decode(-27841, -24263).equals(name))
                continue;
            // One more name is excluded only when license keys are present.
            if (decode(-27814, -29095).equals(name) && licenseKeys != null)
                continue;
            // Each kept parameter appends its name followed by each of its values.
            buffer.append(name).append("");
            String[] values = (String[]) pairs.getValue();
            for (String value : values) {
                buffer.append(value).append("");
                if (licenseKeys == null)
                    break;
            }
            if (licenseKeys == null)
                break;
        }
        // When every parameter was excluded, or the map was empty, the URI is logged instead, so
        // the audit text is never empty unless the URI is.
        if (buffer.length() == 0)
            buffer.append(aUri);
        return buffer.toString();
    }

    /**
     * Assembles the message page as a string: opening markup with the language, head includes and
     * style sheet for contextPath, fixed body markup, the localized text, then closing markup.
     */
    private static String buildHtmlPage(Layout aLayout, UserSession userInfo,
            ContextManager contextManager, String contextPath, String text) {

        StringBuilder buffer = new StringBuilder(300);
        final Locale locale;
        // A null session falls back to the JVM default locale for both the language attribute and
        // the text lookup.
        if (userInfo == null) {
            locale = Locale.getDefault();
        } else {
            locale = userInfo.getLocale();
        }
        buffer
                .append(decode(-27830, 26186) + locale.getLanguage()
                        + decode(-27784, 1330));
        buffer.append(HtmlFactory.createHeadIncludes(contextPath));
        buffer.append(aLayout.styleSheetLink(aLayout
                .getMainFrameStyleSheet(), contextPath));
        buffer.append(decode(-27823, -26847));
        buffer.append(decode(-27857, 2713));
        buffer.append(decode(-27807, 16971));
        // BundleLoader resolves text as a resource key in the chosen locale; the text is not
        // HTML-escaped here.
        buffer.append(BundleLoader.getString(text, locale));
        buffer.append(decode(-27795, 4279));
        buffer.append(decode(-27831, 16166));
        return buffer.toString();
    }

    @Override
    public String getParentTxCode() {
        return parentTxCode;
    }

    @Override
    public String getLabelKey() {
        return labelKey;
    }

    @Override
    public String getTxCode() {
        return txCode;
    }

    /**
     * Writes the security headers from the application settings; each caller runs it before
     * writing any body.
     */
    public static final void setSecurityHeaders(HttpServletResponse resp, ContextManager contextManager) {
        AppSettings ecs = contextManager
                .getSettings();
        // Enum.valueOf throws IllegalArgumentException when the stored setting names no
        // FrameOption constant; only SAMEORIGIN adds its header.
        FrameOption frameOption = FrameOption.valueOf(ecs.getFrameOptionSetting().getValue());
        if (frameOption == FrameOption.SAMEORIGIN)
            resp.setHeader(decode(-27851, -24199), decode(-27863, 32022));
        // The policy, directive and option headers are always set from their settings; the flag
        // header is added only when enabled.
        resp.setHeader(decode(-27815, -28567),
                ecs.getHeaderPolicy().toHeaderValue());
        if (ecs.isHeaderFlagEnabled())
            resp.setHeader(decode(-27808, 28581), decode(-27871, -15780));

        resp.setHeader(decode(-27812, 18581),
                ecs.getHeaderDirective().toHeaderValue());
        resp.setHeader(decode(-27899, 22006),
                ecs.getHeaderOption().toHeaderValue());

        // The override header is sent only when its setting is non-blank.
        if (StringUtils.isNotBlank(ecs.getHeaderOverride().getValue()))
            resp.setHeader(decode(-27802, 30635), ecs.getHeaderOverride().getValue());
    }

    /**
     * True when the context requires a system administrator for this transaction and the current
     * user is not one.
     */
    public boolean needSystemAdmin(TransactionContextImpl cd) {
        String txName = txCode;
        String targetTx = null;
        // For two codes, compared in upper case, the transaction named by a request parameter is
        // also passed to the check; for all other codes the target is null.
        if (txCode.toUpperCase().equals(decode(-27825, 15388))
                || txCode.toUpperCase().equals(decode(-27780, 8911))) {
            targetTx = cd.getStringParameter(decode(-27781, -1860));
        }
        if (cd.needSystemAdministrator(txName, targetTx)
                && !cd.isSystemAdministrator()) {
            return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive match against the 11 system codes.
     */
    public static boolean isSystemTxCode(String txCode) {
        return Iterables.tryFind(SYSTEM_TX_CODES, txCode::equals).isPresent();
    }

   /**
    * Guest access is granted when either the configuration enables public access or this container
    * has its allowsAnonymous flag set.
    */
   private boolean allowsGuestAccess(ContextManager contextManager) {
       return contextManager.getConfiguration().isPublicAccessEnabled() || allowsAnonymous;
   }

    /**
     * Static accessors from here on give other classes in the package access to private flags and
     * methods without changing their visibility.
     */
    static boolean isAnonymousAllowed(TransactionContainer container)
    {
        return container.anonymousAllowed;
    }

    static boolean getLogsErrors(TransactionContainer container)
    {
        return container.logsErrors;
    }

    static boolean getResetSession(TransactionContainer container)
    {
        return container.resetSession;
    }

    static boolean checkAccessFor(TransactionContainer container, ContextManager aContextManager)
    {
        return container.allowsGuestAccess(aContextManager);
    }

    static boolean requiresAuthenticationOf(TransactionContainer container)
    {
        return container.requiresAuthentication;
    }

    /**
     * Bridges to the private 408 helper.
     */
    static void sendRequestTimeoutFor(HttpServletResponse response)
            throws IOException
    {
        sendRequestTimeout(response);
    }

    /**
     * Bridges to the private invoke, which expects a fully built TransactionContextImpl.
     */
    static void invokeContainer(TransactionContainer container, TransactionContextImpl ch)
            throws IOException, AuthenticationRequiredException,
            ForbiddenException
    {
        container.invoke(ch);
    }

    /**
     * Bridges to the Keycloak session loader, which may return null.
     */
    static UserSession loadUserFromKeycloakSession (ContextManager aContextManager,
                                                    HttpServletRequest aRequest, Object gatewayUtil){
        return loadUserFromKeycloak(aContextManager,aRequest, gatewayUtil);

    }

    /**
     * Bridges to the page shown when a GET reaches a POST-only transaction.
     */
    static void writeSessionExpiredPageFor(TransactionContainer container, TransactionContextImpl ch)
            throws IOException
    {
        container.writeSessionExpiredPage(ch);
    }

    // Decodes an entry of the packed string table and caches the result.
    private static String decode(int index, int key) {
        // Maps the index to a slot by XOR with a fixed constant and keeping the low 16 bits. For
        // example, -27880 is 0xFFFF9318, and XOR 0xFFFF933F gives 0x27, slot 39.
        int slot = (index ^ 0xffff933f) & 0xffff;
        if (DECODED_STRINGS[slot] == null) {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            int seed;
            // The low byte of the entry's first character picks a seed from a fixed 256-entry
            // lookup; the same seed is applied to both key halves below.
            switch (chars[0] & 0xff) {
                case 0:
                    seed = 65;
                    break;
                case 1:
                    seed = 66;
                    break;
                case 2:
                    seed = 90;
                    break;
                case 3:
                    seed = 41;
                    break;
                case 4:
                    seed = 23;
                    break;
                case 5:
                    seed = 202;
                    break;
                case 6:
                    seed = 71;
                    break;
                case 7:
                    seed = 95;
                    break;
                case 8:
                    seed = 84;
                    break;
                case 9:
                    seed = 104;
                    break;
                case 10:
                    seed = 174;
                    break;
                case 11:
                    seed = 212;
                    break;
                case 12:
                    seed = 21;
                    break;
                case 13:
                    seed = 111;
                    break;
                case 14:
                    seed = 246;
                    break;
                case 15:
                    seed = 166;
                    break;
                case 16:
                    seed = 118;
                    break;
                case 17:
                    seed = 60;
                    break;
                case 18:
                    seed = 235;
                    break;
                case 19:
                    seed = 254;
                    break;
                case 20:
                    seed = 243;
                    break;
                case 21:
                    seed = 171;
                    break;
                case 22:
                    seed = 200;
                    break;
                case 23:
                    seed = 152;
                    break;
                case 24:
                    seed = 237;
                    break;
                case 25:
                    seed = 40;
                    break;
                case 26:
                    seed = 149;
                    break;
                case 27:
                    seed = 73;
                    break;
                case 28:
                    seed = 86;
                    break;
                case 29:
                    seed = 55;
                    break;
                case 30:
                    seed = 143;
                    break;
                case 31:
                    seed = 144;
                    break;
                case 32:
                    seed = 140;
                    break;
                case 33:
                    seed = 178;
                    break;
                case 34:
                    seed = 142;
                    break;
                case 35:
                    seed = 106;
                    break;
                case 36:
                    seed = 45;
                    break;
                case 37:
                    seed = 18;
                    break;
                case 38:
                    seed = 214;
                    break;
                case 39:
                    seed = 87;
                    break;
                case 40:
                    seed = 105;
                    break;
                case 41:
                    seed = 189;
                    break;
                case 42:
                    seed = 141;
                    break;
                case 43:
                    seed = 133;
                    break;
                case 44:
                    seed = 24;
                    break;
                case 45:
                    seed = 51;
                    break;
                case 46:
                    seed = 77;
                    break;
                case 47:
                    seed = 154;
                    break;
                case 48:
                    seed = 62;
                    break;
                case 49:
                    seed = 53;
                    break;
                case 50:
                    seed = 34;
                    break;
                case 51:
                    seed = 147;
                    break;
                case 52:
                    seed = 57;
                    break;
                case 53:
                    seed = 231;
                    break;
                case 54:
                    seed = 35;
                    break;
                case 55:
                    seed = 176;
                    break;
                case 56:
                    seed = 15;
                    break;
                case 57:
                    seed = 50;
                    break;
                case 58:
                    seed = 79;
                    break;
                case 59:
                    seed = 52;
                    break;
                case 60:
                    seed = 168;
                    break;
                case 61:
                    seed = 17;
                    break;
                case 62:
                    seed = 29;
                    break;
                case 63:
                    seed = 107;
                    break;
                case 64:
                    seed = 155;
                    break;
                case 65:
                    seed = 63;
                    break;
                case 66:
                    seed = 98;
                    break;
                case 67:
                    seed = 213;
                    break;
                case 68:
                    seed = 32;
                    break;
                case 69:
                    seed = 188;
                    break;
                case 70:
                    seed = 1;
                    break;
                case 71:
                    seed = 116;
                    break;
                case 72:
                    seed = 179;
                    break;
                case 73:
                    seed = 25;
                    break;
                case 74:
                    seed = 5;
                    break;
                case 75:
                    seed = 216;
                    break;
                case 76:
                    seed = 42;
                    break;
                case 77:
                    seed = 194;
                    break;
                case 78:
                    seed = 218;
                    break;
                case 79:
                    seed = 68;
                    break;
                case 80:
                    seed = 7;
                    break;
                case 81:
                    seed = 221;
                    break;
                case 82:
                    seed = 217;
                    break;
                case 83:
                    seed = 22;
                    break;
                case 84:
                    seed = 76;
                    break;
                case 85:
                    seed = 241;
                    break;
                case 86:
                    seed = 169;
                    break;
                case 87:
                    seed = 6;
                    break;
                case 88:
                    seed = 88;
                    break;
                case 89:
                    seed = 61;
                    break;
                case 90:
                    seed = 199;
                    break;
                case 91:
                    seed = 131;
                    break;
                case 92:
                    seed = 127;
                    break;
                case 93:
                    seed = 137;
                    break;
                case 94:
                    seed = 138;
                    break;
                case 95:
                    seed = 173;
                    break;
                case 96:
                    seed = 96;
                    break;
                case 97:
                    seed = 117;
                    break;
                case 98:
                    seed = 175;
                    break;
                case 99:
                    seed = 136;
                    break;
                case 100:
                    seed = 31;
                    break;
                case 101:
                    seed = 232;
                    break;
                case 102:
                    seed = 4;
                    break;
                case 103:
                    seed = 201;
                    break;
                case 104:
                    seed = 54;
                    break;
                case 105:
                    seed = 3;
                    break;
                case 106:
                    seed = 170;
                    break;
                case 107:
                    seed = 172;
                    break;
                case 108:
                    seed = 245;
                    break;
                case 109:
                    seed = 43;
                    break;
                case 110:
                    seed = 46;
                    break;
                case 111:
                    seed = 206;
                    break;
                case 112:
                    seed = 47;
                    break;
                case 113:
                    seed = 58;
                    break;
                case 114:
                    seed = 70;
                    break;
                case 115:
                    seed = 78;
                    break;
                case 116:
                    seed = 248;
                    break;
                case 117:
                    seed = 190;
                    break;
                case 118:
                    seed = 115;
                    break;
                case 119:
                    seed = 182;
                    break;
                case 120:
                    seed = 72;
                    break;
                case 121:
                    seed = 59;
                    break;
                case 122:
                    seed = 109;
                    break;
                case 123:
                    seed = 89;
                    break;
                case 124:
                    seed = 209;
                    break;
                case 125:
                    seed = 101;
                    break;
                case 126:
                    seed = 208;
                    break;
                case 127:
                    seed = 187;
                    break;
                case 128:
                    seed = 126;
                    break;
                case 129:
                    seed = 37;
                    break;
                case 130:
                    seed = 91;
                    break;
                case 131:
                    seed = 8;
                    break;
                case 132:
                    seed = 211;
                    break;
                case 133:
                    seed = 167;
                    break;
                case 134:
                    seed = 247;
                    break;
                case 135:
                    seed = 80;
                    break;
                case 136:
                    seed = 203;
                    break;
                case 137:
                    seed = 249;
                    break;
                case 138:
                    seed = 236;
                    break;
                case 139:
                    seed = 119;
                    break;
                case 140:
                    seed = 82;
                    break;
                case 141:
                    seed = 162;
                    break;
                case 142:
                    seed = 11;
                    break;
                case 143:
                    seed = 160;
                    break;
                case 144:
                    seed = 244;
                    break;
                case 145:
                    seed = 93;
                    break;
                case 146:
                    seed = 230;
                    break;
                case 147:
                    seed = 64;
                    break;
                case 148:
                    seed = 226;
                    break;
                case 149:
                    seed = 148;
                    break;
                case 150:
                    seed = 16;
                    break;
                case 151:
                    seed = 219;
                    break;
                case 152:
                    seed = 113;
                    break;
                case 153:
                    seed = 228;
                    break;
                case 154:
                    seed = 215;
                    break;
                case 155:
                    seed = 102;
                    break;
                case 156:
                    seed = 85;
                    break;
                case 157:
                    seed = 251;
                    break;
                case 158:
                    seed = 222;
                    break;
                case 159:
                    seed = 26;
                    break;
                case 160:
                    seed = 122;
                    break;
                case 161:
                    seed = 121;
                    break;
                case 162:
                    seed = 210;
                    break;
                case 163:
                    seed = 161;
                    break;
                case 164:
                    seed = 158;
                    break;
                case 165:
                    seed = 69;
                    break;
                case 166:
                    seed = 94;
                    break;
                case 167:
                    seed = 139;
                    break;
                case 168:
                    seed = 36;
                    break;
                case 169:
                    seed = 165;
                    break;
                case 170:
                    seed = 238;
                    break;
                case 171:
                    seed = 49;
                    break;
                case 172:
                    seed = 191;
                    break;
                case 173:
                    seed = 195;
                    break;
                case 174:
                    seed = 234;
                    break;
                case 175:
                    seed = 184;
                    break;
                case 176:
                    seed = 146;
                    break;
                case 177:
                    seed = 242;
                    break;
                case 178:
                    seed = 156;
                    break;
                case 179:
                    seed = 132;
                    break;
                case 180:
                    seed = 19;
                    break;
                case 181:
                    seed = 33;
                    break;
                case 182:
                    seed = 83;
                    break;
                case 183:
                    seed = 108;
                    break;
                case 184:
                    seed = 252;
                    break;
                case 185:
                    seed = 10;
                    break;
                case 186:
                    seed = 197;
                    break;
                case 187:
                    seed = 99;
                    break;
                case 188:
                    seed = 151;
                    break;
                case 189:
                    seed = 255;
                    break;
                case 190:
                    seed = 223;
                    break;
                case 191:
                    seed = 250;
                    break;
                case 192:
                    seed = 67;
                    break;
                case 193:
                    seed = 56;
                    break;
                case 194:
                    seed = 100;
                    break;
                case 195:
                    seed = 74;
                    break;
                case 196:
                    seed = 44;
                    break;
                case 197:
                    seed = 185;
                    break;
                case 198:
                    seed = 124;
                    break;
                case 199:
                    seed = 75;
                    break;
                case 200:
                    seed = 186;
                    break;
                case 201:
                    seed = 14;
                    break;
                case 202:
                    seed = 163;
                    break;
                case 203:
                    seed = 38;
                    break;
                case 204:
                    seed = 92;
                    break;
                case 205:
                    seed = 112;
                    break;
                case 206:
                    seed = 130;
                    break;
                case 207:
                    seed = 220;
                    break;
                case 208:
                    seed = 153;
                    break;
                case 209:
                    seed = 125;
                    break;
                case 210:
                    seed = 48;
                    break;
                case 211:
                    seed = 177;
                    break;
                case 212:
                    seed = 225;
                    break;
                case 213:
                    seed = 134;
                    break;
                case 214:
                    seed = 135;
                    break;
                case 215:
                    seed = 159;
                    break;
                case 216:
                    seed = 253;
                    break;
                case 217:
                    seed = 183;
                    break;
                case 218:
                    seed = 180;
                    break;
                case 219:
                    seed = 224;
                    break;
                case 220:
                    seed = 128;
                    break;
                case 221:
                    seed = 120;
                    break;
                case 222:
                    seed = 2;
                    break;
                case 223:
                    seed = 20;
                    break;
                case 224:
                    seed = 229;
                    break;
                case 225:
                    seed = 205;
                    break;
                case 226:
                    seed = 28;
                    break;
                case 227:
                    seed = 30;
                    break;
                case 228:
                    seed = 239;
                    break;
                case 229:
                    seed = 198;
                    break;
                case 230:
                    seed = 39;
                    break;
                case 231:
                    seed = 196;
                    break;
                case 232:
                    seed = 193;
                    break;
                case 233:
                    seed = 103;
                    break;
                case 234:
                    seed = 150;
                    break;
                case 235:
                    seed = 157;
                    break;
                case 236:
                    seed = 164;
                    break;
                case 237:
                    seed = 110;
                    break;
                case 238:
                    seed = 129;
                    break;
                case 239:
                    seed = 0;
                    break;
                case 240:
                    seed = 9;
                    break;
                case 241:
                    seed = 192;
                    break;
                case 242:
                    seed = 233;
                    break;
                case 243:
                    seed = 227;
                    break;
                case 244:
                    seed = 12;
                    break;
                case 245:
                    seed = 145;
                    break;
                case 246:
                    seed = 123;
                    break;
                case 247:
                    seed = 114;
                    break;
                case 248:
                    seed = 240;
                    break;
                case 249:
                    seed = 97;
                    break;
                case 250:
                    seed = 204;
                    break;
                case 251:
                    seed = 181;
                    break;
                case 252:
                    seed = 13;
                    break;
                case 253:
                    seed = 207;
                    break;
                case 254:
                    seed = 27;
                    break;
                default:
                    seed = 81;
                    break;
            }
            // The key's low byte minus the seed, wrapped into 0..255, keys the even positions. For
            // example, low byte 127 with seed 202 gives -75, which wraps to 181.
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The key's second byte minus the seed keys the odd positions. For example, with key
            // -13441 (0xCB7F) and seed 202, this gives 203 - 202 = 1.
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each carry their own rolling key, so changing one character
            // changes how every later character of the same parity decodes.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // After each character, its key is rotated right by 3 within 8 bits and XORed
                    // with the decoded character. For example, 181 rotates to 182 before that XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned and cached, so each slot is decoded once and repeated calls return the same
            // String instance.
            DECODED_STRINGS[slot] = new String(chars).intern();
        }
        return DECODED_STRINGS[slot];
    }
}
