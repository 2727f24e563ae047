/*
 * Takes a learning-event request from an external service and turns it into course enrollments and
 * transcript updates for one local user. syncEvaluation maps the event type to a course status and
 * matches the user by email. It asks the remote API for the assessment reference, resolves the
 * local course and ensures module results exist. It then picks the user's active transcript entry
 * and either enrolls it directly or walks its prerequisite chain. The instance fields connection,
 * enrollmentDao, courseSession, esignatureContext, courseRef and userLogin are set during
 * syncEvaluation and read by the private helpers, so those helpers only work after syncEvaluation
 * has assigned them. isAuthorized separately checks request credentials against the configured
 * client id and secret.
 */
package com.lorlator.api.rest.drillster.b;

import static com.lorlator.appl.course.CourseStatus.COMPLETED;
import static com.lorlator.appl.course.CourseStatus.IN_PROCESS;
import static com.lorlator.appl.course.CourseStatus.NOT_STARTED;
import static com.lorlator.appl.course.CourseStatus.SHARED;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlator.X.Credentials;
import com.lorlator.api.rest.drillster.dto.DrillsterRequest;
import com.lorlator.appl.CachedObject;
import com.lorlator.appl.ProcessResult;
import com.lorlator.appl.course.Course;
import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.course.SortableCourse;
import com.lorlator.appl.display2.NotificationContext;
import com.lorlator.appl.display2.NotificationSender;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment2.ChargeItem;
import com.lorlator.appl.enrollment2.EnrollmentQueries;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.ApplicationDao;
import com.lorlator.dao.appl.account.AcceptedTermsDao;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.config.auth.AuthSettings;
import com.lorlator.config.session.UserContext;
import com.lorlator.net.ClientRequest;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.template.lookup.ResourceLookup;

import io.jsonwebtoken.Jwts;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.common.util.CollectionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Scope("prototype")
public class DrillsterService {

    private final LoggerFactory log = LoggerFactory.getInstance();

    /**
     * Set from the transaction context in syncEvaluation; every database helper in this class
     * reads it, so none of them may run before that assignment.
     */
    Connection connection;

    /**
     * Created in syncEvaluation once the course is known; processEntry and syncEntry create it
     * again from connection if it is still null.
     */
    ApprovalDao enrollmentDao;

    /**
     * Root-mode entries gathered by addPrerequisite and later indexed by code in
     * collectPrerequisites; syncEvaluation clears only pendingEvaluations, so this list keeps what
     * earlier calls on the same instance added.
     */
    List<TranscriptEntry3> prerequisiteChain = new ArrayList<>();

    /**
     * Entries queued by applyOutcome for a notification; cleared at the start of syncEvaluation
     * and handed to notifyEntries at its end.
     */
    List<TranscriptEntry3> pendingEvaluations = new ArrayList<>();

    /**
     * Opened from the ContextManager in syncEvaluation just before the status switch;
     * runEnrollment and syncEntry both call enroll on it.
     */
    CourseConfig courseSession;

    ESignatureContext esignatureContext;

    DrillsterTokenService tokenService;

    /**
     * Local course reference resolved from the remote assessment reference; used in queries and in
     * the warning messages of the helpers.
     */
    String courseRef;
    /**
     * The single local login matched by the event's email address.
     */
    String userLogin;


    /**
     * With prototype scope each injection point gets its own instance, so the per-request fields
     * above are not shared between instances.
     */
    @Autowired
    public DrillsterService(DrillsterTokenService tokenService) {
        this.tokenService = tokenService;
    }

