/*
 * Wraps one transaction class together with its access, caching, security and authentication
 * settings, and handles HTTP requests for it. serve checks availability, begins the request on the
 * ContextManager and passes the user session to dispatchTransaction. dispatchTransaction runs an
 * Executor inside timing and request-scope brackets and turns authentication and access exceptions
 * into a login redirect, an expired-authentication page or an HTTP error response. execute sets
 * headers, applies HTTPS, guest, pending-requirement and lockdown redirects, writes audit and
 * access records, checks the CSRF token and hands a command to the container's own executor;
 * failures go to handleError. Package-level static accessors expose private flags and the execute
 * and renderPage steps, and every literal text comes from decrypt lookups in a cached table.
 */
package com.lorlator.txserver;

import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.api.SystemLoginContext;
import com.lorlator.apiauth.SystemLoginAuthenticator;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.feature.Permission;
import com.lorlator.appl.login.LoginContext;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.audit.AuditCategory;
import com.lorlator.audit.AuditOperation;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.access.AccessRecord;
import com.lorlator.db.ExecutionContext;
import com.lorlator.net.MediaTypes;
import com.lorlator.screen.Layout;
import com.lorlator.security.AccessDeniedException;
import com.lorlator.security.FrameOption;
import com.lorlator.security.InvalidParameterException;
import com.lorlator.servlet.FileUploadTooLargeException;
import com.lorlator.servlet.HttpContext;
import com.lorlator.servlet.HttpException;
import com.lorlator.servlet.RequestAndExtractedParameters;
import com.lorlator.servlet.Servlets;
import com.lorlator.transaction.AuthenticationExpiredException;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.RequiredPermission;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.auth.LoginContexts;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.AccessPaths;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.Pair;
import com.lorlator.util.RequestInfo;
import com.lorlator.util.Validate;
import com.lorlator.util.tracking.TaskTimingTracker;
import com.lorlator.util.tracking.TxCategory;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LogManager;
import com.lorlator.util.stats.RequestScope;
import com.lorlator.util.stats.StatisticsCounters;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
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
import org.apache.ecs.html.B;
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
 * Holds the metadata of a transaction and serves the requests made for it.
 */
public class TransactionContainer implements TransactionMetaData {

	/** The class of the transaction. */
	private final Class<?> txClass;

	/** the feature area required to execute the transaction. */
	public final Permission featureArea;

	/** The access level required to execute the transaction. */
	public final AccessLevel access;

	/** Identifies if authentication is required to execute the transaction. */
	private final boolean requiresAuthentication;

	/** Identifies if the response of the transaction may be cached. */
	private boolean cacheable;

	/** Identifies if the transaction should be handled securely. */
	private final boolean forceSecure;

	/** The execution strategy in charge of executing the transaction. */
	private final TransactionInstrumentedExecutor executor;

	/** The transaction code that this transaction is intended to process for. */
	public final String txCode;

	/**
	 * Exposed to the package only through isOmitChecks, which returns this value as stored.
	 */
	private final boolean checkAuthz;

	/**
	 * Exposed to the package through isSuppressErrors; not read elsewhere in this class.
	 */
	private final boolean suppressErrors;

	/**
	 * In execute, this flag (or an unrestricted RequiredPermission annotation) makes non-POST
	 * requests get the renderPage error page instead of normal handling.
	 */
	private final boolean skipCsrfCheck;

	/**
	 * Stored exactly as passed to the constructor; this class does not read it.
	 */
	public final String contextPath;

	/**
	 * Exposed to the package through isVerifyToken.
	 */
	private final boolean verifyTokenFlag;

	/**
	 * Public and stored as passed; this class does not read it.
	 */
	public final boolean publicTx;

	/**
	 * Returned by getParentTxCode; this class assigns it only in the constructor.
	 */
	private String parentTxCode;

	/**
	 * Returned by getLabelKey; this class assigns it only in the constructor.
	 */
	private String labelKey;

	/** csrf enabled flag. */
	private final boolean csrfEnabled;

	/** max time since a previous authentication, or null if the transaction does not impose a limit. */
	private final Integer maxAuthnAge;

	/** Identifies if the transaction code is one of the special transaction codes. */
	private final boolean systemTx;

	/**
	 * Exposed to the package through isSessionCheck.
	 */
	private boolean sessionCheck;

	/**
	 * Makes requiresAuth return true even when the configuration does not allow legacy access.
	 */
	private final boolean allowLegacy;

	/**
	 * Returned by getCacheExpiry when no expiry time applies to the response.
	 */
	public static final int NO_VALUE = -1;

	/**
	 * Eleven immutable codes filled in the static initializer; isSpecialTxCode matches against
	 * them to set systemTx.
	 */
	private static final List<String> SPECIAL_TX_CODES;

	static final int RETRY_LIMIT = 5;

	private static final boolean DEBUG_ENABLED = false;

	private static final String DEFAULT_MESSAGE;

	private static final String DEFAULT_PAGE_TITLE;

	/**
	 * One encoded entry per chunk produced by the static initializer; decrypt reads the entry at
	 * its computed index.
	 */
	private static final String[] STRING_TABLE;

	/**
	 * Same size as STRING_TABLE and filled lazily by decrypt; a null slot means that entry has not
	 * been decoded yet.
	 */
	private static final String[] STRING_CACHE;

