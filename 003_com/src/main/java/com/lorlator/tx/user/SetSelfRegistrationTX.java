package com.lorlator.tx.user;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.net.UrlEscapers;
import com.lorlator.exception.ValidationException;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.notification.EmailSender;
import com.lorlator.appl.notification.WorkflowSettings;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.appl.organization.ColumnMapperFactory;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.user.Gender2;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserHistory;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.config.site.SiteConfig;
import com.lorlator.config.system.LayoutConfig;
import com.lorlator.config.system.registration.FieldPolicy;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.hooks.registration.FormHooks;
import com.lorlator.custom.hooks.registration.PostRegistrationResult;
import com.lorlator.dao.appl.rows.UserDao2;
import com.lorlator.dao.organization.AccessCheckerFactory;
import com.lorlator.db.Clock;
import com.lorlator.db.LookupMode;
import com.lorlator.errors.AppException;
import com.lorlator.mail.LogContext;
import com.lorlator.net.HttpStatus2;
import com.lorlator.password.PasswordException;
import com.lorlator.password.PasswordPolicyException;
import com.lorlator.persistence.DataAccess;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.servlet.DefaultHttpResponse;
import com.lorlator.servlet.ResponseHeader;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.StringParam;
import com.lorlator.transaction.DataAccessTransaction;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.txserver.LicenseTotalUsersLimitException;
import com.lorlator.util.BundleHelper;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.RequestParams;
import com.lorlator.util.Validate;
import com.lorlator.util.dates.DateRule;
import com.lorlator.util.dates.TransactionDateSource;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.registration.OrgChangeView;
import com.lorlator.view.registration.OrgSelectionView;
import com.lorlator.view.registration.RegistrationResultView;
import com.lorlator.view.registration.SelfRegPage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;