    /**
     * Runs the whole sync: an UPDATED event maps to COMPLETED and a CREATED event to IN_PROCESS,
     * while any other type is logged and ignored. Each lookup that finds nothing logs a warning
     * and returns, leaving the transaction with no enrollment made; a successful run ends by
     * sending the queued notifications.
     */
    @Transactional
    public void syncEvaluation(DrillsterRequest drillsterRequest, TransactionContext ctx) {

        CourseStatus status;
        switch (drillsterRequest.getEventType()) {

            case UPDATED:
                status = COMPLETED;
                break;

            case CREATED:
                status = IN_PROCESS;
                break;

            default:
                log.warning(decodeString(2559, 8796));
                return;
        }

        // Cleared first so notifications from an earlier call on this instance are not sent again.
        this.pendingEvaluations.clear();

        connection = ctx.getConnection();

        // The email must match exactly one login: none or several means the user cannot be
        // identified, and processing stops.
        String[] logins = new AcceptedTermsDao(connection).findByEmail(drillsterRequest.getObjectiveEvaluation().getUser().getEmailAddress());

        if (ArrayUtils.isEmpty(logins)) {
            log.warning(decodeString(2512, -25866) + drillsterRequest.getObjectiveEvaluation().getUser().getEmailAddress());
            return;
        }

        if (ArrayUtils.getLength(logins) > 1) {
            log.warning(decodeString(2525, -26839) + drillsterRequest.getObjectiveEvaluation().getUser().getEmailAddress());
            return;
        }

        // Passes the objective id and the remote user id; findUserId returns the id of the first
        // member of the first remote objective whose id matches, or null.
        String assessmentRef = findUserId(drillsterRequest.getObjectiveEvaluation().getObjective().getId(),
                drillsterRequest.getObjectiveEvaluation().getUser().getId());

        if (StringUtils.isBlank(assessmentRef)) {
            log.warning(decodeString(2530, -26180) + drillsterRequest.getObjectiveEvaluation().getObjective().getId());
            return;
        }

        // Maps the remote reference to a local course reference in the current user context.
        courseRef = ApplicationDao.resolve(connection, UserContext.current(), assessmentRef);

        if (StringUtils.isBlank(courseRef)) {
            log.warning(decodeString(2504, -27957) + drillsterRequest.getObjectiveEvaluation().getObjective().getId());
            return;
        }

        final ContextManager manager = ContextManager.current();

        AssessmentItem assessment;

        CachedObject courseObject = CachedObject.load(connection, courseRef);
        // Only the first section returned for the course is used; a course with no sections stops
        // processing.
        assessment = EnrollmentQueries.findSections(connection, courseRef).stream().findFirst().orElse(null);

        if (assessment == null) {
            log.warning(decodeString(2536, 1659) + courseRef);
            return;
        }
        // store value for further processing
        userLogin = logins[0];

        // lookup data for the request
        this.enrollmentDao = new ApprovalDao(connection);

        String assessmentCode = assessment.getCode();

        // When an approval matching the status filter already exists, module creation is skipped.
        // Otherwise a module is built and saved, so that the transcript query below can find
        // entries.
        boolean skipProcessing = enrollmentDao.hasApproval(userLogin, courseRef, assessmentCode,
                CourseStatus.matchesAny(new CourseStatus[]
                        {COMPLETED, SHARED}, CourseStatus.defaultStatus()));

        if (!skipProcessing) {
            // module results are not present at all, so we are going to create them
            CourseModule2 module = buildModule(userLogin, courseObject, assessment, manager);

            saveModule(connection, module);
        }

        // The null argument leaves that filter of the query unset; the result is every transcript
        // entry of the user for this course.
        List<TranscriptEntry3> entries = enrollmentDao.findForUser(courseRef, null, userLogin);
        if (CollectionUtils.isEmpty(entries)) {
            log.warning(decodeString(2507, 28985) + courseRef);
            return;
        }

        // The first entry whose status is COMPLETED, IN_PROCESS, SHARED or NOT_STARTED is taken;
        // its list order decides which one wins when several qualify.
        Optional<TranscriptEntry3> optionalEntry = entries.stream().filter(DrillsterService::isActiveStatus).findFirst();
        if (!optionalEntry.isPresent()) {
            log.warning(decodeString(2533, 10632) + courseRef +
                    decodeString(2531, -24902) + userLogin);
            return;
        }

        // originalEntry keeps the unresolved entry for the IN_PROCESS path, which does its own
        // SHARED handling, while entry may be replaced by the shared target below.
        TranscriptEntry3 originalEntry = optionalEntry.get();
        TranscriptEntry3 entry = originalEntry;

        // follow sharing link if present
        if (entry.getCourseType() == SHARED) {
            entry = enrollmentDao.findTranscriptEntry(entry.getKey());
            if (entry == null) {
                log.warning(decodeString(2505, -21837) + courseRef +
                        decodeString(2531, -24902) + userLogin);
                return;
            }
        }

        // Both the signature context and the course session must be set here, because every enroll
        // call made by syncEntry and processEntry reads these two fields.
        this.esignatureContext = ESignatureContext.of(ctx);

        courseSession = manager.openCourseSession(esignatureContext);

        switch (status) {
            case COMPLETED:
                syncEntry(entry, manager, status);
                break;
            case IN_PROCESS:
                processEntry(originalEntry, manager, status);
                break;
            default:
                log.warning(decodeString(2521, -14045));
                return;
        }

        // Only the IN_PROCESS path can queue entries, so a COMPLETED event sends nothing.
        notifyEntries(this.pendingEvaluations, userLogin);
    }