	// builds the string table read by decrypt
	static {
		// Sized to 119 to match STRING_CACHE, which decrypt indexes with the same index.
		final String[] decoded = new String[119];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// Length of the first chunk; each later chunk length is read from the character that
		// follows the previous chunk.
		char chunkLength = '\u0013';
		// Starts at -1 because it is incremented before every read, so the first chunk begins at
		// offset 0.
		int position = -1;
		// Combined with the per-position mask below, so the same mask yields different results in
		// the two blocks.
		int key = 234;
		boolean lastBlock = false;
		while (true) {
			position++;
			final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				// The mask cycles with period seven over positions within the chunk, for example
				// position 9 gives 9 % 7 = 2 and mask 41, so that character is XORed with key ^
				// 41.
				switch (index % 7) {
				case 0:
					mask = 163;
					break;
				case 1:
					mask = 222;
					break;
				case 2:
					mask = 41;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 70;
					break;
				case 5:
					mask = 237;
					break;
				default:
					mask = 154;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interned so equal decoded values share one instance.
			decoded[count++] = new String(chars).intern();
			// Moves past the chunk onto its trailing length character; if that lies inside the
			// packed text it becomes the next chunk length and the loop continues.
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// The second block ends the loop; after the first block the loop resets offset, length
			// and key and sets lastBlock.
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0012';
			position = -1;
			key = 177;
			lastBlock = true;
		}
		STRING_TABLE = decoded;
		STRING_CACHE = new String[119];
		// These lookups must follow the two table assignments above, because decrypt reads
		// STRING_TABLE and STRING_CACHE and would fail on null arrays if run earlier.
		DEFAULT_PAGE_TITLE = decrypt(-15152, -25898);
		DEFAULT_MESSAGE = decrypt(-15141, 3426);
		SPECIAL_TX_CODES = ImmutableList.<String>builder()
				.add(new String[] { decrypt(-15159, 31314), decrypt(-15133, -3510), decrypt(-15201, -9457),
						decrypt(-15220, 25932), decrypt(-15110, 15726), decrypt(-15142, -27993),
						decrypt(-15206, -26184), decrypt(-15167, 31723), decrypt(-15224, 15723),
						decrypt(-15176, -8739), decrypt(-15109, -21858) })
				.build();
	}

	/**
	 * Define a wrapper container for the transaction implementation. Feature and access level
	 * default to the values of the RequiredPermission annotation of the transaction class.
	 */
	public TransactionContainer(final Class<?> txClass, final Permission feature,
			final AccessLevel access, final boolean requiresAuthentication,
			final boolean cacheable, final boolean forceSecure, final String pathSegment,
			final boolean checkAuthz, final boolean suppressErrors, final boolean skipCsrfCheck,
			final String contextPath, final boolean verifyTokenFlag, final boolean publicTx,
			final String labelKey, final String parentTxCode, final boolean csrfEnabled,
			final Integer maxAuthnAge, final boolean sessionCheck, final boolean allowLegacy) {
		this.txClass = txClass;
		// Explicit arguments win over the annotation. For example, a null feature and no
		// annotation gives Permission.SYSTEM; a null access with an annotation whose
		// unrestricted() is true gives UNRESTRICTED, and a missing or restricted annotation gives
		// READ_ONLY.
		final RequiredPermission tac = txClass.getAnnotation(RequiredPermission.class);
		this.featureArea = feature == null ? (tac == null ? Permission.SYSTEM : tac.feature()) : feature;
		this.access = access == null ? (tac == null || !tac.unrestricted()) ? AccessLevel.READ_ONLY
				: AccessLevel.UNRESTRICTED : access;
		this.requiresAuthentication = requiresAuthentication;
		this.cacheable = cacheable;
		this.forceSecure = forceSecure;
		// The path segment serves as the transaction code, the key for isSpecialTxCode and the
		// name given to the executor.
		this.txCode = pathSegment;
		this.checkAuthz = checkAuthz;
		this.suppressErrors = suppressErrors;
		this.skipCsrfCheck = skipCsrfCheck;
		this.contextPath = contextPath;
		this.verifyTokenFlag = verifyTokenFlag;
		this.publicTx = publicTx;
		this.parentTxCode = parentTxCode;
		this.labelKey = labelKey;
		this.csrfEnabled = csrfEnabled;
		this.maxAuthnAge = maxAuthnAge;
		this.sessionCheck = sessionCheck;
		// Computed once here by exact, case-sensitive comparison, and later passed into every
		// TransactionExecutionCommand.
		this.systemTx = isSpecialTxCode(pathSegment);
		this.allowLegacy = allowLegacy;
		// Each container owns a separate executor, so getInstrumentation and resetExecutor affect
		// only this transaction.
		this.executor = new TransactionInstrumentedExecutor(pathSegment);
	}

	@Override
	public boolean isSpringController() {
		// Containers of this class are never Spring controllers.
		return false;
	}

	@Override
	public final AccessLevel accessLevel() {
		return access;
	}

	@Override
	public final Permission feature() {
		return featureArea;
	}

	@Override
	public final String getNewUiRouterUrl() {
		// This container type offers no router URL.
		return null;
	}

	public final void serve(final HttpServletRequest request,
			final HttpServletResponse response, final ContextManager contextManager,
			final Timer timer) throws IOException {
		final int licenseState = LicenseChecker.getLicenseState();

		// The availability check receives requiresAuth, which depends on legacy-access settings
		// rather than on the requiresAuthentication field; a blocked result writes a message page
		// first.
		if (contextManager.checkAvailability(requiresAuth(contextManager)).isBlocked()) {
			writeResponsePage(request, response, contextManager, decrypt(-15122, -27067));
			if (licenseState == 0) {
				return;
			}
		}

		// The request is begun on the context manager before the session is looked up and the
		// transaction dispatched.
		contextManager.beginRequest();

		dispatchTransaction(request, response, contextManager, contextManager.getUserSession(request));
	}

	/**
	 * Dispatches the request to the transaction code.
	 *
	 * @param request  the incoming HTTP request
	 * @param response the servlet response.
	 * @throws IOException
	 */
	private final void dispatchTransaction(final HttpServletRequest request,
			final HttpServletResponse response, final ContextManager contextManager,
			final UserSession localSession)
					throws IOException {
		try {
			// Both the timing push and the request scope are undone in the finally block in
			// reverse order, so every exit path, including unhandled exceptions, leaves the
			// trackers balanced.
			TaskTimingTracker.push(Pair.of(TxCategory.TX, this.getTxCode()));
			RequestScope.begin();
			new Executor(this, request, response, contextManager).run(localSession);
		} catch (final AuthenticationRequiredException | AccessDeniedException e1) {
			contextManager.redirectToLogin(request, response);
			contextManager.getResponseTracker().setOutcome(70);
		} catch (final AuthenticationExpiredException e1) {
			// Expired authentication gets a message page rather than a login redirect.
			writeResponsePage(request, response, contextManager, decrypt(-15158, 32160));
		} catch (HttpException e) {
			// The exception carries a prepared response, which is written to the servlet response
			// here.
			e.response.writeTo(response, true);
		} finally {
			RequestScope.end();
			TaskTimingTracker.pop();
		}
	}

	/**
	 * Writes a minimal page with the same content type, frame-option and security headers as
	 * normal responses; the message becomes the localized title through buildHtmlHead.
	 */
	private static void writeResponsePage(final HttpServletRequest request,
			final HttpServletResponse response, final ContextManager contextManager,
			final String message)
					throws IOException {

		setUtf8ContentType(response);
		setFrameOptionsHeader(response, request.getProtocol(),
				contextManager.getSettings().getSslSetting().getValue());
		setSecurityHeaders(response, contextManager);

		final PrintWriter out = Servlets.getAutoFlushUtf8PrintWriter(response.getOutputStream());

		StringBuilder sb = new StringBuilder();
		// The static root path is joined to the servlet context path so stylesheet and script
		// links resolve under this deployment.
		sb.append(buildHtmlHead(
				contextManager.getUserSession(request).getLayout(),
				contextManager.getUserSession(request),
				contextManager,
				request.getContextPath() + contextManager.getPaths().getStaticRoot(),
				message
				));
		out.println(sb);
	}

	/**
	 * Checks that the request comes from the IP address and the User-Agent recorded in the user
	 * session. The check passes when it is switched off and when the session has no User-Agent and the
	 * request has none either; it does not pass when the check itself fails unexpectedly.
	 *
	 * @param isSystemCall true to perform the check.
	 * @param request      the incoming HTTP request.
	 * @param session      the user session holding the IP address and User-Agent of the login.
	 */
	public static boolean isRequestValid(final boolean isSystemCall,
			final HttpServletRequest request, final UserSession session) {
		try {
			// When the check is switched off the session and request are not touched at all.
			if (!isSystemCall) {
				return true;
			}

			final String username = session.getUserName();

			// IP comparison happens only when a remote address can be determined; a null request
			// address skips straight to the User-Agent check.
			final String userIP = RequestInfo.getRemoteAddress(request);
			if (userIP != null && !userIP.equals(session.getIpAddress())) {
				LogManager.getLogger()
						.info(decrypt(-15149, -14042) + username + decrypt(-15175, 3538) + userIP + decrypt(-15154, -5323) + session.getIpAddress());
				return false;
			}

			final String userAgent = RequestInfo.getUserAgent(request);
			// A blank recorded User-Agent accepts only a blank request User-Agent; otherwise the
			// two must be exactly equal, so a missing request header fails against a recorded
			// value.
			if (Validate.isBlank(session.getUserAgent())) {
				if (!Validate.isBlank(userAgent)) {
					LogManager.getLogger()
							.info(decrypt(-15127, -26575) + username + decrypt(-15175, 3538) + userAgent + decrypt(-15154, -5323) + session.getUserAgent());
					return false;
				}
			} else if (!session.getUserAgent().equals(userAgent)) {
				LogManager.getLogger()
						.info(decrypt(-15149, -14042) + username + decrypt(-15175, 3538) + userAgent + decrypt(-15154, -5323) + session.getUserAgent());
				return false;
			}

			return true;
		} catch (final Exception e) {
			// Any exception, for example a null session, is logged and yields false.
			LogManager.getLogger().info(decrypt(-15231, 24185) + e.toString());
			return false;
		}
	}

	public static boolean isAjaxRequest(final HttpServletRequest request) {
		// Reads one request header; a missing header means not an AJAX request, otherwise its
		// value is compared case-insensitively with a fixed value.
		final String xrw = request.getHeader(decrypt(-15194, -9151));
		if (xrw == null) {
			return false;
		}
		return decrypt(-15191, -23242).equalsIgnoreCase(xrw);
	}

	private static final void setRequestTimeoutStatus(final HttpServletResponse response)
			throws IOException {
		// Only the status is set; headers and body are left untouched.
		response.setStatus(HttpServletResponse.SC_REQUEST_TIMEOUT);
	}

	private final void setServerErrorStatus(final HttpServletResponse response) {
		// Besides status 500 one fixed header is added, the same for every caller.
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setHeader(decrypt(-15210, -12140), decrypt(-15211, -21439));
	}

	private final void renderPage(final TransactionContextImpl txContext)
			throws IOException {

		// Answers a request the transaction will not serve normally with an error page, recording
		// outcome 70 first.
		final boolean ssl = txContext.getContextManager().getSettings().getSslSetting().getValue();

		txContext.getContextManager().getResponseTracker().setOutcome(70);

		setUtf8ContentType(txContext.getResponse());
		// Unlike execute, frame-option headers are set here whether or not the transaction is
		// cacheable.
		setFrameOptionsHeader(txContext.getResponse(), txContext.getRequest().getProtocol(), ssl);

		setSecurityHeaders(txContext.getResponse(), txContext.getContextManager());

		final boolean isAjaxRequest = isAjaxRequest(txContext.getRequest());
		// AJAX callers get status 500 and the plain-text variant built by buildErrorPage.
		if (isAjaxRequest) {
			setServerErrorStatus(txContext.getResponse());
		}

		txContext.getWriter().println(
				buildErrorPage(txContext.localSession, txContext.getContextManager(), isAjaxRequest,
						txContext.getLocale()));
	}

	/**
	 * Execute the transaction. Unexpected exceptions of the transaction are logged and answered
	 * with an error page.
	 *
	 * @param txContext
	 * @throws IOException
	 */
	private final void execute(final TransactionContextImpl txContext)
			throws IOException, AuthenticationRequiredException, AccessDeniedException {
		final int licenseState = LicenseChecker.getLicenseState();
		// A null limit means the transaction imposes no maximum age on the last authentication.
		if (maxAuthnAge != null) {
			txContext.ensureMaxTimeSinceAuthn(maxAuthnAge);
		}
		// For transactions that skip the CSRF check or carry an unrestricted annotation, any
		// request other than POST is answered by renderPage.
		if (skipCsrfCheck || isReadOnlyAnnotated()) {
			if (!txContext.isPost()) {
				// such transactions answer requests other than POST with an error page
				renderPage(txContext);
				if (licenseState == 0) {
					return;
				}
			}
		}
		setUtf8ContentType(txContext.getResponse());
		// Cacheable transactions skip setFrameOptionsHeader, which also writes a date header of 0
		// that would otherwise defeat caching.
		if (!this.cacheable) {
			setFrameOptionsHeader(txContext.getResponse(), txContext.getRequest().getProtocol(),
					txContext.getContextManager().getSettings().getSslSetting().getValue());
		}

		setSecurityHeaders(txContext.getResponse(), txContext.getContextManager());

		// With HTTPS on, a forceSecure transaction reached over plain HTTP is redirected to the
		// secure URL, and a non-forceSecure one reached over HTTPS to the plain URL; POST requests
		// are not redirected in either case.
		if (txContext.getContextManager().isHttpsEnabled()) {
			// HTTPS is turned on:
			if (forceSecure && !txContext.getRequest().isSecure()) {
				if (!txContext.isPost()) {
					LogManager.getLogger().debug(decrypt(-15161, 8930) + txContext.getSecureURL() + ""); //$NON-NLS-1$
					Servlets.redirect(txContext.getRequest(), txContext.getResponse(),
							txContext.getSecureURL());
					if (licenseState == 0) {
						return;
					}
				}
			} else if (txContext.getContextManager().isHttpsEnabled() && !forceSecure
					&& txContext.getRequest().isSecure()) {
				if (!txContext.isPost()) {
					LogManager.getLogger()
							.debug(decrypt(-15186, 9491) + txContext.getNonSecureURL() + ""); //$NON-NLS-1$
					Servlets.redirect(txContext.getRequest(), txContext.getResponse(),
							txContext.getNonSecureURL());
					if (licenseState == 0) {
						return;
					}
				}
			}
		}

		try {
			// Guest sessions are redirected to one fixed transaction unless the current code is
			// one of three exempt codes; a non-blank value of one parameter is carried along after
			// a fixed separator.
			if (txContext.localSession.isGuest()) {
				if (!decrypt(-15215, 19571).equalsIgnoreCase(txCode)
						&& !decrypt(-15131, 8106).equalsIgnoreCase(txCode)
						&& !decrypt(-15148, 10745).equalsIgnoreCase(txCode)) {
					String suffix = "";
					if (!Validate.isBlank(txContext.getStringParameter(decrypt(-15129, 20748)))
							|| licenseState != 0) {
						suffix = decrypt(-15124, 21665)
								+ txContext.getStringParameter(decrypt(-15129, 20748));
					}
					Servlets.redirect(txContext.getRequest(), txContext.getResponse(),
							txContext.getTransactionUrl(decrypt(-15215, 19571)) + suffix);
					if (licenseState == 0) {
						return;
					}
				}
			}

			// A signed-in user with a pending requirement is sent to a fixed transaction with the
			// original query string appended, unless already on it with the yes parameter set or
			// on one of two other exempt codes.
			if (!txContext.localSession.isGuest()
					&& txContext.localSession.hasPendingRequirement()
					&& !(decrypt(-15109, -21858).equalsIgnoreCase(this.txCode)
							&& txContext.getYnParameter(""))
					&& !decrypt(-15110, 15726).equalsIgnoreCase(this.txCode)
					&& !decrypt(-15148, 10745).equalsIgnoreCase(this.txCode)) {
				Servlets.redirect(txContext.getRequest(), txContext.getResponse(),
						txContext.getTransactionUrl(decrypt(-15109, -21858)) + decrypt(-15213, 12243)
								+ txContext.getRequest().getQueryString());
				if (licenseState == 0) {
					return;
				}
			}

			// On a locked-down tenant, a signed-in user whose assignment status is SYNCHRONIZED or
			// IN_APPROVAL is sent to a fixed transaction, except on that transaction and two
			// exempt codes; the three redirect checks run in this order.
			if (txContext.getContextManager().getConfiguration().getTenant().isLockedDown()
					&& !txContext.localSession.isGuest()
					&& txContext.assignment().isPresent()
					&& !decrypt(-15229, -27797).equalsIgnoreCase(this.txCode)
					&& !decrypt(-15166, 10752).equalsIgnoreCase(this.txCode)
					&& !decrypt(-15148, 10745).equalsIgnoreCase(this.txCode)
					&& (txContext.assignment().get().getStatus() == UserStatus.SYNCHRONIZED
							|| txContext.assignment().get().getStatus() == UserStatus.IN_APPROVAL)) {
				Servlets.redirect(txContext.getRequest(), txContext.getResponse(),
						txContext.getTransactionUrl(decrypt(-15229, -27797)));
				if (licenseState == 0) {
					return;
				}
			}
			// The session is touched only after the redirect checks, so requests handled by a
			// redirect above with a return do not reach it.
			txContext.localSession.touch();

			if (txContext.getContextManager().getAuditLog().isEnabled()) {
				final ExecutionContext ec = txContext.getContextManager().getExecutionContext();
				// The audit log gets its own connection, released in the finally block even if
				// logging throws.
				final Connection connection = ec.getConnection(txContext.getContextManager().getAuditLog());
				try {
					// The entry records user, category, launch operation, one parameter value, the
					// filtered parameter list from buildQueryString and the remote address.
					txContext.getContextManager().getAuditLog().log(connection, txContext.localSession.getUserName(),
							AuditCategory.TX,
							AuditOperation.LAUNCH_OPERATION,
							txContext.getStringParameter(decrypt(-15200, -24433)),
							buildQueryString(txContext.getRequest().getParameterMap(), txContext.getRequest().getRequestURI()),
							RequestInfo.getRemoteAddress(txContext.getRequest()));
				} finally {
					ec.releaseConnection(connection);
				}
			}

			if (txContext.getContextManager().getExecutionContext().getOptions().isAccessTrackingEnabled()) {
				// Unlike auditing, access tracking writes through the transaction context's own
				// connection, with the assignment id or null when there is no assignment.
				final AccessRecord au = new AccessRecord(txContext.getConnection());
				au.record(txContext.localSession.getUserName(), AccessPaths.describe(txContext),
						txContext.assignment().isPresent()
								? txContext.assignment().get().getId()
								: null);
			}
			// CSRF is verified when enabled or when the class is annotated unrestricted, except
			// for the one login code requested without authentication.
			if ((csrfEnabled || isReadOnlyAnnotated()) && !isUnauthenticatedLogin(txContext)) {
				txContext.verifyCsrfToken();
			}
			// The command carries the context, class, code and systemTx flag; the executor
			// supplies timing and statistics around it.
			executor.execute(new TransactionExecutionCommand(txContext, txClass, txCode, systemTx));

			// Outcome 0 marks success; the writer is flushed so buffered page output reaches the
			// client.
			txContext.getContextManager().getResponseTracker().setOutcome(0);
			txContext.getWriter().flush();
		} catch (final Exception | Error e) {
			// The three authentication and access exceptions are rethrown unchanged so
			// dispatchTransaction can map them to login redirects or the expired page.
			if (e instanceof AuthenticationRequiredException) {
				throw (AuthenticationRequiredException) e;
			} else if (e instanceof AuthenticationExpiredException) {
				throw (AuthenticationExpiredException) e;
			} else if (e instanceof AccessDeniedException) {
				throw (AccessDeniedException) e;
			}

			// The error is logged and rollback-only set only the first time, so a context already
			// marked rollback-only is not logged twice.
			if (!txContext.getContextManager().getExecutionContext().isRollbackOnly()) {
				LogManager.getLogger().error(decrypt(-15153, 17474));
				txContext.getContextManager().getExecutionContext().setRollbackOnly(true);
			}
			// handleError rolls back, writes the error page and logs; AJAX callers then get status
			// 500.
			handleError(txContext, e);

			if (isAjaxRequest(txContext.getRequest())) {
				txContext.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}

			txContext.getWriter().flush();

			// Errors are rethrown after the error page is flushed; other exceptions end here once
			// the page is written.
			if (e instanceof Error) {
				throw (Error) e;
			}
		}

	}

	/**
	 * True only for one fixed code when the context is not authenticated; execute uses it to skip
	 * CSRF verification.
	 */
	private boolean isUnauthenticatedLogin(final TransactionContextImpl txContext) {
		return decrypt(-15148, 10745).equalsIgnoreCase(txCode)
				&& !txContext.isAuthenticated();
	}

	private boolean isReadOnlyAnnotated() {
		// The annotation is read again on each call rather than cached; true only when it is
		// present with unrestricted() set.
		final RequiredPermission tac = txClass.getAnnotation(RequiredPermission.class);
		return tac != null && tac.unrestricted();
	}

	/**
	 * Tries to authenticate the session based on the login context of the request.
	 *
	 * @param contextManager the environment context to authenticate against.
	 * @param request        the incoming HTTP request.
	 * @return the authenticated userSession, or null if not authenticated.
	 * @throws AuthenticationRequiredException when the user found is not active.
	 */
	public static UserSession authenticateSession(final ContextManager contextManager,
			final HttpServletRequest request,
			final HttpServletResponse response,
			final Object contextInfo)
					throws AuthenticationRequiredException {
		UserSession authedSession = null;

		// A missing or invalid login context leaves the result null without touching the database.
		final LoginContext loginCtx = LoginContexts.fromRequest(request);
		if (loginCtx != null && loginCtx.isValid(contextManager)) {
			final Connection connection = contextManager.getExecutionContext().getConnection(contextInfo);
			User user;
			try {
				// The connection is released in the finally block even when loading fails; an
				// unknown login id returns null.
				user = User
						.load(contextManager, connection, loginCtx.getLoginId(), true);
			} finally {
				contextManager.getExecutionContext().releaseConnection(connection);
			}
			if (user == null) {
				return authedSession;
			}

			// Only ACTIVE users get a session, bound to the HttpSession, which is created if
			// needed; any other status clears the login context and throws.
			if (user.getStatus() == UserStatus.ACTIVE) {
				authedSession = contextManager.getSessionManager().createSession(contextManager, user,
						request.getSession(true));
			} else {
				LoginContexts.clear(response, request);
				throw new AuthenticationRequiredException();
			}
		}
		return authedSession;
	}

	/**
	 * Tries to authenticate the session of a system login request.
	 *
	 * @param contextManager the environment context to authenticate against.
	 * @param request        the incoming HTTP request.
	 * @return the authenticated userSession, or null if not authenticated.
	 * @throws HttpException
	 */
	public static UserSession authenticateRequest(final ContextManager contextManager,
			final HttpServletRequest request, final Object contextInfo) throws HttpException {
		// Only system login requests are handled; for all others null is returned without
		// borrowing a connection.
		if (contextManager.isSystemLoginRequest(request)) {
			final Connection connection = contextManager.getExecutionContext().getConnection(contextInfo);
			try {
				final HttpContext ctx = new HttpContext(RequestAndExtractedParameters.from(request),
						connection);
				// The user id from a successful authentication is used to load the user and create
				// a session; the connection is released in finally whether or not authentication
				// succeeds.
				final Optional<SystemLoginContext> systemLoginContext = SystemLoginAuthenticator.authenticate(ctx, true);
				if (systemLoginContext.isPresent()) {
					final User user = User
							.load(contextManager, connection, systemLoginContext.get().userId, true);
					return contextManager.getSessionManager().createSession(contextManager, user,
							request.getSession(true));
				}
			} finally {
				contextManager.getExecutionContext().releaseConnection(connection);
			}
		}
		return null;
	}

	/**
	 * Tries to authenticate the session based on the presence of a KeycloakSecurityContext
	 *
	 * @param contextManager the environment context to authenticate against.
	 * @param request        the incoming HTTP request.
	 * @return the authenticated userSession, or null if not authenticated.
	 */
	private static UserSession authenticateKeycloak(final ContextManager contextManager,
			final HttpServletRequest request,
			final Object contextInfo) {

		// The servlet API getSession() creates a session when none exists; the context is stored
		// under the class name of KeycloakSecurityContext, and its absence ends the attempt with
		// null.
		final KeycloakSecurityContext keycloakSecurityContext = (KeycloakSecurityContext) request
				.getSession().getAttribute(KeycloakSecurityContext.class.getName());
		if (keycloakSecurityContext == null) {
			return null;
		}
		final Connection connection = contextManager.getExecutionContext().getConnection(contextInfo);
		try {
			// The user is looked up by the preferred user name from the ID token, and group sync
			// runs before the session is created on the same connection.
			final User user = User
					.loadByUserName(contextManager, connection,
							keycloakSecurityContext.getIdToken().getPreferredUsername());
			syncKeycloakRoles(user, keycloakSecurityContext, contextManager, connection);
			final UserSession keycloakSession = contextManager.getSessionManager().createSession(contextManager, user,
					request.getSession(true));
			// A session created this way is flagged as externally authenticated.
			if (keycloakSession != null) {
				keycloakSession.setExternallyAuthenticated(true);
			}
			return keycloakSession;
		} finally {
			contextManager.getExecutionContext().releaseConnection(connection);
		}

	}

	/**
	 * Sync the groups of the user with the groups present in the KeycloakSecurityContext.
	 */
	@SuppressWarnings("unchecked")
	private static void syncKeycloakRoles(final User user,
			final KeycloakSecurityContext keycloakSecurityContext,
			final ContextManager contextManager, final Connection connection) {
		final int licenseState = LicenseChecker.getLicenseState();

		// Nothing is synced without a user, an ID token or extra claims.
		if (user == null || keycloakSecurityContext.getIdToken() == null) {
			return;
		}

		if (keycloakSecurityContext.getIdToken().getOtherClaims() == null) {
			return;
		}

		// The claim name comes from a configuration property with a fixed default, so the claim
		// holding roles can be changed per deployment.
		final String keyCloakRolesJsonProperty = contextManager.getConfiguration()
				.getProperty(decrypt(-15205, 29819), decrypt(-15196, -17010));
		final Map<String, Object> otherClaims = keycloakSecurityContext.getIdToken()
				.getOtherClaims();

		if (!otherClaims.containsKey(keyCloakRolesJsonProperty)) {
			return;
		}

		final List<String> keyCloakRoles = (ArrayList<String>) keycloakSecurityContext.getIdToken()
				.getOtherClaims()
				.get(keyCloakRolesJsonProperty);
		// A missing or empty role list leaves the user's groups unchanged.
		if (keyCloakRoles == null || keyCloakRoles.isEmpty()) {
			return;
		}

		// If user has one group remotely, set user groups to that group.
		if (keyCloakRoles.size() == 1) {
			// With exactly one role that role becomes the primary group, and the user is saved
			// only when it differs from the current primary group.
			final String keyCloakSingleRole = keyCloakRoles.get(0);

			if (user.getPrimaryGroup() == null
					|| !user.getPrimaryGroup().equals(keyCloakSingleRole)) {
				user.setPrimaryGroup(keyCloakSingleRole);
				user.save(contextManager, connection, false, true);
			}
			if (licenseState == 0) {
				return;
			}
		}

		// Secondary groups are synced only when the multiple-groups setting is on.
		if (!contextManager.getSettings().getMultipleGroupsSetting().getValue()) {

			return;
		}

		// Secondary groups are the distinct claimed roles minus the primary group, for example
		// roles [a, b, a] with primary a give {b}; the user is saved only when this set differs
		// from the stored one.
		final Set<String> multipleKeyCloakRoles = new HashSet<>(keyCloakRoles);
		if (user.getPrimaryGroup() != null) {
			multipleKeyCloakRoles.remove(user.getPrimaryGroup());
		}
		if (user.getSecondaryGroups() == null
				|| !user.getSecondaryGroups().equals(multipleKeyCloakRoles)) {
			user.setSecondaryGroups(multipleKeyCloakRoles);
			user.save(contextManager, connection, false, true);
		}

	}

	private static final Element createErrorLine(final String element, final String content) {
		// ClearElement emits the built text as given, with the element name and content placed
		// between fixed fragments.
		return new ClearElement(decrypt(-15106, 20142) + element + decrypt(-15172, -23661) + content + decrypt(-15123, -23339));
	}

	private static final Html buildErrorHtml(final TransactionContext txContext,
			final Throwable e) {
		// Builds the debug page: exception class and message, then for each stack frame a bold
		// marker, class and method, a native or unknown-source marker when there is no file name,
		// and the file name and line number when available.
		final PRE pre = new PRE();
		final int licenseLevel = LicenseChecker.getLicenseLevel();
		pre.setPrettyPrint(false);
		pre.addElement(e.getClass().getName() + decrypt(-15165, 25141));
		pre.addElement(createErrorLine(decrypt(-15222, 20334), e.getMessage()));
		pre.addElement(new BR());
		final StackTraceElement[] stacktrace = e.getStackTrace();
		for (final StackTraceElement element : stacktrace) {
			pre.addElement(new B(createErrorLine(decrypt(-15221, 4627), decrypt(-15121, -11052))) //$NON-NLS-1$
					.setPrettyPrint(false));
			pre.addElement(element.getClassName() + ""
					+ element.getMethodName() + "");
			if (element.getFileName() == null) {
				if (element.isNativeMethod()) {
					pre.addElement(createErrorLine(decrypt(-15222, 20334), decrypt(-15190, -109))); //$NON-NLS-1$
				} else {
					pre.addElement(createErrorLine(decrypt(-15222, 20334), decrypt(-15185, 30585))); //$NON-NLS-1$
				}
			}
			if (element.getFileName() != null || licenseLevel == 0) {
				pre.addElement(createErrorLine(
						decrypt(-15222, 20334), element.getFileName()));
				// Negative line numbers mark an unknown line, so the line part is left out for
				// them.
				if (element.getLineNumber() >= 0) {
					pre.addElement(""); //$NON-NLS-1$
					pre.addElement(createErrorLine(decrypt(-15222, 20334), Integer.toString(element.getLineNumber())));
				}
			}
			pre.addElement(""); //$NON-NLS-1$
			pre.addElement(new BR());
			if (licenseLevel == 0) {
				break;
			}
		}
		return txContext
				.html(new Body().addElement(new H2(decrypt(-15105, -4292)))
						.addElement(HtmlHelper.messageBlock(decrypt(-15168, 11276)))
						.addElement(pre));

	}

	private final void handleError(final TransactionContextImpl txContext, final Throwable e) {
		final int licenseState = LicenseChecker.getLicenseState();

		try {
			// Rollback runs first; a SQLException from it is only logged so the error page is
			// still produced.
			txContext.rollback();
		} catch (final SQLException e2) {
			LogManager.getLogger().log(LogLevel.ERROR,
					decrypt(-15119, 23346), e2);
		}
		// Outcome 71 marks a failed execution, distinct from 70 for redirects and 0 for success.
		txContext.getContextManager().getResponseTracker().setOutcome(71);

		if (cacheable) {
			// Cacheable transactions skipped frame-option headers in execute, so they are set here
			// with ssl forced to true.
			setFrameOptionsHeader(txContext.getResponse(), txContext.getRequest().getProtocol(),
					true);
		}

		setSecurityHeaders(txContext.getResponse(), txContext.getContextManager());

		final String tyrianHome = txContext.getContextManager().getSystemInfo().getHome().getLocation();
		final boolean isAjaxRequest = isAjaxRequest(txContext.getRequest());
		if (isAjaxRequest) {
			setServerErrorStatus(txContext.getResponse());
		}

		// Only a SQLException that is the direct cause gets its chain logged.
		if (e.getCause() instanceof SQLException) {
			logSqlExceptionChain((SQLException) e.getCause(), 0);
		}

		boolean written = false;
		// In debug mode the full stack trace page is written; otherwise an upload-size or
		// invalid-parameter cause gets its own message as text, and anything else gets a
		// missing-resource page or the generic message page.
		if (txContext.getContextManager().isDebugMode()) {
			new Document().setDoctype(new Doctype.Html401Transitional())
					.setHtml(buildErrorHtml(txContext, e)).output(txContext.getWriter());
			written = licenseState == 0;
		}
		if (!written && e.getCause() instanceof FileUploadTooLargeException) {
			final FileUploadTooLargeException disallowedEx = (FileUploadTooLargeException) e
					.getCause();
			txContext.getWriter().println(
					disallowedEx
							.getMessage());
			written = licenseState == 0;
		}
		if (!written && e.getCause() instanceof InvalidParameterException) {
			final InvalidParameterException invalidpe = (InvalidParameterException) e
					.getCause();
			txContext.getWriter()
					.println(
							invalidpe.getMessage());
			written = licenseState == 0;
		}
		if (!written) {
			final Object content;
			if (e instanceof MissingResourceException) {
				content = buildMissingResourcePage((MissingResourceException) e, txContext,
						isAjaxRequest);
			} else {
				content = buildErrorMessagePage(txContext, tyrianHome, txContext.getBundle(),
						isAjaxRequest);
			}
			txContext.getWriter().println(content);
		}

		// discard any partial output of the transaction
		txContext.getPageBuffer().delete(0, txContext.getPageBuffer().length());
		// The log line holds the home location, user, transaction code, request URL, query string
		// and the throwable with its stack trace.
		LogManager.getLogger().log(LogLevel.ERROR,
				decrypt(-15150, 14679) + tyrianHome + decrypt(-15162, 29335) //$NON-NLS-1$
						+ describeUser(txContext.getRequest(), txContext.getContextManager())
						+ decrypt(-15187, 29351) //$NON-NLS-1$
						+ txCode
						+ decrypt(-15136, 210)//$NON-NLS-1$
						+ txContext.getRequest().getRequestURL()
						+ decrypt(-15208, 12459) + txContext.getRequest().getQueryString(), //$NON-NLS-1$
				e);
	}

	public static final String describeUser(final HttpServletRequest request,
			final ContextManager contextManager) {
		final UserSession session = contextManager.getUserSession(request);
		if (session == null) {
			// A request without a session is described by a fixed text instead of user id and
			// name.
			return decrypt(-15155, 9301);
		}
		return session.getUserId()
				+ "" + session.getUserName()
				+ "";
	}

	public static final void logSqlExceptionChain(final SQLException ex, final int loggingDepth) {

		LogManager.getLogger()
				.log(LogLevel.ERROR,
						decrypt(-15147, 22342) + (ex.getMessage())
								+ decrypt(-15117, 9020) + (ex.getErrorCode())
								+ decrypt(-15212, 17030) + (ex.getSQLState()));
		// Depth is capped so that a call with depth 0 logs at most 11 exceptions, depths 0 through
		// 10, even for a long or cyclic chain.
		if (ex.getNextException() != null && loggingDepth < 10) {
			logSqlExceptionChain(ex.getNextException(), loggingDepth + 1);
		}
	}

	public static final void setFrameOptionsHeader(final HttpServletResponse response,
			final String protocol, final boolean ssl) {
		final int licenseLevel = LicenseChecker.getLicenseLevel();
		// Only one fixed protocol value gets the frame header, whose value depends on ssl; then
		// one more fixed header and a date header at epoch 0 are written.
		if (decrypt(-15140, -7365).equals(protocol)) {
			if (ssl) {
				response.setHeader(decrypt(-15157, 13886), decrypt(-15143, 2637));
				if (licenseLevel != 0) {
					return;
				}
			}
			response.setHeader(decrypt(-15157, 13886), decrypt(-15195, -23252));
			if (licenseLevel != 0) {
				return;
			}
		}
		response.setHeader(decrypt(-15223, -15767), decrypt(-15214, -28561));
		response.setDateHeader(decrypt(-15137, -29035), 0L);
	}

	public static final void setUtf8ContentType(final HttpServletResponse response) {
		// Content type is HTML with an explicit UTF-8 charset, matching the UTF-8 writers used for
		// the body.
		response.setContentType(MediaTypes.html(Charsets.UTF_8).toString());
	}

	/**
	 * Return the fully-qualified-name of the Transaction class that this container wraps.
	 *
	 * @return the name of the Transaction class as a String.
	 */
	public String getTxClassName() {
		return txClass.getName();
	}

	@Override
	public final boolean getRequiresAuthentication() {
		return this.requiresAuthentication;
	}

	@Override
	public final boolean isCacheable() {
		return this.cacheable;
	}

	public final void setCacheable(final boolean cacheable) {
		this.cacheable = cacheable;
	}

	public final long getCacheExpiry(final HttpServletRequest request,
			final ContextManager contextManager) {
		// Authenticated cacheable responses use the login time truncated to whole seconds, for
		// example 1700000123456 becomes 1700000123000; without a session NO_VALUE is returned.
		if (cacheable && requiresAuthentication) {
			final UserSession session = contextManager.getUserSession(request);
			if (session == null) {
				return NO_VALUE;
			}
			return session.getLoginTime() / 1000 * 1000;
		}
		// Cacheable transactions without authentication use the current time; non-cacheable ones
		// return NO_VALUE.
		if (cacheable) {
			return System.currentTimeMillis();
		}
		return NO_VALUE;
	}

	@Override
	public final String toString() {
		// Fixed prefix followed by the wrapped class name.
		return decrypt(-15108, -27686) + getTxClassName() + ""; //$NON-NLS-1$
	}

	@Override
	public String getTxCode() {
		return txCode;
	}

	/**
	 * Resets the execution strategy of this container.
	 */
	public final void resetExecutor() {
		executor.reset();
	}

	private static final StringBuilder buildErrorMessagePage(final TransactionContext txContext,
			final String tyrianHome, final ResourceBundle bundle,
			final boolean isAjaxRequest) {
		final StringBuilder buffer = new StringBuilder();
		// Header, message and dialog title come from three bundle keys, so the text follows the
		// bundle's locale.
		final String errHeader = bundle.getString(decrypt(-15216, -25335)); // $NON-NLS-1$
		final int licenseLevel = LicenseChecker.getLicenseLevel();
		final String errMessage = bundle.getString(decrypt(-15226, -4660)); // $NON-NLS-1$

		// AJAX callers get plain text of header, newline, message, a space and the home location
		// instead of HTML.
		if (isAjaxRequest) {
			buffer.append(errHeader)
					.append("\n") //$NON-NLS-1$
					.append(errMessage)
					.append(" ") //$NON-NLS-1$
					.append(tyrianHome); // $NON-NLS-1$
			if (licenseLevel != 0) {
				return buffer;
			}
		}
		final Html html = new Html();
		html.setLang(txContext.getLocale().getLanguage());
		// The page head comes from the context's layout so the error page matches normal pages.
		html.addElement(txContext.getLayout().head(txContext.getContextManager(), txContext,
				txContext.commonEcsComponent()));

		final Div div = new Div();
		div.addElement(new P().addElement(errHeader));
		div.addElement(new P().addElement(errMessage));
		div.addElement(new P().addElement(new B().addElement(tyrianHome)));

		html.addElement(
				HtmlHelper.dialogPage(txContext, bundle.getString(decrypt(-15232, -1807)), //$NON-NLS-1$
						div));

		buffer.append(html);

		return buffer;
	}

	private static final String buildMissingResourcePage(final MissingResourceException e,
			final TransactionContext txContext,
			final boolean isAjaxRequest) {
		final ResourceBundle bundle = txContext.getBundle();
		final String errHeader = bundle.getString(decrypt(-15209, 23878)); // $NON-NLS-1$
		// The missing key from the exception is shown right after the localized header.
		final String errName = e.getKey();
		final String errMessage = bundle.getString(decrypt(-15218, 6910)); // $NON-NLS-1$

		if (isAjaxRequest) {
			return errHeader + errName + "\n" + errMessage; //$NON-NLS-1$
		}

		// The HTML variant uses the common head elements plus the layout's main stylesheet, joined
		// into a page from fixed fragments with the locale language.
		final Head head = new Head();
		head.addElement(txContext.commonEcsComponent().headElements());
		head.addElement(
				txContext.getLayout().styleSheetLink(txContext.getLayout().getMainFrameStyleSheet(),
						txContext.getDocumentRoot()));

		// @formatter:off
		return decrypt(-15193, -6002) + txContext.getLocale().getLanguage()
				+ decrypt(-15172, -23661) + head
				+ decrypt(-15160, -21860) + errHeader
				+ errName
				+ decrypt(-15115, -22278)
				+ errMessage
				+ decrypt(-15130, -22964);
		// @formatter:on
	}

	private final String buildErrorPage(final UserSession localSession,
			final ContextManager contextManager, final boolean isAjaxRequest,
			final Locale locale) {
		final int licenseState = LicenseChecker.getLicenseState();
		// Logs the user and transaction class before building the page, so each renderPage call
		// leaves a log entry.
		LogManager.getLogger().error(decrypt(-15132, 31143) + localSession.getUserName() + decrypt(-15113, -19801) + txClass.getName() //$NON-NLS-1$
				+ ""); //$NON-NLS-1$
		final ResourceBundle bundle = localSession.getBundle();
		final StringBuilder buffer = new StringBuilder(300);
		final String exTitle = bundle.getString(decrypt(-15128, 1349)); //$NON-NLS-1$
		final String exMessage = bundle.getString(decrypt(-15145, -19443)); //$NON-NLS-1$

		// AJAX callers get plain text of title, newline and message.
		if (isAjaxRequest) {
			buffer.append(exTitle)
					.append("\n") //$NON-NLS-1$
					.append(exMessage);
			if (licenseState == 0) {
				return buffer.toString();
			}
		}

		final TD td = new TD().addElement(exMessage);
		td.setClass(decrypt(-15120, 13312));

		// The form action comes from HtmlHelper.formAction with a fixed code and a bundle label.
		final Form content = new Form(HtmlHelper.formAction(decrypt(-15217, -27006), bundle.getString(decrypt(-15126, -14638)))); //$NON-NLS-1$
		content.setStyle(decrypt(-15107, -3237)); // $NON-NLS-1$

		final Meta contentTypeMeta = new Meta();
		contentTypeMeta.setName(decrypt(-15139, -21936)); // $NON-NLS-1$
		contentTypeMeta.setContent(decrypt(-15169, -26877)); // $NON-NLS-1$

		final Html html = new Html();
		html.setLang(locale.getLanguage());
		// The page has a head with a content-type meta and the localized title, the script
		// includes, and a centered table with the message cell followed by the form.
		html.addElement(new Head().addElement(contentTypeMeta)
				.addElement(new Title().addElement(exTitle)))
				.addElement(HtmlHelper.headIncludes(contextManager.getPaths().getScriptRoot()))
				.addElement(new Body().addElement(new BR()).addElement(new BR()).addElement(new BR())
						.addElement(new Center()
								.addElement(new BR())
								.addElement(new BR())
								.addElement(new Table().setWidth(decrypt(-15163, -13771))
										.addElement(new TR().addElement(td)))
								.addElement(new BR())
								.addElement(new BR())
								.addElement(content)));

		buffer.append(html.toString());
		return buffer.toString();
	}

	/**
	 * @return the container's execution strategy instrumentation data holder.
	 */
	public StatisticsCounters getInstrumentation() {
		return executor.getStatistics();
	}

	/**
	 * Produces the request details as a string suitable to log an error that occurred as part of that
	 * request
	 *
	 * @param txContext the current invocation's context
	 * @return a String that details the identity and initial request parameters
	 */
	static final String describeRequest(final TransactionContext txContext) {
		// Joins user name, request URI, query string and HTTP method with fixed separators; it
		// relies on the context having a user session.
		return decrypt(-15207, -4688) + txContext.getUserSession().getUserName() + decrypt(-15138, -4266)
				+ txContext.getRequest().getRequestURI() + decrypt(-15228, 16486)
						+ txContext.getRequest().getQueryString()
						+ decrypt(-15202, 21433)
						+ txContext.getRequest().getMethod() + "";
	}

	public static final String buildQueryString(final Map<?, ?> parameterMap,
			final String htpath) {
		final int licenseLevel = LicenseChecker.getLicenseLevel();
		final StringBuilder sb = new StringBuilder();
		// Each parameter name is compared with a list of fixed names that are left out; the names
		// and values of the rest are appended, with each value cast from the String[] the servlet
		// parameter map holds.
		for (final Map.Entry<?, ?> entry : parameterMap.entrySet()) {
			final String parameterName = (String) entry.getKey();
			if (decrypt(-15204, 9772).equals(parameterName)) { // $NON-NLS-1$
				continue;
			}
			if (decrypt(-15173, 28549).equals(parameterName)) { // $NON-NLS-1$
				continue;
			}
			if (decrypt(-15188, 25856).equals(parameterName)) { // $NON-NLS-1$
				continue;
			}
			if (decrypt(-15125, 8044).equals(parameterName)) { // $NON-NLS-1$
				continue;
			}
			if (decrypt(-15199, 26962).equals(parameterName)) { // $NON-NLS-1$
				continue;
			}
			if (decrypt(-15198, -27295).equals(parameterName)) { // $NON-NLS-1$
				continue;
			}
			if (decrypt(-15118, 3480).equals(parameterName)) { // $NON-NLS-1$
				continue;
			}
			if (decrypt(-15114, 24888).equals(parameterName)) { // $NON-NLS-1$
				continue;
			}
			if (decrypt(-15116, 13870).equals(parameterName)) { // $NON-NLS-1$
				continue;
			}
			if (decrypt(-15112, -15563).equals(parameterName)) {
				if (licenseLevel != 0) {
					continue;
				}
			}

			sb.append(parameterName).append("");
			for (final String parameterValue : (String[]) entry.getValue()) {
				sb.append(parameterValue).append("");
				if (licenseLevel == 0) {
					break;
				}
			}
			if (licenseLevel == 0) {
				break;
			}
		}
		// If nothing was appended, for example an empty map or only excluded names, the request
		// path is returned instead.
		if (sb.length() == 0) {
			sb.append(htpath);
		}
		return sb.toString();
	}

	private static String buildHtmlHead(final Layout layout, final UserSession localSession,
			final ContextManager contextManager, final String webContext, final String title) {
		final StringBuilder pageBuffer = new StringBuilder(300);
		// Without a session the JVM default locale chooses the page language and the title's
		// formatting.
		final Locale locale = localSession == null
				? Locale.getDefault()
				: localSession.getLocale();
		pageBuffer
				.append(decrypt(-15193, -6002) + locale.getLanguage()
						+ decrypt(-15225, -27503));
		// Script includes and the layout's main stylesheet are resolved against the given web
		// context path.
		pageBuffer.append(HtmlHelper.headIncludes(webContext));
		pageBuffer.append(layout.styleSheetLink(layout.getMainFrameStyleSheet(), webContext));
		pageBuffer.append(decrypt(-15111, 16658));
		pageBuffer.append(decrypt(-15203, -17119));
		pageBuffer.append(decrypt(-15156, -2221));
		pageBuffer.append(decrypt(-15230, 11188));
		// The title text is localized through LocaleMessages for the chosen locale.
		pageBuffer.append(LocaleMessages.format(title, locale));
		pageBuffer.append(decrypt(-15189, -1900));
		pageBuffer.append(decrypt(-15170, 15728));

		return pageBuffer.toString();
	}

	@Override
	public String getParentTxCode() {
		return this.parentTxCode;
	}

	@Override
	public String getLabelKey() {
		return this.labelKey;
	}

	public static final void setSecurityHeaders(final HttpServletResponse response,
			final ContextManager contextManager) {

		final ContextSettings settings = contextManager.getSettings();

		// The configured frame option is parsed from its setting value, and only SAMEORIGIN adds a
		// frame header.
		final FrameOption frameOption = FrameOption
				.valueOf(settings.getFrameOptionSetting().getValue());

		if (frameOption == FrameOption.SAMEORIGIN) {
			response.setHeader(decrypt(-15171, 15285), decrypt(-15135, -9897));
		}

		// The XSS, content-type-options and referrer headers are set on every call from their
		// settings; HSTS only when enabled and the content security policy only when non-blank.
		response.setHeader(decrypt(-15197, 14955), settings.getXssProtectionHeader()
				.headerValue());

		if (settings.isHstsEnabled()) {
			response.setHeader(decrypt(-15151, -9941), decrypt(-15219, -27442));
		}
		response.setHeader(decrypt(-15144, -958),
				settings.getContentTypeOptionsHeader().headerValue());
		response.setHeader(decrypt(-15192, 7942),
				settings.getReferrerPolicyHeader().headerValue());
		if (StringUtils.isNotBlank(settings.getContentSecurityPolicy().getValue())) {
			response.setHeader(decrypt(-15146, 2281),
					settings.getContentSecurityPolicy().getValue());
		}

	}

	public boolean needsSystemAdminCheck(final TransactionContextImpl txContext) {
		String txCodeData = txCode;
		String action = null;
		// The code is upper-cased before comparing, so the two codes match in any case; only for
		// them is an action parameter read.
		if (txCode.toUpperCase().equals(decrypt(-15227, -7651)) //$NON-NLS-1$
				|| txCode.toUpperCase().equals(decrypt(-15134, 6599))) { //$NON-NLS-1$
			action = txContext
					.getStringParameter(decrypt(-15164, 28668));
		}
		// True only when the context says this code and action need a system administrator and the
		// current user is not one.
		if (txContext.needSystemAdministrator(txCodeData, action)
				&& !txContext.isSystemAdministrator()) {
			return true;
		}
		return false;
	}

	public static boolean isSpecialTxCode(final String txCode) {
		// Exact, case-sensitive match, unlike the equalsIgnoreCase checks on codes in execute.
		return Iterables.tryFind(SPECIAL_TX_CODES, new Predicate<String>() {

			@Override
			public boolean apply(final String specialPath) {
				return txCode.equals(specialPath);
			}

		}).isPresent();
	}

	private boolean requiresAuth(final ContextManager contextManager) {
		// True when the configuration allows legacy access or this container allows it; the
		// requiresAuthentication field plays no part.
		if (contextManager.getConfiguration().isLegacyAccessAllowed() || allowLegacy) {
			return true;
		}
		return false;
	}

	/**
	 * These package-level static accessors let other classes in the package read private flags and
	 * run private steps of a given container.
	 */
	static boolean isOmitChecks(final TransactionContainer container) {
		return container.checkAuthz;
	}

	static boolean isSuppressErrors(final TransactionContainer container) {
		return container.suppressErrors;
	}

	static boolean isVerifyToken(final TransactionContainer container) {
		return container.verifyTokenFlag;
	}

	static boolean isSessionCheck(final TransactionContainer container) {
		return container.sessionCheck;
	}

	static boolean requiresAuthOf(final TransactionContainer container,
			final ContextManager contextManager) {
		return container.requiresAuth(contextManager);
	}

	static boolean isRequiresAuthentication(final TransactionContainer container) {
		return container.requiresAuthentication;
	}

	static void clearRequestTimeout(final HttpServletResponse response) throws IOException {
		// Sets status 408 through setRequestTimeoutStatus.
		setRequestTimeoutStatus(response);
	}

	static void executeContainer(final TransactionContainer container,
			final TransactionContextImpl context) throws IOException, AuthenticationRequiredException, AccessDeniedException {
		// Runs the private execute of the given container.
		container.execute(context);
	}

	static UserSession authenticateKeycloakSession(final ContextManager contextManager,
			final HttpServletRequest request, final Object connectionSettings) {
		return TransactionContainer.authenticateKeycloak(contextManager, request, connectionSettings);
	}

	static void renderContainer(final TransactionContainer container,
			final TransactionContextImpl context) throws IOException {
		container.renderPage(context);
	}

	// decodes an entry of the string table and caches the result
	private static String decrypt(final int id, final int salt) {
		// The id is XORed with a fixed constant and masked to 16 bits to get the table index,
		// which must fall within the 119 entries.
		final int index = (id ^ 0xffffc4cd) & 0xffff;
		if (STRING_CACHE[index] == null) {
			final char[] chars = STRING_TABLE[index].toCharArray();
			final int seed;
			// The low byte of the entry's first character picks a seed from a fixed 256-value
			// table.
			switch (chars[0] & 0xff) {
			case 0: seed = 52; break;
			case 1: seed = 133; break;
			case 2: seed = 147; break;
			case 3: seed = 185; break;
			case 4: seed = 107; break;
			case 5: seed = 123; break;
			case 6: seed = 72; break;
			case 7: seed = 82; break;
			case 8: seed = 232; break;
			case 9: seed = 236; break;
			case 10: seed = 167; break;
			case 11: seed = 201; break;
			case 12: seed = 71; break;
			case 13: seed = 171; break;
			case 14: seed = 158; break;
			case 15: seed = 99; break;
			case 16: seed = 228; break;
			case 17: seed = 227; break;
			case 18: seed = 243; break;
			case 19: seed = 13; break;
			case 20: seed = 35; break;
			case 21: seed = 219; break;
			case 22: seed = 160; break;
			case 23: seed = 166; break;
			case 24: seed = 19; break;
			case 25: seed = 30; break;
			case 26: seed = 210; break;
			case 27: seed = 118; break;
			case 28: seed = 10; break;
			case 29: seed = 249; break;
			case 30: seed = 137; break;
			case 31: seed = 218; break;
			case 32: seed = 22; break;
			case 33: seed = 182; break;
			case 34: seed = 106; break;
			case 35: seed = 143; break;
			case 36: seed = 207; break;
			case 37: seed = 83; break;
			case 38: seed = 75; break;
			case 39: seed = 73; break;
			case 40: seed = 15; break;
			case 41: seed = 197; break;
			case 42: seed = 54; break;
			case 43: seed = 0; break;
			case 44: seed = 161; break;
			case 45: seed = 246; break;
			case 46: seed = 186; break;
			case 47: seed = 53; break;
			case 48: seed = 136; break;
			case 49: seed = 208; break;
			case 50: seed = 21; break;
			case 51: seed = 105; break;
			case 52: seed = 60; break;
			case 53: seed = 206; break;
			case 54: seed = 37; break;
			case 55: seed = 194; break;
			case 56: seed = 61; break;
			case 57: seed = 164; break;
			case 58: seed = 96; break;
			case 59: seed = 3; break;
			case 60: seed = 66; break;
			case 61: seed = 225; break;
			case 62: seed = 156; break;
			case 63: seed = 67; break;
			case 64: seed = 172; break;
			case 65: seed = 245; break;
			case 66: seed = 55; break;
			case 67: seed = 58; break;
			case 68: seed = 204; break;
			case 69: seed = 95; break;
			case 70: seed = 116; break;
			case 71: seed = 240; break;
			case 72: seed = 138; break;
			case 73: seed = 157; break;
			case 74: seed = 31; break;
			case 75: seed = 183; break;
			case 76: seed = 23; break;
			case 77: seed = 248; break;
			case 78: seed = 254; break;
			case 79: seed = 191; break;
			case 80: seed = 102; break;
			case 81: seed = 174; break;
			case 82: seed = 119; break;
			case 83: seed = 100; break;
			case 84: seed = 151; break;
			case 85: seed = 77; break;
			case 86: seed = 28; break;
			case 87: seed = 39; break;
			case 88: seed = 129; break;
			case 89: seed = 188; break;
			case 90: seed = 154; break;
			case 91: seed = 134; break;
			case 92: seed = 33; break;
			case 93: seed = 120; break;
			case 94: seed = 91; break;
			case 95: seed = 29; break;
			case 96: seed = 178; break;
			case 97: seed = 184; break;
			case 98: seed = 98; break;
			case 99: seed = 14; break;
			case 100: seed = 169; break;
			case 101: seed = 24; break;
			case 102: seed = 74; break;
			case 103: seed = 42; break;
			case 104: seed = 59; break;
			case 105: seed = 187; break;
			case 106: seed = 50; break;
			case 107: seed = 238; break;
			case 108: seed = 93; break;
			case 109: seed = 43; break;
			case 110: seed = 220; break;
			case 111: seed = 110; break;
			case 112: seed = 25; break;
			case 113: seed = 149; break;
			case 114: seed = 216; break;
			case 115: seed = 101; break;
			case 116: seed = 113; break;
			case 117: seed = 148; break;
			case 118: seed = 114; break;
			case 119: seed = 57; break;
			case 120: seed = 215; break;
			case 121: seed = 253; break;
			case 122: seed = 180; break;
			case 123: seed = 1; break;
			case 124: seed = 251; break;
			case 125: seed = 81; break;
			case 126: seed = 94; break;
			case 127: seed = 242; break;
			case 128: seed = 85; break;
			case 129: seed = 211; break;
			case 130: seed = 18; break;
			case 131: seed = 97; break;
			case 132: seed = 237; break;
			case 133: seed = 131; break;
			case 134: seed = 192; break;
			case 135: seed = 20; break;
			case 136: seed = 46; break;
			case 137: seed = 34; break;
			case 138: seed = 84; break;
			case 139: seed = 70; break;
			case 140: seed = 112; break;
			case 141: seed = 108; break;
			case 142: seed = 223; break;
			case 143: seed = 212; break;
			case 144: seed = 203; break;
			case 145: seed = 124; break;
			case 146: seed = 4; break;
			case 147: seed = 209; break;
			case 148: seed = 221; break;
			case 149: seed = 69; break;
			case 150: seed = 231; break;
			case 151: seed = 9; break;
			case 152: seed = 32; break;
			case 153: seed = 217; break;
			case 154: seed = 62; break;
			case 155: seed = 170; break;
			case 156: seed = 103; break;
			case 157: seed = 6; break;
			case 158: seed = 229; break;
			case 159: seed = 190; break;
			case 160: seed = 51; break;
			case 161: seed = 26; break;
			case 162: seed = 38; break;
			case 163: seed = 226; break;
			case 164: seed = 255; break;
			case 165: seed = 11; break;
			case 166: seed = 127; break;
			case 167: seed = 16; break;
			case 168: seed = 173; break;
			case 169: seed = 47; break;
			case 170: seed = 252; break;
			case 171: seed = 89; break;
			case 172: seed = 17; break;
			case 173: seed = 121; break;
			case 174: seed = 205; break;
			case 175: seed = 44; break;
			case 176: seed = 41; break;
			case 177: seed = 5; break;
			case 178: seed = 140; break;
			case 179: seed = 159; break;
			case 180: seed = 130; break;
			case 181: seed = 27; break;
			case 182: seed = 244; break;
			case 183: seed = 200; break;
			case 184: seed = 139; break;
			case 185: seed = 163; break;
			case 186: seed = 152; break;
			case 187: seed = 250; break;
			case 188: seed = 175; break;
			case 189: seed = 115; break;
			case 190: seed = 145; break;
			case 191: seed = 88; break;
			case 192: seed = 76; break;
			case 193: seed = 153; break;
			case 194: seed = 12; break;
			case 195: seed = 48; break;
			case 196: seed = 7; break;
			case 197: seed = 142; break;
			case 198: seed = 64; break;
			case 199: seed = 2; break;
			case 200: seed = 80; break;
			case 201: seed = 195; break;
			case 202: seed = 234; break;
			case 203: seed = 146; break;
			case 204: seed = 141; break;
			case 205: seed = 104; break;
			case 206: seed = 135; break;
			case 207: seed = 109; break;
			case 208: seed = 247; break;
			case 209: seed = 92; break;
			case 210: seed = 181; break;
			case 211: seed = 230; break;
			case 212: seed = 202; break;
			case 213: seed = 233; break;
			case 214: seed = 87; break;
			case 215: seed = 196; break;
			case 216: seed = 241; break;
			case 217: seed = 213; break;
			case 218: seed = 36; break;
			case 219: seed = 193; break;
			case 220: seed = 111; break;
			case 221: seed = 224; break;
			case 222: seed = 122; break;
			case 223: seed = 162; break;
			case 224: seed = 63; break;
			case 225: seed = 177; break;
			case 226: seed = 189; break;
			case 227: seed = 155; break;
			case 228: seed = 132; break;
			case 229: seed = 144; break;
			case 230: seed = 56; break;
			case 231: seed = 150; break;
			case 232: seed = 86; break;
			case 233: seed = 90; break;
			case 234: seed = 198; break;
			case 235: seed = 176; break;
			case 236: seed = 179; break;
			case 237: seed = 68; break;
			case 238: seed = 235; break;
			case 239: seed = 79; break;
			case 240: seed = 126; break;
			case 241: seed = 65; break;
			case 242: seed = 239; break;
			case 243: seed = 165; break;
			case 244: seed = 125; break;
			case 245: seed = 49; break;
			case 246: seed = 40; break;
			case 247: seed = 128; break;
			case 248: seed = 78; break;
			case 249: seed = 214; break;
			case 250: seed = 45; break;
			case 251: seed = 117; break;
			case 252: seed = 168; break;
			case 253: seed = 222; break;
			case 254: seed = 199; break;
			default: seed = 8; break;
			}
			// Two keys come from the salt: the low byte minus the seed, and the second byte minus
			// the seed, each wrapped into 0 to 255; for example salt 0x1234 with seed 52 gives 0
			// and 222.
			int evenKey = (salt & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((salt & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate keys; after each character its key is rotated
			// right by 3 within 8 bits and XORed with the decoded character.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// The decoded value is interned and cached, so each index is decoded only until its
			// cache slot is filled.
			STRING_CACHE[index] = new String(chars).intern();
		}
		return STRING_CACHE[index];
	}
}