public final class SetSelfRegistrationTX
implements Transaction {
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    // Unpacks the string table; each chunk is xor-decoded with a salt and a 7-entry key cycle.
    static {
        String[] strings = new String[84];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '<';
        int position = -1;
        int salt = 37;
        boolean secondPart = false;
        position++;
        String chunk = packed.substring(position, position + chunkLength);
        while (true) {
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 234;
                        break;
                    case 1:
                        key = 55;
                        break;
                    case 2:
                        key = 200;
                        break;
                    case 3:
                        key = 130;
                        break;
                    case 4:
                        key = 215;
                        break;
                    case 5:
                        key = 62;
                        break;
                    default:
                        key = 138;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
            } else if (secondPart) {
                break;
            } else {
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0002';
                position = -1;
                secondPart = true;
                salt = 64;
            }
            position++;
            chunk = packed.substring(position, position + chunkLength);
        }
        encodedStrings = strings;
        decodedStrings = new String[84];
    }

    @Override
    public final void execute(TransactionContext context) throws AppException {
        try {
            String[] guard = SetUser.flowGuard();
            if (!context.isPost()) {
                context.setResponse(DefaultHttpResponse.builder(HttpStatus2.METHOD_NOT_ALLOWED)
                        .addHeader(ResponseHeader.allow(decodeString(32118, 3343))).build(Optional.absent()));
                return;
            }
            boolean useSessionUser = context.getYnParameter(decodeString(32094, 5588));
            String userId = useSessionUser ? context.getUserSession().getUserId()
                    : context.getStringParameter(decodeString(32034, -6652)).toLowerCase().trim();
            String loginName = context.getStringParameter(decodeString(32087, 20211));
            String organizationCount = context.getStringParameter(decodeString(32089, -32085));
            String password = RequestParams.getString(decodeString(32092, -5224), context.getRequest(), "");
            String passwordConfirmation = RequestParams.getString(decodeString(32090, -32421), context.getRequest(), "");
            String email = RequestParams.getString(decodeString(32041, -214), context.getRequest(), "");
            String managerEmail = RequestParams.getString(decodeString(32064, -24063), context.getRequest(), "");
            String alternateEmail = RequestParams.getString(decodeString(32044, -6389), context.getRequest(), "");
            String action = RequestParams.getString(decodeString(32102, 7703), context.getRequest(), "");
            boolean confirmed = RequestParams.getBoolean(decodeString(32110, -17195), (ServletRequest) context.getRequest(), false);
            String target = context.getStringParameter(decodeString(32088, -31210));
            int localeId = RequestParams.getInt(decodeString(32104, 31287), context.getRequest(), 0);
            boolean authenticated = context.isAuthenticated();
            if (context.getContextManager().getSiteConfig().getFeatures().isHookRegistrationEnabled()) {
                processRegistration(context, action, useSessionUser, userId, password, passwordConfirmation, email,
                        managerEmail, alternateEmail, target, localeId, authenticated, loginName);
                if (guard == null) {
                    return;
                }
            }
            if (!Validate.isBlank(action) && action.equals(decodeString(32033, 4990))) {
                finishRegistration(context, confirmed, userId, target, localeId, password);
                if (guard == null) {
                    return;
                }
            }
            if (Validate.isBlank(organizationCount)) {
                handleRegistration(context, useSessionUser, loginName, userId, password, passwordConfirmation, email,
                        managerEmail, alternateEmail, target, localeId, authenticated);
                if (guard == null) {
                    return;
                }
            }
            saveOrganizations(context, organizationCount, userId, target, localeId, password);
        }
        catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    private static void processRegistration(TransactionContext context, String action, boolean useSessionUser, String userId, String password, String passwordConfirmation, String email, String managerEmail, String alternateEmail, String target, int localeId, boolean authenticated, String loginName) throws AppException {
        try {
            String[] guard = SetUser.flowGuard();
            boolean existingUser = RequestParams.getBoolean(decodeString(32036, 5362), (ServletRequest) context.getRequest(), false);
            ContextManager contextManager = context.getContextManager();
            if (existingUser) {
                PostRegistrationResult result = FormHooks.run(context, localeId,
                        User.load(contextManager, context.getConnection(), userId), password);
                if (result.isHandled()) {
                    showRegistrationResult(context, userId, UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(password)),
                            contextManager.getSystemConfig().getFieldPolicy().isApprovalRequired(), target, localeId,
                            result.useRegistrationMessage(), null, result.getDetail());
                }
                if (guard == null) {
                    return;
                }
            }
            User user = resolveUser(context, action, useSessionUser, userId, password, passwordConfirmation, email,
                    managerEmail, alternateEmail, target, authenticated, contextManager, loginName);
            if (user != null) {
                user.setStatus(UserStatus.SUSPENDED);
                PostRegistrationResult result = FormHooks.run(context, localeId, user, password);
                if (result.isHandled()) {
                    showRegistrationResult(context, user.getUserId(), UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(password)),
                            contextManager.getSystemConfig().getFieldPolicy().isApprovalRequired(), target, localeId,
                            result.useRegistrationMessage(), null, result.getDetail());
                }
            }
        }
        catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    private static User resolveUser(TransactionContext context, String action, boolean useSessionUser, String userId, String password, String passwordConfirmation, String email, String managerEmail, String alternateEmail, String target, boolean authenticated, ContextManager contextManager, String loginName) {
        User user = createNewUser(context, useSessionUser, loginName, userId, password, passwordConfirmation, email,
                managerEmail, alternateEmail, target, authenticated);
        return !Validate.isBlank(action) && action.equals(decodeString(32100, 15272)) ? user
                : User.load(contextManager, context.getConnection(), userId);
    }

    static void validatePassword(LayoutConfig layoutConfig, String password, String passwordConfirmation, User user, Map<String, LocalizedMessage> errors) {
        try {
            String[] guard = SetUser.flowGuard();
            if (!password.equals(passwordConfirmation)) {
                errors.put(decodeString(32092, -5224), new LocalizedMessage(decodeString(32038, 22305)));
                if (guard == null) {
                    return;
                }
            }
            if (Validate.isBlank(password)) {
                errors.put(decodeString(32092, -5224), new LocalizedMessage(decodeString(32066, 10768)));
                if (guard == null) {
                    return;
                }
            }
            if (password.length() < layoutConfig.getMinPasswordLength()) {
                errors.put(decodeString(32092, -5224), new LocalizedMessage(decodeString(32121, -1580), layoutConfig.getMinPasswordLength()));
                if (guard == null) {
                    return;
                }
            }
            try {
                layoutConfig.getPasswordValidator().validate(layoutConfig, null, password, user, true);
            }
            catch (PasswordException passwordException) {
                errors.put(decodeString(32092, -5224), new LocalizedMessage(decodeString(32066, 10768)));
            }
            catch (PasswordPolicyException passwordPolicyException) {
                errors.put(decodeString(32092, -5224), new LocalizedMessage(decodeString(32079, 3884)));
            }
        }
        catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    static void validateUserFields(Connection connection, SiteConfig siteConfig, ResourceBundle bundle, User user, FieldPolicy fieldPolicy) throws ValidationException {
        try {
            String[] guard = SetUser.flowGuard();
            Map errors = Maps.newHashMap();
            checkLogin: {
                if (User.isLoginReserved(siteConfig, user.getLoginName())) {
                    errors.put(decodeString(32087, 20211), new LocalizedMessage(decodeString(32068, -20965)));
                    if (guard == null) {
                        break checkLogin;
                    }
                }
                if (!fieldPolicy.isUniqueEmailRequired()) {
                    break checkLogin;
                }
                String existingUser = lookupUsername(connection, user.getEmail(), user.getUserId());
                if (existingUser != null) {
                    errors.put(decodeString(32041, -214), new LocalizedMessage(decodeString(32091, -16815), existingUser));
                }
            }
            checkFirstName: {
                if (Validate.isBlank(user.getFirstName())) {
                    errors.put(decodeString(32112, -5589), new LocalizedMessage(decodeString(32078, 16185)));
                    if (guard == null) {
                        break checkFirstName;
                    }
                }
                if (!Validate.isValidUserName(user.getFirstName())) {
                    errors.put(decodeString(32112, -5589), new LocalizedMessage(decodeString(32046, -5649)));
                }
            }
            checkLastName: {
                if (Validate.isBlank(user.getLastName())) {
                    errors.put(decodeString(32065, 22192), new LocalizedMessage(decodeString(32078, 16185)));
                    if (guard == null) {
                        break checkLastName;
                    }
                }
                if (!Validate.isValidUserName(user.getLastName())) {
                    errors.put(decodeString(32065, 22192), new LocalizedMessage(decodeString(32046, -5649)));
                }
            }
            if (fieldPolicy.isEmailRequired() && Validate.isBlank(user.getEmail())) {
                errors.put(decodeString(32041, -214), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isMiddleNameRequired() && Validate.isBlank(user.getMiddleName())) {
                errors.put(decodeString(32075, -16035), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isSalutationRequired() && Validate.isBlank(user.getSalutation())) {
                errors.put(decodeString(32056, 18374), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isPhoneRequired() && Validate.isBlank(user.getPhone())) {
                errors.put(decodeString(32058, -3895), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isMobileRequired() && Validate.isBlank(user.getMobile())) {
                errors.put(decodeString(32117, 29850), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isAlternateEmailRequired() && Validate.isBlank(user.getAlternateEmail())) {
                errors.put(decodeString(32044, -6389), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isJobTitleRequired() && Validate.isBlank(user.getJobTitle())) {
                errors.put(decodeString(32095, -11591), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isManagerEmailRequired() && Validate.isBlank(user.getManagerEmail())) {
                errors.put(decodeString(32064, -24063), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isDepartmentRequired() && Validate.isBlank(user.getDepartment())) {
                errors.put(decodeString(32040, -15037), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isLocationRequired() && Validate.isBlank(user.getLocation())) {
                errors.put(decodeString(32099, 23464), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isDivisionRequired() && Validate.isBlank(user.getDivision())) {
                errors.put(decodeString(32097, -6687), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isCompanyRequired() && Validate.isBlank(user.getCompany())) {
                errors.put(decodeString(32067, -15724), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isGenderRequired() && Validate.isBlank(user.getGender().toString())) {
                errors.put(decodeString(32101, -7118), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isCustomField1Required() && user.getCustomField(1).trim().equals("")) {
                errors.put(decodeString(32126, 18393), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isCustomField2Required() && user.getCustomField(2).trim().equals("")) {
                errors.put(decodeString(32037, 22303), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isCustomField3Required() && user.getCustomField(3).trim().equals("")) {
                errors.put(decodeString(32084, -32636), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isCustomField4Required() && user.getCustomField(4).trim().equals("")) {
                errors.put(decodeString(32103, -20631), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (siteConfig.getFeatures().isExtendedModeEnabled() && fieldPolicy.isCustomField8Required()
                    && user.getCustomField(8).trim().equals("")) {
                errors.put(decodeString(32106, 25277), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isStartDateRequired() && user.getStartDate() == null) {
                errors.put(decodeString(32070, -20882), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isEndDateRequired() && user.getEndDate() == null) {
                errors.put(decodeString(32057, -30632), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isAddressLine1Required() && Validate.isBlank(user.getContactInfo().getAddressLine1())) {
                errors.put(decodeString(32074, 16219), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isAddressLine2Required() && Validate.isBlank(user.getContactInfo().getAddressLine2())) {
                errors.put(decodeString(32059, -23417), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isCityRequired() && Validate.isBlank(user.getContactInfo().getCity())) {
                errors.put(decodeString(32120, 4836), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isStateRequired() && Validate.isBlank(user.getContactInfo().getState())) {
                errors.put(decodeString(32081, -12755), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isCountryRequired() && decodeString(32114, 30021).equals(user.getContactInfo().getCountry())) {
                errors.put(decodeString(32124, -4484), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isPostalCodeRequired() && Validate.isBlank(user.getContactInfo().getPostalCode())) {
                errors.put(decodeString(32073, 25071), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isRegionRequired() && Validate.isBlank(user.getContactInfo().getRegion())) {
                errors.put(decodeString(32125, 25819), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isWorkPhoneRequired() && Validate.isBlank(user.getContactInfo().getWorkPhone())) {
                errors.put(decodeString(32047, 12694), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isFaxRequired() && Validate.isBlank(user.getContactInfo().getFax())) {
                errors.put(decodeString(32032, 23143), new LocalizedMessage(decodeString(32078, 16185)));
            }
            if (fieldPolicy.isWebsiteRequired() && Validate.isBlank(user.getContactInfo().getWebsite())) {
                errors.put(decodeString(32093, 28335), new LocalizedMessage(decodeString(32078, 16185)));
            }
            int dateError = SetUser.validateDates(user.getStartDate(), EKPDate.toTimestamp(user.getEndDate()), user.getValidityOption());
            if (dateError != 0) {
                errors.put(decodeString(32070, -20882), new LocalizedMessage(SetUser.getDateErrorKey(dateError)));
            }
            if (!errors.isEmpty()) {
                throw new ValidationException(errors);
            }
        }
        catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    private static User findOrCreateUser(TransactionContext context, ServletRequest request, ContextManager contextManager, Connection connection, boolean useSessionUser, String loginName, String templateUserId, String userId, String password, CalendarFactory calendarFactory) {
        String[] guard = SetUser.flowGuard();
        User user;
        if (useSessionUser) {
            User existing = User.load(contextManager, connection, userId);
            if (existing == null) {
                user = contextManager.getUserFactory().createUser(contextManager, connection, loginName, password, false);
                if (guard != null) {
                    user = existing;
                }
            } else {
                user = existing;
            }
            if (guard == null) {
                user.setSelfRegistered(true);
                applyRequestValues(context, request, user, calendarFactory);
                contextManager.getSystemConfig().getFieldPolicy().applyDefaults(user, Clock.now());
                return user;
            }
        }
        if (Validate.isBlank(templateUserId)) {
            user = contextManager.getUserFactory().createUser(contextManager, connection, loginName, password, false);
            if (guard == null) {
                user.setSelfRegistered(true);
                applyRequestValues(context, request, user, calendarFactory);
                contextManager.getSystemConfig().getFieldPolicy().applyDefaults(user, Clock.now());
                return user;
            }
        }
        User copy = User.createFromTemplate(connection, User.load(contextManager, connection, templateUserId), loginName,
                password, password.isEmpty(), false);
        if (copy == null) {
            user = contextManager.getUserFactory().createUser(contextManager, connection, loginName, password, false);
            if (guard != null) {
                user = copy;
            }
        } else {
            user = copy;
        }
        user.setSelfRegistered(true);
        applyRequestValues(context, request, user, calendarFactory);
        contextManager.getSystemConfig().getFieldPolicy().applyDefaults(user, Clock.now());
        return user;
    }

    private static final void applyRequestValues(TransactionContext context, ServletRequest request, User user, CalendarFactory calendarFactory) {
        user.setFirstName(RequestParams.getString(decodeString(32112, -5589), request, user.getFirstName()));
        user.setLastName(RequestParams.getString(decodeString(32065, 22192), request, user.getLastName()));
        user.setMiddleName(RequestParams.getString(decodeString(32075, -16035), request, user.getMiddleName()));
        user.setGender(Gender2.parse(RequestParams.getString(decodeString(32101, -7118), request, user.getGender().toString())));
        user.setSalutation(RequestParams.getString(decodeString(32056, 18374), request, user.getSalutation()));
        user.setEmail(RequestParams.getString(decodeString(32041, -214), request, user.getEmail()).trim());
        user.setPhone(RequestParams.getString(decodeString(32058, -3895), request, user.getPhone()));
        user.setMobile(RequestParams.getString(decodeString(32117, 29850), request, user.getMobile()));
        user.setAlternateEmail(RequestParams.getString(decodeString(32044, -6389), request, user.getAlternateEmail()).trim());
        user.setJobTitle(RequestParams.getString(decodeString(32095, -11591), request, user.getJobTitle()));
        user.setManagerEmail(RequestParams.getString(decodeString(32064, -24063), request, user.getManagerEmail()).trim());
        user.setDepartment(RequestParams.getString(decodeString(32040, -15037), request, user.getDepartment()));
        user.setLocation(RequestParams.getString(decodeString(32099, 23464), request, user.getLocation()));
        user.setDivision(RequestParams.getString(decodeString(32097, -6687), request, user.getDivision()));
        user.setCompany(RequestParams.getString(decodeString(32067, -15724), request, user.getCompany()));
        user.setCustomField(1, RequestParams.getString(decodeString(32126, 18393), request, user.getCustomField(1)));
        user.setCustomField(2, RequestParams.getString(decodeString(32037, 22303), request, user.getCustomField(2)));
        user.setCustomField(3, RequestParams.getString(decodeString(32084, -32636), request, user.getCustomField(3)));
        user.setCustomField(4, RequestParams.getString(decodeString(32103, -20631), request, user.getCustomField(4)));
        user.setCustomField(8, RequestParams.getString(decodeString(32106, 25277), request, user.getCustomField(8)));
        user.setStartDate(EKPDate.getTimestamp(decodeString(32070, -20882), request, calendarFactory));
        user.setEndDate(DateRule.FIXED_DATE.resolve(new TransactionDateSource(context, decodeString(32057, -30632))));
        user.getContactInfo().setAddressLine1(RequestParams.getString(decodeString(32074, 16219), request, user.getContactInfo().getAddressLine1()));
        user.getContactInfo().setAddressLine2(RequestParams.getString(decodeString(32059, -23417), request, user.getContactInfo().getAddressLine2()));
        user.getContactInfo().setCity(RequestParams.getString(decodeString(32120, 4836), request, user.getContactInfo().getCity()));
        user.getContactInfo().setState(RequestParams.getString(decodeString(32081, -12755), request, user.getContactInfo().getState()));
        user.getContactInfo().setCountry(RequestParams.getString(decodeString(32124, -4484), request, user.getContactInfo().getCountry()));
        user.getContactInfo().setPostalCode(RequestParams.getString(decodeString(32073, 25071), request, user.getContactInfo().getPostalCode()));
        user.getContactInfo().setRegion(RequestParams.getString(decodeString(32125, 25819), request, user.getContactInfo().getRegion()));
        user.getContactInfo().setWorkPhone(RequestParams.getString(decodeString(32047, 12694), request, user.getContactInfo().getWorkPhone()));
        user.getContactInfo().setFax(RequestParams.getString(decodeString(32032, 23143), request, user.getContactInfo().getFax()));
        user.getContactInfo().setWebsite(RequestParams.getString(decodeString(32093, 28335), request, user.getContactInfo().getWebsite()));
        user.getPreferences().setLocaleId(RequestParams.getInt(decodeString(32104, 31287), request, user.getPreferences().getLocaleId()));
        user.setPid(user.getUserId());
    }

    private final void handleRegistration(TransactionContext context, boolean useSessionUser, String loginName, String userId, String password, String passwordConfirmation, String email, String managerEmail, String alternateEmail, String target, int localeId, boolean authenticated) {
        ContextManager contextManager = context.getContextManager();
        FieldPolicy fieldPolicy = contextManager.getSystemConfig().getFieldPolicy();
        Connection connection = context.getConnection();
        MessageBundle bundle = context.getBundle();
        User user = createNewUser(context, useSessionUser, loginName, userId, password, passwordConfirmation, email,
                managerEmail, alternateEmail, target, authenticated);
        if (user != null) {
            routeToNextStep(context, useSessionUser, user.getUserId(), password, target, localeId, 0);
            if (!TransactionGuard.isAssignment(context) && !fieldPolicy.isOrganizationConfirmationEnabled()) {
                sendNotificationEmail(connection, fieldPolicy, bundle, user, contextManager.getNameFormat(), contextManager.getMailer());
            }
        }
    }

    private static User createNewUser(TransactionContext context, boolean useSessionUser, String loginName, String userId, String password, String passwordConfirmation, String email, String managerEmail, String alternateEmail, String target, boolean authenticated) {
        try {
            String[] guard = SetUser.flowGuard();
            ContextManager contextManager = context.getContextManager();
            LayoutConfig layoutConfig = contextManager.getSystemConfig();
            FieldPolicy fieldPolicy = layoutConfig.getFieldPolicy();
            Connection connection = context.getConnection();
            MessageBundle bundle = BundleHelper.getBundle(context);
            User user = findOrCreateUser(context, context.getRequest(), contextManager, connection, useSessionUser, loginName,
                    getSourceOrganization(context), userId, password, context.calendarFactory());
            Map errors = Maps.newHashMap();
            try {
                validateUserFields(connection, contextManager.getSiteConfig(), bundle, user, fieldPolicy);
            }
            catch (ValidationException validationException) {
                errors = validationException.getErrors();
            }
            user.setStatus(UserStatus.SUSPENDED);
            checked: {
                newUser: {
                    if (!useSessionUser) {
                        break newUser;
                    }
                    if (errors.isEmpty()) {
                        user.save(contextManager, connection, true, true);
                        if (guard != null) {
                            break newUser;
                        }
                    }
                    break checked;
                }
                if (User.exists(connection, loginName)) {
                    errors.put(decodeString(32087, 20211), new LocalizedMessage(decodeString(32077, 13458), loginName));
                }
                validatePassword(layoutConfig, password, passwordConfirmation, user, errors);
                if (!Validate.isBlank(email) && !Validate.isEmail(email)) {
                    errors.put(decodeString(32041, -214), new LocalizedMessage(decodeString(32105, 9810)));
                }
                if (!Validate.isBlank(managerEmail) && !Validate.isEmail(managerEmail)) {
                    errors.put(decodeString(32064, -24063), new LocalizedMessage(decodeString(32071, -24599)));
                }
                if (!Validate.isBlank(alternateEmail) && !Validate.isEmail(alternateEmail)) {
                    errors.put(decodeString(32044, -6389), new LocalizedMessage(decodeString(32109, -1735)));
                }
                if (!errors.isEmpty()) {
                    break checked;
                }
                try {
                    user.save(contextManager, connection, contextManager.isLicenseLimitEnforced(), true);
                    BaseLogger.getDefaultLogger().info(decodeString(32113, -22110) + userId + decodeString(32083, -31096));
                    break checked;
                }
                catch (LicenseTotalUsersLimitException licenseException) {
                    // reported as a field error below
                }
                errors.put(decodeString(32087, 20211), new LocalizedMessage(decodeString(32082, 4935)));
            }
            if (errors.isEmpty()) {
                return user;
            }
            context.setView(new SelfRegPage(layoutConfig,
                    SelfRegistrationTX.getOrganizationOptions(connection, context.getContextManager().getSiteConfig()), user,
                    errors, useSessionUser, contextManager.getDisplaySettings().getOptions(), bundle, target,
                    getSourceOrganization(context)));
            return null;
        }
        catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    private static void saveOrganizations(TransactionContext context, String organizationCount, String userId, String target, int localeId, String password) {
        ContextManager contextManager = context.getContextManager();
        String[] guard = SetUser.flowGuard();
        Connection connection = context.getConnection();
        List organizations;
        collect: {
            if (contextManager.getSiteConfig().getFeatures().isExtendedModeEnabled()) {
                organizations = ((Organization3) Organization3.findByCode(connection, decodeString(32069, -28924)).get(0))
                        .getHierarchy(contextManager, connection);
                if (guard == null) {
                    break collect;
                }
            }
            organizations = new ArrayList<>();
            int count = Integer.parseInt(organizationCount);
            int index = 0;
            while (index < count - 1) {
                organizations.add(Organization3.get(contextManager, connection,
                        context.getStringParameter(decodeString(32035, -4755) + (index + 1) + decodeString(32108, 15807))));
                index++;
                if (guard != null) {
                    break;
                }
            }
            if (organizations.size() == 1 && ((Organization3) organizations.get(0)).getCode().equals(decodeString(32098, -25247))) {
                organizations.add(Organization3.getRootOrganization(connection));
            }
        }
        ColumnMapperFactory assignment = new ColumnMapperFactory(userId);
        assignment.setOrganizations(organizations);
        assignment.save(connection);
        AccessCheckerFactory.update(connection, userId, assignment.getPrimary().getId());
        routeToNextStep(context, false, userId, password, target, localeId, 1);
    }

    private static void finishRegistration(TransactionContext context, boolean confirmed, String userId, String target, int localeId, String password) {
        String[] guard = SetUser.flowGuard();
        if (confirmed) {
            routeToNextStep(context, false, userId, password, target, localeId, 2);
            if (TransactionGuard.isAssignment(context)) {
                return;
            }
            ContextManager contextManager = context.getContextManager();
            FieldPolicy fieldPolicy = contextManager.getSystemConfig().getFieldPolicy();
            Connection connection = context.getConnection();
            sendNotificationEmail(connection, fieldPolicy, context.getBundle(), User.find(contextManager, connection, userId),
                    contextManager.getNameFormat(), contextManager.getMailer());
            if (guard == null) {
                return;
            }
        }
        if (!userId.equals(context.getUserSession().getUserId())) {
            // only the signed-in user's own account is activated here
            context.setView(DataAccessTransaction.ERROR_VIEW);
            return;
        }
        activateUser(context, userId);
        context.setRedirectQueryString(decodeString(32043, 9407));
    }

    private static void showRegistrationView(TransactionContext context, String userId, String escapedPassword, boolean approvalRequired, String target, int localeId) {
        showRegistrationResult(context, userId, escapedPassword, approvalRequired, target, localeId, true, decodeString(32096, -8834), null);
    }

    private static void showRegistrationResult(TransactionContext context, String userId, String escapedPassword, boolean approvalRequired, String target, int localeId, boolean useRegistrationMessage, String messageKey, String detail) {
        String[] guard = SetUser.flowGuard();
        ContextManager contextManager = context.getContextManager();
        Connection connection = context.getConnection();
        FieldPolicy fieldPolicy = contextManager.getSystemConfig().getFieldPolicy();
        User user = User.load(contextManager, connection, userId);
        if (!contextManager.getSiteConfig().getFeatures().isHookRegistrationEnabled()) {
            user.setStatus(fieldPolicy.isApprovalRequired() ? UserStatus.SELF_REGISTRATION_USER_PEND_FOR_APPROVAL
                    : UserStatus.ACTIVE);
            user.save(contextManager, connection, true, true);
        }
        String messageId = useRegistrationMessage ? fieldPolicy.getRegistrationMessage().getMessageId()
                : fieldPolicy.getAlternateMessage().getMessageId();
        if (!Validate.isBlank(messageId)) {
            sendWelcomeMessage(context.getConnection(), contextManager, userId, messageId);
        }
        if (user.getStatus() == UserStatus.ACTIVE) {
            String activationMessageId = contextManager.getSystemConfig().getActivationSettings().getMessageId();
            if (!Validate.isBlank(activationMessageId)) {
                sendWelcomeMessage(context.getConnection(), contextManager, userId, activationMessageId);
            }
        }
        if (contextManager.getSiteConfig().getFeatures().isHookRegistrationEnabled() && !useRegistrationMessage) {
            activateUser(context, userId);
        }
        showView: {
            if (TransactionGuard.isAssignment(context)) {
                context.getContextManager().getWorkflow().getAssignment((String) context.assignmentId().orNull()).resume(context);
                if (guard == null) {
                    break showView;
                }
            }
            contextManager.getStatistics().increment(38);
            context.setView(new RegistrationResultView(context.isAuthenticated() ? decodeString(32039, 2691) : decodeString(32085, 12478),
                    context.isAuthenticated() ? null : user.getLoginName(), context.isAuthenticated() ? null : escapedPassword,
                    approvalRequired, target, localeId, messageKey, detail));
        }
        if (contextManager.getSystemConfig().getHistorySettings().isEnabled()) {
            UserDao2 userDao = new UserDao2(context.getConnection());
            UserHistory userHistory = userDao.findByUserId(userId);
            userHistory.setCreatedAt(Clock.now());
            userHistory.setUpdatedAt(Clock.now());
            userDao.update(userHistory);
        }
    }

    private static final void routeToNextStep(TransactionContext context, boolean useSessionUser, String userId, String password, String target, int localeId, int step) {
        ContextManager contextManager = context.getContextManager();
        LayoutConfig layoutConfig = contextManager.getSystemConfig();
        FieldPolicy fieldPolicy = layoutConfig.getFieldPolicy();
        String[] guard = SetUser.flowGuard();
        Connection connection = context.getConnection();
        if (step < 1 && fieldPolicy.isOrganizationSelectionEnabled()) {
            if (contextManager.getSiteConfig().getFeatures().isExtendedModeEnabled()) {
                saveOrganizations(context, null, userId, target, localeId, password);
                if (guard == null) {
                    return;
                }
            }
            if (contextManager.getSiteConfig().getFeatures().isOrganizationTreeFlat()
                    && (fieldPolicy.getOrganizationLevels() > 1
                            || Organization3.getRoot(connection).getChildren(contextManager, connection).size() <= 1)) {
                routeToNextStep(context, useSessionUser, userId, password, target, localeId, step + 1);
                return;
            }
            List organizations = SelfRegChangeOrgTX.getOrganizationList(contextManager, connection,
                    useSessionUser ? userId : fieldPolicy.getTemplateUserId());
            Organization3 topOrganization = Organization3.get(contextManager, connection, decodeString(32119, -24931));
            String parentId = contextManager.getSiteConfig().getFeatures().isOrganizationTreeFlat() ? "" : topOrganization.getId();
            context.setView(new OrgChangeView(userId, password,
                    Organization3.getTreeBuilder(contextManager.getOrganizationCache(), connection).build(contextManager, connection, organizations),
                    organizations, parentId, layoutConfig, target, localeId));
            if (guard == null) {
                return;
            }
        }
        if (step < 2 && contextManager.getSystemConfig().getFieldPolicy().isOrganizationConfirmationEnabled()) {
            context.setView(new OrgSelectionView(userId, password, target, localeId));
            if (guard == null) {
                return;
            }
        }
        showRegistrationView(context, userId, UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(password)),
                fieldPolicy.isApprovalRequired(), target, localeId);
    }

    private static void sendWelcomeMessage(Connection connection, ContextManager contextManager, String userId, String messageId) {
        WorkflowSettings workflowSettings = new WorkflowSettings(messageId);
        workflowSettings.setUserId(userId);
        AccessChecker accessChecker = AccessChecker.forUser(contextManager, connection, userId);
        workflowSettings.setLanguage(accessChecker.getLanguage());
        new EmailSender(workflowSettings).send(connection, contextManager, Collections.emptyList(), contextManager.getMailer(),
                contextManager.getNameFormat(), accessChecker, null);
        BaseLogger.getDefaultLogger().log(LogLevel.INFO, decodeString(32111, -25493) + userId + "");
    }

    private static final void sendNotificationEmail(Connection connection, FieldPolicy fieldPolicy, ResourceBundle bundle, User user, NameFormat nameFormat, LogContext mailer) {
        if (fieldPolicy.getAdminEmail() != null && !fieldPolicy.getAdminEmail().trim().equals("")) {
            String body = bundle.getString(decodeString(32123, -3747)) + "\n" + bundle.getString(decodeString(32076, -18645))
                    + decodeString(32042, 27817) + nameFormat.formatNameAndPid(user.getPersonName()) + "\n"
                    + bundle.getString(decodeString(32072, 9480)) + decodeString(32042, 27817) + user.getJobTitle() + "\n"
                    + bundle.getString(decodeString(32045, 2945)) + decodeString(32042, 27817) + user.getCompany() + "\n";
            if (fieldPolicy.isApprovalRequired()) {
                body = body + bundle.getString(decodeString(32127, -11575));
            }
            mailer.send(connection, fieldPolicy.getAdminEmail(), Collections.singletonList(fieldPolicy.getAdminEmail()),
                    Collections.emptyList(), bundle.getString(decodeString(32080, -26371)), body, bundle.getLocale());
        }
    }

    private static String lookupUsername(Connection connection, String email, String userId) {
        if (!Validate.isBlank(email)) {
            decodeString(32107, -28937);
            return QueryRunner.queryString(decodeString(32116, 27224), connection, decodeString(32107, -28937), LookupMode.DEFAULT,
                    new StringParam(email), new StringParam(Validate.isBlank(userId) ? decodeString(32086, 19847) : userId));
        }
        return null;
    }

    private static void activateUser(TransactionContext context, String userId) {
        Connection connection = context.getConnection();
        ContextManager contextManager = context.getContextManager();
        UserSession userSession = context.getUserSession();
        DataAccess dataAccess = DataAccessFactory.getHandler(contextManager.getDatabaseName(), userSession.getUserId());
        try {
            User.load(contextManager, connection, userId)
                    .activate(contextManager, connection, contextManager.getSystemConfig().getFieldPolicy().getTemplateUserId(),
                    contextManager.getSystemConfig().getFieldPolicy().getAdminEmail(), contextManager.getWorkflow(), dataAccess,
                    ESignature.fromAssignment((String) context.assignmentId().orNull()), true, true, false, false,
                    Optional.absent());
        }
        catch (AppException appException) {
            BaseLogger.getDefaultLogger().log(LogLevel.INFO, decodeString(32122, -22807), appException);
            context.setView(DataAccessTransaction.ERROR_VIEW);
        }
    }

    private static final String getSourceOrganization(TransactionContext context) {
        String requested = context.getStringParameter(decodeString(32115, -5940));
        if (!Validate.isBlank(requested)) {
            return requested;
        }
        return context.getContextManager().getSystemConfig().getFieldPolicy().getTemplateUserId();
    }

    // Decodes an entry of the string table once and caches it.
    private static String decodeString(int id, int seed) {
        int index = (id ^ 0x7D6B) & 0xFFFF;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int offset;
            switch (chars[0] & 0xFF) {
                case 0: offset = 82; break;
                case 1: offset = 147; break;
                case 2: offset = 26; break;
                case 3: offset = 135; break;
                case 4: offset = 240; break;
                case 5: offset = 129; break;
                case 6: offset = 121; break;
                case 7: offset = 48; break;
                case 8: offset = 0; break;
                case 9: offset = 148; break;
                case 10: offset = 54; break;
                case 11: offset = 193; break;
                case 12: offset = 230; break;
                case 13: offset = 212; break;
                case 14: offset = 41; break;
                case 15: offset = 217; break;
                case 16: offset = 221; break;
                case 17: offset = 60; break;
                case 18: offset = 85; break;
                case 19: offset = 112; break;
                case 20: offset = 182; break;
                case 21: offset = 164; break;
                case 22: offset = 197; break;
                case 23: offset = 140; break;
                case 24: offset = 84; break;
                case 25: offset = 130; break;
                case 26: offset = 95; break;
                case 27: offset = 162; break;
                case 28: offset = 171; break;
                case 29: offset = 128; break;
                case 30: offset = 80; break;
                case 31: offset = 116; break;
                case 32: offset = 53; break;
                case 33: offset = 19; break;
                case 34: offset = 222; break;
                case 35: offset = 104; break;
                case 36: offset = 115; break;
                case 37: offset = 8; break;
                case 38: offset = 25; break;
                case 39: offset = 245; break;
                case 40: offset = 120; break;
                case 41: offset = 123; break;
                case 42: offset = 64; break;
                case 43: offset = 139; break;
                case 44: offset = 236; break;
                case 45: offset = 191; break;
                case 46: offset = 42; break;
                case 47: offset = 81; break;
                case 48: offset = 232; break;
                case 49: offset = 21; break;
                case 50: offset = 208; break;
                case 51: offset = 32; break;
                case 52: offset = 61; break;
                case 53: offset = 50; break;
                case 54: offset = 189; break;
                case 55: offset = 161; break;
                case 56: offset = 1; break;
                case 57: offset = 43; break;
                case 58: offset = 213; break;
                case 59: offset = 185; break;
                case 60: offset = 78; break;
                case 61: offset = 242; break;
                case 62: offset = 126; break;
                case 63: offset = 124; break;
                case 64: offset = 105; break;
                case 65: offset = 168; break;
                case 66: offset = 154; break;
                case 67: offset = 131; break;
                case 68: offset = 7; break;
                case 69: offset = 58; break;
                case 70: offset = 152; break;
                case 71: offset = 59; break;
                case 72: offset = 9; break;
                case 73: offset = 159; break;
                case 74: offset = 226; break;
                case 75: offset = 109; break;
                case 76: offset = 192; break;
                case 77: offset = 160; break;
                case 78: offset = 2; break;
                case 79: offset = 251; break;
                case 80: offset = 37; break;
                case 81: offset = 39; break;
                case 82: offset = 248; break;
                case 83: offset = 201; break;
                case 84: offset = 206; break;
                case 85: offset = 79; break;
                case 86: offset = 203; break;
                case 87: offset = 77; break;
                case 88: offset = 29; break;
                case 89: offset = 65; break;
                case 90: offset = 180; break;
                case 91: offset = 117; break;
                case 92: offset = 220; break;
                case 93: offset = 98; break;
                case 94: offset = 199; break;
                case 95: offset = 119; break;
                case 96: offset = 46; break;
                case 97: offset = 22; break;
                case 98: offset = 90; break;
                case 99: offset = 218; break;
                case 100: offset = 158; break;
                case 101: offset = 151; break;
                case 102: offset = 27; break;
                case 103: offset = 143; break;
                case 104: offset = 234; break;
                case 105: offset = 136; break;
                case 106: offset = 227; break;
                case 107: offset = 57; break;
                case 108: offset = 16; break;
                case 109: offset = 204; break;
                case 110: offset = 96; break;
                case 111: offset = 4; break;
                case 112: offset = 125; break;
                case 113: offset = 150; break;
                case 114: offset = 11; break;
                case 115: offset = 231; break;
                case 116: offset = 55; break;
                case 117: offset = 66; break;
                case 118: offset = 40; break;
                case 119: offset = 225; break;
                case 120: offset = 133; break;
                case 121: offset = 157; break;
                case 122: offset = 134; break;
                case 123: offset = 170; break;
                case 124: offset = 243; break;
                case 125: offset = 200; break;
                case 126: offset = 250; break;
                case 127: offset = 34; break;
                case 128: offset = 76; break;
                case 129: offset = 75; break;
                case 130: offset = 169; break;
                case 131: offset = 20; break;
                case 132: offset = 31; break;
                case 133: offset = 138; break;
                case 134: offset = 219; break;
                case 135: offset = 241; break;
                case 136: offset = 73; break;
                case 137: offset = 190; break;
                case 138: offset = 187; break;
                case 139: offset = 44; break;
                case 140: offset = 229; break;
                case 141: offset = 33; break;
                case 142: offset = 35; break;
                case 143: offset = 38; break;
                case 144: offset = 51; break;
                case 145: offset = 110; break;
                case 146: offset = 68; break;
                case 147: offset = 106; break;
                case 148: offset = 97; break;
                case 149: offset = 5; break;
                case 150: offset = 244; break;
                case 151: offset = 252; break;
                case 152: offset = 144; break;
                case 153: offset = 122; break;
                case 154: offset = 172; break;
                case 155: offset = 146; break;
                case 156: offset = 49; break;
                case 157: offset = 102; break;
                case 158: offset = 209; break;
                case 159: offset = 3; break;
                case 160: offset = 101; break;
                case 161: offset = 174; break;
                case 162: offset = 183; break;
                case 163: offset = 67; break;
                case 164: offset = 202; break;
                case 165: offset = 205; break;
                case 166: offset = 253; break;
                case 167: offset = 177; break;
                case 168: offset = 196; break;
                case 169: offset = 198; break;
                case 170: offset = 93; break;
                case 171: offset = 14; break;
                case 172: offset = 74; break;
                case 173: offset = 91; break;
                case 174: offset = 249; break;
                case 175: offset = 179; break;
                case 176: offset = 207; break;
                case 177: offset = 30; break;
                case 178: offset = 13; break;
                case 179: offset = 145; break;
                case 180: offset = 87; break;
                case 181: offset = 56; break;
                case 182: offset = 45; break;
                case 183: offset = 15; break;
                case 184: offset = 153; break;
                case 185: offset = 92; break;
                case 186: offset = 224; break;
                case 187: offset = 210; break;
                case 188: offset = 186; break;
                case 189: offset = 24; break;
                case 190: offset = 247; break;
                case 191: offset = 127; break;
                case 192: offset = 63; break;
                case 193: offset = 216; break;
                case 194: offset = 233; break;
                case 195: offset = 6; break;
                case 196: offset = 137; break;
                case 197: offset = 238; break;
                case 198: offset = 71; break;
                case 199: offset = 36; break;
                case 200: offset = 100; break;
                case 201: offset = 17; break;
                case 202: offset = 155; break;
                case 203: offset = 166; break;
                case 204: offset = 163; break;
                case 205: offset = 167; break;
                case 206: offset = 23; break;
                case 207: offset = 223; break;
                case 208: offset = 111; break;
                case 209: offset = 211; break;
                case 210: offset = 141; break;
                case 211: offset = 28; break;
                case 212: offset = 88; break;
                case 213: offset = 99; break;
                case 214: offset = 113; break;
                case 215: offset = 255; break;
                case 216: offset = 108; break;
                case 217: offset = 72; break;
                case 218: offset = 52; break;
                case 219: offset = 215; break;
                case 220: offset = 156; break;
                case 221: offset = 94; break;
                case 222: offset = 246; break;
                case 223: offset = 62; break;
                case 224: offset = 69; break;
                case 225: offset = 132; break;
                case 226: offset = 10; break;
                case 227: offset = 103; break;
                case 228: offset = 83; break;
                case 229: offset = 254; break;
                case 230: offset = 89; break;
                case 231: offset = 114; break;
                case 232: offset = 47; break;
                case 233: offset = 237; break;
                case 234: offset = 195; break;
                case 235: offset = 149; break;
                case 236: offset = 194; break;
                case 237: offset = 235; break;
                case 238: offset = 142; break;
                case 239: offset = 12; break;
                case 240: offset = 70; break;
                case 241: offset = 86; break;
                case 242: offset = 176; break;
                case 243: offset = 214; break;
                case 244: offset = 107; break;
                case 245: offset = 118; break;
                case 246: offset = 188; break;
                case 247: offset = 18; break;
                case 248: offset = 178; break;
                case 249: offset = 173; break;
                case 250: offset = 239; break;
                case 251: offset = 175; break;
                case 252: offset = 228; break;
                case 253: offset = 184; break;
                case 254: offset = 181; break;
                default: offset = 165; break;
            }
            int evenKey = (seed & 0xFF) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xFFFF) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