    /**
     * Enrolls the entry for an IN_PROCESS event, first enrolling its prerequisite chain root-first
     * when the entry is COMPLETED or SHARED. If the entry itself is not satisfied it is enrolled
     * on its own and no chain is walked.
     */
    private void processEntry(TranscriptEntry3 entry, ContextManager manager, CourseStatus rootStatus) {

        // initialize the entity for enrollment
        if (this.enrollmentDao == null) {
            this.enrollmentDao = new ApprovalDao(connection);
        }

        // The branch is chosen by the entry's own status, not by the status requested in the
        // event.
        CourseStatus targetStatus = entry.getCourseType();

        // enrollment may be shared at this point, process logic to find where do we go next
        List<TranscriptEntry3> requestedEntries = new ArrayList<>();

        // An unsatisfied entry is still enrolled through applyOutcome; the warning records that
        // the prerequisite cascade was skipped.
        if (!isSatisfied(connection, entry)) {
            applyOutcome(entry, manager, rootStatus, targetStatus);

            log.warning(decodeString(2526, 28417) + entry.getCode() +  decodeString(2541, 8062) + userLogin);
            return;
        }

        if (targetStatus == IN_PROCESS) {
            log.warning(decodeString(2510, -28474) + userLogin +
                    decodeString(2517, 22372) + courseRef);
            return;
        }

        // An entry whose prerequisite code equals its own code is the root of its chain and has no
        // prerequisites to walk.
        if (targetStatus == COMPLETED && !StringUtils.equals(entry.getCode(), entry.getPrerequisiteCode())) {

            addPrerequisite(entry);

            if (!CollectionUtils.isEmpty(this.prerequisiteChain)) {
                // collectPrerequisites returns the nearest prerequisite first. Example: C needs B
                // and B needs A, where A points to itself; the result [B, A] becomes [A, B], so A
                // is enrolled before B.
                List<TranscriptEntry3> collectedEntries = new ArrayList<>(collectPrerequisites(this.prerequisiteChain, entry));
                // start with the root prerequisite
                Collections.reverse(collectedEntries);

                requestedEntries.addAll(collectedEntries);
            }

        } else if (targetStatus == SHARED) {

            // Same walk as the COMPLETED branch, but each SHARED prerequisite is replaced by the
            // entry it links to before being queued.
            List<TranscriptEntry3> collectedEntries = new ArrayList<>();
            addPrerequisite(entry);

            if (!CollectionUtils.isEmpty(this.prerequisiteChain)) {
                List<TranscriptEntry3> entries = new ArrayList<>(collectPrerequisites(this.prerequisiteChain, entry));
                // start with the root prerequisite
                Collections.reverse(entries);

                collectedEntries.addAll(entries);
            }

            collectedEntries.forEach(te -> collectEntry(requestedEntries, te));
        }

        // One unsatisfied prerequisite cancels the whole cascade, so nothing is enrolled and the
        // top entry is not evaluated either.
        if (!allEligible(requestedEntries)) {
            log.warning(decodeString(2537, 15154) + userLogin +
                    decodeString(2517, 22372) + courseRef);
            return;
        }

        // now collected entries for the enrollment cascade can be used one by one
        requestedEntries.forEach(e -> runEntry(manager, e));

        // run evaluation for the top of the chain
        applyOutcome(entry, manager, rootStatus, targetStatus);
    }

    /**
     * Enrolls the entry, resolving a SHARED link first, and queues it for notification only when
     * all three conditions hold. The enrollment must not have failed (a null result counts as
     * success), the event must be IN_PROCESS and the target status must be COMPLETED.
     */
    private void applyOutcome(TranscriptEntry3 entry, ContextManager manager, CourseStatus rootStatus, CourseStatus targetStatus) {
        // follow sharing link if present
        if (entry.getCourseType() == SHARED) {
            entry = this.enrollmentDao.findTranscriptEntry(entry.getKey());
        }

        ProcessResult result = runEnrollment(entry, manager);

        // Example: a result with any outcome other than SUCCESSFUL returns here, so nothing is
        // queued.
        if (result != null && EnrollmentOutcome.SUCCESSFUL != result.getOutcome()) {
            return;
        }

        if (IN_PROCESS != rootStatus) {
            return;
        }

        if (COMPLETED != targetStatus) {
            return;
        }

        // queue the entry for notification
        this.pendingEvaluations.add(entry);
    }

    /**
     * All entries must pass isSatisfied; an empty list counts as eligible.
     */
    private boolean allEligible(List<TranscriptEntry3> requestedEntries) {

        for (TranscriptEntry3 te : requestedEntries) {
            if (!isSatisfied(this.connection, te)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Follows prerequisite codes from the given entry through the chain list and returns the
     * entries in visit order, nearest first. Collectors.toMap throws IllegalStateException if two
     * chain entries share a code.
     */
    private LinkedHashSet<TranscriptEntry3> collectPrerequisites(List<TranscriptEntry3> entries, TranscriptEntry3 entry) {
        // index the chain by course code
        Map<String, TranscriptEntry3> chainEntries = entries.stream()
                .collect(Collectors.toMap(TranscriptEntry3::getCode, DrillsterService::self));

        LinkedHashSet<TranscriptEntry3> result = new LinkedHashSet<>();

        String prereqCode = entry.getPrerequisiteCode();
        // The loop ends when a code is not in the chain, or after adding an entry that names
        // itself as its prerequisite.
        while (chainEntries.containsKey(prereqCode)) {
            TranscriptEntry3 prereqEntry = chainEntries.get(prereqCode);
            result.add(prereqEntry);

            prereqCode = prereqEntry.getPrerequisiteCode();
            // break when we reach the last element that does not have any parent
            if (StringUtils.equals(prereqEntry.getCode(), prereqEntry.getPrerequisiteCode())) {
                break;
            }
        }

        return result;
    }

    /**
     * Enrolls the entry with IN_PROCESS as the requested status, passing mode == ROOT as the
     * boolean flag; syncEntry passes the opposite test for the same argument.
     */
    private ProcessResult runEnrollment(TranscriptEntry3 entry, ContextManager manager) {

        SortableCourse info = SortableCourse.create(entry, entry.getCourseType(), IN_PROCESS);

        return this.courseSession.enroll(manager, this.connection, info, entry.getCourseId(), entry.getSessionName(), entry.getMode() == Module.ROOT,
                manager.getNow(), decodeString(2496, -10978), esignatureContext, TranscriptOptions.API);
    }

    /**
     * Recursively adds the entry and its prerequisites to prerequisiteChain. Only ROOT-mode
     * entries not already contained (by equals) are added. Recursion stops at an entry whose code
     * equals its prerequisite code or whose course id equals its parent id.
     */
    private void addPrerequisite(TranscriptEntry3 entry) {

        if (!prerequisiteChain.contains(entry) && entry.getMode() == Module.ROOT) {
            prerequisiteChain.add(entry);
        }

        if (StringUtils.equals(entry.getCode(), entry.getPrerequisiteCode())
                // break when we reach the last element that does not have any parent
                || StringUtils.equals(entry.getCourseId(), entry.getParentId())) {
            return;
        }

        // The next entry is looked up by prerequisite code, whereas SHARED links elsewhere are
        // followed by key.
        addPrerequisite(this.enrollmentDao.findTranscriptEntry(entry.getPrerequisiteCode()));
    }


    /**
     * For an UPDATED event: an entry already COMPLETED is only logged, otherwise it is enrolled
     * with the requested status, and no notification is queued.
     */
    private void syncEntry(TranscriptEntry3 entry, ContextManager manager, CourseStatus requestedStatus) {

        // initialize the entity for enrollment
        if (this.enrollmentDao == null) {
            this.enrollmentDao = new ApprovalDao(connection);
        }

        if (entry.getCourseType() == COMPLETED) {

            log.warning(decodeString(2527, -14854) + userLogin +
                    decodeString(2517, 22372) + courseRef);
            return;
        }

        SortableCourse info = SortableCourse.create(entry, entry.getCourseType(), requestedStatus);

        this.courseSession.enroll(manager, this.connection, info, entry.getCourseId(), entry.getSessionName(),
                entry.getMode() != Module.ROOT, manager.getNow(), decodeString(2496, -10978), esignatureContext, TranscriptOptions.API);
    }

    /**
     * Builds the module record for the user and section, with the course object supplying the
     * per-user data for that section code and the manager supplying the locale.
     */
    private CourseModule2 buildModule(String userLogin, CachedObject courseObject, AssessmentItem section, ContextManager manager) {

        User user = User.lookup(manager, this.connection, userLogin);

        return new CourseModule2(user, courseObject, section.getCode(), courseObject.loadFor(user, section.getCode()),
                manager.getLocale(), decodeString(2496, -10978));
    }

    /**
     * Returns true only when the request carries credentials, auth settings exist, and both the
     * client id and the client secret equal the configured values; a missing part is logged, a
     * mismatch is not.
     */
    public boolean isAuthorized(HttpServletRequest request) {

        Optional<Credentials> headers = ClientRequest.wrap(request).toJavaUtil();

        Optional<AuthSettings> settings = AuthSettings.find(ContextManager.current().getConfiguration());

        if (!headers.isPresent() || !settings.isPresent()) {
            log.warning(decodeString(2519, 12972));
            return false;
        }

        if (!settings.get().getClientId().equals(headers.get().userId)) {
            return false;
        }

        if (!settings.get().getClientSecret().equals(headers.get().password)) {
            return false;
        }

        return true;
    }

    private void saveModule(Connection connection, CourseModule2 module2) {
        ContextManager.current().getModuleStore().save(connection, module2);
    }

    /**
     * The user and access filter are built once and reused for every queued entry; an empty list
     * returns before any lookup.
     */
    private void notifyEntries(List<TranscriptEntry3> entries, String login) {

        if (CollectionUtils.isEmpty(entries)) {
            return;
        }

        final ContextManager manager = ContextManager.current();

        String sender = manager.getSettings().getSenderAddress();

        User user = User.lookup(manager, this.connection, login);

        AccessFilter filter = AccessFilter.create(manager, this.connection, user);

        entries.forEach(te -> sendNotification(sender, manager, filter, te));
    }

    /**
     * Decides whether an entry may be processed. A blank parent, or a parent equal to the course
     * id, passes. Otherwise the entry's item in the parent's learning session (or the entry's own
     * session if the parent has none) must be satisfied, or the session must be pending with a
     * positive score.
     */
    private static boolean isSatisfied(Connection connection, TranscriptEntry3 entry) {

        if (StringUtils.isBlank(entry.getParentId())) {
            return true;
        }

        if (entry.getParentId() != null && !entry.getParentId().equals(entry.getCourseId())) {
            // The session is searched by the parent id first and by the entry's own course id only
            // as a fallback.
            LearningSession learningSession = EnrollmentQueries.findSession(connection, entry.getParentId(), entry.getCourseType());
            if (learningSession == null) {
                // fetch learning session for the entry being checked
                learningSession = EnrollmentQueries.findSession(connection, entry.getCourseId(), entry.getCourseType());
            }

            ChargeItem item = learningSession.findItem(entry.getCourseId());

            if (item == null) {
                return false;
            }

            if (item.isSatisfied()) {
                return true;
            }

            // Example: in a pending session an item scored 0.5 passes, while one scored 0.0 fails.
            if (learningSession.isPending() && item.getScore() > 0.0F) {
                return true;
            }

            return false;

        } else if (entry.getParentId() == null) {
            return false;
        } else if (entry.getParentId().equals(entry.getCourseId())) {
            return true;
        }

        return false;
    }

    /**
     * Returns the remote API key for an external user. A cached token is used when it is
     * non-empty. Otherwise a signed JWT is sent to the token endpoint and the key read from the
     * JSON reply is stored through tokenService, blank or not, then returned.
     */
    private String fetchApiKey(String externalId) {

        DrillsterToken token = this.tokenService.lookup(externalId);

        if (token != null && StringUtils.isNotEmpty(token.getToken())) {
            return token.getToken();
        }

        Optional<AuthSettings> optionalSettings = AuthSettings.find(ContextManager.current().getConfiguration());
        // Both the API URL and the API key must be configured; otherwise null is returned without
        // any request.
        if (!optionalSettings.isPresent() || !StringUtils.isNotEmpty(optionalSettings.get().getApiUrl())
                || !StringUtils.isNotEmpty(optionalSettings.get().getApiKey())) {
            log.warning(decodeString(2557, -21249));
            return null;
        }

        AuthSettings settings = optionalSettings.get();

        String jwt = createJwt(settings.getPrivateKey(), settings.getIssuer(), settings.getKeyId(), externalId);

        // These values become part of the request URL through buildQuery rather than being sent as
        // HTTP headers.
        Map<String, String> headers = new HashMap<>();

        headers.put(decodeString(2554, -7329), decodeString(2552, 18932));
        headers.put(decodeString(2524, 2381), settings.getApiUrl());
        headers.put(decodeString(2506, 19832), settings.getApiKey());
        headers.put(decodeString(2516, 5446), jwt);

        String parameters = buildQuery(headers, decodeString(2558, 6171));

        // POST with an empty body and no headers; requestJson returns null on any failure, which
        // leaves apiKey null.
        JsonObject response = requestJson(parameters, null, "", decodeString(2509, -1813));

        String apiKey = null;
        if (response != null) {
            apiKey = response.get(decodeString(2539, 12047)).getAsString();
        }

        if (StringUtils.isBlank(apiKey)) {
            log.warning(decodeString(2555, -522) + response);
        }

        this.tokenService.store(externalId, apiKey);
        return apiKey;
    }

    /**
     * Appends each key followed by its value in map iteration order and prefixes the result with
     * baseUrl. With a HashMap that order is not defined, so the parameter order may vary.
     */
    private String buildQuery(Map<String, String> parameters, String baseUrl) {
        StringBuilder query = new StringBuilder();

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (query.length() > 0) {
                query.append("");
            }
            query.append(entry.getKey()).append("").append(entry.getValue());

        }

        return baseUrl + "" + query;
    }

    /**
     * Turns the configured private key text into a PKCS8 key by removing three configured patterns
     * and Base64-decoding the rest. It then signs a JWT with three header parameters, a fixed
     * audience, the external id as subject, the configured issuer and an expiry of 3600000 ms
     * after issue. Invalid Base64 makes the decoder throw IllegalArgumentException.
     */
    private String createJwt(String privateKey, String issuer, String keyId, String externalId) {

        String sanitizedKey = privateKey.replace(decodeString(2528, -29772), "")
                .replace(decodeString(2520, -16515), "")
                .replaceAll(decodeString(2518, 19930), "");

        PrivateKey key;
        byte[] keyBytes = Base64.getDecoder().decode(sanitizedKey);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        try {
            KeyFactory kf = KeyFactory.getInstance(decodeString(2535, 29487));
            key = kf.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            log.error(decodeString(2511, 26054), e);
            throw new RuntimeException(e);
        }

        return Jwts.builder()
                .setHeaderParam(decodeString(2515, -26459), decodeString(2508, 12208))
                .setHeaderParam(decodeString(2503, 13410), decodeString(2500, -9544))
                .setHeaderParam(decodeString(2529, 18437), keyId)
                .setAudience(decodeString(2558, 6171))
                .setSubject(externalId)
                .setIssuer(issuer)
                .setIssuedAt(new Date())
                .setExpiration(new Date(System.currentTimeMillis() + 3600000L)) // One hour from now
                .signWith(key)
                .compact();
    }

    /**
     * Queries the remote API with the user's API key and returns the id of the first member of the
     * first objective whose id equals courseId; null when the reply is missing or nothing matches.
     */
    private String findUserId(String courseId, String externalId) {
        String userId = null;

        Map<String, String> headers = new HashMap<>();
        // fetchApiKey runs here, so a token request may happen before this GET.
        headers.put(decodeString(2523, -1886), decodeString(2498, 12668) + fetchApiKey(externalId));

        Map<String, String> parameters = new HashMap<>();
        parameters.put(decodeString(2542, -5966), decodeString(2513, 14844));

        String url = buildQuery(parameters, decodeString(2497, -22063));

        JsonObject response = requestJson(url, headers, "", decodeString(2522, -20177) );

        if (response != null) {
            for (JsonElement element : response.getAsJsonArray(decodeString(2540, 19282))) {
                // The blank checks keep the first match; later objectives and members are still
                // iterated but ignored.
                if (StringUtils.isBlank(userId)) {
                    JsonObject objective = element.getAsJsonObject();
                    // The same field name is read for the objective id here and for the member id
                    // below.
                    if (objective.get(decodeString(2538, -6111)).getAsString().equals(courseId)) {
                        for (JsonElement memberElement : objective.getAsJsonArray(decodeString(2556, 850))) {

                            if (StringUtils.isBlank(userId)) {
                                JsonObject user = memberElement.getAsJsonObject();
                                userId = user.get(decodeString(2538, -6111)).getAsString();
                            }
                        }
                    }
                }
            }
        }

        // Both the raw response and the two ids are logged so a failed lookup can be traced.
        if (StringUtils.isBlank(userId)) {
            log.warning(decodeString(2501, -28028) + response);
            log.warning(decodeString(2534, -26782) + courseId + decodeString(2502, 8370) + externalId);

        }

        return userId;
    }

    /**
     * Dispatches on the method name; an unrecognised method returns null without any request.
     */
    private JsonObject requestJson(String url, Map<String, String> headers, String content, String method) {

        if (method.equals(decodeString(2509, -1813))) {
            return postJson(url, headers, content);
        }

        if (method.equals(decodeString(2522, -20177))) {
            return getJson(url, headers);
        }

        return null;
    }

    /**
     * Uses a fresh client per call, closed by try-with-resources. Any exception, including a
     * connection or JSON parse failure, is logged and yields null, as does a response without a
     * body.
     */
    private JsonObject getJson(String url, Map<String, String> headers) {

        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpRequestBase request = new HttpGet(url);

            if (!CollectionUtils.isEmpty(headers)) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            }

            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();

            if (entity != null) {

                String jsonResponse = EntityUtils.toString(entity, StandardCharsets.UTF_8);
                Gson gson = new Gson();
                return gson.fromJson(jsonResponse, JsonObject.class);
            }
        } catch (Exception ex) {
            LoggerFactory.getInstance().error(decodeString(2499, -16622), ex);
        }

        return null;
    }

    /**
     * Same flow as getJson, but the content string is sent as the request body.
     */
    private JsonObject postJson(String url, Map<String, String> headers, String content) {

        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost request = new HttpPost(url);

            // A StringEntity built from a string alone is sent as text/plain in ISO-8859-1.
            StringEntity entity = new StringEntity(content);
            request.setEntity(entity);

            if (!CollectionUtils.isEmpty(headers)) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            }

            HttpResponse response = client.execute(request);
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {

                String jsonResponse = EntityUtils.toString(responseEntity, StandardCharsets.UTF_8);
                Gson gson = new Gson();
                return gson.fromJson(jsonResponse, JsonObject.class);
            }
        } catch (Exception ex) {
            LoggerFactory.getInstance().error(decodeString(2499, -16622), ex);
        }

        return null;
    }

    /**
     * Sends one notification for a transcript entry using the template resolved for its course and
     * session; without a template the entry is skipped with an info message.
     */
    private void sendNotification(String sender, ContextManager manager, AccessFilter filter, TranscriptEntry3 entry) {

        String courseTemplate = new ResourceLookup().resolve(connection, entry.getCourseId(), entry.getSessionName());

        if (StringUtils.isBlank(courseTemplate)) {
            log.info(decodeString(2543, 2066));
            return;
        }

        // The entry's title becomes the subject, the sender address the greeting, the code the
        // signature and the session name the closing.
        NotificationContext context = new NotificationContext(courseTemplate);

        context.setSubject(entry.getTitle());
        context.setGreeting(sender);
        context.setSignature(entry.getCode());
        context.setClosing(entry.getSessionName());

        new NotificationSender(context).send(connection, manager, Collections.emptyList(), manager.getDefaultSender(),
                manager.getDefaultSenderName(), filter, null);
    }

    /**
     * Filter used by syncEvaluation to pick the first transcript entry in one of these four
     * states.
     */
    private static boolean isActiveStatus(TranscriptEntry3 te) {
        return te.getCourseType().isAnyOf(new CourseStatus[]
                {COMPLETED, IN_PROCESS, SHARED, NOT_STARTED});
    }

    /**
     * Identity function used as the value mapper when collectPrerequisites indexes the chain by
     * code.
     */
    private static TranscriptEntry3 self(TranscriptEntry3 x) {
        return x;
    }

    /**
     * Wraps runEnrollment for use in forEach; the result is dropped.
     */
    private void runEntry(ContextManager manager, TranscriptEntry3 prerequisite) {
        runEnrollment(prerequisite, manager);
    }

    /**
     * Adds the entry a SHARED item links to, found by key, or the item itself for any other
     * status.
     */
    private void collectEntry(List result, TranscriptEntry3 te) {
        if (te.getCourseType() == SHARED) {

            result.add(this.enrollmentDao.findTranscriptEntry(te.getKey()));

        } else {

            result.add(te);
        }
    }


    /**
     * Filled once in the static initializer with 55 slots, which decodeString reads by index.
     */
    private static final String[] encodedStrings;

    /**
     * Lazily filled cache of decoded values, one slot per encoded entry.
     */
    private static final String[] decodedStrings;

    // fills the encoded string table chunk by chunk
    static {
        // Each chunk of the data string is preceded by its length character. Every character in a
        // chunk is XORed with the segment seed combined with key(index), and the result is
        // interned into the next slot. After the first segment the second segment is processed the
        // same way with its own seed and start length, and the flag stops the loop after it.
        String[] strings = new String[55];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = 'g';
        int position = -1;
        int seed = 199;
        boolean lastSegment = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (seed ^ key(index)));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // position now points at the length character of the next chunk, so the substring
            // above starts just after it.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastSegment) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '?';
            position = -1;
            seed = 144;
            lastSegment = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[55];
    }

    // decodes an entry of the string table and caches the result
    private static String decodeString(int idx, int mask) {
        idx = (idx ^ 0x9ce) & 0xFFFF;
        if (decodedStrings[idx] == null) {
            char[] value = encodedStrings[idx].toCharArray();
            int xor = firstCharKey(value[0] & 0xFF);
            int xor1 = (mask & 0xFF) - xor;
            if(xor1 < 0) xor1 += 256;
            int xor2 = ((mask & 0xFFFF) >>> 8) - xor;
            if(xor2 < 0) xor2 += 256;

            for(int i = 0; i < value.length; i++) {
                if(i % 2 == 0) {
                    value[i] ^= xor1;
                    // (x >>> 3 | x << 5) & 0xFF rotates the byte right by three bits, e.g. 0x01
                    // becomes 0x20, before the decoded character is mixed in.
                    xor1 = ((xor1 >>> 3 | xor1 << 5) ^ value[i]) & 0xFF;
                }
                else {
                    value[i] ^= xor2;
                    xor2 = ((xor2 >>> 3 | xor2 << 5) ^ value[i]) & 0xFF;
                }
            }

            decodedStrings[idx] = new String(value).intern();
        }

        return decodedStrings[idx];
    }

    /**
     * Returns one of seven values cycling with the character index, e.g. index 7 uses the same
     * value as index 0.
     */
    private static int key(int x) {
        switch(x % 7) {
            case 0:
                return 0x70;
            case 1:
                return 0xB7;
            case 2:
                return 0x29;
            case 3:
                return 0xAA;
            case 4:
                return 0x60;
            case 5:
                return 0xF0;
            default:
                return 0xDE;
        }
    }

    /**
     * Lookup keyed by the low byte of the first character; each of 0 to 254 has its own case, and
     * 255 falls to the default.
     */
    private static int firstCharKey(int x) {
        switch (x) {
            case 0: return 178;
            case 1: return 10;
            case 2: return 204;
            case 3: return 83;
            case 4: return 189;
            case 5: return 119;
            case 6: return 92;
            case 7: return 227;
            case 8: return 16;
            case 9: return 82;
            case 10: return 201;
            case 11: return 71;
            case 12: return 188;
            case 13: return 212;
            case 14: return 200;
            case 15: return 84;
            case 16: return 217;
            case 17: return 93;
            case 18: return 13;
            case 19: return 219;
            case 20: return 128;
            case 21: return 124;
            case 22: return 112;
            case 23: return 184;
            case 24: return 234;
            case 25: return 21;
            case 26: return 29;
            case 27: return 185;
            case 28: return 167;
            case 29: return 62;
            case 30: return 143;
            case 31: return 155;
            case 32: return 158;
            case 33: return 244;
            case 34: return 210;
            case 35: return 246;
            case 36: return 52;
            case 37: return 78;
            case 38: return 232;
            case 39: return 175;
            case 40: return 213;
            case 41: return 20;
            case 42: return 168;
            case 43: return 218;
            case 44: return 238;
            case 45: return 46;
            case 46: return 87;
            case 47: return 123;
            case 48: return 151;
            case 49: return 100;
            case 50: return 159;
            case 51: return 94;
            case 52: return 76;
            case 53: return 110;
            case 54: return 156;
            case 55: return 64;
            case 56: return 35;
            case 57: return 202;
            case 58: return 11;
            case 59: return 19;
            case 60: return 171;
            case 61: return 190;
            case 62: return 69;
            case 63: return 129;
            case 64: return 177;
            case 65: return 154;
            case 66: return 221;
            case 67: return 54;
            case 68: return 149;
            case 69: return 206;
            case 70: return 216;
            case 71: return 4;
            case 72: return 7;
            case 73: return 37;
            case 74: return 14;
            case 75: return 173;
            case 76: return 144;
            case 77: return 152;
            case 78: return 252;
            case 79: return 23;
            case 80: return 174;
            case 81: return 195;
            case 82: return 107;
            case 83: return 237;
            case 84: return 1;
            case 85: return 80;
            case 86: return 162;
            case 87: return 220;
            case 88: return 169;
            case 89: return 45;
            case 90: return 233;
            case 91: return 73;
            case 92: return 74;
            case 93: return 115;
            case 94: return 104;
            case 95: return 39;
            case 96: return 132;
            case 97: return 97;
            case 98: return 242;
            case 99: return 139;
            case 100: return 72;
            case 101: return 150;
            case 102: return 120;
            case 103: return 240;
            case 104: return 142;
            case 105: return 67;
            case 106: return 141;
            case 107: return 61;
            case 108: return 79;
            case 109: return 0;
            case 110: return 197;
            case 111: return 148;
            case 112: return 68;
            case 113: return 58;
            case 114: return 15;
            case 115: return 224;
            case 116: return 60;
            case 117: return 2;
            case 118: return 253;
            case 119: return 6;
            case 120: return 183;
            case 121: return 59;
            case 122: return 131;
            case 123: return 207;
            case 124: return 164;
            case 125: return 181;
            case 126: return 77;
            case 127: return 245;
            case 128: return 157;
            case 129: return 40;
            case 130: return 24;
            case 131: return 127;
            case 132: return 137;
            case 133: return 98;
            case 134: return 241;
            case 135: return 81;
            case 136: return 222;
            case 137: return 18;
            case 138: return 231;
            case 139: return 48;
            case 140: return 96;
            case 141: return 250;
            case 142: return 196;
            case 143: return 12;
            case 144: return 126;
            case 145: return 103;
            case 146: return 166;
            case 147: return 179;
            case 148: return 247;
            case 149: return 90;
            case 150: return 105;
            case 151: return 172;
            case 152: return 118;
            case 153: return 25;
            case 154: return 186;
            case 155: return 225;
            case 156: return 101;
            case 157: return 226;
            case 158: return 89;
            case 159: return 180;
            case 160: return 182;
            case 161: return 209;
            case 162: return 235;
            case 163: return 147;
            case 164: return 42;
            case 165: return 229;
            case 166: return 230;
            case 167: return 192;
            case 168: return 3;
            case 169: return 91;
            case 170: return 113;
            case 171: return 187;
            case 172: return 56;
            case 173: return 95;
            case 174: return 203;
            case 175: return 85;
            case 176: return 170;
            case 177: return 106;
            case 178: return 153;
            case 179: return 26;
            case 180: return 32;
            case 181: return 70;
            case 182: return 176;
            case 183: return 122;
            case 184: return 86;
            case 185: return 88;
            case 186: return 5;
            case 187: return 8;
            case 188: return 165;
            case 189: return 31;
            case 190: return 239;
            case 191: return 135;
            case 192: return 111;
            case 193: return 51;
            case 194: return 236;
            case 195: return 114;
            case 196: return 44;
            case 197: return 30;
            case 198: return 215;
            case 199: return 99;
            case 200: return 49;
            case 201: return 108;
            case 202: return 17;
            case 203: return 243;
            case 204: return 193;
            case 205: return 251;
            case 206: return 214;
            case 207: return 249;
            case 208: return 211;
            case 209: return 117;
            case 210: return 199;
            case 211: return 205;
            case 212: return 27;
            case 213: return 33;
            case 214: return 66;
            case 215: return 38;
            case 216: return 43;
            case 217: return 57;
            case 218: return 65;
            case 219: return 161;
            case 220: return 138;
            case 221: return 53;
            case 222: return 55;
            case 223: return 145;
            case 224: return 194;
            case 225: return 198;
            case 226: return 47;
            case 227: return 9;
            case 228: return 133;
            case 229: return 254;
            case 230: return 22;
            case 231: return 63;
            case 232: return 125;
            case 233: return 50;
            case 234: return 116;
            case 235: return 140;
            case 236: return 163;
            case 237: return 41;
            case 238: return 191;
            case 239: return 223;
            case 240: return 28;
            case 241: return 109;
            case 242: return 136;
            case 243: return 36;
            case 244: return 75;
            case 245: return 146;
            case 246: return 102;
            case 247: return 121;
            case 248: return 130;
            case 249: return 34;
            case 250: return 255;
            case 251: return 160;
            case 252: return 208;
            case 253: return 248;
            case 254: return 134;
            default: return 228;
        }
    }

}
